/*
 * Settings for a checkout deposit: track type 96, operations 3 and 4, gateway 1.
 */
package com.rensabex.xwin.gateway;

import com.rensabex.xwin.R;

public class GatewayStripe extends GatewayCheckout {
    public GatewayStripe() {
        super(R.layout.gateway_stripe, "96", "Stripe", "3", "4", "1");
    }
}
