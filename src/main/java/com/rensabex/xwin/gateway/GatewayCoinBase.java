/*
 * Runs a payment through a web checkout. The payment details from the fragment's arguments are
 * posted to the backend, the checkout URL it returns opens in a WebView, and when that WebView
 * finishes a page on the backend's return address a second request confirms the transaction and a
 * dialog routes the user by status. update() uses the loading flag to block overlapping loads and
 * schedules add(). active() confirms and cancel() abandons the transaction id that add() stored.
 * All three requests share one lazily built Volley queue, which onDestroy empties.
 */
package com.rensabex.xwin.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
 * Arguments must carry ty, co, am and cu; eidty, eidsty and eid are optional and fall back to
 * empty strings, which keeps them present in the JSON sent by add() and non-null when passed to
 * Gateway.show. A missing argument bundle throws inside onViewCreated, so only the error toast
 * appears and no request is sent.
 */
public class GatewayCoinBase extends Fragment {
    /**
     * Spinner that update() shows and the reply paths of add() hide again; active() never touches
     * it.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Root view saved in onViewCreated. Every findViewById call goes through it, including calls
     * from Volley, WebView and timer callbacks, and onResume attaches the key listener to it.
     */
    private View view;
    /**
     * Its label switches between the network, server and generic retry texts depending on how
     * add() failed; pressing it calls update() again.
     */
    private Button retry;
    /**
     * Assigned and configured only when add() gets a status 1 reply.
     */
    private WebView webView = null;
    /**
     * Timer from a status 2 reply. The old one is cancelled before a new one starts, so at most
     * one can call update() when it finishes.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * transactionId starts empty and is filled from the alid field of a status 1 reply; the back
     * button calls cancel() only once it holds a value, and both active() and cancel() send it.
     * The other fields are read from the arguments once and re-sent unchanged with each add()
     * request.
     */
    private String transactionId = "", type, code, extraIdType, extraIdSubType, extraId, amount, currency;
    /**
     * Shared by add(), active() and cancel() and created by whichever sends first; onDestroy
     * cancels everything in it and sets it back to null, so a later send would build a fresh
     * queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update() and cleared once add()'s reply or error has been handled. While it is true,
     * update() calls from the retry button or the countdown do nothing, so at most one add()
     * request is outstanding at a time.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.gateway_coin_base, container, false);
    }

    /**
     * Reads the arguments, styles the header, wires the back and retry buttons and starts the
     * first load. An exception before the last step skips update(), so the screen shows the error
     * toast and sends no request.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            // Every tracking entry in this class uses the key "157" with a text naming the event;
            // this one marks that the screen was opened.
            new DBHelper(getContext()).addTrack(getContext(), "157", "Enter");
            // Resets the "ga" preference to "0" on entry; only the status 1 success path of
            // active() writes a different value ("12").
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();
            Bundle extras = getArguments();
            // A value read with getString is null when its key is absent, and JSONObject.put drops
            // a key whose value is null, so such a field is simply missing from the add() request
            // body.
            type = extras.getString("ty");
            code = extras.getString("co");
            extraIdType = extras.containsKey("eidty") ? extras.getString("eidty") : "";
            extraIdSubType = extras.containsKey("eidsty") ? extras.getString("eidsty") : "";
            extraId = extras.containsKey("eid") ? extras.getString("eid") : "";
            amount = extras.getString("am");
            currency = extras.getString("cu");
            // createFromAsset throws if the font cannot be loaded, which skips the rest of this
            // setup, including update(), and lands in the catch at the end of the method.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);
            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back button: while add() has stored a transaction id, the backend is told to
                    // cancel it before the fragment is popped. cancel() only queues a request and
                    // returns, so the pop follows at once without waiting for the backend.
                    try {
                        if (!Util.isNull(transactionId))
                            cancel();
                        getActivity().getSupportFragmentManager().popBackStack();
                        // This is logged after the pop call, but popBackStack is asynchronous, so
                        // getContext() is still available here.
                        new DBHelper(getContext()).addTrack(getContext(), "157", "Back");
                    } catch (Exception e) {
                        // Failures in the back handler show a centred toast with the app's toast
                        // background. The inner catch swallows anything thrown while showing it,
                        // so the click handler itself never throws.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "157", "Back - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // progressBar and retry must be assigned before update() runs, because update()
            // changes their visibility.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrying goes through update(), so the loading check ignores a tap made
                    // while a request is pending.
                    update();
                }
            });
            // The first load starts as soon as the view is set up.
            update();
        } catch (Exception e) {
            // Setup errors only toast and log; no request is started from this path.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "157", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each time the fragment resumes, the root view is made focusable and takes focus so that its
     * key listener receives hardware key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            view.setFocusableInTouchMode(true);
            // Key events go only to the focused view, so without this request the listener below
            // would not fire.
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Returns true only for the release of the back key, so this view reports that
                    // event as consumed. The press of the back key and every other key return
                    // false and continue to normal handling.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancelling every queued request stops Volley from delivering their listeners, so no add() or
     * active() callback touches this fragment's views or context after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The null check covers a fragment destroyed before any request was sent.
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        // The filter matches every request, so nothing in the queue survives.
                        return true;
                    }
                });
                // Clearing the field means a later send would create a new queue rather than reuse
                // this one.
                requestQueue = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches the screen to its loading state and schedules add(). The loading flag makes the
     * method do nothing while an earlier load is unfinished; for example, if a retry tap and a
     * finishing countdown arrive back to back on the main thread, only the first starts a request.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                // The rl panel, made visible by a status 1 reply, and the se panel, made visible
                // by a status 2 reply, are both hidden so neither earlier result stays on screen
                // during the reload.
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                view.findViewById(R.id.se).setVisibility(View.GONE);
                // Retry is hidden while loading so it never shows beside the spinner; the failure
                // paths of add() show it again.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // new Handler() binds to the looper of the calling thread, the main thread here,
                // so add() runs about 100 ms later on the UI thread, after this method has
                // returned.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        add();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "157", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts the payment details and handles the first reply. Status 1 stores the transaction id
     * and opens the returned checkout URL in the WebView; status 2 shows a countdown whose end
     * calls update() to try again; any other status shows the retry button. Replies that are
     * empty, contain DOCTYPE or are exactly 0 count as failures, as do Volley errors.
     */
    private void add() {
        try {
            // The JSON is built once here and turned into form fields by Network.getParameters
            // only when Volley asks getParams for the request body.
            final JSONObject parameters = new JSONObject();
            // Each request in this class carries its own on value: 42 here, 43 in active() and 25
            // in cancel().
            parameters.put("on", "42");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // This is checked before parsing. A reply that Util.isNull flags,
                                // one containing DOCTYPE (an HTML page rather than JSON) or the
                                // bare text 0 is a failure, and only then is the connection state
                                // used to choose the message.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    // Network.isOnline decides the label: offline gives the
                                    // network error text, otherwise the server error text. Both
                                    // paths clear loading so update() can run again.
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Error Server");
                                    }
                                } else {
                                    // A parse error, or a reply without an s field, throws and is
                                    // handled by the catch below, which shows the generic retry
                                    // label.
                                    final JSONObject jsonObject = new JSONObject(response.trim());
                                    // getString coerces non-string values, so a numeric s of 1 in
                                    // the JSON matches the "1" case just as a string would.
                                    switch (jsonObject.getString("s")) {
                                        case "1":
                                            // The id is stored before the WebView is set up, so
                                            // the back button can cancel this transaction even if
                                            // the checkout page never finishes loading. A status 1
                                            // reply without alid throws here and ends in the retry
                                            // catch.
                                            transactionId = jsonObject.getString("alid");
                                            webView = view.findViewById(R.id.wv);
                                            // The checkout page runs with JavaScript and DOM
                                            // storage enabled.
                                            webView.getSettings().setJavaScriptEnabled(true);
                                            webView.setWebChromeClient(new WebChromeClient());
                                            webView.getSettings().setDomStorageEnabled(true);
                                            // 0x00000000 is an ARGB value with zero alpha, so the
                                            // WebView background is fully transparent and the
                                            // layout behind it shows through until the page
                                            // paints.
                                            webView.setBackgroundColor(0x00000000);
                                            // Navigation policy for the checkout page: each
                                            // navigation the page makes is checked against the
                                            // activities that can view it, and a finished page on
                                            // the return address triggers active().
                                            webView.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                    // Older overload, called with a plain URL string.
                                                    // When no installed activity can view the URL it
                                                    // returns false, so the WebView loads it itself.
                                                    // When one of the matching activities belongs to the
                                                    // package compared below, the WebView also loads it,
                                                    // through loadUrl. Otherwise the URL is handed to
                                                    // another app and the WebView stays on its current
                                                    // page.
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                        if (activities.size() == 0) {
                                                            return false;
                                                        } else {
                                                            for (ResolveInfo resolveInfo : activities) {
                                                                // Matching this one package keeps the URL inside the
                                                                // WebView instead of launching that app.
                                                                if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                                    view.loadUrl(url);
                                                                    return true;
                                                                }
                                                            }
                                                            // Reached only when matching activities exist and
                                                            // none is from that package; startActivity lets the
                                                            // system choose the app that opens the URL.
                                                            getContext().startActivity(intent);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                    // Returning true tells the WebView not to navigate.
                                                    // It is also returned when the lookup or the launch
                                                    // throws, so such a link is neither opened elsewhere
                                                    // nor loaded here.
                                                    return true;
                                                }

                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                                    // Newer overload taking a WebResourceRequest; it
                                                    // makes the same decision using the request's URL.
                                                    // The version check guards getUrl(), which needs API
                                                    // 21; below that the method does nothing and returns
                                                    // true.
                                                    try {
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                            String url = request.getUrl().toString();
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                            List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, 0);
                                                            if (activities.size() == 0) {
                                                                return false;
                                                            } else {
                                                                for (ResolveInfo resolveInfo : activities) {
                                                                    if (resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                                                                        view.loadUrl(url);
                                                                        return true;
                                                                    }
                                                                }
                                                                getContext().startActivity(intent);
                                                            }
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                    return true;
                                                }

