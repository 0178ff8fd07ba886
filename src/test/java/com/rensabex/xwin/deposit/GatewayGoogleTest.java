package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.gateway.GatewayGoogle;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import standin.DepositPage;
import standin.User;

public class GatewayGoogleTest extends DepositTest {
    @Test
    public void paidPurchaseCreditsTheCoins() throws Exception {
        User user = user("google@example.com", "USD");
        CustomGridView grid = openGateway();
        BillingClient.setNextPurchase("token-1", "GPA.0001");
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rl).performClick();

        answerDialog(context.getString(R.string.gatewaySuccessMessage));

        waitForHomeWithCoins("1,000 Coins");
        assertEquals(1000, user.co, 0);
        DepositPage.Transaction transaction = DepositPage.last(user);
        assertEquals("go", transaction.gateway);
        assertEquals("paid", transaction.state);
        assertEquals("GPA.0001", transaction.pid);
    }

    @Test
    public void unpaidPurchaseIsCanceled() throws Exception {
        User user = user("google-unpaid@example.com", "USD");
        CustomGridView grid = openGateway();
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rl).performClick();
        settle(() -> screen() instanceof GatewayGoogle);

        answerDialog(context.getString(R.string.gatewayCanceled));

        settle(() -> "canceled".equals(DepositPage.last(user).state));
        assertEquals(0, user.co, 0);
        assertEquals(Gateway.class, screen().getClass());
    }
}
