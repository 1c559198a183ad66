/*
 * Gets Glide's request manager for an activity, cast to CatalystRequestManager; this succeeds only
 * if Glide builds managers of that class.
 */
package com.rensatra.opti;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

  public static CatalystRequestManager with(FragmentActivity activity) {
      return (CatalystRequestManager)Glide.with(activity);
  }

}
