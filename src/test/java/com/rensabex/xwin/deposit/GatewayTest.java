package com.rensabex.xwin.deposit;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.gateway.Gateway;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;


public class GatewayTest extends DepositTest {
    @Test
    public void drawerItemListsTheGatewaysForTheUsersCurrency() throws Exception {
        user("list@example.com", "USD");
        CustomGridView grid = openGateway();

        assertEquals(Gateway.class, screen().getClass());
        assertEquals("1,000", ((TextView) screen().getView().findViewById(R.id.co)).getText().toString());
        // Stripe, PayPal, Google, CoinBase, Perfect Money, PayOp: no local gateway for USD
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void localCurrencyAddsItsLocalGateways() throws Exception {
        user("naira@example.com", "NGN");
        CustomGridView grid = openGateway();

        // Stripe, PayPal, Google, CoinBase, Perfect Money, Rave SDK, Rave, VoguePay
        assertEquals(8, grid.getAdapter().getCount());
        // Index 7 is the last of the eight, so VoguePay comes after the two Rave entries.
        TextView vogue = grid.getAdapter().getView(7, null, grid).findViewById(R.id.te);
        assertEquals(context.getString(R.string.gatewayVogue), vogue.getText().toString());
    }
}
