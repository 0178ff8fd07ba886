/*
 * Loads seven editable text values from a remote endpoint, shows them in input fields, and posts
 * the edited values back. Control runs from the retry button or a visibility change into update,
 * which guards with the loading flag and shows the spinner. It then calls get, which posts
 * "on"="2" and, on a usable reply, fills the fields and wires the submit button. The submit button
 * calls edit, which posts "on"="5" with the seven trimmed values nested under "lis". Both requests
 * share one lazily created queue that onDestroy cancels, and the retry button doubles as the
 * status label for load failures.
 */
package com.rensabex.xwin.agent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for the link settings. Every failure path is caught locally and recorded through
 * DBHelper.addTrack under the code "36" with a short label, so exceptions are not propagated to
 * the host.
 */
public class AgentLink extends Fragment {
    /**
     * Root view kept from onViewCreated so the Volley callbacks and click handlers can look up
     * widgets after the lifecycle method has returned.
     */
    private View view;
    /**
     * Created on first use by get or edit and shared by both requests; onDestroy cancels
     * everything in it and sets it back to null.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    /**
     * Serves two roles: clicking it reloads through update, and its text is replaced with the
     * network, server or generic retry message when a load fails.
     */
    private Button retry;
    /**
     * True from the moment update starts a load until a load response path resets it, so repeated
     * visibility changes or taps do not queue duplicate get calls.
     */
    private boolean loading = false;
    /**
     * Created by the submit button handler and dismissed by edit's listeners, so it must be
     * assigned before edit is called.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agent_link, container, false);
    }

    /**
     * Binds the spinner and retry button, which update needs; if update runs before this method,
     * the missing views raise an exception that lands in update's catch and shows the error toast.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            DBHelper db = new DBHelper(getContext());
            // Records the screen entry before any widget lookup, so the entry is logged even if
            // binding fails below.
            db.addTrack(getContext(), "36", "Link Enter");

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // The retry button only calls update, so a tap while a load is already running is
            // ignored by update's loading check.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

        } catch (Exception e) {
            // The toast and log are themselves wrapped, because getContext may be null here and
            // the failure must not escape the lifecycle callback.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "36", "Link Error: " + e.getMessage());
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Loading is triggered here rather than in onViewCreated, so the data is fetched each time the
     * host marks this fragment's menu visible; a false value does nothing.
     */
    @Override
    public void setMenuVisibility(boolean inV) {
        super.setMenuVisibility(inV);

        if (inV) {
            try {
                // The Handler binds to the calling thread's looper and runs update there after 100
                // ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancelling with a filter that accepts every request stops Volley from delivering any pending
     * get or edit response to this fragment after destruction.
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
                requestQueue = null;
                // If a load was cancelled mid-flight, the flag and widgets are reset here, because
                // no listener will run to do it.
                if (loading) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    retry.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a load only when none is running. It flips the loading flag and swaps the retry
     * button for the spinner, then defers get by 100 ms on the same looper.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Reached when the widgets are not bound yet; the loading flag may already be true at
            // this point.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "36", "Link Error: " + e.getMessage());
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Posts the read request and, through its listeners, decides between filling the form and
     * showing a load error on the retry button.
     */
    private void get() {
        try {
            // Selects the read operation; edit sends "5" to the same endpoint for the write.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "2");

            // A form POST whose body comes from getParams below, with its listeners invoked on the
            // main thread by Volley.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/agent.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply is treated as data only if Util.isNull accepts it, it contains
                        // no "DOCTYPE" (an HTML page) and it is not exactly "0"; anything else
                        // goes to the network or server error branch.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            // Only the nested "lis" object is used. For example,
                            // {"lis":{"li1":"a","li3":"b"}} puts "a" in li1 and "b" in li3 and
                            // leaves the other five fields as they were. A missing "lis" key
                            // throws and lands in the catch below.
                            JSONObject jsonObject = (new JSONObject(response.trim())).getJSONObject("lis");

                            // Both typefaces are loaded from assets on each successful response
                            // and applied to the labels, fields and buttons below.
                            Typeface tb = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface ta = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            ((TextView) view.findViewById(R.id.te1)).setTypeface(tb);
                            ((TextView) view.findViewById(R.id.te2)).setTypeface(ta);

                            ((TextView) view.findViewById(R.id.li1t)).setTypeface(ta);
                            EditText li1 = view.findViewById(R.id.li1);
                            li1.setTypeface(ta);
                            // Each key is optional; a missing key leaves that field's current text
                            // untouched, while a present key replaces it.
                            if (jsonObject.has("li1")) {
                                li1.setText(jsonObject.getString("li1"));
                            }

                            ((TextView) view.findViewById(R.id.li2t)).setTypeface(ta);
                            EditText li2 = view.findViewById(R.id.li2);
                            li2.setTypeface(ta);
                            if (jsonObject.has("li2")) {
                                li2.setText(jsonObject.getString("li2"));
                            }

                            ((TextView) view.findViewById(R.id.li3t)).setTypeface(ta);
                            EditText li3 = view.findViewById(R.id.li3);
                            li3.setTypeface(ta);
                            if (jsonObject.has("li3")) {
                                li3.setText(jsonObject.getString("li3"));
                            }

                            ((TextView) view.findViewById(R.id.li4t)).setTypeface(ta);
                            EditText li4 = view.findViewById(R.id.li4);
                            li4.setTypeface(ta);
                            if (jsonObject.has("li4")) {
                                li4.setText(jsonObject.getString("li4"));
                            }

                            ((TextView) view.findViewById(R.id.li5t)).setTypeface(ta);
                            EditText li5 = view.findViewById(R.id.li5);
                            li5.setTypeface(ta);
                            if (jsonObject.has("li5")) {
                                li5.setText(jsonObject.getString("li5"));
                            }

                            ((TextView) view.findViewById(R.id.li6t)).setTypeface(ta);
                            EditText li6 = view.findViewById(R.id.li6);
                            li6.setTypeface(ta);
                            if (jsonObject.has("li6")) {
                                li6.setText(jsonObject.getString("li6"));
                            }

                            ((TextView) view.findViewById(R.id.li7t)).setTypeface(ta);
                            EditText li7 = view.findViewById(R.id.li7);
                            li7.setTypeface(ta);
                            if (jsonObject.has("li7")) {
                                li7.setText(jsonObject.getString("li7"));
                            }

                            // The submit listener is reassigned on every successful load,
                            // replacing any earlier one.
                            final Button bu = view.findViewById(R.id.bu);
                            bu.setTypeface(tb);
                            bu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The click parameter named view shadows the field, so the
                                    // fragment's root is reached through AgentLink.this.view.
                                    final Button bu = AgentLink.this.view.findViewById(R.id.bu);
                                    try {
                                        if (bu.isEnabled()) {
                                            // Disabling the button on the first tap makes later
                                            // taps no-ops until a response, a network failure or
                                            // an exception re-enables it.
                                            bu.setEnabled(false);
                                            bu.setText(getResources().getString(R.string.set));

                                            // Hides the keyboard using the root view's window
                                            // token before the loading dialog covers the screen.
                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.hideSoftInputFromWindow(AgentLink.this.view.getWindowToken(), 0);
                                            }

                                            DBHelper db = new DBHelper(getContext());
                                            db.addTrack(getContext(), "36", "Link Edit");

                                            // This non-cancelable dialog stays up until edit's
                                            // listeners, the offline branch or the catch below
                                            // dismiss it.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                            dialog = builder.create();
                                            dialog.setCancelable(false);
                                            dialog.show();

                                            // The offline check runs after the dialog is shown, so
                                            // this branch must dismiss it and re-enable the button
                                            // itself.
                                            if (!Network.isOnline(getContext())) {
                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                bu.setEnabled(true);
                                                dialog.dismiss();

                                                DBHelper db2 = new DBHelper(getContext());
                                                db2.addTrack(getContext(), "36", "Link Edit - Error Network");
                                            } else {
                                                // Values are trimmed before sending, so "  x " is
                                                // submitted as "x" and a field holding only spaces
                                                // becomes an empty string.
                                                final String li1 = ((EditText) AgentLink.this.view.findViewById(R.id.li1)).getText().toString().trim();
                                                final String li2 = ((EditText) AgentLink.this.view.findViewById(R.id.li2)).getText().toString().trim();
                                                final String li3 = ((EditText) AgentLink.this.view.findViewById(R.id.li3)).getText().toString().trim();
                                                final String li4 = ((EditText) AgentLink.this.view.findViewById(R.id.li4)).getText().toString().trim();
                                                final String li5 = ((EditText) AgentLink.this.view.findViewById(R.id.li5)).getText().toString().trim();
                                                final String li6 = ((EditText) AgentLink.this.view.findViewById(R.id.li6)).getText().toString().trim();
                                                final String li7 = ((EditText) AgentLink.this.view.findViewById(R.id.li7)).getText().toString().trim();

                                                // All seven keys are always sent, including empty
                                                // ones, so clearing a field submits an empty value
                                                // rather than omitting the key.
                                                JSONObject parameters = new JSONObject();
                                                parameters.put("li1", li1);
                                                parameters.put("li2", li2);
                                                parameters.put("li3", li3);
                                                parameters.put("li4", li4);
                                                parameters.put("li5", li5);
                                                parameters.put("li6", li6);
                                                parameters.put("li7", li7);

                                                edit(parameters);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The button text changes to the retry message here,
                                        // unlike the offline branch, which keeps the set label.
                                        try {
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            dialog.dismiss();

                                            DBHelper db2 = new DBHelper(getContext());
                                            db2.addTrack(getContext(), "36", "Link Edit - Error: " + e.getMessage());
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            });

                            TextView mi_te = view.findViewById(R.id.mi_te);
                            // The replaceAll wraps every occurrence of "Information" in the string
                            // resource in a #FFCC00 font tag before Html.fromHtml renders it.
                            mi_te.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                            mi_te.setTypeface(tb);

                            ((TextView) view.findViewById(R.id.te3)).setTypeface(ta);

                            // The content layout is revealed only after all fields and handlers
                            // are set, so a parse failure above leaves it hidden.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } else {
                            // An unusable reply is blamed on the network when the device is
                            // offline and on the server otherwise; each case sets its own message
                            // on the retry button.
                            if (!Network.isOnline(getContext())) {
                                AgentLink.this.retry.setText(R.string.error_network);
                                AgentLink.this.retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "36", "Link Error Network");
                                // Returning skips the shared reset after the try, so each branch
                                // must clear the spinner and the loading flag itself.
                                return;
                            } else {
                                AgentLink.this.retry.setText(R.string.error_server);
                                AgentLink.this.retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "36", "Link Error Server");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Parse or binding failures show the generic retry text, then fall through
                        // to the spinner and flag reset below.
                        try {
                            AgentLink.this.retry.setText(R.string.retry);
                            AgentLink.this.retry.setVisibility(View.VISIBLE);

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Error: " + e.getMessage());
                        } catch (Exception e2) {
                        }
                    }
                    // Runs after the success path and the catch, so a new tap on retry can start
                    // another load.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Volley failures (timeout, connection or HTTP error) follow the same
                // offline-versus-server split as an unusable reply.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            AgentLink.this.retry.setText(R.string.error_network);
                            AgentLink.this.retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Error Network");
                            return;
                        } else {
                            AgentLink.this.retry.setText(R.string.error_server);
                            AgentLink.this.retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Error Server");
                            return;
                        }
                    } catch (Exception e) {
                        // If this handler itself fails, only a toast is shown and the loading flag
                        // is not reset.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Error: " + e.getMessage());
                        } catch (Exception e2) {
                        }
                    }
                }
            }) {
                // The JSON built above is turned into form fields by Network.getParameters, which
                // Volley calls when it encodes the request body.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // A single queue serves both get and edit, so onDestroy can cancel both kinds of
            // request at once.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // An initial timeout of 0 and a retry count of -1 make Volley's DefaultRetryPolicy
            // report any failed attempt straight to the error listener instead of retrying.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "36", "Link Error: " + e.getMessage());
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Sends the edited values and restores the submit button whatever the outcome; it relies on
     * dialog already being shown by the click handler.
     */
    private void edit(final JSONObject parameters) {
        try {
            // Wraps the seven values under "lis", giving for example
            // {"on":"5","lis":{"li1":"a",...,"li7":""}}.
            final JSONObject parameters2 = new JSONObject();
            parameters2.put("on", "5");
            parameters2.put("lis", parameters);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/agent.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final Button bu = AgentLink.this.view.findViewById(R.id.bu);
                    try {
                        // The dialog is dismissed before the reply is inspected, so it closes even
                        // when parsing fails in the switch.
                        dialog.dismiss();

                        // Only a trimmed reply of exactly "1" counts as success; " 1\n" also
                        // succeeds, while "0", "2" or an HTML page take the default branch.
                        switch (response.trim()) {
                            case "1":
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(getResources().getString(R.string.linkSuccessMessage));
                                builder.setCancelable(false);
                                // The success dialog cannot be dismissed without this button, so
                                // Drawer.get runs only after the user confirms.
                                builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            // The button's dialog parameter shadows the fragment's
                                            // dialog field, so this dismisses the success alert,
                                            // not the loading dialog.
                                            Drawer.get(getContext(), getActivity());

                                            DBHelper db = new DBHelper(getContext());
                                            db.addTrack(getContext(), "36", "Link Edit - Success");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                DBHelper db = new DBHelper(getContext());
                                                db.addTrack(getContext(), "36", "Link Edit - Success - Error: " + e.getMessage());
                                            } catch (Exception e2) {
                                            }
                                        }
                                    }
                                });
                                // The button is reset to the set label right after the alert is
                                // shown, without waiting for the user to confirm.
                                builder.show();
                                bu.setText(getResources().getString(R.string.set));
                                bu.setEnabled(true);
                                break;
                            // Any reply other than "1" leaves the entered values in place and
                            // offers a retry through the submit button.
                            default:
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "36", "Link Edit - Error");
                        }
                    } catch (Exception e) {
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Edit - Error: " + e.getMessage());
                        } catch (Exception e2) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No parameter shadows the field here, so view is the fragment's stored root
                    // view.
                    final Button bu = view.findViewById(R.id.bu);
                    try {
                        // Unlike the offline check in the click handler, this path does not
                        // separate network from server failures; both show the retry label.
                        dialog.dismiss();
                        bu.setText(getResources().getString(R.string.retry));
                        bu.setEnabled(true);

                        DBHelper db = new DBHelper(getContext());
                        db.addTrack(getContext(), "36", "Link Edit - Error");
                    } catch (Exception e) {
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "36", "Link Edit - Error: " + e.getMessage());
                        } catch (Exception e2) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters2);
                }
            };

            // Normally already created by get, but edit still checks in case the queue was reset.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Same no-retry policy as the read request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "36", "Link Edit - Error: " + e.getMessage());
            } catch (Exception e2) {
            }
        }
    }
}
