package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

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
        // Set before the click, so the billing flow finds a purchase. Without it the deposit is
        // canceled, as unpaidPurchaseIsCanceled shows.
        BillingClient.setNextPurchase("token-1", "GPA.0001");
        // In the USD list, position 2 is Google.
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
    public void siteGatewayLinkOpensGooglePlay() throws Exception {
        User user = user("google-site@example.com", "USD");
        // the coin tab's page of packs links to Google Play
        openDrawerItem(R.string.dr_coinTab);
        // Waits until the WebView has its client, because shouldOverrideUrlLoading is called on
        // that client.
        settle(() -> activity.findViewById(R.id.wv) != null && shadowOf((WebView) activity.findViewById(R.id.wv)).getWebViewClient() != null);
        WebView site = activity.findViewById(R.id.wv);
        BillingClient.setNextPurchase("token-2", "GPA.0002");
        // This link's purchase credits 50 gems rather than coins, as the checks below show.
        shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site,
                "https://portal.example/gateway/go/?ty=2&co=50&eidty=&eidsty=&eid=&am=0.50&amd=0.50&cu=USD&cus=$&cud=USD&cuds=$");

        answerDialog(context.getString(R.string.gatewaySuccessMessage));
        settle(() -> ((TextView) activity.findViewById(R.id.dr_ge)).getText().toString().equals("50 Gems"));
        assertEquals(50, user.ge, 0);
        assertEquals("paid", DepositPage.last(user).state);
    }

    @Test
    public void unpaidPurchaseIsCanceled() throws Exception {
        User user = user("google-unpaid@example.com", "USD");
        CustomGridView grid = openGateway();
        // No purchase is set, so the billing flow has nothing to pay with.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.rl).performClick();
        settle(() -> screen() instanceof GatewayGoogle);

        // The wait ends once the server has the transaction as canceled.
        answerDialog(context.getString(R.string.gatewayCanceled), () -> "canceled".equals(DepositPage.last(user).state));

        assertEquals("canceled", DepositPage.last(user).state);
        assertEquals(0, user.co, 0);
        assertEquals(Gateway.class, screen().getClass());
    }
}
