/*
 * Robolectric tests for the SiteWebView screen. Each test opens a ticket page with openTicketPage
 * and then passes URLs to link. Links under /act/ pick an action by their ty parameter: 2 stores
 * new keys, 3 and 4 connect Facebook and Google, 5 disconnects, and 6 shares. Other links open the
 * advert, the update dialog or the Google Play gateway. stored reads keys back from the
 * com.rensabex.xwin preferences. The After method signs both services out, so an account set in
 * one test does not reach the next.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.GatewayGoogle;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.UpdateDialogFragment;
import com.rensabex.xwin.sport.SportGameJackpotList;
import com.rensabex.xwin.user.WatchAdvertise;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.SitePage;
import standin.User;

public class SiteWebViewTest extends SiteTest {
    @After
    public void signOutOfTheServices() {
        GoogleSignIn.setSignedInAccount(null, null, null, null, null, null);
        AccessToken.setSignedInAccount(null, null);
    }

    private String stored(String key) {
        // Returns "" for a missing key, so an assertion against "" also covers a removed key.
        return context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString(key, "");
    }

    private void confirm() {
        // The cast fails if the latest dialog is not an AlertDialog. The test waits for one before
        // calling confirm.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later();
    }

    @Test
    public void pageOpensWithTheSessionAndItsLoginKeepsTheNewKeys() throws Exception {
        User user = signIn("web@example.com");
        WebView webView = openTicketPage(user);
        // The page is loaded over https, while the action links use http.
        assertEquals("https://www.site.example/sport/ticket/?tid=41", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, view(R.id.pb).getVisibility());
        // Cookies are set only for the https origin.
        assertNull(CookieManager.getInstance().getCookie("http://www.site.example"));
        String cookies = CookieManager.getInstance().getCookie("https://www.site.example");
        assertTrue(cookies.contains("uc=" + user.uc));
        assertTrue(cookies.contains("vco=97"));
        // The pa value lies between "pa=" and the next ";". Decrypted with the user's ek, it
        // yields the package name.
        String pa = cookies.split("pa=")[1].split(";")[0];
        assertEquals("com.rensabex.xwin", Util.decrypt(pa, user.ek));

        User other = server.addUser("other@example.com", "secret2");
        // The login link carries another user's uc and ek. These replace the stored keys, and the
        // app moves to the jackpot list.
        link(webView, "http://www.site.example/act/?ty=2&uc=" + other.uc + "&ek=" + other.ek);
        assertEquals(other.uc, stored("uc"));
        assertEquals(other.ek, stored("ek"));
        assertTrue(screen() instanceof SportGameJackpotList);
    }

    @Test
    public void googleConnectFromThePage() throws Exception {
        signIn("google-web@example.com");
        WebView webView = openTicketPage(server.findByEmail("google-web@example.com"));
        GoogleSignIn.setSignedInAccount("g-7", "gina@example.com", "Gina", "Lee", null, "id-token");
        link(webView, "http://www.site.example/act/?ty=4");
        // The Google sign-in screen is started for a result. Answering RESULT_OK with an empty
        // intent brings up a confirmation AlertDialog.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();

        User gina = server.findByEmail("gina@example.com");
        assertEquals(gina.uc, stored("uc"));
        assertEquals(gina.ek, stored("ek"));
        assertSecure("connect.jsp 2");
        assertTrue(screen() instanceof SportGameJackpotList);
    }

    @Test
    public void facebookConnectFromThePage() throws Exception {
        User user = signIn("facebook-web@example.com");
        WebView webView = openTicketPage(user);
        AccessToken.setSignedInAccount("fb-token", new JSONObject().put("id", "f-9").put("email", "fred@example.com")
                .put("first_name", "Fred").put("last_name", "Ray"));
        link(webView, "http://www.site.example/act/?ty=3");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();

        User fred = server.findByEmail("fred@example.com");
        assertEquals(fred.uc, stored("uc"));
        assertSecure("connect.jsp 1");
        assertTrue(screen() instanceof SportGameJackpotList);
    }

    @Test
    public void disconnectForgetsTheKeysAndStartsAgain() throws Exception {
        User user = signIn("leave@example.com");
        WebView webView = openTicketPage(user);
        // Disconnecting clears both keys, finishes the activity and starts a new MainActivity.
        link(webView, "http://www.site.example/act/?ty=5");
        assertEquals("", stored("uc"));
        assertEquals("", stored("ek"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsThePagesText() throws Exception {
        User user = signIn("share@example.com");
        WebView webView = openTicketPage(user);
        // The ti parameter becomes the chooser title and te the shared text, both URL-decoded.
        link(webView, "http://www.site.example/act/?ty=6&su=XWin&te=Play%20with%20me&ti=Share%20with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenTheAdvertTheUpdateAndTheGooglePlayGateway() throws Exception {
        User user = signIn("links@example.com");
        WebView webView = openTicketPage(user);
        link(webView, "http://www.site.example/watchAdvertise/");
        assertTrue(screen() instanceof WatchAdvertise);
        activity.onBackPressed();
        later();

        // The view is looked up again after going back, and the ticket page must be loaded again.
        webView = view(R.id.wv);
        assertEquals("https://www.site.example/sport/ticket/?tid=41", shadowOf(webView).getLastLoadedUrl());
        link(webView, "http://www.site.example/update/");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment") instanceof UpdateDialogFragment);
        ((UpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment")).dismiss();
        later();

        // A gateway link with ty=2 opens GatewayGoogle with the co and am values as arguments, in
        // a back stack entry named "Gateway".
        link(webView, "http://portal.example/gateway/go/?ty=2&co=GP100&eidty=&eidsty=&eid=&am=0.99&amd=0.99&cu=USD&cus=$&cud=USD&cuds=$");
        assertTrue(screen() instanceof GatewayGoogle);
        assertEquals("GP100", screen().getArguments().getString("co"));
        assertEquals("0.99", screen().getArguments().getString("am"));
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        assertEquals("Gateway", activity.getSupportFragmentManager().getBackStackEntryAt(entries - 1).getName());
    }

    @Test
    public void aPageThatFailsOffersRetryAndLoadsAgain() throws Exception {
        User user = signIn("retry@example.com");
        WebView webView = openTicketPage(user);
        // onReceivedError is called by hand with null request and error. Retry then reloads the
        // ticket page, not about:blank, the last URL loaded before the error.
        webView.loadUrl("about:blank");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        Button retry = view(R.id.re);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());

        retry.performClick();
        later();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("https://www.site.example/sport/ticket/?tid=41", shadowOf(webView).getLastLoadedUrl());
    }
}
