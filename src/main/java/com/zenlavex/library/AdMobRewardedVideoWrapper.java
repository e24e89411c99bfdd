package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

public class AdMobRewardedVideoWrapper {
    private static String adUnitId;

    public static void init(Activity activity, String unitId, boolean load) {
        adUnitId = unitId;
        if (load) {
            MobileAds.load(activity, adUnitId, new AdMobWrapper.LoadListener(adUnitId));
        }
    }
}
