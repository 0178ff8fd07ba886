/*
 * Each test picks a gateway by its position in the list, and that list depends on the user's
 * currency. It marks the provider's payment done with PaymentProvider.payPage under the deposit's
 * alid, then reports the WebView's end URL through pageFinished. assertPaid then answers the
 * success dialog and checks the home screen, the drawer's "1,000 Coins", co, and the last
 * deposit's gateway and state. PayGol first posts the payer's details to get a pid, which both
 * payPage and its end URL use.
 */
package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.gateway.GatewayCoinBase;
import com.rensabex.xwin.gateway.GatewayPayGol;
import com.rensabex.xwin.gateway.GatewayPerfectMoney;
import com.rensabex.xwin.gateway.GatewayRaveWebView;
import com.rensabex.xwin.gateway.GatewayVogue;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import payment.PaymentProvider;
import standin.DepositPage;
import standin.User;

/** The gateways that pay on the provider's page in a WebView: the page's end runs the app's confirmation. */
public class GatewayWebViewTest extends DepositTest {
    /**
     * Only the gateway code differs between the paid cases; every one of them expects 1,000 coins
     * from a zero balance.
     */
    private void assertPaid(User user, String gateway) throws Exception {
        answerDialog(context.getString(R.string.gatewaySuccessMessage));
        waitForHomeWithCoins("1,000 Coins");
        assertEquals(1000, user.co, 0);
        assertEquals(gateway, DepositPage.last(user).gateway);
        assertEquals("paid", DepositPage.last(user).state);
    }

    @Test
    public void coinBase() throws Exception {
        User user = user("coinbase@example.com", "USD");
        assertEquals(GatewayCoinBase.class, clickGateway(openGateway(), 3).getClass());
        // The same reference "CB-1" comes back as the code in the end URL below.
        PaymentProvider.payPage(DepositPage.last(user).alid, "CB-1");
        pageFinished("http://203.0.113.10/android16/coinBase.jsp?code=CB-1");
        assertPaid(user, "cb");
        assertSecure("account.jsp 42");
        assertSecure("account.jsp 43");
    }

    @Test
    public void perfectMoney() throws Exception {
        User user = user("perfect@example.com", "USD");
        assertEquals(GatewayPerfectMoney.class, clickGateway(openGateway(), 4).getClass());
        PaymentProvider.payPage(DepositPage.last(user).alid, "PM-1");
        // The P page ends the paid case; the unpaid test below finishes on the N page instead and
        // never calls payPage.
        pageFinished("http://203.0.113.10/android16/perfectMoneyP.jsp");
        assertPaid(user, "pm");
        assertSecure("account.jsp 19");
        assertSecure("account.jsp 20");
    }

    @Test
    public void perfectMoneyUnpaidGainsNothing() throws Exception {
        User user = user("perfect-unpaid@example.com", "USD");
        clickGateway(openGateway(), 4);
        pageFinished("http://203.0.113.10/android16/perfectMoneyN.jsp");

        // The failure dialog shows gatewayFailed followed by the server's reason in brackets.
        // After it the app stays on a Gateway screen, co stays 0 and the deposit stays "open".
        answerDialog(context.getString(R.string.gatewayFailed) + " (Not paid)");
        settle(() -> screen() instanceof Gateway);
        assertEquals(0, user.co, 0);
        assertEquals("open", DepositPage.last(user).state);
    }

    @Test
    public void rave() throws Exception {
        User user = user("rave@example.com", "NGN");
        // Position 6 is Rave for an NGN user but PayGol for the BRL users below, because the list
        // follows cud.
        assertEquals(GatewayRaveWebView.class, clickGateway(openGateway(), 6).getClass());
        PaymentProvider.payPage(DepositPage.last(user).alid, "FLW-77");
        pageFinished("http://203.0.113.10/android16/rave.jsp?re=FLW-77");
        assertPaid(user, "ra");
    }

    @Test
    public void voguePay() throws Exception {
        User user = user("vogue@example.com", "NGN");
        assertEquals(GatewayVogue.class, clickGateway(openGateway(), 7).getClass());
        PaymentProvider.payPage(DepositPage.last(user).alid, "VO-1");
        // The VoguePay end URL carries the deposit's alid in its path, rather than a reference in
        // a query.
        pageFinished("https://pay.voguepay.com/success/" + DepositPage.last(user).alid);
        assertPaid(user, "vo");
        assertSecure("account.jsp 17");
        assertSecure("account.jsp 18");
    }

    @Test
    public void payGol() throws Exception {
        User user = user("paygol@example.com", "BRL");
        View screen = clickGateway(openGateway(), 6).getView();
        assertEquals(GatewayPayGol.class, screen().getClass());
        assertEquals(View.GONE, screen.findViewById(R.id.pid).getVisibility());
        ((EditText) screen.findViewById(R.id.em)).setText("ana@mail.com");
        ((EditText) screen.findViewById(R.id.fna)).setText("Ana");
        ((EditText) screen.findViewById(R.id.lna)).setText("Silva");
        // The tap waits until the server has given the deposit a pid; bo then hides once the
        // answer is shown.
        tap(screen.findViewById(R.id.bu), () -> !DepositPage.last(user).pid.isEmpty());
        settle(() -> screen.findViewById(R.id.bo).getVisibility() == View.GONE);

        PaymentProvider.payPage(DepositPage.last(user).alid, DepositPage.last(user).pid);
        pageFinished("http://203.0.113.10/android16/payGol.jsp?id=" + DepositPage.last(user).pid);
        assertPaid(user, "pg");
        assertSecure("account.jsp 37");
        assertSecure("account.jsp 38");
    }

    @Test
    public void payGolKeepsTheAnswerToItsDetailsWhenTheAppIsLeftMeanwhile() throws Exception {
        User user = user("paygol-away@example.com", "BRL");
        View screen = clickGateway(openGateway(), 6).getView();
        ((EditText) screen.findViewById(R.id.em)).setText("bia@mail.com");
        ((EditText) screen.findViewById(R.id.fna)).setText("Bia");
        ((EditText) screen.findViewById(R.id.lna)).setText("Lima");
        screen.findViewById(R.id.bu).performClick();
        // This polls the server rather than running the looper, so the answer is left waiting in
        // the app while it goes through pause, stop, start and resume.
        for (int i = 0; i < 200 && DepositPage.last(user).pid.isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(300); // the answer is on its way back
        controller.pause().stop();
        controller.start().resume();
        // bo hiding after the return shows that the answer to the details was still applied.
        settle(() -> screen.findViewById(R.id.bo).getVisibility() == View.GONE);
    }
}
