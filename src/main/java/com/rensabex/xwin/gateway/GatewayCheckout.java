package com.rensabex.xwin.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

import payment.PaymentProvider;

/**
 * A deposit paid in the provider's checkout (Stripe, PayPal, Rave; GatewayHostedPage: on its page): add the
 * transaction, pay, confirm it
 */
abstract class GatewayCheckout extends Fragment {
    /**
     * layout is inflated in onCreateView; the other five fields are fixed per subclass and never
     * change after construction.
     */
    private final int layout;
    final String trackType, provider, addOperation, confirmOperation, gateway;

    // the layout, the track type, the provider (its name, or its hosted page's address), the operations that add and confirm the transaction, the gateway's number in "ga"
    GatewayCheckout(int layout, String trackType, String provider, String addOperation, String confirmOperation, String gateway) {
        this.layout = layout;
        this.trackType = trackType;
        this.provider = provider;
        this.addOperation = addOperation;
        this.confirmOperation = confirmOperation;
        this.gateway = gateway;
    }

    private AVLoadingIndicatorView progressBar;
    View view;
    private Button retry;
    /**
     * transactionId stays empty until the add operation answers with s equal to "1". The back
     * button calls cancel only once it is set, and active and cancel both send it as alid.
     */
    private String transactionId = "", type, code, extraIdType, extraIdSubType, extraId, amount, currency;
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared by both listeners of add, so retry taps while an add is pending
     * start no second request.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            new DBHelper(getContext()).addTrack(getContext(), trackType, "Enter");
            // Reset to "0" on every entry. Only the success dialog in active writes this screen's
            // gateway back into "ga".
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", "0").apply();
            // Without arguments, extras is null and the reads below throw, so only the error toast
            // shows, with no content and no retry.
            Bundle extras = getArguments();
            // ty, co, am and cu are read without defaults. A missing one is null, and
            // JSONObject.put with a null value leaves that key out of the add request. The extra
            // ids default to "" and are also passed on to Gateway.show.
            type = extras.getString("ty");
            code = extras.getString("co");
            extraIdType = extras.containsKey("eidty") ? extras.getString("eidty") : "";
            extraIdSubType = extras.containsKey("eidsty") ? extras.getString("eidsty") : "";
            extraId = extras.containsKey("eid") ? extras.getString("eid") : "";
            amount = extras.getString("am");
            currency = extras.getString("cu");
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.de)).setTypeface(typeface);
            ((ImageView) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only a transaction the server has added is cancelled; before that there
                        // is nothing on the server to drop.
                        if (!Util.isNull(transactionId))
                            cancel();
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), trackType, "Back");
                    } catch (Exception e) {
                        error("Back - Error: " + e.getMessage());
                    }
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            error("Error: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // The key-down of back passes through, and the key-up, on which the activity handles
            // back, is consumed. Leaving goes through the ba image instead, which cancels an added
            // transaction first.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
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
        super.onDestroy();
        try {
            if (requestQueue != null) {
                // The filter matches every request, so pending add, active and cancel requests are
                // all dropped and their listeners do not run once the fragment is destroyed.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Nulled so any later request builds a fresh queue.
                requestQueue = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the generic error toast and logs the given track. Any failure here, such as having no
     * context after detach, is swallowed.
     */
    private void error(String track) {
        try {
            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundResource(R.drawable.toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            new DBHelper(getContext()).addTrack(getContext(), trackType, track);
        } catch (Exception ignored) {
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                view.findViewById(R.id.rl).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler created here is bound to the main thread's looper, so add runs on the
                // UI thread 100 ms after the spinner is shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        add();
                    }
                }, 100);
            }
        } catch (Exception e) {
            error("Error: " + e.getMessage());
        }
    }

    /**
     * Asks the server to add the transaction with the order data from the arguments. On success it
     * keeps the returned alid and starts the payment.
     */
    private void add() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", addOperation);
            parameters.put("ty", type);
            parameters.put("co", code);
            parameters.put("am", amount);
            parameters.put("cu", currency);
            parameters.put("eidty", extraIdType);
            parameters.put("eidsty", extraIdSubType);
            parameters.put("eid", extraId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "http://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty body, an HTML page (anything containing DOCTYPE) or a
                                // bare "0" counts as a server failure. The retry label then names
                                // a server or a network problem by checking connectivity at that
                                // moment.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    retry.setText(Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), trackType, "Error Server");
                                } else {
                                    JSONObject jsonObject = new JSONObject(response.trim());
                                    // Any s other than "1" shows retry. A body without s or alid
                                    // throws and lands in the catch below, which also shows retry.
                                    if (jsonObject.getString("s").equals("1")) {
                                        transactionId = jsonObject.getString("alid");
                                        // If pay throws, the content stays hidden and retry shows,
                                        // but transactionId is already set, so back still cancels
                                        // the added transaction.
                                        pay(jsonObject);
                                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                        retry.setVisibility(View.GONE);
                                    } else {
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        new DBHelper(getContext()).addTrack(getContext(), trackType, "Error");
                                    }
                                }
                            } catch (Exception e) {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), trackType, "Error: " + e.getMessage());
                            }
                            // Runs after every outcome of this listener, so retry can call update
                            // again.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                retry.setText(Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), trackType, "Error Server");
                            } catch (Exception e) {
                                error("Error: " + e.getMessage());
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue is created lazily and shared by add, active and cancel.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // A 0 ms timeout leaves Volley's default HTTP stack without a time limit, and -1
            // retries means Volley never resends this POST.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            error("Error: " + e.getMessage());
        }
    }

    // Pays the added transaction in the provider's checkout
    void pay(JSONObject added) throws Exception {
        // The callback's payment id decides the path: a non-null id is confirmed with active, and
        // null ends in canceled, which drops the added transaction.
        PaymentProvider.pay(provider, transactionId, amount, currency, new PaymentProvider.Callback() {
            @Override
            public void onResult(String paymentId) {
                if (paymentId != null)
                    active(paymentId);
                else
                    canceled();
            }
        });
    }

    /**
     * The dialog cannot be dismissed, so OK is the only way on. It cancels the transaction on the
     * server and leaves the screen.
     */
    private void canceled() {
        try {
            new AlertDialog.Builder(getContext())
                    .setMessage(getResources().getString(R.string.gatewayCanceled))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.dismiss();
                                cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                                new DBHelper(getContext()).addTrack(getContext(), trackType, "Canceled");
                            } catch (Exception e) {
                                error("Canceled - Error: " + e.getMessage());
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            error("Canceled - Error: " + e.getMessage());
        }
    }
    /**
     * Confirms the added transaction with the provider's payment id. The retry button in
     * activeError calls this again with the same id.
     */
    void active(final String paymentId) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", confirmOperation);
            parameters.put("alid", transactionId);
            parameters.put("pid", paymentId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "http://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Unlike add, this does not check the body for empty, HTML or "0"
                                // first. Anything that is not JSON throws and goes to activeError,
                                // which offers retry.
                                final JSONObject jsonObject = new JSONObject(response.trim());
                                if (jsonObject.getString("s").equals("1")) {
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewaySuccessMessage))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        // The gateway is stored only here, after the server
                                                        // confirmed, and before the screens are rebuilt.
                                                        getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga", gateway).apply();
                                                        Drawer.show(getActivity());
                                                        // Pops up to and including the "Gateway" entry, then
                                                        // opens Gateway again with the same extra ids and
                                                        // refreshes the drawer.
                                                        getActivity().getSupportFragmentManager().popBackStack("Gateway", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        Gateway.show(extraIdType, extraIdSubType, extraId, getContext(), getActivity());
                                                        Drawer.get(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), trackType, "Active - Success");
                                                    } catch (Exception e) {
                                                        error("Active - Success - Error: " + e.getMessage());
                                                    }
                                                }
                                            })
                                            .show();
                                } else {
                                    // A refused confirmation logs the server's e text and shows it
                                    // when present, then just leaves the screen.
                                    new DBHelper(getContext()).addTrack(getContext(), trackType, "Active - Failed" + (jsonObject.has("e") ? ": " + jsonObject.getString("e") : ""));
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.gatewayFailed) + (jsonObject.has("e") ? " (" + jsonObject.getString("e") + ")" : ""))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    } catch (Exception e) {
                                                        error("Active - Failed - Error: " + e.getMessage());
                                                    }
                                                }
                                            })
                                            .show();
                                }
                            } catch (Exception e) {
                                activeError(paymentId, "Active - Error: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            activeError(paymentId, "Active - Error Server");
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
            error("Active - Error: " + e.getMessage());
        }
    }

    /**
     * Shown when confirmation fails in transit or its answer cannot be read. Retry resends the
     * same payment id, and close cancels the transaction and leaves. The dialog cannot be
     * dismissed any other way.
     */
    private void activeError(final String paymentId, String track) {
        try {
            new DBHelper(getContext()).addTrack(getContext(), trackType, track);
            new AlertDialog.Builder(getContext())
                    .setMessage(getResources().getString(Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            active(paymentId);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.dismiss();
                                cancel();
                                getActivity().getSupportFragmentManager().popBackStack();
                            } catch (Exception e) {
                                error("Active - Error: " + e.getMessage());
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            error("Active - Error: " + e.getMessage());
        }
    }

    /**
     * Asks the server to drop transactionId. Both listeners are empty, so the answer is never
     * checked and callers carry on at once. A failure while building the request is only logged,
     * with no toast.
     */
    private void cancel() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "25");
            parameters.put("alid", transactionId);
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "http://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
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
                new DBHelper(getContext()).addTrack(getContext(), trackType, "Cancel - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
