package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenlavex.marbeldongeng.R;
import com.zenlavex.wrapper.CreativeWrapper;

/**
 * The house ad, shown over the game while the device is offline. Tapping the picture opens the
 * advertised app's store page; Close finishes it.
 */
public class OfflineAdsActivity extends Activity {
    static OfflineAdsActivity shown;
    private static Handler timer;

    /**
     * Every given number of seconds, opens the house ad when the device has no connected network
     * and the game is in front.
     */
    public static void initTimer(final Activity activity, final int seconds) {
        timer = new Handler(Looper.getMainLooper());
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdMobWrapper.gameInFront && !CreativeWrapper.hasInternetAccess()) {
                    activity.startActivity(new Intent(activity, OfflineAdsActivity.class));
                }
                timer.postDelayed(this, seconds * 1000L);
            }
        }, seconds * 1000L);
    }

    static void stopTimer() {
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_ads);
        shown = this;

        ImageView image = findViewById(R.id.offline_ad_image);
        image.setImageResource(AdMobInterstitialAdsWrapper.offlineAdImage);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + AdMobInterstitialAdsWrapper.offlineAdPackage)));
            }
        });
        findViewById(R.id.offline_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shown == this) {
            shown = null;
        }
    }
}
