/*
 * Tests what AppActivity sets up and tears down as the app's main activity. Setup happens only
 * when the activity is task root: the GL view, keep-screen-on, the purchases-updated receiver and
 * the video player. Destroy undoes them. The tests also deliver Firebase push messages to the
 * activity's receiver service, answer the storage permission request that saves a drawing to
 * shared Pictures, and check the default Firebase app.
 */
package com.zenlavex.marbeldongeng;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.FirebaseApp;
import com.zenlavex.AppTest;
import com.zenlavex.exoplayer.PlayerActivity;
import com.zenlavex.wrapper.CreativeWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AppActivityTest extends AppTest {
    /**
     * The billing broadcast action whose receiver registration tells whether the activity's setup
     * ran.
     */
    private static final Intent PURCHASES_UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

    @Test
    public void startsAsTaskRootAndReleasesOnDestroy() {
        start();
        // The game's GL view is in the window and has focus once start returns.
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isAttachedToWindow());
        assertTrue(Cocos2dxGLSurfaceView.getInstance().hasFocus());
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));

        // The billing connection's end is checked in AdsAndBillingTest.
        app.pause().stop().destroy();
        // Destroy unregisters the receiver and releases the static video player.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
        assertNull(ReflectionHelpers.getStaticField(PlayerActivity.class, "player"));
    }

    @Test
    public void notTaskRootRunsNoInits() {
        ActivityController<AppActivity> other = Robolectric.buildActivity(AppActivity.class);
        // An AppActivity that is not task root is expected to skip its setup in create, as the two
        // checks after it show.
        shadowOf(other.get()).setIsTaskRoot(false);
        other.create();
        assertEquals(0, other.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        assertFalse(shadowOf(other.get().getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
        start();
        // Destroying the extra activity must not undo the task root's setup: the receiver and the
        // player stay.
        other.destroy();
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(PURCHASES_UPDATED));
        assertNotNull(ReflectionHelpers.getStaticField(PlayerActivity.class, "player"));
    }

    private static Intent message(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Takes the arguments in key, value pairs, so an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    @Test
    public void pushMessageWithNotificationIsPostedAndOpensTheApp() {
        start();
        AppActivity.FirebaseNotificationReceiver receiver = Robolectric.buildService(AppActivity.FirebaseNotificationReceiver.class).create().get();
        // Only this message has "gcm.n.e" set and a title and body; the second one carries data
        // only.
        receiver.handleIntent(message("gcm.n.e", "1", "gcm.n.title", "Cerita baru", "gcm.n.body", "Ayo baca!", "story", "kancil", "level", "2"));
        receiver.handleIntent(message("story", "kerbau"));

        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the first message posts a notification.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Cerita baru", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ayo baca!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Marbel Dongeng Notification", notification.getChannelId());
        // The small icon posted is the launcher mipmap.
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("kancil", tap.getStringExtra("story"));
        // The tap intent carries the first message's data; the data-only message's "kerbau"
        // neither posted a notification nor replaced this intent.
        assertEquals("2", tap.getStringExtra("level"));
    }

    @Test
    public void savingTheImageNeedsThePermission() throws Exception {
        start();
        File image = File.createTempFile("drawing", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        CreativeWrapper.cpPath = image.getPath();
        CreativeWrapper.cpName = "drawing.png";
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "drawing.png");
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // A denial with request code 1899 only shows a toast, in the default US locale here, and
        // writes no file.
        activity.onRequestPermissionsResult(1899, permissions, new int[] {PERMISSION_DENIED});
        assertEquals("The application requires permission to save the image", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());
        Locale.setDefault(new Locale("in", "ID"));
        activity.onRequestPermissionsResult(1899, permissions, new int[] {PERMISSION_DENIED});
        // Puts the locale back, because the default locale is global to the JVM and would carry
        // into later tests.
        Locale.setDefault(Locale.US);
        assertEquals("Aplikasi memerlukan izin untuk menyimpan gambar", ShadowToast.getTextOfLatestToast());

        // A grant copies cpPath into shared Pictures under cpName, so the saved bytes match the
        // source file.
        activity.onRequestPermissionsResult(1899, permissions, new int[] {PERMISSION_GRANTED});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void startStartsFirebase() {
        start();
        FirebaseApp app = FirebaseApp.getInstance();
        assertSame(activity.getApplication(), app.getApplicationContext());
        // The default app is bound to the application, not the activity, and takes its id from the
        // google_app_id resource.
        assertEquals(activity.getString(R.string.google_app_id), app.getOptions().getApplicationId());
    }
}
