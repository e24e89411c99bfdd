/*
 * Tests AccountKitWrapper's Google sign-in as the game drives it. The login helper calls
 * loginGoogle, checks that the account chooser was started for RC_SIGN_IN, and answers it with a
 * picked account or a cancel. Results are read from the calls the shadowed natives recorded. idle
 * is called where a step's answer comes from a main-looper post, and not called where the test
 * shows the answer comes at once.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class AccountKitWrapperTest extends AppTest {
    /** Calls loginGoogle and answers the account chooser it starts, as the host's user would. */
    private void login(Intent pickedAccount) {
        AccountKitWrapper.loginGoogle();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountKitWrapper.RC_SIGN_IN, chooser.requestCode);
        // A null account answers the chooser with RESULT_CANCELED, and any other account answers
        // with RESULT_OK.
        shadowOf(activity).receiveResult(chooser.intent, pickedAccount == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, pickedAccount);
        // The game is told only after this idle, because the verification result is delivered
        // through the main looper.
        idle();
    }

    private static Intent ana() {
        // The account details are carried as id, name and email extras on the chooser's result.
        return new Intent().putExtra("id", "1001").putExtra("name", "Ana").putExtra("email", "ana@example.com");
    }

    @Test
    public void loginGivesTheGameThePickedAccount() {
        start();
        login(ana());
        // Exactly one call: a successful login sends no separate status check.
        assertEquals(List.of("onVerificationGoogleResult true 1001 Ana ana@example.com"), gameReceived);
        assertTrue(AccountKitWrapper.isGoogleSignedIn());
    }

    @Test
    public void backingOutOfTheChooserFails() {
        start();
        login(null);
        // A cancel sends empty strings, not nulls: "false" plus a space and an empty value three
        // times gives the three trailing spaces, whereas a null would print as "null". It is
        // followed by a failed status check.
        assertEquals(List.of("onVerificationGoogleResult false   ", "onCheckLoginGoogleResult false"), gameReceived);
        assertFalse(AccountKitWrapper.isGoogleSignedIn());
    }

    @Test
    public void loginWhenSignedInSignsOutAndOpensTheChooserAgain() {
        start();
        login(ana());
        AccountKitWrapper.loginGoogle();
        idle();
        // A second loginGoogle while signed in first signs out, and that is seen right after idle.
        assertFalse(AccountKitWrapper.isGoogleSignedIn());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountKitWrapper.RC_SIGN_IN, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, ana());
        // No idle here: the display name is readable as soon as the result is received.
        assertEquals("Ana", AccountKitWrapper.getSignedInAccount().getDisplayName());
    }

    @Test
    public void silentLoginAnswersForTheSignedInAccount() {
        start();
        AccountKitWrapper.signInSilently();
        idle();
        // With no account signed in, silent sign-in fails with the same empty-string form as a
        // cancel.
        assertEquals(List.of("onVerificationGoogleResult false   "), gameReceived);

        login(ana());
        gameReceived.clear();
        AccountKitWrapper.signInSilently();
        idle();
        assertEquals(List.of("onVerificationGoogleResult true 1001 Ana ana@example.com"), gameReceived);
    }

    @Test
    public void statusCheckAnswersWhetherSignedIn() {
        start();
        AccountKitWrapper.checkLoginGoogleStatus();
        // No idle is needed, so the status check answers the game at once.
        assertEquals(List.of("onCheckLoginGoogleResult false"), gameReceived);
        login(ana());
        gameReceived.clear();
        AccountKitWrapper.checkLoginGoogleStatus();
        assertEquals(List.of("onCheckLoginGoogleResult true"), gameReceived);
    }

    @Test
    public void playerNameComesOnceTheLookupCompletes() {
        start();
        login(ana());
        // The name is still empty right after login, while the private isSignedIn already returns
        // true; the name appears only after the lookup posted to the looper runs.
        assertEquals("", AccountKitWrapper.getPlayerName());
        assertTrue((Boolean) ReflectionHelpers.callStaticMethod(AccountKitWrapper.class, "isSignedIn"));
        idle();
        assertEquals("Ana", AccountKitWrapper.getPlayerName());
    }

    @Test
    public void signOutForgetsTheAccount() {
        start();
        login(ana());
        AccountKitWrapper.signInSilently();
        idle();
        assertNotNull(AccountKitWrapper.getSignedInAccount());
        AccountKitWrapper.signOut();
        idle();
        assertNull(AccountKitWrapper.getSignedInAccount());
        assertFalse(AccountKitWrapper.isGoogleSignedIn());
    }

    @Test
    public void playServicesChecksAnswerWithoutPlayServices() {
        start();
        // Robolectric has no Play Services, so both private checks answer false.
        assertFalse((Boolean) ReflectionHelpers.callStaticMethod(AccountKitWrapper.class, "isGooglePlayServicesAvailable"));
        assertFalse((Boolean) ReflectionHelpers.callStaticMethod(AccountKitWrapper.class, "canReadSmsWithoutPermission"));
    }
}
