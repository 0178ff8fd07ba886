/*
 * Runs one payment through a web page inside a fragment. On entry it posts the order fields to an
 * account endpoint, and a reply with s 1 supplies a transaction id plus a URL that is loaded into
 * a WebView. When a page whose URL contains /success/ or /fail/ finishes loading, active posts the
 * transaction id back. It then shows a dialog for the status in the reply, whose button moves on
 * to the Account, Gateway or MessageList screens. update, add, active and cancel share
 * transactionId, the loading flag, the view references and one lazily created Volley queue, all
 * used from the main thread. The back arrow sends cancel for a started transaction, and onDestroy
 * drops every outstanding request.
 */
package com.rensabex.xwin.gateway;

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
 * Expects fragment arguments ty, co, am, amd, cu and cud. The keys eidty, eidsty and eid are
 * optional and become the empty string when absent.
 */
public class GatewayVogue extends Fragment {

    /**
     * Root view saved in onViewCreated. onResume, update and the network callbacks that run after
     * a reply arrives all look up child views through it.
     */
    private View view;
    /**
     * Shown while an add request is in flight and hidden again when its reply or error is handled.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Serves as the retry control and also as the error message: its text is set to the retry,
     * network-error or server-error string depending on how add failed.
     */
    private Button retry;

    /**
     * The three optional ids are sent with add and passed to Gateway.show on the success and
     * pending paths; each is the empty string when its argument is missing.
     */
    private String extraIdType;
    private String extraIdSubType;
    private String extraId;
    /**
     * type and code are sent unchanged as ty and co in the add request.
     */
    private String type;
    private String code;
    /**
     * amount and currency are the requested pair and are always sent as am and cu. The Default
     * pair only matters in update, where it can become voam and vocu.
     */
    private String amount;
    private String currency;
    private String amountDefault;
    private String currencyDefault;
    /**
     * Empty until a reply to add with s 1 sets it from alid. active and cancel send it as alid,
     * and the back arrow checks it before sending cancel.
     */
    private String transactionId = "";

    /**
     * Only assigned in the s 1 branch of add's reply, when the page URL is loaded.
     */
    private WebView webView = null;
    /**
     * Holds the countdown for an s 2 reply. It is cancelled before a new one replaces it, so at
     * most one runs.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Created by whichever of add, active or cancel runs first and then shared by all three.
     * onDestroy cancels its requests and sets it back to null.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared by add's reply or error handling. While it is true, further update
     * calls from the retry button or the countdown do nothing.
     */
    private boolean loading = false;

