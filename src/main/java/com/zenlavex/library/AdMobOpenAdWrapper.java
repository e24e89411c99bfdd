package com.zenlavex.library;

import android.app.Activity;

public class AdMobOpenAdWrapper {
    private static String adUnitId;

    public static void init(Activity activity, String unitId, boolean load) {
        adUnitId = unitId;
        if (load) {
            AdMobWrapper.requestAd(activity, adUnitId);
        }
    }
}
