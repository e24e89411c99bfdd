package com.zenlavex.library;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Google Mobile Ads. The lifecycle calls keep whether the game is in front, which the house ad
 * (OfflineAdsActivity) needs.
 */
public class AdMobWrapper {
    private static final String TAG = "EDUCALOG | AdMobWrapper";

    static boolean gameInFront;

    public static void initWithAppID(Activity activity, String appId, boolean initialize) {
        if (initialize) {
            MobileAds.initialize(activity);
        }
    }

    public static void onStart(Activity activity) {
        gameInFront = true;
    }

    public static void onResume(Activity activity) {
        gameInFront = true;
    }

    public static void onPause(Activity activity) {
        gameInFront = false;
    }

    public static void onStop(Activity activity) {
        gameInFront = false;
    }

    public static void onDestroy(Activity activity) {
        gameInFront = false;
        OfflineAdsActivity.stopTimer();
    }

    /**
     * Closes the ad on screen over the game and returns true; returns false when there is none.
     */
    public static boolean onBackPressed() {
        if (OfflineAdsActivity.shown == null) {
            return false;
        }
        OfflineAdsActivity.shown.finish();
        return true;
    }

    /**
     * Requests an ad for the unit, as the wrappers do when their init asks for one.
     */
    static void requestAd(Activity activity, final String adUnitId) {
        MobileAds.load(activity, adUnitId, new AdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, adUnitId + " failed to load: " + error.getMessage());
            }
        });
    }
}
