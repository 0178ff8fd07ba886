package com.rensabex.xwin.gateway;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensabex.xwin.R;

import org.json.JSONObject;

/**
 * A deposit paid on the provider's hosted page (Payssion, PayOp): add the transaction, pay on the page, confirm it
 */
abstract class GatewayHostedPage extends GatewayCheckout {
    // the layout, the track type, the provider's page, the operations that add and confirm the transaction, the gateway's number in "ga"
    GatewayHostedPage(int layout, String trackType, String pageAddress, String addOperation, String confirmOperation, String gateway) {
        super(layout, trackType, pageAddress, addOperation, confirmOperation, gateway);
    }

    // Pays on the page the server names; the provider's page ends at its address
    @Override
    void pay(JSONObject added) throws Exception {
        WebView webView = view.findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                super.onPageFinished(page, url);
                if (url.startsWith(provider)) {
                    page.setVisibility(View.GONE);
                    active("");
                }
            }
        });
        webView.loadUrl(added.getString("url"));
    }
}
