/*
 * Shows a sports jackpot form as a Fragment: it loads the game or ticket JSON from a cached file
 * or by POST, fills a grid with one match row per form entry, lets the user pick options in each
 * row, checks the pick against row count and cost limits, and posts it as a new or edited ticket.
 * Control runs update() → get() → parse(), and parse() wires every view and listener; addEdit()
 * sends the pick. The fields loading, updateFlag, edit, ticketId and gameId steer each stage. A
 * pick lives only in the row views' text colours and is read back through Util.getPhotocol. Timers
 * started in parse() are stopped in onStop().
 */
package com.rensabex.xwin.sport;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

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
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Sport jackpot screen fragment: view setup, lifecycle cleanup, and loading the
 * jackpot data over the network (with caching and error reporting).
 */
public class SportGameJackpot extends Fragment {
    /**
     * Game id from the "gid" argument, or empty. parse() overwrites it with the server's "gid", so
     * after the first load it holds a value even when the screen was opened for the default game
     * or for a ticket. Later tracking calls and addEdit() use that value.
     */
    private String gameId;
    /**
     * Ticket id from the "tid" argument. A non-empty value puts the screen in ticket mode, which
     * changes the cache file name, the tracking category ("9" rather than "128") and which
     * controls are shown. addEdit() replaces it with the id the server returns after a save, so
     * follow-up navigation and cache deletes target the new ticket.
     */
    private String ticketId;
    /**
     * "1" when the arguments contain a "tid" key, even one whose value is empty, otherwise "0". It
     * chooses the request type and the log wording in addEdit(), the submit button label in
     * setButton(), and whether rows stay clickable. The gateway "No" answer sets it to "1" so the
     * freshly saved ticket reopens for editing.
     */
    private String edit;
    /**
     * Load mode read in get() and at the end of parse(). "1" makes get() fetch from the network;
     * any other value makes get() parse the cached file. "2" also chains a network refresh
     * straight after that cached parse, giving a cache-first, refresh-after display. Swipe
     * refresh, expiry and empty-cache paths set it to "1" before calling update().
     */
    private String updateFlag;
    /**
     * Root view kept from onViewCreated(). parse(), the click listeners and addEdit() all look up
     * their widgets through it.
     */
    private View view = null;
    /**
     * Created lazily by get() or addEdit() and shared by both. onStop() cancels every request in
     * it and drops the reference, so the next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guard that stops update() from starting a second load while one is running. It is cleared on
     * each failure path of get(), on the early returns of parse(), at the end of parse(), and by
     * onStop() when it cancels requests. If a path left it true, pull-to-refresh and retry would
     * silently do nothing.
     */
    private boolean loading = false;

    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Shown by update() only when the swipe layout is disabled, and hidden again by every failure
     * path and by the end of parse().
     */
    private AVLoadingIndicatorView progressBar = null;
    /**
     * Retry control shown on load failures. Its label tells network, server and generic errors
     * apart. Clicking it calls update() without touching updateFlag.
     */
    private Button retry = null;

    /**
     * Header label that shows the game-wide countdown. It is hidden when the deadline has already
     * passed.
     */
    private TextView endDate = null;
    /**
     * Running cost of the current pick. It starts at "0" on each parse, then setCost(), option
     * clicks, random selection and clear selection write to it.
     */
    private TextView cost = null;

    /**
     * Game-wide countdown for the header. parse() cancels any previous instance before starting a
     * new one, and onStop() cancels it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Drives the once-a-second refresh of the per-row countdowns. The posted runnable re-posts
     * itself only while this field is non-null, so nulling it in onStop() ends the loop.
     */
    private Handler deadlineHandler = null;

    /**
     * Upper cost limit from the server's "mac". Option clicks on type-1 rows, the random selection
     * loop and the submit check all compare against it.
     */
    private double maxCost = 0;
    /**
     * Lower cost limit from "mic". Only the submit check and the random selection loop enforce it;
     * option clicks check only the upper limit.
     */
    private double minCost = 0;
    /**
     * Ratio from "fr". It is passed to each Util.getAmount call that turns a pick string into a
     * cost, and it is also displayed.
     */
    private double formRatio = 0;

    /**
     * Grid holding one child view per form row. The pick is read back from its children by
     * Util.getPhotocol, so it must be laid out before any cost or label can be computed.
     */
    private CustomGridView gridView = null;

    private String gameCode;
    /**
     * Game type string from "ty". The random selection parses it as an int, and the value 3
     * switches to a different set of spread thresholds.
     */
    private String type;
    private String typeText;
    /**
     * Parent type from "typ". Only the value 1 shows the how-to and guess texts and the game info
     * pager.
     */
    private int typeParent;
    /**
     * Currency selector from "cty". Value 2 uses the coin icon, value 3 the gem icon, and any
     * other value keeps the layout's default images. It is also passed to the error dialogs.
     */
    private int costType;
    /**
     * Milliseconds left until the server's "edt", taken relative to Util.getGMT() when parse()
     * runs. A positive value means the game is still open. That enables the countdown, the
     * editable rows, random and clear selection, and the how-to button.
     */
    private long deadline = 0;
    /**
     * Form rows from "fo", one entry per grid row. Its length is the row total used by
     * setButton(), setViewPager() and the random selection.
     */
    private JSONArray forms = null;
    /**
     * Reward entries from "res". The first entry drives the reward panel, and the whole array is
     * passed to the reward list dialog.
     */
    private JSONArray rewards = null;
    /**
     * Set only when the game info pager is shown. It stays null otherwise, which makes
     * setViewPager() return at once and the submit checks skip page changes.
     */
    private ViewPager viewPager = null;
    /**
     * Fixed page count returned by Adapter2.getCount(). setViewPager() picks pages 0 to 4, which
     * matches these five pages.
     */
    private int viewPagerCount = 5;
    private Handler viewPagerHandler = null;
    /**
     * Loading dialog shown during submission. addEdit()'s listeners dismiss it. While it is
     * showing, onStop() leaves the request queue alone so an in-flight save can still complete.
     */
    private Dialog dialog = null;

