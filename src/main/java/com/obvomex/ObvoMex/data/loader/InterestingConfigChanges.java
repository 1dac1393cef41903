package com.obvomex.ObvoMex.data.loader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Helper for determining if the configuration has changed in an interesting
 * way (density, locale, screen layout or UI mode).
 */
public class InterestingConfigChanges {
  
  final Configuration mLastConfiguration = new Configuration();
  int mLastDensity;

  /**
   * Returns true when density, locale, UI mode or screen layout differ from the last call.
   * mLastDensity starts at 0, so the first call normally returns true.
   */
  boolean applyNewConfig(Resources res) {
      // updateFrom copies the new values into mLastConfiguration and returns a mask of the fields
      // that changed.
      int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
      boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
      if (densityChanged || (configChanges & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE
              | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
          mLastDensity = res.getDisplayMetrics().densityDpi;
          return true;
      }
      return false;
  }
}
