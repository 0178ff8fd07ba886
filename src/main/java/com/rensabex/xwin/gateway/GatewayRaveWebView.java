/*
 * Runs a payment screen inside a fragment: it asks the app server to open an order, loads a hosted
 * checkout script into a WebView, and then reports the checkout result back to the server. Control
 * flows from onViewCreated to update(), which works out the country, amount and currency to charge
 * and passes them to add(). add() posts the order and, when the server accepts it, builds the
 * checkout page; onPageFinished catches the page's redirect and hands the reference to active().
 * active() posts that reference and sends the user to another screen based on the server's status
 * code, while cancel() tells the server about an abandoned order. All three requests share one
 * lazily created Volley queue and the transactionId field, which add() fills and which active(),
 * cancel() and the back button read.
 */
package com.rensabex.xwin.gateway;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.Account;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A fragment that copies its arguments into fields in onViewCreated, so that the delayed handler,
 * the Volley callbacks and the WebView callbacks can still read them after setup has returned.
 */
public class GatewayRaveWebView extends Fragment {

    /**
     * Base URL for the inline checkout script; it is used only to build the script tag's src in
     * add().
     */
    private String domain = "https://api.ravepay.co";
    /**
     * The public key written into the PBFPubKey field of the generated setup call.
     */
    private String publishableKey = "YOUR_RAVE_PUBLIC_KEY";

    /**
     * Order fields read from the arguments. type, code, amount and currency go to the server
     * unchanged as ty, co, am and cu in add().
     */
    private String type;
    private String code;
    /**
     * The three extra-id fields fall back to "" when their argument key is missing. add()
     * therefore always sends them, and Gateway.show always gets a string after a success or
     * pending reply.
     */
    private String extraIdType;
    private String extraIdSubType;
    private String extraId;
    /**
     * amount and currency are the values the server records. amountDefault and currencyDefault are
     * what update() uses to pick the charge sent to the checkout script.
     */
    private String amount;
    private String amountDefault;
    private String currency;
    private String currencyDefault;
    /**
     * Parsed from the "st" argument. Its wv_ keys turn payment options on when they equal "1".
     * getString throws on a missing key, which sends the success branch of add() into its catch,
     * and that catch shows Retry.
     */
    private JSONObject statusJO;

    /**
     * Root view kept so that callbacks and onResume can find child views and attach the key
     * listener.
     */
    private View view;
    /**
     * Empty until the server accepts an order, when it takes the reply's "alid" value. It then
     * becomes the checkout txref and the alid sent by active() and cancel().
     */
    private String transactionId = "";
    /**
     * Assigned only when an order is accepted; the page is rendered into it from then on.
     */
    private WebView webView = null;
    /**
     * Holds the running security countdown, so a later status-2 reply can cancel it before
     * starting a new one.
     */
    private CountDownTimer countDownTimer = null;

    private AVLoadingIndicatorView progressBar;
    private Button retry;

    /**
     * Created on first use by whichever of add(), active() or cancel() runs first, then shared by
     * all three. onDestroy cancels its requests and sets it back to null.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set to true when update() starts an order and reset only by add()'s reply and error
     * handlers. While it is true, retry taps and countdown ends are ignored, so a second order
     * cannot be started in parallel.
     */
    private boolean loading = false;

