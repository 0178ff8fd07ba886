/*
 * Runs one in-app purchase through the Google Play Billing library, with server calls before and
 * after it. update shows the progress state, and shortly afterwards add posts operation "9" with
 * the fragment arguments. A "1" reply supplies a transaction id and a product id, opens a
 * BillingClient and launches the purchase flow tagged with that id. purchasesUpdatedListener and
 * the startup purchase query both pass purchases to handlePurchase, which consumes the given
 * purchase and then calls active to post operation "10" and show the outcome. cancel posts
 * operation "11" when the user backs out or gives up, and onStop tears down the request queue and
 * the billing connection that all these callbacks share.
 */
package com.rensabex.xwin;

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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment for the purchase screen. It reads the arguments "ty", "co", "am" and "cu", plus the
 * optional "eidty", "eidsty" and "eid". Each exit path leaves through the activity's fragment
 * manager, either with a plain popBackStack or by popping the "Gateway" entry.
 */
public class GatewayGoogle extends Fragment {
    /**
     * The root view saved in onViewCreated. update, onResume and the countdown ticks look up child
     * views through it, so calling them before onViewCreated throws, and their catch blocks absorb
     * the error.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    /**
     * These are copied from the arguments in onViewCreated and sent unchanged as the fields of
     * add's request.
     */
    private String type;
    private String code;
    private String extraIdType;
    private String extraIdSubType;
    private String extraId;
    private String amount;
    private String currency;

