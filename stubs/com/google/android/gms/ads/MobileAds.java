// Stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt here. It keeps the app's ad
// volume and answers every ad load (interstitial, rewarded or app-open) from the device's state:
// with no connected network it fails with a network error, with one there is no ad to fill. It
// shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static float appVolume = 1.0f;

    public static void initialize(Context context) {
        Log.d(TAG, "initialize");
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    public static void load(Context context, String adUnitId, AdLoadCallback callback) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        LoadAdError error = new LoadAdError(network != null && network.isConnected() ? "No fill." : "Network error.");
        Log.d(TAG, "load " + adUnitId + ": " + error.getMessage());
        callback.onAdFailedToLoad(error);
    }
}
