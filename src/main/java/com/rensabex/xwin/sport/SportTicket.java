/*
 * Shows a sports ticket, or a game when no ticket id is passed, as a header and a grid of match
 * rows with picks, countdowns and live scores. update() schedules get(), which either posts a
 * request and caches the JSON reply in a file named after the ticket or game, or rereads that
 * file; both paths end in parse(), which fills the views, builds the Item list for the Adapter and
 * starts the timers. The fields loading, updateFlag, resume and requestQueue, with the timer and
 * two handlers, link these steps, and onStop() tears them down for onStart() to rebuild through
 * update().
 */
package com.rensabex.xwin.sport;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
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
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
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
 * Fragment driven by four string arguments: "tid" picks a ticket, "gid" a game, "di" switches
 * between the full screen ("0") and a reduced view, and "ac" asks for an activation prompt.
 * Whether ticketId is empty decides the cache file, the tracking category passed to DBHelper and
 * which buttons parse() shows, so most branches below test it first.
 */
public class SportTicket extends Fragment {

    /**
     * Empty in game mode. It is never reassigned after onViewCreated, so the mode chosen by the
     * arguments holds for the fragment's whole life, including every later refresh.
     */
    private String ticketId;
    /**
     * Set from the "gc" field on each parse and passed to the reward and ticket list dialogs; it
     * is null until the first successful parse.
     */
    private String gameCode;
    /**
     * Starts as the "gid" argument, but parse() overwrites it with the "gid" of every response, so
     * in ticket mode it may be empty until the first parse, and later tracking calls log against
     * the game the response names.
     */
    private String gameId;
    /**
     * Only the value "1" triggers the activation prompt at the end of parse(); parse() then sets
     * it to "0" so later refreshes of the same fragment do not prompt again.
     */
    private String active;

    /**
     * Root view saved in onViewCreated; parse(), the network callbacks and setScore() look up
     * their widgets through it.
     */
    private View view;

    /**
     * Created lazily by the first request method that runs and shared by all of them. onStop()
     * cancels every queued request and sets it to null, and the next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * "0" (the default) gives the full screen with its menus and action buttons; parse() hides
     * those for any other value, and the Adapter additionally hides the row state, segments and
     * info button when it is exactly "1".
     */
    private String dialogFlag;
    /**
     * Non-cancelable loading dialog shown while active() or delete() waits for its reply. The
     * response and error listeners dismiss it, and onStop() dismisses it when it is still showing.
     */
    private Dialog dialog;

    /**
     * Guard that lets update() schedule only one load at a time. It is cleared at the end of
     * parse() and in every failure branch of get(); a path that left it true would turn every
     * later refresh, retry and timer-driven update into a no-op.
     */
    private boolean loading = false;
    /**
     * Decides where get() takes its data: "1" means a server request, any other value means the
     * cache file. The value "2" also makes parse() start a server request right after drawing the
     * cached data.
     */
    private String updateFlag;

    /**
     * Pull-to-refresh forces updateFlag to "1"; its spinner is switched off by parse() and by
     * every failure branch of get().
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Centre spinner; update() shows it only when swipeRefreshLayout is disabled.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Shown after a failed load; its text says whether the network, the server or parsing failed,
     * and a tap calls update() again.
     */
    private Button retry;

    /**
     * Header countdown to the game deadline. parse() cancels the previous one before creating a
     * new timer, so refreshes never leave two timers writing to endDate.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Drives the per-match countdown started in parse(); setting it to null also stops its
     * runnable from posting itself again.
     */
    private Handler deadlineHandler = null;
    /**
     * Drives the five-second live score polling started in parse() after the deadline; like
     * deadlineHandler, its runnable stops reposting once the field is null.
     */
    private Handler liveScoreHandler = null;

    /**
     * "1" while the fragment is started and "0" after onStop(). It starts as "1" so the first
     * onStart() leaves loading to onViewCreated, and the live score runnable sends requests only
     * while it is "1".
     */
    private String resume = "1";

