/*
 * Covers the screens for a user without an account: Connect, Login, Register, ForgotPassword and
 * the list of accounts already used on the device, plus Facebook and Google sign-in. openConnect
 * starts the activity and waits until Connect is ready, and openLogin moves on to Login. Each test
 * types into fields, clicks, and confirms dialogs with ok. Success is checked in the server's user
 * records and the uc and ek preferences; failures are checked by the latest toast text and by the
 * preferences staying empty. Skip, registration, login and password recovery then wait for
 * SportGameJackpotList as the home screen.
 */
package com.rensabex.xwin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rensabex.xwin.R;
import com.rensabex.xwin.sport.SportGameJackpotList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rensabex.xwin.utils.DeviceIdGenerator;
import com.rensabex.xwin.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SignInPage;
import standin.User;

public class ConnectTest extends UserScreens {
    @Test
    public void firstStartShowsConnectAndSkipGoesHome() throws Exception {
        openConnect();
        // With no account yet, Connect shows sk and the quick menu qme is hidden; skipping shows
        // qme and stores no uc.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.sk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qme).getVisibility());

        click(R.id.sk);
        until(() -> screen() instanceof SportGameJackpotList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qme).getVisibility());
        assertEquals("", pref("uc"));
    }

    @Test
    public void registerStoresTheAccountAndGoesHome() throws Exception {
        openConnect();
        openLogin();
        click(R.id.rg);
        until(() -> screen() instanceof Register && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        type(R.id.em, "new.player@example.com");
        type(R.id.pas, "secret12");
        type(R.id.par, "secret12");
        click(R.id.bu);
        ok(R.string.registerSuccessMessage);

        // The server keeps the password as typed and assigns uc and ek, and the app must save both
        // as preferences.
        User user = server.findByEmail("new.player@example.com");
        assertNotNull(user);
        assertEquals("secret12", user.password);
        assertSecure("connect.jsp 3");
        assertEquals(user.uc, pref("uc"));
        assertEquals(user.ek, pref("ek"));
        until(() -> screen() instanceof SportGameJackpotList);
        // The drawer's name catches up with the user name the server assigned once home is
        // reached.
        until(() -> ((android.widget.TextView) activity.findViewById(R.id.dr_un)).getText().toString().equals(user.un));
    }

    @Test
    public void registerTakesAnAddressOnASubdomain() throws Exception {
        openConnect();
        openLogin();
        click(R.id.rg);
        until(() -> screen() instanceof Register && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        // An address with a subdomain, a digit, a hyphen and a two-part suffix must pass the app's
        // email check.
        type(R.id.em, "new.player@mail2.example-site.co.uk");
        type(R.id.pas, "secret12");
        type(R.id.par, "secret12");
        click(R.id.bu);
        ok(R.string.registerSuccessMessage);
        assertNotNull(server.findByEmail("new.player@mail2.example-site.co.uk"));
    }

    @Test
    public void registerRefusesATakenEmail() throws Exception {
        server.addUser("taken@example.com", "secret1");
        openConnect();
        openLogin();
        click(R.id.rg);
        until(() -> screen() instanceof Register && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        type(R.id.em, "taken@example.com");
        type(R.id.pas, "secret12");
        type(R.id.par, "secret12");
        click(R.id.bu);
        until(() -> context.getString(R.string.errorUniqueEmail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The existing account keeps its password and no uc is saved.
        assertEquals("secret1", server.findByEmail("taken@example.com").password);
        assertEquals("", pref("uc"));
    }

    @Test
    public void loginWithEmailAndPassword() throws Exception {
        User user = server.addUser("login@example.com", "secret1");
        openConnect();
        openLogin();
        type(R.id.em, "login@example.com");
        type(R.id.pas, "secret1");
        click(R.id.bu);
        ok(R.string.connectSuccessMessage);

        assertEquals(user.uc, pref("uc"));
        assertEquals(user.ek, pref("ek"));
        until(() -> screen() instanceof SportGameJackpotList);
        // The server's device-user list is keyed by Util.increment of the device id, and it must
        // now contain the user.
        assertTrue(SignInPage.deviceUsers(Util.increment(DeviceIdGenerator.getDeviceId(context))).contains(user.uc));
    }

    @Test
    public void loginRefusesAMalformedEmailAndAWrongPassword() throws Exception {
        server.addUser("wrong@example.com", "secret1");
        openConnect();
        openLogin();
        // A domain without a dot must get errorEmail. A well-formed address with the wrong
        // password must then get errorLogin, and the app must stay on Login.
        type(R.id.em, "wrong@example");
        type(R.id.pas, "secret1");
        click(R.id.bu);
        until(() -> context.getString(R.string.errorEmail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(R.id.em, "wrong@example.com");
        type(R.id.pas, "secret2");
        click(R.id.bu);
        until(() -> context.getString(R.string.errorLogin).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", pref("uc"));
        assertTrue(screen() instanceof Login);
    }

    @Test
    public void loginWithFacebookOrGoogle() throws Exception {
        // The finally block clears the accounts set on AccessToken and GoogleSignIn, so later
        // tests start signed out.
        try {
            AccessToken.setSignedInAccount("fb-token", new JSONObject().put("id", "fb-1001").put("email", "fb.player@example.com")
                    .put("first_name", "Fay").put("last_name", "Book"));
            openConnect();
            click(R.id.lo_fb);
            ok(R.string.connectSuccessMessage);
            User facebook = server.findByEmail("fb.player@example.com");
            assertEquals(facebook.uc, pref("uc"));
            // Account type "3" marks the Facebook sign-up and "4" the Google one, and the first
            // name comes from the token's profile.
            assertEquals("3", SignInPage.account(facebook).ty);
            assertEquals("Fay", SignInPage.account(facebook).fna);

            // Clearing the preferences drops the saved account, so Connect appears again for the
            // Google attempt.
            context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().clear().commit();
            GoogleSignIn.setSignedInAccount("g-2002", "g.player@example.com", "Gail", "Oogle", null, null);
            openConnect();
            click(R.id.lo_gp);
            // Google sign-in starts an activity for a result; returning RESULT_OK with an empty
            // intent lets the app read the account set on GoogleSignIn.
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            ok(R.string.connectSuccessMessage);
            User google = server.findByEmail("g.player@example.com");
            assertEquals(google.uc, pref("uc"));
            assertEquals("4", SignInPage.account(google).ty);
        } finally {
            AccessToken.setSignedInAccount(null, null);
            GoogleSignIn.setSignedInAccount(null, null, null, null, null, null);
        }
    }

    @Test
    public void pickOrRemoveAnAccountUsedOnThisDevice() throws Exception {
        // A fixed device id makes the device-users key known for the final check.
        context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("did", "device-pick").commit();
        User user = server.addUser("used@example.com", "secret1");
        openConnect();
        openLogin();
        type(R.id.em, "used@example.com");
        type(R.id.pas, "secret1");
        click(R.id.bu);
        ok(R.string.connectSuccessMessage);
        // Blanking uc and ek signs the user out while the server keeps the device's account list,
        // which Connect then offers in the us spinner.
        context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("uc", "").putString("ek", "").commit();

        openConnect();
        Spinner spinner = screen().getView().findViewById(R.id.us);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.usp).getVisibility());
        // The used account is read from spinner position 1.
        View item = spinner.getAdapter().getView(1, null, spinner);
        assertEquals("used@example.com", ((TextView) item.findViewById(R.id.em)).getText().toString());
        // Clicking the account's email opens Login with that email filled in.
        item.findViewById(R.id.em).performClick();
        until(() -> screen() instanceof Login && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        assertEquals("used@example.com", ((TextView) screen().getView().findViewById(R.id.em)).getText().toString());

        // cl closes Login, and openConnect starts the activity again for the removal step.
        click(R.id.cl);
        openConnect();
        spinner = screen().getView().findViewById(R.id.us);
        // The delete button asks for confirmation in an AlertDialog; confirming empties the
        // server's list for this device and hides usp.
        spinner.getAdapter().getView(1, null, spinner).findViewById(R.id.de).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> screen().getView().findViewById(R.id.usp).getVisibility() == View.GONE);
        assertTrue(SignInPage.deviceUsers(Util.increment("device-pick")).isEmpty());
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        User user = server.addUser("forgot@example.com", "secret1");
        openConnect();
        openLogin();
        click(R.id.fp);
        until(() -> screen() instanceof ForgotPassword && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
        type(R.id.em, "forgot@example.com");
        click(R.id.bu);
        ok(R.string.forgotPasswordSuccessMessage);

        // The server replaces the password with the one it mails, and the app then goes home.
        assertTrue(!user.password.equals("secret1"));
        assertEquals(SignInPage.account(user).mailedPassword, user.password);
        assertSecure("connect.jsp 4");
        until(() -> screen() instanceof SportGameJackpotList);
    }

    // MainActivity without an account shows Connect; once its data is there
    private void openConnect() throws Exception {
        start();
        until(() -> screen() instanceof Connect && screen().getView().findViewById(R.id.lop).hasOnClickListeners());
    }

    /**
     * Login counts as ready once its button has a click listener.
     */
    private void openLogin() throws Exception {
        click(R.id.lop);
        until(() -> screen() instanceof Login && screen().getView().findViewById(R.id.bu).hasOnClickListeners());
    }
}
