/*
 * Settings for a checkout deposit: track type 114, operations 21 and 22, gateway 9.
 */
package com.rensabex.xwin.gateway;

import com.rensabex.xwin.R;

public class GatewayRaveSDK extends GatewayCheckout {
    public GatewayRaveSDK() {
        super(R.layout.gateway_rave_sdk, "114", "RaveSDK", "21", "22", "9");
    }
}
