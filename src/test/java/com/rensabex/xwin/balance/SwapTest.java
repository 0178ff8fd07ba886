/*
 * Converts between gems and coins from the get-coins tabs, and checks both the user's balances on
 * the server and the drawer's two counters. Each conversion is confirmed and then its success is
 * acknowledged. A conversion that the coins can't pay for ends in a toast and no change.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rensabex.xwin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.BalancePage;
import standin.User;

public class SwapTest extends BalanceTest {
    @Test
    public void gemsToCoinsChangesTheBalancesAndTheDrawer() throws Exception {
        User user = signIn("gems2coins@example.com");
        user.gst = "1";
        user.ge = 20;
        start(user);
        openDrawerItem(R.string.dr_amountListTab);

        // Tab 3 is gems to coins. Its row 2 gives 1,000 coins for 10 gems, so ge 20 leaves 10 and
        // co goes from 0 to 1000.
        GridView list = offers(3);
        assertEquals("1,000", text(row(list, 2), R.id.am1));
        assertEquals("10", text(row(list, 2), R.id.am2));
        row(list, 2).findViewById(R.id.bu).performClick();
        confirm(R.string.convertGemToCoinMessage);
        confirm(R.string.convertGemToCoinSuccessMessage);

        TextView coins = activity.findViewById(R.id.dr_co);
        await(() -> coins.getText().toString().equals("1,000 " + context.getString(R.string.coin)));
        assertEquals("10 " + context.getString(R.string.gem), ((TextView) activity.findViewById(R.id.dr_ge)).getText().toString());
        assertEquals(1000, user.co, 0);
        assertEquals(10, user.ge, 0);
        // This one swap writes two movements to the log.
        assertEquals(2, BalancePage.movements.get(user.uc).size());
        assertSecure("user.jsp 12");
        assertSecure("account.jsp 11");
        assertSecure("account.jsp 12");
    }

    @Test
    public void coinsToGemsIsRefusedWithTooFewCoinsThenDone() throws Exception {
        User user = signIn("coins2gems@example.com");
        user.gst = "1";
        user.co = 300;
        start(user);
        openDrawerItem(R.string.dr_amountListTab);

        GridView list = offers(2);
        // The list's grandparent is the tab's page, which also shows the coin balance us_tam
        // ("300", the co set above) and the gem balance us_am.
        View screen = (View) list.getParent().getParent();
        await(() -> text(screen, R.id.us_tam).equals("300"));
        assertEquals("0", text(screen, R.id.us_am));
        // Row 1 costs 500 coins for 5 gems, which is more than co 300, so the confirm leads to the
        // errorEnoughCoin toast and no balance change.
        assertEquals("5", text(row(list, 1), R.id.am1));
        assertEquals("500", text(row(list, 1), R.id.am2));
        row(list, 1).findViewById(R.id.bu).performClick();
        confirm(R.string.convertCoinToGemMessage);
        await(() -> context.getString(R.string.errorEnoughCoin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, user.co, 0);
        assertEquals(0, user.ge, 0);

        // Row 0 is affordable: co drops from 300 to 200 and ge rises to 1, so this offer trades
        // 100 coins for 1 gem.
        row(list, 0).findViewById(R.id.bu).performClick();
        confirm(R.string.convertCoinToGemMessage);
        confirm(R.string.convertCoinToGemSuccessMessage);
        TextView gems = activity.findViewById(R.id.dr_ge);
        await(() -> gems.getText().toString().equals("1 " + context.getString(R.string.gem)));
        assertEquals(200, user.co, 0);
        assertEquals(1, user.ge, 0);
        assertSecure("account.jsp 44");
    }
}