    /**
     * Inflates sport_ticket without attaching it to the container; all wiring waits for
     * onViewCreated, which needs the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) { return layoutInflater.inflate(R.layout.sport_ticket, viewGroup, false); }

    /**
     * Reads the arguments, picks the cache state, logs the entry, wires the refresh and retry
     * controls and starts the first load through update(). Any exception here ends in a toast and
     * a tracking entry instead of a crash.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        this.view = view;

        try {
            Bundle bundle1 = getArguments();
            // Each argument has a default when the bundle or key is missing: "0" for "di" and "ac"
            // and an empty string for "gid" and "tid", so a fragment created without arguments
            // shows the full screen for the default game file.
            dialogFlag = (bundle1 != null && bundle1.containsKey("di")) ? bundle1.getString("di") : "0";
            gameId = (bundle1 != null && bundle1.containsKey("gid")) ? bundle1.getString("gid") : "";
            ticketId = (bundle1 != null && bundle1.containsKey("tid")) ? bundle1.getString("tid") : "";
            active = (bundle1 != null && bundle1.containsKey("ac")) ? bundle1.getString("ac") : "0";

            // Cache file precedence is ticket file, then game file, then the shared default game
            // file; get(), parse() and the server success branch use the same order. The string
            // Util.checkFile returns becomes updateFlag, whose "1" and "2" values get() and
            // parse() act on.
            if (!Util.isNull(ticketId))
                updateFlag = Util.checkFile(getContext(), "sp_ti_" + ticketId + ".json", 300000L);
            else {
                if (!Util.isNull(gameId))
                    updateFlag = Util.checkFile(getContext(), "sp_ga_" + gameId + ".json", 300000L);
                else updateFlag = Util.checkFile(getContext(), "sp_ga_ja_de.json", 300000L);
            }

            // Tracking uses category "9" with the ticket id in ticket mode and "8" with the game
            // id otherwise; when both ids are empty the three-argument overload is used. The same
            // three-way pattern repeats in the error branches of this class.
            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Enter");
            else new DBHelper(getContext()).addTrack(getContext(), "8", "Enter");

            swipeRefreshLayout = view.findViewById(R.id.srl);
            // A pull always goes to the server: updateFlag is forced to "1" before update(), so a
            // cached copy is not shown in place of fresh data.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateFlag = "1";
                    update();
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry leaves updateFlag untouched, so after a failed server request it asks the
            // server again, and after a failed cache draw it rereads the file.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // First load. Because update() defers get() by 100 ms, the listeners above are all in
            // place before any network or file work begins.
            update();
        }
        catch (Exception e) {
            // Failures while building the screen surface as a centred toast with the app's toast
            // background; errors raised while reporting are swallowed so the callback never
            // throws.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    /**
     * Reloads only after a stop: resume is read before being reset to "1", so the first start
     * after onViewCreated finds "1" and does not start a second load next to the one already
     * scheduled.
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean restart = resume.equals("0");
        resume = "1";
        // update() keeps the current updateFlag, so a stop during an activate or delete request,
        // which set it to "1" in onStop(), makes this reload go to the server.
        if (restart) {
            update();
        }
    }

    /**
     * Stops background work while the fragment is not started: pending requests, the header timer
     * and both handlers. In game mode the current picks are saved through savePhotocol() for the
     * next parse().
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            // Marks the fragment as stopped; onStart() uses this to reload and the live score
            // runnable to skip polling.
            resume = "0";

            if (requestQueue != null) {
                // A filter that accepts every request cancels all of them, including the main
                // load, activate, delete, ticket count and live score requests, so none of their
                // listeners runs afterwards.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                // With the queue gone, a cancelled load's listener would never clear the flag, so
                // it is released here; otherwise update() would ignore every later call.
                requestQueue = null;
                loading = false;
                // An activate or delete request was in flight if its loading dialog is showing.
                // Its reply has been dropped, so the dialog is closed, both buttons are enabled
                // again, and updateFlag is set to "1" so the next load reads the ticket from the
                // server rather than the cache.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    updateFlag = "1";
                    view.findViewById(R.id.bu_ac).setEnabled(true);
                    view.findViewById(R.id.bu_de).setEnabled(true);
                }
            }

            // The timer, handlers and live score loop are rebuilt by parse() after onStart()
            // reloads, so they are cancelled and dropped here rather than paused.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (deadlineHandler != null) {
                // removeCallbacksAndMessages(null) drops the pending tick; setting the field to
                // null also stops a tick already running from reposting itself.
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            if (liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }

            // Only game mode keeps picks across screens: savePhotocol() stores them under "ph",
            // and the next parse() restores them into the Items.
            if (Util.isNull(ticketId)) savePhotocol();
        } catch (Exception e) { }
    }

    /**
     * Starts a load unless one is already running. The work runs in get() 100 ms later, and
     * loading stays true until parse() or a failure branch of get() clears it.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;

                // The progress bar is shown only while pull-to-refresh is disabled; the retry
                // button is hidden until a load fails again.
                if (!swipeRefreshLayout.isEnabled()) progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // new Handler() binds to the looper of the calling thread, which for these callers
                // is the main thread, so get() and its view updates run there.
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

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    /**
     * Sends the load request when updateFlag is "1"; any other value calls parse(null) so the
     * cached file is drawn. A reply succeeds only when its body parses as a JSON object, which is
     * then written to the cache file and drawn at once.
     */
    private void get() {
        try {
            if (updateFlag.equals("1")) {
                // Request body: "on"="2", both ids (either may be empty) and the app's versionCode
                // as a string; getParams() below hands this object to Network.getParameters to
                // build the POST parameter map.
                final JSONObject json = new JSONObject();
                json.put("on", "2");
                json.put("gid", gameId);
                json.put("tid", ticketId);
                json.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

                // Volley delivers both listeners on the main thread, so they change views
                // directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body, an HTML page detected by "DOCTYPE", or the literal
                            // "0" all count as failure. Network.isOnline then chooses the network
                            // or the server error text for the retry button, and loading is
                            // released so retry can start a new load.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                    else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                    else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                    else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                    else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                }
                            } else {
                                // Parsing comes before the write, so a body that is not a JSON
                                // object goes to the catch below with the retry text and leaves
                                // the old cache file untouched.
                                JSONObject json = new JSONObject(response.trim());
                                // The file name follows the same precedence as in onViewCreated,
                                // so a later parse(null) for this fragment reads exactly what was
                                // written here.
                                if (!Util.isNull(ticketId)) Util.writeFile(getContext(), "sp_ti_" + ticketId + ".json", json.toString());
                                else {
                                    if (!Util.isNull(gameId)) Util.writeFile(getContext(), "sp_ga_" + gameId + ".json", json.toString());
                                    else Util.writeFile(getContext(), "sp_ga_ja_de.json", json.toString());
                                }
                                // The fresh object is drawn directly; with updateFlag still "1",
                                // parse() does not start another request at its end.
                                parse(json);
                            }
                        } catch (Exception e) {
                            // Parse or write failures show the generic retry text instead of a
                            // network or server message.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                            } catch (Exception e1) { }
                        }
                    }
                }, new Response.ErrorListener() {
                    // Transport failures, including timeouts and HTTP error statuses reported by
                    // Volley, get the same handling as an unusable body: a network or server
                    // message on the retry button and loading released.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                            }
                        } catch (Exception e) {
                            // Failures inside the error handling fall back to a toast and a
                            // tracking entry.
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                            } catch (Exception e1) { }
                        }
                    }
                }) {
                    // Volley asks for the parameters when it builds the request body; the map
                    // comes from the JSON object prepared above.
                    @Override
                    protected Map<String, String> getParams() { return Network.getParameters(getContext(), json); }
                };

                // The queue is created on first use and shared with active(), delete(),
                // getSportTicketCount() and liveScoreMatch().
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
                // A negative maximum retry count leaves Volley no retry, so a failed attempt goes
                // straight to the error listener; the zero initial timeout is passed on as given.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else parse(null);
        } catch (Exception e) {
            // Failures before the request is queued, such as building the JSON or reading the
            // package info, show a toast and a tracking entry.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                else if (!Util.isNull(gameId)) new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
            } catch (Exception e1) { }
        }
    }

    /**
     * One Item per "fo" entry, rebuilt on every parse(); the Adapter, the deadline runnable,
     * liveScore() and setScore() all read this same list.
     */
    private ArrayList<Item> items;

    /**
     * Game type label from "tyt", shown in the header and passed to the reward dialogs.
     */
    private String typeText;
    /**
     * Game type number from "typ"; the value 1 enables the ticket list, all-tickets and winners
     * buttons after the deadline, 1 and 2 open the web edit page, and 3 or 4 hide the edit button.
     */
    private int typeParent;

    /**
     * Reward table from "res"; its first entry fills the header amounts and the whole array is
     * passed as a string to the reward dialog and SportRewardList.
     */
    private JSONArray rewards;

    /**
     * Match entries from "fo"; its length is the match count shown as "/N" and passed as "tsc".
     */
    private JSONArray forms;
    /**
     * Ticket status from "st", empty when absent; "1" shows the active label, and "2" enables
     * activation before the deadline and deletion at any time.
     */
    private String status;

    /**
     * Header countdown label written by countDownTimer.
     */
    private TextView endDate;
    /**
     * Match grid; the per-match countdown reads its children by index.
     */
    private CustomGridView gridView;
    /**
     * Row binder; liveScoreMatch() calls notifyDataSetChanged() on it after each live update.
     */
    private Adapter adapter;

    /**
     * Milliseconds left until "edt", measured against Util.getGMT() once per parse. A positive
     * value keeps the header countdown and the edit and activate buttons; zero or less brings the
     * score panel, the embedded reward list and, on the full screen, live polling.
     */
    private long deadline;
    /**
     * Cost type from "cty": 2 selects the coin_v1 image and can add the fine to the delete
     * message, 3 selects gem_v1, and other values leave the image from the layout.
     */
    private int costType;

    /**
     * Draws one game or ticket object, read from the cache file when the argument is null, and
     * starts the timers and polling that depend on it. A missing required field throws and shows
     * the retry button; the progress, refresh and loading cleanup at the end runs on success and
     * failure, and an updateFlag of "2" then starts a server refresh.
     */
    private void parse(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                String s;
                if (!Util.isNull(ticketId)) {
                    s = Util.readFile(getContext(), "sp_ti_" + ticketId + ".json");
                } else if (!Util.isNull(gameId)) {
                    s = Util.readFile(getContext(), "sp_ga_" + gameId + ".json");
                } else {
                    s = Util.readFile(getContext(), "sp_ga_ja_de.json");
                }
                // An empty cache cannot be drawn, so the load turns into a server request:
                // updateFlag becomes "1" and loading is released first, because update() ignores
                // calls while it is set. The early return skips the cleanup below, which the new
                // load performs.
                if (Util.isNull(s)) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                }
                jsonObject = new JSONObject(s);
            }
            // gameId is refreshed from every response, so in ticket mode the game id becomes known
            // here and is used by tracking, dialogs and getSportTicketCount().
            gameId = jsonObject.getString("gid");
            typeParent = jsonObject.getInt("typ");
            typeText = jsonObject.getString("tyt");
            gameCode = jsonObject.getString("gc");
            costType = jsonObject.getInt("cty");
            // Remaining milliseconds: for example an "edt" 90,061,000 larger than Util.getGMT()
            // gives a deadline of 90,061,000, which the timer below shows as "01 day, 01:01:01".
            deadline = jsonObject.getLong("edt") - Util.getGMT();
            // "st" is optional; the empty default fails every status check, which hides activation
            // and leaves deletion to the deadline test.
            status = jsonObject.has("st") ? jsonObject.getString("st") : "";
            forms = jsonObject.getJSONArray("fo");
            rewards = jsonObject.getJSONArray("res");
            // Both fonts are loaded from assets on every parse; the black face is used for labels
            // and the regular face only for the win message.
            Typeface blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
            TextView t;
            RelativeLayout r;
            Button b;
            t = (this.view.findViewById(R.id.nap_ty));
            t.setText(typeText);
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.nap_co));
            t.setText(gameCode);
            t.setTypeface(blackTypeface);
            endDate = (this.view.findViewById(R.id.dl));
            endDate.setTypeface(blackTypeface);
            // The header countdown exists only while the deadline lies ahead; the previous timer
            // is cancelled first so a refresh replaces it instead of adding a second one.
            if (deadline > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Counts down the whole remaining time in one-second ticks, measured from when
                // this parse runs.
                countDownTimer = new CountDownTimer(deadline, 1000) {
                    public void onTick(long millisUntilFinished) {
                        try {
                            // Despite its name, this holds whole seconds. Example: 200,000 s is 2
                            // days (172,800 s) plus 27,200 s, which is 7 h, 33 min and 20 s, shown
                            // as "02 days, 07:33:20"; exactly one whole day uses the singular
                            // "day".
                            long millis = millisUntilFinished / 1000;
                            String spendTimeText;
                            if (millis / 86400 == 1) {
                                spendTimeText = String.format("%02d day, %02d:%02d:%02d", millis / 86400, (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            } else if (millis / 86400 > 0) {
                                spendTimeText = String.format("%02d days, %02d:%02d:%02d", millis / 86400, (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            } else {
                                // Under one day only hh:mm:ss is shown: 3,661 s becomes
                                // "01:01:01".
                                spendTimeText = String.format("%02d:%02d:%02d", (millis % 86400) / 3600, ((millis % 86400) % 3600) / 60, ((millis % 86400) % 3600) % 60);
                            }
                            endDate.setText(spendTimeText);
                        } catch (Exception ignored) {
                        }
                    }

                    // When the deadline passes the screen must switch to its result layout, so the
                    // data is fetched again from the server instead of the cache.
                    public void onFinish() {
                        updateFlag = "1";
                        update();
                    }
                }.start();
                endDate.setVisibility(View.VISIBLE);
            } else {
                endDate.setVisibility(View.GONE);
            }
            // "de" is required; a missing key throws and shows the retry button.
            t = (this.view.findViewById(R.id.de));
            t.setText(jsonObject.getString("de"));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.ret));
            t.setTypeface(blackTypeface);
            // Tapping the reward panel opens SportRewardListDialogFragment with the game id, type
            // label, code, match count as "tsc" and the reward table as a JSON string; bu_re below
            // opens the same dialog with the same bundle.
            r = (this.view.findViewById(R.id.rep));
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment fragment = new SportRewardListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // The first reward entry fills the header, so an empty "res" array throws here and the
            // whole parse fails into the retry button.
            JSONObject jsonObjectRewardTemp = rewards.getJSONObject(0);
            t = (this.view.findViewById(R.id.re_ge));
            // Each amount is shown only when positive: "ge" drives re_ge and its parent re_gep,
            // "co" drives re_co and re_cop.
            if (jsonObjectRewardTemp.getDouble("ge") > 0) {
                t.setText(Util.format(jsonObjectRewardTemp.getDouble("ge")));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.re_gep).setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.re_pl));
            // The re_pl separator appears only when both amounts are positive: ge 10 and co 5 show
            // both parts with it between, while ge 0 and co 5 show only the co part.
            if (jsonObjectRewardTemp.getDouble("ge") > 0 && jsonObjectRewardTemp.getDouble("co") > 0) {
                t.setTypeface(blackTypeface);
                t.setVisibility(View.VISIBLE);
            } else {
                t.setVisibility(View.GONE);
            }
            t = (this.view.findViewById(R.id.re_co));
            if (jsonObjectRewardTemp.getDouble("co") > 0) {
                t.setText(Util.format(jsonObjectRewardTemp.getDouble("co")));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
            } else {
                this.view.findViewById(R.id.re_cop).setVisibility(View.GONE);
            }
            // Second entry point to the same reward dialog as the rep panel; both listeners build
            // the same bundle.
            t = (this.view.findViewById(R.id.bu_re));
            t.setTypeface(blackTypeface);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gid", gameId);
                        bundle.putString("tyt", typeText);
                        bundle.putString("gc", gameCode);
                        bundle.putString("tsc", Integer.toString(forms.length()));
                        bundle.putString("res", rewards.toString());
                        SportRewardListDialogFragment fragment = new SportRewardListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportRewardListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Reward List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Reward List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // bo1, like bo3 and the other full-screen controls below, is shown only when
            // dialogFlag is "0".
            this.view.findViewById(R.id.bo1).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            // Menu toggling differs by mode: a ticket keeps bo2 visible and toggles bus, a game
            // keeps bus visible and toggles bo2.
            ImageView menuButton = this.view.findViewById(R.id.bu_me);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!Util.isNull(ticketId)) {
                            view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = (view.findViewById(R.id.bus));
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
                            RelativeLayout relativeLayout = (view.findViewById(R.id.bo2));
                            if (relativeLayout.getVisibility() == View.GONE) {
                                relativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }
                        }
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Menu");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Menu");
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
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Menu - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // Opens the how-to-play tutorial; this tap logs with category "8" and gameId whatever
            // the mode.
            ImageView questionButton = this.view.findViewById(R.id.bu_qu);
            questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TutorialHowToPlayDialogFragment fragment = new TutorialHowToPlayDialogFragment();
                        fragment.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Question");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Question - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            this.view.findViewById(R.id.bo3).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            // Picks saved by savePhotocol() in game mode, one character per match; empty when
            // nothing was saved.
            String ph = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
            // A fresh list per parse, so state held in the previous Items (live results,
            // decremented deadlines, scores) is replaced by the response.
            items = new ArrayList<>();
            // Builds one Item per entry with a 1-based row. The entry's own deadline is "dat"
            // minus Util.getGMT(); state and result come from "stt" and "res" only when "st" is
            // "5", otherwise an empty state and an empty JSONObject.
            for (int i = 0; i < forms.length(); i++) {
                JSONObject jsonObjectForm = forms.getJSONObject(i);
                // The pick for match i is character i of the response's "ph" when present;
                // otherwise character i of the saved picks, but only when their length equals the
                // match count. Example: three matches and saved "124" give picks "1", "2" and "4";
                // saved "12" gives "" for all three.
                items.add(new Item((i + 1), jsonObjectForm.getString("sp"), jsonObjectForm.getString("spt"), jsonObjectForm.getString("tp"), jsonObjectForm.getString("mid"), jsonObjectForm.getString("ty"), jsonObjectForm.getString("tyt"), jsonObjectForm.getString("pe"), jsonObjectForm.getString("pet"), jsonObjectForm.getString("exty"), jsonObjectForm.getString("extyt"), jsonObjectForm.getString("exva"), jsonObjectForm.getString("ho"), jsonObjectForm.getString("gu"), jsonObjectForm.getLong("dat") - Util.getGMT(), jsonObjectForm.getString("st").equals("5") ? jsonObjectForm.getString("stt") : "", jsonObjectForm.getString("st").equals("5") && jsonObjectForm.has("res") ? jsonObjectForm.getJSONObject("res") : new JSONObject(), jsonObject.has("ph") ? Character.toString(jsonObject.getString("ph").charAt(i)) : forms.length() != ph.length() ? "" : Character.toString(ph.charAt(i))));
            }
            // The grid gets a fresh Adapter over the new list on every parse.
            gridView = (view).findViewById(R.id.li);
            adapter = new Adapter(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter);
            // Any previous per-match loop is stopped first, so repeated parses never leave two
            // loops decrementing the same Items.
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            // Counts down every match deadline once per second
            deadlineHandler = new Handler();
            // Each tick lowers every Item's deadline by 1000 ms, then rewrites the dl text of the
            // grid child at the same index. Items without a child view are still decremented, so
            // their text is right when the Adapter next binds them.
            deadlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                            if (gridView.getChildAt(i) != null) {
                                TextView textView = gridView.getChildAt(i).findViewById(R.id.dl);
                                // Rows with a state other than "-" or with an expired deadline
                                // show no countdown, matching the Adapter's rule for the same
                                // label.
                                if (Util.isNull(items.get(i).getState()) || items.get(i).getState().equals("-")) {
                                    if (items.get(i).getDeadline() > 0) {
                                        long millis = items.get(i).getDeadline() / 1000;
                                        // Unlike the header, days drop the clock part: 90,061 s
                                        // shows "01 day", 200,000 s "02 days", and 3,661 s
                                        // "01:01:01".
                                        textView.setText(millis / 86400 == 1 ? String.format("%02d day", (millis / 86400)) : millis / 86400 > 0 ? String.format("%02d days", (millis / 86400)) : String.format("%02d:%02d:%02d", ((millis % 86400) / 3600), (((millis % 86400) % 3600) / 60), (((millis % 86400) % 3600) % 60)));
                                    } else {
                                        textView.setText("");
                                    }
                                } else {
                                    textView.setText("");
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The loop reposts itself only while the field is set; onStop() and the next
                    // parse() clear it, and a failure inside one tick does not stop the next one.
                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
            t = (this.view.findViewById(R.id.cot));
            t.setTypeface(blackTypeface);
            ImageView imageView = (this.view.findViewById(R.id.coi));
            // Other cost types keep the image defined in the layout.
            switch (costType) {
                case 2:
                    imageView.setImageResource(R.drawable.coin_v1);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.gem_v1);
                    break;
            }
            t = (this.view.findViewById(R.id.co));
            // Amount shown next to the cost: when the response has "ph", or the saved picks match
            // the match count, Util.getAmount receives those picks, true and "fr", and its result
            // is parsed as a double and formatted; otherwise "0" is shown.
            t.setText(jsonObject.has("ph") || forms.length() == ph.length() ? Util.format(Double.parseDouble(Util.getAmount(jsonObject.has("ph") ? jsonObject.getString("ph") : ph, true, jsonObject.getDouble("fr")))) : "0");
            t.setTypeface(blackTypeface);
            // The cost panel cop is shown only for a ticket.
            this.view.findViewById(R.id.cop).setVisibility(!Util.isNull(ticketId) ? View.VISIBLE : View.GONE);
            t = (this.view.findViewById(R.id.sct));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.sc));
            // The final score from "sc" is filled only for a ticket after the deadline; otherwise
            // sc keeps its previous text until setScore() writes it.
            if (!Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("sc")) {
                t.setText(jsonObject.getString("sc"));
            }
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.tsc));
            // Total shown next to the score, e.g. 12 matches give "/12".
            t.setText("/" + Integer.toString(forms.length()));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.lsc));
            t.setTypeface(blackTypeface);
            t = (this.view.findViewById(R.id.ltsc));
            t.setTypeface(blackTypeface);
            // The score panel scp follows the same rule as the sc text above: ticket mode and
            // deadline passed.
            this.view.findViewById(R.id.scp).setVisibility((!Util.isNull(ticketId) && deadline <= 0) ? View.VISIBLE : View.GONE);
            // Contact button: with a stored "uc" preference it opens MessageList; otherwise, in
            // game mode it first saves the current picks, then opens Connect with "in"="2". Saving
            // first lets the next parse() restore the picks after the user comes back.
            ImageView contactButton = (this.view.findViewById(R.id.bu_cu));
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                            // commitAllowingStateLoss() lets the transaction run even after the
                            // activity state was saved, at the cost of losing it if that state is
                            // later restored.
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
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Contact Us");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Contact Us - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            contactButton.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
            // Ticket-only header: status label in #FFCC00 for "1" and #666666 otherwise, the
            // ticket code from "tc" with a "#" prefix, and bo2 opened so the ticket panel starts
            // visible.
            if (!Util.isNull(ticketId)) {
                t = (this.view.findViewById(R.id.st));
                t.setText(status.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
                t.setTypeface(blackTypeface);
                t.setTextColor(Color.parseColor(status.equals("1") ? "#FFCC00" : "#666666"));
                t.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
                t = (this.view.findViewById(R.id.tc));
                // "tc" is read only in ticket mode, so game responses do not need it.
                t.setText("#" + jsonObject.getString("tc"));
                t.setTypeface(blackTypeface);
                this.view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
            }
            // The sound toggle exists only on the full screen after the deadline. It flips the
            // "ga_so" preference between "1" and "0" (default "1"), which the Adapter reads before
            // playing the score-change sound.
            ImageView soundButton = (this.view.findViewById(R.id.bu_so));
            if (dialogFlag.equals("0") && deadline <= 0) {
                soundButton.setImageResource(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1") ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            boolean value = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1");
                            // commit() writes synchronously and returns whether it succeeded; the
                            // icon flips only on success, and a failed write shows a toast
                            // instead, so icon and preference stay in step.
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_so", value ? "0" : "1").commit()) {
                                soundButton.setImageResource(!value ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound - Error Shared Preferences");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Sound - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                soundButton.setVisibility(View.VISIBLE);
            } else {
                soundButton.setVisibility(View.GONE);
            }
            // Edit is offered on the full screen for a ticket whose deadline is still ahead and
            // whose game type is neither 3 nor 4.
            b = (this.view.findViewById(R.id.bu_ed));
            b.setTypeface(blackTypeface);
            if (dialogFlag.equals("0") && typeParent != 3 && typeParent != 4 && !Util.isNull(ticketId) && deadline > 0) {
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // popBackStack() is asynchronous, so getActivity() and getContext()
                            // are still available below. Types 1 and 2 then open a SiteWebView on
                            // a "url" built from the ticket id; type 1 also sets the drawer menu
                            // selection.
                            getActivity().getSupportFragmentManager().popBackStack();
                            if (typeParent == 1 || typeParent == 2) {
                                if (typeParent == 1) {
                                    Drawer.setMenu(getActivity(), R.id.qme_sp_ga_ja);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/sport/game/?tid=" + ticketId);
                                SiteWebView fragment = new SiteWebView();
                                fragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Edit");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Edit - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                b.setVisibility(View.VISIBLE);
            } else {
                b.setVisibility(View.GONE);
            }
            Button activeButton = (this.view.findViewById(R.id.bu_ac));
            activeButton.setText(getResources().getString(R.string.active));
            activeButton.setTypeface(blackTypeface);
            // Activation is offered on the full screen for a ticket that is still before its
            // deadline and has status "2".
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
                activeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm first; the request only starts from the positive button.
                        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                try {
                                    dialogInterface.dismiss();
                                    // The enabled state is the in-flight guard: a second
                                    // confirmation while a request runs returns here without
                                    // sending again, and the reply and error branches of active()
                                    // enable the button again.
                                    if (!activeButton.isEnabled()) {
                                        return;
                                    }
                                    activeButton.setEnabled(false);
                                    activeButton.setText(getResources().getString(R.string.active));
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
                                    // The loading dialog is stored in the field so active()'s
                                    // listeners and onStop() can dismiss it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    builder.setView(inflater.inflate(R.layout.loading, null));
                                    dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // An offline device is caught before any request is queued:
                                    // the toast explains it, the button is enabled again and the
                                    // dialog closed.
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        activeButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                                        return;
                                    }
                                    active();
                                } catch (Exception e) {
                                    try {
                                        // After an exception the button reads retry and is
                                        // enabled, so the user can confirm again.
                                        activeButton.setText(getResources().getString(R.string.retry));
                                        activeButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel only closes the confirmation and logs it; the button state is
                            // unchanged.
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel");
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).show();
                    }
                });
                activeButton.setVisibility(View.VISIBLE);
            } else {
                activeButton.setVisibility(View.GONE);
            }
            Button deleteButton = (view).findViewById(R.id.bu_de);
            deleteButton.setText(getResources().getString(R.string.delete));
            deleteButton.setTypeface(blackTypeface);
            // Delete is offered on the full screen for a ticket that is either before its deadline
            // or has status "2".
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && (deadline > 0 || status.equals("2"))) {
                // The fine is read once per parse from the "defi" preference (default "0") and
                // captured by the listener.
                String deleteFine = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("defi", "0");
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message choice: with cost type 2, status "1" and a positive fine,
                        // sport_ticket_deleteMessage2 is shown with every "coinValue" replaced by
                        // the fine, e.g. "defi" "50" puts 50 into the text; otherwise
                        // sport_ticket_deleteMessage1.
                        new AlertDialog.Builder(getContext()).setMessage(costType == 2 && status.equals("1") && Double.parseDouble(deleteFine) > 0 ? getResources().getString(R.string.sport_ticket_deleteMessage2).replaceAll("coinValue", deleteFine) : getResources().getString(R.string.sport_ticket_deleteMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                try {
                                    dialogInterface.dismiss();
                                    // Same enabled-state guard as activation: only one delete
                                    // request is sent until a reply or failure enables the button
                                    // again.
                                    if (!deleteButton.isEnabled()) {
                                        return;
                                    }
                                    deleteButton.setEnabled(false);
                                    deleteButton.setText(getResources().getString(R.string.delete));
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    builder.setView(inflater.inflate(R.layout.loading, null));
                                    dialog = builder.create();
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // Offline is detected before queuing, so no request is sent
                                    // and the button is usable again at once.
                                    if (!Network.isOnline(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        deleteButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Network");
                                        return;
                                    }
                                    // On success delete() leaves this screen; failures put retry
                                    // text on the button.
                                    delete();
                                } catch (Exception e) {
                                    try {
                                        deleteButton.setText(getResources().getString(R.string.retry));
                                        deleteButton.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Cancel");
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Cancel - Error: " + e.getMessage());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }).show();
                    }
                });
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            Button joinedAllButton = this.view.findViewById(R.id.bu_ga_tl);
            joinedAllButton.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_list_all)));
            joinedAllButton.setTypeface(blackTypeface);
            // The all-tickets list appears only on the full screen, for game type 1 in game mode
            // after the deadline, and only when the response has "gatl" equal to "1".
            if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("gatl") && jsonObject.getString("gatl").equals("1")) {
                joinedAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("gid", gameId);
                            SportAllTicketListDialogFragment fragment = new SportAllTicketListDialogFragment();
                            fragment.setArguments(bundle);
                            fragment.show(getActivity().getSupportFragmentManager(), "SportAllTicketListDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click All Ticket List");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click All Ticket List - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                joinedAllButton.setVisibility(View.VISIBLE);
            } else {
                joinedAllButton.setVisibility(View.GONE);
            }
            Button winnerCountButton = this.view.findViewById(R.id.bu_wi_tl);
            winnerCountButton.setText(Html.fromHtml(getResources().getString(R.string.winnerList)));
            winnerCountButton.setTypeface(blackTypeface);
            // The winner list uses the same dialog as the all-tickets list, gated by "witl"
            // instead of "gatl", and adds "sc"="-1" to its arguments.
            if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && jsonObject.has("witl") && jsonObject.getString("witl").equals("1")) {
                winnerCountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("gid", gameId);
                            bundle.putString("sc", "-1");
                            SportAllTicketListDialogFragment fragment = new SportAllTicketListDialogFragment();
                            fragment.setArguments(bundle);
                            fragment.show(getActivity().getSupportFragmentManager(), "SportAllTicketListDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Winner Ticket List");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Winner Ticket List - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                winnerCountButton.setVisibility(View.VISIBLE);
            } else {
                winnerCountButton.setVisibility(View.GONE);
            }
            // Ticket list for the game code; its listener is always set, while its visibility is
            // decided below and may be overwritten later by getSportTicketCount().
            Button b2 = (this.view.findViewById(R.id.bu_tl));
            b2.setText(Html.fromHtml(getResources().getString(R.string.ticketList)));
            b2.setTypeface(blackTypeface);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("gc", gameCode);
                        SportTicketListDialogFragment fragment = new SportTicketListDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getSupportFragmentManager(), "SportTicketListDialogFragment");
                        if (!Util.isNull(ticketId)) {
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Ticket List");
                        } else {
                            new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Ticket List");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Ticket List - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Ticket List - Error: " + e.getMessage());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // Initial visibility: full screen, game type 1, deadline passed and a positive "foco".
            b2.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && jsonObject.has("foco") && jsonObject.getLong("foco") > 0 ? View.VISIBLE : View.GONE);
            // The same conditions ask the server for the current ticket count, whose reply may
            // change the visibility set just above.
            if (dialogFlag.equals("0") && typeParent == 1 && deadline <= 0) {
                getSportTicketCount();
            }
            // A ticket waiting for activation opens the bus panel straight away, as the menu
            // button would, so its actions need no menu tap.
            if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
                view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
            }
            // Win panel: shown on the full screen when "reco" or "rege" is positive. Its text
            // requires "sc": every "scoreValue" in sport_ticket_winText becomes that score wrapped
            // in a #FFCC00 font tag, rendered through Html.fromHtml.
            if (dialogFlag.equals("0") && ((jsonObject.has("reco") && jsonObject.getDouble("reco") > 0) || (jsonObject.has("rege") && jsonObject.getDouble("rege") > 0))) {
                t = (this.view.findViewById(R.id.wi_te1));
                t.setTypeface(blackTypeface);
                t = (this.view.findViewById(R.id.wi_te2));
                t.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_winText).replaceAll("scoreValue", "<font color='#FFCC00'>" + jsonObject.getString("sc") + "</font>")));
                t.setTypeface(regularTypeface);
                view.findViewById(R.id.wi).setVisibility(View.VISIBLE);
            }
            // After the deadline the reward list is embedded in the res container as a child
            // fragment; replace() swaps out the one added by an earlier parse.
            if (dialogFlag.equals("0") && deadline <= 0) {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gameId);
                bundle.putString("tyt", typeText);
                bundle.putString("gc", gameCode);
                bundle.putString("tsc", Integer.toString(forms.length()));
                bundle.putString("res", rewards.toString());
                SportRewardList fragment = new SportRewardList();
                fragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(R.id.res, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            // Live polling runs only on the full screen after the deadline: one round now, then
            // every 5000 ms. A previous loop is stopped first so refreshes do not multiply the
            // polling.
            if (dialogFlag.equals("0") && deadline <= 0) {
                liveScore();
                if (liveScoreHandler != null) {
                    liveScoreHandler.removeCallbacksAndMessages(null);
                    liveScoreHandler = null;
                }
                liveScoreHandler = new Handler();
                liveScoreHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Ticks arriving while resume is "0" still repost but send no
                            // requests.
                            if (resume.equals("1")) {
                                liveScore();
                            }
                        } catch (Exception ignored) {
                        }
                        if (liveScoreHandler != null) {
                            liveScoreHandler.postDelayed(this, 5000);
                        }
                    }
                }, 5000);
            }
            // Prompt requested by the "ac" argument: shown after drawing when the ticket is still
            // before its deadline with status "2", and it runs the same confirm, guard,
            // loading-dialog and offline steps as the activate button.
            if (active.equals("1") && deadline > 0 && status.equals("2")) {
                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage2)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        try {
                            dialogInterface.dismiss();
                            // activeButton is hidden when dialogFlag is not "0", but its enabled
                            // state still serves as the in-flight guard.
                            if (!activeButton.isEnabled()) {
                                return;
                            }
                            activeButton.setEnabled(false);
                            activeButton.setText(getResources().getString(R.string.active));
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            builder.setView(inflater.inflate(R.layout.loading, null));
                            dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                activeButton.setEnabled(true);
                                dialog.dismiss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                                return;
                            }
                            active();
                        } catch (Exception e) {
                            try {
                                activeButton.setText(getResources().getString(R.string.retry));
                                activeButton.setEnabled(true);
                                dialog.dismiss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.cancel();
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Cancel - Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }).show();
            }
            // Resetting here makes the prompt a one-time event; a later refresh or onStart reload
            // does not ask again.
            active = "0";
            // Saved picks are cleared once this parse has copied them into the Items, so they
            // apply to one draw only; in game mode onStop() or the contact button saves them
            // again.
            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();
            // The content container rl becomes visible only after a complete draw, and the retry
            // button is hidden.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            // A failed draw shows retry with the generic text; content from an earlier parse stays
            // on screen.
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception ignored) {
            }
        }
        // Runs after both the successful draw and the catch above, but not after the early return
        // for an empty cache.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            // A "2" from Util.checkFile means the cache is drawn first and a server request
            // follows: get() calls parse(null), then this branch sets "1" and update() sends the
            // request, whose reply is drawn over the cached data.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the picks currently shown in the grid under the "ph" preference so the next parse()
     * can restore them in game mode.
     */
    private void savePhotocol() {
        try {
            // Util.getPhotocol is given the grid and #FFCC00, the text colour the Adapter uses for
            // picked options.
            String ph = Util.getPhotocol(gridView, "#FFCC00");
            // Saved only when the result is non-empty, not "0", and contains at least one of the
            // digits 1 to 7, the pick codes the Adapter highlights; e.g. "0000" is not saved while
            // "0201" is.
            if (!Util.isNull(ph) && !ph.equals("0") && (ph.contains("1") || ph.contains("2") || ph.contains("3") || ph.contains("4") || ph.contains("5") || ph.contains("6") || ph.contains("7"))) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", 0).edit();
                editor.putString("ph", ph).apply();
            }
        } catch (Exception e) { }
    }

    /**
     * Sends the activation request for ticketId and acts on the text reply. The caller has already
     * disabled the button and shown the loading dialog; each reply and error branch dismisses that
     * dialog and enables bu_ac again.
     */
    private void active() {
        try {
            final JSONObject parameters = new JSONObject();
            // Request body: "on"="5" and the ticket id, turned into POST parameters by
            // Network.getParameters.
            parameters.put("on", "5");
            parameters.put("tid", ticketId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Looked up through the saved root view, so it is the same bu_ac that parse()
                    // configured.
                    final Button bu_ac = (Button) view.findViewById(R.id.bu_ac);
                    try {
                        dialog.dismiss();
                        switch (response.trim()) {
                            // "1": activation succeeded, so updateFlag "1" makes update() fetch
                            // the ticket from the server to show its new status, and Drawer.get is
                            // called with the context and activity.
                            case "1":
                                bu_ac.setEnabled(true);
                                updateFlag = "1";
                                update();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Success");
                                break;
                            // "3": shows the sport_errorGame toast and leaves the button enabled
                            // with retry text.
                            case "3":
                                final Toast toast_ge = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast_ge.getView().setBackgroundResource(R.drawable.toast);
                                toast_ge.setGravity(Gravity.CENTER, 0, 0);
                                toast_ge.show();
                                bu_ac.setText(getResources().getString(R.string.retry));
                                bu_ac.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Game");
                                break;
                            // "4": opens a SiteWebView on a "url" built from the ticket id, added
                            // to the back stack under the name "Gateway"; the button is enabled
                            // again.
                            case "4":
                                bu_ac.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/ga/?eidty=1&eid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Gateway");
                                break;
                            // Any other reply, including an empty one, is treated as a failure
                            // with retry text.
                            default:
                                bu_ac.setText(getResources().getString(R.string.retry));
                                bu_ac.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                                break;
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu_ac.setText(getResources().getString(R.string.retry));
                            bu_ac.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                // Transport failures behave like an unknown reply: dialog closed, retry text,
                // button enabled.
                final Button bu_ac = (Button) view.findViewById(R.id.bu_ac);
                try {
                    dialog.dismiss();
                    bu_ac.setText(getResources().getString(R.string.retry));
                    bu_ac.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                }
                catch (Exception e) {
                    try {
                        bu_ac.setText(getResources().getString(R.string.retry));
                        bu_ac.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                    }
                    catch (Exception i) { }
                }
            }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            // Same no-retry policy as the main load, so a failed activation is reported once and
            // left to the user to retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                final Toast toast_er = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast_er.getView().setBackgroundResource(R.drawable.toast);
                toast_er.setGravity(Gravity.CENTER, 0, 0);
                toast_er.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    /**
     * Sends the delete request for ticketId with the current status; on success this screen is
     * popped, on failure the delete button shows retry.
     */
    private void delete() {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("tid", ticketId);
            // "st" carries the status this screen was drawn with, next to "on"="7" and the ticket
            // id.
            parameters.put("st", status);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    final Button bu_de = (Button) view.findViewById(R.id.bu_de);
                    try {
                        dialog.dismiss();
                        switch (response.trim()) {
                            // "1": the ticket is gone, so the fragment leaves the back stack and
                            // Drawer.get is called; this screen is not reloaded.
                            case "1":
                                bu_de.setEnabled(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Success");
                                break;
                            // "3": the same sport_errorGame toast as activation; there is no "4"
                            // branch for deletion, so such a reply falls to the default.
                            case "3":
                                final Toast toast_ge = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast_ge.getView().setBackgroundResource(R.drawable.toast);
                                toast_ge.setGravity(Gravity.CENTER, 0, 0);
                                toast_ge.show();
                                bu_de.setText(getResources().getString(R.string.retry));
                                bu_de.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Game");
                                break;
                            default:
                                bu_de.setText(getResources().getString(R.string.retry));
                                bu_de.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                                break;
                        }
                    }
                    catch (Exception e) {
                        try {
                            bu_de.setText(getResources().getString(R.string.retry));
                            bu_de.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                final Button bu_de = (Button) view.findViewById(R.id.bu_de);
                try {
                    dialog.dismiss();
                    bu_de.setText(getResources().getString(R.string.retry));
                    bu_de.setEnabled(true);
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                }
                catch (Exception e) {
                    try {
                        bu_de.setText(getResources().getString(R.string.retry));
                        bu_de.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                    }
                    catch (Exception i) { }
                }
            }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                final Toast toast_er = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast_er.getView().setBackgroundResource(R.drawable.toast);
                toast_er.setGravity(Gravity.CENTER, 0, 0);
                toast_er.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    /**
     * Asks the server for the game's ticket count and uses it only to show or hide the ticket list
     * button. Failures are logged or ignored, so the visibility parse() set from "foco" stays.
     */
    private void getSportTicketCount() {
        try {
            final JSONObject parameters = new JSONObject();
            // Request body: "on"="10" and the game id from the last parse.
            parameters.put("on", "10");
            parameters.put("gid", gameId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only a body that is not empty, not HTML, not "0" and not "-1" changes
                        // the button: "7" shows it, while "0" leaves whatever parse() chose. A
                        // non-numeric body throws in Long.parseLong and is only logged.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0") && !response.trim().equals("-1")) {
                            Button bu_tl = (Button) view.findViewById(R.id.bu_tl);
                            // The other conditions repeat those in parse(), and the count takes
                            // the place of "foco" as the deciding number.
                            bu_tl.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && Long.parseLong(response.trim()) > 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                    catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                            else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    /**
     * Starts one live score request for every match not marked "FT" in any letter case; finished
     * matches are no longer polled.
     */
    private void liveScore() {
        try {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                // getState() is not null here: the constructor receives "stt" or "", and
                // setState() receives getString() results.
                if (!item.getState().equalsIgnoreCase("FT")) liveScoreMatch(item);
            }
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    /**
     * Fetches the JSON for one match with a GET built from the item's sport and match id and, when
     * the reply carries a state, copies it into the Item and redraws the grid.
     */
    private void liveScoreMatch(final Item item) {
        try {
            // Empty parameter object; only getParams() below uses it.
            final JSONObject parameters = new JSONObject();

            // The request path is built from getSport() and getMatchId(), so every Item needs
            // both.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/data16/sport/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json",
                new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Empty, HTML and "0" replies are ignored, and so are results whose "st"
                        // is "0", leaving the Item as it was.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject result = new JSONObject(response.trim());
                            if (!result.getString("st").equals("0")) {
                                // The stored result also carries the match id; the Adapter reads
                                // scores from this object with keys such as "sc_p0_t1".
                                result.put("mid", item.getMatchId());
                                item.setState(result.getString("stt"));
                                // Minute text gets an apostrophe, e.g. "mi" "67" becomes "67'",
                                // and is empty when "mi" is missing or empty.
                                item.setMinute(result.has("mi") && !Util.isNull(result.getString("mi")) ? result.getString("mi") + "'" : "");
                                item.setResult(result);
                                // notifyDataSetChanged() makes the grid rebind its rows, and
                                // getView() recomputes each Item's hit or miss score from the new
                                // result.
                                adapter.notifyDataSetChanged();
                                // Only a ticket has picks to score, so the running totals are
                                // updated in ticket mode only.
                                if (!Util.isNull(ticketId)) setScore();
                            }
                        }
                    }
                    catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                            else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                        }
                        catch (Exception i) { }
                    }
                }
            }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { }}) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                else new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
            }
            catch (Exception i) { }
        }
    }

    /**
     * Sums the per-match scores written by the Adapter into the live score panel. While any match
     * is not "FT", lsc shows all hits, ltsc the number of matches that have both sc_p0 scores, sc
     * the hits of finished matches, and lscp is visible; once all are "FT", lscp is hidden.
     */
    private void setScore() {
        try {
            boolean flag = false;

            int score = 0;
            int total = 0;
            int ftScore = 0;

            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (!item.getState().equalsIgnoreCase("FT")) flag = true;
                // Item scores are "0" or "1" as set by getView(), so score is the number of hits
                // so far.
                score += Integer.parseInt(item.getScore());
                total += item.getResult().has("sc_p0_t1") && item.getResult().has("sc_p0_t2") ? 1 : 0;
                // ftScore counts only hits in finished matches. Example: A finished and hit, B
                // live and hit, C without a result: score 2, total 2 when A and B have both sc_p0
                // scores, ftScore 1, shown as "2", "/2" and "1".
                ftScore += Integer.parseInt(item.getState().equalsIgnoreCase("FT") ? item.getScore() : "0");
            }

            if (flag) {
                ((TextView) view.findViewById(R.id.lsc)).setText(Integer.toString(score));
                ((TextView) view.findViewById(R.id.ltsc)).setText("/" + Integer.toString(total));
                ((TextView) view.findViewById(R.id.sc)).setText(Integer.toString(ftScore));
                view.findViewById(R.id.lscp).setVisibility(View.VISIBLE);
            }
            else view.findViewById(R.id.lscp).setVisibility(View.GONE);
        }
        catch (Exception e) { }
    }

    /**
     * Binds Items to sport_ticket_item rows. Besides drawing, getView() decides for each pick
     * whether it hit and writes "0" or "1" into the Item's score, which setScore() later sums; it
     * reads ticketId, deadline and dialogFlag from the enclosing fragment.
     */
    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> list) {
            super(context, R.layout.sport_ticket_item, list);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same list the fragment keeps in items, so changes made by liveScoreMatch() and
            // the deadline runnable are seen here.
            arrayList = list;
            // The black font is loaded once per Adapter, and each parse() creates a new Adapter.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            RelativeLayout relativeLayout, stateParent, sc_t1, sc_t2, infoParent;
            LinearLayout linearLayout;
            TextView deadline, state, minute, host, sc_p0_t1, po_t1, extra, photo1, photo2, photo3, sc_p0_t2, po_t2, guest, type;
            View segment1, segment2;
            GifImageView live;
            ImageView info;
        }

        /**
         * Builds or reuses a row, then draws its colours, countdown, teams, scores and options and
         * marks the result; an exception is logged and the row is returned as far as it was drawn.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;

            try {

                // New rows are inflated and their child views cached in a ViewHolder; recycled
                // rows bring theirs from the tag.
                if (view == null) {

                    view = layoutInflater.inflate(R.layout.sport_ticket_item, null);

                    holder = new ViewHolder();

                    holder.linearLayout = view.findViewById(R.id.ll);
                    holder.relativeLayout = view.findViewById(R.id.rl);

                    // The inner layout is chosen once per new row: rl2 in game mode after the
                    // deadline, rl1 otherwise. A recycled row keeps the inner layout it was built
                    // with.
                    holder.relativeLayout.addView(layoutInflater.inflate((Util.isNull(ticketId) && deadline <= 0) ? R.layout.sport_ticket_item_rl2 : R.layout.sport_ticket_item_rl1, null));

                    holder.stateParent = view.findViewById(R.id.stp);
                    holder.deadline = view.findViewById(R.id.dl);
                    holder.live = view.findViewById(R.id.li);
                    holder.state = view.findViewById(R.id.st);
                    holder.minute = view.findViewById(R.id.mi);
                    holder.segment1 = view.findViewById(R.id.se1);
                    holder.host = view.findViewById(R.id.ho);
                    holder.sc_t1 = view.findViewById(R.id.sc_t1);
                    holder.sc_p0_t1 = view.findViewById(R.id.sc_p0_t1);
                    holder.po_t1 = view.findViewById(R.id.po_t1);
                    holder.type = view.findViewById(R.id.ty);
                    holder.extra = view.findViewById(R.id.ex);
                    holder.photo1 = view.findViewById(R.id.ph1);
                    holder.photo2 = view.findViewById(R.id.ph2);
                    holder.photo3 = view.findViewById(R.id.ph3);
                    holder.sc_t2 = view.findViewById(R.id.sc_t2);
                    holder.sc_p0_t2 = view.findViewById(R.id.sc_p0_t2);
                    holder.po_t2 = view.findViewById(R.id.po_t2);
                    holder.guest = view.findViewById(R.id.gu);
                    holder.segment2 = view.findViewById(R.id.se2);
                    holder.infoParent = view.findViewById(R.id.inp);
                    holder.info = view.findViewById(R.id.in);

                    view.setTag(holder);

                } else {

                    holder = (ViewHolder) view.getTag();

                }

                // Every Item holds a JSONObject, empty until data arrives, so missing keys simply
                // fail the has() tests below.
                JSONObject result = arrayList.get(position).getResult();

                // "1" strips the row to its match data: state, segment lines and the info button
                // are hidden.
                if (dialogFlag.equals("1")) {
                    holder.stateParent.setVisibility(View.GONE);
                    holder.segment1.setVisibility(View.GONE);
                    holder.segment2.setVisibility(View.GONE);
                    holder.infoParent.setVisibility(View.GONE);
                }

                // Three layouts for the score and pick cells: game mode after the deadline shows
                // both score boxes and hides extra and the picks; a result with a score shows
                // scores and picks; otherwise the picks appear without scores. In the last two,
                // extra is shown only for types 3 and 7.
                if (Util.isNull(ticketId) && deadline <= 0) {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility(View.GONE);
                    holder.photo1.setVisibility(View.GONE);
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                } else if (result.has("sc_p0_t1") || result.has("sc_p0_t2")) {
                    holder.sc_t1.setVisibility(View.VISIBLE);
                    holder.extra.setVisibility((Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7) ? View.VISIBLE : View.GONE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.sc_t2.setVisibility(View.VISIBLE);
                } else {
                    holder.sc_t1.setVisibility(View.GONE);
                    holder.extra.setVisibility((Integer.parseInt(arrayList.get(position).getType()) == 3 || Integer.parseInt(arrayList.get(position).getType()) == 7) ? View.VISIBLE : View.GONE);
                    holder.photo1.setVisibility(View.VISIBLE);
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.sc_t2.setVisibility(View.GONE);
                }

                String color;

                // Live matches ("li" equal to "1") get a white background; others alternate by
                // row, even rows #DCB000 and odd rows #FFCC00, so the 1-based first row is
                // #FFCC00.
                if (result.has("li") && result.getString("li").equals("1")) {
                    color = "#FFFFFF";
                } else {
                    if (arrayList.get(position).getRow() % 2 == 0) {
                        color = "#DCB000";
                    } else {
                        color = "#FFCC00";
                    }
                }

                holder.linearLayout.setBackgroundColor(Color.parseColor(color));

                // The countdown is shown only while the match has no state yet
                if (!Util.isNull(arrayList.get(position).getState()) && !arrayList.get(position).getState().equals("-")) {
                    holder.deadline.setText("");
                } else if (arrayList.get(position).getDeadline() <= 0) {
                    holder.deadline.setText("");
                } else {
                    // Same split as the header timer but from milliseconds: 3,723,000 ms gives
                    // "01:02:03", while 90,061,000 ms is one whole day and shows "01 day".
                    long second = (arrayList.get(position).getDeadline() / 1000) % 60;
                    long minute = ((arrayList.get(position).getDeadline() / 1000) / 60) % 60;
                    long hour = (((arrayList.get(position).getDeadline() / 1000) / 60) / 60) % 24;
                    long days = (((arrayList.get(position).getDeadline() / 1000) / 60) / 60) / 24;
                    if (days == 1) {
                        holder.deadline.setText(String.format("%02d day", days));
                    } else if (days > 0) {
                        holder.deadline.setText(String.format("%02d days", days));
                    } else {
                        holder.deadline.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    }
                }

                holder.deadline.setTypeface(typeface);

                // The live GIF follows the same "li" flag as the white background.
                holder.live.setVisibility((result.has("li") && result.getString("li").equals("1")) ? View.VISIBLE : View.GONE);
                // A "-" state is shown as empty text, as in the countdown rule above.
                holder.state.setText(!Util.isNull(arrayList.get(position).getState()) && !arrayList.get(position).getState().equals("-") ? arrayList.get(position).getState() : "");
                holder.state.setTypeface(typeface);

                // Minute stays null until the first live result, and setText(null) shows an empty
                // label.
                holder.minute.setText(arrayList.get(position).getMinute());
                holder.minute.setTypeface(typeface);

                holder.host.setText(arrayList.get(position).getHost());
                holder.host.setTypeface(typeface);

                // The text already in the score cell is kept before it is overwritten; the flash
                // check at the end compares it with the new value.
                String score_p0_t1_old = holder.sc_p0_t1.getText().toString().trim();
                String score_p0_t1_new = result.has("sc_p0_t1") ? result.getString("sc_p0_t1") : "";
                holder.sc_p0_t1.setText(score_p0_t1_new);
                holder.sc_p0_t1.setTypeface(typeface);

                String score_p0_t2_old = holder.sc_p0_t2.getText().toString().trim();
                String score_p0_t2_new = result.has("sc_p0_t2") ? result.getString("sc_p0_t2") : "";
                holder.sc_p0_t2.setText(score_p0_t2_new);
                holder.sc_p0_t2.setTypeface(typeface);

                // In game mode after the deadline a match without scores shows "-" in both boxes.
                // The flash check ignores "-", so the first real score after a dash does not
                // flash.
                if (Util.isNull(ticketId) && deadline <= 0 && !result.has("sc_p0_t1") && !result.has("sc_p0_t2")) {
                    holder.sc_p0_t1.setText("-");
                    holder.sc_p0_t2.setText("-");
                }

                // The po values come from the period named in the result's "pe": with "pe" "2" the
                // cells show "po_p2_t1" and "po_p2_t2"; without both keys they are cleared.
                if (result.has("pe") && result.has("po_p" + result.getString("pe") + "_t1") && result.has("po_p" + result.getString("pe") + "_t2")) {
                    holder.po_t1.setText(result.getString("po_p" + result.getString("pe") + "_t1"));
                    holder.po_t1.setTypeface(typeface);
                    holder.po_t2.setText(result.getString("po_p" + result.getString("pe") + "_t2"));
                    holder.po_t2.setTypeface(typeface);
                } else {
                    holder.po_t1.setText("");
                    holder.po_t2.setText("");
                }

                holder.guest.setText(arrayList.get(position).getGuest());
                holder.guest.setTypeface(typeface);

                // Row caption of the form "sport | type | period", from the three text fields.
                String typeText = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();
                holder.type.setText(typeText);
                holder.type.setTypeface(typeface);

                // Picks and the extra line are drawn for a ticket, and for a game before its
                // deadline; game mode after the deadline shows only scores.
                if (!Util.isNull(ticketId) || deadline > 0) {
                    // Extra value above its type text, joined with a line break and rendered
                    // through Html.fromHtml.
                    holder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                    holder.extra.setTypeface(typeface);

                    // All three option cells are reset to the unpicked colour and round_4 first,
                    // because a recycled row still carries the previous match's highlights.
                    holder.photo1.setTypeface(typeface);
                    holder.photo1.setTextColor(Color.parseColor("#50000000"));
                    holder.photo1.setBackgroundResource(R.drawable.round_4);
                    holder.photo2.setTypeface(typeface);
                    holder.photo2.setTextColor(Color.parseColor("#50000000"));
                    holder.photo2.setBackgroundResource(R.drawable.round_4);
                    holder.photo3.setTypeface(typeface);
                    holder.photo3.setTextColor(Color.parseColor("#50000000"));
                    holder.photo3.setBackgroundResource(R.drawable.round_4);

                    // Label the options and highlight the chosen ones
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        // Type 1 allows combined picks: the code's 4, 2 and 1 parts map to cells
                        // 1, 2 and 3, so "5" (4+1) highlights cells 1 and 3, "6" cells 1 and 2,
                        // and "7" all three.
                        case 1:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "3":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "5":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "6":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "7":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Type 2 uses the same labels but a single pick: "4" is cell 1, "2" cell
                        // 2, "1" cell 3.
                        case 2:
                            holder.photo1.setText("1");
                            holder.photo2.setText("X");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Two-option types hide cell 1; "2" marks cell 2 and "1" cell 3. The
                        // visibility block above shows cell 1 again before this switch on each
                        // bind, so hiding it here does not carry over to a recycled row of another
                        // type.
                        case 3:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("O");
                            holder.photo3.setText("U");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Two options labelled "1" and "2", picked with "2" and "1" as in every
                        // two-cell type.
                        case 4:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Three single-pick options: "4" selects "1X", "2" selects "12", "1"
                        // selects "2X".
                        case 5:
                            holder.photo1.setText("1X");
                            holder.photo2.setText("12");
                            holder.photo3.setText("2X");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Two-cell type labelled "Y" and "N"; types 9 and 10 below use the same
                        // labels and codes.
                        case 6:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Type 7 shows two options but has no case in the hit switch below, so its
                        // rows are never marked and its score stays "0".
                        case 7:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Three single-pick options labelled "1", "N" and "2"; "N" is cell 2.
                        case 8:
                            holder.photo1.setText("1");
                            holder.photo2.setText("N");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "4":
                                    holder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 9:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        case 10:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("Y");
                            holder.photo3.setText("N");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Two options labelled "E" and "O", matching the even and odd totals
                        // tested in the hit switch.
                        case 11:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("E");
                            holder.photo3.setText("O");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                        // Two options labelled "1" and "2", scored like type 4.
                        case 12:
                            holder.photo1.setVisibility(View.GONE);
                            holder.photo2.setText("1");
                            holder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    holder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                                case "2":
                                    holder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                    holder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }

                            break;
                    }

                    // Disabled so the cells only display picks.
                    holder.photo1.setEnabled(false);
                    holder.photo2.setEnabled(false);
                    holder.photo3.setEnabled(false);

                    // Each bind starts the match at "0"; only a branch that finds the pick right
                    // sets "1". round_6 marks the outcome cell when the pick was right, round_7
                    // when it was wrong, and nothing is marked until the needed result keys exist.
                    arrayList.get(position).setScore("0");

                    // Mark the winning option as hit (round_6) or missed (round_7)
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        // Result keys include the item's period, e.g. period "0" reads "sc_p0_t1"
                        // and "sc_p0_t2". Type 1 hits when the combined pick contains the outcome:
                        // a 2–1 lead for t1 with "6" (cells 1 and 2) marks cell 1 with round_6; a
                        // draw with "5" marks cell 2 with round_7.
                        case 1:
                            int point_1;
                            int point_2;

                            if (result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") && result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") > result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") == result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                        case "3":
                                        case "6":
                                        case "7":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") < result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2")) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                        case "3":
                                        case "5":
                                        case "7":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        case 2:
                            // -1 marks a missing key, so both values must be present before
                            // anything is marked. Single pick only: "4" for t1 ahead, "2" for a
                            // draw, "1" for t2 ahead.
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 3 compares a total with the decimal extraValue. A total strictly
                        // above the line is outcome cell 2 (hit with "2"), anything else cell 3
                        // (hit with "1"). Example: line "2.5" and 2–1 give 3, cell 2; line "3" and
                        // 2–1 give 3, not above, cell 3.
                        case 3:
                            switch (Integer.parseInt(arrayList.get(position).getExtraType())) {
                                case 1:
                                    point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                // Extra type 2 applies the same rule as extra type 1 to the same
                                // "sc" keys.
                                case 2:
                                    point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                // Extra types 3 and 4 use the "po" keys of the item's period
                                // instead, e.g. period "1" reads "po_p1_t1" and "po_p1_t2".
                                case 3:
                                    point_1 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                case 4:
                                    point_1 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                                    point_2 = result.has("po_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                                    if (point_1 != -1 && point_2 != -1) {
                                        if ((point_1 + point_2) > Double.parseDouble(arrayList.get(position).getExtraValue())) {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    holder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo2.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        } else {
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    holder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;
                                                default:
                                                    holder.photo3.setBackgroundResource(R.drawable.round_7);
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                            }

                            break;
                        // Type 4 marks only a winner; a draw leaves both cells unmarked and the
                        // score at "0".
                        case 4:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 5 cells each cover two outcomes: t1 ahead makes cells 1 ("4") and 2
                        // ("2") right, t2 ahead cells 2 and 3 ("1"), a draw cells 1 and 3. A wrong
                        // pick marks both right cells with round_7.
                        case 5:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 6: both sides above zero is outcome cell 2, anything else cell 3;
                        // e.g. 1–0 gives cell 3.
                        case 6:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > 0 && point_2 > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 8 reads one value, "tsf_p" plus the period: 1 is cell 1, 0 cell 2,
                        // 2 cell 3; any other value marks nothing.
                        case 8:
                            point_1 = result.has("tsf_p" + arrayList.get(position).getPeriod()) ? result.getInt("tsf_p" + arrayList.get(position).getPeriod()) : -1;

                            if (point_1 != -1) {
                                if (point_1 == 1) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            holder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo1.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 == 2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 9 sums the "pe_p" values of both sides: above zero is cell 2, zero
                        // is cell 3.
                        case 9:
                            point_1 = result.has("pe_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("pe_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 10 follows type 9 with the "rc_p" values.
                        case 10:
                            point_1 = result.has("rc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("rc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) > 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 11 tests the parity of the summed scores: even is cell 2, odd cell
                        // 3; e.g. 2–1 gives 3, odd, so a "1" pick hits.
                        case 11:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if ((point_1 + point_2) % 2 == 0) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                        // Type 12 is scored like type 4: a draw marks nothing.
                        case 12:
                            point_1 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") : -1;
                            point_2 = result.has("sc_p" + arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2") : -1;

                            if (point_1 != -1 && point_2 != -1) {
                                if (point_1 > point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            holder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo2.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                } else if (point_1 < point_2) {
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            holder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;
                                        default:
                                            holder.photo3.setBackgroundResource(R.drawable.round_7);
                                            break;
                                    }
                                }
                            }

                            break;
                    }
                }

                // Match details open only from the full screen; the dialog receives the sport,
                // total period, match id, form type and period with their texts.
                if (dialogFlag.equals("0")) {
                    holder.info.setOnClickListener(new View.OnClickListener() {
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

                                SportMatchDialogFragment dialogFragment = new SportMatchDialogFragment();
                                dialogFragment.setArguments(bundle);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "SportMatchDialogFragment");

                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match");
                                }

                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match - Error: " + e.getMessage());
                                    }
                                } catch (Exception ee) {
                                }
                            }
                        }
                    });

                    holder.info.setVisibility(View.VISIBLE);
                } else {
                    holder.info.setVisibility(View.GONE);
                }

                // Flash the team whose score has just changed
                if ((!Util.isNull(score_p0_t1_old) && !Util.isNull(score_p0_t1_new) && !score_p0_t1_old.equals("-") && !score_p0_t1_new.equals("-") && !score_p0_t1_old.equals(score_p0_t1_new)) || (!Util.isNull(score_p0_t2_old) && !Util.isNull(score_p0_t2_new) && !score_p0_t2_old.equals("-") && !score_p0_t2_new.equals("-") && !score_p0_t2_old.equals(score_p0_t2_new))) {

                    // When both scores changed, the host check wins and only the host side
                    // flashes.
                    ObjectAnimator animator1;
                    ObjectAnimator animator2;

                    if ((!Util.isNull(score_p0_t1_old) && !Util.isNull(score_p0_t1_new) && !score_p0_t1_old.equals("-") && !score_p0_t1_new.equals("-") && !score_p0_t1_old.equals(score_p0_t1_new))) {
                        animator1 = ObjectAnimator.ofInt(holder.host, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                        animator2 = ObjectAnimator.ofInt(holder.sc_p0_t1, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                    } else {
                        animator1 = ObjectAnimator.ofInt(holder.guest, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                        animator2 = ObjectAnimator.ofInt(holder.sc_p0_t2, "textColor", new int[]{Color.parseColor("#141414"), Color.parseColor("#FFCC00")});
                    }

                    // Each flash pass runs 500 ms and repeats 51 times in reverse mode, 52 passes
                    // or 26 s in all; an even number of passes ends on the starting colour
                    // #141414.
                    animator1.setDuration(500);
                    animator1.setEvaluator(new ArgbEvaluator());
                    animator1.setRepeatMode(ValueAnimator.REVERSE);
                    animator1.setRepeatCount(51);
                    animator1.start();

                    animator2.setDuration(500);
                    animator2.setEvaluator(new ArgbEvaluator());
                    animator2.setRepeatMode(ValueAnimator.REVERSE);
                    animator2.setRepeatCount(51);
                    animator2.start();

                    // The sound plays only when "ga_so" is "1", the default when the preference
                    // was never set; failures to create or start the player are ignored.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                    if (sharedPreferences.getString("ga_so", "1").equals("1")) {
                        try {
                            MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755008"));
                            mediaPlayer.start();
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
                // A failure in any step is logged and the partly drawn row is still returned, so
                // one bad result does not empty the grid.
                try {
                    if (!Util.isNull(ticketId)) {
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    } else {
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get View - Error: " + e.getMessage());
                    }
                } catch (Exception ee) {
                }
            }

            return view;
        }
    }

    /**
     * One match entry of the form. Fields copied from the response are fixed; deadline, state,
     * minute, result and score change while the screen is open, written by the deadline runnable,
     * liveScoreMatch() and the Adapter.
     */
    class Item {
        /**
         * 1-based position in the form; getView() uses its parity for the row colour.
         */
        private int row;
        /**
         * Raw strings from the entry; getView() parses type, extraType and extraValue as numbers
         * where it uses them, and a non-numeric value is logged and leaves the row partly drawn.
         */
        private String sport, sportText, totalPeriod, matchId, type, typeText, period, periodText, extraType, extraTypeText, extraValue, host, guest;
        /**
         * Milliseconds left for this match, lowered by 1000 each second by the deadline runnable.
         */
        private long deadline;
        /**
         * "stt" value when the entry has "st" "5", otherwise ""; "FT" in any letter case marks the
         * match as finished for polling and scoring.
         */
        private String state;
        /**
         * Null until the first live result; then a minute text or "".
         */
        private String minute;
        /**
         * Stored or live result object, never null: an empty JSONObject is used until a result
         * arrives.
         */
        private JSONObject result;
        /**
         * photo is one pick character or "" when none is known; score is "0" or "1", reset and set
         * by getView() and summed by setScore().
         */
        private String photo, score = "0";

        /**
         * Takes the response fields in order; minute is not a parameter and stays null until
         * setMinute().
         */
        Item(int row, String sport, String sportText, String totalPeriod, String matchId, String type, String typeText, String period, String periodText,
             String extraType, String extraTypeText, String extraValue, String host, String guest, long deadline, String state, JSONObject result, String photo) {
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

        /**
         * Read by getView() and the deadline runnable to decide between a countdown and empty
         * text.
         */
        public long getDeadline() {
            return deadline;
        }

        /**
         * Called once per second with the old value minus 1000; values can go below zero, which
         * both readers treat as expired.
         */
        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return state;
        }

        /**
         * Set from each accepted live result; liveScore() and setScore() compare it with "FT"
         * ignoring case.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String getMinute() {
            return minute;
        }

        public void setMinute(String minute) {
            this.minute = minute;
        }

        public JSONObject getResult() {
            return result;
        }

        /**
         * Replaced whole by each live result, which then supplies every score key getView() reads.
         */
        public void setResult(JSONObject result) {
            this.result = result;
        }

        /**
         * One character such as "1" to "7", or "", compared as a string in getView().
         */
        public String getPhoto() {
            return photo;
        }

        public String getScore() {
            return score;
        }

        /**
         * Written on every bind, so the value reflects the last time the row was drawn.
         */
        public void setScore(String score) {
            this.score = score;
        }
    }

}
