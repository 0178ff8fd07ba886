/*
 * Settings for a deposit paid on a hosted page: track type 156, operations 39 and 40, gateway 11.
 */
package com.rensabex.xwin.gateway;

import com.rensabex.xwin.R;

public class GatewayPayOp extends GatewayHostedPage {
    public GatewayPayOp() {
        super(R.layout.gateway_pay_op, "156", "http://203.0.113.10/android16/payOp.jsp", "39", "40", "11");
    }
}
