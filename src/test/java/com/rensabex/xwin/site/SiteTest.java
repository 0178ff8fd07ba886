package com.rensabex.xwin.site;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import standin.SitePage;
import standin.User;

/**
 * The shared screens from the app's start: the drawer, the screen in the container, the screens' delayed loads.
 */
abstract class SiteTest extends AppTest {
    /**
     * The activity of the last start call.
     */
    protected MainActivity activity;

    /** Starts the app and opens the drawer item's screen. */
    protected MainActivity start(int item) throws Exception {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An item of 0 stays on the screen the app opens with.
        if (item != 0) {
            android.widget.ListView drawer = activity.findViewById(R.id.dr_li);
            // Finds the drawer row by its shown title, so the string must match a drawer entry.
            // indexOf gives -1 when it does not.
            int position = java.util.Arrays.asList(titles()).indexOf(activity.getString(item));
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            later();
        }
        return activity;
    }

    private String[] titles() {
        android.widget.ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.dr_li)).getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = adapter.getItem(i).toString();
        return titles;
    }

    /** Runs what the screens post for a little later (their loads start 100 ms after they open). */
    protected static void later() {
        // 200 ms covers the screens' 100 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Like waitUntil, with the screens' delayed steps (100 ms later) run as they come due. */
    protected static void waitLater(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper 200 ms and sleeping 50 ms. That is about 10
        // s of real time before the final assert fails.
        for (int i = 0; i < 200; i++) {
            later();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens the sport ticket page of a notification, as the log does. */
    protected WebView openTicketPage(User user) throws Exception {
        // The "41" here becomes tid=41 in the ticket page URL that the tests assert.
        SitePage.log(user, "", "", "", "1", "41", "", "Your ticket won", System.currentTimeMillis());
        start(R.string.dr_logList);
        CustomGridView list = view(R.id.li);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl).performClick();
        later();
        WebView webView = view(R.id.wv);
        // Robolectric loads no page, so onPageFinished is called by hand to let the screen hide
        // its progress bar.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** The page follows a link: the web view asks its client first. */
    protected void link(WebView webView, String url) {
        // A main-frame GET with a gesture, as a tapped link would send.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        later();
    }

    /** The screen in the container. */
    protected Fragment screen() {
        // Idles first so pending fragment transactions are committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /** A view of the screen in the container. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The caller picks the type. A wrong one fails with ClassCastException where the result is
        // assigned.
        return (T) screen().getView().findViewById(id);
    }
}
