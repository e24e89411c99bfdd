/*
 * Connects to Google Play Billing and keeps a list of the in-app purchases the user owns. init
 * builds the client and starts the connection. Only an OK setup answer leads to refreshInventory,
 * which replaces ownedPurchases with the service's answer. The purchase-update listener only logs,
 * so the list changes only through refreshInventory.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Billing. What is owned is only what the billing service reports.
 */
public class IAP {
    private static final String TAG = "EDUCALOG | IAP";

    /**
     * Null until init runs; refreshInventory and the tests use it directly, so init must come
     * first.
     */
    public static BillingClient mBillingClient;

    // The in-app purchases the user owns, as the last inventory refresh reported them.
    static List<Purchase> ownedPurchases = new ArrayList<>();

    public static void init(Activity activity) {
        // enablePendingPurchases is set on the builder before build, so the client is created with
        // pending purchases allowed.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection is asynchronous: init returns before setup finishes, and the inventory is
        // filled later from the callback.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // Any other code, for example BILLING_UNAVAILABLE where there is no Play Store,
                // leaves ownedPurchases as it was, which is empty at first.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    refreshInventory();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; nothing here reconnects.
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Callable at any time after init, for example from the purchases-updated broadcast, even when
     * the client is not connected.
     */
    public static void refreshInventory() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Log.d(TAG, "refreshInventory: " + billingResult.getResponseCode());
                // Each answer replaces the whole list, and a failed query empties it instead of
                // keeping the last good list.
                ownedPurchases = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? purchases : new ArrayList<Purchase>();
            }
        });
    }
}
