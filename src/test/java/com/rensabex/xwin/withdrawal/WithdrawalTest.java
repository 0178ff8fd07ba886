package com.rensabex.xwin.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rensabex.xwin.R;

import org.junit.Test;

import standin.User;

public class WithdrawalTest extends WithdrawalApp {
    private User user;

    /** A user whose gems can be withdrawn, on the withdrawal screen opened from the drawer. */
    private void openWithdrawal(String email, String currency) throws Exception {
        user = signIn(email);
        user.un = "winner";
        user.gst = "2";
        user.ge = 1000;
        user.cu = user.cud = currency;
        user.cus = user.cuds = currency.equals("USD") ? "$" : "";
        start("winner");
        tapDrawerItem(R.string.dr_withdrawal);
        waitUntil(() -> screen() instanceof Withdrawal && view(R.id.rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showsWithdrawableGemsAndMethods() throws Exception {
        openWithdrawal("balance@example.com", "USD");

        assertEquals("1,000", text(R.id.ge_ge));
        assertEquals("$10", text(R.id.am_am));
        assertEquals(View.VISIBLE, view(R.id.at).getVisibility());
        assertEquals(View.GONE, view(R.id.mp).getVisibility());
        assertEquals(View.GONE, view(R.id.mm).getVisibility());
        click(R.id.pp);
        assertTrue(screen() instanceof WithdrawalPayPal);
    }
}
