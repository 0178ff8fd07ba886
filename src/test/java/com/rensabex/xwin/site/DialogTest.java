/*
 * Robolectric tests for two dialog fragments of MainActivity, each found by its tag in the
 * fragment manager: the unknown-host dialog shown at first start and the how-to-play dialog of the
 * jackpot screen. The first test replaces the JVM's default ProxySelector so that only user.jsp
 * requests fail to resolve. The field keeps the previous selector, and proxiesBack restores it
 * after each test, so other tests connect normally.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.sport.SportGameJackpot;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DialogTest extends SiteTest {
    /**
     * Captured when the test instance is created, before any test swaps the default selector.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void proxiesBack() {
        ProxySelector.setDefault(proxies);
    }

    /**
     * Returns null when no fragment has the tag. The cast assumes the tagged fragment is a
     * DialogFragment.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void anUnknownHostAtTheFirstStartOffersThePlayStore() throws Exception {
        // user.jsp goes through a proxy whose name resolves nowhere: the JVM reports "UnknownHostException: host == null"
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (uri.getPath() != null && uri.getPath().endsWith("/user.jsp")) {
                    return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("host == null", 80)));
                }
                // Every other URI goes through the selector that was saved first, so only user.jsp
                // is affected.
                return proxies.select(uri);
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
        });
        start(0);
        waitLater(() -> dialog("UpdateUnknownHostDialogFragment") != null && dialog("UpdateUnknownHostDialogFragment").getView() != null);
        View unknownHost = dialog("UpdateUnknownHostDialogFragment").getView();
        assertTrue(dialog("UpdateUnknownHostDialogFragment").getDialog().isShowing());

        unknownHost.findViewById(R.id.ps_bu).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link targets the app's package and carries an "r" query parameter.
        assertTrue(market.getDataString().startsWith("market://details?id=com.rensabex.xwin&r="));

        unknownHost.findViewById(R.id.cl).performClick();
        // The close button ends the activity instead of just dismissing the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void howToPlayOfTheJackpotLoadsTheServersPage() throws Exception {
        signIn("howto@example.com");
        // With "in" set to "7" and "da" set to "101", the activity opens the jackpot game screen
        // for game 101.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "7").putExtra("da", "101");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The condition also requires a click listener on bu_hp, since a click made before the
        // listener is attached would do nothing.
        waitLater(() -> screen() instanceof SportGameJackpot && screen().getView() != null
                && ((CustomGridView) view(R.id.li)).getChildCount() > 0 && view(R.id.bu_hp).hasOnClickListeners());

        view(R.id.bu_hp).performClick();
        later();
        View howTo = dialog("TutorialHowToPlayDialogFragment").getView();
        WebView webView = howTo.findViewById(R.id.wv);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://203.0.113.10/android16/howToPlay.jsp", url);
        // The loaded URL is fetched directly, and its body must contain "XWin howToPlay".
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("XWin howToPlay"));
        }
        // The WebView client is called by hand, because Robolectric's WebView does not load pages.
        // Only after this call is rl visible and pb gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.VISIBLE, howTo.findViewById(R.id.rl).getVisibility());
        assertEquals(View.GONE, howTo.findViewById(R.id.pb).getVisibility());
    }
}
