/*
 * Asks AdMobWrapper.requestAd for the unit's ad when load is true; with load false it does
 * nothing.
 */
package com.zenlavex.library;

import android.app.Activity;

public class AdMobRewardedVideoWrapper {
    public static void init(Activity activity, String unitId, boolean load) {
        if (load) {
            AdMobWrapper.requestAd(activity, unitId);
        }
    }
}
