/*
 * Checks the account log screen against movements put into BalancePage for the signed-in user. The
 * first request fills one page, newest first, and an idle scroll at the last row loads the rest.
 * An empty log shows the noCase text and no rows.
 */
package com.rensabex.xwin.balance;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.GridView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.AccountLogList;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import standin.BalancePage;
import standin.User;

public class AccountLogListTest extends BalanceTest {
    @Test
    public void theLogOfMovementsNewestFirstPageByPage() throws Exception {
        User user = signIn("log@example.com");
        // Twelve movements with amount i * 100; even i gets "1" and odd i gets "2", so Move 12
        // shows "+1,200" and Move 11 shows "-1,100" below.
        for (int i = 1; i <= 12; i++) BalancePage.addMovement(user, i % 2 == 0 ? "1" : "2", "Move " + i, i % 3 == 0 ? "3" : "2", i * 100);
        start(user);
        openDrawerItem(R.string.dr_accountLogList);

        await(() -> screen() instanceof AccountLogList && screen().getView() != null);
        CustomGridView list = screen().getView().findViewById(R.id.li);
        await(() -> list.getCount() == BalancePage.PAGE);
        assertSecure("account.jsp 8");
        assertEquals("Move 12", text(row(list, 0), R.id.ty));
        assertEquals("+1,200", text(row(list, 0), R.id.am));
        assertEquals("-1,100", text(row(list, 1), R.id.am));

        // Building the last row and then reporting an idle scroll is what asks for the next page;
        // 12 rows afterwards means every remaining movement came on it, with Move 1 last.
        row(list, list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 12);
        assertEquals("Move 1", text(row(list, 11), R.id.ty));
        assertEquals(12, BalancePage.movements.get(user.uc).size());
    }

    @Test
    public void anEmptyLogSaysSo() throws Exception {
        User user = signIn("nolog@example.com");
        start(user);
        openDrawerItem(R.string.dr_accountLogList);

        await(() -> screen() instanceof AccountLogList && screen().getView() != null);
        await(() -> text(screen().getView(), R.id.re).equals(context.getString(R.string.noCase)));
        assertEquals(0, ((GridView) screen().getView().findViewById(R.id.li)).getCount());
    }
}