    /**
     * Row models rebuilt on every parse(). The once-a-second ticker mutates their deadlines in
     * place.
     */
    private ArrayList<Item> items = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Only inflates, without attaching to the parent. All wiring waits for onViewCreated(),
        // where the view exists.
        return layoutInflater.inflate(R.layout.sport_game_jackpot, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reads the arguments, picks the initial load mode from the cache file age, logs the
        // screen entry, wires refresh and retry, then starts the first load. Any exception only
        // raises an error toast and a tracking entry; the screen stays blank until the user
        // retries.
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            Bundle bundle = getArguments();
            // Missing arguments fall back to empty strings, and Util.isNull checks decide the mode
            // from then on.
            gameId = bundle != null && bundle.containsKey("gid") ? bundle.getString("gid") : "";
            ticketId = bundle != null && bundle.containsKey("tid") ? bundle.getString("tid") : "";
            // Depends only on whether the "tid" key exists, not on its value, so edit can be "1"
            // while ticketId is empty.
            edit = bundle != null && bundle.containsKey("tid") ? "1" : "0";
            // Cache key precedence is ticket, then game, then the default game file. get() writes
            // with the same order and parse() reads with it, so the three must stay in step.
            // Util.checkFile's result over a five-minute window becomes the initial updateFlag,
            // which decides between a fetch and a cached parse.
            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "sp_ti_" + ticketId + ".json", 5 * 60 * 1000L);
            else if (!Util.isNull(gameId))
                updateFlag = Util.checkFile(getContext(), "sp_ga_" + gameId + ".json", 5 * 60 * 1000L);
            else
                updateFlag = Util.checkFile(getContext(), "sp_ga_ja_de.json", 5 * 60 * 1000L);
            // Tracking entries use category "9" with the ticket id in ticket mode, and "128" with
            // the game id otherwise. The default game uses the overload without an id.
            if (!Util.isNull(ticketId))
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId))
                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Enter");
            else
                new DBHelper(getContext()).addTrack(getContext(), "128", "Enter");

            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener
                    (
                            new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    // Pull-to-refresh always forces a network fetch, even when the
                                    // cache would still be fresh.
                                    updateFlag = "1";
                                    update();
                                }
                            }
                    );

            progressBar = view.findViewById(R.id.pb);
            // Retry keeps the current updateFlag. A failed fetch is fetched again, while a failed
            // cached parse reads the cache again.
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener
                    (
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    update();
                                }
                            }
                    );

            // First load. Its route depends on the updateFlag chosen above.
            update();
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                // Styles the toast with the app's background and centres it. Every error toast in
                // this class repeats these three calls.
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Logs the exception message under the same ticket, game or default key precedence
                // used for the cache.
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        // Tears down work that would otherwise outlive the visible screen: pending requests, both
        // countdowns and the pager handler. It then stores the current pick when not in ticket
        // mode. All failures are swallowed so stopping never throws.
        super.onStop();
        try {
            // Pending requests are cancelled only when no submission dialog is showing. An add or
            // edit that is still waiting keeps its request, and its listeners can still dismiss
            // the dialog and navigate.
            if (requestQueue != null && (dialog == null || !dialog.isShowing())) {
                requestQueue.cancelAll
                        (
                                new RequestQueue.RequestFilter() {
                                    @Override
                                    public boolean apply(Request<?> request) {
                                        // A filter that accepts every request, so loads and
                                        // submissions alike are cancelled.
                                        return true;
                                    }
                                }
                        );
                // Dropping the queue makes the next get() or addEdit() create a new one. Clearing
                // loading lets update() start again after the screen returns, because a cancelled
                // request never reaches its listeners to clear the flag.
                requestQueue = null;
                loading = false;
            }

            if (countDownTimer != null) {
                // Cancelling stops further onTick and onFinish calls, so a game that expires while
                // the screen is stopped does not navigate away or refetch in the background.
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (deadlineHandler != null) {
                // Removing callbacks stops the pending tick, and the null field also stops the
                // runnable from re-posting itself if it is already running.
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            if (viewPagerHandler != null) {
                viewPagerHandler.removeCallbacksAndMessages(null);
                viewPagerHandler = null;
            }

            // Outside ticket mode the pick is stored in the "ph" preference, so parse() can
            // restore it the next time this screen builds its rows.
            if (Util.isNull(ticketId))
                savePhotocol();
        }
        catch (Exception ignored) {
        }
    }

    private void update() {
        // Starts a load unless one is already running. It marks loading, shows the progress
        // indicator when appropriate, hides retry, and runs get() 100 ms later. A second call
        // during a load is ignored rather than queued.
        try {
            if (!loading) {
                loading = true;
                // The progress indicator appears only when the swipe layout is disabled, so a
                // pull-to-refresh gesture does not show two spinners.
                if (!swipeRefreshLayout.isEnabled())
                    progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // A plain Handler posts to the calling thread's looper. update() is called from
                // the UI thread (lifecycle and click callbacks), so get() runs there as well.
                Handler handler = new Handler();
                handler.postDelayed
                        (
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        get();
                                    }
                                },
                                100
                        );
            }
        }
        catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    private void get() {
        // Sends a POST when updateFlag is "1" and otherwise parses the cached file through
        // parse(null). On a network reply it classifies the body, caches a good response under the
        // key precedence and hands it to parse(). Every failure branch restores retry, hides the
        // progress indicator, stops the refresh animation and clears loading.
        try {
            if (updateFlag.equals("1")) {
                // Request body: "on" set to "2", both ids (either may be empty), and the app's
                // versionCode as "vco". It is declared final so getParams() in the request
                // subclass can read it.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "2");
                jsonObject.put("gid", gameId);
                jsonObject.put("tid", ticketId);
                jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                StringRequest stringRequest = new StringRequest
                        (
                                Request.Method.POST,
                                "https://203.0.113.10/android16/game.jsp",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // An empty body, an HTML page (anything containing
                                            // "DOCTYPE") or the literal "0" counts as a failed
                                            // load rather than JSON.
                                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                                // When the device is offline, the failure is shown
                                                // and logged as a network error.
                                                if (!Network.isOnline(getContext())) {
                                                    retry.setText(R.string.error_network);
                                                    retry.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    loading = false;
                                                    if (!Util.isNull(ticketId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                                    else if (!Util.isNull(gameId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                                                }
                                                else if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", "/sport/multiple/match/list/");
                                                    SiteWebView siteWebView = new SiteWebView();
                                                    siteWebView.setArguments(bundle);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                                                }
                                                else {
                                                    // Online, with a game or ticket id, means the server
                                                    // itself failed for that id, so retry shows the
                                                    // server error text.
                                                    retry.setText(R.string.error_server);
                                                    retry.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    swipeRefreshLayout.setRefreshing(false);
                                                    loading = false;
                                                    if (!Util.isNull(ticketId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                                    else if (!Util.isNull(gameId))
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Server");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", "Error Server");
                                                }
                                            }
                                            else {
                                                // A good body is parsed once, cached under the
                                                // ticket, game or default key, and passed to
                                                // parse(). A later cached load can then read it
                                                // without a fetch.
                                                final JSONObject jsonObject = new JSONObject(response.trim());
                                                if (!Util.isNull(ticketId))
                                                    Util.writeFile(getContext(), "sp_ti_" + ticketId + ".json", jsonObject.toString());
                                                else if (!Util.isNull(gameId))
                                                    Util.writeFile(getContext(), "sp_ga_" + gameId + ".json", jsonObject.toString());
                                                else
                                                    Util.writeFile(getContext(), "sp_ga_ja_de.json", jsonObject.toString());
                                                parse(jsonObject);
                                            }
                                        }
                                        catch (Exception e) {
                                            try {
                                                // Malformed JSON or a failing cache write lands
                                                // here. The generic retry label is shown and the
                                                // loading state is reset just as on the other
                                                // failures.
                                                retry.setText(R.string.retry);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                                            }
                                            catch (Exception ignored) {
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            // A Volley error (timeout, HTTP failure, cancelled
                                            // connection) takes the same network or server split
                                            // as an unusable body. It does not, however, redirect
                                            // the default game.
                                            if (!Network.isOnline(getContext())) {
                                                retry.setText(R.string.error_network);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                                            }
                                            else {
                                                retry.setText(R.string.error_server);
                                                retry.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);
                                                loading = false;
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Server");
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error Server");
                                            }
                                        }
                                        catch (Exception e) {
                                            try {
                                                // Only failures inside the error handling itself end
                                                // up here, so the user sees a toast, but retry may
                                                // stay hidden.
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if (!Util.isNull(ticketId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                                else if (!Util.isNull(gameId))
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                                            }
                                            catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                        ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The body built above is turned into form fields by
                        // Network.getParameters.
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                // The queue is shared with addEdit() and recreated here after onStop() has dropped
                // it.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                // With a zero timeout argument and a negative retry count, Volley does not resend
                // the request after a failure.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            else
                parse(null);
        }
        catch (Exception e) {
            try {
                // Failures while building the request, such as the package info lookup for
                // versionCode, show a toast and are logged.
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
            }
            catch (Exception ignored) {
            }
        }
    }

    private void parse(JSONObject value) {
        // Accepts fresh server JSON, or null to load the cached copy. It validates expiry for the
        // default game, copies the top-level fields, then rebuilds every view, timer and listener
        // of the form. After the main try block it always resets the progress indicator, refresh
        // and loading, and chains a network refresh when updateFlag is "2". Any exception in the
        // build leaves the content hidden and shows retry.
        try {
            if (value == null) {
                // Cache lookup uses the same ticket, game, default order as the writes in get().
                if (!Util.isNull(ticketId)) {
                    String v = Util.readFile(getContext(), "sp_ti_" + ticketId + ".json");
                    // An empty or missing cache file turns into a network fetch. loading must be
                    // cleared first, or update() would ignore the call. The early return skips the
                    // shared reset at the end of this method.
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                } else if (!Util.isNull(gameId)) {
                    String v = Util.readFile(getContext(), "sp_ga_" + gameId + ".json");
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                } else {
                    String v = Util.readFile(getContext(), "sp_ga_ja_de.json");
                    if (Util.isNull(v)) {
                        updateFlag = "1";
                        loading = false;
                        update();
                        return;
                    }
                    value = new JSONObject(v);
                }
            }

            // Only for the default game, opened with neither id. A cached copy whose "edt" is
            // already past is stale, so it is refetched rather than shown as closed. Game and
            // ticket screens accept a past deadline and show the closed layout.
            if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                if (value.getLong("edt") <= Util.getGMT()) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                }
            }

            // The server's "gid" replaces the argument value, so later clicks and logs use the
            // resolved game even on the default screen.
            gameId = value.getString("gid");
            typeParent = value.getInt("typ");
            type = value.getString("ty");
            typeText = value.getString("tyt");
            gameCode = value.getString("gc");
            costType = value.getInt("cty");
            formRatio = value.getDouble("fr");
            minCost = value.getDouble("mic");
            maxCost = value.getDouble("mac");
            // Remaining time in milliseconds. For example, with "edt" at 1,000,000 and
            // Util.getGMT() returning 940,000, deadline is 60,000 and the header counts down one
            // minute. Zero or less marks the game as closed everywhere below.
            deadline = value.getLong("edt") - Util.getGMT();

            // Ticket status is optional. When "st" is absent, tp stays empty, so the ticket status
            // renders as inactive and the bottom bar condition for "2" stays false.
            String tp = "";
            if (value.has("st")) {
                tp = value.getString("st");
            }

            // Both arrays are required. A missing key throws, and the outer catch shows retry
            // without revealing the content.
            forms = value.getJSONArray("fo");
            rewards = value.getJSONArray("res");

            // The font is loaded once here and reused for every header widget. Adapter1 loads its
            // own copy.
            Typeface typeKlavika2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView ty = view.findViewById(R.id.ty);
            ty.setText(typeText);
            ty.setTypeface(typeKlavika2);

            TextView co = view.findViewById(R.id.co);
            co.setText(gameCode);
            co.setTypeface(typeKlavika2);

            endDate = view.findViewById(R.id.dl);
            endDate.setTypeface(typeKlavika2);
            // Only open games get a header countdown. Any earlier timer is cancelled first,
            // because parse() can run twice in a row (a cached parse, then a refresh) and two
            // timers would otherwise fight over the same label.
            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Counts down the whole remaining time in one-second ticks. The label is updated
                // on each tick, and onFinish decides what the screen does on expiry.
                countDownTimer = new CountDownTimer(deadline, 1000) {
                    @Override
                    public void onTick(long l) {
                        try {
                            // Converts to seconds before splitting. For example, 90,061 s gives
                            // 90,061 / 86,400 = 1 day and a remainder of 3,661 s, which is 1 h, 1
                            // min and 1 s, so the label reads "01 day, 01:01:01".
                            l /= 1000;
                            String s;
                            // The singular "day" is used only when exactly one whole day remains;
                            // two or more use "days", and under a day only the clock part is
                            // shown.
                            if (l / 86400 == 1) {
                                s = String.format("%02d day, %02d:%02d:%02d", l / 86400, (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            } else if (l / 86400 > 0) {
                                s = String.format("%02d days, %02d:%02d:%02d", l / 86400, (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            } else {
                                s = String.format("%02d:%02d:%02d", (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                            }

                            endDate.setText(s);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFinish() {
                        // On expiry in ticket mode, the cached ticket file is deleted and the
                        // screen is replaced by the ticket's web page. Otherwise a fresh fetch
                        // reloads the game in its closed state.
                        try {
                            if (!Util.isNull(ticketId)) {
                                // Deleting the cached ticket file means a later visit to this
                                // ticket fetches the new state instead of reusing the expired
                                // snapshot.
                                Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/sport/ticket/?tid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                            } else {
                                updateFlag = "1";
                                update();
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();

                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }

            TextView de = view.findViewById(R.id.de);
            // Description text taken directly from the server's "de".
            de.setText(value.getString("de"));
            de.setTypeface(typeKlavika2);

            TextView ret = view.findViewById(R.id.ret);
            ret.setTypeface(typeKlavika2);
            RelativeLayout rep = view.findViewById(R.id.rep);
            // Opens the reward list dialog. The bu_re button below repeats the same bundle and
            // tracking, so a change to one should be mirrored in the other.
            rep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        // "tsc" carries the number of form rows as a string, and "res" carries the
                        // whole rewards array serialised back to JSON for the dialog to parse.
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment sportRewardListDialogFragment = new SportRewardListDialogFragment();
                        sportRewardListDialogFragment.setArguments(bundle);
                        sportRewardListDialogFragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            // Only the first reward entry feeds this panel. An empty rewards array throws here,
            // and the outer catch shows retry.
            JSONObject object3 = rewards.getJSONObject(0);
            TextView reGe = view.findViewById(R.id.re_ge);
            // The "ge" amount and its container appear only for a positive value. The same holds
            // for "co" below.
            if (object3.getDouble("ge") > 0) {
                reGe.setText(Util.format(object3.getDouble("ge")));
                reGe.setTypeface(typeKlavika2);
                view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }
            TextView rePl = view.findViewById(R.id.re_pl);
            // The plus sign between the two amounts shows only when both "ge" and "co" are
            // positive, so a single reward never shows a dangling plus.
            if (object3.getDouble("ge") > 0 && object3.getDouble("co") > 0) {
                rePl.setTypeface(typeKlavika2);
                rePl.setVisibility(View.VISIBLE);
            } else {
                rePl.setVisibility(View.GONE);
            }
            TextView reCo = view.findViewById(R.id.re_co);
            if (object3.getDouble("co") > 0) {
                reCo.setText(Util.format(object3.getDouble("co")));
                reCo.setTypeface(typeKlavika2);
                view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }
            Button reButton = view.findViewById(R.id.bu_re);
            reButton.setTypeface(typeKlavika2);
            // Same dialog and tracking as the reward panel click above, bound to the dedicated
            // reward button.
            reButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment sportRewardListDialogFragment = new SportRewardListDialogFragment();
                        sportRewardListDialogFragment.setArguments(bundle);
                        sportRewardListDialogFragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            ImageView bu_me = view.findViewById(R.id.bu_me);
            bu_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In ticket mode, the menu forces bo2 visible and toggles bus. Otherwise it
                    // forces bus visible and toggles bo2. Each click flips the toggled panel
                    // between visible and gone.
                    try {
                        if (!Util.isNull(ticketId)) {
                            view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = view.findViewById(R.id.bus);
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout linearLayout = view.findViewById(R.id.bo2);
                            if (linearLayout.getVisibility() == View.GONE) {
                                linearLayout.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Menu");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Menu - Error: " + e.getMessage());
                            }
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            TextView howt = view.findViewById(R.id.howt);
            howt.setTypeface(typeKlavika2);
            // The how-to heading, the layout that holds both texts and the guess heading are
            // visible only for parent type 1. INVISIBLE rather than GONE keeps their space in the
            // layout.
            howt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            ((LinearLayout) view.findViewById(R.id.howeqguw)).setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            TextView guwt = view.findViewById(R.id.guwt);
            guwt.setTypeface(typeKlavika2);
            guwt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);
            ImageView ga_in_bu = view.findViewById(R.id.bu_ga_in);
            ga_in_bu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Re-enables the info pager. commit() writes synchronously, so the parse
                        // that follows already sees "1". The pick is stored first because update()
                        // rebuilds every row. It is restored only if the preference still holds it
                        // and its length matches the row count.
                        if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_in", "1").commit()) {
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show");
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            update();
                        } else {
                            // A failed preference write leaves the info state unchanged and
                            // reports a generic error instead.
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show - Error Shared Preferences");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Show - Error: " + e.getMessage());
                        } catch (Exception v2) {
                        }
                    }
                }
            });
            // The reopen-info button is offered only for parent type 1 after the user has hidden
            // the pager (preference "0"). The default "1" means a first visit starts with the
            // pager visible.
            ga_in_bu.setVisibility(typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("0") ? View.VISIBLE : View.GONE);
            // Pick saved earlier by savePhotocol(). It is cleared further down, once the rows have
            // been built from it.
            String ph = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
            cost = view.findViewById(R.id.am_co);
            // The cost starts at "0" on each parse. The layout listener registered later fills in
            // the real value once the grid has rendered.
            cost.setText("0");
            cost.setTypeface(typeKlavika2);
            items = new ArrayList<>();
            // Builds one Item per form entry, in server order. Row numbers are 1-based (i + 1),
            // and the row parity later picks the background colour.
            for (int i = 0; i < forms.length(); i++) {
                JSONObject object = forms.getJSONObject(i);
                String st = "";
                // A state text and a result object are taken only from entries whose "st" is "5".
                // Other rows get an empty state and an empty result, so they show the countdown
                // and no scores.
                if (object.getString("st").equals("5")) {
                    st = object.getString("stt");
                }
                String re;
                JSONObject object2;
                if (object.getString("st").equals("5")) {
                    if (object.has("res")) {
                        object2 = object.getJSONObject("res");
                    } else {
                        object2 = new JSONObject();
                    }
                } else {
                    object2 = new JSONObject();
                }
                // Pick priority per row: the server's "ph" string (a saved ticket) first. Then the
                // stored preference, but only when its length equals the row count; a 12-character
                // string for 13 rows is ignored entirely. Otherwise the row starts empty.
                // Character i belongs to row i.
                if (value.has("ph")) {
                    re = Character.toString(value.getString("ph").charAt(i));
                }  else if (forms.length() == ph.length()) {
                    re = Character.toString(ph.charAt(i));
                } else {
                    re = "";
                }
                // The row deadline is stored as milliseconds left, taken from "dat" relative to
                // Util.getGMT(), just like the game deadline.
                items.add(new Item(i + 1, object.getString("sp"), object.getString("spt"), object.getString("tp"), object.getString("mid"), object.getString("ty"), object.getString("tyt"), object.getString("pe"), object.getString("pet"), object.getString("exty"), object.getString("extyt"), object.getString("exva"), object.getString("ho"), object.getString("gu"), object.getLong("dat") - Util.getGMT(), st, object2, re));
            }

            gridView = view.findViewById(R.id.li);
            // A new adapter is built on every parse, so any pick not restored through "ph" is lost
            // when the data reloads.
            Adapter1 adapter1 = new Adapter1(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter1);

            // Any ticker from a previous parse is stopped before a new one starts, so rows are not
            // decremented twice per second.
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            // Refresh each row's countdown once a second
            deadlineHandler = new Handler();
            // Runs once a second. Each run subtracts 1000 ms from every row deadline and redraws
            // the countdown of each row child that exists. Grid child i is treated as item i. Rows
            // with a real state, or with time used up, get an empty label.
            deadlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                            if (gridView.getChildAt(i) != null) {
                                TextView dl = gridView.getChildAt(i).findViewById(R.id.dl);
                                if (Util.isNull(items.get(i).getState()) || items.get(i).getState().equals("-")) {
                                    if (items.get(i).getDeadline() > 0) {
                                        // For example, 200,000 ms gives 200 s, which is under a
                                        // day, so the label reads "00:03:20". 2 days and more show
                                        // only the day count, such as "02 days".
                                        long l = items.get(i).getDeadline() / 1000;
                                        String s;
                                        if (l / 86400 == 1) {
                                            s = String.format("%02d day", l / 86400);
                                        } else if (l / 86400 > 0) {
                                            s = String.format("%02d days", l / 86400);
                                        } else {
                                            s = String.format("%02d:%02d:%02d", (l % 86400) / 3600, ((l % 86400) % 3600) / 60, ((l % 86400) % 3600) % 60);
                                        }
                                        dl.setText(s);
                                    } else {
                                        dl.setText("");
                                    }
                                } else {
                                    dl.setText("");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Re-posts itself only while the field is set. onStop() nulls it, which ends
                    // the chain even if this run was already executing.
                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

            // The game info pager appears only for parent type 1 while the preference is "1",
            // which is also its default. Otherwise viewPager stays null and every page change in
            // this class is skipped.
            if (typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("1")) {
                viewPager = view.findViewById(R.id.ga_in_vp);
                FragmentManager fragmentManager = getChildFragmentManager();
                // The child fragment manager is used because the info pages are nested inside this
                // fragment.
                Adapter2 viewPagerAdapter = new Adapter2(fragmentManager);
                viewPager.setAdapter(viewPagerAdapter);
                ImageView ga_in_cl_bu = view.findViewById(R.id.ga_in_cl);
                ga_in_cl_bu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Hiding the pager stores "0" synchronously so the next parse keeps it
                            // hidden. The view then scrolls back to the top and reveals the
                            // reopen-info button with an attention wiggle.
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_in", "0").commit()) {
                                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
                                ((ScrollView) view.findViewById(R.id.sv)).fullScroll(ScrollView.FOCUS_UP);
                                view.findViewById(R.id.bu_ga_in).setVisibility(View.VISIBLE);
                                // Rotates through 0, 25, 0, -25 and 0 degrees in 250 ms per run.
                                // With 5 repeats that is six runs, about 1.5 seconds of wiggle.
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.bu_ga_in), "rotation", 0.0f, 25.0f, 0.0f, -25.0f, 0.0f);
                                objectAnimator.setDuration(250);
                                objectAnimator.setRepeatCount(5);
                                objectAnimator.start();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error Shared Preferences");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error: " + e.getMessage());
                            } catch (Exception v2) {
                            }
                        }
                    }
                });
                view.findViewById(R.id.ga_in).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.am_frt)).setTypeface(typeKlavika2);
            ImageView am_fri = view.findViewById(R.id.am_fri);
            // Picks the currency icon for the form ratio. Values other than 2 and 3 leave the
            // layout's default image. The same switch repeats for the cost, minimum and maximum
            // icons.
            switch (costType) {
                case 2:
                    am_fri.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    am_fri.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView am_fr = view.findViewById(R.id.am_fr);
            am_fr.setText(Util.format(formRatio));
            am_fr.setTypeface(typeKlavika2);

            ((TextView) view.findViewById(R.id.am_cot)).setTypeface(typeKlavika2);
            ImageView am_coi = view.findViewById(R.id.am_coi);
            switch (costType) {
                case 2:
                    am_coi.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    am_coi.setImageResource(R.drawable.gem_v1);
                    break;
            }

            ((TextView) view.findViewById(R.id.mict)).setTypeface(typeKlavika2);
            ImageView mici = view.findViewById(R.id.mici);
            switch (costType) {
                case 2:
                    mici.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    mici.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView mic = view.findViewById(R.id.mic);
            // The limits are read again from the JSON rather than from minCost and maxCost, so the
            // displayed and enforced values come from the same keys.
            mic.setText(Util.format(value.getDouble("mic")));
            mic.setTypeface(typeKlavika2);

            ((TextView) view.findViewById(R.id.mact)).setTypeface(typeKlavika2);
            ImageView maci = view.findViewById(R.id.maci);
            switch (costType) {
                case 2:
                    maci.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    maci.setImageResource(R.drawable.gem_v1);
                    break;
            }
            TextView mac = view.findViewById(R.id.mac);
            mac.setText(Util.format(value.getDouble("mac")));
            mac.setTypeface(typeKlavika2);

            Button button = view.findViewById(R.id.bu);
            button.setTypeface(typeKlavika2);
            // Submit flow. An access-level message blocks first, then a pending activation. After
            // that comes a double-click guard, the loading dialog and an offline check, followed
            // by the row, form and cost checks. Each failing check re-enables the button,
            // dismisses the dialog, shows a reason and returns. Only a pick that passes every
            // check reaches addEdit().
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again inside the click so the final catch can reset the label even
                    // when the failure happens before the button is used.
                    Button button = view.findViewById(R.id.bu);
                    try {
                        // A non-empty text in the activity's dl_al view blocks submission. That
                        // text is shown in a non-cancelable alert, and the attempt is only logged.
                        TextView dl_al = getActivity().findViewById(R.id.dl_al);
                        if (!Util.isNull(dl_al.getText().toString())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(dl_al.getText())
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                if (edit.equals("1")) {
                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Access Level");
                                                } else {
                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Access Level");
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    if (edit.equals("1")) {
                                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Access Level - Error: " + e.getMessage());
                                                    } else {
                                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Access Level - Error: " + e.getMessage());
                                                    }
                                                } catch (Exception v2) {
                                                }
                                            }
                                        }
                                    }).show();
                        } else {
                            // Any activation status other than "0" sends the user to the
                            // Activation screen. The pick is stored first outside ticket mode, so
                            // it survives the navigation.
                            if (!Drawer.userActivationStatus.equals("0")) {
                                if (Util.isNull(ticketId)) {
                                    savePhotocol();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("st", Drawer.userActivationStatus);
                                bundle.putString("in", "2");
                                Activation activation = new Activation();
                                activation.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, activation, "Activation").addToBackStack("Activation").commitAllowingStateLoss();
                                if (edit.equals("1")) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Activation");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Activation");
                                }
                            } else {
                                // The enabled state acts as a guard against double submission. The
                                // button stays disabled until a failure path or one of addEdit()'s
                                // listeners enables it again.
                                if (!button.isEnabled()) {
                                    return;
                                }
                                button.setEnabled(false);
                                setButton();
                                if (edit.equals("1")) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add");
                                }
                                // The loading dialog must be showing before any request is sent.
                                // onStop() checks it to decide whether pending requests may be
                                // cancelled.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                                dialog = builder.create();
                                dialog.setCancelable(false);
                                dialog.show();
                                // Offline state is checked before any other validation, so no
                                // request is built while the device has no connection.
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                    }
                                    return;
                                }

                                // Reads the current pick from the grid by its highlight colour.
                                // Util.getRowCount of that pick counts how many rows have a
                                // choice.
                                String ph = Util.getPhotocol(gridView, "#FFCC00");
                                // No row picked at all shows error type "1" and moves the info
                                // pager to its first page.
                                if (Util.getRowCount(ph) == 0) {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(0);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", "1");
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                    }
                                    return;
                                }

                                // Util.checkPhotocol returning "0" rejects the pick against the
                                // form rules. The dialog shows type "2" and the info pager moves
                                // to its second page.
                                if (Util.checkPhotocol(forms, ph).equals("0")) {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(1);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", "2");
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                    }
                                    return;
                                }

                                // The submit path calls Util.getAmount with the flag true, while
                                // the live cost display and the random selection pass false. The
                                // amount is sent as a string to the server.
                                String amount = Util.getAmount(ph, true, formRatio);
                                // For example, with minCost 10 and maxCost 500, an amount of 8
                                // shows type "3" with limit 10.0, and an amount of 600 shows type
                                // "4" with limit 500.0. Both limits themselves are accepted.
                                if (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ty", (Double.parseDouble(amount) < minCost) ? "3" : "4");
                                    bundle.putString("cty", Integer.toString(costType));
                                    bundle.putString("mimac", Double.toString((Double.parseDouble(amount) < minCost) ? minCost : maxCost));
                                    SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                    sportGameErrorDialogFragment.setArguments(bundle);
                                    sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                    button.setEnabled(true);
                                    dialog.dismiss();
                                    if (edit.equals("1")) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                    }
                                    return;
                                }

                                // The button stays disabled and the dialog stays up; addEdit()'s
                                // listeners dismiss the dialog and re-enable the button.
                                addEdit(ph, amount);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // Any exception relabels the button as retry and re-enables it.
                            // Without this, the guard above would block every later attempt.
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
            });

            // The action bar shows for an open game outside ticket mode, or whenever editing. A
            // closed game or a read-only ticket hides it.
            view.findViewById(R.id.ll).setVisibility(Util.isNull(ticketId) && deadline > 0 || edit.equals("1") ? View.VISIBLE : View.GONE);
            RelativeLayout sep = view.findViewById(R.id.sep);
            // Random and clear selection exist only for an open game outside ticket mode.
            // Otherwise only the separator is hidden here.
            if (Util.isNull(ticketId) && deadline > 0) {
                ((RelativeLayout) view.findViewById(R.id.rs)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before overwriting the current pick with a random
                        // one.
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.randomSelectionMessage))
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();

                                            // Draw a weighted random pick per form until the cost is within the limits
                                            String ph;
                                            String amount;
                                            // Draws full random picks until one costs within the
                                            // limits, up to 1000 draws. If none qualifies, the
                                            // loop ends with the grid unchanged, and only the
                                            // button label and pager are refreshed.
                                            int attempts = 0;
                                            do {
                                                // Each draw starts from an empty string and appends
                                                // exactly one digit from 1 to 7 per form row, in row
                                                // order, matching the layout of a pick string.
                                                ph = "";

                                                for (int i = 0; i < forms.length(); i++) {
                                                    JSONObject object = forms.getJSONObject(i);
                                                    // Rows carrying both "horm" and "gurm" use tables
                                                    // chosen by their absolute difference and by which
                                                    // value is smaller. Rows without them use the flat
                                                    // fallback table at the end.
                                                    if (object.has("horm") && !Util.isNull(object.getString("horm")) && object.has("gurm") && !Util.isNull(object.getString("gurm"))) {
                                                        // For example, "horm" 1.5 and "gurm" 4.0 give a
                                                        // spread of 2.5. For a game type other than 3 that
                                                        // falls in the middle tier, and because "horm" is
                                                        // smaller, the table weighting code 4 at 790 is
                                                        // used.
                                                        double oran = Math.abs(object.getDouble("horm") - object.getDouble("gurm"));
                                                        // Game type 3 uses tier limits of 2 and 6, and every
                                                        // other type uses 2 and 3.5. Each tier has one table
                                                        // for "horm" below "gurm" and another for the
                                                        // reverse case.
                                                        if (Integer.parseInt(type) != 3) {
                                                            if (oran <= 2) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    // In these two tables the weights favour code 4 when
                                                                    // "horm" is lower and code 1 otherwise. In the grid
                                                                    // painting below, code 4 lights only ph1 and code 1
                                                                    // lights only ph3.
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'50'},{'v':'2','w':'10'},{'v':'3','w':'50'},{'v':'4','w':'440'},{'v':'5','w':'100'},{'v':'6','w':'150'},{'v':'7','w':'150'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'440'},{'v':'2','w':'10'},{'v':'3','w':'150'},{'v':'4','w':'50'},{'v':'5','w':'100'},{'v':'6','w':'50'},{'v':'7','w':'150'}]"));
                                                                }
                                                            } else if (oran <= 3.5) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'10'},{'v':'3','w':'50'},{'v':'4','w':'790'},{'v':'5','w':'50'},{'v':'6','w':'200'},{'v':'7','w':'50'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'790'},{'v':'2','w':'10'},{'v':'3','w':'200'},{'v':'4','w':'10'},{'v':'5','w':'50'},{'v':'6','w':'50'},{'v':'7','w':'50'}]"));
                                                                }
                                                            } else {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'10'},{'v':'3','w':'30'},{'v':'4','w':'1040'},{'v':'5','w':'40'},{'v':'6','w':'70'},{'v':'7','w':'30'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'1040'},{'v':'2','w':'10'},{'v':'3','w':'70'},{'v':'4','w':'10'},{'v':'5','w':'40'},{'v':'6','w':'30'},{'v':'7','w':'30'}]"));
                                                                }
                                                            }
                                                        } else {
                                                            if (oran <= 2) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'10'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'5'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'5'},{'v':'4','w':'10'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            } else if (oran <= 6) {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'5'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'10'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'10'},{'v':'4','w':'5'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            } else {
                                                                if (object.getDouble("horm") < object.getDouble("gurm")) {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'5'},{'v':'2','w':'1'},{'v':'3','w':'3'},{'v':'4','w':'84'},{'v':'5','w':'5'},{'v':'6','w':'10'},{'v':'7','w':'2'}]"));
                                                                } else {
                                                                    ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'84'},{'v':'2','w':'1'},{'v':'3','w':'10'},{'v':'4','w':'5'},{'v':'5','w':'5'},{'v':'6','w':'3'},{'v':'7','w':'2'}]"));
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Fallback for rows without both values. Weights 25,
                                                        // 5, 10, 25, 10, 10 and 15 sum to 100.
                                                        ph += Util.getWeightedRandom(new JSONArray("[{'v':'1','w':'25'},{'v':'2','w':'5'},{'v':'3','w':'10'},{'v':'4','w':'25'},{'v':'5','w':'10'},{'v':'6','w':'10'},{'v':'7','w':'15'}]"));
                                                    }
                                                }

                                                // An empty string happens only when there are no
                                                // form rows. The loop stops at once, and the while
                                                // test is never reached.
                                                if (Util.isNull(ph)) {
                                                    break;
                                                }
                                                amount = Util.getAmount(ph, false, formRatio);
                                                // A draw is accepted only when its cost is at least
                                                // minCost, at most maxCost and at most 106000.
                                                // Rejected draws are never painted, so the user sees
                                                // only the final accepted pick.
                                                if (Double.parseDouble(amount) >= minCost && Double.parseDouble(amount) <= maxCost && Double.parseDouble(amount) <= 106000) {
                                                    for (int a = 0; a < gridView.getChildCount(); a++) {
                                                        View viewB = gridView.getChildAt(a);
                                                        // Each digit lights a fixed set of the row's three
                                                        // options: 1 lights ph3, 2 lights ph2, 3 lights ph2
                                                        // and ph3, 4 lights ph1, 5 lights ph1 and ph3, 6
                                                        // lights ph1 and ph2, and 7 lights all three. Every
                                                        // option not lit is reset to the unselected style.
                                                        switch (Character.toString(ph.charAt(a))) {
                                                            case "1":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "2":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "3":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "4":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "5":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                            case "6":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                                                break;
                                                            case "7":
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#FFCC00"));
                                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                                break;
                                                        }
                                                    }
                                                    // The cost label is written only for an accepted
                                                    // draw, so it always matches what is painted.
                                                    cost.setText(Util.format(Double.parseDouble(amount)));
                                                }
                                            } while ((Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost || Double.parseDouble(amount) > 106000) && ++attempts < 1000);

                                            // Refreshes the button label and pager page from the
                                            // newly painted grid, whether or not a draw was
                                            // accepted.
                                            setButton();
                                            setViewPager();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Cancelling leaves the grid and cost untouched; only
                                            // the choice is logged.
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Random Selection - Cancel - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).show();
                    }
                });

                RelativeLayout cl = view.findViewById(R.id.cs);
                cl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.clearSelectionMessage))
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();

                                            // Resets all three options of every row to the
                                            // unselected style, so getPhotocol sees no pick
                                            // afterwards.
                                            for (int i = 0; i < gridView.getChildCount(); i++) {
                                                View viewB = gridView.getChildAt(i);
                                                ((TextView) viewB.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_4);
                                                ((TextView) viewB.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_4);
                                                ((TextView) viewB.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                ((TextView) viewB.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_4);
                                            }

                                            // Cost goes back to "0" directly, because setCost()
                                            // returns without writing when there is no pick.
                                            cost.setText("0");
                                            setButton();
                                            setViewPager();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Clear Selection - Cancel - Error: " + e.getMessage());
                                            } catch (Exception v2) {
                                            }
                                        }
                                    }
                                }).show();
                    }
                });

                cl.setVisibility(View.VISIBLE);
            } else {
                sep.setVisibility(View.GONE);
            }

            ImageView bu_cu = view.findViewById(R.id.bu_cu);
            bu_cu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A non-empty "uc" preference opens the message list directly. Otherwise
                        // the user is sent to Connect, with the pick stored first outside ticket
                        // mode.
                        if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
                        } else {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("in", "2");
                            Connect connect = new Connect();
                            connect.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Contact Us");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Contact Us - Error: " + e.getMessage());
                        } catch (Exception v2) {
                        }
                    }
                }
            });

            Button bu_hp = view.findViewById(R.id.bu_hp);
            // The FAQ label is rendered from HTML markup in the string resource.
            bu_hp.setText(Html.fromHtml(getResources().getString(R.string.faq)));
            bu_hp.setTypeface(typeKlavika2);
            // The how-to tutorial is offered only for an open game outside ticket mode, and the
            // button is hidden in all other cases.
            if (Util.isNull(ticketId) && deadline > 0) {
                bu_hp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            TutorialHowToPlayDialogFragment tutorialHowToPlayDialogFragment = new TutorialHowToPlayDialogFragment();
                            tutorialHowToPlayDialogFragment.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click How To Play");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click How To Play - Error: " + e.getMessage());
                            } catch (Exception v2) {
                            }
                        }
                    }
                });
                bu_hp.setVisibility(View.VISIBLE);
            } else {
                bu_hp.setVisibility(View.GONE);
            }

            TextView st = view.findViewById(R.id.st);
            if (!Util.isNull(ticketId)) {
                // In ticket mode the status reads active only when "st" is "1", shown in the
                // highlight colour. Any other value, including a missing one, reads inactive in
                // grey.
                st.setText(tp.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                st.setTypeface(typeKlavika2);
                st.setTextColor(tp.equals("1") ? Color.parseColor("#FFCC00") : Color.parseColor("#666666"));
                st.setVisibility(View.VISIBLE);
            } else {
                st.setVisibility(View.GONE);
            }

            TextView tc = view.findViewById(R.id.tc);
            if (!Util.isNull(ticketId)) {
                // The ticket code is shown with a leading "#" only in ticket mode.
                tc.setText("#" + value.getString("tc"));
                tc.setTypeface(typeKlavika2);
            } else {
                tc.setVisibility(View.GONE);
            }

            if (!Util.isNull(ticketId)) {
                view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }

            // The bus bar opens on load only for a ticket that is still open, not being edited,
            // and with status "2".
            if (!Util.isNull(ticketId) && deadline > 0 && edit.equals("0") && tp.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }

            // The stored pick has already been copied into the rows above, so clearing it here
            // means it is applied only once.
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();
            // Cost, button label and pager page are all read from the grid children, which exist
            // only after layout. This listener runs them once on the first layout pass and then
            // removes itself.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        setCost();
                        setButton();
                        setViewPager();
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                    }
                }
            });

            // Content becomes visible only after every step above succeeded. A failure anywhere
            // leaves it hidden behind the retry button.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                // Build failures show the generic retry label. The loading reset below still runs,
                // so the user can retry.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }

        // Reached after both success and failure of the build, but not after the early returns
        // above, which start their own load.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            // After a cached parse marked "2", a network refresh follows right away. The fresh
            // response rebuilds the screen a second time.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception e) {
        }
    }

    private void savePhotocol() {
        // Stores the grid's current pick in the "ph" preference, but only when it is non-empty,
        // not "0" and has at least one digit from 1 to 7. A pick with no choices therefore never
        // overwrites a stored one. Failures are ignored.
        try {
            String ph = Util.getPhotocol(gridView, "#FFCC00");
            if (!Util.isNull(ph) && !ph.equals("0") && (ph.contains("1") || ph.contains("2") || ph.contains("3") || ph.contains("4") || ph.contains("5") || ph.contains("6") || ph.contains("7"))) {
                getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", ph).apply();
            }
        } catch (Exception e) {
        }
    }

    private void addEdit(String ph, String am) {
        // Posts the pick and its amount as a new ticket ("on" set to "1" with the game id) or as
        // an edit ("on" set to "3" with the ticket id). The response code "s" selects a dialog, a
        // navigation or a retry label. Both listeners dismiss the loading dialog first.
        try {
            JSONObject parameters = new JSONObject();

            parameters.put("on", edit.equals("1") ? "3" : "1");
            if (edit.equals("1"))
                parameters.put("tid", ticketId);
            else
                parameters.put("gid", gameId);
            parameters.put("ph", ph);
            parameters.put("am", am);

            // Shares requestQueue with get(), so onStop() can cancel a pending submission too,
            // though only when the loading dialog is no longer showing.
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/form.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The button is looked up inside the listener so every outcome can
                            // relabel it and re-enable it.
                            Button bu = view.findViewById(R.id.bu);
                            try {
                                dialog.dismiss();
                                // The same rule as in get(): an empty body, an HTML page or "0" is
                                // a failure, and the connectivity check chooses between the
                                // network and server messages.
                                if (Util.isNull(s) || s.trim().contains("DOCTYPE") || s.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu.setText(getResources().getString(R.string.retry));
                                        bu.setEnabled(true);
                                        if (edit.equals("1"))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        bu.setText(getResources().getString(R.string.retry));
                                        bu.setEnabled(true);
                                        if (edit.equals("1"))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Server");
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Server");
                                    }
                                } else {
                                    JSONObject JRes = new JSONObject(s.trim());
                                    // Each case ends with return, so only the default case falls
                                    // out of the switch. Each case re-enables the button, though
                                    // not every case changes its label.
                                    switch (JRes.getString("s")) {
                                        case "8": // game error - amount intervals
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            // Server-side amount rejection shows error type "5"
                                            // with both limits, unlike the client check, which
                                            // passes only the limit that was crossed.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ty", "5");
                                            bundle.putString("cty", Integer.toString(costType));
                                            bundle.putString("mic", Double.toString(minCost));
                                            bundle.putString("mac", Double.toString(maxCost));
                                            SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment.setArguments(bundle);
                                            sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                            return;
                                        case "7": // game error - photocol
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            bundle = new Bundle();
                                            bundle.putString("ty", "2");
                                            sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                            sportGameErrorDialogFragment.setArguments(bundle);
                                            sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                                            return;
                                        case "11": // error - amount list
                                            // The button is re-enabled but its label is left
                                            // unchanged, and the screen moves to the amount list
                                            // web page.
                                            bu.setEnabled(true);
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("url", "/amount/list/");
                                            SiteWebView siteWebView = new SiteWebView();
                                            siteWebView.setArguments(bundle2);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, siteWebView)
                                                    .addToBackStack(null)
                                                    .commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Amount List");
                                            return;
                                        case "4": // game error
                                            Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Game");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Game");
                                            return;
                                        case "5": // security error
                                            toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Security");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Security");
                                            return;
                                        case "2":
                                        case "3":   // need connect
                                            // The session must be connected first. The pick is
                                            // stored outside ticket mode, then the Connect screen
                                            // opens under its own back stack name.
                                            if (Util.isNull(ticketId))
                                                savePhotocol();
                                            bu.setEnabled(true);
                                            bundle = new Bundle();
                                            bundle.putString("in", "2");
                                            Connect connect = new Connect();
                                            connect.setArguments(bundle);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, connect, "Connect")
                                                    .addToBackStack("Connect")
                                                    .commitAllowingStateLoss();
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Connect");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Connect");
                                            return;
                                        case "1":   // success active
                                            bu.setEnabled(true);
                                            // The new or updated ticket id comes from the first
                                            // element of "da". It replaces ticketId before the
                                            // dialog, so the cache delete and logs use it.
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.sport_ticket_successMessage))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, id) -> {
                                                        try {
                                                            dialog.dismiss();
                                                            // Removes any cached copy of that ticket so the
                                                            // ticket list and later visits show the saved state.
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Bundle bundle3 = new Bundle();
                                                            bundle3.putString("url", "/sport/ticket/list/");
                                                            SiteWebView siteWebView2 = new SiteWebView();
                                                            siteWebView2.setArguments(bundle3);
                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .replace(R.id.fl, siteWebView2)
                                                                    .addToBackStack(null)
                                                                    .commitAllowingStateLoss();
                                                            // Refreshes the drawer's data after a successful
                                                            // save.
                                                            Drawer.get(getContext(), getActivity());
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Active");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Active");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Active - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Active - Error: " + e.getMessage());
                                                            } catch (Exception inc) {
                                                            }
                                                        }
                                                    }).show();
                                            return;
                                        case "10":   // success inactive
                                            bu.setEnabled(true);
                                            // Success without an active state skips the
                                            // confirmation dialog and goes straight to the ticket
                                            // list.
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Bundle bundle3 = new Bundle();
                                            bundle3.putString("url", "/sport/ticket/list/");
                                            SiteWebView siteWebView2 = new SiteWebView();
                                            siteWebView2.setArguments(bundle3);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.fl, siteWebView2)
                                                    .addToBackStack(null)
                                                    .commitAllowingStateLoss();
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Success Inactive");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Success Inactive");
                                            return;
                                        case "9":   // Go to gateway
                                            bu.setEnabled(true);
                                            ticketId = JRes.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext())
                                                    .setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), Integer.toString(costType))))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, id) -> {
                                                        try {
                                                            dialogInterface.dismiss();
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            // When the app's versionName does not end with "-S"
                                                            // and the response's "act" is "0", the user goes to
                                                            // the amount list. Otherwise the gateway page opens
                                                            // for this ticket id under the back stack name
                                                            // "Gateway".
                                                            if (!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") && JRes.getString("act").equals("0")) {
                                                                Bundle bundle4 = new Bundle();
                                                                bundle4.putString("url", "/amount/list/");
                                                                SiteWebView siteWebView3 = new SiteWebView();
                                                                siteWebView3.setArguments(bundle4);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .replace(R.id.fl, siteWebView3)
                                                                        .addToBackStack(null)
                                                                        .commitAllowingStateLoss();
                                                            } else {
                                                                Bundle bundle4 = new Bundle();
                                                                bundle4.putString("url", "/ga/?eidty=1&eid=" + ticketId);
                                                                SiteWebView siteWebView3 = new SiteWebView();
                                                                siteWebView3.setArguments(bundle4);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .replace(R.id.fl, siteWebView3)
                                                                        .addToBackStack("Gateway")
                                                                        .commitAllowingStateLoss();
                                                            }
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                                                        try {
                                                            dialog.cancel();
                                                            // Declining reloads the same screen as an edit of
                                                            // the ticket just saved. The forced fetch now uses
                                                            // the new ticketId and edit "1".
                                                            updateFlag = "1";
                                                            edit = "1";
                                                            update();
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - No");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - No");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - No - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - No - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    })
                                                    .setNeutralButton(getResources().getString(R.string.saveTicket), (dialog, id) -> {
                                                        try {
                                                            // Keeps the saved ticket without payment: drops its
                                                            // cache and opens the ticket list.
                                                            dialog.cancel();
                                                            Util.deleteFile(getContext(), "Data", "sp_ti_" + ticketId + ".json");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                            Bundle bundle5 = new Bundle();
                                                            bundle5.putString("url", "/sport/ticket/list/");
                                                            SiteWebView siteWebView4 = new SiteWebView();
                                                            siteWebView4.setArguments(bundle5);
                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .replace(R.id.fl, siteWebView4)
                                                                    .addToBackStack(null)
                                                                    .commitAllowingStateLoss();
                                                            if (edit.equals("1"))
                                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Save Form");
                                                            else
                                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Save Form");
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast errorToast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                errorToast.getView().setBackgroundResource(R.drawable.toast);
                                                                errorToast.setGravity(Gravity.CENTER, 0, 0);
                                                                errorToast.show();
                                                                if (edit.equals("1"))
                                                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Gateway - Save Form - Error: " + e.getMessage());
                                                                else
                                                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Gateway - Save Form - Error: " + e.getMessage());
                                                            } catch (Exception incon) {
                                                            }
                                                        }
                                                    }).show();
                                            return;
                                        default:
                                            // Any unlisted status code only relabels the button as
                                            // retry and logs a generic error.
                                            bu.setText(getResources().getString(R.string.retry));
                                            bu.setEnabled(true);
                                            if (edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error");
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    // Malformed JSON or a missing "da" entry ends here. The dialog
                                    // was already dismissed at the top, so only the button needs
                                    // restoring.
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                                } catch (Exception incon) {
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError v) {
                            Button bu = view.findViewById(R.id.bu);
                            try {
                                // Volley errors also dismiss the loading dialog first, then split
                                // into network or server messages just like an unusable body.
                                dialog.dismiss();
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Network");
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error Server");
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error Server");

                                }
                            } catch (Exception e) {
                                try {
                                    bu.setText(getResources().getString(R.string.retry));
                                    bu.setEnabled(true);
                                    if (edit.equals("1"))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
                                } catch (Exception incon) {
                                }
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The parameters object is captured from the enclosing method and turned into
                    // form fields by Network.getParameters.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            // Same no-resend setup as in get(), here with Volley's default backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1"))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Edit - Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Add - Error: " + e.getMessage());
            } catch (Exception incon) {
            }
        }
    }

    private void setCost() {
        // Writes the current pick's cost to the cost label. It leaves the label untouched when
        // getPhotocol returns "0" or getAmount returns "-1", so the previous value, often the "0"
        // set in parse(), stays visible.
        try {
            String photocol = Util.getPhotocol(gridView, "#FFCC00");

            if (photocol.equals("0")) {
                return;
            }

            String amount = Util.getAmount(photocol, false, formRatio);
            if(amount.equals("-1")) {
                return;
            } else {
                double cst = Double.parseDouble(amount);
                cost.setText(Util.format(cst));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Cost - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Cost - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    private void setButton() {
        // Sets the submit button label. With every row picked it reads edit or submit according to
        // edit. Otherwise it shows a progress text built from the picked and total row counts.
        try {
            Button button = (Button) view.findViewById(R.id.bu);
            if (button == null) {
                return;
            }
            int rowCount = Util.getRowCount(Util.getPhotocol(gridView, "#FFCC00"));
            // A full pick means the row count equals the number of forms. One row left empty keeps
            // the progress text.
            if (rowCount == forms.length()) {
                button.setText(edit.equals("1") ? getContext().getResources().getString(R.string.edit) : getContext().getResources().getString(R.string.submit));
            } else {
                String text = getContext().getResources().getString(R.string.sport_game_jackpot_text);
                // The "count" and "maxCount" placeholders are replaced case-sensitively, and
                // "</font>" is appended before the text is rendered as HTML.
                text = text.replaceAll("count", Integer.toString(rowCount));
                text = text.replaceAll("maxCount", Integer.toString(forms.length()));
                text += "</font>";
                button.setText(Html.fromHtml(text));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Button - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Button - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    private void setViewPager() {
        // Skipped entirely when the info pager is not shown.
        if (viewPager == null) {
            return;
        }

        try {
            // Moves the info pager to the page matching progress. 0 rows give page 0, up to a
            // quarter page 1, up to half page 2, up to three quarters page 3, and the rest page 4.
            // Integer division applies: with 10 rows and 3 picked, 10 / 4 = 2 and 3 > 2, then 20 /
            // 4 = 5 and 3 <= 5, so page 2.
            int rowCount = Util.getRowCount(Util.getPhotocol(gridView, "#FFCC00"));
            if (rowCount == 0) {
                viewPager.setCurrentItem(0);
            } else if (rowCount <= forms.length() * 1 / 4) {
                viewPager.setCurrentItem(1);
            } else if (rowCount <= forms.length() * 2 / 4) {
                viewPager.setCurrentItem(2);
            } else if (rowCount <= forms.length() * 3 / 4) {
                viewPager.setCurrentItem(3);
            } else if (rowCount <= forms.length()) {
                viewPager.setCurrentItem(4);
            }

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.toast);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set View Pager - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set View Pager - Error: " + e.getMessage());
                }
            } catch (Exception f) {
                // Do Nothing
            }
        }
    }

    /**
     * One grid row built in parse() from a forms entry. Every field is fixed at construction
     * except deadline, which the once-a-second ticker lowers in place.
     */
    class Item {
        private int row;
        private String sport;
        private String sportText;
        private String totalPeriod;
        private String matchId;
        private String type;
        private String typeText;
        private String period;
        private String periodText;
        private String extraType;
        private String extraTypeText;
        private String extraValue;
        private String host;
        private String guest;
        /**
         * Milliseconds left for this row, relative to when the row was built. At zero or below,
         * its countdown shows empty.
         */
        private long deadline;
        /**
         * State text, set only for form entries whose "st" is "5". An empty value or "-" means no
         * state, and only then is the countdown shown.
         */
        private String state;
        /**
         * Result object, empty unless the entry had "st" "5" and a "res". Adapter1 reads the
         * scores and the "li" flag from it.
         */
        private JSONObject result;
        /**
         * Single pick digit from 1 to 7, or an empty string for no pick. Adapter1 uses it to
         * highlight the row's options.
         */
        private String photo;

        Item(int row, String sport, String sportText, String totalPeriod, String matchId, String type, String typeText, String period, String periodText, String extraType, String extraTypeText, String extraValue, String host, String guest, long deadline, String state, JSONObject result, String photo) {
            this.row = row;
            this.sport = sport;
            this.sportText = sportText;
            this.totalPeriod = totalPeriod;
            this.matchId = matchId;
            this.type = type;
            this.typeText = typeText;
            this.period = period;
            this.periodText = periodText;
            this.extraType = extraType;
            this.extraTypeText = extraTypeText;
            this.extraValue = extraValue;
            this.host = host;
            this.guest = guest;
            this.deadline = deadline;
            this.state = state;
            this.result = result;
            this.photo = photo;
        }

        public int getRow() {
            return row;
        }

        public String getSport() {
            return sport;
        }

        public String getSportText() {
            return sportText;
        }

        public String getTotalPeriod() {
            return totalPeriod;
        }

        public String getMatchId() {
            return matchId;
        }

        public String getType() {
            return type;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getPeriod() {
            return period;
        }

        public String getPeriodText() {
            return periodText;
        }

        public String getExtraType() {
            return extraType;
        }

        public String getExtraTypeText() {
            return extraTypeText;
        }

        public String getExtraValue() {
            return extraValue;
        }

        public String getHost() {
            return host;
        }

        public String getGuest() {
            return guest;
        }

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return state;
        }

        public JSONObject getResult() {
            return result;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * Renders each Item into a grid row: sport and type line, teams, scores or countdown, and
     * three option buttons labelled by form type. When the screen is editable, the buttons get
     * click listeners that change the pick and keep the cost, button label and pager in step. Rows
     * reuse views through a ViewHolder kept in the view tag.
     */
    class Adapter1 extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter1(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_ticket_item, arrayList);

            // The inflater comes from the context's system service and inflates each row in
            // getView().
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter and shared by every row.
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Caches a row's widget lookups so recycled views skip findViewById.
         */
        class ViewHolder {
            LinearLayout linearLayout;

            RelativeLayout relativeLayout;

            RelativeLayout stateParent;

            TextView deadline;

            GifImageView live;

            TextView state;

            TextView host;

            RelativeLayout sc_t1;

            TextView sc_p0_t1;
            TextView po_t1;

            TextView type;
            TextView extra;

            View segment1;

            TextView photo1;

            TextView photo2;

            TextView photo3;

            RelativeLayout sc_t2;

            TextView sc_p0_t2;

            TextView po_t2;

            TextView guest;

            View segment2;

            RelativeLayout infoParent;

            ImageView info;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup view) {
            try {
                ViewHolder viewHolder;

                if (convertView == null) {
                    // Views are inflated and their children looked up only when no view is
                    // recycled. The holder is stored in the tag for reuse.
                    convertView = layoutInflater.inflate(R.layout.sport_ticket_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    // The inner layout variant is fixed when the view is first inflated. Rows
                    // outside ticket mode with a passed deadline get the second variant, and all
                    // others get the first.
                    viewHolder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.sport_ticket_item_rl2 : R.layout.sport_ticket_item_rl1, null));
                    viewHolder.stateParent = convertView.findViewById(R.id.stp);
                    viewHolder.deadline = convertView.findViewById(R.id.dl);
                    viewHolder.live = convertView.findViewById(R.id.li);
                    viewHolder.state = convertView.findViewById(R.id.st);
                    viewHolder.segment1 = convertView.findViewById(R.id.se1);
                    viewHolder.host = convertView.findViewById(R.id.ho);
                    viewHolder.sc_t1 = convertView.findViewById(R.id.sc_t1);
                    viewHolder.sc_p0_t1 = convertView.findViewById(R.id.sc_p0_t1);
                    viewHolder.po_t1 = convertView.findViewById(R.id.po_t1);
                    viewHolder.type = convertView.findViewById(R.id.ty);
                    viewHolder.extra = convertView.findViewById(R.id.ex);
                    viewHolder.photo1 = convertView.findViewById(R.id.ph1);
                    viewHolder.photo2 = convertView.findViewById(R.id.ph2);
                    viewHolder.photo3 = convertView.findViewById(R.id.ph3);
                    viewHolder.sc_t2 = convertView.findViewById(R.id.sc_t2);
                    viewHolder.sc_p0_t2 = convertView.findViewById(R.id.sc_p0_t2);
                    viewHolder.po_t2 = convertView.findViewById(R.id.po_t2);
                    viewHolder.guest = convertView.findViewById(R.id.gu);
                    viewHolder.segment2 = convertView.findViewById(R.id.se2);
                    viewHolder.infoParent = convertView.findViewById(R.id.inp);
                    viewHolder.info = convertView.findViewById(R.id.in);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The result object is never null; non-result rows carry an empty JSONObject.
                JSONObject res = arrayList.get(position).getResult();

                // A closed game outside ticket mode shows both score areas and hides the extra
                // text and all three options.
                if (Util.isNull(ticketId) && deadline <= 0) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(View.GONE);
                    viewHolder.photo1.setVisibility(View.GONE);
                    viewHolder.photo2.setVisibility(View.GONE);
                    viewHolder.photo3.setVisibility(View.GONE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                }
                else {
                    // Otherwise the options stay visible, and the score areas appear only when the
                    // result holds a score for either side.
                    if (res.has("sc_p0_t1") || res.has("sc_p0_t2")) {
                        viewHolder.sc_t1.setVisibility(View.VISIBLE);
                        // The extra line is shown only for form types 3 and 7.
                        viewHolder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        viewHolder.photo1.setVisibility(View.VISIBLE);
                        viewHolder.photo2.setVisibility(View.VISIBLE);
                        viewHolder.photo3.setVisibility(View.VISIBLE);
                        viewHolder.sc_t2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sc_t1.setVisibility(View.GONE);
                        viewHolder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        viewHolder.photo1.setVisibility(View.VISIBLE);
                        viewHolder.photo2.setVisibility(View.VISIBLE);
                        viewHolder.photo3.setVisibility(View.VISIBLE);
                        viewHolder.sc_t2.setVisibility(View.GONE);
                    }
                }

                // Alternates the row colour by 1-based row number: even rows get the darker shade
                // and odd rows, such as the first, the brighter one.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getRow() % 2 == 0 ? "#DCB000" : "#FFCC00"));

                // For example, 5,400,000 ms gives 5,400 s, which is under a day, so the label
                // reads "01:30:00". The clock part is computed with plain remainders here but
                // gives the same result as the ticker's nested ones.
                if (Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-")) {
                    if (arrayList.get(position).getDeadline() > 0) {
                        long _deadline = arrayList.get(position).getDeadline() / 1000;
                        String _deadlineText;
                        if (_deadline / 86400 == 1) {
                            _deadlineText = String.format("%02d day", _deadline / 86400);
                        } else if (_deadline / 86400 > 0) {
                            _deadlineText = String.format("%02d days", _deadline / 86400);
                        } else {
                            _deadlineText = String.format("%02d:%02d:%02d", (_deadline % 86400) / 3600, (_deadline % 3600) / 60, _deadline % 60);
                        }
                        viewHolder.deadline.setText(_deadlineText);
                    } else {
                        viewHolder.deadline.setText("");
                    }
                }
                else {
                    viewHolder.deadline.setText("");
                }

                viewHolder.deadline.setTypeface(typeface);
                // The live animation shows only when the result's "li" is "1".
                viewHolder.live.setVisibility(res.has("li") && res.getString("li").equals("1") ? View.VISIBLE : View.GONE);
                viewHolder.state.setText(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-") ? "" : arrayList.get(position).getState());
                viewHolder.state.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                viewHolder.sc_p0_t1.setText(res.has("sc_p0_t1") ? res.getString("sc_p0_t1") : "");
                viewHolder.sc_p0_t1.setTypeface(typeface);
                viewHolder.sc_p0_t2.setText(res.has("sc_p0_t2") ? res.getString("sc_p0_t2") : "");
                viewHolder.sc_p0_t2.setTypeface(typeface);
                // Both secondary score labels are always cleared, so nothing stale remains on a
                // recycled row.
                viewHolder.po_t1.setText("");
                viewHolder.po_t1.setTypeface(typeface);
                viewHolder.po_t2.setText("");
                viewHolder.po_t2.setTypeface(typeface);
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);
                // Type line in the form "sport | type | period", built from the three display
                // texts.
                String _type = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();
                viewHolder.type.setText(_type);
                viewHolder.type.setTypeface(typeface);

                // Options are labelled and highlighted whenever the screen is in ticket mode or
                // the game is still open; the opposite case hides them above.
                if ((!Util.isNull(ticketId)) || deadline > 0) {
                    viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    viewHolder.extra.setTypeface(typeface);
                    viewHolder.photo1.setTypeface(typeface);
                    // Every option is reset to the unselected style first. The switch below then
                    // lights only those matching this row's pick.
                    viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                    viewHolder.photo2.setTypeface(typeface);
                    viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                    viewHolder.photo3.setTypeface(typeface);
                    viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo3.setBackgroundResource(R.drawable.round_4);

                    // Labels the three options by form type and highlights the stored pick.
                    // Two-option types hide ph1 and use only ph2 and ph3.
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");
                            // Type 1 accepts every digit from 1 to 7. Using the painting rule from
                            // the random selection, 5, for example, lights ph1 and ph3.
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 2:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");
                            // Type 2 reacts only to the single digits 1, 2 and 4. Any other digit
                            // leaves all three options unselected.
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 3:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("O");
                            viewHolder.photo3.setText("U");
                            // Code 1 lights ph3 and code 2 lights ph2, the same mapping as the
                            // other two-option types. Other digits leave both unselected.
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 4:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 5:
                            viewHolder.photo1.setText("1X");
                            viewHolder.photo2.setText("12");
                            viewHolder.photo3.setText("2X");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 6:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 7:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 8:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("N");
                            viewHolder.photo3.setText("2");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 9:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 10:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("Y");
                            viewHolder.photo3.setText("N");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 11:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("E");
                            viewHolder.photo3.setText("O");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 12:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("1");
                            viewHolder.photo3.setText("2");
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    // Click listeners are attached only when the pick may change: an open game
                    // outside ticket mode, or an edit. Otherwise all three options are disabled so
                    // the row is read-only.
                    if ((Util.isNull(ticketId) && deadline > 0) || edit.equals("1")) {
                        viewHolder.photo1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Type 1 options toggle independently, so several may be
                                    // selected at once. Every other type acts as a single choice,
                                    // and a click selects this option alone.
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            // toggle: an unselected option becomes selected and the other way round
                                            boolean _select = viewHolder.photo1.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo1.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            // After a toggle, the whole grid's cost is recomputed.
                                            // If it is over maxCost, the toggle is undone and the
                                            // over-limit dialog is shown. The minimum is checked
                                            // only at submit.
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            // When getPhotocol or getAmount returns its sentinel,
                                            // the click returns early, so the cost label, button
                                            // label and pager keep their old values.
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            // Single choice: selects this option and clears the
                                            // other two, with no cost check on click.
                                            viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                            break;
                                    }
                                    // Brings the button progress text and the info pager page in
                                    // line with the new pick.
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        // Click failures are only logged, without a toast.
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        // Re-enabled explicitly, because a recycled view may have been disabled
                        // for a read-only row.
                        viewHolder.photo1.setEnabled(true);
                        viewHolder.photo2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            // Same toggle and cost limit logic as ph1, applied to
                                            // ph2.
                                            boolean _select = viewHolder.photo2.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo2.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        viewHolder.photo2.setEnabled(true);
                        viewHolder.photo3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                                        case 1:
                                            // Same toggle and cost limit logic as ph1, applied to
                                            // ph3.
                                            boolean _select = viewHolder.photo3.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo3.setTextColor(_select ? Color.parseColor("#FFCC00") : Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(_select ? R.drawable.round_5 : R.drawable.round_4);
                                            String _cost = Util.getPhotocol(gridView, "#FFCC00");
                                            if (_cost.equals("0")) return;
                                            _cost = Util.getAmount(_cost, false, formRatio);
                                            if (_cost.equals("-1")) return;
                                            if (Double.parseDouble(_cost) <= maxCost) {
                                                cost.setText(Util.format(Double.parseDouble(_cost)));
                                            } else {
                                                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                SportGameErrorDialogFragment sportGameErrorDialogFragment = new SportGameErrorDialogFragment();
                                                sportGameErrorDialogFragment.setArguments(bundle);
                                                sportGameErrorDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                            viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                } catch (Exception e) {
                                    try {
                                        if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                        viewHolder.photo3.setEnabled(true);
                    } else {
                        // Read-only rows disable all three options so earlier listeners on
                        // recycled views cannot change the pick.
                        viewHolder.photo1.setEnabled(false);
                        viewHolder.photo2.setEnabled(false);
                        viewHolder.photo3.setEnabled(false);
                    }
                }

                // The info icon works in every mode. It opens the match dialog with the row's
                // sport, period and form type data.
                viewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getType());
                            bundle.putString("ftyt", arrayList.get(position).getTypeText());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", arrayList.get(position).getPeriodText());
                            SportMatchDialogFragment sportMatchDialogFragment = new SportMatchDialogFragment();
                            sportMatchDialogFragment.setArguments(bundle);
                            sportMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "SportMatchDialogFragment");
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                            else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match - Error: " + e.getMessage());
                            } catch (Exception ex) {}
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while filling the row is logged, and the partly filled view is
                // still returned.
                try {
                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Get View - Error: " + e.getMessage());
                } catch (Exception ex) {}
            }

            return convertView;
        }
    }

    /**
     * Supplies the game info pages. Each page is a new SportGameJackpotInfo told its 1-based page
     * number, and the count is fixed by viewPagerCount.
     */
    class Adapter2 extends FragmentStatePagerAdapter {
        Adapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Bundle bundle = new Bundle();
                // Page positions 0 to 4 become "ty" values "1" to "5".
                bundle.putString("ty", Integer.toString(position + 1));
                SportGameJackpotInfo sportGameJackpotInfo = new SportGameJackpotInfo();
                sportGameJackpotInfo.setArguments(bundle);
                return sportGameJackpotInfo;
            } catch (Exception e) {
                try {
                    if (edit.equals("1")) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Game Info - Error: " + e.getMessage());
                    else new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Game Info - Error: " + e.getMessage());
                } catch (Exception ex) {}
                // Returns null after logging when the page cannot be built.
                return null;
            }
        }
        @Override
        public int getCount() {
            // Five pages, matching the range of pages setViewPager() selects.
            return viewPagerCount;
        }
    }
}
