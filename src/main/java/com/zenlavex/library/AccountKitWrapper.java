/*
 * Wraps Google Sign-In for one host activity and reports outcomes to native code through static
 * native callbacks. init stores the activity and builds a sign-in client asking for email on top
 * of default sign-in; the sign-in calls depend on both. Interactive sign-in launches the sign-in
 * intent with RC_SIGN_IN, and the host must forward its activity result to onActivityResult here.
 * handleSignInResult then stores the account and calls onVerificationGoogleResult. signInSilently
 * reports through the same callback without UI. loginGoogle signs out first when an account is
 * cached, so the user always picks again.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class AccountKitWrapper {

    private static String prefilledPhone = "";
    private static String prefilledEmail = "";
    /**
     * Set by init. It serves as context and as lifecycle owner for task listeners, which the Tasks
     * API drops when that activity stops.
     */
    private static Activity activity;

    // [Google Sign-In integration for EduCa] //
    private static GoogleSignInClient signInClient;
    /**
     * The last known account. Silent sign-in and handleSignInResult set it; it returns to null
     * once a sign-out task completes.
     */
    private static GoogleSignInAccount signedInAccount;

    /**
     * Must run before the other sign-in methods. Calling it again replaces both the activity and
     * the client.
     */
    public static void init(Activity act) {
        activity = act;
        Log.d("AccountKit", "init dari account wrapper");

        // [START configure_signin]
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // [END configure_signin]

        // [START build_client]
        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(activity, gso);
        // [END build_client]
    }

    private static boolean isSignedIn() {
        if (activity == null) {
            return false;
        }
        boolean isSignedIn = GoogleSignIn.getLastSignedInAccount(activity) != null;
        if (isSignedIn) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (playersClient == null) {
                playersClient = Games.getPlayersClient(activity, signedInAccount);
                retrieveCurrentPlayer();
            }
        }

        return isSignedIn;
    }

    /**
     * Checks only the locally cached last signed-in account, with no network round trip.
     */
    public static boolean isGoogleSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public static native void onCheckLoginGoogleResult(boolean result);

    /**
     * Either branch ends in the interactive sign-in UI. With a cached account, the UI opens only
     * after sign-out finishes.
     */
    public static void loginGoogle() {
        // [START sign_in_with_google]
        if (isGoogleSignedIn()) {
            changeAccount();
            return;
        } else {
            Log.d("Account", "loginGoogle");
            startSignInIntent();
        }
        // [END sign_in_with_google]
    }

    /**
     * Reports only through onVerificationGoogleResult, with empty id, name and email on failure.
     * Because the listener is bound to the activity, no result arrives if the activity stops
     * before the task completes.
     */
    public static void signInSilently() {
        // [START signInSilently]
        signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d("AccountKit", "silent login dari lib berhasil");
                    // Sign in has succeeded, proceed to show the logged-in UI.
                    signedInAccount = task.getResult();
                    onVerificationGoogleResult(true, signedInAccount.getId(), signedInAccount.getDisplayName(), signedInAccount.getEmail());
                } else {
                    // Player will need to sign-in explicitly via the UI.
                    Log.d("AccountKit", "silent login dari lib gagal");
                    onVerificationGoogleResult(false, "", "", "");
                }
            }
        });
        // [END signInSilently]
    }

    /**
     * Null before any sign-in and after a sign-out completes.
     */
    public static GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    private static PlayersClient playersClient;

    /**
     * Returns "" until retrieveCurrentPlayer's task has completed.
     */
    public static String getPlayerName() {
        return player == null ? "" : player.getDisplayName();
    }

    private static Player player;

    /**
     * Asynchronous; player is assigned only when the task completes on the activity's main thread.
     */
    private static void retrieveCurrentPlayer() {
        playersClient.getCurrentPlayer()
                .addOnCompleteListener(activity, new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        player = task.getResult();
                    }
                });
    }

    /**
     * The result comes back to the host activity's onActivityResult, which must pass it to
     * onActivityResult here.
     */
    public static void startSignInIntent() {
        // [START startSignInIntent]
        Log.d("Account","mulai start signin");
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, AccountKitWrapper.RC_SIGN_IN);
        // [END startSignInIntent]
    }

    /**
     * The account is cleared only after sign-out finishes, and only then does the picker open, so
     * it starts with no account signed in.
     */
    public static void changeAccount() {
        // [START changeAccount]
        signInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        signedInAccount = null;
                        startSignInIntent();
                    }
                });
        // [END changeAccount]
    }

    /**
     * Asynchronous: signedInAccount stays set until the task completes, and no native callback
     * reports the sign-out.
     */
    public static void signOut() {
        // [START signOut]
        signInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        signedInAccount = null;
                    }
                });
        // [END signOut]
    }

    /**
     * Posted to the UI thread so the native callback always runs there. It reflects only the
     * cached sign-in state.
     */
    public static void checkLoginGoogleStatus() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGoogleSignedIn()) {
                    onCheckLoginGoogleResult(true);
                } else {
                    onCheckLoginGoogleResult(false);
                }
            }
        });
    }
    // [END Google Sign-In integration for EduCa] //

    // native OK
    public static int RC_SIGN_IN = 400453;
    public static int APP_REQUEST_CODE = 98765;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private static boolean canReadSmsWithoutPermission() {
        boolean value = false;

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            value = true;
        } else {
            value = false;
        }

        return value;
    }

    private static boolean isGooglePlayServicesAvailable() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    // native
    public static native void onCheckLoginResult(boolean result);

    public static void setPhoneNumber(String str) {
        prefilledPhone = str;
    }

    public static void setEmail(String str) {
        prefilledEmail = str;
    }

    /**
     * Results with other request codes are ignored, so the host can forward all of its activity
     * results here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Account", "activity dari  app");
        // [START onActivityResult]
        if (requestCode == RC_SIGN_IN) {
            Log.d("Account", "activity dari  app masuk");
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult( task );
        }
        // [END onActivityResult]
    }

    /**
     * getResult rethrows a failed sign-in as ApiException. On success, the account is stored
     * before the native callback, so getSignedInAccount already returns it while the callback
     * runs.
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // [START handleSignInResult]
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            signedInAccount = account;

            // Signed in successfully, show authenticated UI.
            onVerificationGoogleResult(true, account.getId(), account.getDisplayName(), account.getEmail());
            Log.d("Account", "handleSignResult Berhasil");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.d("Account", "handleSignResult Gagal");
            // Failure is reported through onVerificationGoogleResult, as on the silent path, and
            // also as onCheckLoginGoogleResult(false) on the UI thread.
            onVerificationGoogleResult(false, "", "", "");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCheckLoginGoogleResult(false);
                }
            });
        }
        // [END handleSignInResult]
    }

    public static native void onVerificationResult(boolean result, String id, String phone, String email);

    /**
     * Implemented in native code; receives the account id, display name and email on success, and
     * false with three empty strings on failure.
     */
    public static native void onVerificationGoogleResult(boolean result, String id, String name, String email);
}
