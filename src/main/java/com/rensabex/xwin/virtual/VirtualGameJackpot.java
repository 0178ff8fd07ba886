/*
 * Drives a screen where the user picks options on a grid of rows built from the server's form
 * array, or views and edits an existing ticket, and then submits the pick with an amount. Loading
 * runs update, then get, then parse: get either posts to the server or calls parse(null) so the
 * locally written JSON is read, and parse fills every widget, starts two countdowns and builds the
 * grid. The selection exists only as highlighted option colors in the grid's child views. For that
 * reason setCost, setButton, setViewPager, savePhotocol and the submit path each read it back
 * through Util.getPhotocol before acting. ticketId, gameId and edit choose between ticket, game
 * and default-game behaviour, and they also pick the cache file name and the tracking arguments
 * used throughout. onStop cancels requests and timers and stores an unsent selection in
 * preferences, which the next parse restores once.
 */
package com.rensabex.xwin.virtual;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ArrayAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;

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
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

/**
 * The fields below are shared by the anonymous listeners, the timers and the two adapters. Those
 * read them when a click or tick happens, not when they are created, so a later parse that
 * reassigns a field changes what older listeners see.
 */
public class VirtualGameJackpot extends Fragment {

    /**
     * gameId starts from the "gid" argument, and each parse replaces it with the payload's "gid",
     * so the default-game mode holds a concrete id after its first load. ticketId is non-empty
     * when an existing ticket is opened, and addEdit may set it from a server reply. edit is "1"
     * whenever the arguments contain a "tid" key, and the gateway "No" choice sets it to "1"
     * again. updateFlag steers get(): "1" forces a network fetch, and any other value makes parse
     * read the cache.
     */
    private String gameId, gameCode, ticketId, type, typeText, edit, updateFlag;
    /**
     * Read from the payload's "mac", "mic" and "fr". The amount is checked against minCost and
     * maxCost on submit and on random selection, and against maxCost alone on each type-1 toggle.
     * formRatio is passed to every Util.getAmount call in this class.
     */
    private double maxCost, minCost, formRatio;
    /**
     * costType comes from "cty". It picks the currency icons (2 and 3 have images, other values
     * keep the layout's own) and is passed to the amount error dialogs. typeParent comes from
     * "typ", and a value of 1 enables the info texts and the info pager.
     */
    private int costType, typeParent;
    /**
     * Milliseconds left until the payload's "edt", measured against Util.getGMT() when parse ran.
     * A positive value starts the header countdown, makes a new selection editable and shows the
     * random, clear and how-to-play controls. Adapter1 uses this outer field, not the Item's own
     * deadline.
     */
    private long deadline;
    /**
     * forms holds one JSON object per grid row and sets the row count that setButton, setViewPager
     * and random selection compare against. rewards is the payload's "res" array: its first entry
     * fills the header box, and its whole text goes to the reward dialog.
     */
    private JSONArray forms, rewards;
    /**
     * Rebuilt from forms on every parse. The per-row runnable lowers each entry's deadline in
     * place, so getView and the tick see the same remaining time.
     */
    private ArrayList<Item> items;
    /**
     * Created lazily by get() or addEdit(). onStop cancels it and sets it back to null, so the
     * next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * loading makes update() ignore calls while a load is pending, and each finishing path of get
     * and parse clears it. reload records that onStop cancelled an unfinished load, so onStart
     * repeats it.
     */
    private boolean loading = false;
    private boolean reload = false;
    /**
     * Root view kept from onViewCreated. Click listeners reach it as VirtualGameJackpot.this.view
     * because their own onClick parameter is also named view and hides this field.
     */
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * cost shows the current amount text and starts at "0" on each parse. endDate shows the header
     * countdown and is stored as a field because the timer's onTick writes to it after parse has
     * returned.
     */
    private TextView cost, endDate;
    /**
     * The row grid. Its child views carry the selection as highlighted option colors, and
     * Util.getPhotocol reads them back with the highlight color "#79b93f".
     */
    private CustomGridView gridView;
    /**
     * Assigned only when parse shows the info pager, so setViewPager and the submit checks test it
     * for null before moving pages.
     */
    private ViewPager viewPager;

    /**
     * Header countdown. parse cancels and replaces it on each load, and onStop cancels it so
     * onFinish cannot navigate or reload while the screen is stopped.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Loading dialog opened by the submit button. The submit button's own failure branches dismiss
     * it, and on a sent request the response and error callbacks in addEdit dismiss it.
     */
    private Dialog dialog;
    /**
     * Posts the per-row countdown runnable. That runnable reschedules itself through this field,
     * so setting the field to null ends the chain.
     */
    private Handler deadlineHandler = null;
    /**
     * Page count reported by Adapter2. setViewPager chooses pages 0 to 4, which matches these five
     * pages.
     */
    private int viewPagerCount = 5;
    private Handler viewPagerHandler = null;

