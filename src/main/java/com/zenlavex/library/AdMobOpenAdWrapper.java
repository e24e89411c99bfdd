/*
 * Passes the unit to AdMobWrapper.requestAd only when load is true; otherwise does nothing.
 */
package com.zenlavex.library;

import android.app.Activity;

public class AdMobOpenAdWrapper {
    public static void init(Activity activity, String unitId, boolean load) {
        if (load) {
            AdMobWrapper.requestAd(activity, unitId);
        }
    }
}
