/*
 * Builds BarcodeScanViewModel instances from a single application provider.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Raw Factory: get() is typed Object, so callers cast to BarcodeScanViewModel.
 */
public final class BarcodeScanViewModelFactory
  implements Factory
{
  private final Provider<Application> applicationProvider;
  
  public BarcodeScanViewModelFactory(Provider<Application> applicationProvider)
  {
    this.applicationProvider = applicationProvider;
  }
  
  /**
   * Needs only the application, with no repository. Each call returns a new BarcodeScanViewModel.
   */
  @Override
  public final Object get()
  {
    // The provider is queried on every call and is never cached here.
    return new BarcodeScanViewModel(applicationProvider.get());
  }
}
