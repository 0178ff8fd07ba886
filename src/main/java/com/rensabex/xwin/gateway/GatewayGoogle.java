/*
 * Runs one in-app purchase for a payment whose type, code, amount and currency arrive in the
 * fragment arguments. add posts these to the server. When the reply has "s" "1", it holds a
 * transaction id and a SKU: a BillingClient then connects, consumes any purchases left over, and
 * launches the purchase flow with that id attached as the account identifier. When the reply has
 * "s" "2", a countdown runs and calls update again when it ends. A finished purchase reaches
 * handlePurchase through purchasesUpdatedListener; it is consumed and reported by active, whose
 * reply decides the next screen, and cancel tells the server an attempt was given up. The
 * callbacks share transactionId, billingClient, requestQueue and loading, and onStop drops the
 * request queue and the billing connection.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be created with an arguments Bundle, because onViewCreated reads it without a null check.
 * Every callback below reaches back through getContext and getActivity, which return null once the
 * fragment is detached. In that case the surrounding catch blocks swallow the failure instead of
 * crashing. Every tracking entry written through DBHelper.addTrack uses the same tag "98" followed
 * by a short text, so log lines from this screen can be grouped by that tag.
 */
public class GatewayGoogle extends Fragment {
    /**
     * Root view kept from onViewCreated. update, add, onResume and the countdown look up child
     * views through it, so none of them may run before onViewCreated has stored it; a null here
     * throws inside their try blocks.
     */
    private View view;
    /**
     * Sent unchanged as "ty" in the add request. Read with getString, so it is null if the
     * argument is absent.
     */
    private String type;
    private String code;
    /**
     * The three extra id fields default to "" when their argument key is absent. They are sent
     * with add, and after a successful or pending activation they are handed to Gateway.show to
     * rebuild the previous screen.
     */
    private String extraIdType;
    private String extraIdSubType;
    private String extraId;
    /**
     * The progress indicator and the retry button are shown in turn. update shows the indicator
     * and hides retry; each failure path of add hides the indicator and shows retry with a message
     * that says what went wrong.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private String amount;
    private String currency;
    /**
     * Server-assigned id for the current purchase attempt. It stays "" until add receives "s" "1".
     * It is attached to the billing flow as the account identifier, so the purchase returned later
     * carries it back into active. cancel sends whatever value it holds at the time of the call.
     */
    private String transactionId = "";
    /**
     * Created in case "1" of add, after the server has issued a transaction id. onStop ends it and
     * nulls it. handlePurchase calls consumeAsync on it, so it must be non-null whenever a
     * purchase is handled; otherwise the call throws into that method's catch.
     */
    private BillingClient billingClient = null;
    /**
     * Holds at most one running countdown: case "2" of add cancels any earlier timer before
     * starting a new one. The timer is never cancelled in onStop, so it can still fire update
     * after the screen is stopped.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Created lazily by whichever of add, active or cancel runs first. onStop cancels everything
     * queued and sets it to null, and the next request builds a fresh queue from the current
     * context.
     */
    private RequestQueue requestQueue = null;
    /**
     * Re-entry guard for update: true from the moment update starts until a reply or error of the
     * add request has been handled. It keeps retry clicks and timer expiry from stacking duplicate
     * add requests.
     */
    private boolean loading = false;