    /**
     * Starts empty and is set only from "alid" in add's "1" reply. The back button calls cancel
     * only when this value passes the Util.isNull check. cancel always sends this field, while
     * active sends the id stored on the purchase instead.
     */
    private String transactionId = "";
    /**
     * Built in add for a "1" reply, and ended and set to null in onStop. handlePurchase calls
     * consumeAsync on it, so a purchase can only be handled while this field is set.
     */
    private BillingClient billingClient = null;
    /**
     * Holds at most one countdown: a new "2" reply cancels the old timer before it starts another.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Created lazily by whichever of add, active or cancel runs first. onStop cancels everything
     * in it and drops it, so the next call builds a new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Stops update from starting a second add while one is pending. update sets it, and only add's
     * response or error listener clears it.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.gateway_google, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        view = v;

        try {
            // Resets the "ga" preference to "0" every time the view is created. Only the success
            // dialog in active sets it to "3".
            getContext().getSharedPreferences("com.rensabex.xwin", getContext().MODE_PRIVATE).edit().putString("ga", "0").apply();

            // getArguments returns null when no arguments were set. That throws on the next line
            // and jumps to the outer catch, so update is never called and no request is sent.
            Bundle arguments = getArguments();
            // A missing required key gives null. org.json's put drops a key whose value is null,
            // so add's JSON would then lack that field.
            type = arguments.getString("ty");
            code = arguments.getString("co");
            // The optional extra-id values fall back to an empty string when their key is absent,
            // instead of null.
            extraIdType = arguments.containsKey("eidty") ? arguments.getString("eidty") : "";
            extraIdSubType = arguments.containsKey("eidsty") ? arguments.getString("eidsty") : "";
            extraId = arguments.containsKey("eid") ? arguments.getString("eid") : "";
            amount = arguments.getString("am");
            currency = arguments.getString("cu");

            // The font is loaded from assets here for the title texts, and again in add for the
            // countdown texts.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);

            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a cancel only when add has already received a transaction id, then
                    // pops this fragment. Before that reply, backing out sends nothing to the
                    // server.
                    try {
                        if (!Util.isNull(transactionId)) {
                            cancel();
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    } catch (Exception ex) {
                        // Like the other catch blocks in this file, this shows a short centered
                        // error toast and reports the message through Util.sendTrack. The inner
                        // empty catch keeps a failure in that reporting from escaping the click
                        // handler.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Google - Back - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // The indicator is shown while a request to add is pending and hidden when its
            // listener runs.
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            retry = (Button) view.findViewById(R.id.re);
            // Retry simply calls update again. update ignores the tap while loading is still true,
            // so a repeated tap cannot send two requests.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // The first request goes out as soon as the views are wired up.
            update();
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Google - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The view must be focusable in touch mode and hold focus for the key listener below
            // to receive key events.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns true only for the back key's ACTION_UP, which marks that event as
                    // handled by this view. ACTION_DOWN and every other key return false and pass
                    // on to the usual handling.
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any exception during teardown is swallowed, so stopping the fragment never fails because
        // of it.
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so all requests still queued by add, active or
                // cancel are cancelled. Volley does not deliver responses for cancelled requests,
                // so their listeners stay silent.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Setting this to null makes the next add, active or cancel build a new queue.
                requestQueue = null;
            }

            if (billingClient != null) {
                // endConnection releases the billing service. After the field is cleared,
                // handlePurchase's call throws inside its try, so purchases are only consumed
                // while the screen is between add's setup and this point.
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception ex) {

        }
    }

    private void update() {
        try {
            // Only one load runs at a time. The flag stays true until add's response or error
            // listener clears it.
            if (!loading) {
                loading = true;

                // Hides both the wait panel "se" and the content panel "rl". add shows one of them
                // again depending on the server's "s" value.
                view.findViewById(R.id.se).setVisibility(View.GONE);
                view.findViewById(R.id.rl).setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // new Handler() binds to the calling thread's looper, which here is the main
                // thread. add therefore runs on that thread 100 ms after the progress indicator is
                // made visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        add();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            // If this throws after loading was set, the flag stays true and later update calls do
            // nothing.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Google - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }

    private void add() {
        try {
            // Operation "9" carries the purchase details. "sku" is sent empty, and the product to
            // buy is read from the reply's own "sku" field.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "9");
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            parameters.put("sku", "");
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);

            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            StringRequest request = new StringRequest(Request.Method.POST, "https://www.payhost.example/android16/main.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply is parsed only if it passes Util.isNull, does not contain
                        // "DOCTYPE", and is not exactly "0". Anything else takes the else branch
                        // below with the network or server error text.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject result = new JSONObject(response.trim());
                            // "1": start the purchase, "2": security wait with countdown
                            switch (result.getString("s")) {
                                case "1":
                                    // Stored in the field so that the back button and cancel refer
                                    // to this transaction, and so the billing flow below can carry
                                    // it.
                                    transactionId = result.getString("alid");
                                    // If "sku" is missing, getString throws after transactionId is
                                    // already set. The catch then shows retry while the id stays
                                    // stored.
                                    String productId = result.getString("sku");

                                    // enablePendingPurchases is called before build, as the
                                    // billing library requires. purchasesUpdatedListener receives
                                    // the result of the flow launched further down.
                                    billingClient = BillingClient.newBuilder(getContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
                                    // startConnection returns immediately. Everything that needs
                                    // the connection runs inside onBillingSetupFinished.
                                    billingClient.startConnection(new BillingClientStateListener() {
                                        @Override
                                        public void onBillingSetupFinished(BillingResult billingResult) {
                                            try {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    // Owned INAPP purchases are passed to handlePurchase
                                                    // with flag "1", so they are consumed and activated
                                                    // without the reply dialogs. This query is issued
                                                    // alongside the product query below, and the two
                                                    // replies may arrive in either order.
                                                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                                        @Override
                                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                                                            // A null list skips the loop. A throw inside the
                                                            // loop stops it, so any later purchases in the list
                                                            // are not handled in this pass.
                                                            if (purchaseList != null) {
                                                                try {
                                                                    for (final Purchase purchase : purchaseList) {
                                                                        handlePurchase(purchase, "1");
                                                                    }
                                                                } catch (Exception ex) {
                                                                    try {
                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                        Util.sendTrack(getContext(), "Google - queryPurchasesAsync - Error: " + ex.getMessage());
                                                                    } catch (Exception e) {

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });

                                                    // The request holds a single INAPP product, whose id
                                                    // came from the server's "sku".
                                                    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                                                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());

                                                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                                                    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                                        @Override
                                                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                                                            try {
                                                                List<BillingFlowParams.ProductDetailsParams> details = new ArrayList<>();
                                                                // Only the first returned details are used. An empty
                                                                // or null list throws here, and the catch reports it
                                                                // and offers a dialog whose button leaves the
                                                                // screen.
                                                                details.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails.get(0)).build());

                                                                // transactionId is attached to the flow as the
                                                                // purchase's account identifier. handlePurchase
                                                                // later reads it back from the Purchase and passes
                                                                // it to active.
                                                                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(details).setObfuscatedAccountId(transactionId).build();
                                                                // The purchase sheet opens over the activity, and
                                                                // its outcome arrives in purchasesUpdatedListener.
                                                                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                                                            } catch (Exception ex) {
                                                                try {
                                                                    Util.sendTrack(getContext(), "Google - onProductDetailsResponse - Error: " + ex.getMessage());
                                                                    // setCancelable(false) means the back key and
                                                                    // outside taps cannot close the dialog. Its single
                                                                    // button dismisses it and pops this fragment.
                                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            try {
                                                                                dialog.dismiss();
                                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                                            } catch (Exception ex) {
                                                                                try {
                                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                    toast.show();
                                                                                    Util.sendTrack(getContext(), "Google - onProductDetailsResponse - Error: " + ex.getMessage());
                                                                                } catch (Exception e) {

                                                                                }
                                                                            }
                                                                        }
                                                                    }).show();
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // A setup result other than OK shows the library's
                                                    // debug message and then leaves the screen. No
                                                    // cancel request is sent on this path.
                                                    Util.sendTrack(getContext(), "Google - onBillingSetupFinished - Error: " + billingResult.getDebugMessage());
                                                    new AlertDialog.Builder(getContext()).setMessage(billingResult.getDebugMessage()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                dialog.dismiss();
                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                            } catch (Exception ex) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    Util.sendTrack(getContext(), "Google - onBillingSetupFinished - Error: " + ex.getMessage());
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    }).show();
                                                }
                                            } catch (Exception ex) {
                                                // Reached if anything above throws synchronously,
                                                // such as queryPurchasesAsync or
                                                // queryProductDetailsAsync. It tracks the error and
                                                // offers the same leave-only dialog.
                                                try {
                                                    Util.sendTrack(getContext(), "Google - onBillingSetupFinished - Error: " + ex.getMessage());
                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                dialog.dismiss();
                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                            } catch (Exception ex) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    Util.sendTrack(getContext(), "Google - onBillingSetupFinished - Error: " + ex.getMessage());
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    }).show();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }

                                        @Override
                                        public void onBillingServiceDisconnected() {
                                            // Called when the connection to the billing service
                                            // drops. It reports the drop and offers one button
                                            // that leaves the screen.
                                            try {
                                                Util.sendTrack(getContext(), "Google - onBillingServiceDisconnected - Error");
                                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            dialog.dismiss();
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        } catch (Exception ex) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                Util.sendTrack(getContext(), "Google - onBillingServiceDisconnected - Error: " + ex.getMessage());
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }).show();
                                            } catch (Exception ex) {
                                                // If building the first dialog throws, an identical
                                                // dialog is attempted once more before giving up
                                                // silently.
                                                try {
                                                    Util.sendTrack(getContext(), "Google - onBillingServiceDisconnected - Error: " + ex.getMessage());
                                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                dialog.dismiss();
                                                                getActivity().getSupportFragmentManager().popBackStack();
                                                            } catch (Exception ex) {
                                                                try {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    Util.sendTrack(getContext(), "Google - onBillingServiceDisconnected - Error: " + ex.getMessage());
                                                                } catch (Exception e) {

                                                                }
                                                            }
                                                        }
                                                    }).show();
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });

                                    // Shows the main panel while billing setup continues in the
                                    // background. The indicator is hidden and loading cleared at
                                    // the end of this listener, without waiting for billing.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                    break;
                                case "2":
                                    // The countdown texts get the same asset font as the title
                                    // texts.
                                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue.ttf");
                                    ((TextView) view.findViewById(R.id.se_te)).setTypeface(typeface);
                                    ((TextView) view.findViewById(R.id.se_dl)).setTypeface(typeface);

                                    // Replacing a running timer prevents two timers from both
                                    // calling update when they finish.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                    // "ti" is read as the countdown length in milliseconds, with
                                    // one tick per second. onFinish calls update, which sends the
                                    // request again because this listener has cleared loading by
                                    // then.
                                    countDownTimer = new CountDownTimer(result.getLong("ti"), 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            try {
                                                // Trace: l = 125000 gives 125 s, and 125 % 3600 / 60
                                                // = 2 with 125 % 60 = 5, so the text is "02:05".
                                                // Whole hours are dropped, so 3725 s also shows
                                                // "02:05".
                                                long seconds = l / 1000;
                                                ((TextView) view.findViewById(R.id.se_dl)).setText(String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60));
                                            } catch (Exception ex) {

                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            update();
                                        }
                                    };
                                    countDownTimer.start();

                                    // The wait panel stays visible until onFinish triggers the
                                    // next update, which hides it again.
                                    view.findViewById(R.id.se).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);

                                    // Each wait period is tracked as a security error.
                                    Util.sendTrack(getContext(), "Google - Error Security");
                                    break;
                                default:
                                    // Any other "s" value ends the load with the generic retry
                                    // text.
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);

                                    Util.sendTrack(getContext(), "Google - Error");
                                    break;
                            }
                        } else {
                            // Network.isOnline decides between the network and server texts. Only
                            // the server case is tracked.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);

                                Util.sendTrack(getContext(), "Google - Error Server");
                            }

                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    } catch (Exception ex) {
                        // JSON errors, such as a missing "s", land here. The retry button
                        // reappears with the generic text.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            Util.sendTrack(getContext(), "Google - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }

                    // Runs after every reply this listener handles, including case "1", so the
                    // indicator hides and update accepts new taps as soon as the server answers.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            Util.sendTrack(getContext(), "Google - Error Server");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Google - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it encodes the POST body. The fields come from
                    // Network.getParameters applied to the JSON built above.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue is shared with active and cancel and is created on first use. onStop
            // discards it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The negative retry count means Volley does not resend a failed request, so any
            // repeat happens only through the retry button.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Google - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Kept as a field so add can attach it when building the BillingClient. It receives the
     * outcome of launchBillingFlow.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
            try {
                // On OK only the first purchase in the list is handled, with flag "0". That flag
                // makes handlePurchase show toasts on failure and lets active show its reply
                // dialogs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchaseList != null && purchaseList.size() > 0) {
                        handlePurchase(purchaseList.get(0), "0");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A user cancel shows the cancelled text. Its button sends cancel for the
                    // current transaction, leaves the screen, and tracks the cancel.
                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayCanceled)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                                Util.sendTrack(getContext(), "Google - onPurchasesUpdated - Cancel");
                            } catch (Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Util.sendTrack(getContext(), "Google - onPurchasesUpdated - Cancel - Error: " + ex.getMessage());
                                } catch (Exception e) {

                                }
                            }
                        }
                    }).show();
                } else {
                    // Any other result code shows the library's debug message. Leaving from this
                    // dialog does not send cancel.
                    new AlertDialog.Builder(getContext()).setMessage(billingResult.getDebugMessage()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                                getActivity().getSupportFragmentManager().popBackStack();
                                Util.sendTrack(getContext(), "Google - onPurchasesUpdated - Invalid");
                            } catch (Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Util.sendTrack(getContext(), "Google - onPurchasesUpdated - Invalid - Error: " + ex.getMessage());
                                } catch (Exception e) {

                                }
                            }
                        }
                    }).show();
                }
            } catch (Exception ex) {
                // Reached if building one of the dialogs throws. The fragment then stays on screen
                // with only a toast.
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Util.sendTrack(getContext(), "Google - onPurchasesUpdated - Error: " + ex.getMessage());
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Posts operation "10" with the purchase's transaction id as "alid", the order id as "pid" and
     * the purchase token as "to", then reacts to the reply. The transactionId parameter shadows
     * the field, so the id sent is the one stored on the purchase. The retry buttons below call
     * active again with the same four arguments.
     */
    private void active(final String transactionId, final String paymentId, final String to, final String consume) {
        try {
            // The consume flag is not sent to the server; it only decides on the client side
            // whether the reply is shown.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            parameters.put("alid", transactionId);
            parameters.put("pid", paymentId);
            parameters.put("to", to);

            StringRequest request = new StringRequest(Request.Method.POST, "https://www.payhost.example/android16/main.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Purchases found at startup are activated without any dialog
                        if (consume.equals("1")) {
                            return;
                        }

                        // The same validity test as in add. An unusable reply takes the else
                        // branch, which offers retry or close.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject result = new JSONObject(response.trim());

                            // When "aid" is present and passes the Util.isNull check, cases "0"
                            // and "2" open the account page. Otherwise they only close the screen.
                            String accountId = result.has("aid") ? result.getString("aid") : "";

                            // "0": failed, "1": success, "2": account error or pending, "3": server error
                            switch (result.getString("s")) {
                                case "0":
                                    Util.sendTrack(getContext(), "Google - Active - Failed" + (result.has("e") ? ": " + result.getString("e") : ""));
                                    // With an account id the message is "e" alone and the button
                                    // reads verify. Without one the message is the failed text
                                    // plus "e" in parentheses when present. If "aid" is set but
                                    // "e" is absent, getString throws and the outer catch pops the
                                    // screen.
                                    new AlertDialog.Builder(getContext()).setMessage(!Util.isNull(accountId) ? result.getString("e") : getResources().getString(R.string.gatewayFailed) + (result.has("e") ? " (" + result.getString("e") + ")" : "")).setCancelable(false).setPositiveButton(!Util.isNull(accountId) ? getResources().getString(R.string.gatewayVerify) : getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();

                                                if (!Util.isNull(accountId)) {
                                                    // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the
                                                    // "Gateway" entry and everything above it are popped
                                                    // before the web page is pushed.
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);

                                                    Bundle bundle = new Bundle();
                                                    // The account page receives the server's "aid" as a
                                                    // query parameter.
                                                    bundle.putString("url", "/account/?aid=" + accountId);
                                                    SiteWebView siteWebView = new SiteWebView();
                                                    siteWebView.setArguments(bundle);

                                                    // commitAllowingStateLoss lets the transaction
                                                    // commit even after the activity state was saved, at
                                                    // the cost of not being restored with that state.
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                } else {
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            } catch (Exception ex) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    Util.sendTrack(getContext(), "Google - Active - Failed - Error: " + ex.getMessage());
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                case "1":
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewaySuccessMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();

                                                // The only place that sets "ga" to "3", and it
                                                // happens only after the user acknowledges success.
                                                getContext().getSharedPreferences("com.rensabex.xwin", getContext().MODE_PRIVATE).edit().putString("ga", "3").apply();

                                                // Success removes the whole gateway flow from the
                                                // back stack, inclusive of the "Gateway" entry.
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);
                                            } catch (Exception ex) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    Util.sendTrack(getContext(), "Google - Active - Success - Error: " + ex.getMessage());
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                case "2":
                                    // "2" splits on the account id: with one it is an account
                                    // error that opens the account page, without one the payment
                                    // is reported as pending.
                                    if (!Util.isNull(accountId)) {
                                        Util.sendTrack(getContext(), "Google - Active - Error Account" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                        // When "pid" is present, the note is the gatewayPaymentId
                                        // text with each match of "paymentId" replaced by that
                                        // value, placed in parentheses after the main message.
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorAccount) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);

                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", "/account/?aid=" + accountId);
                                                    SiteWebView siteWebView = new SiteWebView();
                                                    siteWebView.setArguments(bundle);

                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                } catch (Exception ex) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        Util.sendTrack(getContext(), "Google - Active - Error Account - Error: " + ex.getMessage());
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }).show();
                                    } else {
                                        // The pending case only tracks the event, shows the
                                        // message and closes the gateway flow.
                                        Util.sendTrack(getContext(), "Google - Active - Pending" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayPending) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                    getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);
                                                } catch (Exception ex) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        Util.sendTrack(getContext(), "Google - Active - Pending - Error: " + ex.getMessage());
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }).show();
                                    }
                                    break;
                                // Server-side failure: the flow is closed and the "/message/" page
                                // is pushed in its place.
                                case "3":
                                    Util.sendTrack(getContext(), "Google - Active - Error Server" + (result.has("pid") ? ": " + result.getString("pid") : ""));
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.gatewayErrorServer) + (result.has("pid") ? " (" + getResources().getString(R.string.gatewayPaymentId).replaceAll("paymentId", result.getString("pid")) + ")" : "")).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                getActivity().getSupportFragmentManager().popBackStack("Gateway", 1);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", "/message/");
                                                SiteWebView siteWebView = new SiteWebView();
                                                siteWebView.setArguments(bundle);

                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                            } catch (Exception ex) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    Util.sendTrack(getContext(), "Google - Active - Error Server - Error: " + ex.getMessage());
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                // An unknown "s" shows nothing and leaves the screen as it is.
                                default:
                                    break;
                            }
                        } else {
                            if (!Network.isOnline(getContext())) {
                                // Retry sends the same activation again. The purchase has already
                                // been consumed, so only the server request repeats.
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            active(transactionId, paymentId, to, consume);
                                        } catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            // Close sends cancel with the field transactionId, not
                                            // with the id this activation was sent for.
                                            cancel();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        } catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }).show();
                            } else {
                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            active(transactionId, paymentId, to, consume);
                                            // The retry is tracked after the new request has been
                                            // queued.
                                            Util.sendTrack(getContext(), "Google - Active - Error Server");
                                        } catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();
                                            cancel();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Util.sendTrack(getContext(), "Google - Active - Error Server - Cancel");
                                        } catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }).show();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception while handling the reply, JSON errors included, leaves the
                        // screen without a dialog.
                        try {
                            getActivity().getSupportFragmentManager().popBackStack();
                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // This listener has no consume check, so a failed request shows these
                        // dialogs for both flags, including purchases found at startup.
                        if (!Network.isOnline(getContext())) {
                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_network)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        active(transactionId, paymentId, to, consume);
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        // As in the response listener, close cancels the field
                                        // transactionId before leaving.
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.error_server)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        active(transactionId, paymentId, to, consume);
                                        Util.sendTrack(getContext(), "Google - Active - Error Server");
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        cancel();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        Util.sendTrack(getContext(), "Google - Active - Error Server - Cancel");
                                    } catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }).show();
                        }
                    } catch (Exception ex) {
                        // Reached only if building the dialog itself throws, so the request is
                        // neither retried nor cancelled here.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Fields come from Network.getParameters applied to this call's own JSON.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // Single attempt, as in add; repeats come only from the retry buttons.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Util.sendTrack(getContext(), "Google - Active - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends operation "11" for the field transactionId and does not wait for the result. Both
     * listeners ignore the outcome, and only a failure to build or queue the request is tracked.
     */
    private void cancel() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "11");
            parameters.put("alid", transactionId);

            StringRequest request = new StringRequest(Request.Method.POST, "https://www.payhost.example/android16/main.jsp", new Response.Listener<String>() {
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
            // The queue is created here too, so cancel still works if it is the first request
            // after onStop dropped the queue.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(request);
        } catch (Exception ex) {
            try {
                Util.sendTrack(getContext(), "Google - Cancel - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Consumes the purchase first and calls active only after the consume succeeds, so the server
     * is told only about purchases the store has consumed. Flag "0" marks a purchase from the live
     * flow and "1" one found at startup. Only "0" shows toasts when something fails.
     */
    private void handlePurchase(final Purchase purchase, final String consume) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Throws and falls to the outer catch when billingClient is null, which is the case
            // after onStop.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    try {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Prefers the account identifiers that launchBillingFlow set from
                            // transactionId and falls back to the developer payload. If both are
                            // null, the consumed purchase is not sent to active.
                            if (purchase.getAccountIdentifiers() != null) {
                                active(purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getOrderId(), purchase.getPurchaseToken(), consume);
                            } else if (purchase.getDeveloperPayload() != null) {
                                active(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseToken(), consume);
                            }
                        } else {
                            // Startup purchases fail without a toast, but every failure is tracked
                            // with the library's debug message.
                            if (consume.equals("0")) {
                                Toast toast = Toast.makeText(getContext(), billingResult.getDebugMessage(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            Util.sendTrack(getContext(), "Google - handlePurchase - onConsumeResponse - Error: " + billingResult.getDebugMessage());
                        }
                    } catch (Exception ex) {
                        try {
                            if (consume.equals("0")) {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            Util.sendTrack(getContext(), "Google - handlePurchase - onConsumeResponse - Error: " + ex.getMessage());
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Covers a failure to start the consume. The same flag rule decides whether the user
            // sees a toast.
            try {
                if (consume.equals("0")) {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                Util.sendTrack(getContext(), "Google - handlePurchase - Error: " + ex.getMessage());
            } catch (Exception e) {

            }
        }
    }
}