    /**
     * Only inflates the layout, with attachToRoot false so the fragment manager adds it. All
     * lookups and listeners are set up in onViewCreated once the view exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.virtual_game_jackpot, container, false);
    }

    /**
     * Reads the arguments, decides how fresh data must be, logs entry, wires pull-to-refresh and
     * retry, then starts the first load. Any exception during this setup ends in a centered error
     * toast and a tracked error message instead of escaping the lifecycle callback.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            Bundle bundle = getArguments();
            // The containsKey checks avoid the null that Bundle.getString returns for an absent
            // key, so each id becomes an empty string when it was not passed.
            gameId = bundle != null && bundle.containsKey("gid") ? bundle.getString("gid") : "";
            ticketId = bundle != null && bundle.containsKey("tid") ? bundle.getString("tid") : "";
            // edit depends only on whether the key exists, so a ticket opened through this screen
            // starts in edit mode.
            edit = bundle != null && bundle.containsKey("tid") ? "1" : "0";

            // Each mode has its own cache file, and the ticket wins over the game when both ids
            // are present. Util.checkFile receives that name and a span of 5 * 60 * 1000 = 300000
            // ms. The flag it returns decides in get() whether the server is asked and, when it is
            // "2", whether a refresh follows after parse draws the cached copy.
            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "vi_ti_" + ticketId + ".json", 5 * 60 * 1000L);
            else if (!Util.isNull(gameId))
                updateFlag = Util.checkFile(getContext(), "vi_ga_" + gameId + ".json", 5 * 60 * 1000L);
            else
                updateFlag = Util.checkFile(getContext(), "vi_ga_ja_de.json", 5 * 60 * 1000L);

            // Entry is logged with the arguments of the active mode. The same three-way
            // ticket/game/default choice is repeated in the error paths below, so each log line
            // names what was being shown.
            if (!Util.isNull(ticketId))
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId))
                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Enter");
            else
                new DBHelper(getContext()).addTrack(getContext(), "128", "Enter");

            // Pull-to-refresh and the retry button both call update(), but only the refresh
            // changes the flag first.
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting "1" makes get() post to the server instead of reading the cached
                    // JSON, even if the cache would otherwise be used.
                    updateFlag = "1";
                    update();
                }
            });

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry keeps the current updateFlag. A failed fetch therefore retries the fetch, and
            // a failure while reading the cache retries the cache.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // First load: update() sets the loading guard and schedules get().
            update();
        } catch (Exception ex) {
            // Error reporting is wrapped in its own try so that a failure while showing the toast
            // or writing the track is dropped rather than thrown from onViewCreated.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
            }
        }
    }

    /**
     * Pairs with onStop. A load that was cut off while the screen was stopped is started again
     * here, and otherwise the visible data is kept as it is.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (reload) {
            reload = false;
            update();
        }
    }

    /**
     * Stops all background work tied to this screen and keeps an unsent selection for the next
     * load.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (requestQueue != null) {
                // A filter that returns true for every request cancels everything in the queue,
                // including a submit sent by addEdit that is still running. The queue is then
                // dropped, so the next get or addEdit creates a new one.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                // Cancelled Volley requests deliver no callback, so a load in flight would leave
                // loading at true. It is cleared here, and reload asks onStart to begin again.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // Removing callbacks and nulling the field also ends the row countdown, which reposts
            // itself only while deadlineHandler is non-null.
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            if (viewPagerHandler != null) {
                viewPagerHandler.removeCallbacksAndMessages(null);
                viewPagerHandler = null;
            }

            // Only a new selection (no ticket) is written to the "ph" preference. parse copies it
            // into the rows on the next load and then clears it.
            if (Util.isNull(ticketId))
                savePhotocol();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a load unless one is already pending. Callers that need server data set updateFlag to
     * "1" first. Calls made from inside parse also set loading to false first, because parse runs
     * while loading is still true and the guard would otherwise ignore them.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                // An enabled SwipeRefreshLayout shows its own spinner, so the separate progress
                // bar is used only when swipe refresh is disabled.
                if (!swipeRefreshLayout.isEnabled())
                    progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // get() is posted to run 100 ms later on the current thread's looper rather than
                // inline, after the progress and retry visibility changes above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
            }
        }
    }

    /**
     * Loads the data for the current mode, from the server or from the cache, and hands the result
     * to parse. Every failure path resets progress, refresh and loading itself, because parse,
     * which normally does that, is not reached.
     */
    private void get() {
        try {
            // Any flag other than "1" skips the network entirely: parse(null) then runs on the
            // delayed runnable and reads this mode's cache file.
            if (updateFlag.equals("1")) {
                // final so the anonymous request can read it in getParams when Volley builds the
                // body.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "2");
                jsonObject.put("gid", gameId);
                jsonObject.put("tid", ticketId);
                // vco sends the installed versionCode from the package manager, next to the
                // operation "2" and both ids, one of which may be empty.
                jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

                // Volley delivers both listeners on the main thread, so they update views
                // directly. The form fields come from getParams below.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body, an HTML page (anything containing "DOCTYPE") or a
                            // bare "0" counts as a failed load. The retry text then depends on
                            // whether the device is offline, which shows the network message, or
                            // online, which shows the server message.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    // Clearing loading here lets the retry button start a new
                                    // update(), since parse will not run to reset it.
                                    loading = false;

                                    if (!Util.isNull(ticketId))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                    else if (!Util.isNull(gameId))
                                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error Network");
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "128", "Error Network");
                                } else {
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
                            } else {
                                // The trimmed body must be a JSON object. Invalid JSON throws into
                                // the catch below, which offers a plain retry.
                                JSONObject jsonObject = new JSONObject(response.trim());

                                // The response is stored under the same name that checkFile and
                                // parse(null) use for this mode, before parsing, so the next
                                // cached load sees this copy.
                                if (!Util.isNull(ticketId))
                                    Util.writeFile(getContext(), "vi_ti_" + ticketId + ".json", jsonObject.toString());
                                else if (!Util.isNull(gameId))
                                    Util.writeFile(getContext(), "vi_ga_" + gameId + ".json", jsonObject.toString());
                                else
                                    Util.writeFile(getContext(), "vi_ga_ja_de.json", jsonObject.toString());

                                parse(jsonObject);
                            }
                        } catch (Exception ex) {
                            // Also reached when parse itself throws before its own handling, or
                            // when a view or context call fails here. The retry button then keeps
                            // the current updateFlag.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                                else if (!Util.isNull(gameId))
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
                            } catch (Exception exx) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // Volley errors such as timeouts, HTTP errors or no connection end here. They
                    // get the same offline/online split as an unusable body, with one extra case
                    // for the default-game mode.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Offline first: the retry text names the network, whatever the mode.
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
                            } else if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                                // Without a game or ticket, fall back to the site's match list
                                getActivity().getSupportFragmentManager().popBackStack();

                                // Reached when online with neither a ticket nor a game. This
                                // screen has just been popped, and a SiteWebView for the relative
                                // path "/sport/multiple/match/list/" replaces it, using
                                // commitAllowingStateLoss so the transaction is not refused after
                                // the state was saved.
                                Bundle errorBundle = new Bundle();
                                errorBundle.putString("url", "/sport/multiple/match/list/");
                                SiteWebView errorFragment = new SiteWebView();
                                errorFragment.setArguments(errorBundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, errorFragment).addToBackStack(null).commitAllowingStateLoss();
                            } else {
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
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                                else if (!Util.isNull(gameId))
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
                            } catch (Exception exx) {
                            }
                        }
                    }
                }) {
                    // Volley calls this when it builds the POST body. Network.getParameters turns
                    // the prepared JSON into the form fields.
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                // The queue is shared with addEdit and lives until onStop drops it.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else
                parse(null);
        } catch (Exception ex) {
            // Reached if building the request fails, for example when the package info or context
            // is unavailable. Unlike the listeners above, this branch shows a toast and does not
            // reset loading or show retry.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId))
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                else if (!Util.isNull(gameId))
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(), "128", "Error: " + ex.getMessage());
            } catch (Exception exx) {
            }
        }
    }

    /**
     * Turns a server object, or the cached copy when result is null, into the full screen: header
     * texts, countdowns, reward box, controls, the row grid and their listeners. A missing cache
     * or an expired default game forces a new fetch and returns early, leaving the reset of
     * progress and loading to that new call. Otherwise the tail after the try hides progress,
     * clears loading, and starts a network refresh when updateFlag is "2".
     */
    private void parse(JSONObject result) {

        try {
            JSONObject gamesObject;
            // A null result means get() chose the cache. The file name follows the same ticket,
            // game, default priority used when it was written.
            if (result == null) {
                String data;
                if (!Util.isNull(ticketId)) {
                    data = Util.readFile(getContext(), "vi_ti_" + ticketId + ".json");
                } else if (!Util.isNull(gameId)) {
                    data = Util.readFile(getContext(), "vi_ga_" + gameId + ".json");
                } else {
                    data = Util.readFile(getContext(), "vi_ga_ja_de.json");
                }
                // An empty or missing cache file forces a network load. loading is reset first
                // because this call still runs under the current load's guard.
                if (!Util.isNull(data)) {
                    gamesObject = new JSONObject(data);
                } else {
                    this.updateFlag = "1";
                    this.loading = false;
                    this.update();
                    return;
                }
            } else {
                gamesObject = result;
            }

            // Only the default-game mode checks expiry here. Once "edt" is at or before
            // Util.getGMT(), the stored or received game is treated as over and a new fetch is
            // forced. Ticket and game modes go on and display the closed state instead.
            if (Util.isNull(ticketId) && Util.isNull(gameId)) {
                long edt = gamesObject.getLong("edt");
                if (edt <= Util.getGMT()) {
                    this.updateFlag = "1";
                    this.loading = false;
                    this.update();
                    return;
                }
            }

            String state;
            // Every key read with getString, getInt, getDouble, getLong or getJSONArray is
            // required; a missing one throws into the retry branch at the end. gameId is replaced
            // from the payload, so later requests and tracking use a concrete id even in
            // default-game mode.
            gameId = gamesObject.getString("gid");
            typeParent = gamesObject.getInt("typ");
            type = gamesObject.getString("ty");
            typeText = gamesObject.getString("tyt");
            gameCode = gamesObject.getString("gc");
            costType = gamesObject.getInt("cty");
            formRatio = gamesObject.getDouble("fr");
            minCost = gamesObject.getDouble("mic");
            maxCost = gamesObject.getDouble("mac");
            // Example: with "edt" at 90,061,000 and Util.getGMT() returning 0, deadline is
            // 90,061,000 ms, shown by the timer below as "01 day, 01:01:01". Zero or a negative
            // value means closed.
            deadline = gamesObject.getLong("edt") - Util.getGMT();

            // "st" is optional. A missing value becomes an empty string, so the later equals
            // checks against "1" and "2" simply fail instead of meeting null.
            if (gamesObject.has("st")) {
                state = gamesObject.getString("st");
            } else {
                state = "";
            }

            // Both arrays are required. An empty "res" does not fail here but does fail where the
            // first reward is read below.
            forms = gamesObject.getJSONArray("fo");
            rewards = gamesObject.getJSONArray("res");

            // Loaded once per parse and applied to the text views set up below. Adapter1 loads its
            // own copy for the rows.
            Typeface bebasneue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView t = view.findViewById(R.id.ty);
            t.setText(typeText);
            t.setTypeface(bebasneue);

            TextView c = view.findViewById(R.id.co);
            c.setText(gameCode);
            c.setTypeface(bebasneue);

            // Kept in a field because the timer's onTick runs after parse has returned.
            endDate = view.findViewById(R.id.dl);
            endDate.setTypeface(bebasneue);

            // The header countdown exists only while the game is open. Any timer from an earlier
            // parse is cancelled first, so it stops writing to endDate and cannot fire its own
            // onFinish.
            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(deadline, 1000) {

                    public void onTick(long l) {
                        try {
                            // Despite its name, millis holds whole seconds. Example: l =
                            // 90,061,000 gives 90061 s; 90061 / 86400 = 1 day, 90061 % 86400 /
                            // 3600 = 1 hour, 90061 % 3600 / 60 = 1 minute, 90061 % 60 = 1 second,
                            // printed as "01 day, 01:01:01".
                            long millis = l / 1000;
                            String text;
                            // Exactly one day uses the singular label, two or more days the
                            // plural. Under a day only hours, minutes and seconds are shown, each
                            // padded to two digits.
                            if (millis / 86400 == 1) {
                                text = String.format("%02d day, %02d:%02d:%02d",
                                        millis / 86400,
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            } else if (millis / 86400 > 0) {
                                text = String.format("%02d days, %02d:%02d:%02d",
                                        millis / 86400,
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            } else {
                                text = String.format("%02d:%02d:%02d",
                                        millis % 86400 / 3600,
                                        millis % 3600 / 60,
                                        millis % 60);
                            }
                            endDate.setText(text);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }

                    // When the time runs out, a ticket view deletes its cached ticket file in the
                    // "Data" folder and is replaced by VirtualTicket for the same ticket id. The
                    // game and default modes instead force a fresh fetch, and the next parse then
                    // draws whatever the server now returns.
                    public void onFinish() {
                        try {
                            if (!Util.isNull(ticketId)) {
                                Util.deleteFile(getContext(), "Data", "vi_ti_" + ticketId + ".json");
                                // This screen is popped before the replacement is added, so
                                // VirtualTicket takes its place rather than stacking above it. The
                                // return skips the refetch below.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bundle = new Bundle();
                                bundle.putString("tid", ticketId);
                                VirtualTicket fr = new VirtualTicket();
                                fr.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fl, fr)
                                        .addToBackStack(null)
                                        .commitAllowingStateLoss();
                                return;
                            }
                            // Setting "1" before update() makes the reload go to the server rather
                            // than show the cache, which still holds the earlier deadline.
                            updateFlag = "1";
                            update();
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }.start();

                // The countdown label is visible only while a timer runs, and it is hidden for a
                // closed game.
                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }

            TextView de = view.findViewById(R.id.de);
            de.setText(gamesObject.getString("de"));
            de.setTypeface(bebasneue);

            TextView re = view.findViewById(R.id.ret);
            re.setTypeface(bebasneue);

            // The reward panel and the bu_re button below open the same reward dialog with the
            // same arguments: game id, type text, game code, the form count as "tsc" and the raw
            // reward array as text.
            RelativeLayout relativeLayout1 = view.findViewById(R.id.rep);

            relativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        VirtualRewardListDialogFragment rewardList = new VirtualRewardListDialogFragment();
                        rewardList.setArguments(bundle);
                        rewardList.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
                        // The ticket id is logged when a ticket is shown, otherwise the game id.
                        // The default-game variant is not needed because gameId was taken from the
                        // payload above.
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            // Only the first reward fills the header box. An empty reward array throws here and
            // ends parse in its retry branch.
            JSONObject reward = rewards.getJSONObject(0);

            TextView gold = view.findViewById(R.id.re_ge);

            // Each currency part of the reward ("ge" and "co") appears only when its value is
            // positive. The plus sign between them appears only when both do, so a single part is
            // shown without a dangling sign.
            if (reward.getDouble("ge") > 0) {
                gold.setText(Util.format(reward.getDouble("ge")));
                gold.setTypeface(bebasneue);
                view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }

            TextView rep = view.findViewById(R.id.re_pl);
            if (reward.getDouble("ge") > 0 && reward.getDouble("co") > 0) {
                rep.setTypeface(bebasneue);
                rep.setVisibility(View.VISIBLE);
            } else {
                rep.setVisibility(View.GONE);
            }

            TextView coin = view.findViewById(R.id.re_co);

            if (reward.getDouble("co") > 0) {
                coin.setText(Util.format(reward.getDouble("co")));
                coin.setTypeface(bebasneue);
                view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }

            // Second entry point to the same reward dialog, with the same arguments and tracking
            // as the panel above.
            Button re2 = view.findViewById(R.id.bu_re);
            re2.setTypeface(bebasneue);
            re2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        VirtualRewardListDialogFragment rewardList = new VirtualRewardListDialogFragment();
                        rewardList.setArguments(bundle);
                        rewardList.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Reward List");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Reward List - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Reward List - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            ImageView me = view.findViewById(R.id.bu_me);

            // The menu button treats two bars by mode. For a ticket, bo2 is forced visible and bus
            // toggles; for a new selection, bus is forced visible and bo2 toggles. The toggle
            // reads the current visibility, so repeated taps alternate.
            me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Util.isNull(ticketId)) {
                            VirtualGameJackpot.this.view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout rs = VirtualGameJackpot.this.view.findViewById(R.id.bus);
                            if (rs.getVisibility() == View.GONE) {
                                rs.setVisibility(View.VISIBLE);
                            } else {
                                rs.setVisibility(View.GONE);
                            }
                        } else {
                            VirtualGameJackpot.this.view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout rs = VirtualGameJackpot.this.view.findViewById(R.id.bo2);
                            if (rs.getVisibility() == View.GONE) {
                                rs.setVisibility(View.VISIBLE);
                            } else {
                                rs.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Menu");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Click Menu - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Menu - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            // When typeParent is not 1 these info parts become INVISIBLE rather than GONE, so they
            // keep their space in the layout.
            TextView howt = view.findViewById(R.id.howt);
            howt.setTypeface(bebasneue);
            howt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            LinearLayout howl = view.findViewById(R.id.howeqguw);
            howl.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            TextView guwt = view.findViewById(R.id.guwt);
            guwt.setTypeface(bebasneue);
            guwt.setVisibility(typeParent == 1 ? View.VISIBLE : View.INVISIBLE);

            ImageView gai = view.findViewById(R.id.bu_ga_in);

            // Reopens the info pager. "ga_in" is written as "1" with commit(), so the write is
            // finished and its success known before update() reloads. A new selection is saved
            // first because the reload rebuilds the grid from items, and parse restores it from
            // "ph".
            gai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                        // commit() returns false if the write failed. In that case nothing
                        // reloads, and an error toast and a tracked failure are shown instead.
                        boolean sharedPreferencesCommit = sharedPreferences.edit().putString("ga_in", "1").commit();
                        if (sharedPreferencesCommit) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show");
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            update();
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show - Error Shared Preferences");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Game Info Show - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            // The reopen button appears only for typeParent 1 after the user closed the pager,
            // when "ga_in" is "0". A missing key reads as "1", so the pager is shown by default
            // and this button is hidden.
            gai.setVisibility(typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("0") ? View.VISIBLE : View.GONE);

            // Reads the selection that savePhotocol stored before the screen was left. It is
            // cleared near the end of parse, so it feeds a single load.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
            String photocol = sharedPreferences.getString("ph", "");

            cost = view.findViewById(R.id.am_co);
            // Starts at zero. The layout listener at the end of parse recomputes it once the
            // restored highlights exist as views.
            cost.setText("0");
            cost.setTypeface(bebasneue);

            // One Item per form, in payload order. Row numbers start at 1 and drive the
            // alternating row colors in Adapter1.
            items = new ArrayList<>();
            for (int r = 0; r < forms.length(); r++) {
                // Each row's deadline is made relative to now, like the game deadline. The state
                // text and result object are kept only when the form's "st" is "5", otherwise both
                // are empty. The payload's "ph" wins, and its character at each row index is
                // taken. A saved string is used only when its length equals the form count, so one
                // saved for a different number of rows is dropped. Example: 3 forms with saved
                // "140" give rows "1", "4" and "0".
                JSONObject form = forms.getJSONObject(r);
                // The selection comes from the loaded data, or from the one saved before leaving this screen
                items.add(new Item(
                    r + 1,
                    form.getString("sp"),
                    form.getString("spt"),
                    form.getString("tp"),
                    form.getString("mid"),
                    form.getString("ty"),
                    form.getString("tyt"),
                    form.getString("pe"),
                    form.getString("pet"),
                    form.getString("exty"),
                    form.getString("extyt"),
                    form.getString("exva"),
                    form.getString("ho"),
                    form.getString("gu"),
                    (form.getLong("dat") - Util.getGMT()),
                    form.getString("st").equals("5") ? form.getString("stt") : "",
                    form.getString("st").equals("5") ? (form.has("res") ? form.getJSONObject("res") : new JSONObject()) : new JSONObject(),
                    (gamesObject.has("ph") ? Character.toString(gamesObject.getString("ph").charAt(r)) : (forms.length() != photocol.length() ? "" : Character.toString(photocol.charAt(r))))
                ));
            }

            // The adapter shares the items list, so the deadlines the runnable below lowers are
            // the ones getView uses when it draws a row again.
            gridView = view.findViewById(R.id.li);
            Adapter1 adapter1 = new Adapter1(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter1);

            // A ticker from an earlier parse is removed before a new handler is created, so rows
            // are not lowered twice per second.
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            deadlineHandler = new Handler();

            // Every second each row's deadline drops by 1000 ms, and its label is rewritten when
            // the row has a child view. Example: 7,200,000 ms left gives 7200 s and "02:00:00".
            // 172,800,000 ms gives "02 days", because from one day upward only the day count is
            // shown.
            final Runnable dr = new Runnable() {
                public void run() {
                    try {
                        for (int r = 0; r < items.size(); r++) {
                            long deadline = items.get(r).getDeadline() - 1000;
                            items.get(r).setDeadline(deadline);
                            // Child views are matched to rows by index r, and rows without a child
                            // view are skipped for this tick while their deadline still drops.
                            if (gridView.getChildAt(r) != null) {
                                TextView d = gridView.getChildAt(r).findViewById(R.id.dl);
                                // Rows with a state other than empty or "-" show no countdown, the
                                // same rule Adapter1 applies.
                                if (!Util.isNull(items.get(r).getState()) && !items.get(r).getState().equals("-")) {
                                    d.setText("");
                                } else {
                                    if (items.get(r).getDeadline() > 0) {
                                        long millis = items.get(r).getDeadline() / 1000;
                                        String text;
                                        if (millis / 86400 == 1) {
                                            text = String.format("%02d day",
                                                    millis / 86400);
                                        } else if (millis / 86400 > 0) {
                                            text = String.format("%02d days",
                                                    millis / 86400);
                                        } else {
                                            text = String.format("%02d:%02d:%02d",
                                                    millis % 86400 / 3600,
                                                    millis % 3600 / 60,
                                                    millis % 60);
                                        }
                                        d.setText(text);
                                    } else {
                                        d.setText("");
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // ignore
                    }

                    // The runnable reposts itself through the field, so onStop, which nulls it,
                    // ends the chain. A throw inside the loop is caught above, so rescheduling
                    // still happens.
                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            };

            // The first tick comes one second after setup. The labels before that come from
            // Adapter1's own rendering of the same deadlines.
            deadlineHandler.postDelayed(dr, 1000);

            // The info pager appears for typeParent 1 unless the user closed it earlier ("ga_in"
            // is "0"). getChildFragmentManager ties its page fragments to this fragment rather
            // than to the activity.
            if (typeParent == 1 && getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_in", "1").equals("1")) {
                viewPager = view.findViewById(R.id.ga_in_vp);
                Adapter2 gaInAdapter = new Adapter2(getChildFragmentManager());
                viewPager.setAdapter(gaInAdapter);

                ImageView gac = view.findViewById(R.id.ga_in_cl);

                // Closing stores "ga_in" = "0", hides the pager, scrolls to the top and shows the
                // reopen button with a wiggle: rotation 0, 25, 0, -25, 0 degrees over 250 ms,
                // played once plus 5 repeats, about 1.5 s in all. viewPager stays assigned, so
                // setViewPager still moves the hidden pager.
                gac.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                            boolean sharedPreferencesCommit = sharedPreferences.edit().putString("ga_in", "0").commit();
                            if (sharedPreferencesCommit) {
                                VirtualGameJackpot.this.view.findViewById(R.id.ga_in).setVisibility(View.GONE);
                                ScrollView sv = VirtualGameJackpot.this.view.findViewById(R.id.sv);
                                sv.fullScroll(ScrollView.FOCUS_UP);
                                VirtualGameJackpot.this.view.findViewById(R.id.bu_ga_in).setVisibility(View.VISIBLE);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(VirtualGameJackpot.this.view.findViewById(R.id.bu_ga_in), "rotation", 0f, 25f, 0f, -25f, 0f);
                                animator.setDuration(250);
                                animator.setRepeatCount(5);
                                animator.start();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error Shared Preferences");
                            }
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click Game Info Hide - Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                                // ignore
                            }
                        }
                    }
                });

                view.findViewById(R.id.ga_in).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ga_in).setVisibility(View.GONE);
            }

            TextView frt = view.findViewById(R.id.am_frt);
            frt.setTypeface(bebasneue);

            ImageView ratioIcon = view.findViewById(R.id.am_fri);

            // The currency icons for ratio, cost, minimum and maximum all follow costType: 2
            // selects the coin image and 3 the gem image, and other values keep whatever the
            // layout defines.
            switch (costType) {
                case 2: {
                    ratioIcon.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    ratioIcon.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            // Shows the same ratio that every Util.getAmount call in this class receives,
            // formatted by Util.format.
            TextView fr = view.findViewById(R.id.am_fr);
            fr.setText(Util.format(formRatio));
            fr.setTypeface(bebasneue);

            TextView cot = view.findViewById(R.id.am_cot);
            cot.setTypeface(bebasneue);

            ImageView coina = view.findViewById(R.id.am_coi);

            switch (costType) {
                case 2: {
                    coina.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    coina.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView mict = view.findViewById(R.id.mict);
            mict.setTypeface(bebasneue);

            ImageView minimumi = view.findViewById(R.id.mici);

            switch (costType) {
                case 2: {
                    minimumi.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    minimumi.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            // The minimum and maximum are read again from the payload, so they show the same
            // values stored in minCost and maxCost above.
            TextView minimum = view.findViewById(R.id.mic);
            minimum.setText(Util.format(gamesObject.getDouble("mic")));
            minimum.setTypeface(bebasneue);

            TextView mact = view.findViewById(R.id.mact);
            mact.setTypeface(bebasneue);

            ImageView maxim = view.findViewById(R.id.maci);

            switch (costType) {
                case 2: {
                    maxim.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    maxim.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView maxium = view.findViewById(R.id.mac);
            maxium.setText(Util.format(gamesObject.getDouble("mac")));
            maxium.setTypeface(bebasneue);

            Button bu = view.findViewById(R.id.bu);
            bu.setTypeface(bebasneue);

            // Submit passes a fixed series of gates, each of which ends the attempt: an
            // access-level notice, account activation, a disabled button, connectivity, an empty
            // selection, Util.checkPhotocol, and the amount limits. Only when all pass does
            // addEdit send the request, leaving the button disabled and the loading dialog open
            // for addEdit's callbacks to close.
            bu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is looked up from the fragment's root, because this onClick's own
                    // parameter hides the view field.
                    Button buButton = VirtualGameJackpot.this.view.findViewById(R.id.bu);
                    try {
                        // Any non-empty text in the activity's dl_al view blocks submitting. That
                        // text is shown in a non-cancelable dialog, and the attempt is only logged
                        // as an access-level error.
                        TextView al = getActivity().findViewById(R.id.dl_al);
                        if (!Util.isNull(al.getText().toString())) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(al.getText())
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                dialogInterface.dismiss();
                                                if (edit.equals("1")) {
                                                    DBHelper db = new DBHelper(getContext());
                                                    db.addTrack(getContext(), "9", ticketId, "Edit - Error Access Level");
                                                } else {
                                                    DBHelper db = new DBHelper(getContext());
                                                    db.addTrack(getContext(), "128", gameId, "Add - Error Access Level");
                                                }
                                            } catch (Exception ex) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    if (edit.equals("1")) {
                                                        DBHelper db = new DBHelper(getContext());
                                                        db.addTrack(getContext(), "9", ticketId, "Edit - Error Access Level - Error: " + ex.getMessage());
                                                    } else {
                                                        DBHelper db = new DBHelper(getContext());
                                                        db.addTrack(getContext(), "128", gameId, "Add - Error Access Level - Error: " + ex.getMessage());
                                                    }
                                                } catch (Exception ex1) {
                                                    // ignore
                                                }
                                            }
                                        }
                                    })
                                    .show();
                            return;
                        }
                        // Any activation status other than "0" opens Activation with that status
                        // and "in" = "2", under the back stack name "Activation". A new selection
                        // is saved first so it comes back on return.
                        if (!Drawer.userActivationStatus.equals("0")) {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("st", Drawer.userActivationStatus);
                            bundle.putString("in", "2");
                            Activation a = new Activation();
                            a.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fl, a, "Activation")
                                    .addToBackStack("Activation")
                                    .commitAllowingStateLoss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Activation");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Activation");
                            }
                            return;
                        }
                        // A disabled button ends the attempt. Disabling it here keeps it so until
                        // a failure branch below or an addEdit callback enables it again, and
                        // setButton refreshes its label.
                        if (!buButton.isEnabled()) {
                            return;
                        }
                        buButton.setEnabled(false);
                        setButton();
                        if (edit.equals("1")) {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "9", ticketId, "Edit");
                        } else {
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Add");
                        }
                        // The dialog uses the R.style.loading theme and a loading layout and
                        // cannot be cancelled by the user. Each early exit below dismisses it and
                        // re-enables the button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                        dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();

                        // Without connectivity the attempt stops before the grid is read.
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            buButton.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Network");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Network");
                            }
                            return;
                        }

                        // The pick string is read from the grid's option colors at the moment of
                        // the tap, so it reflects toggles, random selection and restored picks
                        // alike.
                        String photocol = Util.getPhotocol(gridView, "#79b93f");

                        // With no picked rows according to Util.getRowCount, the pager moves to
                        // page 0 and error dialog type "1" is shown.
                        if (Util.getRowCount(photocol) == 0) {
                            if (viewPager != null) {
                                viewPager.setCurrentItem(0);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ty", "1");
                            VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                            egef.setArguments(bundle);
                            egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                            buButton.setEnabled(true);
                            dialog.dismiss();

                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                            }
                        } else if (Util.checkPhotocol(forms, photocol).equals("0")) {
                            // If Util.checkPhotocol returns "0" for the forms and this pick, the
                            // pager moves to page 1 and error dialog type "2" is shown, the same
                            // type the server's code "7" produces.
                            if (viewPager != null) {
                                viewPager.setCurrentItem(1);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("ty", "2");
                            VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                            egef.setArguments(bundle);
                            egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                            buButton.setEnabled(true);
                            dialog.dismiss();

                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error Photocol");
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error Photocol");
                            }
                        } else {
                            // The submit amount passes true as the second argument, while the live
                            // cost display and random selection pass false.
                            String amount = Util.getAmount(photocol, true, formRatio);

                            // Example: with minCost 10 and maxCost 500, an amount of 5 opens error
                            // type "3" with "mimac" "10.0", and 600 opens type "4" with "mimac"
                            // "500.0". The limit is sent through Double.toString.
                            if (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", Double.parseDouble(amount) < minCost ? "3" : "4");
                                bundle.putString("cty", Integer.toString(costType));
                                bundle.putString("mimac", Double.toString(Double.parseDouble(amount) < minCost ? minCost : maxCost));
                                VirtualGameErrorDialogFragment egef = new VirtualGameErrorDialogFragment();
                                egef.setArguments(bundle);
                                egef.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");

                                buButton.setEnabled(true);
                                dialog.dismiss();

                                if (edit.equals("1")) {
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "9", ticketId, "Edit - Error Amount");
                                } else {
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Add - Error Amount");
                                }
                            } else {
                                // All gates passed: the button stays disabled and the dialog stays
                                // open until addEdit's response or error callback runs.
                                addEdit(photocol, amount);
                            }
                        }
                    } catch (Exception ex) {
                        // An unexpected error turns the button into a retry and closes the dialog,
                        // so the screen is not left blocked behind it.
                        try {
                            buButton.setText(getResources().getString(R.string.retry));
                            buButton.setEnabled(true);
                            dialog.dismiss();
                            if (edit.equals("1")) {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "9", ticketId, "Edit - Error: " + ex.getMessage());
                            } else {
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Add - Error: " + ex.getMessage());
                            }
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            // && binds tighter than ||, so the bottom bar shows for an open new selection, and
            // also in edit mode even after the deadline.
            view.findViewById(R.id.ll).setVisibility(Util.isNull(ticketId) && deadline > 0 || edit.equals("1") ? View.VISIBLE : View.GONE);

            RelativeLayout s = view.findViewById(R.id.sep);

            // Random and clear selection are wired only for an open new selection. For tickets and
            // closed games the sep container is hidden instead.
            if (Util.isNull(ticketId) && deadline > 0) {
                RelativeLayout rs = view.findViewById(R.id.rs);
                // After confirmation, random selection draws whole pick strings until one fits the
                // amount rules, paints the accepted one into the grid, then refreshes the button
                // label and the pager.
                rs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.randomSelectionMessage))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.dismiss();
                                    String photocol;
                                    String amount;
                                    // Draw a weighted random pick per row until the amount fits the limits;
                                    // the weights depend on the gap between the "horm" and "gurm" values
                                    do {
                                        // Each pass builds a new string with one digit per form,
                                        // in row order, so the string's length equals the form
                                        // count.
                                        photocol = "";
                                        for (int r = 0; r < forms.length(); r++) {
                                            JSONObject form = forms.getJSONObject(r);

                                            // A fixed table is used when "horm" or "gurm" is
                                            // missing or empty. Otherwise the table depends on the
                                            // game type (4 or any other), the band of the absolute
                                            // gap between the two values, and which value is
                                            // smaller. Example for a type other than 4: horm 1.5
                                            // and gurm 4.0 give a gap of 2.5, inside the 3.5 band,
                                            // and because horm is smaller the table whose largest
                                            // weight is on "4" is used.
                                            if (!form.has("horm") || Util.isNull(form.getString("horm")) || !form.has("gurm") || Util.isNull(form.getString("gurm"))) {
                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                        "{'v':'1','w':'25'}," +
                                                        "{'v':'2','w':'5'}," +
                                                    "{'v':'3','w':'10'}," +
                                                        "{'v':'4','w':'25'}," +
                                                        "{'v':'5','w':'10'}," +
                                                    "{'v':'6','w':'10'}," +
                                                    "{'v':'7','w':'15'}" +
                                                        "]"));
                                            } else {
                                                // type is the payload's "ty" string. A non-numeric
                                                // value throws and ends in the error toast below.
                                                // Type 4 uses bands up to 2 and up to 6, with
                                                // everything wider in a third band.
                                                switch (Integer.parseInt(type)) {
                                                    case 4: {
                                                        if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 2) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'10'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                            "{'v':'4','w':'84'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'5'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'84'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'5'}," +
                                                                            "{'v':'4','w':'10'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'3'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            }
                                                        } else if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 6) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'5'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                            "{'v':'4','w':'84'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'10'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'84'}," +
                                                                            "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'10'}," +
                                                                            "{'v':'4','w':'5'}," +
                                                                            "{'v':'5','w':'5'}," +
                                                                            "{'v':'6','w':'3'}," +
                                                                            "{'v':'7','w':'2'}" +
                                                                            "]"));
                                                            }
                                                        } else {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'5'}," +
                                                                        "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'3'}," +
                                                                        "{'v':'4','w':'84'}," +
                                                                        "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'10'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                        "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'84'}," +
                                                                        "{'v':'2','w':'1'}," +
                                                                        "{'v':'3','w':'10'}," +
                                                                        "{'v':'4','w':'5'}," +
                                                                        "{'v':'5','w':'5'}," +
                                                                        "{'v':'6','w':'3'}," +
                                                                        "{'v':'7','w':'2'}" +
                                                                        "]"));
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    // Every type other than 4 uses bands up to 2 and up
                                                    // to 3.5, with its own weights and a third band for
                                                    // wider gaps.
                                                    default: {
                                                        if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 2) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'50'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'50'}," +
                                                                            "{'v':'4','w':'440'}," +
                                                                            "{'v':'5','w':'100'}," +
                                                                        "{'v':'6','w':'150'}," +
                                                                        "{'v':'7','w':'150'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'440'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'150'}," +
                                                                            "{'v':'4','w':'50'}," +
                                                                            "{'v':'5','w':'100'}," +
                                                                        "{'v':'6','w':'50'}," +
                                                                        "{'v':'7','w':'150'}" +
                                                                            "]"));
                                                            }
                                                        } else if (Math.abs((form.getDouble("horm") - form.getDouble("gurm"))) <= 3.5) {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'10'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'50'}," +
                                                                            "{'v':'4','w':'790'}," +
                                                                            "{'v':'5','w':'50'}," +
                                                                        "{'v':'6','w':'200'}," +
                                                                        "{'v':'7','w':'50'}" +
                                                                            "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                            "{'v':'1','w':'790'}," +
                                                                            "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'200'}," +
                                                                            "{'v':'4','w':'10'}," +
                                                                            "{'v':'5','w':'50'}," +
                                                                        "{'v':'6','w':'50'}," +
                                                                        "{'v':'7','w':'50'}" +
                                                                            "]"));
                                                            }
                                                        } else {
                                                            if (form.getDouble("horm") < form.getDouble("gurm")) {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'10'}," +
                                                                        "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'30'}," +
                                                                        "{'v':'4','w':'1040'}," +
                                                                        "{'v':'5','w':'40'}," +
                                                                        "{'v':'6','w':'70'}," +
                                                                        "{'v':'7','w':'30'}" +
                                                                        "]"));
                                                            } else {
                                                                photocol += Util.getWeightedRandom(new JSONArray("[" +
                                                                        "{'v':'1','w':'1040'}," +
                                                                        "{'v':'2','w':'10'}," +
                                                                        "{'v':'3','w':'70'}," +
                                                                        "{'v':'4','w':'10'}," +
                                                                        "{'v':'5','w':'40'}," +
                                                                        "{'v':'6','w':'30'}," +
                                                                        "{'v':'7','w':'30'}" +
                                                                        "]"));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // An empty string means there were no forms, so the loop
                                        // stops before an amount is computed.
                                        if (Util.isNull(photocol)) {
                                            break;
                                        }
                                        // The grid is painted and the cost text set only when the
                                        // amount lies within minCost..maxCost and does not exceed
                                        // 106000. The loop condition below keeps drawing while the
                                        // amount is outside the limits or above 125000.
                                        amount = Util.getAmount(photocol, false, formRatio);
                                        if (Double.parseDouble(amount) >= minCost && Double.parseDouble(amount) <= maxCost && Double.parseDouble(amount) <= 106000) {
                                            // Each digit sets the three options of its row by a
                                            // fixed pattern: ph1 counts 4, ph2 counts 2 and ph3
                                            // counts 1, and the digit is their sum. Example: "5"
                                            // highlights ph1 and ph3, "6" ph1 and ph2, and "7" all
                                            // three. Children are matched to digits by index, as
                                            // in the row countdown.
                                            for (int r = 0; r < gridView.getChildCount(); r++) {
                                                View v = gridView.getChildAt(r);

                                                switch (Character.toString(photocol.charAt(r))) {
                                                    case "1": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "2": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "3": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "4": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "5": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                    case "6": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                                        break;
                                                    }
                                                    case "7": {
                                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_5);
                                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#79b93f"));
                                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_5);
                                                        break;
                                                    }
                                                }
                                            }
                                            // The cost text is set from the accepted amount, so it
                                            // needs no layout pass before showing.
                                            cost.setText(Util.format(Double.parseDouble(amount)));
                                        }
                                    } while (Double.parseDouble(amount) < minCost || Double.parseDouble(amount) > maxCost || Double.parseDouble(amount) > 125000);
                                    // Button label and pager page are read back from the grid that
                                    // was just painted.
                                    setButton();
                                    setViewPager();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Random Selection");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Random Selection - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // Cancel only closes the dialog and logs it, leaving the grid
                                    // unchanged.
                                    dialogInterface.cancel();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Random Selection - Cancel");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Random Selection - Cancel - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .show();
                    }
                });

                RelativeLayout cs = view.findViewById(R.id.cs);
                // Clearing asks for confirmation first, as random selection does.
                cs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.clearSelectionMessage))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.dismiss();
                                    // Clearing repaints every child to the unselected look.
                                    // Nothing else holds the selection, so this empties it, and
                                    // the next Util.getPhotocol read sees no picks.
                                    for (int r = 0; r < gridView.getChildCount(); r++) {
                                        View v = gridView.getChildAt(r);
                                        ((TextView) v.findViewById(R.id.ph1)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph1)).setBackgroundResource(R.drawable.round_17);
                                        ((TextView) v.findViewById(R.id.ph2)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph2)).setBackgroundResource(R.drawable.round_17);
                                        ((TextView) v.findViewById(R.id.ph3)).setTextColor(Color.parseColor("#50000000"));
                                        ((TextView) v.findViewById(R.id.ph3)).setBackgroundResource(R.drawable.round_17);
                                    }
                                    // The cost is reset directly rather than recomputed, followed
                                    // by the button label and the pager page.
                                    cost.setText("0");
                                    setButton();
                                    setViewPager();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Clear Selection");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Clear Selection - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    dialogInterface.cancel();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "128", gameId, "Clear Selection - Cancel");
                                } catch (Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "128", gameId, "Clear Selection - Cancel - Error: " + ex.getMessage());
                                    } catch (Exception ex1) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .show();
                    }
                });
                cs.setVisibility(View.VISIBLE);
            } else {
                // In the closed or ticket case the sep container is hidden, and the random and
                // clear listeners above are never set.
                s.setVisibility(View.GONE);
            }

            ImageView cu = view.findViewById(R.id.bu_cu);
            // Contact: if the "uc" preference is non-empty, the message list opens. Otherwise
            // Connect opens with "in" = "2" under the back stack name "Connect", after a new
            // selection is saved, as other exits from this screen do.
            cu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fl, new MessageList())
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();
                        } else {
                            if (Util.isNull(ticketId)) {
                                savePhotocol();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("in", "2");
                            Connect connect = new Connect();
                            connect.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.fl, connect, "Connect")
                                            .addToBackStack("Connect")
                                            .commitAllowingStateLoss();
                        }
                        DBHelper db = new DBHelper(getContext());
                        db.addTrack(getContext(), "128", gameId, "Click Contact Us");
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click Contact Us - Error: " + ex.getMessage());
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            });

            // The FAQ label is parsed as HTML from a string resource.
            Button button = view.findViewById(R.id.bu_hp);
            button.setText(Html.fromHtml(getResources().getString(R.string.faq)));
            button.setTypeface(bebasneue);

            // How-to-play is offered only for an open new selection, and the button is hidden
            // otherwise.
            if (Util.isNull(ticketId) && deadline > 0) {
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            TutorialHowToPlayDialogFragment tb = new TutorialHowToPlayDialogFragment();
                            tb.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                            DBHelper db = new DBHelper(getContext());
                            db.addTrack(getContext(), "128", gameId, "Click How To Play");
                        } catch (Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "128", gameId, "Click How To Play - Error: " + ex.getMessage());
                            } catch (Exception ex1) {
                                // ignore
                            }
                        }
                    }
                });
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }

            TextView st = view.findViewById(R.id.st);

            // For a ticket, the status reads active in green when "st" is "1" and inactive in grey
            // otherwise, including an empty "st".
            if (!Util.isNull(ticketId)) {
                st.setText(state.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                st.setTypeface(bebasneue);
                st.setTextColor(Color.parseColor(state.equals("1") ? "#79b93f" : "#666666"));
                st.setVisibility(View.VISIBLE);
            } else {
                st.setVisibility(View.GONE);
            }

            TextView tc = view.findViewById(R.id.tc);

            // In ticket mode "tc" is required and shown after a "#". A missing key throws into the
            // retry branch.
            if (!Util.isNull(ticketId)) {
                tc.setText("#" + gamesObject.getString("tc"));
                tc.setTypeface(bebasneue);
            } else {
                tc.setVisibility(View.GONE);
            }

            // A ticket keeps the bo2 bar visible from the start, matching what the menu button
            // forces for tickets.
            if (!Util.isNull(ticketId)) {
                view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }

            // The bus bar is also shown at once for an open ticket outside edit mode whose state
            // is "2".
            if (!Util.isNull(ticketId) && deadline > 0 && edit.equals("0") && state.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }

            // The saved selection has already been copied into items, so it is cleared with
            // apply() to keep it from returning on a later load.
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();

            // Cost, button label and pager page all depend on Util.getPhotocol, which reads the
            // grid's child views. Those exist only after layout, so the work waits for the first
            // global layout and then removes the listener so it runs once.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            setCost();
                            setButton();
                            setViewPager();
                            // The listener is removed after the three calls. If one of them
                            // throws, removal is skipped and the next layout pass tries again.
                            gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
            );

            // The content container becomes visible only after every widget above has been filled.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception ex) {
            // A failure anywhere above, such as a missing key, shows retry. The stored JSON is
            // kept, so retry reads it again unless updateFlag is "1".
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "9", ticketId, "Error: " + ex.getMessage());
                } else if (!Util.isNull(gameId)) {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "128", gameId, "Error: " + ex.getMessage());
                } else {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "128", "Error: " + ex.getMessage());
                }
            } catch (Exception ex1) {
                // ignore
            }
        }

        // This tail runs after success and after the catch above, but not after the early returns,
        // which hand over to a new update().
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;

        try {
            // "2" means the cached copy has been drawn and a server refresh should follow. It is
            // turned into "1" so that the refresh goes to the network and does not loop back to
            // the cache.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Stores the grid's current pick string in the "ph" preference when it has at least one picked
     * row. apply() writes in the background, and the value is read by the next parse.
     */
    private void savePhotocol() {
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            // The string must be non-empty, not "0", and contain a digit from 1 to 7. Example:
            // "0400" is saved, while "0000" leaves the earlier saved value as it was.
            if (!Util.isNull(photocol) && !photocol.equals("0") && (photocol.contains("1") || photocol.contains("2") || photocol.contains("3") || photocol.contains("4") || photocol.contains("5") || photocol.contains("6") || photocol.contains("7"))) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("ph", photocol).apply();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Sends the pick string ph and amount am. The loading dialog opened by the submit button is
     * dismissed first in both callbacks. The reply's "s" code selects the outcome: success paths
     * move to the ticket list or a web page, account problems open Connect, and rule failures show
     * a toast or error dialog and turn the button into a retry.
     */
    private void addEdit(String ph, String am) {
        try {
            JSONObject post = new JSONObject();
            // Edit uses operation "5" with the ticket id. A new selection uses "1" with the game
            // id, so only one of the two ids is sent.
            post.put("on", (edit.equals("1") ? "5" : "1"));
            if(edit.equals("1"))
                post.put("tid", ticketId);
            else
                post.put("gid", gameId);
            post.put("ph", ph);
            post.put("am", am);
            // Posted to a form endpoint on the same shared queue as get(), so onStop's cancelAll
            // also drops a submit still in flight.
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Button bu = view.findViewById(R.id.bu);
                    try {
                        // Dismissed before anything else, so the loading dialog closes on every
                        // outcome, including codes that navigate away.
                        dialog.dismiss();
                        // Same failure test as in get(): an empty body, HTML or a bare "0". The
                        // toast names the server when online and the network when offline, and the
                        // button becomes a retry.
                        if(Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0")) {
                            if(Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Server");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Server");
                            }
                            else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Network");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Network");
                            }
                            return;
                        }
                        // The reply must be JSON with a string "s". Codes that carry a ticket read
                        // it from the first element of the "da" array.
                        JSONObject obj = new JSONObject(result.trim()), dataObj;
                        switch (obj.getString("s")) {
                            // "1" is a completed submit. After the user confirms, the cached
                            // ticket file is removed, this screen is replaced by the ticket list
                            // with "gtyp" = "1", and Drawer.get is called with the context and
                            // activity.
                            case "1": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.sport_ticket_successMessage)).setCancelable(false)
                                        .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    // The ticket's cache file is deleted so a later view
                                                    // of this ticket does not read the copy stored
                                                    // before the submit.
                                                    Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bun = new Bundle();
                                                    bun.putString("gtyp", Integer.toString(1));
                                                    VirtualTicketListTab fragment = new VirtualTicketListTab();
                                                    fragment.setArguments(bun);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                    // Called after the ticket list transaction is
                                                    // committed, and before the success is logged.
                                                    Drawer.get(getContext(), getActivity());
                                                    if(edit.equals("1"))
                                                        new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Active");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Active");
                                                }
                                                catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        if(edit.equals("1"))
                                                            new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Active - Error: " + e.getMessage());
                                                        else
                                                            new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Active - Error: " + e.getMessage());
                                                    }
                                                    catch (Exception ex) {}
                                                }
                                            }
                                        }).show();
                                break;
                            }
                            // "2" and "3" are handled the same way: a new selection is saved, the
                            // button is re-enabled without retry text, and Connect opens with "in"
                            // = "2".
                            case "2": {
                                if(Util.isNull(ticketId))
                                    savePhotocol();
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("in", "2");
                                Connect fragment = new Connect();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Connect");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Connect");
                                break;
                            }
                            // Same branch as "2", kept as a separate case.
                            case "3": {
                                if(Util.isNull(ticketId))
                                    savePhotocol();
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("in", "2");
                                Connect fragment = new Connect();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Connect");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Connect");
                                break;
                            }
                            // "4" and "5" show different toasts, sport_errorGame and
                            // errorSecurity, but both keep the user here with a retry label.
                            case "4": {
                                Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Game");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Game");
                                break;
                            }
                            case "5": {
                                Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Security");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Security");
                                break;
                            }
                            // "7" shows error dialog type "2", the same type as the local
                            // Util.checkPhotocol test.
                            case "7": {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", "2");
                                VirtualGameErrorDialogFragment fragment = new VirtualGameErrorDialogFragment();
                                fragment.setArguments(bundle);
                                fragment.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Photocol");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Photocol");
                                break;
                            }
                            // "8" shows error dialog type "5" with both limits as strings, unlike
                            // the local checks, which send one limit as "mimac".
                            case "8": {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("ty", "5");
                                bundle.putString("cty", Integer.toString(costType));
                                bundle.putString("mic", Double.toString(minCost));
                                bundle.putString("mac", Double.toString(maxCost));
                                VirtualGameErrorDialogFragment fragment = new VirtualGameErrorDialogFragment();
                                fragment.setArguments(bundle);
                                fragment.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Amount");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Amount");
                                break;
                            }
                            case "9": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                // "9": the ticket exists (its id is taken from "da") and the user
                                // chooses how to continue. The message's "costType" placeholder is
                                // replaced by Util.getAmountType for this cost type. Yes opens a
                                // web page, No reloads this screen as an edit of the new ticket,
                                // and Save goes to the ticket list.
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), Integer.toString(costType)))).setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                    Bundle bundle1;
                                                    // Builds whose versionName ends with "-S" skip the
                                                    // "act" check and open the gateway page with eidty=4
                                                    // and the ticket id. Other builds open the amount
                                                    // list when "act" is "0" and the gateway page
                                                    // otherwise, the gateway under the back stack name
                                                    // "Gateway".
                                                    if(!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S")) {
                                                        if(obj.getString("act").equals("0")) {
                                                            bundle1 = new Bundle();
                                                            bundle1.putString("url", "/amount/list/");
                                                            SiteWebView web = new SiteWebView();
                                                            web.setArguments(bundle1);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack(null).commitAllowingStateLoss();
                                                        }
                                                        else {
                                                            bundle1 = new Bundle();
                                                            bundle1.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                                            SiteWebView web = new SiteWebView();
                                                            web.setArguments(bundle1);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack("Gateway").commitAllowingStateLoss();
                                                        }
                                                    }
                                                    else {
                                                        bundle1 = new Bundle();
                                                        bundle1.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                                        SiteWebView web = new SiteWebView();
                                                        web.setArguments(bundle1);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack("Gateway").commitAllowingStateLoss();
                                                    }
                                                    if(edit.equals("1"))
                                                        new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway");
                                                    else
                                                        new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway");
                                                }
                                                catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        if(edit.equals("1"))
                                                            new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Error: " + e.getMessage());
                                                        else
                                                            new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Error: " + e.getMessage());
                                                    }
                                                    catch (Exception ex) {}
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            dialogInterface.cancel();
                                            // Declining reloads from the server with edit set to
                                            // "1". ticketId already holds the new ticket, so get()
                                            // sends it as "tid", the cache file switches to the
                                            // ticket name, and the tracking below always takes the
                                            // edit branch.
                                            updateFlag = "1";
                                            edit = "1";
                                            update();
                                            if(edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - No");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - No");
                                        }
                                        catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if(edit.equals("1"))
                                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - No - Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - No - Error: " + e.getMessage());
                                            }
                                            catch (Exception ex) {}
                                        }
                                    }
                                }).setNeutralButton(getResources().getString(R.string.saveTicket), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // Save leaves the ticket as created, removes its cache
                                            // file and shows the ticket list with "gtyp" = "1",
                                            // like code "1" and code "10".
                                            dialogInterface.cancel();
                                            Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Bundle bun = new Bundle();
                                            bun.putString("gtyp", Integer.toString(1));
                                            VirtualTicketListTab f = new VirtualTicketListTab();
                                            f.setArguments(bun);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, f).addToBackStack(null).commitAllowingStateLoss();
                                            if(edit.equals("1"))
                                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Save Form");
                                            else
                                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Save Form");
                                        }
                                        catch (Exception e) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if(edit.equals("1"))
                                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Gateway - Save Form - Error: " + e.getMessage());
                                                else
                                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Gateway - Save Form - Error: " + e.getMessage());
                                            }
                                            catch (Exception ex) {}
                                        }
                                    }
                                }).show();
                                break;
                            }
                            // "10" goes straight to the ticket list without a dialog, after
                            // deleting the cached ticket file.
                            case "10": {
                                bu.setEnabled(true);
                                dataObj = obj.getJSONArray("da").getJSONObject(0);
                                ticketId = dataObj.getString("tid");
                                Util.deleteFile(getContext(),"Data","vi_ti_"+ticketId+".json");
                                getActivity().getSupportFragmentManager().popBackStack();
                                Bundle bun = new Bundle();
                                bun.putString("gtyp", Integer.toString(1));
                                VirtualTicketListTab fragment = new VirtualTicketListTab();
                                fragment.setArguments(bun);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Success Inactive");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Success Inactive");
                                break;
                            }
                            // "11" opens the amount list page and logs with the ticket arguments
                            // whatever edit holds. The button is re-enabled without retry text.
                            case "11": {
                                bu.setEnabled(true);
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("url", "/amount/list/");
                                SiteWebView web = new SiteWebView();
                                web.setArguments(bundle1);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, web).addToBackStack(null).commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Amount List");
                                break;
                            }
                            // Any other code, including "6", which has no case, only turns the
                            // button into a retry.
                            default: {
                                bu.setText(getResources().getString(R.string.retry));
                                bu.setEnabled(true);
                                if(edit.equals("1"))
                                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error");
                            }
                        }
                    }
                    catch (Exception e) {
                        // Reached for invalid JSON, a missing "s" or "da", or a failing view call.
                        // The dialog was already dismissed at the top.
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
                        }
                        catch (Exception ex) {}
                    }
                }
            }, new Response.ErrorListener() {
                // Volley errors get the same offline/online split as an unusable reply, and both
                // end with a retry label.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Button bu = view.findViewById(R.id.bu);
                    try {
                        dialog.dismiss();
                        if(!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Network");
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Network");
                        }
                        else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error Server");
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error Server");
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu.setText(getResources().getString(R.string.retry));
                            bu.setEnabled(true);
                            if(edit.equals("1"))
                                new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                            else
                                new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
                        }
                        catch (Exception ex) {}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), post);
                }
            };
            // The queue is created here when get() has not made one, or after onStop dropped it.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(getContext());
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        }
        catch (Exception e) {
            // Errors while building the request, for example a JSON put failing, end in a toast
            // and a tracked error.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if(edit.equals("1"))
                    new DBHelper(getContext()).addTrack(getContext(),"9",ticketId,"Edit - Error: " + e.getMessage());
                else
                    new DBHelper(getContext()).addTrack(getContext(),"128",gameId,"Add - Error: " + e.getMessage());
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Refreshes the cost text from the grid. Called by the layout listener at the end of parse,
     * while type-1 toggles and random selection set the text themselves.
     */
    private void setCost() {
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            // A pick string of "0" leaves the previous text, the "0" parse put in, unchanged.
            if (photocol.equals("0"))
                return;
            String amount = Util.getAmount(photocol, false, formRatio);
            // An amount of "-1" from Util.getAmount also leaves the previous text unchanged, the
            // same check the toggle handlers make.
            if (amount.equals("-1"))
                return;
            cost.setText(Util.format(Double.parseDouble(amount)));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Cost - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Cost - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the submit label from the grid. With every row picked it reads edit or submit,
     * depending on edit. Otherwise it shows an HTML progress text built from a string resource.
     * Called after each toggle, after random or clear selection, when submit starts, and once
     * after the first layout.
     */
    private void setButton() {
        try {
            Button bu = view.findViewById(R.id.bu);
            // Guards against a layout that has no view with this id.
            if (bu == null)
                return;
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            int rowCount = Util.getRowCount(photocol);
            // The count from Util.getRowCount is compared with the number of forms, so a partly
            // picked grid keeps the progress label.
            if (rowCount == forms.length()) {
                bu.setText(edit.equals("1") ? getContext().getResources().getString(R.string.edit) : getContext().getResources().getString(R.string.submit));
            } else {
                // Example: 8 forms with 3 picked replace "count" with 3 and "maxCount" with 8.
                // replaceAll matches case-sensitively, so the first call leaves "maxCount" intact
                // for the second.
                String text = getContext().getResources().getString(R.string.sport_game_jackpot_text).replaceAll("count", Integer.toString(rowCount)).replaceAll("maxCount", Integer.toString(forms.length())) + "</font>";
                bu.setText(Html.fromHtml(text));
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set Button - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set Button - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Moves the info pager to a page that follows how many rows are picked, using integer quarters
     * of the form count. Example with 10 forms: thresholds are 10/4 = 2, 20/4 = 5 and 30/4 = 7, so
     * 1–2 picked rows give page 1, 3–5 page 2, 6–7 page 3 and 8–10 page 4, and none gives page 0.
     * With 3 forms the first threshold is 0, so one picked row already reaches page 2.
     */
    private void setViewPager() {
        // Returns early when the pager was never shown, so callers need no check of their own.
        if (viewPager == null)
            return;
        try {
            String photocol = Util.getPhotocol(gridView, "#79b93f");
            int rowCount = Util.getRowCount(photocol);

            // Page follows the filled share of forms in quarters
            if (rowCount == 0) {
                viewPager.setCurrentItem(0);
            } else if (rowCount <= forms.length() / 4) {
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
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (edit.equals("1")) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Set View Pager - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Set View Pager - Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Row model built in parse from one form object. Every field is fixed except deadline, which
     * the per-row runnable lowers each second.
     */
    class Item {
        private int row;

        private String sport, sportText, totalPeriod, matchId, type, typeText, period, periodText, extraType, extraTypeText, extraValue, host, guest;

        /**
         * Milliseconds left for this row, relative to when parse ran. It may go negative, which
         * both renderers show as an empty label.
         */
        private long deadline;

        /**
         * The form's "stt" text when its "st" was "5", otherwise empty. When it is neither empty
         * nor "-", it replaces the countdown and is shown as the row's state.
         */
        private String state;

        /**
         * The form's "res" object when "st" was "5" and it exists, otherwise an empty object.
         * Adapter1 reads score and "li" keys from it with has() checks.
         */
        private JSONObject result;

        /**
         * A single character of the pick string, or empty. Adapter1 highlights the option chips
         * from it.
         */
        private String photo;

        /**
         * Arguments arrive in the same order parse reads the form keys.
         */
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

        /**
         * Called only by the per-row runnable, which subtracts 1000 each second.
         */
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
     * Supplies the info pager's pages. Each page is a new VirtualGameJackpotInfo built on demand,
     * and the state-based adapter may destroy and rebuild pages as they leave and re-enter view.
     */
    class Adapter2 extends FragmentStatePagerAdapter
    {
        Adapter2(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            try
            {
                Bundle bundle = new Bundle();
                // Page positions 0 to 4 become "ty" values "1" to "5".
                bundle.putString("ty", Integer.toString(position + 1));
                Fragment fragment = new VirtualGameJackpotInfo();
                fragment.setArguments(bundle);

                return fragment;
            }
            catch(Exception e)
            {
                try
                {
                    if(edit.equals("1"))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Game Info - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Game Info - Error: " + e.getMessage());
                }
                catch(Exception ignore) {}

                return null;
            }
        }

        @Override
        public int getCount()
        {
            // Five pages, matching the range setViewPager uses.
            return viewPagerCount;
        }
    }

    /**
     * Binds each Item to a row view and reuses recycled views through ViewHolder. Because views
     * are recycled, each bind resets visibility, texts and chip colors before applying the row's
     * own values. In an open selection or in edit mode it also attaches chip click handlers, which
     * change only view colors; the selection is read back from those colors later.
     */
    class Adapter1 extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        /**
         * Keeps its own reference to the fragment's items list and loads the font once per adapter
         * rather than once per row.
         */
        Adapter1(Context context, ArrayList<Item> arrayList) {
            // The layout id given to ArrayAdapter is the same item layout that getView inflates
            // itself.
            super(context, R.layout.virtual_ticket_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int position, View v, @NonNull ViewGroup vg)
        {
            ViewHolder holder;
            try
            {
                // A recycled view already carries its holder as a tag, so the lookups below run
                // only when a view is created.
                if (v != null)
                    {holder = (ViewHolder) v.getTag();}
                else
                {
                    // Inflated without a parent, so attributes that need the parent's layout
                    // params are not applied at inflate time.
                    v = layoutInflater.inflate(R.layout.virtual_ticket_item, null);
                    holder = new ViewHolder();
                    holder.linearLayout = v.findViewById(R.id.ll);
                    holder.relativeLayout = v.findViewById(R.id.rl);
                    // The inner layout depends on the fragment's ticketId and deadline, not the
                    // item's: rl2 for a closed game without a ticket, rl1 otherwise. A recycled
                    // view keeps the inner layout chosen when it was first created.
                    holder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.virtual_ticket_item_rl2:R.layout.virtual_ticket_item_rl1, null));
                    holder.stateParent = v.findViewById(R.id.stp);
                    holder.deadline = v.findViewById(R.id.dl);
                    holder.live = v.findViewById(R.id.li);
                    holder.state = v.findViewById(R.id.st);
                    holder.segment1 = v.findViewById(R.id.se1);
                    holder.host = v.findViewById(R.id.ho);
                    holder.sc_t1 = v.findViewById(R.id.sc_t1);
                    holder.sc_p0_t1 = v.findViewById(R.id.sc_p0_t1);
                    holder.po_t1 = v.findViewById(R.id.po_t1);
                    holder.type = v.findViewById(R.id.ty);
                    holder.extra = v.findViewById(R.id.ex);
                    holder.photo1 = v.findViewById(R.id.ph1);
                    holder.photo2 = v.findViewById(R.id.ph2);
                    holder.photo3 = v.findViewById(R.id.ph3);
                    holder.sc_t2 = v.findViewById(R.id.sc_t2);
                    holder.sc_p0_t2 = v.findViewById(R.id.sc_p0_t2);
                    holder.po_t2 = v.findViewById(R.id.po_t2);
                    holder.guest = v.findViewById(R.id.gu);
                    holder.segment2 = v.findViewById(R.id.se2);
                    holder.infoParent = v.findViewById(R.id.inp);
                    holder.info = v.findViewById(R.id.in);
                    v.setTag(holder);
                }

                //model
                JSONObject result = arrayList.get(position).getResult();
                // A closed game without a ticket shows both score areas and hides the extra text
                // and all three chips.
                if(Util.isNull(ticketId) && deadline <= 0)
                {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.GONE);
                    holder.photo1.setVisibility(View.GONE);
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Otherwise the score areas appear only when the result holds a score key for
                    // either side. The chips are visible in both branches, and the extra text only
                    // for form types 3 and 7.
                    if(result.has("sc_p0_t1") || result.has("sc_p0_t2"))
                    {
                        holder.sc_t1.setVisibility(View.VISIBLE);
                        // A non-numeric type throws here and ends in the catch at the bottom,
                        // which logs "Get View" and returns the partly bound view.
                        holder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.sc_t2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.sc_t1.setVisibility(View.GONE);
                        holder.extra.setVisibility(Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7 ? View.VISIBLE : View.GONE);
                        holder.photo1.setVisibility(View.VISIBLE);
                        holder.photo2.setVisibility(View.VISIBLE);
                        holder.photo3.setVisibility(View.VISIBLE);
                        holder.sc_t2.setVisibility(View.GONE);
                    }
                }
                // Row numbers start at 1, so the first row gets "#79b93f", the second "#639834",
                // and so on alternately.
                holder.linearLayout.setBackgroundColor(Color.parseColor((arrayList.get(position).getRow()) % 2 == 0 ? "#639834":"#79b93f"));
                // Rows without a state, or with "-", show the countdown computed from the item's
                // current deadline. Rows with another state show that state in the state view
                // instead.
                if(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-"))
                {
                    if(arrayList.get(position).getDeadline() > 0)
                    {
                        // Same format as the per-row runnable. Example: 3,661,000 ms gives 3661 s,
                        // shown as "01:01:01".
                        long second = arrayList.get(position).getDeadline() / 1000;
                        String showTime;
                        if(second / 86400 == 1)
                            showTime = String.format("%02d day", second / 86400);
                        else if(second / 86400 > 0)
                            showTime = String.format("%02d days", second / 86400);
                        else
                            showTime = String.format("%02d:%02d:%02d", (second % 86400) / 3600, ((second % 86400) % 3600) / 60, ((second % 86400) % 3600) % 60);
                        holder.deadline.setText(showTime);
                    }
                    else
                        {holder.deadline.setText("");}
                }
                else
                    {holder.deadline.setText("");}
                holder.deadline.setTypeface(typeface);
                // The live animation shows only when the result has "li" equal to "1".
                holder.live.setVisibility(result.has("li") && result.getString("li").equals("1") ? View.VISIBLE:View.GONE);
                holder.state.setText((Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-")) ? "":arrayList.get(position).getState());
                holder.state.setTypeface(typeface);
                holder.host.setText(arrayList.get(position).getHost());
                holder.host.setTypeface(typeface);
                // Score texts come from the result when present and are blanked otherwise, so a
                // recycled view does not keep another row's score.
                holder.sc_p0_t1.setText(result.has("sc_p0_t1") ? result.getString("sc_p0_t1"):"");
                holder.sc_p0_t1.setTypeface(typeface);
                holder.sc_p0_t2.setText(result.has("sc_p0_t2") ? result.getString("sc_p0_t2"):"");
                holder.sc_p0_t2.setTypeface(typeface);
                // The po fields are cleared and styled on each bind, with no value from the item.
                holder.po_t1.setText("");
                holder.po_t1.setTypeface(typeface);
                holder.po_t2.setText("");
                holder.po_t2.setTypeface(typeface);
                holder.guest.setText(arrayList.get(position).getGuest());
                holder.guest.setTypeface(typeface);
                holder.type.setText(arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText());
                holder.type.setTypeface(typeface);
                // Chips are configured only when a pick can exist, for a ticket or an open game.
                // They are reset to the unselected look first, because a recycled view may still
                // show another row's highlight.
                if(!Util.isNull(ticketId) || deadline > 0)
                {
                    // The extra text puts the extra value above its type text, split by an HTML
                    // line break.
                    holder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    holder.extra.setTypeface(typeface);
                    holder.photo1.setTypeface(typeface);
                    holder.photo1.setTextColor(Color.parseColor("#50000000"));
                    holder.photo1.setBackgroundResource(R.drawable.round_17);
                    holder.photo2.setTypeface(typeface);
                    holder.photo2.setTextColor(Color.parseColor("#50000000"));
                    holder.photo2.setBackgroundResource(R.drawable.round_17);
                    holder.photo3.setTypeface(typeface);
                    holder.photo3.setTextColor(Color.parseColor("#50000000"));
                    holder.photo3.setBackgroundResource(R.drawable.round_17);
                    // Digits map to chips as ph1 = 4, ph2 = 2, ph3 = 1. Type 1 accepts any
                    // combination, so all seven digits have a case. Types 2, 5 and 8 show three
                    // chips with one choice, so only 1, 2 and 4 occur. The other types hide ph1
                    // and use 1 and 2 for their two chips. An empty photo, or a digit without a
                    // case, leaves every chip unselected.
                    switch(Integer.parseInt(arrayList.get(position).getType()))
                    {
                        // Type 1 labels its chips "1", "X" and "2". Example: photo "3" highlights
                        // "X" and "2", the ph2 and ph3 chips.
                        case 1:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 2:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        // Two-chip types hide ph1 here. On a later bind of a recycled view, the
                        // visibility branch above makes it visible again before the type decides.
                        case 3:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("O");
                            holder.photo3.setText("U");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 4:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 5:
                            holder.photo1.setText("1X");
                            holder.photo2.setText("12");
                            holder.photo3.setText("2X");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 6:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 7:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 8:
                            holder.photo1.setText("1");
                            holder.photo2.setText("N");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 9:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 10:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 11:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("E");
                            holder.photo3.setText("O");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                        case 12:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");
                            switch(arrayList.get(position).getPhoto())
                            {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    //event
                    //click
                    if((Util.isNull(ticketId) && deadline > 0) || edit.equals("1"))
                    {
                        // Listeners are set when the game is open for a new selection or when
                        // editing. They are replaced on each bind, so they use this bind's
                        // position and holder. The holder is copied to a final local for the
                        // anonymous classes.
                        final ViewHolder viewHolder = holder;
                        holder.photo1.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    // Type 1 toggles this chip and then rechecks the total. If the
                                    // amount exceeds maxCost, the toggle is undone and error
                                    // dialog type "4" shows the limit. Other types make this chip
                                    // the row's only choice, with no amount check. Example for
                                    // type 1: picking ph1 and then ph3 gives the row digit 5.
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            // A chip counts as unselected when its text color
                                            // equals the translucent "#50000000". Toggling
                                            // switches between that color and "#79b93f", together
                                            // with the matching background.
                                            boolean black = viewHolder.photo1.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo1.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo1.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            // On "0" or "-1" the handler returns early, before
                                            // setButton and setViewPager run.
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            // Only the upper limit is enforced while toggling. The
                                            // lower limit is checked on submit.
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
                                            }
                                            break;
                                        // Single-choice types: the tapped chip becomes the only
                                        // highlighted one in its row.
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
                                            viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                            break;
                                    }
                                    // The label and the pager follow every completed toggle, so
                                    // the progress text and page match the grid.
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    // Errors in a click are only logged. No toast is shown.
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        // Chips are enabled again on each open bind, because a recycled view may
                        // have been disabled by an earlier read-only bind.
                        holder.photo1.setEnabled(true);
                        // Same logic as the first chip, applied to ph2. For single-choice types
                        // ph2 becomes the only highlighted chip, and for type 1 a toggle that
                        // exceeds maxCost is undone.
                        holder.photo2.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            boolean black = viewHolder.photo2.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo2.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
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
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        holder.photo2.setEnabled(true);
                        // Same logic again for ph3. For type 1 the toggled state is checked
                        // against maxCost, and for the other types ph3 becomes the row's single
                        // choice.
                        holder.photo3.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v2)
                            {
                                try
                                {
                                    switch(Integer.parseInt(arrayList.get(position).getType()))
                                    {
                                        case 1:
                                            boolean black = viewHolder.photo3.getCurrentTextColor() == Color.parseColor("#50000000");
                                            viewHolder.photo3.setTextColor(black ? Color.parseColor("#79b93f"):Color.parseColor("#50000000"));
                                            viewHolder.photo3.setBackgroundResource(black ? R.drawable.round_5:R.drawable.round_17);
                                            String photocol = Util.getPhotocol(gridView, "#79b93f");
                                            if(photocol.equals("0"))
                                                return;
                                            String amount = Util.getAmount(photocol, false, formRatio);
                                            if(amount.equals("-1"))
                                                return;
                                            if(Double.parseDouble(amount) <= maxCost)
                                                cost.setText(Util.format(Double.parseDouble(amount)));
                                            else
                                            {
                                                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                                                viewHolder.photo3.setBackgroundResource(R.drawable.round_17);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", "4");
                                                bundle.putString("cty", Integer.toString(costType));
                                                bundle.putString("mimac", Double.toString(maxCost));
                                                VirtualGameErrorDialogFragment vgedf = new VirtualGameErrorDialogFragment();
                                                vgedf.setArguments(bundle);
                                                vgedf.show(getActivity().getSupportFragmentManager(), "VirtualGameErrorDialogFragment");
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
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                                            viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                            break;
                                    }
                                    setButton();
                                    setViewPager();
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        if(!Util.isNull(ticketId))
                                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Form Click - Error: " + e.getMessage());
                                        else
                                            new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Form Click - Error: " + e.getMessage());
                                    }
                                    catch(Exception ignore) {}
                                }
                            }
                        });
                        holder.photo3.setEnabled(true);
                    }
                    else
                    {
                        // A ticket viewed outside edit mode, or a game past its deadline, keeps
                        // its chips read-only. Their earlier listeners stay attached but do not
                        // fire while disabled.
                        holder.photo1.setEnabled(false);
                        holder.photo2.setEnabled(false);
                        holder.photo3.setEnabled(false);
                    }
                }
                // The info icon opens the match dialog with this row's sport, total period, match
                // id, form type and period values, in each mode, including a closed game.
                holder.info.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v2)
                    {
                        try
                        {
                            // The values are read from the item at click time through the captured
                            // position.
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getType());
                            bundle.putString("ftyt", arrayList.get(position).getTypeText());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", arrayList.get(position).getPeriodText());
                            VirtualMatchDialogFragment vgmdf = new VirtualMatchDialogFragment();
                            vgmdf.setArguments(bundle);
                            vgmdf.show(getActivity().getSupportFragmentManager(), "VirtualMatchDialogFragment");

                            if(!Util.isNull(ticketId))
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                            else
                                new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match");
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if(!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Click Match - Error: " + e.getMessage());
                            }
                            catch(Exception ignore) {}
                        }
                    }
                });
            }
            catch(Exception e)
            {
                // A binding error is logged with the active id. The view, possibly only partly
                // bound, is still returned.
                try
                {
                    if(!Util.isNull(ticketId))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "128", gameId, "Get View - Error: " + e.getMessage());
                }
                catch(Exception ignore) {}
            }

            // May be null if inflation itself failed before a view existed.
            return v;
        }

        /**
         * Holds the row's child views after the first lookup. It is stored as the view's tag so
         * later binds skip findViewById.
         */
        class ViewHolder
        {
            LinearLayout linearLayout;
            RelativeLayout relativeLayout;
            RelativeLayout stateParent;
            TextView deadline;
            GifImageView live;
            TextView state;
            View segment1;
            TextView host;
            RelativeLayout sc_t1;
            TextView sc_p0_t1;
            TextView po_t1;
            TextView type;
            TextView extra;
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
    }
}
