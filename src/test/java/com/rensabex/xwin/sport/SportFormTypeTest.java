/*
 * Checks that the info button on a bet-type row opens a dialog whose web view is given the
 * server's explanation page for that row. It also checks that the dialog's content shows once the
 * page has finished loading, and that the page itself holds the expected text.
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Test;

public class SportFormTypeTest extends SportAppTest {
    @Test
    public void betTypeIsExplainedByTheServersPage() throws Exception {
        signIn("formtype@example.com");
        MainActivity activity = openMultiple();

        inRowOf(activity.findViewById(R.id.vp), "Soccer | 1X2 | Full Time", R.id.qu).performClick();
        // The dialog exists only after the click, so it is looked up by its fragment tag on each
        // pass; the wait ends once its web view exists and has been given a URL.
        waitFor(() -> SportGameMultipleTest.dialog(activity, "SportFormTypeDialogFragment") != null
                && SportGameMultipleTest.dialog(activity, "SportFormTypeDialogFragment").getView().findViewById(R.id.wv) != null
                && shadowOf((WebView) SportGameMultipleTest.dialog(activity, "SportFormTypeDialogFragment").getView().findViewById(R.id.wv)).getLastLoadedUrl() != null);
        WebView webView = SportGameMultipleTest.dialog(activity, "SportFormTypeDialogFragment").getView().findViewById(R.id.wv);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://203.0.113.10/android16/formType.jsp?sp=1&fty=2&pe=0", url);
        // The shadow web view never finishes a load by itself, so the client's onPageFinished is
        // called by hand before rl is checked.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

        assertTrue(SportGameMultipleTest.dialog(activity, "SportFormTypeDialogFragment").getView().findViewById(R.id.rl).isShown());
        // fetch reads the same URL itself, so the text is checked on what the server sends rather
        // than on the web view.
        assertTrue(fetch(url).contains("1X2: bet on the home win (1), a draw (X) or the guest win (2). The full time counts."));
    }
}
