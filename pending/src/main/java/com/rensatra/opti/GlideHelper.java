package com.rensatra.opti;

import com.bumptech.glide.Glide;

public final class GlideHelper {

  /**
   * The cast throws ClassCastException if the manager returned is not a CatalystRequestManager.
   */
  public static CatalystRequestManager with(androidx.fragment.app.d activity) {
      return (CatalystRequestManager)Glide.a(activity);
  }

}
