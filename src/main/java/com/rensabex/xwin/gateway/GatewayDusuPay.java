/*
 * Runs one payment screen as a fragment. On view creation it copies the payment details from its
 * arguments, then update() chooses which amount and currency to quote, and add() posts them to the
 * account endpoint as operation 45. A status 1 reply stores the returned transaction id and
 * reveals the payment layout. A status 2 reply shows a countdown panel whose end calls update()
 * again, and other failures show the retry button. active() posts operation 46 with the stored
 * transaction id and a payment id and routes the user by the returned status, and cancel() posts
 * operation 25 for the same id; all three share one Volley queue that onDestroy empties.
 */
package com.rensabex.xwin.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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

import java.util.Map;

import org.json.JSONObject;

/**
 * Most entry points wrap their body in a try/catch that shows an error toast and writes a track
 * row holding the exception message. onResume and onDestroy ignore their exceptions, and cancel()
 * only writes the track row.
 */
public class GatewayDusuPay extends Fragment {

    /**
     * transactionId starts empty and is filled from the "alid" field of a status 1 reply in add().
     * active() and cancel() both send it, and the back button calls cancel() only once Util.isNull
     * no longer flags it.
     */
    private String merchantId = "YOUR_MERCHANT_ID", environment = "sandbox", transactionId = "";
    /**
     * Copied from the fragment arguments in onViewCreated. The three extra ids fall back to ""
     * when their keys are absent, while the rest come from getString and are null if missing.
     * type, code, amount and currency are sent unchanged by add(), and the two *Default values
     * drive the currency choice in update().
     */
    private String type, code, extraIdType, extraIdSubType, extraId, amount, amountDefault, currency, currencyDefault;
    private View view;
    /**
     * Holds the single lockout countdown. add() cancels any running timer before it starts a new
     * one, so at most one timer is ticking.
     */
    private CountDownTimer countDownTimer = null;
    private AVLoadingIndicatorView progressBar;
    /**
     * The retry button also serves as the error message: before it is shown, its text is set to
     * the network, server or plain retry string, and a click reruns update().
     */
    private Button retry;

