/*
 * Shows one virtual match: team names, per-period scores, a team-to-score-first breakdown, the
 * rates for one chosen form and period, and nested league and head-to-head fragments. Match
 * identity and display options come from the fragment arguments, and update() posts get(), which
 * either POSTs to the server through Volley or calls parse(null) to read a per-match JSON cache
 * file. A good response is written to that cache before parse() renders it, so later visits can
 * render without the network. The shared updateFlag and loading fields drive the flow: "1" forces
 * a fetch, "2" renders the cache and then fetches, and loading blocks overlapping loads until a
 * response, an error, parse() or onStop() clears it.
 */
package com.rensabex.xwin.virtual;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONObject;

public class VirtualMatch extends Fragment {
    /**
     * Root view saved in onViewCreated; parse() looks up every widget through it, so parse() must
     * not run before the view exists.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Filled from the argument bundle; totalPeriod, formType and period are later read with
     * Integer.parseInt or joined into JSON keys, so they must hold digit strings. The optional
     * ones default to "0" or "".
     */
    private String sport, totalPeriod, matchId, formTypeText, periodText, formType, period;
    /**
     * Load mode read by get() and parse(): "1" means fetch from the server, "2" means render the
     * cache and then fetch, and any other value means render the cache only. It starts as "0" and
     * is replaced from Util.checkFile in onViewCreated.
     */
    private String updateFlag = "0";
    /**
     * Created lazily on the first network fetch and reused after that. onStop() cancels its
     * requests and sets it back to null, so the next fetch builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Re-entry guard for update(). It is set before the delayed get() runs and cleared on every
     * end path: success, server or network error, parse() and onStop().
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All wiring happens in onViewCreated so that the view passed
        // there is the one stored in the field.
        return inflater.inflate(R.layout.virtual_match, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before anything else so that a load started below or a later parse() can reach
        // the widgets.
        this.view = view;
        try {
            DBHelper dbHelper = new DBHelper(getContext());
            // Records entry to this screen under the same track code that every error path in this
            // class uses.
            dbHelper.addTrack(getContext(), "87", "Enter");
            Bundle bundle = getArguments();
            // sp and mid have no default; if either is missing the field is null and the cache
            // file name reads "null" in its place.
            sport = bundle.getString("sp");
            totalPeriod = bundle.containsKey("tp") ? bundle.getString("tp") : "0";
            matchId = bundle.getString("mid");
            formType = bundle.containsKey("fty") ? bundle.getString("fty") : "0";
            formTypeText = bundle.containsKey("ftyt") ? bundle.getString("ftyt") : "";
            period = bundle.containsKey("pe") ? bundle.getString("pe") : "0";
            periodText = bundle.containsKey("pet") ? bundle.getString("pet") : "";
            // Util.checkFile gets the same cache file name that get() writes and parse() reads,
            // plus a fixed limit, and its result becomes the load mode. With "1" the first load
            // goes to the network, and with "2" the cache is shown first and then refreshed.
            updateFlag = Util.checkFile(getContext(), "vi_ma_" + sport + "_" + matchId + ".json", 3600000);
            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull to refresh always forces a network fetch, whatever checkFile decided.
                    updateFlag = "1";
                    update();
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry calls update() without changing updateFlag. After a failed fetch the flag is
            // still "1", so retry fetches again.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // The first load starts here only when a form type was passed. Otherwise the view
            // waits for setMenuVisibility(true).
            if (bundle.containsKey("fty"))
                update();
        } catch (Exception e) {
            // The fallback is wrapped in its own try because getContext() may be null once the
            // fragment is detached, and a failure while reporting must not crash the screen.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so all requests on this queue are cancelled,
                // not only this screen's last one.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
            // Cleared here because a cancelled request never reaches its listeners, and otherwise
            // update() would stay blocked forever.
            loading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // The retry button is left visible so that after the screen resumes the user can
            // restart a load that was cut off.
            retry.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Starts one load at a time: it sets loading, shows the indicators and hands off to get()
     * after 100 ms. Calls made while a load is running are dropped, not queued.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                // The separate progress bar is shown only when the swipe layout is disabled;
                // otherwise it stays hidden.
                if (!swipeRefreshLayout.isEnabled())
                    progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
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
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Chooses between a network fetch and the cache by updateFlag. Any value other than "1" goes
     * straight to parse(null), which reads the cache file and may loop back here with the flag set
     * to "1".
     */
    private void get() {
        try {
            if (updateFlag.equals("1")) {
                // Request body: order code "6", the sport, the match id and gty "0". getParams()
                // below turns this JSON into form fields.
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "6");
                parameters.put("sp", sport);
                parameters.put("mid", matchId);
                parameters.put("gty", "0");
                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/virtual_soccer.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body, a body containing "DOCTYPE" (an HTML page) or a bare
                            // "0" counts as a failure, not as data.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                // Network.isOnline picks the message. If the device is online, the
                                // server is blamed; if not, the network is. Both branches reset
                                // the same UI state and clear loading.
                                if (Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "87", "Error Server");
                                } else {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "87", "Error Network");
                                }
                            } else {
                                // The body is trimmed before JSON parsing so that leading or
                                // trailing whitespace does not break JSONObject.
                                response = response.trim();
                                JSONObject data = new JSONObject(response);
                                // The cache is written before parse(). If rendering then fails,
                                // the data is still saved for the next cache-only load.
                                Util.writeFile(getContext(), "vi_ma_" + sport + "_" + matchId + ".json", data.toString());
                                parse(data);
                            }
                        } catch (Exception e) {
                            // This catches malformed JSON and cache write errors. It shows the
                            // server error text and clears loading so retry works.
                            try {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A Volley error (timeout, HTTP error, no connection) takes the same
                            // online or offline split as an empty response.
                            if (Network.isOnline(getContext())) {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "87", "Error Server");
                            } else {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "87", "Error Network");
                            }
                        } catch (Exception e) {
                            // If even the error handling throws, for example after the fragment is
                            // detached, only a toast and a track entry are attempted.
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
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
                // Replaces Volley's default retry policy with these fixed values before the
                // request is queued.
                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                requestQueue.add(request);
            } else
                parse(null);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Renders match data into the view. A null argument means "load from cache"; if the cache is
     * empty, it switches to a network fetch and returns at once. On every other path the code
     * after the try runs and resets the indicators, so a rendering error leaves the retry button
     * showing but never a stuck spinner.
     */
    private void parse(JSONObject data) {
        try {
            if (data == null) {
                String result = Util.readFile(getContext(), "vi_ma_" + sport + "_" + matchId + ".json");
                // No cached data. loading is cleared first so that the update() call below passes
                // its guard and starts a network fetch, because updateFlag is now "1".
                if (Util.isNull(result)) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    // Returning here skips the indicator reset at the end of the method. That is
                    // intended, because the new load has just set them up again.
                    return;
                } else
                    data = new JSONObject(result);
            }
            // ras (rates) and res (scores) are required objects. If either is missing,
            // getJSONObject throws and the catch shows the retry button.
            JSONObject rates = data.getJSONObject("ras");
            JSONObject scores = data.getJSONObject("res");
            Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            TextView home = view.findViewById(R.id.ho);
            home.setText(data.getString("ho"));
            home.setTypeface(font);
            // The header score needs both teams' entries for period 0. If either is missing, both
            // sides show "-" instead of a partial score.
            if (scores.has("sc_p0_t1") && scores.has("sc_p0_t2")) {
                TextView scoreHome = view.findViewById(R.id.hos);
                scoreHome.setText(scores.getString("sc_p0_t1"));
                scoreHome.setTypeface(bebasNeue);
                TextView scoreGuest = view.findViewById(R.id.gus);
                scoreGuest.setText(scores.getString("sc_p0_t2"));
                scoreGuest.setTypeface(bebasNeue);
            } else {
                TextView scoreHome = view.findViewById(R.id.hos);
                scoreHome.setText("-");
                TextView scoreGuest = view.findViewById(R.id.gus);
                scoreGuest.setText("-");
            }
            TextView guest = view.findViewById(R.id.gu);
            guest.setText(data.getString("gu"));
            guest.setTypeface(font);

            TextView status = view.findViewById(R.id.st);
            // Every "-" in the status string is removed before display.
            status.setText(data.getString("stt").replaceAll("-", ""));
            status.setTypeface(bebasNeue);
            LinearLayout result = view.findViewById(R.id.res);
            // Old rows are cleared first so that a refresh or a cache-then-network load does not
            // duplicate them.
            result.removeAllViews();
            // The loop runs from 1 to totalPeriod, but the last step maps to period 0, so the
            // period-0 row is listed last. With totalPeriod "3" the periods visited are 1, 2, 0;
            // with "0" no rows are added. A non-numeric value throws and falls to the catch.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                // A score row is added only when both teams have a value for that period. Periods
                // without data are skipped with no gap row.
                if (scores.has("sc_p" + p + "_t1") && scores.has("sc_p" + p + "_t2")) {
                    LinearLayout itemRes = (LinearLayout) getLayoutInflater().inflate(R.layout.virtual_match_item, result, false);
                    TextView te1 = itemRes.findViewById(R.id.te1);
                    te1.setText(scores.getString("sc_p" + p + "_t1"));
                    te1.setTypeface(bebasNeue);
                    TextView type = itemRes.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultScore));
                    type.setTypeface(bebasNeue);
                    TextView pe = itemRes.findViewById(R.id.pe);
                    // The period label only gets the font here. Its text comes from the item
                    // layout.
                    pe.setTypeface(bebasNeue);
                    TextView te2 = itemRes.findViewById(R.id.te2);
                    te2.setText(scores.getString("sc_p" + p + "_t2"));
                    te2.setTypeface(bebasNeue);
                    result.addView(itemRes);
                }
            }

            // A second pass over the same period order (for example 1, 2, 0 with totalPeriod "3")
            // appends team-to-score-first rows under the score rows.
            for (int i = 1; i <= Integer.parseInt(totalPeriod); i++) {
                int p = i == Integer.parseInt(totalPeriod) ? 0 : i;
                if (scores.has("tsf_p" + p)) {
                    LinearLayout itemRes = (LinearLayout) getLayoutInflater().inflate(R.layout.virtual_match_item, result, false);
                    TextView te1 = itemRes.findViewById(R.id.te1);
                    // "1" marks team 1 as first, "0" shows none on both sides, and anything else
                    // shows "-". For a value of "2" the left side shows "-" and the right side,
                    // set below, shows first.
                    switch (scores.getString("tsf_p" + p)) {
                        case "1":
                            te1.setText(getResources().getString(R.string.first));
                            break;
                        case "0":
                            te1.setText(getResources().getString(R.string.none));
                            break;
                        default:
                            te1.setText("-");
                            break;
                    }
                    te1.setTypeface(bebasNeue);
                    TextView type = itemRes.findViewById(R.id.ty);
                    type.setText(getResources().getString(R.string.resultTeamToScoreFirst));
                    type.setTypeface(bebasNeue);
                    TextView pe = itemRes.findViewById(R.id.pe);
                    pe.setTypeface(bebasNeue);
                    TextView te2 = itemRes.findViewById(R.id.te2);
                    switch (scores.getString("tsf_p" + p)) {
                        case "2":
                            te2.setText(getResources().getString(R.string.first));
                            break;
                        case "0":
                            te2.setText(getResources().getString(R.string.none));
                            break;
                        default:
                            te2.setText("-");
                            break;
                    }
                    te2.setTypeface(bebasNeue);
                    result.addView(itemRes);
                }
            }

            // Chooses the rate keys by form type. Each key is a prefix plus "_p" plus period plus
            // an outcome suffix; for example, period "1" with form 4 reads "dnb_p1_1" and
            // "dnb_p1_2". Forms 1, 2, 5 and 8 fill three cells, while forms 4, 6, 9, 10, 11 and 12
            // hide the middle cell. Any other form hides the rate panel.
            switch (Integer.parseInt(formType)) {
                case 1:
                case 2:
                    // Every key needed by the form must exist. If any is missing, the whole rate
                    // panel is hidden rather than shown partly filled.
                    if (rates.has("ox2_p" + period + "_1") && rates.has("ox2_p" + period + "_x") && rates.has("ox2_p" + period + "_2")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        // Header text is the passed form text, a separator, the period text and
                        // the localized "rates" word.
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("ox2_p" + period + "_1"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(rates.getString("ox2_p" + period + "_x"));
                        ra2.setTypeface(bebasNeue);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("ox2_p" + period + "_2"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 4:
                    if (rates.has("dnb_p" + period + "_1") && rates.has("dnb_p" + period + "_2")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("dnb_p" + period + "_1"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        // This form has only two outcomes, so the middle cell is hidden and the
                        // two rates go in the outer cells.
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("dnb_p" + period + "_2"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 5:
                    if (rates.has("dc_p" + period + "_1x") && rates.has("dc_p" + period + "_12") && rates.has("dc_p" + period + "_2x")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("dc_p" + period + "_1x"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(rates.getString("dc_p" + period + "_12"));
                        ra2.setTypeface(bebasNeue);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("dc_p" + period + "_2x"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 6:
                    if (rates.has("bts_p" + period + "_ye") && rates.has("bts_p" + period + "_no")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("bts_p" + period + "_ye"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("bts_p" + period + "_no"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 8:
                    if (rates.has("tsf_p" + period + "_1") && rates.has("tsf_p" + period + "_no") && rates.has("tsf_p" + period + "_2")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("tsf_p" + period + "_1"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setText(rates.getString("tsf_p" + period + "_no"));
                        ra2.setTypeface(bebasNeue);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("tsf_p" + period + "_2"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 9:
                    if (rates.has("pe_p" + period + "_ye") && rates.has("pe_p" + period + "_no")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("pe_p" + period + "_ye"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("pe_p" + period + "_no"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 10:
                    if (rates.has("so_p" + period + "_ye") && rates.has("so_p" + period + "_no")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("so_p" + period + "_ye"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("so_p" + period + "_no"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 11:
                    if (rates.has("eo_p" + period + "_ev") && rates.has("eo_p" + period + "_od")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("eo_p" + period + "_ev"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("eo_p" + period + "_od"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                case 12:
                    if (rates.has("o2_p" + period + "_1") && rates.has("o2_p" + period + "_2")) {
                        TextView ratHeader = view.findViewById(R.id.rat);
                        ratHeader.setText(formTypeText + " | " + periodText + " " + getResources().getString(R.string.rates));
                        ratHeader.setTypeface(bebasNeue);
                        TextView ra1 = view.findViewById(R.id.ra1);
                        ra1.setText(rates.getString("o2_p" + period + "_1"));
                        ra1.setTypeface(bebasNeue);
                        TextView ra2 = view.findViewById(R.id.ra2);
                        ra2.setVisibility(View.GONE);
                        TextView ra3 = view.findViewById(R.id.ra3);
                        ra3.setText(rates.getString("o2_p" + period + "_2"));
                        ra3.setTypeface(bebasNeue);
                        view.findViewById(R.id.rap).setVisibility(View.VISIBLE);
                    } else
                        view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
                default:
                    view.findViewById(R.id.rap).setVisibility(View.GONE);
                    break;
            }
            ImageView strIcon = view.findViewById(R.id.str);
            // Hidden on every successful render; nothing in this class shows it again.
            strIcon.setVisibility(View.GONE);
            // The league table is embedded only when a non-empty lsid exists. It gets the sport
            // and both team names along with lsid.
            if (data.has("lsid") && !Util.isNull(data.getString("lsid"))) {
                Bundle args = new Bundle();
                args.putString("sp", sport);
                args.putString("lsid", data.getString("lsid"));
                args.putString("ho", data.getString("ho"));
                args.putString("gu", data.getString("gu"));
                VirtualLeague fragment = new VirtualLeague();
                fragment.setArguments(args);
                // replace() keeps a single league fragment in the container across repeated
                // parses. commitAllowingStateLoss is used because parse() can run from an async
                // response after the activity state is saved, when commit() would throw.
                getChildFragmentManager().beginTransaction().replace(R.id.le, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            // Head-to-head is embedded only when the h2h flag equals "1" exactly. It is keyed by
            // match id, not by lsid.
            if (data.has("h2h") && data.getString("h2h").equals("1")) {
                Bundle args = new Bundle();
                args.putString("sp", sport);
                args.putString("mid", matchId);
                args.putString("ho", data.getString("ho"));
                args.putString("gu", data.getString("gu"));
                VirtualH2H fragment = new VirtualH2H();
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(R.id.h2h, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            // The main content is made visible only after every step above succeeded. An exception
            // before this line leaves it in its earlier state.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                // A rendering failure shows the plain retry text, not the server or network
                // message, because the data arrived but could not be shown.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "87", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
        // Runs after both success and failure, so the spinners always stop and loading is always
        // released for the next update().
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            // In mode "2" the cached data has just been shown; the flag becomes "1" and a network
            // fetch follows. A later refresh then finds "1" and does not loop back here.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception e) {
        }
    }
}
