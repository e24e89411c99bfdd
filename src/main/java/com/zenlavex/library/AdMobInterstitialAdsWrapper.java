package com.zenlavex.library;

import android.app.Activity;

public class AdMobInterstitialAdsWrapper {
    // The house ad that OfflineAdsActivity shows: its picture and the package of the app it
    // advertises.
    static int offlineAdImage;
    static String offlineAdPackage;

    public static void init(Activity activity, String unitId, int image, String appPackage, boolean load) {
        offlineAdImage = image;
        offlineAdPackage = appPackage;
        if (load) {
            AdMobWrapper.requestAd(activity, unitId);
        }
    }
}
