// Stand-in for the Google Mobile Ads SDK's load callback; see MobileAds.
package com.google.android.gms.ads;

public abstract class AdLoadCallback {
    public abstract void onAdFailedToLoad(LoadAdError error);
}
