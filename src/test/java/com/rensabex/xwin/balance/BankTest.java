/*
 * Opens the bank from the user's own profile and checks its tabs. With gst "2" and a payment
 * account there are four tabs; with gst "1" and no account there are only currency and log.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.Bank;
import com.rensabex.xwin.main.Drawer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.BalancePage;
import standin.User;

public class BankTest extends BalanceTest {
    @Test
    public void bankTabsOfAUserWithAccountsAndGemsThatPayOut() throws Exception {
        User user = signIn("bank@example.com");
        user.gst = "2";
        BalancePage.addAccount(user, "alice@paypal.example", "2");
        start(user);
        // The drawer's static gemStatus must hold the user's gst before the bank opens, because
        // the two tests expect tabs that differ with it.
        await(() -> Drawer.gemStatus.equals("2"));
        openBank();

        assertEquals(List.of(context.getString(R.string.accountList), context.getString(R.string.withdrawal), context.getString(R.string.currency),
                context.getString(R.string.accountLogList)), tabs());
        assertSecure("account.jsp 26");
    }

    @Test
    public void withoutAccountsNorGemWithdrawalOnlyCurrencyAndLog() throws Exception {
        User user = signIn("bank1@example.com");
        user.gst = "1";
        start(user);
        await(() -> Drawer.gemStatus.equals("1"));
        openBank();

        // Compared with the first test, both the account list tab and the withdrawal tab are gone.
        assertEquals(List.of(context.getString(R.string.currency), context.getString(R.string.accountLogList)), tabs());
    }

    /** The bank button of the user's own profile (the drawer's user item). */
    private void openBank() throws InterruptedException {
        openDrawerItem(R.string.dr_user);
        // The ba button gets its listener only later, so waiting for hasOnClickListeners keeps
        // performClick from doing nothing.
        await(() -> screen() instanceof com.rensabex.xwin.user.User && screen().getView().findViewById(R.id.ba).hasOnClickListeners());
        screen().getView().findViewById(R.id.ba).performClick();
        await(() -> screen() instanceof Bank && screen().getView() != null);
    }

    private List<String> tabs() throws InterruptedException {
        TabLayout tabLayout = screen().getView().findViewById(R.id.tl);
        // The tabs are added after the screen shows, so the test waits out an empty TabLayout
        // before reading titles.
        await(() -> tabLayout.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }
}
