/*
 * Drives the app under Robolectric to check three screens: the six profile-menu buttons that each
 * load a server page into a WebView, the FAQ opened from the drawer, and the second tab of the
 * settings. Each test signs in where needed, starts on a drawer entry, and then reads views and
 * child fragments back. After each page load the test calls the WebView client's onPageFinished
 * itself. It then expects the content layout rl to be visible and the progress bar pb to be gone.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MessagingSetting;
import com.rensabex.xwin.main.TutorialFAQ;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TutorialTest extends SiteTest {
    @Test
    public void profileMenuOpensEachTutorialPageOfTheServer() throws Exception {
        signIn("tutorials@example.com");
        start(R.string.dr_user);
        // buttons and pages are parallel arrays: index i pairs a button with the page it must
        // load. For example, R.id.ru at index 1 must load ".../rules.jsp".
        int[] buttons = {R.id.au, R.id.ru, R.id.hp, R.id.te, R.id.res, R.id.pr};
        String[] pages = {"aboutUs", "rules", "howToPlay", "terms", "responsible", "privacy"};
        for (int i = 0; i < buttons.length; i++) {
            int button = buttons[i];
            // The id is copied into a local because the lambda cannot capture the changing loop
            // counter i.
            waitLater(() -> view(button).hasOnClickListeners());
            view(button).performClick();
            later();
            WebView webView = view(R.id.wv);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertEquals("https://203.0.113.10/android16/" + pages[i] + ".jsp", url);
            // The test reads the URL itself so that a correct address pointing to a page without
            // "XWin <page>" in its body still fails.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("XWin " + pages[i]));
            }
            // onPageFinished is fired here because the rl and pb visibility checks below depend on
            // the client having seen the page finish.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            assertEquals(View.VISIBLE, view(R.id.rl).getVisibility());
            assertEquals(View.GONE, view(R.id.pb).getVisibility());
            // Going back returns to the profile menu so that the next button in the loop can be
            // found.
            activity.onBackPressed();
        }
    }

    @Test
    public void faqFromTheDrawerShowsItsText() throws Exception {
        start(R.string.dr_tutorialFAQ);
        assertTrue(screen() instanceof TutorialFAQ);
        assertTrue(((TextView) view(R.id.ti)).getText().toString().startsWith("Frequently Asked"));
        assertTrue(((TextView) view(R.id.de)).getText().toString().contains("Why should I buy football packages?"));
        assertEquals(View.VISIBLE, view(R.id.rl).getVisibility());
        assertEquals(View.GONE, view(R.id.pb).getVisibility());
    }

    @Test
    public void notificationKindsTabOfTheSettings() throws Exception {
        signIn("kinds@example.com");
        start(R.string.dr_settingTab);
        ((TabLayout) view(R.id.tl)).getTabAt(1).select();
        later();
        MessagingSetting kinds = null;
        // Keeps the last MessagingSetting among the child fragments. If there is none, kinds stays
        // null and the first assertion below throws NullPointerException.
        for (androidx.fragment.app.Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (fragment instanceof MessagingSetting) kinds = (MessagingSetting) fragment;
        }
        assertEquals(View.VISIBLE, kinds.getView().findViewById(R.id.rl).getVisibility());
        assertEquals(View.GONE, kinds.getView().findViewById(R.id.re).getVisibility());
        assertEquals(View.GONE, kinds.getView().findViewById(R.id.pb).getVisibility());
    }
}