                                                @Override
                                                public void onPageFinished(WebView view, String url) {
                                                    // Called for every finished page, including the
                                                    // checkout pages themselves; only a URL starting
                                                    // with the return address below ends the WebView
                                                    // step.
                                                    super.onPageFinished(view, url);
                                                    try {
                                                        if (url.startsWith("http://203.0.113.10/android16/coinBase.jsp")) {
                                                            // The WebView parameter named view shadows the
                                                            // fragment's view field, hence the qualified
                                                            // GatewayCoinBase.this.view. The web view is hidden
                                                            // before active() starts confirming, so the user no
                                                            // longer sees the page.
                                                            GatewayCoinBase.this.view.findViewById(R.id.wv).setVisibility(View.GONE);
                                                            active();
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                            // The checkout URL comes from the reply's url field. A
                                            // missing field throws here after the WebView is
                                            // configured, and the catch then shows the retry label
                                            // while rl stays hidden.
                                            webView.loadUrl(jsonObject.getString("url"));
                                            // rl is shown only after loadUrl has been issued; the
                                            // spinner is hidden by the shared lines at the end of
                                            // onResponse.
                                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);
                                            break;
                                        // Status 2: the reply's ti field gives the countdown
                                        // length in milliseconds, shown in the se panel before
                                        // update() requests again.
                                        case "2":
                                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                            ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                            ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);
                                            // An older countdown is cancelled first, so repeated
                                            // status 2 replies never leave two timers that would
                                            // each call update() when they finish.
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                            // Ticks once per second. The total comes straight from
                                            // ti, so a missing or non-numeric value throws and
                                            // ends in the retry catch without starting any timer.
                                            countDownTimer = new CountDownTimer(jsonObject.getLong("ti"), 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    try {
                                                        // Minutes and seconds are taken within the hour: a
                                                        // ti of 125000 ms gives 125 s, so (125 % 3600) / 60
                                                        // = 2 and 125 % 60 = 5, shown as 02:05; whole hours
                                                        // are not included in the text.
                                                        long seconds = millisUntilFinished / 1000;
                                                        ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", (seconds % 3600) / 60, (seconds % 60)));
                                                    } catch (Exception ignored) {
                                                    }
                                                }

                                                // By the time the timer ends, loading has already
                                                // been cleared at the end of onResponse, so this
                                                // update() sends a new request unless another load
                                                // is pending.
                                                public void onFinish() {
                                                    update();
                                                }
                                            };
                                            countDownTimer.start();
                                            // The se panel is shown only here; update() is what
                                            // hides it again.
                                            view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);
                                            // This is logged as an error even though the screen
                                            // recovers on its own when the countdown ends.
                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Error Security");
                                            break;
                                        // Any other status, including 0 given inside the JSON,
                                        // only offers the retry button.
                                        default:
                                            retry.setText(R.string.retry);
                                            retry.setVisibility(View.VISIBLE);
                                            // Here and in the catch below, the spinner and loading
                                            // are left to the shared lines after the switch.
                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Error");
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // Parse and field errors end here with the generic retry label.
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                            // These lines run after every path through onResponse, including the
                            // failure branches that already did the same, so once a reply arrives
                            // the spinner is hidden and update() is enabled again.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        // Volley reports timeouts, connection failures and HTTP error codes here,
                        // and the same offline-or-server choice used for an unusable reply decides
                        // the label. Unlike onResponse, this listener clears loading only inside
                        // those two branches.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    // loading is cleared in each branch so the retry button's
                                    // update() can run again.
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while it builds the body, so getContext() is read at send
                    // time, not when the request object was created.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue is created lazily and reused by every send in this fragment until
            // onDestroy clears it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A 0 ms initial timeout leaves Volley's HTTP stack waiting with no time limit, and -1
            // retries means DefaultRetryPolicy allows no second attempt, so a failed send goes
            // straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley runs the request on its worker threads but delivers both listeners on the
            // main thread, where they change views directly.
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "157", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Confirms the transaction stored by add() once the WebView reaches the return address, then
     * shows a non-cancelable dialog chosen by the reply's s field: 1 success, 0 failed, 2 account
     * error or pending depending on aid, 3 server error. Unusable replies and Volley errors show a
     * dialog that offers to run active() again or to cancel the transaction and leave.
     */
    private void active() {
        try {
            final JSONObject parameters = new JSONObject();
            // Only the transaction id is sent here; the payment details were sent by add().
            parameters.put("on", "43");
            parameters.put("alid", transactionId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // This is the same unusable-reply test as in add(), but failures
                                // here open a dialog instead of the retry button.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        // setCancelable(false) blocks the back key and outside
                                        // taps, so the dialog closes only through one of its two
                                        // buttons.
                                        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.error_network))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Retry dismisses the dialog and sends the same
                                                        // confirmation again with the unchanged
                                                        // transactionId; repeated failures reopen this
                                                        // dialog.
                                                        try {
                                                            dialog.dismiss();
                                                            active();
                                                            // Tracking is written after active() has queued the
                                                            // new request; the label names the failure that led
                                                            // to the retry.
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Network");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Close gives up on the transaction: cancel() queues
                                                        // the cancellation and the fragment is popped
                                                        // without waiting for its result.
                                                        try {
                                                            dialog.dismiss();
                                                            cancel();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Network - Cancel");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // Server-side variant of the dialog above; only the
                                        // message and the tracking texts differ.
                                        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.error_server))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            active();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            cancel();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server - Cancel");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                                .show();
                                    }
                                } else {
                                    // Past the unusable-reply check the body must be JSON with an
                                    // s field; otherwise the catch at the end pops this fragment.
                                    final JSONObject jsonObject = new JSONObject(response.trim());
                                    // aid is optional. An empty accountId selects the generic
                                    // wording and navigation in the status 0 and 2 branches below.
                                    final String accountId = jsonObject.has("aid") ? jsonObject.getString("aid") : "";
                                    // A status outside 0 to 3 matches no case, so no dialog
                                    // appears and the hidden WebView remains the last state of
                                    // this screen.
                                    switch (jsonObject.getString("s")) {
                                        case "1":
                                            // Status 1 success: the OK button leads back to the
                                            // gateway screen rather than staying on this fragment.
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.gatewaySuccessMessage))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                // The dialog is dismissed first, then the
                                                                // preference, drawer and back stack changes follow
                                                                // in order; an exception at any step skips the rest
                                                                // and shows the toast.
                                                                dialog.dismiss();
                                                                // The success path marks the "ga" preference with
                                                                // "12", replacing the "0" written on entry.
                                                                getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "12").apply();
                                                                Drawer.show(getActivity());
                                                                // Pops every back stack entry down to and including
                                                                // the newest one named Gateway; if no entry has that
                                                                // name, nothing is popped. Gateway.show then reopens
                                                                // the gateway with the same extra id values this
                                                                // fragment received, and Drawer.get runs last.
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                                Drawer.get(getContext(), getActivity());
                                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Success");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Success - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .show();
                                            break;
                                        // Status 0 failed: the reply's optional e text is logged,
                                        // and the dialog's wording depends on whether aid came
                                        // back.
                                        case "0": {
                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Failed" + (jsonObject.has("e") ? ": " + jsonObject.getString("e") : ""));
                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                                            // With an account id, the server's e text is the whole
                                            // message. Without one, the generic failure text is
                                            // used and e, when present, is appended in
                                            // parentheses.
                                            builder.setMessage(!Util.isNull(accountId) ? jsonObject.getString("e") : getResources().getString(R.string.gatewayFailed) + (jsonObject.has("e") ? " (" + jsonObject.getString("e") + ")" : ""))
                                                    .setCancelable(false);
                                            // The button shows the verify label when an account id
                                            // is present and OK otherwise, matching the two
                                            // actions below.
                                            builder.setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        // With an account id, the Gateway entries are popped
                                                        // and an Account fragment for that id replaces
                                                        // R.id.fl. Without one, only the top back stack
                                                        // entry is popped.
                                                        if (!Util.isNull(accountId)) {
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("aid", accountId);
                                                            Account account = new Account();
                                                            account.setArguments(bundle);
                                                            // commitAllowingStateLoss does not throw when the
                                                            // activity has already saved its state; the
                                                            // transaction may then be lost when the activity is
                                                            // restored.
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                        } else
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Failed - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            });
                                            builder.show();
                                        }
                                        break;
                                        // Status 2 splits on aid. With an account id it is an
                                        // account error that opens the Account screen; without one
                                        // the payment is reported as pending and the gateway
                                        // screen is shown again.
                                        case "2":
                                            if (!Util.isNull(accountId)) {
                                                // The payment id, when present, is appended to the
                                                // tracking text as well as to the dialog.
                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Account" + (jsonObject.has("pid") ? ": " + jsonObject.getString("pid") : ""));
                                                // When pid is present, every occurrence of the
                                                // literal text paymentId in the gatewayPaymentId
                                                // string is replaced by it, and the result is
                                                // appended in parentheses.
                                                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                        .setMessage(getResources().getString(R.string.gatewayErrorAccount) + (jsonObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jsonObject.getString("pid")) + ")" : ""))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    dialog.dismiss();
                                                                    // This is the same navigation as a status 0 failure
                                                                    // with an account id: the Gateway entries go, and
                                                                    // Account opens with aid as its only argument.
                                                                    Drawer.show(getActivity());
                                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("aid", accountId);
                                                                    Account account = new Account();
                                                                    account.setArguments(bundle);
                                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                                } catch (Exception e) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Account - Error: " + e.getMessage());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        .show();
                                            } else {
                                                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Pending" + (jsonObject.has("pid") ? ": " + jsonObject.getString("pid") : ""));
                                                // Pending wording, with the same payment id suffix
                                                // as the account-error message above.
                                                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                        .setMessage(getResources().getString(R.string.gatewayPending) + (jsonObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jsonObject.getString("pid")) + ")" : ""))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    dialog.dismiss();
                                                                    // Unlike the success path, pending neither writes
                                                                    // the ga preference nor calls Drawer.get; it only
                                                                    // reopens the gateway with the same extra ids.
                                                                    Drawer.show(getActivity());
                                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                    Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                                } catch (Exception e) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Pending - Error: " + e.getMessage());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        .show();
                                            }
                                            break;
                                        // Status 3 is a server error: the message gets the payment
                                        // id suffix when pid is present, and OK leaves the gateway
                                        // for the message list.
                                        case "3":
                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server" + (jsonObject.has("pid") ? ": " + jsonObject.getString("pid") : ""));
                                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.gatewayErrorServer) + (jsonObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", jsonObject.getString("pid")) + ")" : ""))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                dialog.dismiss();
                                                                Drawer.show(getActivity());
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                // MessageList replaces R.id.fl and is added to the
                                                                // back stack without a name, so back returns to
                                                                // whatever remained after the Gateway pop.
                                                                getActivity().getSupportFragmentManager()
                                                                        .beginTransaction()
                                                                        .replace(R.id.fl, new MessageList())
                                                                        .addToBackStack(null)
                                                                        .commitAllowingStateLoss();
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .show();
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while handling the reply, such as invalid JSON or
                                // a missing s field, pops this fragment instead of showing a
                                // dialog.
                                try {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Volley errors for the confirmation get the same retry-or-close dialogs
                        // as an unusable reply, picked by Network.isOnline.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.error_network))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        active();
                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Network");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Network - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                } else {
                                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.error_server))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        active();
                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error Server - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            } catch (Exception e) {
                                // If building the dialog throws, a toast and a tracking entry are
                                // the fallback.
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the same queue as add(), so onDestroy's cancelAll also covers a
            // confirmation still in flight; its listeners arrive on the main thread, where the
            // dialogs are built.
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "157", "Active - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Tells the backend to drop the transaction stored by add(). The request is fire-and-forget:
     * both listeners are empty, so neither success nor failure reaches the user, and only an
     * exception while building or queuing the request is logged.
     */
    private void cancel() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            // cancel() itself does not check the id. The back button checks it first, and the
            // close buttons appear only inside active(), which runs after a status 1 reply has
            // stored one.
            parameters.put("alid", transactionId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        // The reply is not used; callers pop the fragment right after queuing this
                        // request.
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                // Failures are only logged, with no toast, so the back and close paths still go on
                // to pop the fragment.
                new DBHelper(getContext()).addTrack(getContext(), "157", "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