    /**
     * Created by whichever of add(), active() or cancel() runs first and reused after that.
     * onDestroy cancels everything in it and drops it.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set when update() starts a request and cleared once add()'s reply or error has been handled,
     * so a retry tap or a finished countdown during a running request does nothing.
     */
    private boolean loading = false;

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the title views, the back image, the progress bar, the retry button,
        // the payment layout (rl) and the lockout panel (se) that the methods below toggle.
        return layoutInflater.inflate(R.layout.gateway_dusu_pay, container, false);
    }

    /**
     * Wires the views and starts the first request. Any exception here, including a missing
     * arguments bundle, skips the remaining setup and ends in the error toast.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field so that update(), the response listeners and the countdown can find
        // child views after this method has returned.
        this.view = view;

        try {
            // Writes an "Enter" track row under tag "163"; every track row in this class uses this
            // same tag, and the second string names the event.
            new DBHelper(getContext()).addTrack(getContext(), "163", "Enter");
            // Resets the "ga" preference to "0" on entry; the success dialog in active() later
            // sets it to "13".
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();

            // If getArguments() returns null, the first getString throws and lands in the outer
            // catch, so none of the listeners below are set.
            Bundle arguments = getArguments();
            type = arguments.getString("ty");
            code = arguments.getString("co");
            // The containsKey checks give "" instead of null, so these keys stay in the request
            // JSON; org.json's put with a null value removes the key instead. The same values are
            // later passed to Gateway.show.
            extraIdType = arguments.containsKey("eidty") ? arguments.getString("eidty") : "";
            extraIdSubType = arguments.containsKey("eidsty") ? arguments.getString("eidsty") : "";
            extraId = arguments.containsKey("eid") ? arguments.getString("eid") : "";
            amount = arguments.getString("am");
            amountDefault = arguments.getString("amd");
            currency = arguments.getString("cu");
            currencyDefault = arguments.getString("cud");

            // The same asset font is loaded again in add() for the lockout panel's labels.
            Typeface Condensed_Bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(Condensed_Bold);
            ((TextView) view.findViewById(R.id.de)).setTypeface(Condensed_Bold);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                // Back image: if a transaction is open, it queues the server-side cancel, then
                // leaves the screen.
                @Override
                public void onClick(View v) {
                    try {
                        // Only a transaction already opened by add() is cancelled, and the cancel
                        // request is queued before the fragment is popped.
                        if (!Util.isNull(transactionId)) {
                            cancel();
                        }
                        // Pops only the top back-stack entry, which returns to whatever screen was
                        // shown before this one.
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "163", "Back");
                    } catch (Exception e) {
                        try {
                            // Error toast, using the app's toast background and centred on screen;
                            // every catch in this class that shows a toast uses this same block.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // The "Back - Error" prefix separates this failure from the other
                            // track rows that share the tag.
                            new DBHelper(getContext()).addTrack(getContext(), "163", "Back - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            retry = (Button) view.findViewById(R.id.re);
            // Retry reruns update(), which does nothing while loading is still true.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // The first request starts as soon as the views are wired.
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Re-applied each time the fragment resumes, because the key listener only receives events
     * while the root view holds focus.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The root view has to be focusable in touch mode and hold focus for its key listener
            // to receive hardware key events.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            // Swallow the hardware back key
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns true only for the release of the back key. The press event and every
                    // other key return false and go on to normal handling.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels outstanding network work when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (requestQueue != null) {
                // The filter accepts every request, so pending add(), active() or cancel() calls
                // are cancelled and Volley does not deliver their responses to the listeners.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Cleared so that a later request would create a new queue rather than reuse the
                // cancelled one.
                requestQueue = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts the screen into its loading state and, after a short delay, chooses the amount and
     * currency to quote and passes them to add(). It is called on start, from the retry button and
     * when the lockout countdown ends.
     */
    private void update() {
        try {
            // The flag turns overlapping calls into no-ops until add()'s response handling clears
            // it.
            if (!loading) {
                loading = true;

                // Hides both the lockout panel (se) and the payment layout (rl), so only the
                // progress bar is visible while waiting.
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The Handler posts to the current thread's looper, so the currency choice and the
                // request run 100 ms after the loading state above has been set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String newAmount, newCurrency;

                            // A null currencyDefault makes this switch throw a
                            // NullPointerException, which the catch below turns into the error
                            // toast.
                            switch (currencyDefault) {
                                case "GHS":
                                case "KES":
                                case "NGN":
                                case "RWF":
                                case "TZS":
                                case "UGX":
                                case "USD":
                                case "XAF":
                                case "ZAR":
                                    // For the listed default currencies, the default amount is
                                    // sent with its grouping commas removed. For example,
                                    // amountDefault "1,250.50" with KES becomes "1250.50" and KES.
                                    newAmount = amountDefault.replaceAll(",", "");
                                    newCurrency = currencyDefault;
                                    break;
                                default:
                                    // Any other default currency falls back to the main amount
                                    // only when that currency is EUR, so "20" and "EUR" pass
                                    // through unchanged. For anything else, both quoted values go
                                    // out as empty strings.
                                    if (currency.equals("EUR")) {
                                        newAmount = amount;
                                        newCurrency = currency;
                                    } else {
                                        newAmount = "";
                                        newCurrency = "";
                                    }
                                    break;
                            }

                            // The chosen pair goes out as dpam/dpcu alongside the original amount
                            // and currency, never in place of them.
                            add(newAmount, newCurrency);
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, 100L);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds and queues the operation 45 POST that opens a transaction. Once any reply arrives,
     * the listener hides the progress bar and clears loading, whatever the body held.
     */
    private void add(final String newAmount, final String newCurrency) {
        try {
            final JSONObject parameters = new JSONObject();
            // "on" selects the server operation: 45 here, 46 in active() and 25 in cancel(), all
            // posted to the same endpoint.
            parameters.put("on", "45");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            parameters.put("dpam", newAmount);
            parameters.put("dpcu", newCurrency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);

            // Volley delivers both listeners on the main thread, which is why they can change
            // views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty body, an HTML page (anything containing DOCTYPE) or a bare "0"
                        // counts as a failure. Network.isOnline then decides whether the retry
                        // button shows the network or the server error.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "163", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "163", "Error Server");
                            }
                        } else {
                            // Otherwise the body must be a JSON object with a status string "s". A
                            // parse error or a missing "s" lands in the catch below, which shows
                            // the plain retry label.
                            final JSONObject responseObject = new JSONObject(response.trim());
                            switch (responseObject.getString("s")) {
                                case "1":
                                    getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");
                                    // Status 1: the returned "alid" becomes transactionId, which
                                    // active() and cancel() send and which makes the back button
                                    // cancel on exit.
                                    transactionId = responseObject.getString("alid");

                                    // Reveals the payment layout that update() hid.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    break;
                                case "2":
                                    // Status 2: a lockout panel with a countdown whose length in
                                    // milliseconds comes from "ti".
                                    Typeface Condensed_Bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(Condensed_Bold);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(Condensed_Bold);

                                    // Stops any earlier countdown, so a repeated status 2 reply
                                    // does not leave two timers that each call update().
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    // Ticks every 1000 ms. A missing or non-numeric "ti" throws
                                    // here and ends in the catch that shows the retry label.
                                    countDownTimer = new CountDownTimer(responseObject.getLong("ti"), 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            try {
                                                // Formats the remaining time as minutes and seconds:
                                                // 125000 ms gives 125 seconds, then (125 % 3600) /
                                                // 60 = 2 and 125 % 60 = 5, shown as "02:05". Whole
                                                // hours are dropped by the % 3600, so 3725 seconds
                                                // also shows "02:05".
                                                long seconds = millisUntilFinished / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(
                                                        String.format("%02d:%02d", (seconds % 3600) / 60, (seconds % 60)));
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        public void onFinish() {
                                            // When the countdown ends, the whole request is
                                            // retried from the loading state.
                                            update();
                                        }
                                    };
                                    countDownTimer.start();

                                    // Shows the lockout panel and keeps retry hidden, because the
                                    // timer calls update() on its own.
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);

                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Error Security");
                                    break;
                                default:
                                    // Any other status shows the retry button with its plain
                                    // label.
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);

                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Error");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // Reached for a malformed body or a missing status, and handled like
                            // an unknown status.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }

                    // Runs after every path above, including the catch, so the progress bar is
                    // hidden and update() is allowed again whatever the body held.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    try {
                        // For a transport or HTTP failure, the same network-or-server split picks
                        // the retry label.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "163", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "163", "Error Server");
                        }
                    } catch (Exception e1) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e1.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Volley calls getParams when it builds the request body, so the form fields come
                // from Network.getParameters applied to this JSON object at send time.
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Created lazily; the same queue serves add(), active() and cancel() until onDestroy
            // clears it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // DefaultRetryPolicy with a zero initial timeout, -1 retries and a backoff of 1. A
            // retry count below one gives Volley no second attempt after a timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "163", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts operation 46 to confirm the transaction opened by add() with the given payment id,
     * then routes the user by the reply's status. Failures here appear in dialogs that cannot be
     * dismissed without a choice: Retry calls active() again with the same payment id, and Close
     * cancels the transaction on the server and leaves the screen.
     */
    private void active(final String paymentId) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "46");
            // Sends whatever transactionId holds, which is the "alid" from add()'s status 1 reply.
            parameters.put("alid", transactionId);
            parameters.put("pid", paymentId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Uses the same failure test as add(): an empty body, an HTML page or a
                        // bare "0".
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                // setCancelable(false) means the back key and outside touches do
                                // not close the dialog; the user has to pick Retry or Close.
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.error_network))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.retry),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            // Starts a new request with the same payment id, so
                                                            // each failed attempt can bring up another dialog.
                                                            active(paymentId);
                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Network");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.close),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            // Close cancels the open transaction on the server
                                                            // before popping this screen.
                                                            cancel();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Network - Cancel");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                        .show();
                            } else {
                                // Server-side failure: the same Retry and Close choices, with the
                                // server error text.
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.error_server))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.retry),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            active(paymentId);
                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.close),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        try {
                                                            dialog.dismiss();
                                                            cancel();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server - Cancel");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    }
                                                })
                                        .show();
                            }
                        } else {
                            final JSONObject responseObject = new JSONObject(response.trim());
                            // "aid" is optional. When it is present, the failure and status 2
                            // paths send the user to that account instead of back.
                            String accountId = responseObject.has("aid") ? responseObject.getString("aid") : "";
                            switch (responseObject.getString("s")) {
                                // Status 0: the payment failed. The server's "e" text, when
                                // present, is appended to the track row.
                                case "0":
                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Failed" + (responseObject.has("e") ? ": " + responseObject.getString("e") : ""));

                                    // With an account id, the server's "e" text is the whole
                                    // message and the button shows the verify label. Without one,
                                    // the generic failure text is shown with "e" in parentheses
                                    // when present, so an "e" of "declined" gives "<failed text>
                                    // (declined)".
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(!Util.isNull(accountId) ? responseObject.getString("e") : getResources().getString(R.string.gatewayFailed) + (responseObject.has("e") ? " (" + responseObject.getString("e") + ")" : ""))
                                            .setCancelable(false)
                                            .setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        // Verify opens the account screen; plain OK only
                                                        // leaves this screen.
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                dialog.dismiss();

                                                                if (!Util.isNull(accountId)) {
                                                                    Drawer.show(getActivity());
                                                                    // Flag 1 is
                                                                    // FragmentManager.POP_BACK_STACK_INCLUSIVE, so every
                                                                    // entry down to and including the one named
                                                                    // "Gateway" is removed before the account screen is
                                                                    // added.
                                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);

                                                                    Bundle arguments = new Bundle();
                                                                    arguments.putString("aid", accountId);
                                                                    Account account = new Account();
                                                                    account.setArguments(arguments);

                                                                    // commitAllowingStateLoss lets the transaction
                                                                    // commit even after the activity has saved its
                                                                    // state; that change is then not restored with the
                                                                    // saved state.
                                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                                } else {
                                                                    // With no account id, just leaves this screen.
                                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                                }
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();

                                                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Failed - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    })
                                            .show();
                                    break;
                                // Status 1: the payment succeeded, and OK returns to the gateway
                                // list.
                                case "1":
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewaySuccessMessage))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                dialog.dismiss();

                                                                // Marks the "ga" preference "13", replacing the "0"
                                                                // written on entry.
                                                                getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "13").apply();
                                                                Drawer.show(getActivity());
                                                                // Clears the gateway stack first. Gateway.show then
                                                                // receives the same extra ids this screen was given,
                                                                // and Drawer.get is called with the current context
                                                                // and activity.
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);
                                                                Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                                Drawer.get(getContext(), getActivity());

                                                                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Success");
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();

                                                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Success - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    })
                                            .show();
                                    break;
                                // Status 2 splits on the account id. With one, the user is sent to
                                // that account; without one, the payment is reported as pending
                                // and the gateway screen is shown again.
                                case "2":
                                    if (!Util.isNull(accountId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Account" + (responseObject.has("pid") ? ": " + responseObject.getString("pid") : ""));

                                        // The payment id goes into the gatewayPaymentId text by
                                        // replacing each "paymentId" token. replaceAll reads its
                                        // replacement string with regex rules, so a "$" or "\"
                                        // inside pid is interpreted rather than copied.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.gatewayErrorAccount) + (responseObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseObject.getString("pid")) + ")" : ""))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    dialog.dismiss();

                                                                    Drawer.show(getActivity());
                                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);

                                                                    Bundle arguments = new Bundle();
                                                                    arguments.putString("aid", accountId);
                                                                    Account account = new Account();
                                                                    account.setArguments(arguments);

                                                                    // Opens the account screen for the returned id in
                                                                    // the main content container.
                                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                                } catch (Exception e) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();

                                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Account - Error: " + e.getMessage());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                        })
                                                .show();
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Pending" + (responseObject.has("pid") ? ": " + responseObject.getString("pid") : ""));

                                        // Pending uses the same payment id text as the account
                                        // error above.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.gatewayPending) + (responseObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseObject.getString("pid")) + ")" : ""))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(android.R.string.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                try {
                                                                    dialog.dismiss();

                                                                    Drawer.show(getActivity());
                                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);
                                                                    // Shows the gateway screen again with the extra ids
                                                                    // this screen received.
                                                                    Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                                } catch (Exception e) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();

                                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Pending - Error: " + e.getMessage());
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }
                                                            }
                                                        })
                                                .show();
                                    }
                                    break;
                                // Status 3: logged with the payment id, and OK clears the gateway
                                // stack and opens MessageList.
                                case "3":
                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server" + (responseObject.has("pid") ? ": " + responseObject.getString("pid") : ""));

                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewayErrorServer) + (responseObject.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", responseObject.getString("pid")) + ")" : ""))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            try {
                                                                dialog.dismiss();

                                                                Drawer.show(getActivity());
                                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);
                                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                            } catch (Exception e) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();

                                                                    new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server - Error: " + e.getMessage());
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        }
                                                    })
                                            .show();
                                    // Any other status value matches no case, so no dialog appears
                                    // and the screen stays as it is.
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // A malformed reply or a missing field leaves this screen directly,
                            // without showing a dialog.
                            getActivity().getSupportFragmentManager().popBackStack();
                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    try {
                        // Transport failures get the same Retry and Close dialogs as an empty
                        // reply.
                        if (!Network.isOnline(getContext())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error_network))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.retry),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        active(paymentId);
                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Network");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        // Close cancels the transaction before leaving, as
                                                        // in the empty reply branch.
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Network - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                    .show();
                        } else {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(R.string.error_server))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.retry),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        active(paymentId);
                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.close),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        cancel();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                        new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error Server - Cancel");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            })
                                    .show();
                        }
                    } catch (Exception e1) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e1.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Form fields are built from this call's JSON object when Volley sends the
                // request.
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Same single-attempt retry policy as add().
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "163", "Active - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Queues a POST of operation 25 with the current transactionId. Both listeners are empty, so
     * neither success nor failure changes the screen, and an error while building the request is
     * only logged.
     */
    private void cancel() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            parameters.put("alid", transactionId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                // The reply is ignored; the caller leaves the screen without waiting for it.
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                }
            }) {
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Same single-attempt retry policy as the other two requests.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "163", "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