    /**
     * The framework needs a public no-argument constructor to recreate a fragment, so all input
     * arrives through the arguments bundle instead.
     */
    public GatewayVogue() {

    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.gateway_vogue, viewGroup, false);
    }

    /**
     * Reads the arguments, applies the font, wires the back arrow and retry button, then starts
     * the first request through update. Any exception is caught once at the bottom and shown as
     * the error toast, including the one thrown when getArguments returns null.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must be stored before anything else runs, because update and every later callback
            // find their child views through this field.
            this.view = view;

            // Logs entry. Every event in this class goes through DBHelper.addTrack with the same
            // first argument 118 and a label naming the event, and a new DBHelper is created for
            // each call.
            new DBHelper(getContext()).addTrack(getContext(), "118", "Enter");
            // Resets the ga preference to 0 on each entry. The success dialog in active later
            // writes 6 to the same key.
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();

            Bundle args = getArguments();

            // Bundle.getString returns null for a missing key, so ty, co, am, amd, cu and cud
            // become null when absent. The three eid values fall back to the empty string through
            // containsKey instead.
            type = args.getString("ty");
            code = args.getString("co");
            extraIdType = (args.containsKey("eidty")) ? args.getString("eidty") : "";
            extraIdSubType = (args.containsKey("eidsty")) ? args.getString("eidsty") : "";
            extraId = (args.containsKey("eid")) ? args.getString("eid") : "";
            amount = args.getString("am");
            amountDefault = args.getString("amd");
            currency = args.getString("cu");
            currencyDefault = args.getString("cud");

            // Loads the font from assets for the title and description. The s 2 branch of add
            // loads it again for the countdown texts.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                // Back arrow handler. It sends cancel when a transaction exists, pops this
                // fragment and then logs. cancel only queues its request, so the pop does not wait
                // for any reply.
                @Override
                public void onClick(View v) {
                    try {
                        // cancel is sent only when Util.isNull does not flag transactionId. That
                        // field holds the empty string until an add reply with s 1 fills it.
                        if (!Util.isNull(transactionId)) {
                            cancel();
                        }

                        getActivity().getSupportFragmentManager().popBackStack();

                        new DBHelper(getContext()).addTrack(getContext(), "118", "Back");
                    } catch (Exception e) {
                        // Shows a centred toast styled with the toast drawable and logs the
                        // message. The inner catch discards any failure while reporting, so no
                        // exception leaves the click handler.
                        try {
                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            t.getView().setBackgroundResource(R.drawable.toast);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Back - Error: " + e.getMessage());
                        } catch (Exception ex) {}
                    }
                }
            });

            // Kept in fields because update and add's callbacks switch their visibility and the
            // button's text.
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retrying goes back through update, so repeated taps while a request is in flight are
            // ignored by the loading flag.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // Starts the first add request as soon as the view is ready.
            update();
        } catch (Exception e) {
            // Uses the same toast-and-log fallback as the back arrow. It also covers a null
            // arguments bundle or a missing view.
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    /**
     * Runs on every resume, because focus and key listeners can be lost when the fragment is
     * paused and brought back.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // A view that is not focusable in touch mode cannot take focus on a touch screen, and
            // a view without focus receives no key events.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Swallow the back key while the payment page is open
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // For the back key, ACTION_DOWN returns false and ACTION_UP returns true.
                    // Every other key returns false and is passed on.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Cancels every queued or running request with a filter that accepts them all. Volley then
     * delivers no callbacks for them, so no listener runs against the destroyed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The queue is null if no request was ever sent. Setting it to null afterwards makes
            // any later add, active or cancel build a fresh queue.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Starts one add request. It hides both result panels, shows the progress indicator, then
     * after 100 ms chooses the secondary amount and currency and calls add. Calls made while
     * loading is true return without doing anything.
     */
    private void update(){
        try {
            if(!loading) {
                loading = true;

                // se is the countdown panel shown for s 2 and rl is the web view container shown
                // for s 1. Both are hidden so that a retry starts again from the loading state.
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // new Handler() binds to the looper of the calling thread. update is called from
                // onViewCreated, click handlers and the timer's onFinish, all on the main thread,
                // so the runnable runs there 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both start empty. If no case below sets them, add still sends voam
                            // and vocu as empty strings.
                            String voAmount = "";
                            String voCurrency = "";
                            // A null currencyDefault makes this switch throw. The catch below
                            // turns that into the error toast.
                            switch (currencyDefault) {
                                // For an NGN or ZAR default currency, the default amount is sent
                                // with every comma removed. For example, amd 12,500.00 with cud
                                // NGN gives voam 12500.00 and vocu NGN.
                                case "NGN":
                                    voAmount = amountDefault.replaceAll(",", "");
                                    voCurrency = currencyDefault;
                                    break;
                                case "ZAR":
                                    voAmount = amountDefault.replaceAll(",", "");
                                    voCurrency = currencyDefault;
                                    break;
                                // For any other default currency the pair is filled only when the
                                // requested currency is EUR, using amount and currency unchanged.
                                // For example, cu EUR with am 20 gives voam 20 and vocu EUR, while
                                // cu USD with cud USD leaves both empty.
                                default:
                                    if(currency.equals("EUR")) {
                                        voAmount = amount;
                                        voCurrency = currency;
                                    }
                                    break;
                            }

                            // loading stays true after this call until add's listener or error
                            // handler resets it.
                            add(voAmount, voCurrency);
                        } catch (Exception e) {
                            try {
                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                t.getView().setBackgroundResource(R.drawable.toast);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();

                                new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
                            } catch (Exception ex) {}
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    /**
     * Posts the order and shows one of three states depending on s in the reply. s 1 loads the
     * returned URL into the WebView, s 2 shows a countdown that calls update again at zero, and
     * any other value shows the retry button. Unusable replies and transport errors show the retry
     * button labelled as a network or server error, according to Network.isOnline.
     */
    private void add(final String voAmount, final String voCurrency) {
        try {
            // org.json removes a key when put is given null, so an argument that was missing, for
            // example am, is left out of this object rather than sent as an empty value.
            final JSONObject parameters = new JSONObject();
            // add, active and cancel post to the same endpoint. Only the on value (17 here, 18 and
            // 25 in the others) and the other fields differ.
            parameters.put("on", "17");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            // voam and vocu carry the pair chosen in update and may be empty. am and cu always
            // carry the requested pair as given.
            parameters.put("voam", voAmount);
            parameters.put("vocu", voCurrency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);

            // Volley delivers this listener on the main thread, so it updates views directly.
            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply is usable only if Util.isNull accepts it, it contains no DOCTYPE
                        // anywhere (as an HTML page would), and it is not exactly 0 after
                        // trimming. Anything else goes to the network or server branch below.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject json = new JSONObject(response.trim());
                            // getString throws when s is missing. That exception lands in the
                            // catch near the end, which shows the retry button.
                            switch (json.getString("s")) {
                                case "1":
                                    // Stored before the page loads, so that the back arrow can
                                    // cancel this transaction and active can report it.
                                    transactionId = json.getString("alid");
                                    webView = (WebView) view.findViewById(R.id.wv);
                                    // JavaScript, a default WebChromeClient and DOM storage are
                                    // enabled for the page whose URL comes in this reply.
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.setWebChromeClient(new WebChromeClient());
                                    webView.getSettings().setDomStorageEnabled(true);

                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    // Every link the page follows passes through this client, and
                                    // every finished page is checked here for the end of the flow.
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                // An empty list from queryIntentActivities means no
                                                // installed activity accepts the intent, so the
                                                // WebView keeps the link.
                                                if(apps.size() == 0) {
                                                    return false;
                                                } else {
                                                    for(ResolveInfo info : apps){
                                                        if(info.activityInfo.packageName.equals("com.android.browser")){
                                                            view.loadUrl(url);
                                                            return true;
                                                        }
                                                    }

                                                    // The external app is started from the fragment's
                                                    // context while the WebView stays on its current
                                                    // page.
                                                    getContext().startActivity(intent);
                                                }
                                            } catch (Exception e){}
                                            return true;
                                        }

                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            try {
                                                if (Build.VERSION.SDK_INT >= 21) {
                                                    String url = request.getUrl().toString();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                    if(apps.size() == 0) {
                                                        return false;
                                                    } else {
                                                        for(ResolveInfo info : apps){
                                                            if(info.activityInfo.packageName.equals("com.android.browser")){
                                                                view.loadUrl(url);
                                                                return true;
                                                            }
                                                        }

                                                        getContext().startActivity(intent);
                                                    }
                                                }
                                            } catch (Exception e){}
                                            return true;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            try {
                                                // The gateway redirects to a success or fail page when done
                                                if(url.contains("/success/") || url.contains("/fail/")){
                                                    // The WebView parameter named view hides the field,
                                                    // so the root layout is reached through
                                                    // GatewayVogue.this.view.
                                                    GatewayVogue.this.view.findViewById(R.id.wv).setVisibility(View.GONE);
                                                    active();
                                                }
                                            } catch (Exception e) {}
                                        }
                                    });

                                    // Loaded after the client is installed, so redirects from the
                                    // very first page already go through the rules above.
                                    webView.loadUrl(json.getString("url"));

                                    // Shows the web view container. The progress indicator is
                                    // hidden and loading is cleared after the switch.
                                    GatewayVogue.this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    break;
                                // Shows the se panel with a countdown of the ti milliseconds given
                                // in the reply. When it reaches zero, update sends add again.
                                case "2":
                                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);

                                    // Cancelling the earlier timer keeps a single countdown, so
                                    // two s 2 replies in a row cannot each call update when they
                                    // finish.
                                    if(countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    // Counts down from ti milliseconds with a tick every 1000 ms.
                                    // json.getLong throws if ti is missing, which ends in the
                                    // catch that shows the retry button.
                                    countDownTimer = new CountDownTimer(json.getLong("ti"), 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                // Shows minutes and seconds with the hours dropped.
                                                // For example, 125000 ms gives 125 s and is shown as
                                                // 02:05, and 3725 s also shows 02:05 because seconds
                                                // % 3600 removes the hour.
                                                long seconds = millisUntilFinished / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60));
                                            } catch (Exception e) {}
                                        }

                                        @Override
                                        public void onFinish() {
                                            update();
                                        }
                                    };
                                    countDownTimer.start();

                                    // The countdown panel becomes visible only after the timer has
                                    // started, and the retry button stays hidden while it runs.
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Error Security");
                                    break;
                                // Any other s value only shows the retry button with the plain
                                // retry label.
                                default:
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Error");
                                    break;
                            }
                        } else {
                            // Unusable replies are labelled by connectivity: offline gives the
                            // network message and online gives the server message. Both branches
                            // return early because they already hide the progress indicator and
                            // clear loading, which the lines after the catch would otherwise do
                            // again.
                            if(!Network.isOnline(getContext())){
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "118", "Error Network");
                                return;
                            }
                            else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "118", "Error Server");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A parse or view failure shows the retry button. Execution then continues
                        // to the reset below, so loading is cleared and the button works.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
                        } catch (Exception e1) {}
                    }
                    // Reached after every switch case and after the catch, so the progress
                    // indicator is hidden and loading is cleared for every usable reply, s 1 and s
                    // 2 included.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Transport errors are labelled the same way as unusable replies. With the retry
                // policy below, the first failure already arrives here.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if(!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Error Network");
                        }
                        else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            t.getView().setBackgroundResource(R.drawable.toast);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
                        } catch (Exception e1) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Created on first use here or in active or cancel. It stays shared until onDestroy
            // sets it to null.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // A retry count of -1 makes Volley give up after the first failure without resending.
            // The retry button is then the only way to try again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "118", "Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    /**
     * Reports the finished web flow by posting the transaction id, then shows one non-cancelable
     * dialog chosen by the reply's s and by whether it carries an aid. Each dialog button leaves
     * this screen. Unusable replies and transport errors show a dialog whose retry button calls
     * active again and whose close button sends cancel and pops this fragment.
     */
    private void active() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "18");
            // transactionId was set by the s 1 reply to add, because this method is only reached
            // from the WebView that reply configured.
            parameters.put("alid", transactionId);

            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject json = new JSONObject(response.trim());

                            // aid is optional. Whether it is present decides the wording and the
                            // destination of the s 0 and s 2 dialogs.
                            String accountId = (json.has("aid")) ? json.getString("aid") : "";

                            String message = "";
                            // Only s values 0 to 3 produce a dialog. Any other value leaves the
                            // screen as it is, with the web view already hidden.
                            switch (json.getString("s")) {
                                case "0":
                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Failed" + ((json.has("e")) ? ": " + json.getString("e") : ""));
                                    // With an aid, the message is the reply's e text alone, and a
                                    // missing e throws into the outer catch, which pops this
                                    // fragment. Without an aid, the message is the gatewayFailed
                                    // text with e added in parentheses when present.
                                    message = (!Util.isNull(accountId)) ? json.getString("e") : getResources().getString(R.string.gatewayFailed) + ((json.has("e")) ? " (" + json.getString("e") + ")" : "");
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                // With an aid the button reads gatewayVerify and
                                                // opens Account for that aid. Without one it reads
                                                // OK and only pops this fragment.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();

                                                        if (!Util.isNull(accountId)) {
                                                            Drawer.show(getActivity());
                                                            // Pops the back stack down to and including the
                                                            // entry named Gateway, then pushes a new Account
                                                            // fragment with the aid. commitAllowingStateLoss
                                                            // lets the transaction run even after state has been
                                                            // saved, but then it is not kept in that saved
                                                            // state.
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("aid", accountId);
                                                            
                                                            Account account = new Account();
                                                            account.setArguments(bundle);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                        } else {
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            t.getView().setBackgroundResource(R.drawable.toast);
                                                            t.setGravity(Gravity.CENTER, 0, 0);
                                                            t.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Failed - Error: " + e.getMessage());
                                                        } catch (Exception ex) {}
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                                case "1":
                                    // Success path. After OK it writes ga 6, shows the drawer,
                                    // clears the back stack through Gateway, calls Gateway.show
                                    // with the three extra ids and then calls Drawer.get.
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewaySuccessMessage))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                        getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "6").apply();
                                                        Drawer.show(getActivity());
                                                        getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        // Gateway.show receives the same optional ids that
                                                        // arrived as arguments, which are empty strings when
                                                        // they were not given.
                                                        Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                        Drawer.get(getContext(), getActivity());

                                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Success");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            t.getView().setBackgroundResource(R.drawable.toast);
                                                            t.setGravity(Gravity.CENTER, 0, 0);
                                                            t.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Success - Error: " + e.getMessage());
                                                        } catch (Exception ex) {}
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                                // s 2 covers two outcomes. With an aid, the reply is shown as an
                                // account error and the button opens Account. Without one, it is
                                // shown as pending and the button returns through Gateway.show.
                                case "2":
                                    if (!Util.isNull(accountId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Account" + ((json.has("pid")) ? ": " + json.getString("pid") : ""));
                                        // When pid is present, every occurrence of the literal
                                        // text paymentId in the gatewayPaymentId string is
                                        // replaced by the pid value, and the result is added in
                                        // parentheses after the message.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.gatewayErrorAccount) + ((json.has("pid")) ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", json.getString("pid")) + ")" : ""))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("aid", accountId);
                                                            
                                                            Account account = new Account();
                                                            account.setArguments(bundle);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                t.getView().setBackgroundResource(R.drawable.toast);
                                                                t.setGravity(Gravity.CENTER, 0, 0);
                                                                t.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Account - Error: " + e.getMessage());
                                                            } catch (Exception ex) {}
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                    else {
                                        // The pending dialog appends pid the same way as the
                                        // account-error dialog, and it is logged with its own
                                        // label.
                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Pending" + ((json.has("pid")) ? ": " + json.getString("pid") : ""));
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.gatewayPending) + ((json.has("pid")) ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", json.getString("pid")) + ")" : ""))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            dialog.dismiss();
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                            Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                t.getView().setBackgroundResource(R.drawable.toast);
                                                                t.setGravity(Gravity.CENTER, 0, 0);
                                                                t.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Pending - Error: " + e.getMessage());
                                                            } catch (Exception ex) {}
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                    break;
                                // Server error path. After OK the back stack is cleared through
                                // Gateway and MessageList is pushed in its place.
                                case "3":
                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server" + ((json.has("pid")) ? ": " + json.getString("pid") : ""));
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewayErrorServer) + ((json.has("pid")) ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", json.getString("pid")) + ")" : ""))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                        Drawer.show(getActivity());
                                                        getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            t.getView().setBackgroundResource(R.drawable.toast);
                                                            t.setGravity(Gravity.CENTER, 0, 0);
                                                            t.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server - Error: " + e.getMessage());
                                                        } catch (Exception ex) {}
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                            }
                        } else {
                            // For an unusable reply the dialog text follows Network.isOnline, as
                            // in add. Retry sends active again with the same transactionId, and
                            // close sends cancel and then pops this fragment.
                            if(!Network.isOnline(getContext())){
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.error_network))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    // Each retry goes through active from the start and
                                                    // may show the same dialog again; nothing limits the
                                                    // number of attempts.
                                                    active();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Network");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        t.getView().setBackgroundResource(R.drawable.toast);
                                                        t.setGravity(Gravity.CENTER, 0, 0);
                                                        t.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ex) {}
                                                }
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    // cancel only queues its request, so the pop that
                                                    // follows does not wait for a reply.
                                                    cancel();
                                                    getActivity().getSupportFragmentManager().popBackStack();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Network - Cancel");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        t.getView().setBackgroundResource(R.drawable.toast);
                                                        t.setGravity(Gravity.CENTER, 0, 0);
                                                        t.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ex) {}
                                                }
                                            }
                                        })
                                        .show();
                            }
                            else {
                                // Online but unusable reply: offers the same retry and close
                                // buttons as the offline dialog, with the server error text.
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.error_server))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    active();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        t.getView().setBackgroundResource(R.drawable.toast);
                                                        t.setGravity(Gravity.CENTER, 0, 0);
                                                        t.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ex) {}
                                                }
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    cancel();
                                                    getActivity().getSupportFragmentManager().popBackStack();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server - Cancel");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        t.getView().setBackgroundResource(R.drawable.toast);
                                                        t.setGravity(Gravity.CENTER, 0, 0);
                                                        t.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ex) {}
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing the reply or building a dialog, such as a
                        // missing s, pops this fragment without a message and only logs the error.
                        try {
                            getActivity().getSupportFragmentManager().popBackStack();

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if(!Network.isOnline(getContext())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error_network))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                active();

                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Network");
                                            } catch (Exception e) {
                                                try {
                                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    t.getView().setBackgroundResource(R.drawable.toast);
                                                    t.setGravity(Gravity.CENTER, 0, 0);
                                                    t.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                } catch (Exception ex) {}
                                            }
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();

                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Network - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    t.getView().setBackgroundResource(R.drawable.toast);
                                                    t.setGravity(Gravity.CENTER, 0, 0);
                                                    t.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                } catch (Exception ex) {}
                                            }
                                        }
                                    })
                                    .show();
                        }
                        else {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error_server))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                active();

                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server");
                                            } catch (Exception e) {
                                                try {
                                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    t.getView().setBackgroundResource(R.drawable.toast);
                                                    t.setGravity(Gravity.CENTER, 0, 0);
                                                    t.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                } catch (Exception ex) {}
                                            }
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();

                                                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error Server - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    t.getView().setBackgroundResource(R.drawable.toast);
                                                    t.setGravity(Gravity.CENTER, 0, 0);
                                                    t.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                                                } catch (Exception ex) {}
                                            }
                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception e) {
                        try {
                            Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            t.getView().setBackgroundResource(R.drawable.toast);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();

                            new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // No automatic resend. A failure reaches the error listener at once, and the dialog's
            // retry button is the only way to try again.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "118", "Active - Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    /**
     * Posts the transaction id with on 25 and ignores both the reply and any error. Every caller
     * pops this fragment right after queuing the request.
     */
    private void cancel() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            parameters.put("alid", transactionId);

            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                // Both listeners are empty, so the outcome is neither shown nor logged. Only
                // failures while building the request are tracked below.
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
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Shares the queue created by add or active. A new one is created only if none exists
            // yet.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            try {
                // A build failure is logged without a toast, because every caller is already
                // leaving the screen.
                new DBHelper(getContext()).addTrack(getContext(), "118", "Cancel - Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }
}
