package com.zenlavex.library;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseWrapper {
    private static final String TAG = "EDUCALOG | FirebaseWrapper";

    /**
     * Starts the default Firebase app from the app's own settings (the google_app_id resource).
     */
    public static void init(Activity activity) {
        Log.d(TAG, "init: " + FirebaseApp.initializeApp(activity));
    }
}
