package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class CreativeWrapper {
    private static final String TAG = "EDUCALOG | CreativeWrapper";

    private static Activity activity;
    private static int appIcon;
    private static String channelId;

    // The data of the next notification, collected by addNotificationExtra.
    private static final Map<String, String> notificationExtras = new HashMap<>();

    // The file to copy and the name to save it under, filled by the game's save request.
    public static String cpPath;
    public static String cpName;

    public static void initWrapper(Activity act, String name, String ver, String pkg, String developer) {
        activity = act;
    }

    public static void setAppIcon(int resId) {
        appIcon = resId;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    /**
     * Reads the active network's state only, so it makes no request and may run on the UI thread.
     */
    public static boolean hasInternetAccess() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void addNotificationExtra(String key, String value) {
        notificationExtras.put(key, value);
    }

    /**
     * Posts the notification on the channel, creating the channel when it is missing. Tapping it
     * opens mainActivityName with the collected extras, which are then cleared for the next one.
     */
    public static void createNotification(Context context, String mainActivityName, String iconName, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent().setClassName(context, mainActivityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> extra : notificationExtras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        notificationExtras.clear();

        int icon = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : appIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Copies the file at path into the device's shared Pictures folder under name.
     */
    public static void copyFileToSDGranted(String path, String name) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.copy(new File(path).toPath(), new File(pictures, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Log.d(TAG, "copyFileToSDGranted: " + name);
    }
}
