/*
 * Shared base for the app's Robolectric tests: start launches the real launcher activity, and
 * helpers cut the network, run the main looper and read logs. Shadows replace the game's native
 * callbacks and record each call in gameReceived, so tests assert on exactly what the game was
 * told and in what order. gameReceived is static and shared by every test, so start clears it
 * first.
 */
package com.zenlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.zenlavex.exoplayer.PlayerActivity;
import com.zenlavex.library.AccountKitWrapper;
import com.zenlavex.marbeldongeng.AppActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does. The game's native side is not here: the shadows below stand in
 * for it and record, in order, each call that it receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Ordered list of calls the game received; tests clear it between steps to check only later
     * calls.
     */
    protected static final List<String> gameReceived = new ArrayList<>();

    protected ActivityController<AppActivity> app;
    protected AppActivity activity;

    /**
     * Also logs each call under "GameSide", so the calls appear in the test output.
     */
    static void receive(String call) {
        Log.d("GameSide", call);
        gameReceived.add(call);
    }

    /**
     * Returns only the message texts for the tag, in the order they were logged.
     */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Launches the manifest's launcher activity through create, start and resume. */
    protected void start() {
        gameReceived.clear();
        // Drops any Firebase app left from an earlier start, so this start's Firebase setup begins
        // with none.
        FirebaseApp.clearInstancesForTest();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher is AppActivity, so the tests start the app the way
        // the launcher would.
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives create, start, post-create, resume and visible, so the lifecycle callbacks
        // have all run when start returns.
        app = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = app.get();
    }

    protected static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, CreativeWrapper.hasInternetAccess returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void idle() {
        // Runs the tasks that are due now without moving the looper's clock, so delayed posts such
        // as the house-ad timer stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, until done holds; ExoPlayer works on its own thread. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s of real time, because the awaited state may come from a player
        // thread that the looper clock does not drive.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass moves the fake clock 10 ms and then sleeps 2 ms of real time, so both the
            // main looper and the player's thread make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /**
     * Replaces these methods of AccountKitWrapper so that each call is recorded with its arguments
     * joined by spaces.
     */
    @Implements(AccountKitWrapper.class)
    public static class AccountKitNatives {
        @Implementation
        protected static void onCheckLoginGoogleResult(boolean result) {
            receive("onCheckLoginGoogleResult " + result);
        }

        @Implementation
        protected static void onCheckLoginResult(boolean result) {
            receive("onCheckLoginResult " + result);
        }

        @Implementation
        protected static void onVerificationResult(boolean result, String id, String phone, String email) {
            receive("onVerificationResult " + result + " " + id + " " + phone + " " + email);
        }

        @Implementation
        protected static void onVerificationGoogleResult(boolean result, String id, String name, String email) {
            receive("onVerificationGoogleResult " + result + " " + id + " " + name + " " + email);
        }
    }

    @Implements(PlayerActivity.class)
    public static class PlayerNatives extends ShadowActivity {
        @Implementation
        protected static void onVideoPlayerStateChanged(int state) {
            receive("onVideoPlayerStateChanged " + state);
        }
    }
}
