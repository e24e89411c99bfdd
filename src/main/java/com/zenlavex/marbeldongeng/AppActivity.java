/*
 * Hosts the game inside the engine's base activity and wires in the app's SDK wrappers for login,
 * promo notifications, billing, video playback, timed offline ads and AdMob. The full setup runs
 * in onCreate only when this activity is the task root. It assigns the activity field, and the
 * broadcast receiver and onDestroy both use that field to tell whether setup happened. Lifecycle
 * callbacks forward to AdMobWrapper and set the ad volume. A nested messaging service turns
 * incoming push notifications into local notifications through CreativeWrapper.
 */
package com.zenlavex.marbeldongeng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.zenlavex.exoplayer.PlayerActivity;
import com.zenlavex.library.AccountKitWrapper;
import com.zenlavex.library.AdMobInterstitialAdsWrapper;
import com.zenlavex.library.AdMobOpenAdWrapper;
import com.zenlavex.library.AdMobRewardedVideoWrapper;
import com.zenlavex.library.AdMobWrapper;
import com.zenlavex.library.FirebaseWrapper;
import com.zenlavex.library.IAP;
import com.zenlavex.library.OfflineAdsActivity;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "EDUCALOG | AppActivity";

    /**
     * Stays null until onCreate passes the task-root check, so a null here means no SDK was
     * initialised and nothing needs tearing down.
     */
    Activity activity;

    // Create a BroadcastReceiver instance
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
                // Refreshes the IAP inventory on the UI thread when a purchase update arrives, but
                // only once setup has run.
                activity.runOnUiThread(new Runnable() { @Override public void run() {
                    IAP.refreshInventory();
                }});
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here rather than in onCreate so that classes in secondary dex files can be loaded
        // before any setup code needs them.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false); //disable HideVirtualButton
        super.onCreate(savedInstanceState);

        // A second instance that is not the root of its task, for example one relaunched on top of
        // an existing task, returns here. It skips every init call and the receiver registration,
        // and leaves activity null.
        if (!isTaskRoot()) { return;}

        // From API 28 the layout may extend into the short-edge display cutout, so the game can
        // fill notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // MAKE SURE SCREEN ALWAYS ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;

        // Firebase Init
        FirebaseWrapper.init(this);

        // Account Kit Init
        AccountKitWrapper.init(this);

        // Creative Init
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to "0.0.0" when the package lookup throws, so the creative wrapper always
        // gets a non-null version.
        String version = pInfo != null ? pInfo.versionName : "0.0.0";
        CreativeWrapper.initWrapper(
                this,
                getResources().getString(R.string.app_name),
                version,
                this.getPackageName(),
                "Example+Studio");
        CreativeWrapper.setAppIcon(R.mipmap.ic_launcher);
        // The channel id is the app name followed by " Notification". It is built from the same
        // string resource that is passed to initWrapper above.
        CreativeWrapper.setChannelId(getResources().getString(R.string.app_name) + " Notification");

        // IAP Init
        IAP.init(this);

        // PlayerWrapper
        PlayerActivity.init(this);

        // 180 seconds
        OfflineAdsActivity.initTimer(this, 180);

        AdMobWrapper.initWithAppID(
                activity,
                "ca-app-pub-0000000000000000~0000000000",
                true);

        AdMobOpenAdWrapper.init(
                activity,
                "ca-app-pub-0000000000000000/0000000001",
                false);

        AdMobRewardedVideoWrapper.init(
                activity,
                "ca-app-pub-0000000000000000/0000000002",
                true);

        AdMobInterstitialAdsWrapper.init(
                activity,
                "ca-app-pub-0000000000000000/0000000003",
                R.drawable.android_free_download595,
                "com.zenlavex.marbelpelajarantkpaud",
                true);

        // Register the broadcast receiver to listen for purchase updates
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Registered only on the full-setup path. onDestroy unregisters it behind the same
        // activity check, so registration and unregistration stay paired.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards only the sign-in request code. Other results go to the base class alone.
        if(requestCode == AccountKitWrapper.RC_SIGN_IN) {
            AccountKitWrapper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("EDUCALOG.AppACTIVITY", "onRequestPermissionsResult: A");

        switch (requestCode) {
            // Request code 1899 resumes a pending file copy that uses the path and name
            // CreativeWrapper stored before asking. An empty or denied result shows a toast
            // instead. The toast language depends on the default locale's display country: in_ID
            // gives "Indonesia" and Indonesian text, while en_US gives "United States" and English
            // text.
            case 1899:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("EDUCALOG.AppACTIVITY", "onRequestPermissionsResult: B");
                    try {
                        CreativeWrapper.copyFileToSDGranted (CreativeWrapper.cpPath, CreativeWrapper.cpName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d("EDUCALOG.AppACTIVITY", "onRequestPermissionsResult: C");
                    String deviceCountry = Locale.getDefault().getDisplayCountry();
                    String toastString = deviceCountry.equals("Indonesia") ? "Aplikasi memerlukan izin untuk menyimpan gambar" : "The application requires permission to save the image";
                    Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AdMobWrapper.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads play at full volume while the activity is in the foreground. onPause and onStop set
        // the volume back to 0.
        MobileAds.setAppVolume(1.0f);
        AdMobWrapper.onResume(this);
        View focusedView = getCurrentFocus();
        // After resuming, focus is moved back to the game's GL surface if another view holds it,
        // so key input reaches the game.
        if(focusedView != Cocos2dxGLSurfaceView.getInstance()) {
            Cocos2dxGLSurfaceView.getInstance().requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobileAds.setAppVolume(0.0f);
        AdMobWrapper.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MobileAds.setAppVolume(0.0f);
        AdMobWrapper.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips teardown for an instance that returned early from onCreate, because its receiver
        // was never registered and its SDKs were never set up.
        if (activity == null) { return;}
        AdMobWrapper.onDestroy(this);
        // Closes the billing client connection opened through IAP.init.
        IAP.mBillingClient.endConnection();
        unregisterReceiver(broadcastReceiver);
        PlayerActivity.releasePlayer();
    }

    @Override
    public void onBackPressed(){
        // AdMobWrapper gets the first chance to consume the back press. The default behaviour runs
        // only when it reports the press unhandled.
        boolean isHandled = AdMobWrapper.onBackPressed();
        if(!isHandled) {
            super.onBackPressed();
        }
    }

    /**
     * Handles only messages that carry a notification payload. Each data key/value pair is added
     * as an extra before the notification is built, so the extras go with the notification.
     */
    public static class FirebaseNotificationReceiver extends FirebaseMessagingService {
        @Override public void onMessageReceived(RemoteMessage remoteMessage) {
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // Get data from remoteMessage
                Map<String, String> data = remoteMessage.getData();
                if (data != null) {
                    for (String key: data.keySet()) {
                        CreativeWrapper.addNotificationExtra (key, data.get(key));
                    }
                }

                String packageName = getPackageName();
                PackageManager pm = getPackageManager();
                // Looks up the launcher activity's class name so that tapping the notification
                // opens the app's entry screen.
                ComponentName componentName = pm.getLaunchIntentForPackage(packageName).getComponent();
                final String mainActivityName = componentName.getClassName();
                CreativeWrapper.createNotification(this, mainActivityName, "ic_launcher",
                        remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody());
            }
        }
    }
}
