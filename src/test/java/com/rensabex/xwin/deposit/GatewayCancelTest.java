package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.Gateway;

import org.junit.Test;

import standin.DepositPage;
import standin.User;

public class GatewayCancelTest extends DepositTest {
    @Test
    public void backArrowCancelsTheStartedDeposit() throws Exception {
        User user = user("cancel@example.com", "USD");
        // The ba arrow on a started transaction cancels it, brings back the list, and credits
        // nothing.
        tap(clickGateway(openGateway(), 3).getView().findViewById(R.id.ba), () -> "canceled".equals(DepositPage.last(user).state));

        assertEquals("canceled", DepositPage.last(user).state);
        assertEquals(Gateway.class, screen().getClass());
        assertEquals(0, user.co, 0);
    }
}