    /**
     * Inflates the layout without attaching it, because the fragment manager adds the returned
     * view to the container.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gateway_rave_web_view, container, false);
    }

    /**
     * Reads the arguments, styles the titles, wires the back and retry buttons, then requests the
     * first order. Any exception, such as a missing argument or invalid "st" JSON, shows a toast
     * and logs the error, and no request is made.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            this.view = view;
            // Logs the screen entry through DBHelper's track log. Every later step logs through
            // the same call, with a message naming the step.
            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Enter");
            // Sets the "ga" preference to "0" on each entry. The success dialog in active() later
            // sets it to "5".
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();
            Bundle arguments = getArguments();
            // ty, co, am, amd, cu, cud and st are read without defaults, while the extra-id keys
            // are checked first.
            type = arguments.getString("ty");
            code = arguments.getString("co");
            extraIdType = arguments.containsKey("eidty") ? arguments.getString("eidty") : "";
            extraIdSubType = arguments.containsKey("eidsty") ? arguments.getString("eidsty") : "";
            extraId = arguments.containsKey("eid") ? arguments.getString("eid") : "";
            amount = arguments.getString("am");
            amountDefault = arguments.getString("amd");
            currency = arguments.getString("cu");
            currencyDefault = arguments.getString("cud");
            // This throws if "st" is absent or not a JSON object, and the outer catch then skips
            // the rest of setup, including update().
            statusJO = new JSONObject(arguments.getString("st"));
            // The font is loaded from assets once and shared by the title and description views.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(font);
            ((TextView) view.findViewById(R.id.de)).setTypeface(font);
            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // transactionId starts as "" and gets the server's alid only after an
                        // order is opened. cancel() is called only when Util.isNull does not flag
                        // it.
                        if (!Util.isNull(transactionId)) {
                            cancel();
                        }
                        // Leaves the screen by popping the top back-stack entry, which is expected
                        // to be this fragment.
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Back");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Back - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            });
            // Cached because update() and the request callbacks switch these two views on and off
            // repeatedly.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry runs the whole order flow again. update() ignores the tap while a request is
            // still in flight.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // The first order is requested as soon as the view exists, without any user action.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Gives the root view focus each time the fragment resumes, so its key listener receives
     * hardware key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns true only for the release of the Back key, marking that event as
                    // handled here so the activity does not act on it while this view has focus.
                    // Other keys and the press itself are not consumed, so the back image is the
                    // way to leave.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears the shared queue when the fragment is destroyed. The filter returns true for every
     * request, so everything pending from add(), active() and cancel() is cancelled, and Volley
     * does not deliver callbacks for cancelled requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Nulling the field means any later request creates a fresh queue instead of
                // reusing the cancelled one.
                requestQueue = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The single entry point for starting an order, used by setup, the retry button and the end of
     * the security countdown. It hides the security panel and the WebView container, shows the
     * spinner, and after 100 ms works out the charge values and calls add().
     */
    private void update() {
        try {
            // This guard and its reset in add()'s callbacks stop two orders from overlapping.
            if (!loading) {
                loading = true;
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the thread that calls update(), the main thread for all
                // its callers here. The delayed work can therefore touch views and read fields
                // without synchronization.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String rcurrency = "";
                            String rcountry = "";
                            String ramount = "";
                            // NGN, RWF, SLL, XOF and ZMW are charged with country NG. KES, GHS,
                            // UGX, TZS and ZAR use their own country code. Each of these charges
                            // currencyDefault with the commas removed from amountDefault. For
                            // example, KES with "1,500" gives country KE, amount "1500" and
                            // currency KES.
                            switch (currencyDefault) {
                                case "NGN":
                                case "RWF":
                                case "SLL":
                                case "XOF":
                                case "ZMW":
                                    rcountry = "NG";
                                    // Commas are removed because amountDefault may carry thousands
                                    // separators; "12,000" becomes "12000".
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                case "KES":
                                    rcountry = "KE";
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                case "GHS":
                                    rcountry = "GH";
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                case "UGX":
                                    rcountry = "UG";
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                case "TZS":
                                    rcountry = "TZ";
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                case "ZAR":
                                    rcountry = "ZA";
                                    ramount = amountDefault.replaceAll(",", "");
                                    rcurrency = currencyDefault;
                                    break;
                                // For any other default currency, a charge is built only when the
                                // order currency is EUR: country NG, the unmodified amount and
                                // EUR. Any other pair leaves all three values as "", and add() is
                                // still called with them.
                                default:
                                    if (currency.equals("EUR")) {
                                        rcountry = "NG";
                                        ramount = amount;
                                        rcurrency = currency;
                                    }
                                    break;
                            }
                            // The same three values are sent to the server as raco, raam and racu
                            // and written into the checkout setup.
                            add(rcountry, ramount, rcurrency);
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
                            } catch (Exception ee) {
                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Posts the order to the account endpoint with "on" set to "15", then acts on the reply: it
     * opens the checkout, shows the security wait, or shows Retry. Each outcome ends with the
     * spinner hidden and loading reset, so update() can run again.
     */
    private void add(final String rcountry, final String ramount, final String rcurrency) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "15");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            // raty is always sent as an empty string.
            parameters.put("raty", "");
            parameters.put("raco", rcountry);
            parameters.put("raam", ramount);
            parameters.put("racu", rcurrency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);
            // Volley delivers this listener on the main thread, so the views can be updated
            // directly.
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty reply, an HTML page (one containing DOCTYPE) or a bare "0"
                        // counts as a failed call. Network.isOnline then chooses between the
                        // network and the server message on the Retry button.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error Server");
                            }
                        } else {
                            final JSONObject responseJson = new JSONObject(response.trim());
                            // The status "s" routes the reply: "1" opens the checkout, "2" starts
                            // the security wait, and any other value shows Retry. A missing "s"
                            // throws into the catch below, which also shows Retry.
                            switch (responseJson.getString("s")) {
                                case "1":
                                    // The stored user code becomes the local part of the
                                    // checkout's customer email. If none is stored it is "",
                                    // giving an address that starts with "@".
                                    String userCode = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");
                                    // Stored before the page is built, because the txref, cancel()
                                    // and active() all need this order id.
                                    transactionId = responseJson.getString("alid");
                                    webView = view.findViewById(R.id.wv);
                                    // JavaScript and DOM storage are enabled because the page is
                                    // only a script that builds the checkout. A plain
                                    // WebChromeClient is installed as the chrome client.
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.setWebChromeClient(new WebChromeClient());
                                    webView.getSettings().setDomStorageEnabled(true);
                                    // The transparent background lets the layout behind show
                                    // through while the checkout loads.
                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                // If no app claims the URL, returning false lets the
                                                // WebView follow it itself.
                                                if (infos.size() == 0) {
                                                    return false;
                                                } else {
                                                    for (ResolveInfo i : infos) {
                                                        if (i.activityInfo.packageName.equals("com.android.browser")) {
                                                            view.loadUrl(url);
                                                            return true;
                                                        }
                                                    }
                                                    // With handlers present but none from
                                                    // com.android.browser, the system starts the
                                                    // implicit intent, and the in-page navigation is
                                                    // suppressed by returning true.
                                                    getContext().startActivity(intent);
                                                    return true;
                                                }
                                            } catch (Exception e) {
                                                return true;
                                            }
                                        }

