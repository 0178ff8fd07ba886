/*
 * Opens the deposit item with "ga" preset in the app's preferences. It checks that GatewayDusuPay
 * starts a DepositPage transaction with gateway "dp" in state "open", over account.jsp 45, without
 * adding coins.
 */
package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensabex.xwin.gateway.GatewayDusuPay;

import org.junit.Test;

import standin.DepositPage;
import standin.User;

public class GatewayDusuPayTest extends DepositTest {
    @Test
    public void lastUsedDusuPayOpensAndCreatesTheTransaction() throws Exception {
        User user = user("dusu@example.com", "KES");
        // DusuPay is no item of the list: the gateway opens it as the last one that paid
        context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "13").commit();
        openGateway();

        // DepositPage.last is null until the app's call reaches the server, so the test waits for
        // both parts of the condition.
        settle(() -> screen() instanceof GatewayDusuPay && DepositPage.last(user) != null);
        assertEquals("dp", DepositPage.last(user).gateway);
        assertEquals("open", DepositPage.last(user).state);
        assertSecure("account.jsp 45");
        assertEquals(0, user.co, 0);
    }
}