    /**
     * Receives the outcome of launchBillingFlow. It handles three cases: success, cancellation by
     * the user, and any other response code. All dialogs it shows are non-cancelable, so the user
     * must press the button, which always leaves this screen.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            try {
                // On OK, only the first purchase in the list is passed on, with consume "0":
                // failures are toasted to the user and the server's reply to active is shown. A
                // null or empty list does nothing and leaves the screen as it is.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases != null && purchases.size() > 0) {
                        handlePurchase(purchases.get(0), "0");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayCanceled)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                // cancel uses transactionId, which add has already set at this
                                // point, because the billing flow is only launched after case "1".
                                cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                                new DBHelper(getContext()).addTrack(getContext(), "98", "onPurchasesUpdated - Cancel");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "onPurchasesUpdated - Cancel - Error: " + e.getMessage());
                                } catch (Exception ignored) {}
                            }
                        }
                    }).show();
                } else {
                    // Any other response code shows the library's debug message as-is. Unlike the
                    // cancel branch, the dialog only pops the fragment and does not call cancel.
                    new AlertDialog.Builder(getContext()).setMessage(billingResult.getDebugMessage()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                getActivity().getSupportFragmentManager().popBackStack();
                                new DBHelper(getContext()).addTrack(getContext(), "98", "onPurchasesUpdated - Invalid");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "onPurchasesUpdated - Invalid - Error: " + e.getMessage());
                                } catch (Exception ignored) {}
                            }
                        }
                    }).show();
                }
            } catch (Exception e) {
                // Reached, for example, when getContext returns null because the fragment is
                // already detached. The toast and log are themselves wrapped, so a second failure
                // is ignored.
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "98", "onPurchasesUpdated - Error: " + e.getMessage());
                } catch (Exception ignored) {}
            }
        }
    };

    /**
     * Inflates without attaching to the container; the fragment manager adds the returned view
     * itself.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gateway_google, container, false);
    }

    /**
     * Runs once the layout exists, stores the root view, reads the arguments, wires the two
     * buttons and starts the first add request through update. Any exception along the way shows a
     * generic error toast and skips the remaining setup, including that first request.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            // An "Enter" track entry marks each time this screen opens. The preference "ga" is
            // reset to "0" here; the success path of active later sets it to "3".
            new DBHelper(getContext()).addTrack(getContext(), "98", "Enter");
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();

            // getArguments returns null when no Bundle was supplied. The next line then throws,
            // the outer catch shows the error toast, and update is never reached, so no request is
            // made.
            Bundle bundle = getArguments();
            type = bundle.getString("ty");
            code = bundle.getString("co");
            // The extra id keys are optional: containsKey decides between the stored value and "".
            // For example, a Bundle with only "eid" gives extraIdType "", extraIdSubType "" and
            // the stored extraId.
            extraIdType = bundle.containsKey("eidty") ? bundle.getString("eidty") : "";
            extraIdSubType = bundle.containsKey("eidsty") ? bundle.getString("eidsty") : "";
            extraId = bundle.containsKey("eid") ? bundle.getString("eid") : "";
            // amount and currency have no default. If "am" is missing, amount is null, and
            // JSONObject.put with a null value removes the key, so the add request is sent without
            // "am" rather than with an empty value.
            amount = bundle.getString("am");
            currency = bundle.getString("cu");

            // The font is loaded from assets on every view creation and applied to the title and
            // description; case "2" of add loads it again for the countdown texts.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handler for the on-screen back image, which is the way out of this screen
                    // because onResume swallows the hardware back key.
                    try {
                        // cancel is sent only when Util.isNull does not flag transactionId. The
                        // field holds "" until case "1" of add stores the server's id, so leaving
                        // before that point sends nothing.
                        if (!Util.isNull(transactionId))
                            cancel();

                        // Pops only this fragment. Any billing flow already launched is not closed
                        // by this call.
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "98", "Back");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "98", "Back - Error: " + e.getMessage());
                        } catch (Exception ignored) {}
                    }
                }
            });

            // Both views are looked up before update runs, because update and the reply handlers
            // of add change their visibility.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry simply reruns update. While a request is still in flight, loading is true and
            // the click has no effect.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            // Starts the first add request. update hides the result sections and shows progress
            // first.
            update();
        } catch (Exception e) {
            // Catch for any setup failure, such as missing arguments or a missing asset: shows a
            // generic toast and logs the message.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "98", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Re-applied on each resume because focus can move away while the fragment is paused, and the
     * key listener only sees keys while the root view holds focus.
     */
    public void onResume() {
        super.onResume();

        try {
            // The root view must be focusable in touch mode to take focus at all; without this,
            // requestFocus fails on a touch device and the key listener below never fires.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Consumes only the up event of the back key, so the activity's default back
                    // handling does not see that event while this view is focused. Any other key
                    // or action returns false and passes through.
                    return keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Releases the shared network and billing resources when the fragment stops. Both fields are
     * set to null so that later calls recreate the queue and so that handlePurchase cannot use an
     * ended client.
     */
    public void onStop() {
        super.onStop();

        try {
            if (requestQueue != null) {
                // A filter that accepts every request, so all pending requests (add, active and
                // cancel alike) are cancelled and their listeners are not called.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }

            // Ending the connection stops further callbacks from this client, including
            // purchasesUpdatedListener, and a new client is only built by the next successful add.
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Entry point for each attempt to get a purchase order from the server. It is called from
     * onViewCreated, the retry button and the end of the countdown.
     */
    private void update() {
        try {
            // Skips the call entirely while a request is active; add's reply handlers and error
            // listener set loading back to false.
            if (!loading) {
                loading = true;
                // Hides both result sections: "se" is shown by case "2" and "rl" by case "1" of
                // add. This keeps a stale countdown or a stale purchase panel from staying visible
                // during the new request.
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // add runs 100 ms later on the looper of the calling thread, which here is the
                // main thread. The visibility changes above are drawn before the request is built.
                new Handler().postDelayed(new Runnable() {
                    @Override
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
                new DBHelper(getContext()).addTrack(getContext(), "98", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Posts the purchase details to the server and branches on the reply. Case "1" sets up
     * billing, case "2" starts a countdown, and anything else shows retry. It must only run
     * through update, which sets loading, because every reply path clears that flag.
     */
    private void add() {
        try {
            final JSONObject json = new JSONObject();
            // The "on" value picks the server operation: 6 here, 7 in active and 25 in cancel; all
            // three post to the same endpoint.
            json.put("on", "6");
            json.put("ty", type);
            json.put("co", code);
            json.put("am", amount);
            json.put("cu", currency);
            // The SKU is left empty in the request; the server decides it and returns it in the
            // reply's "sku".
            json.put("sku", "");
            json.put("eidty", extraIdType);
            json.put("eidsty", extraIdSubType);
            json.put("eid", extraId);

            // The response and error listeners run on the main thread, which is where Volley
            // delivers results, so they may touch views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                // An empty reply, one that contains an HTML "DOCTYPE" marker, or
                                // the plain text "0" all count as a failed call, and are handled
                                // like a transport error rather than parsed as JSON.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    // Network.isOnline only chooses which message the retry button
                                    // shows. Both branches end the same way: retry visible,
                                    // progress hidden, loading cleared.
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Error Server");
                                    }
                                } else {
                                    // A reply that is not valid JSON, or that lacks "s", throws
                                    // here and lands in the catch below, which shows the plain
                                    // retry label.
                                    final JSONObject result = new JSONObject(response.trim());
                                    switch (result.getString("s")) {
                                        case "1":
                                            // Stored before billing starts: the value is needed
                                            // both for the billing flow and for cancel if the user
                                            // backs out.
                                            transactionId = result.getString("alid");
                                            // The reply's SKU is used as given. If the SKU is
                                            // missing from the store, the details query below
                                            // yields nothing and the error dialog in that callback
                                            // appears.
                                            String sku = result.getString("sku");

                                            // A new client is built for every successful reply,
                                            // and it carries the shared purchasesUpdatedListener.
                                            // enablePendingPurchases must be called before build,
                                            // or the library refuses to build the client.
                                            billingClient = BillingClient.newBuilder(getContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
                                            // Connects asynchronously. Both callbacks arrive
                                            // later, possibly after the progress bar has already
                                            // been hidden at the end of onResponse.
                                            billingClient.startConnection(new BillingClientStateListener() {
                                                @Override
                                                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                                    try {
                                                        // Before starting a new purchase, earlier purchases
                                                        // still held for this app are cleared.
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            // queryPurchases returns the cached in-app purchases
                                                            // synchronously. Each one is passed to
                                                            // handlePurchase with consume "1", so it is consumed
                                                            // and reported to the server without any dialog or
                                                            // toast.
                                                            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                                            List<Purchase> purchases = purchasesResult.getPurchasesList();
                                                            if (purchases != null) {
                                                                for (Purchase purchase : purchases) {
                                                                    handlePurchase(purchase, "1");
                                                                }
                                                            }

                                                            // Details are requested for exactly one SKU, the one
                                                            // the server returned. The flow is built from the
                                                            // first entry of the result.
                                                            List<String> skuList = new ArrayList<>();
                                                            skuList.add(sku);
                                                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                                            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                                                            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                                                @Override
                                                                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetails) {
                                                                    try {
                                                                        // skuDetails may be null or empty when the SKU is
                                                                        // unknown or the query failed. get(0) then throws,
                                                                        // and the catch below shows a generic error dialog
                                                                        // that leaves the screen.
                                                                        SkuDetails skuDetails1 = skuDetails.get(0);

                                                                        // transactionId travels with the purchase as its
                                                                        // account identifier. getAccountIdentifiers in
                                                                        // handlePurchase reads it back, so the server can
                                                                        // match the payment to the order created by add.
                                                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails1).setObfuscatedAccountId(transactionId).build();
                                                                        // Opens the purchase sheet over the activity. The
                                                                        // result comes back to purchasesUpdatedListener, not
                                                                        // to this call.
                                                                        billingClient.launchBillingFlow(getActivity(), flowParams);
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onSkuDetailsResponse - Error: " + e.getMessage());
                                                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                                    try {
                                                                                        dialogInterface.dismiss();
                                                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                                                    } catch (Exception e) {
                                                                                        try {
                                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                            toast.show();
                                                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onSkuDetailsResponse - Error: " + e.getMessage());
                                                                                        } catch (Exception ignored) {}
                                                                                    }
                                                                                }
                                                                            }).show();
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // Setup did not return OK, for example when the
                                                            // billing service is unavailable. The library's
                                                            // debug message is logged and shown, and the only
                                                            // way forward is to leave the screen; no cancel is
                                                            // sent.
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingSetupFinished - Error: " + billingResult.getDebugMessage());
                                                            new AlertDialog.Builder(getContext()).setMessage(billingResult.getDebugMessage()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    try {
                                                                        dialogInterface.dismiss();
                                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingSetupFinished - Error: " + e.getMessage());
                                                                        } catch (Exception ignored) {}
                                                                    }
                                                                }
                                                            }).show();
                                                        }
                                                    } catch (Exception e) {
                                                        // Any exception during setup handling, including a
                                                        // failed purchase query, falls back to a generic
                                                        // error dialog that pops this fragment.
                                                        try {
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingSetupFinished - Error: " + e.getMessage());
                                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    try {
                                                                        dialogInterface.dismiss();
                                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingSetupFinished - Error: " + e.getMessage());
                                                                        } catch (Exception ignored) {}
                                                                    }
                                                                }
                                                            }).show();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }

                                                // Called if the service connection drops later.
                                                // There is no reconnect attempt: the user gets an
                                                // error dialog and leaves the screen.
                                                @Override
                                                public void onBillingServiceDisconnected() {
                                                    try {
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingServiceDisconnected - Error");
                                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                try {
                                                                    dialogInterface.dismiss();
                                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                                } catch (Exception e) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingServiceDisconnected - Error: " + e.getMessage());
                                                                    } catch (Exception ignored) {}
                                                                }
                                                            }
                                                        }).show();
                                                    } catch (Exception e) {
                                                        try {
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingServiceDisconnected - Error: " + e.getMessage());
                                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    try {
                                                                        dialogInterface.dismiss();
                                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "onBillingServiceDisconnected - Error: " + e.getMessage());
                                                                        } catch (Exception ignored) {}
                                                                    }
                                                                }
                                                            }).show();
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                            });

                                            // Shows the purchase panel straight away, while the
                                            // billing connection is still being set up in the
                                            // background.
                                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);

                                            break;
                                        // The server refused for now and sent a wait time "ti" in
                                        // milliseconds. A countdown shows the remaining time, then
                                        // calls update to ask again.
                                        case "2":
                                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                            ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                            ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);

                                            // Cancels an earlier countdown so that two timers
                                            // cannot both call update when they finish.
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                                countDownTimer = null;
                                            }
                                            // Ticks once per second from "ti" down to zero. A
                                            // missing or non-numeric "ti" throws into the catch
                                            // below.
                                            countDownTimer = new CountDownTimer(result.getLong("ti"), 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    try {
                                                        // Shows minutes and seconds, and drops whole hours.
                                                        // For example, 125000 ms gives 125 s, which becomes
                                                        // (125 % 3600) / 60 = 2 and 125 % 60 = 5, shown as
                                                        // "02:05". 3725000 ms shows the same "02:05" because
                                                        // 3725 % 3600 = 125.
                                                        long timeRemaining = millisUntilFinished / 1000;
                                                        ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", (timeRemaining % 3600) / 60, (timeRemaining % 60)));
                                                    } catch (Exception ignored) {
                                                    }
                                                }

                                                // When the wait ends, update asks the server again.
                                                // If a request is already running, loading makes
                                                // this call do nothing.
                                                public void onFinish() {
                                                    update();
                                                }
                                            };
                                            countDownTimer.start();

                                            // Only the countdown section is shown. The progress
                                            // bar is hidden by the shared lines after the switch.
                                            view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);
                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Error Security");
                                            break;
                                        // Any other "s" value just shows the retry button; a later
                                        // tap sends a fresh add request.
                                        default:
                                            retry.setText(R.string.retry);
                                            retry.setVisibility(View.VISIBLE);
                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Error");
                                    }
                                }
                            } catch (Exception e) {
                                // A JSON or view failure in the reply handling ends with the plain
                                // retry label, so the user can try again.
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Error: " + e.getMessage());
                                } catch (Exception ignored) {}
                            }
                            // Runs after every path of onResponse, including its catch, so
                            // progress is always hidden and loading is always cleared once a reply
                            // has been handled.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        // Transport failures, such as a timeout, no connection or an HTTP error,
                        // follow the same branches as an invalid reply above, choosing the message
                        // by Network.isOnline.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Error Server");
                                }
                            } catch (Exception e) {
                                // If even updating the retry button fails, loading stays true and
                                // update ignores further calls until the fragment is recreated.
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form body comes from Network.getParameters, which builds it from the
                    // JSON built above. The same hook is used in active and cancel.
                    return Network.getParameters(getContext(), json);
                }
            };

            // Reuses the shared queue when one exists. A new queue is created only after onStop
            // has dropped the old one, or on the very first request.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());

            // The timeout is 0 and the retry count is -1. With DefaultRetryPolicy, a retry count
            // below 1 means Volley sends the request once and never repeats it, so the server
            // cannot get a duplicate order from an automatic retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Reached if building the JSON or queueing the request throws. Here loading is not
            // cleared, so the retry button does not restart the flow.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "98", "Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Reports a consumed purchase to the server and, when consume is "0", shows the outcome and
     * navigates accordingly. accountId is the transaction id that went out with the billing flow.
     * paymentId is the store order id and token is the purchase token. Retries from the dialogs
     * call this method again with the same four arguments.
     */
    private void active(final String accountId, final String paymentId, final String token, final String consume) {
        try {
            final JSONObject json = new JSONObject();
            // Sends the account id under "alid", the same key the server used when it issued the
            // transaction id in add.
            json.put("on", "7");
            json.put("alid", accountId);
            json.put("pid", paymentId);
            json.put("to", token);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            try {
                                // Purchases cleared during billing setup use consume "1". Their
                                // reply is ignored completely, whatever it contains, so no dialog
                                // interrupts the new purchase.
                                if (consume.equals("1"))
                                    return;

                                // Same test for an invalid reply as in add. Here the user is asked
                                // to retry rather than shown a button, because the payment has
                                // already been taken and still needs to be reported.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        // Retry sends the same report again. Close sends cancel
                                        // for the current transactionId and leaves this screen.
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    // The dialog was dismissed first, so the new
                                                    // request's outcome can open a fresh dialog without
                                                    // stacking it on this one.
                                                    active(accountId, paymentId, token, consume);
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Network");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    // cancel uses the field transactionId, not
                                                    // accountId. These are the same value only when the
                                                    // purchase being reported came from this screen's
                                                    // own flow.
                                                    cancel();
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Network - Cancel");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        }).show();
                                    } else {
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    active(accountId, paymentId, token, consume);
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    cancel();
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server - Cancel");
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                    } catch (Exception ignored) {}
                                                }
                                            }
                                        }).show();
                                    }
                                } else {
                                    // The reply's "s" picks one of four outcomes. "aid", when
                                    // present, names an account screen to open on some of them,
                                    // and "pid" is an id shown to the user in the message.
                                    JSONObject result = new JSONObject(response.trim());
                                    // failAccountId is "" when the reply has no "aid". Both case
                                    // "2" and case "0" change their message and target screen
                                    // depending on it.
                                    final String failAccountId = result.has("aid") ? result.getString("aid") : "";

                                    switch (result.getString("s")) {
                                        // The payment was accepted. After OK, the screen stack is
                                        // reset to what it was before the gateway opened.
                                        case "1":
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewaySuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.dismiss();
                                                        // Marks the result as "3" in the shared preferences,
                                                        // replacing the "0" written when this screen opened.
                                                        getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "3").apply();

                                                        Drawer.show(getActivity());
                                                        // Pops every entry up to and including the one named
                                                        // "Gateway", which removes this fragment as well.
                                                        // Gateway.show is then called with the stored extra
                                                        // ids, and Drawer.get is called on the activity.
                                                        getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                        Drawer.get(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Success");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Success - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).show();

                                            break;
                                        // With an "aid", the payment is tied to an account the
                                        // server flagged, and OK opens the Account screen for it.
                                        // Without an "aid", the payment is reported as pending and
                                        // the gateway screen is shown again.
                                        case "2":
                                            if (!Util.isNull(failAccountId)) {
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Account" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                                // When "pid" is present, it is placed into the
                                                // gatewayPaymentId text by replacing the word
                                                // "paymentId". For example, a text "Payment ID:
                                                // paymentId" and pid "ABC" produce "Payment ID:
                                                // ABC", which is added in parentheses after the
                                                // error message.
                                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorAccount) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        try {
                                                            dialogInterface.dismiss();

                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                            // The Account fragment receives the flagged id under
                                                            // "aid" and replaces whatever is in the container
                                                            // "fl". commitAllowingStateLoss lets the commit go
                                                            // through even if the activity state was already
                                                            // saved while the dialog was open.
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("aid", failAccountId);
                                                            Account account = new Account();
                                                            account.setArguments(bundle);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Account - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }).show();
                                            } else {
                                                // Pending outcome: the track entry includes the
                                                // payment id when one was sent.
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Pending" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayPending) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        try {
                                                            dialogInterface.dismiss();

                                                            // Returns to the gateway screen with the same extra
                                                            // ids, like the success path, but without updating
                                                            // the preference or calling Drawer.get.
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                            Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Pending - Error: " + e.getMessage());
                                                            } catch (Exception ignored) {}
                                                        }
                                                    }
                                                }).show();
                                            }

                                            break;
                                        // The server could not finish the activation. After OK,
                                        // the gateway stack is popped and the MessageList screen
                                        // is opened in container "fl".
                                        case "3":
                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorServer) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.dismiss();

                                                        Drawer.show(getActivity());
                                                        getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).show();

                                            break;
                                        // The activation failed. With an "aid", the server's "e"
                                        // text alone is the message, and the button opens the
                                        // Account screen. Without one, a generic failure text is
                                        // shown, with "e" in parentheses when present, and OK only
                                        // pops this fragment.
                                        case "0":
                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Failed" + (result.has("e") ? ": " + result.getString("e") : ""));
                                            // In the "aid" case, "e" is read without a has check;
                                            // a reply without it throws and reaches the outer
                                            // catch, which pops the fragment.
                                            new AlertDialog.Builder(getContext()).setMessage(!Util.isNull(failAccountId) ? result.getString("e") : getResources().getString(R.string.gatewayFailed) + (result.has("e") ? " (" + result.getString("e") + ")" : "")).setCancelable(false).setPositiveButton(!Util.isNull(failAccountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.dismiss();

                                                        if (!Util.isNull(failAccountId)) {
                                                            Drawer.show(getActivity());
                                                            getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("aid", failAccountId);
                                                            Account account = new Account();
                                                            account.setArguments(bundle);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, account).addToBackStack(null).commitAllowingStateLoss();
                                                        } else
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Failed - Error: " + e.getMessage());
                                                        } catch (Exception ignored) {}
                                                    }
                                                }
                                            }).show();
                                            break;
                                        // Unknown status values do nothing: no dialog and no
                                        // navigation, so the screen stays as it is.
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // Any parsing or dialog failure pops this fragment without telling
                                // the user, and logs the message.
                                try {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                } catch (Exception ignored) {}
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Transport failures show the same retry and close dialogs as an invalid
                        // reply. consume is not checked here, so a failed report for a leftover
                        // purchase also shows the dialog.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                // Retrying re-enters active with the original
                                                // arguments. Each retry is a new single-attempt
                                                // request under the retry policy set below.
                                                active(accountId, paymentId, token, consume);
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Network");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                // Closing gives up on this screen's transaction on
                                                // the server before leaving; the consumed purchase
                                                // itself is not reversed by this call.
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Network - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).show();
                                } else {
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                active(accountId, paymentId, token, consume);
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                cancel();
                                                getActivity().getSupportFragmentManager().popBackStack();
                                                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error Server - Cancel");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                                } catch (Exception ignored) {}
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
                                    new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };

            // Shares the queue with add and cancel, so onStop cancels a pending activation as
            // well.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());

            // The same single-attempt policy as in add: a report is never resent automatically,
            // only by the user pressing retry in a dialog.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "98", "Active - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Tells the server to drop the transaction in transactionId. This is a one-way call: both
     * listeners are empty, so neither success nor failure is shown or retried. It is called when
     * the user backs out, cancels the billing sheet, or closes an activation error dialog.
     */
    private void cancel() {
        try {
            final JSONObject json = new JSONObject();
            // Operation 25 with only "alid"; if transactionId is still "", that empty value is
            // what gets sent.
            json.put("on", "25");
            json.put("alid", transactionId);

            // Empty listeners still have to be supplied to the StringRequest constructor; the
            // reply is discarded.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };

            // Like add and active, it creates the shared queue if onStop has dropped it, so a
            // cancel sent after the screen stopped still goes out.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());

            // Sent once with no automatic retry; if it fails, nothing records that the server was
            // not told.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Only logs failures to build or queue the request; the user sees nothing.
            try {
                new DBHelper(getContext()).addTrack(getContext(), "98", "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }

    /**
     * Consumes a purchase so it can be bought again, and only after a successful consume reports
     * it through active. consume is passed through unchanged: "0" marks a purchase just made in
     * this screen's flow, where errors are shown, and "1" marks one found during setup, where
     * everything stays silent.
     */
    private void handlePurchase(final Purchase purchase, final String consume) {
        try{
            // The consume call needs only the purchase token; the same token is later sent to the
            // server as "to".
            final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // billingClient must still be connected here. After onStop it is null, so the call
            // throws and the catch at the end handles it.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    try {
                        // A failed consume is never reported to the server: active runs only when
                        // the consume result is OK.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The account id comes from getAccountIdentifiers, which holds the
                            // transactionId given to the billing flow. The developer payload is
                            // the fallback when no identifiers are present. If both are missing,
                            // nothing is reported.
                            if (purchase.getAccountIdentifiers() != null)
                                active(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getOrderId(), purchase.getPurchaseToken(), consume);
                            else if (purchase.getDeveloperPayload() != null)
                                active(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseToken(), consume);
                        } else {
                            // The library's debug message is toasted only for purchases made in
                            // this session's flow; leftover purchases fail silently. The failure
                            // is logged in both cases.
                            if (consume.equals("0")) {
                                Toast toast = Toast.makeText(getContext(), billingResult.getDebugMessage(), Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            // The log entry records the library's own reason for the failed
                            // consume.
                            new DBHelper(getContext()).addTrack(getContext(), "98", "handlePurchase - onConsumeResponse - Error: " + billingResult.getDebugMessage());
                        }
                    } catch (Exception e) {
                        // Exceptions from inside the consume callback follow the same rule: a
                        // toast only for consume "0", and a log line always.
                        try {
                            if (consume.equals("0")) {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "98", "handlePurchase - onConsumeResponse - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures before the consume could start, such as a null billingClient or a
            // purchase with no token.
            try {
                // Toast only for purchases made in this screen's own flow; a leftover purchase
                // fails without any message to the user.
                if (consume.equals("0")) {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                new DBHelper(getContext()).addTrack(getContext(), "98", "handlePurchase - Error: " + e.getMessage());
            } catch (Exception ignored) {}
        }
    }
}
