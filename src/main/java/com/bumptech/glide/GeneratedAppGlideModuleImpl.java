/*
 * Configures Glide through its generated-module hooks. Manifest parsing is off and no module class
 * is excluded. Every request manager Glide creates is a CatalystRequestManager, built by the
 * constructor reference that the factory returns.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.rensatra.opti.CatalystRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide's annotation processor would generate it: Glide loads this class
 * by name at its first use and builds every request manager through its factory, so that
 * GlideHelper.with hands out the app's CatalystRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // With false, Glide reads no modules from the manifest, so this class alone shapes its setup.
    return false;
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return CatalystRequestManager::new;
  }
}
