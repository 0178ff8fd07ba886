/*
 * Shows one sport match: team names, the headline score, the status, per-period result rows, one
 * odds panel, an optional stream button, and embedded league and head-to-head child screens. The
 * data comes either from a cached JSON file named after the sport and match id, or from a POST
 * request sent through a Volley queue. parse renders both sources. Control flows from update to
 * get (posted 100 ms later), and from there either to the network listeners or straight to parse.
 * The loading flag shared by these methods lets only one load run at a time. updateFlag acts as
 * the switch: "1" forces the network, "2" makes parse show the cache and then fetch fresh data,
 * and any other value reads the cache, falling back to the network when the file is empty.
 */
package com.rensabex.xwin.sport;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose arguments must carry "sp" and "mid"; "tp", "fty", "ftyt", "pe" and "pet" are
 * optional. Only the presence of "fty" starts a load from onViewCreated; otherwise loading waits
 * for setMenuVisibility(true), the retry button or pull-to-refresh.
 */
public class SportMatch extends Fragment {

    //Declaration
    private String sport, matchId, totalPeriod, formType, period, formTypeText, periodText, stream, updateFlag = "0";
    /**
     * Root view kept from onViewCreated so parse can look up the header, rates panel and child
     * containers after an asynchronous load finishes.
     */
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created lazily in get and reused across loads; onStop cancels its requests and clears it, so
     * the next load after a stop builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set from the moment update schedules a load until parse, a network listener or onStop clears
     * it. While it is set, update ignores calls, so visibility changes, retries and refreshes
     * cannot stack requests.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.sport_match, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before any lookup so that parse, which may run much later from a network
        // callback, works on the same view tree.
        this.view = view;
        try {
            //Track
            DBHelper db = new DBHelper(getContext());
            // Entry is tracked before the arguments are read, so it is recorded even when reading
            // them fails below.
            db.addTrack(getContext(), "87", "Enter");
            //Code
            Bundle bundle = getArguments();
            // getArguments must be non-null; a missing bundle throws here and ends in the catch
            // that shows the error toast. Optional keys default to "0" for counts and ids and to
            // an empty string for labels.
            sport = bundle.getString("sp");
            // With the "0" default, every period loop in parse runs zero times, so no result rows
            // appear.
            totalPeriod = bundle.containsKey("tp") ? bundle.getString("tp") : "0";
            matchId = bundle.getString("mid");
            formType = bundle.containsKey("fty") ? bundle.getString("fty") : "0";
            formTypeText = bundle.containsKey("ftyt") ? bundle.getString("ftyt") : "";
            // Unlike totalPeriod, this is not a count: parse splices it into odds keys such as
            // "ox2_p0_1".
            period = bundle.containsKey("pe") ? bundle.getString("pe") : "0";
            periodText = bundle.containsKey("pet") ? bundle.getString("pet") : "";
            // Util.checkFile looks at the cache file "sp_ma_<sport>_<matchId>.json" (for sport "1"
            // and match "77", "sp_ma_1_77.json") and returns the updateFlag value for the first
            // load. get writes and parse reads the same name, so all three places must stay in
            // step.
            updateFlag = Util.checkFile(getContext(), "sp_ma_" + sport + "_" + matchId + ".json", 3600000L);
            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh always takes the network path, whatever the cache state.
                    updateFlag = "1";
                    update();
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry keeps the current updateFlag: after a failed network call the flag is
                    // still "1" and it refetches, while after a failed cache render it reads the
                    // cache file again.
                    update();
                }
            });
            // Only an explicit "fty" argument loads at once; without it, the first load comes from
            // setMenuVisibility.
            if (bundle.containsKey("fty")) {
                update();
            }
        } catch (Exception ex) {
            try {
                //Error
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                // The error toast gets the app's toast background and is centred on screen.
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                //Track
                DBHelper db = new DBHelper(getContext());
                // Logs the exception message under the same track code used on entry.
                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called by the host when this page's menu visibility changes. Only the visible case acts:
     * update runs after a 100 ms post on this thread's Handler, and its loading check drops the
     * call if a load is already running.
     */
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels in-flight work. The filter accepts every request, so all queued calls are cancelled
     * and Volley does not deliver their listeners. Because those listeners would normally clear
     * loading and the spinners, that reset is done here instead.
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
                // Dropping the queue makes get create a new one on the next load.
                requestQueue = null;
            }
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts one load: it sets loading, swaps the retry button for the spinner and posts get 100
     * ms later. Calls that arrive while loading is set do nothing.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                // The central spinner is shown only when the swipe layout is disabled.
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The retry button is hidden while a load runs; every failure path shows it again
                // with a matching label.
                retry.setVisibility(View.GONE);
                // get runs from a post on this thread's Handler, so request setup and cache
                // rendering happen after update has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100L);
            }
        } catch (Exception ex) {
            try {
                //Error
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                //Track
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Chooses the source. With updateFlag "1" it posts a request whose listener caches the JSON
     * and hands it to parse. Any other value goes straight to parse(null), which reads the cache
     * file.
     */
    private void get() {
        try {
            if (updateFlag.equals("1")) {
                //Parameters
                final JSONObject parameters = new JSONObject();
                // The request body holds fixed "on" and "gty" values plus the sport and match id;
                // getParams below turns it into the form map through Network.getParameters.
                parameters.put("on", "18");
                parameters.put("sp", sport);
                parameters.put("mid", matchId);
                parameters.put("gty", "0");
                //Request
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body, an HTML page (anything containing "DOCTYPE") or a
                            // bare "0" counts as a failure, not data, so it never reaches the
                            // cache file.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                // Connectivity picks the retry label: the network error when
                                // offline, the server error otherwise. Both branches also clear
                                // the spinners and loading.
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    //Track
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "87", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    //Track
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "87", "Error Server");
                                }
                            } else {
                                // The body is trimmed before parsing. A body that is not JSON
                                // throws here and takes the catch path with the generic retry
                                // label, leaving the previous cache file untouched.
                                JSONObject mainObject = new JSONObject(response.trim());
                                // The payload is cached before rendering, so a later cache-only
                                // load shows this same payload.
                                Util.writeFile(getContext(), "sp_ma_" + sport + "_" + matchId + ".json", mainObject.toString());
                                parse(mainObject);
                            }
                        } catch (Exception ex) {
                            // loading is cleared before the inner try, so even if updating the
                            // views fails, the next update can still run.
                            loading = false;
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                //Track
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Same offline/server split as the bad-body case in onResponse,
                            // applied to transport errors.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Track
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Track
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error Server");
                            }
                        } catch (Exception ex) {
                            try {
                                //Error
                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                t.getView().setBackgroundResource(R.drawable.toast);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                                //Track
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Built when Volley asks for the body, from the parameters object captured
                        // above.
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                // Created on first use and after onStop has cleared it; otherwise the existing
                // queue is reused.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
                requestQueue.add(stringRequest);
            } else {
                // Cache path. parse's own fallback turns an empty cache into a network load.
                parse(null);
            }
        } catch (Exception ex) {
            try {
                //Error
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                //Track
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Renders a payload, either the object from the network or, when null, the cache file, into
     * the header, result rows, rates panel, stream button and child fragments. Whether rendering
     * succeeds or fails, it then hides the spinners and clears loading. If updateFlag was "2", it
     * finally starts a network refresh.
     */
    private void parse(JSONObject mainObject) {
        try {
            //Data
            if (mainObject == null) {
                String object = Util.readFile(getContext(), "sp_ma_" + sport + "_" + matchId + ".json");
                // When the cache is missing or empty, it switches to the network and clears
                // loading first, because update would otherwise ignore the call. The return skips
                // the cleanup at the end of this method, which the new load performs instead.
                if (Util.isNull(object)) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                } else {
                    // A cache file that is not valid JSON throws here and ends in the retry state.
                    mainObject = new JSONObject(object);
                }
            }
            // "ras", "res" and "pes" are required: if any is missing, the method throws and shows
            // retry. "str" is the only optional top-level key read here.
            JSONObject ras = mainObject.getJSONObject("ras");
            JSONObject res = mainObject.getJSONObject("res");
            JSONArray pes = mainObject.getJSONArray("pes");
            stream = mainObject.has("str") ? mainObject.getString("str") : "";
            //Format
            Typeface bebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface aller = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            //Home
            TextView homeTeam = view.findViewById(R.id.ho);
            homeTeam.setText(mainObject.getString("ho"));
            homeTeam.setTypeface(aller);
            //Score
            if (res.has("sc_p0_t1") && res.has("sc_p0_t2")) {
                TextView hos = view.findViewById(R.id.hos);
                hos.setText(res.getString("sc_p0_t1"));
                hos.setTypeface(bebas);
                TextView gus = view.findViewById(R.id.gus);
                gus.setText(res.getString("sc_p0_t2"));
                gus.setTypeface(bebas);
            } else {
                TextView hos = view.findViewById(R.id.hos);
                hos.setText("-");
                TextView gus = view.findViewById(R.id.gus);
                gus.setText("-");
            }
            //Guest
            TextView gu = view.findViewById(R.id.gu);
            gu.setText(mainObject.getString("gu"));
            gu.setTypeface(aller);
            //Status
            TextView st = view.findViewById(R.id.st);
            // Removes every hyphen from the status text; as a regex, "-" matches only a literal
            // hyphen.
            st.setText(mainObject.getString("stt").replaceAll("-", ""));
            st.setTypeface(bebas);
            //Results
            LinearLayout ll = view.findViewById(R.id.res);
            // Clears the previous rows so that a refresh does not duplicate them.
            ll.removeAllViews();
            // Each statistic has its own loop over the periods, so rows are grouped by type
            // (score, first to score, penalty, yellow, red) and, within a type, by period. The
            // last index maps to period 0: with totalPeriod "3", p runs 1, 2, 0, so the
            // whole-match row follows the individual periods. A non-numeric totalPeriod makes
            // parseInt throw and ends in the retry state.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                //Period
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                //Check
                if ((res.has("sc_p" + p + "_t1") && res.has("sc_p" + p + "_t2"))) {
                    //Result
                    LinearLayout llresult = (LinearLayout) getLayoutInflater().inflate(R.layout.sport_match_item, ll, false);
                    //Team 1
                    TextView team1_score = llresult.findViewById(R.id.te1);
                    // Team 1's score, followed by three non-breaking spaces and an extra value in
                    // yellow parentheses when "po_p<p>_t1" exists. A score of "2" with po "4"
                    // reads "2   (4)".
                    team1_score.setText(Html.fromHtml(res.getString("sc_p" + p + "_t1") + (res.has("po_p" + p + "_t1") ? ("&nbsp;&nbsp;&nbsp;" + "<font color='#FFCC00'>(" + res.getString("po_p" + p + "_t1") + ")</font>") : "")));
                    team1_score.setTypeface(bebas);
                    //Type
                    TextView type = llresult.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultScore));
                    type.setTypeface(bebas);
                    //Period
                    TextView period = llresult.findViewById(R.id.pe);
                    // pes is indexed by period number, so pes[0] labels the period-0 row. Since p
                    // ranges from 0 to totalPeriod-1, pes needs at least totalPeriod entries, or
                    // getString throws.
                    period.setText(pes.getString(p));
                    period.setTypeface(bebas);
                    //Team 2
                    TextView team2_score = llresult.findViewById(R.id.te2);
                    // Mirror of team 1: the parenthesised value comes first, then the spaces, then
                    // the score. po "3" with score "1" reads "(3)   1".
                    team2_score.setText(Html.fromHtml((res.has("po_p" + p + "_t2") ? ("<font color='#FFCC00'>(" + res.getString("po_p" + p + "_t2") + ")</font>") + "&nbsp;&nbsp;&nbsp;" : "") + res.getString("sc_p" + p + "_t2")));
                    team2_score.setTypeface(bebas);
                    //Add stat
                    ll.addView(llresult);
                }
            }
            // First-to-score rows need only the single key "tsf_p<p>", not a pair per team.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                //Period
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                //Check
                if (res.has("tsf_p" + p)) {
                    //Result
                    LinearLayout llresult = (LinearLayout) getLayoutInflater().inflate(R.layout.sport_match_item, ll, false);
                    //Team 1
                    TextView team1_tsf = llresult.findViewById(R.id.te1);
                    // "1" marks team 1 as first, "0" shows none, and any other value shows "-".
                    // With "2", team 1 shows "-" while team 2 shows first.
                    switch (res.getString("tsf_p" + p)) {
                        case "1":
                            team1_tsf.setText(getResources().getString(R.string.first));
                            break;
                        case "0":
                            team1_tsf.setText(getResources().getString(R.string.none));
                            break;
                        default:
                            team1_tsf.setText("-");
                            break;
                    }
                    team1_tsf.setTypeface(bebas);
                    //Type
                    TextView type = llresult.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultTeamToScoreFirst));
                    type.setTypeface(bebas);
                    //Period
                    TextView period = llresult.findViewById(R.id.pe);
                    period.setText(pes.getString(p));
                    period.setTypeface(bebas);
                    //Team 2
                    TextView team2_tsf = llresult.findViewById(R.id.te2);
                    // Same value read from team 2's side: "2" marks it first, and "0" shows none
                    // on both sides.
                    switch (res.getString("tsf_p" + p)) {
                        case "2":
                            team2_tsf.setText(getResources().getString(R.string.first));
                            break;
                        case "0":
                            team2_tsf.setText(getResources().getString(R.string.none));
                            break;
                        default:
                            team2_tsf.setText("-");
                            break;
                    }
                    team2_tsf.setTypeface(bebas);
                    //Add stat
                    ll.addView(llresult);
                }
            }
            // Penalty rows need both "pe_p<p>_t1" and "pe_p<p>_t2" in res and show them as given.
            // These are separate from the "pe_p" odds keys read from ras further down.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                //Period
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                //Check
                if (res.has("pe_p" + p + "_t1") && res.has("pe_p" + p + "_t2")) {
                    //Result
                    LinearLayout llresult = (LinearLayout) getLayoutInflater().inflate(R.layout.sport_match_item, ll, false);
                    //Team 1
                    TextView team1_penalty = llresult.findViewById(R.id.te1);
                    team1_penalty.setText(res.getString("pe_p" + p + "_t1"));
                    team1_penalty.setTypeface(bebas);
                    //Type
                    TextView type = llresult.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultPenalty));
                    type.setTypeface(bebas);
                    //Period
                    TextView period = llresult.findViewById(R.id.pe);
                    period.setText(pes.getString(p));
                    period.setTypeface(bebas);
                    //Team 2
                    TextView team2_penalty = llresult.findViewById(R.id.te2);
                    team2_penalty.setText(res.getString("pe_p" + p + "_t2"));
                    team2_penalty.setTypeface(bebas);
                    //Add stat
                    ll.addView(llresult);
                }
            }
            // Yellow-card rows follow the same period order and require both teams' keys.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                //Period
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                //Check
                if ((res.has("yc_p" + p + "_t1") && res.has("yc_p" + p + "_t2"))) {
                    //Result
                    LinearLayout llresult = (LinearLayout) getLayoutInflater().inflate(R.layout.sport_match_item, ll, false);
                    //Team 1
                    TextView team1_yellow = llresult.findViewById(R.id.te1);
                    team1_yellow.setText(res.getString("yc_p" + p + "_t1"));
                    team1_yellow.setTypeface(bebas);
                    //Type
                    TextView type = llresult.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultYellowCard));
                    type.setTypeface(bebas);
                    //Period
                    TextView period = llresult.findViewById(R.id.pe);
                    period.setText(pes.getString(p));
                    period.setTypeface(bebas);
                    //Team 2
                    TextView team2_yellow = llresult.findViewById(R.id.te2);
                    team2_yellow.setText(res.getString("yc_p" + p + "_t2"));
                    team2_yellow.setTypeface(bebas);
                    //Add stat
                    ll.addView(llresult);
                }
            }
            // Red-card rows come last, with the same period order and both-sides check.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                //Period
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                //Check
                if ((res.has("rc_p" + p + "_t1") && res.has("rc_p" + p + "_t2"))) {
                    //Result
                    LinearLayout llresult = (LinearLayout) getLayoutInflater().inflate(R.layout.sport_match_item, ll, false);
                    //Team 1
                    TextView team1_red = llresult.findViewById(R.id.te1);
                    team1_red.setText(res.getString("rc_p" + p + "_t1"));
                    team1_red.setTypeface(bebas);
                    //Type
                    TextView type = llresult.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultRedCard));
                    type.setTypeface(bebas);
                    //Period
                    TextView period = llresult.findViewById(R.id.pe);
                    period.setText(pes.getString(p));
                    period.setTypeface(bebas);
                    //Team 2
                    TextView team2_red = llresult.findViewById(R.id.te2);
                    team2_red.setText(res.getString("rc_p" + p + "_t2"));
                    team2_red.setTypeface(bebas);
                    //Add stat
                    ll.addView(llresult);
                }
            }
            //Rates
            switch (Integer.parseInt(formType)) {
                // The rates panel shows one market, chosen by formType, for the single period
                // given in "period". Keys take the form "<market>_p<period>_<outcome>": formType 1
                // with period "2" needs "ox2_p2_1", "ox2_p2_x" and "ox2_p2_2". Types 1 and 2 share
                // this three-outcome layout, and the whole panel is hidden if any key is missing.
                case 1:
                case 2:
                    if (ras.has("ox2_p" + period + "_1") && ras.has("ox2_p" + period + "_x") && ras.has("ox2_p" + period + "_2")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        // The title joins the form label and the period label from the arguments
                        // with the rates string.
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("ox2_p" + period + "_1"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setText(ras.getString("ox2_p" + period + "_x"));
                        draw.setTypeface(bebas);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("ox2_p" + period + "_2"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                // Two-outcome market: the middle view is hidden and only the outer two are filled.
                // Cases 6, 9, 10, 11 and 12 follow the same pattern with their own keys.
                case 4:
                    if (ras.has("dnb_p" + period + "_1") && ras.has("dnb_p" + period + "_2")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("dnb_p" + period + "_1"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("dnb_p" + period + "_2"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                // Three outcomes read from the "_1x", "_12" and "_2x" keys, placed left to right
                // in that order.
                case 5:
                    if (ras.has("dc_p" + period + "_1x") && ras.has("dc_p" + period + "_12") && ras.has("dc_p" + period + "_2x")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("dc_p" + period + "_1x"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setText(ras.getString("dc_p" + period + "_12"));
                        draw.setTypeface(bebas);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("dc_p" + period + "_2x"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (ras.has("bts_p" + period + "_ye") && ras.has("bts_p" + period + "_no")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("bts_p" + period + "_ye"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("bts_p" + period + "_no"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                // Reads "tsf" odds from ras (unlike the "tsf" result rows from res) as three
                // outcomes, with "_no" in the middle view.
                case 8:
                    if (ras.has("tsf_p" + period + "_1") && ras.has("tsf_p" + period + "_no") && ras.has("tsf_p" + period + "_2")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("tsf_p" + period + "_1"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setText(ras.getString("tsf_p" + period + "_no"));
                        draw.setTypeface(bebas);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("tsf_p" + period + "_2"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                // Yes/no outcomes from the "pe" keys of ras, placed left and right.
                case 9:
                    if (ras.has("pe_p" + period + "_ye") && ras.has("pe_p" + period + "_no")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("pe_p" + period + "_ye"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("pe_p" + period + "_no"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    if (ras.has("so_p" + period + "_ye") && ras.has("so_p" + period + "_no")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("so_p" + period + "_ye"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("so_p" + period + "_no"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                case 11:
                    if (ras.has("eo_p" + period + "_ev") && ras.has("eo_p" + period + "_od")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("eo_p" + period + "_ev"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("eo_p" + period + "_od"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                case 12:
                    if (ras.has("o2_p" + period + "_1") && ras.has("o2_p" + period + "_2")) {
                        //Title
                        TextView title = view.findViewById(R.id.rat);
                        title.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        title.setTypeface(bebas);
                        //Home
                        TextView home = view.findViewById(R.id.ra1);
                        home.setText(ras.getString("o2_p" + period + "_1"));
                        home.setTypeface(bebas);
                        //Draw
                        TextView draw = view.findViewById(R.id.ra2);
                        draw.setVisibility(View.GONE);
                        //Away
                        TextView away = view.findViewById(R.id.ra3);
                        away.setText(ras.getString("o2_p" + period + "_2"));
                        away.setTypeface(bebas);
                        //Set
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    }
                    break;
                // formType "0" (the argument default) and any unlisted value hide the panel.
                default:
                    view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
            }
            //Stream
            ImageView str = view.findViewById(R.id.str);
            // A non-empty "str" shows the stream button. stream is a field, so the click listener
            // reads the value set by the latest parse.
            if (!Util.isNull(stream)) {
                str.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //Bundle
                            Bundle bundle = new Bundle();
                            // The stream address goes to the dialog under "url".
                            bundle.putString("url", stream);
                            SportLiveStreamDialogFragment sportLiveStreamDialogFragment = new SportLiveStreamDialogFragment();
                            sportLiveStreamDialogFragment.setArguments(bundle);
                            sportLiveStreamDialogFragment.show(getActivity().getSupportFragmentManager(), "SportLiveStreamDialogFragment");
                            //Track
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "87", "Click Live Stream");
                        } catch (Exception ex) {
                            try {
                                //Error
                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                t.getView().setBackgroundResource(R.drawable.toast);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                                //Track
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "87", "Click Live Stream - Error: " + ex.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                str.setVisibility(View.VISIBLE);
            } else {
                str.setVisibility(View.GONE);
            }
            //League
            if (mainObject.has("lid") && !Util.isNull(mainObject.getString("lid"))) {
                //Display
                Bundle bn = new Bundle();
                // With a non-empty "lid", a SportLeague child receives the sport, league id and
                // both team names. replace swaps out whatever is in R.id.le, so a refresh does not
                // stack league views. commitAllowingStateLoss lets the transaction proceed even
                // when the load finishes after state has been saved.
                bn.putString("sp", sport);
                bn.putString("lid", mainObject.getString("lid"));
                bn.putString("ho", mainObject.getString("ho"));
                bn.putString("gu", mainObject.getString("gu"));
                SportLeague sl = new SportLeague();
                sl.setArguments(bn);
                getChildFragmentManager().beginTransaction().replace(R.id.le, sl).addToBackStack(null).commitAllowingStateLoss();
            }
            //H2H
            if (mainObject.has("h2h") && mainObject.getString("h2h").equals("1")) {
                //Display
                Bundle bn = new Bundle();
                // Head-to-head appears only when "h2h" is exactly "1"; SportH2H receives the match
                // id rather than the league id.
                bn.putString("sp", sport);
                bn.putString("mid", matchId);
                bn.putString("ho", mainObject.getString("ho"));
                bn.putString("gu", mainObject.getString("gu"));
                SportH2H sh = new SportH2H();
                sh.setArguments(bn);
                getChildFragmentManager().beginTransaction().replace(R.id.h2h, sh).addToBackStack(null).commitAllowingStateLoss();
            }
            //Layout
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            // Reached only if every section rendered. A throw earlier skips showing the content
            // layout and leaves the retry button visible instead.
            retry.setVisibility(View.GONE);
        } catch (Exception ex) {
            try {
                //Error
                retry.setText(R.string.retry);
                // The generic retry label is used for render failures, whether the data came from
                // the cache or the network.
                retry.setVisibility(View.VISIBLE);
                //Track
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "87", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
        // Runs after both success and failure, so once parse gets past the empty-cache fallback,
        // the spinners and loading are always reset.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            // "2" means the cache has just been shown. Switching the flag to "1" makes this second
            // pass fetch from the network, and stops parse from coming back here when that
            // response arrives.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception ignored) {
        }
    }
}