                                        // The request-based overload used from Lollipop on; it
                                        // applies the same three-way choice as the string version.
                                        // On older versions, or after an exception, it falls
                                        // through to return true and the URL is not loaded.
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    String url = request.getUrl().toString();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    List<ResolveInfo> infos = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                    if (infos.size() == 0) {
                                                        return false;
                                                    } else {
                                                        for (ResolveInfo i : infos) {
                                                            if (i.activityInfo.packageName.equals("com.android.browser")) {
                                                                view.loadUrl(url);
                                                                return true;
                                                            }
                                                        }
                                                        getContext().startActivity(intent);
                                                        return true;
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            return true;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            try {
                                                if (url.startsWith("http://203.0.113.10/android16/rave.jsp")) {
                                                    // Example: ".../rave.jsp?re=ABC" splits into
                                                    // ".../rave.jsp" and "re=ABC", then into "re" and
                                                    // "ABC", so active("ABC") runs. A URL with no query
                                                    // is ignored. Only the first parameter is checked,
                                                    // and any text after a second "=" is dropped.
                                                    String[] s1 = url.split("\\?");
                                                    if (s1.length > 1) {
                                                        // The outer class name is needed here because this
                                                        // callback's parameter named view is the WebView,
                                                        // which hides the fragment's root view field.
                                                        GatewayRaveWebView.this.view.findViewById(R.id.wv).setVisibility(View.GONE);
                                                        String[] _s1 = s1[1].split("=");
                                                        if (_s1[0].equals("re")) {
                                                            active(_s1[1]);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    // Builds a comma-separated list of payment options. Each
                                    // option needs its wv_ flag to equal "1" and currencyDefault
                                    // to be one it supports. The trailing comma is removed when
                                    // the list is inserted into the page. Example: NGN with wv_ca
                                    // and wv_ba set to "1" and the rest "0" gives "card,account,"
                                    // and then "card,account".
                                    String channels = "";
                                    // Card is offered only when currencyDefault is one of the ten
                                    // currencies update() maps directly.
                                    if (statusJO.getString("wv_ca").equals("1") && (currencyDefault.equals("NGN") || currencyDefault.equals("KES") || currencyDefault.equals("GHS") || currencyDefault.equals("ZAR") || currencyDefault.equals("UGX") || currencyDefault.equals("ZMW") || currencyDefault.equals("RWF") || currencyDefault.equals("XOF") || currencyDefault.equals("TZS") || currencyDefault.equals("SLL"))) {
                                        channels += "card,";
                                    }
                                    // Bank account, USSD and QR are each offered only for NGN.
                                    if (statusJO.getString("wv_ba").equals("1") && currencyDefault.equals("NGN")) {
                                        channels += "account,";
                                    }
                                    if (statusJO.getString("wv_us").equals("1") && currencyDefault.equals("NGN")) {
                                        channels += "ussd,";
                                    }
                                    if (statusJO.getString("wv_qr").equals("1") && currencyDefault.equals("NGN")) {
                                        channels += "qr,";
                                    }
                                    // M-Pesa is offered only for KES.
                                    if (statusJO.getString("wv_mp").equals("1") && currencyDefault.equals("KES")) {
                                        channels += "mpesa,";
                                    }
                                    // With the mobile-money flag on, GHS or KES adds the Ghana
                                    // option, and UGX, ZMW, RWF and XOF each add their own option
                                    // below.
                                    if (statusJO.getString("wv_mm").equals("1") && (currencyDefault.equals("GHS") || currencyDefault.equals("KES"))) {
                                        channels += "mobilemoneyghana,";
                                    }
                                    if (statusJO.getString("wv_mm").equals("1") && currencyDefault.equals("UGX")) {
                                        channels += "mobilemoneyuganda,";
                                    }
                                    if (statusJO.getString("wv_mm").equals("1") && currencyDefault.equals("ZMW")) {
                                        channels += "mobilemoneyzambia,";
                                    }
                                    if (statusJO.getString("wv_mm").equals("1") && currencyDefault.equals("RWF")) {
                                        channels += "mobilemoneyrwanda,";
                                    }
                                    if (statusJO.getString("wv_mm").equals("1") && currencyDefault.equals("XOF")) {
                                        channels += "mobilemoneyfranco,";
                                    }
                                    // The whole checkout page: one script tag loads the inline
                                    // library from domain, and a second calls getpaidSetup with
                                    // this order's values.
                                    String s1 = "";
                                    s1 += "<!DOCTYPE html><html>";
                                    s1 += "<body>";
                                    s1 += "<script type=\"text/javascript\" src=\"" + domain + "/flwv3-pug/getpaidx/api/flwpbf-inline.js\"></script>";
                                    s1 += "<script type=\"text/javascript\">";
                                    // txref links the checkout to the server's order, and country,
                                    // amount and currency are update()'s values. Both branches of
                                    // the callback navigate to rave.jsp?re=<flwRef>, which
                                    // onPageFinished catches, so the server decides the outcome in
                                    // active().
                                    s1 += "var v = getpaidSetup({" +
                                            "                        PBFPubKey: '" + publishableKey + "'," +
                                            "                        txref: '" + transactionId + "'," +
                                            "                        payment_options: '" + channels.substring(0, channels.length() - 1) + "'," +
                                            "                        country: '" + rcountry + "'," +
                                            "                        amount: '" + ramount + "'," +
                                            "                        currency: '" + rcurrency + "'," +
                                            "                        customer_email: '" + userCode + "@mail.example'," +
                                            "                        customer_phone: '-'," +
                                            "                        redirect_url: 'http://203.0.113.10/android16/rave.jsp'," +
                                            "                        custom_title: '" + getResources().getString(R.string.app_name) + "'," +
                                            "                        onclose: function() {" +
                                            "                        }," +
                                            "                        callback: function(response) {" +
                                            "                            var re = response.tx.flwRef;" +
                                            "                            if (response.tx.chargeResponseCode == '0' || response.tx.chargeResponseCode == '00') {" +
                                            "                                document.location = 'http://203.0.113.10/android16/rave.jsp?re=' + re;" +
                                            "                            } else {" +
                                            "                                document.location = 'http://203.0.113.10/android16/rave.jsp?re=' + re;" +
                                            "                            }" +
                                            "                            v.close();" +
                                            "                        }" +
                                            "                    });";
                                    s1 += "</script>";
                                    s1 += "</body>";
                                    s1 += "</html>";
                                    // The generated page is loaded as inline data. Its container
                                    // is then shown and Retry hidden.
                                    webView.loadData(s1, "text/html", "UTF-8");
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    break;
                                // Any other status shows the generic retry text. The spinner and
                                // the loading flag are reset after the switch.
                                default:
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error");
                                    break;
                                // Security wait: the panel counts down the server's "ti"
                                // milliseconds and calls update() when time runs out. Any earlier
                                // timer is cancelled first, so only one timer writes the label.
                                case "2":
                                    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(font);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(font);
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    countDownTimer = new CountDownTimer(responseJson.getLong("ti"), 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                // The label shows mm:ss from whole seconds, with
                                                // hours dropped. 125 seconds left gives "02:05", and
                                                // 3725 seconds also gives "02:05".
                                                long s = millisUntilFinished / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", (s % 3600) / 60, s % 60));
                                            } catch (Exception e) {
                                            }
                                        }

                                        // By the time this fires, the reply handler has already
                                        // reset loading, so update() starts a new order instead of
                                        // being ignored.
                                        public void onFinish() {
                                            update();
                                        }
                                    };
                                    countDownTimer.start();
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error Security");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // A parse or view failure while handling the reply shows Retry and
                            // logs the message.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                    // Runs after every path through the reply handler, including the catch, so the
                    // spinner always stops and update() can run again.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Transport errors get the same network-or-server split as an empty reply, and
                // also reset loading so Retry works.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }) {
                // The form fields for the POST come from Network.getParameters, which is given the
                // JSON built above.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue is created once and reused by the other requests.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A zero timeout and a max retry count of -1. Volley's DefaultRetryPolicy then allows
            // no retry, so each order is posted only once per update().
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyRequest);
        } catch (Exception e) {
            // A failure while building or queuing the request shows a toast and logs the message.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Posts the checkout reference with "on" set to "16" and the current transactionId, then shows
     * a non-cancelable dialog chosen by the server's status. For network or server failures, the
     * dialog offers Retry, which posts the same reference again, or Close, which cancels the order
     * and leaves.
     */
    private void active(final String reference) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "16");
            parameters.put("alid", transactionId);
            parameters.put("re", reference);
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The same failure test as add(). Here it opens a dialog instead of a
                        // Retry button, because the WebView is already hidden.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // Retry posts again with the same reference.
                                            // transactionId is unchanged, so the server gets an
                                            // identical request.
                                            active(reference);
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Network");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                            } catch (Exception ee) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // Close tells the server to drop the order through
                                            // cancel() before popping this screen.
                                            cancel();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Network - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                            } catch (Exception ee) {
                                            }
                                        }
                                    }
                                }).show();
                            } else {
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            active(reference);
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                            } catch (Exception ee) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            cancel();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                            } catch (Exception ee) {
                                            }
                                        }
                                    }
                                }).show();
                            }
                        } else {
                            JSONObject responseJson = new JSONObject(response.trim());
                            // "aid" is optional. Its presence changes what statuses 0 and 2 show
                            // and where their button leads.
                            String aid = responseJson.has("aid") ? responseJson.getString("aid") : "";
                            // Statuses: "0" failed, "1" success, "2" account error or pending, "3"
                            // server error. There is no default branch, so any other value shows
                            // no dialog.
                            switch (responseJson.getString("s")) {
                                case "0":
                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Failed" + (responseJson.has("e") ? ": " + responseJson.getString("e") : ""));
                                    // With an aid, the server's "e" text is shown and the Verify
                                    // button opens Account for that aid. Without one, the generic
                                    // failure text is shown, with "e" in parentheses when present,
                                    // and OK just pops this screen.
                                    new AlertDialog.Builder(getContext()).setMessage(!Util.isNull(aid) ? responseJson.getString("e") : getResources().getString(R.string.gatewayFailed) + (responseJson.has("e") ? " (" + responseJson.getString("e") + ")" : "")).setCancelable(false).setPositiveButton(!Util.isNull(aid) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                if (!Util.isNull(aid)) {
                                                    Drawer.show(getActivity());
                                                    // Pops every entry up to and including the one named
                                                    // "Gateway" before adding Account, so Back from
                                                    // Account skips the payment screens.
                                                    // commitAllowingStateLoss lets the transaction run
                                                    // even after state has been saved.
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("aid", aid);
                                                    Account account = new Account();
                                                    account.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                } else {
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Failed - Error: " + e.getMessage());
                                                } catch (Exception ee) {
                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                case "1":
                                    // On success, OK stores "ga" as "5", shows the drawer, and
                                    // clears the stack through "Gateway". It then calls
                                    // Gateway.show with the extra ids and Drawer.get. The pop runs
                                    // before Gateway.show, so the new screen is placed on a
                                    // cleared stack.
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewaySuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "5").apply();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                Drawer.get(getContext(), getActivity());
                                                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Success");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Success - Error: " + e.getMessage());
                                                } catch (Exception ee) {
                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                case "2":
                                    if (!Util.isNull(aid)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Account" + (responseJson.has("pid") ? ": " + responseJson.getString("pid") : ""));
                                        // The server's "pid" replaces the "paymentId" token in the
                                        // gatewayPaymentId text. For example, "ID: paymentId" with
                                        // pid "P7" becomes "ID: P7", added in parentheses.
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorAccount) + (responseJson.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseJson.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    // Like the Verify path for status 0, this opens
                                                    // Account for the returned aid after clearing the
                                                    // payment screens.
                                                    Drawer.show(getActivity());
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("aid", aid);
                                                    Account account = new Account();
                                                    account.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Account - Error: " + e.getMessage());
                                                    } catch (Exception ee) {
                                                    }
                                                }
                                            }
                                        }).show();
                                    } else {
                                        // Without an aid, status "2" is reported as pending, and
                                        // OK returns to a fresh Gateway screen with the same extra
                                        // ids.
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Pending" + (responseJson.has("pid") ? ": " + responseJson.getString("pid") : ""));
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayPending) + (responseJson.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseJson.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    Drawer.show(getActivity());
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Pending - Error: " + e.getMessage());
                                                    } catch (Exception ee) {
                                                    }
                                                }
                                            }
                                        }).show();
                                    }
                                    break;
                                case "3":
                                    // Status "3" shows the server-error text with the payment id
                                    // when one is given, then opens MessageList in place of the
                                    // payment screens.
                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server" + (responseJson.has("pid") ? ": " + responseJson.getString("pid") : ""));
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorServer) + (responseJson.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseJson.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server - Error: " + e.getMessage());
                                                } catch (Exception ee) {
                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // If the reply cannot be parsed or a dialog cannot be built, the
                            // screen is simply popped and the message is logged.
                            getActivity().getSupportFragmentManager().popBackStack();
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors use the same two dialogs as an empty reply: Retry posts the
                    // reference again, and Close cancels the order and leaves.
                    try {
                        if (!Network.isOnline(getContext())) {
                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        active(reference);
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Network");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                        } catch (Exception ee) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Network - Cancel");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                        } catch (Exception ee) {
                                        }
                                    }
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        active(reference);
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                        } catch (Exception ee) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error Server - Cancel");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                                        } catch (Exception ee) {
                                        }
                                    }
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }) {
                // The POST form fields come from Network.getParameters, given the JSON with "on"
                // set to "16", alid and re.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Uses the same queue as add(), creating it if onDestroy or an earlier failure left it
            // null.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The same single-attempt policy as add().
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Active - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Posts "on" set to "25" with the current transactionId, and does nothing with the reply or
     * any error. Only a failure while building the request is logged.
     */
    private void cancel() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            parameters.put("alid", transactionId);
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                // Empty listeners: the caller pops the screen right after queuing this request, so
                // the result is not used.
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form fields are built by Network.getParameters from the JSON holding
                    // "on" and alid.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue may already be null after onDestroy, so it is recreated here.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The same single-attempt policy as the other requests, so a failed cancel is not
            // retried.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(volleyRequest);
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "114", "Web View - Cancel - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

}
