/*
 * Settings for a checkout deposit: track type 97, operations 5 and 9, gateway 2.
 */
package com.rensabex.xwin.gateway;

import com.rensabex.xwin.R;

public class GatewayPayPal extends GatewayCheckout {
    public GatewayPayPal() {
        super(R.layout.gateway_paypal, "97", "PayPal", "5", "9", "2");
    }
}
