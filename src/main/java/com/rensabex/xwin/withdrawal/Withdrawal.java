/*
 * Shows a withdrawal summary screen as a fragment. Each load posts one form request, parses the
 * JSON reply, and fills balances, an amount, the withdrawal method rows and help text from it.
 * update() is the single way to start a load: it checks the loading flag, shows the spinner and
 * posts get() 100 ms later, and every response, error and onStop path clears that flag again. The
 * parsed reply is kept in jsonObject, and each method row's click handler serializes it at click
 * time into the next fragment's arguments under "jo". Loads start from onViewCreated when the
 * arguments hold "f", from setMenuVisibility(true) and from the retry button. Entries, clicks and
 * failures are logged through DBHelper.addTrack under "66".
 */
package com.rensabex.xwin.withdrawal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment whose views come from R.layout.withdrawal. All widget lookups go through the stored
 * root view and the progressBar and retry fields, so any method that touches widgets needs
 * onViewCreated to have run first.
 */
public class Withdrawal extends Fragment {

    /**
     * Root view saved in onViewCreated. The response handler, which has no view parameter of its
     * own, looks every widget up through it.
     */
    private View view = null;
    /**
     * Created lazily in get() and reused by later loads. onStop cancels its requests and drops it,
     * so the next get() builds a fresh one.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar = null;
    private Button retry = null;
    /**
     * True from update() until a response, an error or onStop. While it is set, further update()
     * calls do nothing, so taps, page switches and the initial argument check cannot start a
     * second request.
     */
    private boolean loading = false;
    /**
     * Last parsed server reply. It is null until the first successful load and is replaced by each
     * later one; the row click handlers read it when tapped.
     */
    private JSONObject jsonObject = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.withdrawal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the Volley callbacks, which run later and reach widgets only through this
        // field.
        this.view = view;
        try {
            // Logs an entry each time the view is created, which includes coming back to this
            // screen from the back stack.
            new DBHelper(getContext()).addTrack(getContext(), "66", "Enter");

            Bundle bundle = this.getArguments();

            // Loaded from assets on each view creation. Only the title ti and description de use
            // it here; the response handler loads its own copies.
            Typeface bebasneue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView) view.findViewById(R.id.ti)).setTypeface(bebasneue);
            ((TextView) view.findViewById(R.id.de)).setTypeface(bebasneue);

            // The spinner and retry button are swapped by update(), the callbacks and onStop, so
            // both must be found here before any load can begin.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry button is hidden while a load runs, and update() ignores calls
                    // while loading, so a tap only ever starts a fresh load.
                    update();
                }
            });

            // Loads at once only when the caller passed an "f" argument. Without it, the load
            // comes from setMenuVisibility(true) or the retry button.
            if (bundle != null && bundle.containsKey("f")) {
                update();
            }
        } catch (Exception exception) {
            // Any failure during setup ends here: a centered short toast with the toast
            // background, then a track entry carrying the exception message. The inner catch keeps
            // a failure while reporting from escaping the lifecycle call.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "66", "Error: " + exception.getMessage());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Runs whenever the host marks this fragment visible or hidden. Each time it becomes
        // visible the data is reloaded, unless a load is already running.
        if (visible) {
            try {
                // Posting moves update() out of this call onto the current thread's looper about
                // 100 ms later, instead of running it during the visibility change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // A filter that accepts every request cancels all pending requests on this queue.
                // Volley then delivers no callback for them, which is why the loading state is
                // reset below by hand.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes get() create a new one on the next load.
                requestQueue = null;
            }
            // Only when a load was cut off: clear the flag so update() works again, and show retry
            // in place of the spinner. The retry button keeps whatever text it last had.
            if (loading) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a load unless one is already running. It sets loading, shows the spinner, hides retry
     * and posts get() 100 ms later, so several triggers that arrive close together produce one
     * request.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception exception) {
            // Reports a failure to start the load with the same toast and track entry used
            // elsewhere in this fragment.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "66", "Error: " + exception.getMessage());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds and queues one POST to the withdrawal endpoint with the form field on=1. On success
     * the handler fills the whole screen. On a bad body or a Volley error it shows retry with a
     * network or server message, chosen by Network.isOnline. Every path that reaches a callback
     * ends with loading false and the spinner hidden.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            // Sent as form data through getParams below, not as a JSON body.
            parameters.put("on", "1");
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/withdrawal.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null or empty body, an HTML page (one containing DOCTYPE) or the
                        // literal "0" counts as a failed load, and the message depends on whether
                        // the device is online. These branches reset the spinner and flag
                        // themselves, because the return skips the lines after the catch.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "66", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "66", "Error Server");
                            }
                            return;
                        }
                        // Stored in the field so the click handlers built below read this reply. A
                        // parse error jumps to the catch, which shows retry with the plain retry
                        // text.
                        jsonObject = new JSONObject(response.trim());

                        Typeface bebasneue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                        Typeface aller_RG = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                        ((TextView) view.findViewById(R.id.wi_te1)).setTypeface(aller_RG);

                        // The reco and rege rows show only when both recoge and rege are above
                        // zero. If either is zero or negative, both rows are hidden while the
                        // total below is still filled. Example: recoge 0 and rege 40 hides both
                        // rows, and ge_ge still shows 40 through Util.format.
                        if (jsonObject.getDouble("recoge") > 0 && jsonObject.getDouble("rege") > 0) {
                            ((TextView) view.findViewById(R.id.reco_te)).setTypeface(bebasneue);
                            TextView reco_co = view.findViewById(R.id.reco_co);
                            reco_co.setText(Util.format(jsonObject.getDouble("reco")));
                            reco_co.setTypeface(bebasneue);
                            ((TextView) view.findViewById(R.id.reco_ti)).setTypeface(bebasneue);
                            TextView reco_ge = view.findViewById(R.id.reco_ge);
                            reco_ge.setText(Util.format(jsonObject.getDouble("recoge")));
                            reco_ge.setTypeface(bebasneue);
                            view.findViewById(R.id.recop).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.rege_te)).setTypeface(bebasneue);
                            TextView rege_ge = view.findViewById(R.id.rege_ge);
                            rege_ge.setText(Util.format(jsonObject.getDouble("rege")));
                            rege_ge.setTypeface(bebasneue);
                            view.findViewById(R.id.regep).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.recop).setVisibility(View.GONE);
                            view.findViewById(R.id.regep).setVisibility(View.GONE);
                        }

                        ((TextView) view.findViewById(R.id.ge_te)).setTypeface(bebasneue);
                        TextView ge_ge = view.findViewById(R.id.ge_ge);
                        // The total is recoge plus rege. For example, 120 and 30 give 150, which
                        // is passed to Util.format.
                        ge_ge.setText(Util.format(jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")));
                        ge_ge.setTypeface(bebasneue);
                        ((TextView) view.findViewById(R.id.am_te)).setTypeface(bebasneue);
                        TextView am_am = view.findViewById(R.id.am_am);
                        // The amount is that total times reamd, passed through Util.formatHalfDown
                        // for currency cud and then through Util.getAmount with cud and cuds.
                        // Example: a total of 150 with reamd 0.02 gives 3.0 before formatting.
                        am_am.setText(Util.getAmount(Util.formatHalfDown((jsonObject.getDouble("recoge") + jsonObject.getDouble("rege")) * jsonObject.getDouble("reamd"), jsonObject.getString("cud")), jsonObject.getString("cud"), jsonObject.getString("cuds")));
                        am_am.setTypeface(bebasneue);

                        ((TextView) view.findViewById(R.id.wi_te2)).setTypeface(aller_RG);
                        ((TextView) view.findViewById(R.id.te1)).setTypeface(bebasneue);
                        ((LinearLayout) view.findViewById(R.id.pp)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads jsonObject at click time, so the next screen gets the
                                // reply that is current when the row is tapped, not the one
                                // present when the listener was set.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jo", jsonObject.toString());

                                    WithdrawalPayPal withdrawalPayPal = new WithdrawalPayPal();
                                    withdrawalPayPal.setArguments(bundle);
                                    // Replaces the content of R.id.fl and adds the change to the
                                    // back stack, so Back returns here and onViewCreated runs
                                    // again. commitAllowingStateLoss lets the commit go through
                                    // even after the activity has saved its state.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, withdrawalPayPal).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal PayPal");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal PayPal - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        ((TextView) view.findViewById(R.id.pp_te)).setTypeface(bebasneue);
                        ((LinearLayout) view.findViewById(R.id.ba)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    // Same hand-off as the pp row: the whole reply goes as a
                                    // string under "jo", here to WithdrawalBank.
                                    bundle.putString("jo", jsonObject.toString());

                                    WithdrawalBank withdrawalBank = new WithdrawalBank();
                                    withdrawalBank.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, withdrawalBank).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Bank");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Bank - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        ((TextView) view.findViewById(R.id.ba_te)).setTypeface(bebasneue);

                        LinearLayout at = view.findViewById(R.id.at);
                        at.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    // Same hand-off as the pp row: the whole reply goes as a
                                    // string under "jo", here to WithdrawalAirtime.
                                    bundle.putString("jo", jsonObject.toString());

                                    WithdrawalAirtime withdrawalAirtime = new WithdrawalAirtime();
                                    withdrawalAirtime.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, withdrawalAirtime).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Airtime");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Airtime - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        // The at row shows only for cud GHS, NGN or USD. The switch below appends
                        // airtime text for exactly these codes, so the two lists have to change
                        // together.
                        at.setVisibility(jsonObject.getString("cud").equals("GHS") || jsonObject.getString("cud").equals("NGN") || jsonObject.getString("cud").equals("USD") ? View.VISIBLE : View.GONE);
                        ((TextView) view.findViewById(R.id.at_te)).setTypeface(bebasneue);

                        LinearLayout mp = view.findViewById(R.id.mp);
                        mp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    // Same hand-off as the pp row: the whole reply goes as a
                                    // string under "jo", here to WithdrawalMPesa.
                                    bundle.putString("jo", jsonObject.toString());

                                    WithdrawalMPesa withdrawalMPesa = new WithdrawalMPesa();
                                    withdrawalMPesa.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, withdrawalMPesa).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal MPesa");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal MPesa - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        // The mp row shows only for KES, matching the KES case of the switch
                        // below.
                        mp.setVisibility(jsonObject.getString("cud").equals("KES") ? View.VISIBLE : View.GONE);
                        ((TextView) view.findViewById(R.id.mp_te)).setTypeface(bebasneue);

                        LinearLayout mm = view.findViewById(R.id.mm);
                        mm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    // Same hand-off as the pp row: the whole reply goes as a
                                    // string under "jo", here to WithdrawalMobileMoney.
                                    bundle.putString("jo", jsonObject.toString());

                                    WithdrawalMobileMoney withdrawalMobileMoney = new WithdrawalMobileMoney();
                                    withdrawalMobileMoney.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, withdrawalMobileMoney).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Mobile Money");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal Mobile Money - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        // The mm row shows for GHS and the six codes grouped together in the
                        // switch below. GHS also shows the at row, so a GHS reply displays both
                        // rows.
                        mm.setVisibility(jsonObject.getString("cud").equals("GHS") || jsonObject.getString("cud").equals("RWF") || jsonObject.getString("cud").equals("TZS") || jsonObject.getString("cud").equals("UGX") || jsonObject.getString("cud").equals("XAF") || jsonObject.getString("cud").equals("XOF") || jsonObject.getString("cud").equals("ZMW") ? View.VISIBLE : View.GONE);
                        ((TextView) view.findViewById(R.id.mm_te)).setTypeface(bebasneue);

                        TextView li = view.findViewById(R.id.li);
                        li.setTypeface(bebasneue);
                        li.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Opens WithdrawalList with no arguments, so this row does not
                                    // depend on the reply's contents.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal List");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Withdrawal List - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });

                        TextView coge = view.findViewById(R.id.coge);
                        coge.setTypeface(bebasneue);
                        coge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    // A relative path handed to SiteWebView under "url". The only
                                    // difference between this link and geco's is ty=5 here versus
                                    // ty=3 there.
                                    bundle.putString("url", "/amount/list/?f=1&ty=5");

                                    SiteWebView siteWebView = new SiteWebView();
                                    siteWebView.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Convert Coin To Gem");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Convert Coin To Gem - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        // Hidden right after being wired up, so this handler only fires if
                        // something later shows coge. geco below is handled the same way.
                        coge.setVisibility(View.GONE);

                        TextView geco = view.findViewById(R.id.geco);
                        geco.setTypeface(bebasneue);
                        geco.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", "/amount/list/?f=1&ty=3");

                                    SiteWebView siteWebView = new SiteWebView();
                                    siteWebView.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "66", "Click Convert Gem To Coin");
                                } catch (Exception exception) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        new DBHelper(getContext()).addTrack(getContext(), "66", "Click Convert Gem To Coin - Error: " + exception.getMessage());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        geco.setVisibility(View.GONE);

                        TextView mi = view.findViewById(R.id.mi_te);
                        // replaceAll treats "Information" as a regex. It has no special
                        // characters, so every occurrence in the string is wrapped in the yellow
                        // font tag before Html.fromHtml renders it.
                        mi.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
                        mi.setTypeface(bebasneue);

                        ((TextView) view.findViewById(R.id.te2)).setText(Html.fromHtml(getResources().getString(R.string.withdrawalText4).replace("value", "50").replace("amount", "<font color='#FFCC00'>" + (jsonObject.getString("cud").equalsIgnoreCase(jsonObject.getString("cu")) ? "" : (Util.getAmount(Util.formatHalfDown(Double.parseDouble("50") * jsonObject.getDouble("ream"), jsonObject.getString("cu")), jsonObject.getString("cu"), jsonObject.getString("cus")) + " ~ ")) + Util.getAmount(Util.formatHalfDown(Double.parseDouble("50") * jsonObject.getDouble("reamd"), jsonObject.getString("cud")), jsonObject.getString("cud"), jsonObject.getString("cuds")) + "</font>")));
                        ((TextView) view.findViewById(R.id.te2)).setTypeface(aller_RG);

                        ((TextView) view.findViewById(R.id.te3)).setText(Html.fromHtml(getResources().getString(R.string.withdrawalText5).replace("prize", "<font color='#FFCC00'>prize</font>").replace("Balance", "<font color='#FFCC00'>Balance</font>")));
                        ((TextView) view.findViewById(R.id.te3)).setTypeface(aller_RG);

                        // The help text starts with the shared lines for the pp and ba methods.
                        // The switch then appends text only for the methods whose rows are shown
                        // for cud, so a cud not listed gets just the shared part.
                        String text = getResources().getString(R.string.withdrawalText6) + getResources().getString(R.string.withdrawalPayPalText1) + getResources().getString(R.string.withdrawalBankText1);

                        // The cases mirror the visibility rules of at, mp and mm above: GHS
                        // appends airtime and mobile money text, NGN and USD airtime text, KES the
                        // mpesa text, and the six grouped codes mobile money text.
                        switch (jsonObject.getString("cud")) {
                            case "GHS":
                                text += getResources().getString(R.string.withdrawalAirtimeText1) + getResources().getString(R.string.withdrawalMobileMoneyText1);
                                break;
                            case "NGN":
                                text += getResources().getString(R.string.withdrawalAirtimeText1);
                                break;
                            case "KES":
                                text += getResources().getString(R.string.withdrawalMPesaText1);
                                break;
                            case "RWF":
                            case "TZS":
                            case "UGX":
                            case "XAF":
                            case "XOF":
                            case "ZMW":
                                text += getResources().getString(R.string.withdrawalMobileMoneyText1);
                                break;
                            case "USD":
                                text += getResources().getString(R.string.withdrawalAirtimeText1);
                                break;
                        }

                        // Each placeholder found in the assembled text is replaced with the
                        // matching minimum from the reply, shown in yellow. The reply must still
                        // hold all five wimi keys, even for methods whose text was not appended,
                        // because getDouble throws when a key is absent and the load then ends in
                        // the catch.
                        text = text.replaceAll("payPalValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimipp")) + "</font>");
                        text = text.replaceAll("bankValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimiba")) + "</font>");
                        text = text.replaceAll("airtimeValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimiat")) + "</font>");
                        text = text.replaceAll("mpesaValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimimp")) + "</font>");
                        text = text.replaceAll("mobileMoneyValue", "<font color='#FFCC00'>" + Util.format(jsonObject.getDouble("wimimm")) + "</font>");

                        ((TextView) view.findViewById(R.id.te4)).setText(Html.fromHtml(text));
                        ((TextView) view.findViewById(R.id.te4)).setTypeface(aller_RG);
                        // The content block is made visible only after every step above has
                        // succeeded. A throw earlier leaves it as it was.
                        view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        retry.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        try {
                            // A parse or missing-key failure shows retry with the plain retry
                            // text. The spinner and the flag are reset after this catch.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "66", "Error: " + exception.getMessage());
                        } catch (Exception e) {
                        }
                    }
                    // Reached after success or after the catch, but not after the early return
                    // above, which resets these itself.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Volley errors, including timeouts and failed connections, get the same
                        // split as a bad body: the network text when offline and the server text
                        // otherwise.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "66", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "66", "Error Server");
                        }
                    } catch (Exception exception) {
                        // Reports a failure inside the error handling itself with the toast and a
                        // track entry.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "66", "Error: " + exception.getMessage());
                        } catch (Exception e) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body. Network.getParameters turns
                    // the context and the parameters object, here holding on=1, into the form
                    // fields.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reused between loads; only onStop clears it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // No timeout limit and no retries
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            // Volley delivers the listeners on the main thread, so they can touch views directly.
            requestQueue.add(request);
        } catch (Exception exception) {
            // Reports failures from building or queuing the request the same way as the other
            // handlers.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "66", "Error: " + exception.getMessage());
            } catch (Exception e) {
            }
        }
    }
}
