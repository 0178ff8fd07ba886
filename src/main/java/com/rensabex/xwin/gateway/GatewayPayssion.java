/*
 * Settings for a deposit paid on a hosted page: track type 124, operations 23 and 24, gateway 8.
 */
package com.rensabex.xwin.gateway;

import com.rensabex.xwin.R;

public class GatewayPayssion extends GatewayHostedPage {
    public GatewayPayssion() {
        super(R.layout.gateway_payssion, "124", "http://203.0.113.10/android16/payssion.jsp", "23", "24", "8");
    }
}
