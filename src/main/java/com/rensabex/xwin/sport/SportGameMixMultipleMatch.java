/*
 * Shows one sports match as a fragment: team names, score, status, a single market's odds chosen
 * by the form type and period passed in, a live-stream button, and child league and head-to-head
 * fragments. update() guards against overlapping loads with the loading flag and posts get() after
 * 100 ms. get() either sends a Volley POST or falls back to the cached file named after the match
 * id. Every successful path ends in parse(), which fills the views and clears the loading state.
 * updateFlag is shared by all of these methods and decides whether data comes from the network
 * ("1"), from the cache, or from the cache followed by a network refresh ("2").
 */
package com.rensabex.xwin.sport;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class SportGameMixMultipleMatch extends Fragment {
    private String sport;
    private String matchId;
    private String formType;
    private String formTypeText;
    private String period;
    private String periodText;
    /**
     * Holds the value from Util.checkFile or a forced "1". get() compares it with "1" and the end
     * of parse() with "2"; any other value means the cached file is used as it stands.
     */
    private String updateFlag = "0";
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created lazily in get() and set back to null in onStop(), so the next load after a stop
     * builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update() accepts a load until a result, an error branch or onStop()
     * resets it; while true, further update() calls do nothing.
     */
    private boolean loading = false;
    /**
     * Stream URL from the last parsed match JSON, or "" when absent; read later by the stream
     * button's click handler.
     */
    private String stream;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_match, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try {
            DBHelper db = new DBHelper(getContext());

            // Records entry to this screen; each track call in this class uses the same first
            // argument so its events can be grouped.
            db.addTrack(getContext(), "87", "Enter");

            Bundle bundle = this.getArguments();
            sport = bundle.getString("sp");
            matchId = bundle.getString("mid");
            // The optional arguments fall back to "0" or "" when missing; with formType "0"
            // parse() reaches the default branch and hides the odds panel.
            formType = bundle.containsKey("fty") ? bundle.getString("fty") : "0";
            formTypeText = bundle.containsKey("ftyt") ? bundle.getString("ftyt") : "";
            period = bundle.containsKey("pe") ? bundle.getString("pe") : "0";
            periodText = bundle.containsKey("pet") ? bundle.getString("pet") : "";
            // The returned flag decides where the first load takes its data. For example, "1"
            // fetches from the server, while "2" shows the cached file and then refreshes.
            updateFlag = Util.checkFile(getContext(), "sp_ma_1_" + matchId + ".json", 3600000);

            swipeRefreshLayout = view.findViewById(R.id.srl);
            // Pull-to-refresh forces a network fetch whatever Util.checkFile decided, because
            // get() only contacts the server when the flag is "1".
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateFlag = "1";
                    update();
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // Loads at once only when a form type was supplied; otherwise the first load waits for
            // setMenuVisibility(true).
            if (bundle.containsKey("fty")) {
                update();
            }
        } catch (Exception e) {
            // Failure reporting is wrapped again so that a missing context or toast view cannot
            // raise a second exception out of the lifecycle callback.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ex) {
                // Do nothing
            }
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            try {
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {
                        update();
                    }
                }, 100);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Drops every pending request by using a filter that accepts all of them, then resets the
     * spinner, refresh indicator and loading flag. Without that reset, no later update() would
     * run, because the loading guard would stay true.
     */
    public void onStop() {
        super.onStop();

        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                // Nulling the queue makes get() create a new one on the next load instead of
                // reusing the stopped one.
                requestQueue = null;

                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Entry point for every load: the refresh gesture, the retry button, visibility changes, and
     * the re-runs from parse(). Setting loading before posting get() makes a second call within
     * the 100 ms delay a no-op.
     */
    private void update() {
        try {
            if (! loading) {
                loading = true;

                // The centered progress bar appears only when the swipe layout is disabled;
                // otherwise it stays hidden on this path.
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Hides any earlier error button while the new attempt runs.
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ex) {
                // Do nothing
            }
        }
    }

    /**
     * Chooses the data source. When updateFlag is "1" it posts the request parameters and caches a
     * valid reply before parsing it. Otherwise it calls parse(null), which reads the cached file
     * for this match.
     */
    private void get() {
        try {
            if (updateFlag.equals("1")) {
                final JSONObject parameters = new JSONObject();
                // These JSON fields are not sent as they stand; getParams below turns them into
                // the request's form parameters through Network.getParameters.
                parameters.put("on", "18");
                parameters.put("sp", sport);
                parameters.put("mid", matchId);
                parameters.put("gty", "0");

                StringRequest request =  new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply is rejected when Util.isNull reports it empty, when it
                            // contains an HTML DOCTYPE, or when it is exactly "0". A rejected
                            // reply is treated like a failed request and sent to the network or
                            // server error branches.
                            if (! Util.isNull(response) && ! response.trim().contains("DOCTYPE") && ! response.trim().equals("0")) {
                                JSONObject json = new JSONObject(response.trim());

                                // The reply is written to the cache before parsing, so a later
                                // parse(null) for this match id reads this same JSON.
                                Util.writeFile(getContext(), "sp_ma_1_" + matchId + ".json", json.toString());

                                parse(json);
                            } else {
                                // Without connectivity the retry button shows a network message;
                                // with connectivity the failure is reported as a server error.
                                // Both branches clear the loading state so that retry can start a
                                // new load.
                                if (! Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "87", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "87", "Error Server");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
                            } catch (Exception ex) {
                                // Do nothing
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Same offline versus server split as for a rejected reply, applied to
                            // transport errors reported by Volley.
                            if (! Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error Server");
                            }
                        } catch (Exception e) {
                            // Reached if updating the views fails inside the error handler; a
                            // generic toast replaces the retry button message.
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
                            } catch (Exception ex) {
                                // Do nothing
                            }
                        }
                    }
                })  {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                // Reuses one queue across loads until onStop() clears it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));

                requestQueue.add(request);
            } else {
                // A null argument tells parse() to load the cached JSON instead of a server reply.
                parse(null);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ex) {
                // Do nothing
            }
        }
    }

    /**
     * Fills the match views from the given JSON or from the cached file, then hides the spinners
     * and clears loading. Any missing required key ("ras", "res", "ho", "gu" or "stt") or an
     * unparsable form type throws and shows the retry button instead.
     */
    private void parse(JSONObject json) {
        try {
            if (json == null) {
                String text = Util.readFile(getContext(), "sp_ma_1_" + matchId + ".json");

                // No cache to show, so the method switches to a network fetch. Loading is cleared
                // first because update() would otherwise refuse the call. The early return skips
                // the cleanup at the end of this method, so the indicators stay up for the new
                // request.
                if (Util.isNull(text)) {
                    updateFlag = "1";

                    loading = false;

                    update();

                    return;
                } else {
                    json = new JSONObject(text);
                }
            }

            JSONObject ras = json.getJSONObject("ras");
            JSONObject res = json.getJSONObject("res");

            // Kept in a field because the click listener set further down reads it when the user
            // taps, not while parsing.
            stream = json.has("str") ? json.getString("str") : "";

            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface tfArialNarrow = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

            TextView h = view.findViewById(R.id.ho);
            h.setText(json.getString("ho"));
            h.setTypeface(tfArialNarrow);

            // Scores are shown only when both team scores exist; if either is missing, both show
            // "-" and keep their current typeface.
            if (res.has("sc_p0_t1") && res.has("sc_p0_t2")) {
                TextView hs = view.findViewById(R.id.hos);
                hs.setText(res.getString("sc_p0_t1"));
                hs.setTypeface(tf);

                TextView gs = view.findViewById(R.id.gus);
                gs.setText(res.getString("sc_p0_t2"));
                gs.setTypeface(tf);
            } else {
                TextView hs = view.findViewById(R.id.hos);
                hs.setText("-");

                TextView gs = view.findViewById(R.id.gus);
                gs.setText("-");
            }

            TextView g = view.findViewById(R.id.gu);
            g.setText(json.getString("gu"));
            g.setTypeface(tfArialNarrow);

            TextView s = view.findViewById(R.id.st);
            // Every hyphen is stripped from the status text before display. For example, "45-"
            // becomes "45".
            s.setText(json.getString("stt").replaceAll("-", ""));
            s.setTypeface(tf);

            // Each form type maps to a key prefix in "ras", and the period is inserted after "_p".
            // For example, formType "1" with period "2" looks up "ox2_p2_1", "ox2_p2_x" and
            // "ox2_p2_2". The panel is shown only when all keys for that market exist and is
            // hidden otherwise.
            switch (Integer.parseInt(formType)) {
                // Form types 1 and 2 share the same three-outcome keys.
                case 1:
                case 2:
                    if (ras.has("ox2_p" + period + "_1") && ras.has("ox2_p" + period + "_x") && ras.has("ox2_p" + period + "_2")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("ox2_p" + period + "_1"));
                        ra1.setTypeface(tf);

                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(ras.getString("ox2_p" + period + "_x"));
                        ra2.setTypeface(tf);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("ox2_p" + period + "_2"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 4:
                    if (ras.has("dnb_p" + period + "_1") && ras.has("dnb_p" + period + "_2")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("dnb_p" + period + "_1"));
                        ra1.setTypeface(tf);

                        // Two-outcome market: the middle odds view is hidden, and the two values
                        // go into the outer views.
                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("dnb_p" + period + "_2"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 5:
                    // Three-outcome market using the keys suffixed _1x, _12 and _2x, shown left to
                    // right.
                    if (ras.has("dc_p" + period + "_1x") && ras.has("dc_p" + period + "_12") && ras.has("dc_p" + period + "_2x")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("dc_p" + period + "_1x"));
                        ra1.setTypeface(tf);

                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(ras.getString("dc_p" + period + "_12"));
                        ra2.setTypeface(tf);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("dc_p" + period + "_2x"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 6:
                    if (ras.has("bts_p" + period + "_ye") && ras.has("bts_p" + period + "_no")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("bts_p" + period + "_ye"));
                        ra1.setTypeface(tf);

                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("bts_p" + period + "_no"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 8:
                    // Three values, with the _no key in the middle view.
                    if (ras.has("tsf_p" + period + "_1") && ras.has("tsf_p" + period + "_no") && ras.has("tsf_p" + period + "_2")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("tsf_p" + period + "_1"));
                        ra1.setTypeface(tf);

                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(ras.getString("tsf_p" + period + "_no"));
                        ra2.setTypeface(tf);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("tsf_p" + period + "_2"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 9:
                    if (ras.has("pe_p" + period + "_ye") && ras.has("pe_p" + period + "_no")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("pe_p" + period + "_ye"));
                        ra1.setTypeface(tf);

                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("pe_p" + period + "_no"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 10:
                    if (ras.has("so_p" + period + "_ye") && ras.has("so_p" + period + "_no")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("so_p" + period + "_ye"));
                        ra1.setTypeface(tf);

                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("so_p" + period + "_no"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 11:
                    if (ras.has("eo_p" + period + "_ev") && ras.has("eo_p" + period + "_od")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("eo_p" + period + "_ev"));
                        ra1.setTypeface(tf);

                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("eo_p" + period + "_od"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                case 12:
                    // Another two-outcome market: ra2 is hidden as in the other two-value cases.
                    if (ras.has("o2_p" + period + "_1") && ras.has("o2_p" + period + "_2")) {
                        TextView rat = view.findViewById(R.id.rat);
                        rat.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        rat.setTypeface(tf);

                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(ras.getString("o2_p" + period + "_1"));
                        ra1.setTypeface(tf);

                        view.findViewById(R.id.ra2).setVisibility(View.GONE);

                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(ras.getString("o2_p" + period + "_2"));
                        ra3.setTypeface(tf);

                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }

                    break;

                default:
                    // Any form type not listed, including the default "0", hides the odds panel.
                    view.findViewById(R.id.rap).setVisibility(View.GONE);

                    break;
            }

            ImageView str = view.findViewById(R.id.str);
            // The stream button is shown and wired only when a stream URL was parsed; otherwise it
            // is hidden, so an old listener cannot be reached.
            if (! Util.isNull(stream)) {
                str.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle2 = new Bundle();
                            // The dialog receives the URL in its arguments under the "url" key.
                            bundle2.putString("url", stream);

                            SportLiveStreamDialogFragment sportLiveStreamDialogFragment = new SportLiveStreamDialogFragment();
                            sportLiveStreamDialogFragment.setArguments(bundle2);
                            sportLiveStreamDialogFragment.show(getActivity().getSupportFragmentManager(), "SportLiveStreamDialogFragment");

                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "87", "Click Live Stream");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Click Live Stream - Error: " + e.getMessage());
                            } catch (Exception ex) {
                                // Do nothing
                            }
                        }
                    }
                });

                str.setVisibility(View.VISIBLE);
            } else {
                str.setVisibility(View.GONE);
            }

            // The league child fragment is added only when "lid" is present and not empty. It
            // receives the sport, the league id and both team names.
            if (json.has("lid") && ! Util.isNull(json.getString("lid"))) {
                Bundle bundle = new Bundle();
                bundle.putString("sp", sport);
                bundle.putString("lid", json.getString("lid"));
                bundle.putString("ho", json.getString("ho"));
                bundle.putString("gu", json.getString("gu"));

                SportLeague sportLeague = new SportLeague();
                sportLeague.setArguments(bundle);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, for example when a network reply arrives late. replace() keeps
                // at most one league fragment in the container on each parse.
                transaction.replace(R.id.le, sportLeague).addToBackStack(null).commitAllowingStateLoss();
            }

            // The head-to-head child is added only when the "h2h" flag equals "1". It is keyed by
            // sport and match id, not by league.
            if (json.has("h2h") && json.getString("h2h").equals("1")) {
                Bundle bundle = new Bundle();
                bundle.putString("sp", sport);
                bundle.putString("mid", matchId);
                bundle.putString("ho", json.getString("ho"));
                bundle.putString("gu", json.getString("gu"));

                SportH2H sportH2H = new SportH2H();
                sportH2H.setArguments(bundle);

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.h2h, sportH2H).addToBackStack(null).commitAllowingStateLoss();
            }

            // The main content stays hidden until a parse succeeds this far, and the retry button
            // is hidden again.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                // Shows the plain retry text so the user can start update() again after bad or
                // incomplete data.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);

                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ex) {
                // Do nothing
            }
        }

        // Runs after both success and failure in the parse above, so every load that reaches
        // parse() finishes by clearing the indicators and allowing the next update().
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;

        try {
            // Flag "2" means the cached data was only shown first. It is turned into "1" and a
            // network load starts right away, so the screen shows old data and then replaces it.
            // Because the flag is now "1", this re-run happens only once.
            if (updateFlag.equals("2")) {
                updateFlag = "1";

                update();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
