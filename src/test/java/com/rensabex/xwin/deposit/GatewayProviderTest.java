package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.gateway.GatewayPayOp;
import com.rensabex.xwin.gateway.GatewayPayssion;
import com.rensabex.xwin.gateway.GatewayPayPal;
import com.rensabex.xwin.gateway.GatewayRaveSDK;
import com.rensabex.xwin.gateway.GatewayStripe;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import payment.PaymentProvider;
import standin.DepositPage;
import standin.User;

/** The gateways whose providers can't be had: Stripe, PayPal, Rave's SDK (checkout), Payssion and PayOp (hosted page). */
public class GatewayProviderTest extends DepositTest {
    /**
     * Success dialog, home screen, 1,000 coins, then the transaction's gateway, state and payment
     * id.
     */
    private void assertPaid(User user, String gateway, String paymentId) throws Exception {
        answerDialog(context.getString(R.string.gatewaySuccessMessage));
        waitForHomeWithCoins("1,000 Coins");
        assertEquals(1000, user.co, 0);
        assertEquals(gateway, DepositPage.last(user).gateway);
        assertEquals("paid", DepositPage.last(user).state);
        assertEquals(paymentId, DepositPage.last(user).pid);
    }

    /**
     * Waits only for the screen class. Unlike clickGateway, it does not wait for rl to become
     * visible.
     */
    private void checkout(CustomGridView grid, int position, Class<?> screen) throws Exception {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.rl).performClick();
        settle(() -> screen.isInstance(screen()));
    }

    @Test
    public void stripe() throws Exception {
        User user = user("stripe@example.com", "USD");
        // Set before opening, so the checkout finds a payment. Without one the deposit is
        // canceled, as in stripeUnpaidIsCanceled.
        PaymentProvider.setNextPayment("pi_1");
        checkout(openGateway(), 0, GatewayStripe.class);
        assertPaid(user, "cc", "pi_1");
    }

    @Test
    public void stripeUnpaidIsCanceled() throws Exception {
        User user = user("stripe-unpaid@example.com", "USD");
        checkout(openGateway(), 0, GatewayStripe.class);

        answerDialog(context.getString(R.string.gatewayCanceled), () -> "canceled".equals(DepositPage.last(user).state));
        assertEquals("canceled", DepositPage.last(user).state);
        assertEquals(Gateway.class, screen().getClass());
        assertEquals(0, user.co, 0);
    }

    @Test
    public void payPal() throws Exception {
        User user = user("paypal@example.com", "USD");
        PaymentProvider.setNextPayment("PAY-1");
        checkout(openGateway(), 1, GatewayPayPal.class);
        assertPaid(user, "pp", "PAY-1");
    }

    @Test
    public void raveSdk() throws Exception {
        User user = user("rave-sdk@example.com", "NGN");
        PaymentProvider.setNextPayment("FLW-SDK-1");
        // For NGN, position 5 is Rave's SDK, because PayOp is not in that list.
        checkout(openGateway(), 5, GatewayRaveSDK.class);
        assertPaid(user, "raSdk", "FLW-SDK-1");
    }

    @Test
    public void payOp() throws Exception {
        User user = user("payop@example.com", "USD");
        // For USD, position 5 is PayOp.
        assertEquals(GatewayPayOp.class, clickGateway(openGateway(), 5).getClass());
        // The provider's side records the payment for the transaction's alid before the page's end
        // is reported.
        PaymentProvider.payPage(DepositPage.last(user).alid, "PO-1");
        // The payment id in the finished page's url, PO-1, is the pid that assertPaid expects.
        pageFinished("http://203.0.113.10/android16/payOp.jsp?id=PO-1");
        assertPaid(user, "po", "PO-1");
    }

    @Test
    public void payssion() throws Exception {
        User user = user("payssion@example.com", "USD");
        // Payssion is no item of the list: the gateway opens it as the last one that paid
        context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "8").commit();
        // The last gateway saved as "8" opens Payssion directly instead of the list.
        openGateway();
        settle(() -> screen() instanceof GatewayPayssion && DepositPage.last(user) != null);
        PaymentProvider.payPage(DepositPage.last(user).alid, "PS-1");
        pageFinished("http://203.0.113.10/android16/payssion.jsp?id=PS-1");
        assertPaid(user, "ps", "PS-1");
    }
}
