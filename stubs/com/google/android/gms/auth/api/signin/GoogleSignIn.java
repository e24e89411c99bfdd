// Stand-in for Google Sign-In (play-services-auth): the sign-in service is not rebuilt here. The
// account chooser belongs to the host: whoever runs the app answers getSignInIntent() with a result
// whose extras "id", "name" and "email" are the picked account, or with no account when the user
// backs out. The picked account is kept as the last signed-in one in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static SharedPreferences store;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        store = activity.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString("name", ""), prefs.getString("email", ""));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("email"));
        store.edit().putString("id", account.getId()).putString("name", account.getDisplayName()).putString("email", account.getEmail()).apply();
        return Tasks.forResult(account);
    }

    static void forget() {
        store.edit().clear().apply();
    }
}
