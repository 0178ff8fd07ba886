/*
 * Opens the get-coins screen from the drawer and checks which tabs it has for the user's gst. It
 * then checks the first tab's offers and the screen each of the first five offers opens. click
 * taps an offer's button, records the fragment that replaced the tab screen, pops the back stack
 * and waits for the tab screen again, so each call starts from the offers.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.agent.AgentTab;
import com.rensabex.xwin.main.AmountList;
import com.rensabex.xwin.main.AmountListTab;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.user.Feedback;
import com.rensabex.xwin.user.Review;
import com.rensabex.xwin.user.WatchAdvertise;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.User;

public class AmountListTabTest extends BalanceTest {
    @Test
    public void getCoinsShowsTheAllowedTabsAndEachOfferOpensItsScreen() throws Exception {
        User user = signIn("offers@example.com");
        user.gst = "1";
        start(user);
        openDrawerItem(R.string.dr_amountListTab);

        GridView list = offers(0);
        assertEquals(List.of(context.getString(R.string.getCoin), context.getString(R.string.getGem), context.getString(R.string.coinToGem),
                context.getString(R.string.gemToCoin)), tabs());
        // Ten offers come from account.jsp 35. Row 4 pairs 1,000 coins with $0.99, and below it
        // opens a SiteWebView whose url carries co=1000, the same amount.
        await(() -> list.getCount() == 10);
        assertSecure("account.jsp 35");
        assertEquals(context.getString(R.string.watchAds), text(row(list, 0), R.id.am2));
        assertEquals("1,000", text(row(list, 4), R.id.am1));
        assertEquals("$0.99", text(row(list, 4), R.id.am2));

        assertTrue(click(0) instanceof WatchAdvertise);
        assertTrue(click(1) instanceof Review);
        assertTrue(click(2) instanceof Feedback);
        Fragment agentCode = click(3);
        assertTrue(agentCode instanceof AgentTab);
        assertEquals("1", agentCode.getArguments().getString("ty"));
        Fragment deposit = click(4);
        assertTrue(deposit instanceof SiteWebView);
        assertEquals("/ga/?ty=1&co=1000", deposit.getArguments().getString("url"));
    }

    @Test
    public void withoutGemsOnlyTheCoinTabShows() throws Exception {
        User user = signIn("nogems@example.com");
        user.gst = "0";
        start(user);
        openDrawerItem(R.string.dr_amountListTab);

        offers(0);
        // With gst "0" only the coin tab is built, against four tabs with gst "1".
        assertEquals(List.of(context.getString(R.string.getCoin)), tabs());
    }

    private List<String> tabs() {
        TabLayout tabLayout = screen().getView().findViewById(R.id.tl);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    /** Clicks the offer of the first tab, and comes back to the offers from the screen it opened. */
    private Fragment click(int position) throws InterruptedException {
        // The list is looked up on each call rather than kept, because the previous call left the
        // screen and came back to it.
        GridView list = offers(0);
        row(list, position).findViewById(R.id.bu).performClick();
        // The test waits for any other fragment to fill the container, which shows that the tap's
        // transaction is done before the screen is recorded.
        await(() -> !(screen() instanceof AmountListTab));
        Fragment opened = screen();
        activity.getSupportFragmentManager().popBackStack();
        await(() -> screen() instanceof AmountListTab);
        return opened;
    }
}
