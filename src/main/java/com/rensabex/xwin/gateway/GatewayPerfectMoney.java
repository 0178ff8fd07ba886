/*
 * Runs one payment through a web checkout inside the app, in three steps. First, update() and
 * add() register the order with the app's backend. A successful reply sets transactionId, and the
 * fragment loads an auto-submitting form into a WebView. When the WebView reaches one of the
 * backend's return pages, active() asks the backend to confirm that transactionId and opens a
 * dialog that routes the user by the status it gets back. cancel() tells the backend to drop the
 * transaction when the user leaves. All three requests share one lazily built requestQueue, which
 * onDestroy() empties, and the loading flag keeps add() from running twice at once.
 */
package com.rensabex.xwin.gateway;

import android.annotation.SuppressLint;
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
 * Must be created with an arguments Bundle, because onViewCreated dereferences getArguments()
 * without a null check; a missing Bundle throws there, and the outer catch shows the error toast
 * instead of starting the payment.
 */
public class GatewayPerfectMoney extends Fragment {
    private View view;
    /**
     * type, code, amount and currency are copied from the arguments and echoed both to the backend
     * and into the form. domain is the base of the form's action URL, and payeeAccount is sent as
     * PAYEE_ACCOUNT. transactionId starts empty and is only filled from the "alid" field of a
     * status-1 reply to add(); active() and cancel() send whatever it holds at the time.
     */
    private String type, code, extraIdType, extraIdSubType, extraId, amount, currency, domain = "https://perfectmoney.is", payeeAccount = "YOUR_PAYEE_ACCOUNT", transactionId = "";
    /**
     * Stays null until a status-1 reply configures R.id.wv; no other path touches it.
     */
    private WebView webView = null;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Holds the countdown shown for a status-2 reply; each new status-2 reply cancels and replaces
     * it so that only one timer updates the label and later calls update().
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Created on first use by whichever of add(), active() or cancel() runs first, then reused by
     * the others so that onDestroy can cancel every pending request through one queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set true by update() and cleared only by add()'s response or error handlers, so taps on
     * retry and timer expiries that arrive while a request is in flight are ignored.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Inflated with the container only for layout parameters; attachToRoot is false because
        // the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.gateway_perfect_money, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            this.view = view;
            // Every track entry in this fragment uses the same screen tag "119" followed by a
            // label that names the event.
            new DBHelper(getContext()).addTrack(getContext(), "119", "Enter");
            // Resets the "ga" preference to "0" on entry; only the confirmed-success dialog in
            // active() later sets it to "7".
            getContext().getSharedPreferences("com.rensabex.xwin", 0).edit().putString("ga", "0").apply();
            final Bundle arguments = getArguments();
            // ty, co, am and cu are read without defaults, so an absent key yields null; Android's
            // JSONObject.put with a null value removes the key, so such a field is then left out
            // of the request.
            type = arguments.getString("ty");
            code = arguments.getString("co");
            // The three extra-id values default to empty strings, so they are never null when sent
            // to the backend or passed to Gateway.show after a success or pending result.
            extraIdType = arguments.containsKey("eidty") ? arguments.getString("eidty") : "";
            extraIdSubType = arguments.containsKey("eidsty") ? arguments.getString("eidsty") : "";
            extraId = arguments.containsKey("eid") ? arguments.getString("eid") : "";
            amount = arguments.getString("am");
            currency = arguments.getString("cu");
            // The same asset font is loaded again for the wait panel in the status-2 branch; a bad
            // asset path throws here and ends setup in the outer catch.
            final Typeface fromAsset = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(fromAsset);
            ((TextView) view.findViewById(R.id.de)).setTypeface(fromAsset);
            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                // The on-screen back arrow: it cancels the server-side transaction if one was
                // created, then leaves the fragment.
                @Override
                public void onClick(View v) {
                    try {
                        // Before add() succeeds there is nothing to cancel, so cancel() is only
                        // sent when transactionId has been filled from a status-1 reply.
                        if (!Util.isNull(transactionId))
                            cancel();
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "119", "Back");
                    } catch (Exception e) {
                        try {
                            // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER;
                            // the same centred short toast with the R.drawable.toast background is
                            // used by every error handler in this file.
                            final Toast makeText = Toast.makeText(getContext(), R.string.error, 0);
                            makeText.getView().setBackgroundResource(R.drawable.toast);
                            makeText.setGravity(17, 0, 0);
                            makeText.show();
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Back - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // Kept in fields because update() and every response handler toggle them; retry's
            // label is rewritten per failure (network, server or plain retry).
            progressBar = view.findViewById(R.id.pb);
            (retry = (Button) view.findViewById(R.id.re)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Safe to tap repeatedly: update() ignores calls while loading is true.
                    update();
                }
            });
            // Starts the first registration immediately once the views and arguments are ready;
            // add() depends on those fields being set first.
            update();
        } catch (Exception e) {
            try {
                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                makeText2.getView().setBackgroundResource(R.drawable.toast);
                makeText2.setGravity(17, 0, 0);
                makeText2.show();
                new DBHelper(getContext()).addTrack(getContext(), "119", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The root view has to be focusable in touch mode and hold focus, or its key listener
            // would never receive the back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Swallow the back key while the payment is in progress
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the ACTION_UP of the back key returns true. For example, a back press
                    // delivers ACTION_DOWN (false, passed on) and then ACTION_UP (true, consumed);
                    // every other key returns false.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Runs regardless of which stage the payment reached; if no request was ever made the
        // queue is still null and nothing happens.
        super.onDestroy();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so all pending add, confirm and cancel
                // requests are cancelled, and Volley does not deliver responses for cancelled
                // requests.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Cleared so that any later request would build a fresh queue rather than use the
                // emptied one.
                requestQueue = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts the screen into its loading state by hiding the wait panel (se), the web panel (rl) and
     * the retry button and showing the spinner, then runs add() shortly after.
     */
    private void update() {
        try {
            // A second call while a request is in flight does nothing; loading is cleared again in
            // add()'s handlers.
            if (!loading) {
                loading = true;
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The no-argument Handler binds to the calling thread's looper, which is the main
                // thread here, so add() runs on the UI thread 100 ms after the visibility changes
                // have been applied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        add();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                final Toast makeText3 = Toast.makeText(getContext(), R.string.error, 0);
                makeText3.getView().setBackgroundResource(R.drawable.toast);
                makeText3.setGravity(17, 0, 0);
                makeText3.show();
                new DBHelper(getContext()).addTrack(getContext(), "119", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Registers the payment with the backend: it posts the order fields with "on" set to "19" and
     * branches on the reply's "s" field. Status 1 starts the web checkout, status 2 shows a
     * countdown that retries when it ends, and anything else offers retry.
     */
    private void add() {
        try {
            // Final because the anonymous request's getParams() reads it later, when Volley builds
            // the POST body.
            final JSONObject p = new JSONObject();
            p.put("on", "19");
            p.put("ty", type);
            p.put("co", code);
            p.put("am", amount);
            p.put("cu", currency);
            p.put("eidty", extraIdType);
            p.put("eidsty", extraIdSubType);
            p.put("eid", extraId);
            // Method 1 is Request.Method.POST; the listener runs on the main thread, so it can
            // touch views directly.
            final StringRequest stringRequest = new StringRequest(1, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void onResponse(String s) {
                    try {
                        // A null body, an HTML page (anything containing "DOCTYPE") or a bare "0"
                        // counts as failure, and Network.isOnline then picks between the network
                        // and server error labels on the retry button.
                        if (Util.isNull(s) || s.trim().contains("DOCTYPE") || s.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Each early-return branch clears loading and hides the spinner
                                // itself, because the return skips the shared reset at the end of
                                // onResponse.
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "119", "Error Network");
                                return;
                            }
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Error Server");
                            return;
                        } else {
                            // Any other body must be JSON with a string "s"; a parse failure or a
                            // missing "s" throws and is handled by the catch below, which offers
                            // retry.
                            final JSONObject jsonObject = new JSONObject(s.trim());
                            switch (jsonObject.getString("s")) {
                                case "1":
                                    // Must be stored before the form is built, because the form's
                                    // PAYMENT_ID and the later active() and cancel() calls all
                                    // read this field; a missing "alid" throws and falls to the
                                    // retry path.
                                    transactionId = jsonObject.getString("alid");
                                    (webView = view.findViewById(R.id.wv)).getSettings().setJavaScriptEnabled(true);
                                    webView.setWebChromeClient(new WebChromeClient());
                                    webView.getSettings().setDomStorageEnabled(true);
                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    // The client decides which navigations stay inside the WebView
                                    // and watches page loads for the backend return pages.
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                            try {
                                                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                                final List<ResolveInfo> queryIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                if (queryIntentActivities.size() == 0)
                                                    return false;
                                                // The package check stops at the first match, so the
                                                // order of the resolved activities does not matter;
                                                // one matching entry is enough to keep the page in
                                                // the WebView.
                                                for (final ResolveInfo resolveInfo : queryIntentActivities) {
                                                    if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                        webView.loadUrl(url);
                                                        return true;
                                                    }
                                                }
                                                getContext().startActivity(intent);
                                            } catch (Exception ignored) {
                                            }
                                            // Reached after an external launch or after a
                                            // swallowed exception; in both cases true tells the
                                            // WebView not to load the URL itself.
                                            return true;
                                        }

                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                                            try {
                                                // getUrl() on WebResourceRequest exists only from
                                                // API 21; below that the body is skipped and the
                                                // method still returns true.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    final String string = webResourceRequest.getUrl().toString();
                                                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
                                                    final List<ResolveInfo> queryIntentActivities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                    if (queryIntentActivities.size() == 0)
                                                        return false;
                                                    for (final ResolveInfo resolveInfo : queryIntentActivities) {
                                                        if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                            webView.loadUrl(string);
                                                            return true;
                                                        }
                                                    }
                                                    getContext().startActivity(intent);
                                                }
                                            } catch (Exception ignored) {
                                            }
                                            return true;
                                        }

                                        @Override
                                        public void onPageFinished(WebView webView, String url) {
                                            super.onPageFinished(webView, url);
                                            try {
                                                // The status, success and no-payment return pages
                                                // all lead to the same confirmation call, so the
                                                // backend's reply to active(), not the page reached,
                                                // decides what the user sees. These prefixes must
                                                // match the STATUS_URL, PAYMENT_URL and
                                                // NOPAYMENT_URL values in the form.
                                                if (url.startsWith("http://203.0.113.10/android16/perfectMoneyS.jsp") || url.startsWith("http://203.0.113.10/android16/perfectMoneyP.jsp") || url.startsWith("http://203.0.113.10/android16/perfectMoneyN.jsp")) {
                                                    // Only the WebView is hidden; its rl container stays
                                                    // visible while active() waits for the backend.
                                                    view.findViewById(R.id.wv).setVisibility(View.GONE);
                                                    active();
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                    // Page that submits the payment form to Perfect Money as soon as it loads
                                    String html = "<!DOCTYPE html><html>";
                                    html += "<body>";
                                    // Field values are concatenated straight into the markup:
                                    // payee account and name, amount and currency from the
                                    // arguments, the transactionId just received as PAYMENT_ID,
                                    // and the three backend return URLs that onPageFinished
                                    // recognises.
                                    html += "<form id=\"fo\" action=" + "\"" + domain + "/api/step1.asp\"" + " method=\"post\">" +
                                            "    <input type=\"hidden\" name=\"PAYEE_ACCOUNT\" value=\"" + payeeAccount + "\">" +
                                            "    <input type=\"hidden\" name=\"PAYEE_NAME\" value=\"" + getResources().getString(R.string.app_name) + "\">" +
                                            "    <input type=\"hidden\" name=\"PAYMENT_AMOUNT\" value=\"" + amount + "\">" +
                                            "    <input type=\"hidden\" name=\"PAYMENT_UNITS\" value=\"" + currency + "\">" +
                                            "    <input type=\"hidden\" name=\"PAYMENT_ID\" value=\"" + transactionId + "\">" +
                                            "    <input type=\"hidden\" name=\"STATUS_URL\" value=\"http://203.0.113.10/android16/perfectMoneyS.jsp\">" +
                                            "    <input type=\"hidden\" name=\"PAYMENT_URL\" value=\"http://203.0.113.10/android16/perfectMoneyP.jsp\">" +
                                            "    <input type=\"hidden\" name=\"NOPAYMENT_URL\" value=\"http://203.0.113.10/android16/perfectMoneyN.jsp\">" +
                                            "</form>";
                                    html += "<script type=\"text/javascript\">";
                                    // Submitting on load means the POST to the provider's step-one
                                    // endpoint leaves without any user action as soon as loadData
                                    // renders the page.
                                    html += "document.getElementById(\"fo\").submit();";
                                    html += "</script>";
                                    html += "</body>";
                                    html += "</html>";
                                    // The markup is passed as data rather than a URL, so the first
                                    // navigation the WebViewClient sees is the form submission
                                    // itself.
                                    webView.loadData(html, "text/html", "UTF-8");
                                    // Reveals the web panel that update() hid; the spinner is
                                    // hidden by the shared reset after the switch.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    break;
                                // Status 2 means the backend wants the user to wait: a countdown
                                // of "ti" milliseconds is shown in the se panel, and when it ends
                                // the registration is requested again.
                                case "2":
                                    final Typeface fromAsset = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(fromAsset);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(fromAsset);
                                    // Replacing an earlier timer prevents two countdowns from
                                    // writing the label and both calling update() when they
                                    // finish.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    // The duration comes from "ti" in milliseconds and the label
                                    // updates once per 1000 ms tick; a missing or non-numeric "ti"
                                    // throws before the panel is shown.
                                    countDownTimer = new CountDownTimer(jsonObject.getLong("ti"), 1000) {
                                        @Override
                                        public void onTick(final long n) {
                                            try {
                                                // Whole hours are dropped from the label. For
                                                // example, n = 125400 ms gives n2 = 125 s, shown as
                                                // "02:05"; n2 = 3725 s also gives 3725 % 3600 = 125
                                                // and shows "02:05".
                                                final long n2 = n / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", n2 % 3600L / 60L, n2 % 60L));
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            // By the time the timer ends, the shared reset below
                                            // has cleared loading, so update() passes its guard
                                            // and calls add() again.
                                            update();
                                        }
                                    };
                                    countDownTimer.start();
                                    // Shown without the spinner; the user can only wait or press
                                    // the back arrow, since retry stays hidden.
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Error Security");
                                    break;
                                // Any status other than "1" or "2" logs a generic error and shows
                                // the plain retry label.
                                default:
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Error");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Reached on JSON errors and on any exception while building the WebView
                        // or timer; it only offers retry, and the spinner and loading flag are
                        // reset just after.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    // Shared reset for status 1, status 2, the default case and the catch; the
                    // failure-body branches above reset these themselves before returning.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // A transport error (including a timeout or an HTTP error status) gets the
                        // same network-or-server split as a bad body, with no toast unless
                        // building the feedback itself throws.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            final Toast makeText = Toast.makeText(getContext(), R.string.error, 0);
                            makeText.getView().setBackgroundResource(R.drawable.toast);
                            makeText.setGravity(17, 0, 0);
                            makeText.show();
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body; Network.getParameters turns
                    // the context and the JSON built above into the form fields that are sent.
                    return Network.getParameters(getContext(), p);
                }
            };
            // The first request builds the queue with the fragment's context; add(), active() and
            // cancel() all check it the same way.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A timeout of 0, which HttpURLConnection treats as no limit, and -1 retries, so a
            // failed attempt is reported at once instead of being sent again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                makeText2.getView().setBackgroundResource(R.drawable.toast);
                makeText2.setGravity(17, 0, 0);
                makeText2.show();
                new DBHelper(getContext()).addTrack(getContext(), "119", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Asks the backend to confirm the transaction after the web step, posting "on" as "20" with
     * the stored transactionId. Every outcome opens a non-cancelable dialog whose buttons decide
     * where the user goes, so the fragment is never left without a choice on a recognised reply.
     */
    private void active() {
        try {
            final JSONObject p = new JSONObject();
            p.put("on", "20");
            p.put("alid", transactionId);
            // Uses the same endpoint as add(); only the "on" value and the "alid" field differ, so
            // the backend tells the two operations apart by those fields.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(String response) {
                    try {
                        // Failure detection matches add(), but the feedback is a dialog: Retry
                        // calls active() again with the same transactionId, and Close cancels the
                        // transaction and leaves.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                                dialog_builder.setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // There is no loading guard in active(), so each Retry
                                            // tap sends exactly one new confirmation request after
                                            // this dialog has been dismissed.
                                            active();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Network");
                                        } catch (Exception e) {
                                            try {
                                                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // cancel() is queued before popBackStack, so the
                                            // backend is asked to drop the transaction before the
                                            // screen leaves.
                                            cancel();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Network - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).show();
                                return;
                            }
                            // Reached only when the body was unusable while the device reports
                            // being online; same buttons as the network dialog, different message
                            // and track label.
                            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                            dialog_builder.setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        active();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server");
                                    } catch (Exception e) {
                                        try {
                                            final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                            makeText2.getView().setBackgroundResource(R.drawable.toast);
                                            makeText2.setGravity(17, 0, 0);
                                            makeText2.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server - Cancel");
                                    } catch (Exception e) {
                                        try {
                                            final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                            makeText2.getView().setBackgroundResource(R.drawable.toast);
                                            makeText2.setGravity(17, 0, 0);
                                            makeText2.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }).show();
                            return;
                        }
                        // The body is trimmed before parsing, as in the failure check, so
                        // surrounding whitespace from the server does not break the JSON.
                        JSONObject jResponse = new JSONObject(response.trim());
                        // "aid" is optional; when present it switches status 2 to the
                        // account-error path and status 0 to the verify path, and it is passed to
                        // Account in both.
                        String accountId = jResponse.has("aid") ? jResponse.getString("aid") : "";
                        // Recognised statuses are "1", "2", "3" and "0"; a reply with any other
                        // "s" value opens no dialog.
                        switch (jResponse.getString("s")) {
                            case "1":
                                AlertDialog.Builder dialog_builder1 = new AlertDialog.Builder(getContext());
                                dialog_builder1.setMessage(getResources().getString(R.string.gatewaySuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // Setting "ga" to "7" marks the completed payment;
                                            // mode 0 used in onViewCreated is the same as
                                            // MODE_PRIVATE here.
                                            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "7").apply();
                                            Drawer.show(getActivity());
                                            // Pops every back-stack entry down to and including
                                            // the one named "Gateway", which also removes this
                                            // fragment, before showing the next screen.
                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            // The extra-id values received in the arguments are
                                            // handed on so that Gateway.show can continue with the
                                            // same item.
                                            Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                            Drawer.get(getContext(), getActivity());
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Success");
                                        } catch (Exception e) {
                                            try {
                                                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Success - Error: " + e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).show();
                                break;
                            case "2":
                                // Status 2 has two meanings: with a non-empty "aid" the payment
                                // hit an account problem and the user is sent to that account;
                                // without it the payment is treated as pending.
                                if (!Util.isNull(accountId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Account" + (jResponse.has("pid") ? ": " + jResponse.getString("pid") : ""));
                                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                                    // The optional suffix replaces the literal text "paymentId" in
                                    // the resource string with "pid". For example, a resource
                                    // reading "ID paymentId" with pid 42 gives the suffix " (ID
                                    // 42)".
                                    dialog_builder.setMessage(getResources().getString(R.string.gatewayErrorAccount) + (jResponse.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jResponse.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("aid", accountId);
                                                Account account = new Account();
                                                account.setArguments(bundle);
                                                // commitAllowingStateLoss lets the transaction go
                                                // through even if the activity has already saved its
                                                // state, where a plain commit would throw.
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                            } catch (Exception e) {
                                                try {
                                                    final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                    makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                    makeText2.setGravity(17, 0, 0);
                                                    makeText2.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Account - Error: " + e.getMessage());
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }).show();
                                } else {
                                    // The pending path tracks the optional "pid" the same way and,
                                    // after OK, returns to Gateway.show like the success path,
                                    // without setting "ga".
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Pending" + (jResponse.has("pid") ? ": " + jResponse.getString("pid") : ""));
                                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                                    dialog_builder.setMessage(getResources().getString(R.string.gatewayPending) + (jResponse.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jResponse.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                // Unlike the success path, Drawer.get is not called
                                                // here; only the drawer is shown and the gateway
                                                // screen rebuilt.
                                                Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                            } catch (Exception e) {
                                                try {
                                                    final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                    makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                    makeText2.setGravity(17, 0, 0);
                                                    makeText2.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Pending - Error: " + e.getMessage());
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }).show();
                                }
                                break;
                            // Status 3 logs a server error with the optional "pid" and, after OK,
                            // opens the MessageList screen in R.id.fl.
                            case "3":
                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server" + (jResponse.has("pid") ? ": " + jResponse.getString("pid") : ""));
                                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                                dialog_builder.setMessage(getResources().getString(R.string.gatewayErrorServer) + (jResponse.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jResponse.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            Drawer.show(getActivity());
                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            // Added to the back stack with a null name, so a back
                                            // press returns to whatever remained after the
                                            // "Gateway" pop.
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                        } catch (Exception e) {
                                            try {
                                                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server - Error: " + e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).show();
                                break;
                            // Status 0 is a failed payment; "e", when present, carries the
                            // backend's reason.
                            case "0":
                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Failed" + (jResponse.has("e") ? ": " + jResponse.getString("e") : ""));
                                // With an "aid" the dialog shows "e" alone, and getString throws
                                // if "e" is absent, which falls to the outer catch. Without "aid"
                                // it shows gatewayFailed plus " (e)" when "e" exists.
                                AlertDialog.Builder dialog_builder2 = new AlertDialog.Builder(getContext()).setMessage(!Util.isNull(accountId) ? jResponse.getString("e") : getResources().getString(R.string.gatewayFailed) + (jResponse.has("e") ? " (" + jResponse.getString("e") + ")" : "")).setCancelable(false);
                                // The button reads gatewayVerify when an account id is present and
                                // OK otherwise, matching the two actions below.
                                dialog_builder2.setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // Verify opens the Account screen for the returned id
                                            // after clearing the gateway entries; OK only pops
                                            // this fragment.
                                            if (!Util.isNull(accountId)) {
                                                Drawer.show(getActivity());
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("aid", accountId);
                                                Account account = new Account();
                                                account.setArguments(bundle);
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                            } else
                                                getActivity().getSupportFragmentManager().popBackStack();
                                        } catch (Exception e) {
                                            try {
                                                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                                makeText2.getView().setBackgroundResource(R.drawable.toast);
                                                makeText2.setGravity(17, 0, 0);
                                                makeText2.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Failed - Error: " + e.getMessage());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }).show();
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception while parsing the reply or building a dialog closes the
                        // fragment without a message and only logs the error.
                        try {
                            getActivity().getSupportFragmentManager().popBackStack();
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The network check separates the two dialogs; their buttons behave
                        // exactly like those for an unusable body above.
                        if (!Network.isOnline(getContext())) {
                            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                            dialog_builder.setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        active();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Network");
                                    } catch (Exception e) {
                                        try {
                                            final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                            makeText2.getView().setBackgroundResource(R.drawable.toast);
                                            makeText2.setGravity(17, 0, 0);
                                            makeText2.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Network - Cancel");
                                    } catch (Exception e) {
                                        try {
                                            final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                            makeText2.getView().setBackgroundResource(R.drawable.toast);
                                            makeText2.setGravity(17, 0, 0);
                                            makeText2.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }).show();
                            return;
                        }
                        // An online device with a failed request gets the server-error dialog
                        // offering Retry or Close.
                        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getContext());
                        dialog_builder.setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    active();
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server");
                                } catch (Exception e) {
                                    try {
                                        final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                        makeText2.getView().setBackgroundResource(R.drawable.toast);
                                        makeText2.setGravity(17, 0, 0);
                                        makeText2.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    cancel();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error Server - Cancel");
                                } catch (Exception e) {
                                    try {
                                        final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                                        makeText2.getView().setBackgroundResource(R.drawable.toast);
                                        makeText2.setGravity(17, 0, 0);
                                        makeText2.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).show();
                    } catch (Exception e) {
                        try {
                            final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                            makeText2.getView().setBackgroundResource(R.drawable.toast);
                            makeText2.setGravity(17, 0, 0);
                            makeText2.show();
                            new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built from the same JSON used for the track-independent fields above, so the
                    // request always carries the transactionId as it was when active() ran.
                    return Network.getParameters(getContext(), p);
                }
            };
            // The queue may be null here if onDestroy has already run, in which case a new one is
            // built from the current context.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // Same single-attempt, no-limit policy as add(), so a slow confirmation is not sent
            // twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                final Toast makeText2 = Toast.makeText(getContext(), R.string.error, 0);
                makeText2.getView().setBackgroundResource(R.drawable.toast);
                makeText2.setGravity(17, 0, 0);
                makeText2.show();
                new DBHelper(getContext()).addTrack(getContext(), "119", "Active - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fire-and-forget request that posts "on" as "25" with the current transactionId; both
     * listeners are empty, so the outcome is never shown to the user.
     */
    private void cancel() {
        try {
            JSONObject p = new JSONObject();
            p.put("on", "25");
            p.put("alid", transactionId);
            // Nothing waits on this reply, so the callers pop the fragment right after queuing it.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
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
                    return Network.getParameters(getContext(), p);
                }
            };
            // Reuses the shared queue when present, which puts this request among the ones
            // onDestroy cancels.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                // Only building or queuing the request can fail here, and such a failure is logged
                // without a toast because the user is already leaving.
                new DBHelper(getContext()).addTrack(getContext(), "119", "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
