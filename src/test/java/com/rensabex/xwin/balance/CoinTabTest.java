/*
 * Checks the drawer's coin screen: its tabs depend on gst, and selecting a tab shows a SiteWebView
 * whose WebView loads that tab's page. page selects a tab, then scans the screen's child fragments
 * for the shown SiteWebView. It reads the WebView's last loaded URL from its shadow.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.CoinTab;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.User;

public class CoinTabTest extends BalanceTest {
    @Test
    public void coinAndGemPagesWithTheWithdrawalTabWhereGemsPayOut() throws Exception {
        User user = signIn("cointab@example.com");
        user.gst = "2";
        start(user);
        // gemStatus must hold "2" before the screen opens, because the withdrawal tab is expected
        // only then.
        await(() -> Drawer.gemStatus.equals("2"));
        openDrawerItem(R.string.dr_coinTab);

        assertEquals(List.of(context.getString(R.string.getCoin), context.getString(R.string.getGem), context.getString(R.string.withdrawal),
                context.getString(R.string.accountLogList)), tabs());
        assertEquals("https://www.site.example/amount/list/?ty=2", page(0));
        assertEquals("https://www.site.example/withdrawal/", page(2));
        assertEquals("https://www.site.example/account/log/list/", page(3));
    }

    @Test
    public void noWithdrawalTabWhileGemsDoNotPayOut() throws Exception {
        User user = signIn("cointab1@example.com");
        user.gst = "1";
        start(user);
        await(() -> Drawer.gemStatus.equals("1"));
        openDrawerItem(R.string.dr_coinTab);

        assertEquals(List.of(context.getString(R.string.getCoin), context.getString(R.string.getGem), context.getString(R.string.accountLogList)), tabs());
    }

    private List<String> tabs() throws InterruptedException {
        await(() -> screen() instanceof CoinTab);
        TabLayout tabLayout = screen().getView().findViewById(R.id.tl);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    /** Selects the tab and returns the address its web page loads. */
    private String page(int tab) throws InterruptedException {
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(tab).select();
        // A one-element array is used because the lambda can't assign to a local variable, but it
        // can write into an element of an effectively final array.
        String[] url = {null};
        await(() -> {
            for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
                // The pager may keep several pages alive; isMenuVisible picks the one being shown,
                // and a null view means that page hasn't built its view yet.
                if (fragment instanceof SiteWebView && fragment.isMenuVisible() && fragment.getView() != null) {
                    url[0] = shadowOf((WebView) fragment.getView().findViewById(R.id.wv)).getLastLoadedUrl();
                }
            }
            // The value stays null until the shown page's WebView has loaded something, so the
            // wait also covers the start of the load.
            return url[0] != null;
        });
        return url[0];
    }
}
