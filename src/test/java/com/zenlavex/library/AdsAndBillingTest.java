/*
 * Tests the ads, the offline house ad and billing as AppActivity's lifecycle drives them. Looper
 * time is moved with idleFor, so the 180-second house-ad timer that OfflineAdsActivity.initTimer
 * posts fires without real waiting. The network state comes from goOffline. Billing runs against a
 * client that cannot connect, so only the failure paths of IAP are reached.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.MobileAds;
import com.zenlavex.AppTest;
import com.zenlavex.marbeldongeng.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdsAndBillingTest extends AppTest {
    private static void waitSeconds(int seconds) {
        // Moves the paused main looper's clock, running every post that falls due, including the
        // house-ad timer as it reposts itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startInitializesMobileAdsAndRequestsTheTurnedOnUnits() {
        start();
        // Exactly one initialize log per start.
        assertEquals(1, Collections.frequency(logs("MobileAds"), "initialize"));
        // Only the two units shown are requested at start, in this order, and with the network up
        // each load ends in "No fill.".
        assertEquals(List.of("ca-app-pub-0000000000000000/0000000002 failed to load: No fill.",
                "ca-app-pub-0000000000000000/0000000003 failed to load: No fill."), logs("EDUCALOG | AdMobWrapper"));

        // Clears the earlier logs so that only the second start's messages are compared.
        ShadowLog.clear();
        goOffline();
        start();
        assertEquals(List.of("ca-app-pub-0000000000000000/0000000002 failed to load: Network error.",
                "ca-app-pub-0000000000000000/0000000003 failed to load: Network error."), logs("EDUCALOG | AdMobWrapper"));
    }

    @Test
    public void adVolumeFollowsTheGame() {
        start();
        // The ad volume is expected to be 1 while the game is resumed and 0 once it is paused.
        assertEquals(1.0f, MobileAds.getAppVolume(), 0);
        app.pause();
        assertEquals(0.0f, MobileAds.getAppVolume(), 0);
        app.resume();
        assertEquals(1.0f, MobileAds.getAppVolume(), 0);
        app.pause();
        // The volume is put back to 1 before stop, so the 0 that follows proves that stop mutes by
        // itself and not only pause.
        MobileAds.setAppVolume(1.0f);
        app.stop();
        assertEquals(0.0f, MobileAds.getAppVolume(), 0);
    }

    @Test
    public void houseAdOpensOfflineAndLeadsToTheStore() {
        goOffline();
        start();
        // initTimer's first run falls at 180 × 1000 ms, so after 179 s nothing has started, and
        // one more second fires it.
        waitSeconds(179);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        waitSeconds(1);
        Intent houseAd = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineAdsActivity.class.getName(), houseAd.getComponent().getClassName());

        OfflineAdsActivity ad = Robolectric.buildActivity(OfflineAdsActivity.class, houseAd).setup().get();
        ad.findViewById(R.id.offline_ad_image).performClick();
        Intent store = shadowOf(ad).getNextStartedActivity();
        // Tapping the picture opens the store page for the offlineAdPackage given to
        // AdMobInterstitialAdsWrapper.init.
        assertEquals("market://details?id=com.zenlavex.marbelpelajarantkpaud", store.getDataString());
        ad.findViewById(R.id.offline_ad_close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void houseAdStaysClosedOnlineOrWhenTheGameIsPaused() {
        start();
        waitSeconds(180);
        // The timer fires at 180 s, but the device is online, so no house ad opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        goOffline();
        app.pause();
        // The timer reposts itself, so the next run falls 180 s later; offline but paused,
        // gameInFront is false and nothing opens.
        waitSeconds(180);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheHouseAdFirstThenTheGame() {
        goOffline();
        start();
        waitSeconds(180);
        ActivityController<OfflineAdsActivity> ad = Robolectric.buildActivity(OfflineAdsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // While OfflineAdsActivity.shown is set, back finishes the house ad and leaves the game
        // running.
        activity.onBackPressed();
        assertTrue(ad.get().isFinishing());
        assertFalse(activity.isFinishing());
        // Destroying the ad clears shown, so the next back reaches the game itself.
        ad.pause().stop().destroy();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startConnectsBillingAndDestroyEndsIt() {
        start();
        // No Play Store here: the real billing library answers unavailable, and nothing is owned.
        assertEquals(List.of("onBillingSetupFinished: " + BillingResponseCode.BILLING_UNAVAILABLE), logs("EDUCALOG | IAP"));
        assertTrue(IAP.ownedPurchases.isEmpty());

        // Destroying the game is expected to end the billing client, which the late
        // startConnection below checks.
        app.pause().stop().destroy();
        final List<Integer> answers = new ArrayList<>();
        IAP.mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                answers.add(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // An ended client can't connect again.
        assertEquals(List.of(BillingResponseCode.SERVICE_DISCONNECTED), answers);
    }

    @Test
    public void purchasesUpdatedBroadcastRefreshesInventory() {
        start();
        ShadowLog.clear();
        // AppActivity's receiver for this action is expected to call refreshInventory.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        // The client never connected, so the query answers SERVICE_DISCONNECTED; IAP then sets
        // ownedPurchases to a new empty list.
        assertTrue(logs("EDUCALOG | IAP").contains("refreshInventory: " + BillingResponseCode.SERVICE_DISCONNECTED));
        assertTrue(IAP.ownedPurchases.isEmpty());
    }
}
