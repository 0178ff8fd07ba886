/*
 * Shows one virtual-sport game, or one ticket of it, as a screen with a header, a countdown, the
 * first reward, a cost, a grid of matches with the user's picks, and buttons whose visibility
 * depends on the ticket, the deadline, the status and the arguments. Arguments read in
 * onViewCreated lead to update(), which posts get(); get() either posts to the server and caches
 * the reply in a file, or passes parse() a null so it reads that cache. parse() rebuilds the whole
 * view, the Item list and the Adapter, then starts a countdown timer, a per-second row ticker and,
 * after the deadline, a five-second live-score poll whose replies rewrite Item state and feed
 * setScore(). The loading, resume and updateFlag fields are shared by all these paths to keep
 * loads from overlapping, and onStop cancels every request, timer and handler.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.TutorialHowToPlayDialogFragment;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.rensabex.xwin.user.Connect;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

/**
 * Keeps all screen state in fields because the listeners, timers, handlers and Volley callbacks
 * created inside parse() read it later, after parse() has returned. Each load replaces that state:
 * parse() reassigns the fields, rebuilds the Item list and adapter, and restarts the timers, so
 * nothing from an earlier load is reused except the request queue and the argument values.
 */
public class VirtualTicket extends Fragment {

    /**
     * Root view saved in onViewCreated; Volley callbacks, setScore() and the row ticker look up
     * child views from it long after onViewCreated has returned.
     */
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Set by update() and cleared by every response, error and parse exit; while it is true
     * update() does nothing, so any new exit path has to clear it or the screen can never reload
     * again.
     */
    private boolean loading = false;
    /**
     * Created lazily by whichever request method runs first and shared by the page fetch,
     * activation, deletion, ticket count and live-score requests; onStop cancels everything in it
     * and sets it to null so the next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    private String gameId;
    private String ticketId;
    /**
     * "di" argument, "0" when absent. The value "0" enables the menus, buttons, sound, live score
     * and reward list; any other value hides them, and the Adapter also hides the state, segment
     * and info views of each row when it is "1".
     */
    private String dialogFlag;
    /**
     * "ac" argument. When it is "1" and the loaded ticket is still open with status "2", parse()
     * shows the activation prompt once; parse() then sets it to "0" so later reloads do not prompt
     * again.
     */
    private String active;
    /**
     * Controls where data comes from: "1" makes get() fetch from the server, any other value makes
     * get() read the cached file, and "2" additionally triggers a server fetch after the cached
     * data is shown. It is set from Util.checkFile, by pull-to-refresh, by the countdown finishing
     * and by a successful activation.
     */
    private String updateFlag;
    private String status;
    private String gameCode;
    /**
     * Loading dialog shared by the activation and deletion flows; the response callbacks of
     * active() and delete() dismiss whichever dialog was created last.
     */
    private Dialog dialog;
    private CountDownTimer countDownTimer = null;
    /**
     * Time left before the game closes, computed in parse() as "edt" minus Util.getGMT() and
     * handed to CountDownTimer as milliseconds. A value above zero means the game is still open,
     * and most layout decisions in parse() and in the Adapter branch on that.
     */
    private long deadline;
    private Handler deadlineHandler = null;
    private Handler liveScoreHandler = null;
    /**
     * "1" between onStart and onStop, "0" after onStop; the live-score runnable only polls while
     * it is "1".
     */
    private String resume = "1";
    /**
     * Created per parse around the same list object as items, so changes made to an Item by the
     * ticker or by live score show up on the next redraw.
     */
    private Adapter adapter;
    private int costType;
    private TextView endDate;
    /**
     * Match entries ("fo") of the last reply; their count is the total shown as "/N" and passed to
     * the reward dialogs as "tsc".
     */
    private JSONArray forms;
    private CustomGridView gridView;
    /**
     * One Item per entry of forms, in the same order; shared by reference with the Adapter, the
     * row ticker, liveScore() and setScore().
     */
    private ArrayList<Item> items;
    private JSONArray rewards;
    /**
     * "typ" of the reply. Only value 1 gets the all-ticket, winner and ticket-list buttons and the
     * ticket count request; values 3 and 4 never get the edit button.
     */
    private int typeParent;
    private String typeText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.virtual_ticket, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Everything after this line runs once per view creation; later reloads go through
        // update() and never repeat the argument parsing.
        super.onViewCreated(view, savedInstanceState);
        //Loading
        this.view = view;
        try {
            Bundle bundle = getArguments();
            // A missing bundle or missing key falls back to "0" for "di" and "ac" and to an empty
            // string for the ids, so Util.isNull checks on the ids decide between ticket, game and
            // default screens.
            dialogFlag = ((bundle != null) ? (bundle.containsKey("di") ? bundle.getString("di") : "0") : "0");
            gameId = ((bundle != null) ? (bundle.containsKey("gid") ? bundle.getString("gid") : "") : "");
            ticketId = ((bundle != null) ? (bundle.containsKey("tid") ? bundle.getString("tid") : "") : "");
            active = ((bundle != null) ? (bundle.containsKey("ac") ? bundle.getString("ac") : "0") : "0");
            //Update
            if (!Util.isNull(ticketId)) {
                // Chooses the cache file by priority: a ticket id gives "vi_ti_<id>.json" (ticket
                // "42" gives "vi_ti_42.json"), otherwise a game id gives "vi_ga_<id>.json",
                // otherwise the fixed default name. The same three-way choice is repeated in get()
                // and parse(), so the three must stay in step; the 300000 ms argument is five
                // minutes and Util.checkFile's result becomes updateFlag.
                updateFlag = Util.checkFile(getContext(), "vi_ti_" + ticketId + ".json", 300000L);
            } else if (!Util.isNull(gameId)) {
                updateFlag = Util.checkFile(getContext(), "vi_ga_" + gameId + ".json", 300000L);
            } else {
                updateFlag = Util.checkFile(getContext(), "vi_ga_ja_de.json", 300000L);
            }
            //Analytics
            if (!Util.isNull(ticketId)) {
                // Analytics follow one pattern across the class: category "9" with the ticket id
                // on ticket screens, "8" with the game id on game screens, and "8" without an id
                // when neither is known.
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Enter");
            } else if (!Util.isNull(gameId)) {
                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Enter");
            } else {
                new DBHelper(getContext()).addTrack(getContext(), "8", "Enter");
            }
            //Loading
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
            // Pull-to-refresh forces updateFlag to "1" so the reload goes to the server instead of
            // the cache.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateFlag = "1";
                    update();
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // The retry button leaves updateFlag as it is, so it repeats whichever path, server or
            // cache, the failed attempt used.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // First load; onStart does not load again at this point because gridView is still null
            // until parse() runs.
            update();
        } catch (Exception e) {
            // Any failure while wiring the screen shows the error toast and logs the message; the
            // inner try stops a failing toast or log call from escaping the lifecycle method.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the fragment as visible again so the live-score runnable resumes polling.
        resume = "1";
        // gridView is only set by parse(), so this reloads when the screen comes back after a
        // stop, but not on the first start, which onViewCreated already covers.
        if (gridView != null) {
            update();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Set before cancelling anything so a live-score runnable that still runs skips its
            // poll.
            resume = "0";
            if (requestQueue != null) {
                // A filter that accepts every request cancels all of them, including live-score
                // and ticket-count calls; Volley does not deliver responses for cancelled
                // requests, so loading is reset here because the callback that would clear it
                // never arrives.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
            }
            //CountDownTimer
            if (countDownTimer != null) {
                // Stops the header countdown so its onFinish cannot trigger a reload while the
                // screen is stopped.
                countDownTimer.cancel();
                countDownTimer = null;
            }
            //Handler
            if (deadlineHandler != null) {
                // Removing queued callbacks and nulling the field both matter: the ticker and
                // live-score runnables reschedule themselves only while their handler field is
                // non-null.
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            if (liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }
            //Save
            if (Util.isNull(ticketId)) {
                // Only game screens, which have no ticket id, store the current picks; they are
                // read back by the next parse() through the "ph" preference.
                savePhotocol();
            }
        } catch (Exception e) {
        }
    }

    /*====================Loading====================*/

    private void update() {
        // Entry point for every reload: the swipe listener, retry button, onStart, countdown
        // finish, cache miss, successful activation and the "2" flag after parse() all come
        // through here.
        try {
            // Example: a pull-to-refresh while a fetch is pending finds loading true and is
            // ignored, leaving the running fetch to finish and clear the flag.
            if (!loading) {
                loading = true;
                // The progress bar is shown only when the swipe layout is disabled.
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Hides a retry button left from an earlier failure before the new attempt starts.
                retry.setVisibility(View.GONE);
                // Runs get() 100 ms later on the looper of the thread that called update(); the
                // Handler with no arguments binds to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100L);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }

    private void get() {
        try {
            // Only "1" goes to the server; every other flag value renders the cached file through
            // parse(null).
            if (updateFlag.equals("1")) {
                final JSONObject parameters = new JSONObject();
                // "on" selects the server operation; this page load sends "2", while active()
                // sends "6", delete() sends "7" and getVirtualTicketCount() sends "8".
                parameters.put("on", "2");
                //Parameters
                parameters.put("gid", gameId);
                parameters.put("tid", ticketId);
                //Version
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                // POSTs to the virtual soccer page; the body comes from Network.getParameters
                // applied to the JSON built above, through the getParams override at the end of
                // the request.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty reply, an HTML page (anything containing "DOCTYPE") or a
                            // bare "0" counts as failure; the device's online state then decides
                            // whether the retry button shows the network or the server error text.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    //Analytics
                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                    } else if (!Util.isNull(gameId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                    }
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;
                                    //Analytics
                                    if (!Util.isNull(ticketId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                    } else if (!Util.isNull(gameId)) {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                    } else {
                                        new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                    }
                                }
                            } else {
                                // A usable reply is trimmed, parsed, written to the same cache
                                // file chosen in onViewCreated and only then rendered, so a later
                                // cache read sees exactly what was shown.
                                final JSONObject object = new JSONObject(response.trim());
                                //Save
                                if (!Util.isNull(ticketId)) {
                                    Util.writeFile(getContext(), "vi_ti_" + ticketId + ".json", object.toString());
                                } else if (!Util.isNull(gameId)) {
                                    Util.writeFile(getContext(), "vi_ga_" + gameId + ".json", object.toString());
                                } else {
                                    Util.writeFile(getContext(), "vi_ga_ja_de.json", object.toString());
                                }
                                // The parsed object is passed directly, so parse() does not read
                                // the file just written.
                                parse(object);
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not valid JSON or the cache write fails;
                            // the plain retry text is shown instead of a network or server
                            // message.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors get the same network-or-server split as the bad-reply
                        // branch above.
                        try {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Network");
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Network");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error Network");
                                }
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error Server");
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error Server");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error Server");
                                }
                            }
                        } catch (Exception e) {
                            // Reached only when the error handling itself throws, for example
                            // while updating the views; a toast and a log entry are the last
                            // fallback.
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                //Analytics
                                if (!Util.isNull(ticketId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                                } else if (!Util.isNull(gameId)) {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Builds the POST body from the captured parameters when Volley asks for
                        // it.
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                // Reuses the queue if one is alive; onStop sets it to null, and the next request
                // creates a new one here.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                // A retry count of -1 leaves no attempt remaining after the first failure, so each
                // fetch is a single attempt and the backoff multiplier of 1.0 has no effect.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } else {
                // Cache path: parse() reads the file itself when given null.
                parse(null);
            }
        } catch (Exception e) {
            // Failures building the request, such as a missing package info or a JSON put error,
            // only produce a toast and a log; loading stays set in this path.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //Analytics
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Error: " + e.getMessage());
                } else if (!Util.isNull(gameId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", "Error: " + e.getMessage());
                }
            } catch (Exception e1) {
            }
        }
    }

  // Fills the screen from the ticket JSON, or from the cached file when object is null.
  @SuppressLint("ApplySharedPref")
  private void parse(JSONObject object) {
    try {
      // A null object means render from cache; the file name follows the same ticket, game,
      // default priority used when the cache was written.
      if (object == null) {
        String value;
        if (!Util.isNull(ticketId)) {
          value = Util.readFile(getContext(), "vi_ti_" + ticketId + ".json");
        } else if (!Util.isNull(gameId)) {
          value = Util.readFile(getContext(), "vi_ga_" + gameId + ".json");
        } else {
          value = Util.readFile(getContext(), "vi_ga_ja_de.json");
        }
        // An empty or missing cache switches to the server. loading has to be cleared before
        // calling update(), which ignores calls while it is set, and the return skips the cleanup
        // at the end so the progress bar stays visible during the fetch.
        if (!Util.isNull(value)) {
          object = new JSONObject(value);
        } else {
          updateFlag = "1";
          loading = false;
          update();
          return;
        }
      }
      //data
      gameId = object.getString("gid");
      typeParent = object.getInt("typ");
      typeText = object.getString("tyt");
      gameCode = object.getString("gc");
      costType = object.getInt("cty");
      // Example: an "edt" of 1,000,000 and a Util.getGMT() of 400,000 give 600,000, which the
      // countdown treats as ten minutes; zero or less means the deadline has passed.
      deadline = object.getLong("edt") - Util.getGMT();
      // "st" is optional and becomes an empty string when absent; it is later compared with "1"
      // and "2" to choose the status text, activation and deletion.
      status = object.has("st") ? object.getString("st") : "";
      // "fo" and "res" are required; a missing key throws, which lands in the catch at the bottom
      // of parse() and shows the retry button.
      forms = object.getJSONArray("fo");
      rewards = object.getJSONArray("res");
      //FONT
      Typeface font1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
      Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
      //Header
      TextView nap_ty = view.findViewById(R.id.nap_ty);
      nap_ty.setText(typeText);
      nap_ty.setTypeface(font1);
      TextView nap_co = view.findViewById(R.id.nap_co);
      nap_co.setText(gameCode);
      nap_co.setTypeface(font1);
      //Deadline
      endDate = view.findViewById(R.id.dl);
      endDate.setTypeface(font1);
      // The header countdown runs only while the game is open; otherwise the deadline view is
      // hidden.
      if (deadline > 0) {
        // A timer from an earlier parse is cancelled first so two timers never write endDate and
        // fire onFinish twice.
        if (countDownTimer != null) {
          countDownTimer.cancel();
          countDownTimer = null;
        }
        // Ticks once per second until the remaining milliseconds reach zero.
        countDownTimer = new CountDownTimer(deadline, 1000) {
          public void onTick(long millisUntilFinished) {
            try {
              // Example: 90061 seconds gives 1 day, so "01 day, 01:01:01"; 200000 seconds gives
              // "02 days, 07:33:20"; 3725 seconds gives "01:02:05".
              long left = millisUntilFinished / 1000;
              String value = null;
              // Exactly one day takes the singular wording; two or more take "days"; less than a
              // day drops the day part.
              if (left / 86400 == 1) {
                value = String.format("%02d day, %02d:%02d:%02d", left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60);
              } else if (left / 86400 > 0) {
                value = String.format("%02d days, %02d:%02d:%02d", left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60);
              } else {
                value = String.format("%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
              }
              endDate.setText(value);
            } catch (Exception ignored) {
            }
          }

          // When time runs out the screen reloads from the server, so the post-deadline layout,
          // scores and live polling replace the open-game layout.
          public void onFinish() {
            updateFlag = "1";
            update();
          }
        }.start();
        endDate.setVisibility(View.VISIBLE);
      } else {
        endDate.setVisibility(View.GONE);
      }
      //Text
      TextView de = view.findViewById(R.id.de);
      // "de" is required; its text is shown as given.
      de.setText(object.getString("de"));
      de.setTypeface(font1);
      //Reward List
      TextView ret = view.findViewById(R.id.ret);
      ret.setTypeface(font1);
      RelativeLayout rep = view.findViewById(R.id.rep);
      // The reward panel and bu_re below open the same dialog with the same arguments.
      rep.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Bundle bundle = new Bundle();
            bundle.putString("gid", gameId);
            bundle.putString("tyt", typeText);
            bundle.putString("gc", gameCode);
            // "tsc" carries the number of matches, the same count shown after the score as "/N".
            bundle.putString("tsc", Integer.toString(forms.length()));
            bundle.putString("res", rewards.toString());
            VirtualRewardListDialogFragment exampleDialog = new VirtualRewardListDialogFragment();
            exampleDialog.setArguments(bundle);
            // Shown through the activity's fragment manager with a fixed tag.
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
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
      // Only the first reward is shown in the header; an empty "res" array throws here and ends in
      // the retry path.
      JSONObject re = rewards.getJSONObject(0);
      //Gain
      TextView re_ge = view.findViewById(R.id.re_ge);
      // Gain is shown only when above zero, and its parent view is hidden otherwise.
      if (re.getDouble("ge") > 0) {
        re_ge.setText(Util.format(re.getDouble("ge")));
        re_ge.setTypeface(font1);
        view.findViewById(R.id.re_gep).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.re_gep).setVisibility(View.GONE);
      }
      //Plus
      TextView re_pl = view.findViewById(R.id.re_pl);
      // The plus sign appears only when both gain and coin are above zero; example: gain 100 with
      // coin 0 shows the gain alone with no plus.
      if (re.getDouble("ge") > 0 && re.getDouble("co") > 0) {
        re_pl.setTypeface(font1);
        re_pl.setVisibility(View.VISIBLE);
      } else {
        re_pl.setVisibility(View.GONE);
      }
      //Coin
      TextView re_co = view.findViewById(R.id.re_co);
      // Coin follows the same rule as gain: shown only when above zero.
      if (re.getDouble("co") > 0) {
        re_co.setText(Util.format(re.getDouble("co")));
        re_co.setTypeface(font1);
        view.findViewById(R.id.re_cop).setVisibility(View.VISIBLE);
      } else {
        view.findViewById(R.id.re_cop).setVisibility(View.GONE);
      }
      //BUTTON
      Button bu_re = view.findViewById(R.id.bu_re);
      bu_re.setTypeface(font1);
      bu_re.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Bundle bundle = new Bundle();
            bundle.putString("gid", gameId);
            bundle.putString("tyt", typeText);
            bundle.putString("gc", gameCode);
            bundle.putString("tsc", Integer.toString(forms.length()));
            bundle.putString("res", rewards.toString());
            VirtualRewardListDialogFragment exampleDialog = new VirtualRewardListDialogFragment();
            exampleDialog.setArguments(bundle);
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualRewardListDialogFragment");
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
      // bo1 and bo3 follow dialogFlag: visible only for "0".
      view.findViewById(R.id.bo1).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      ImageView bu_me = view.findViewById(R.id.bu_me);
      // The menu button toggles the two bottom panels.
      bu_me.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // Ticket screens keep bo2 visible and flip bus on each tap; game screens keep bus
            // visible and flip bo2, so each tap changes exactly one panel.
            if (!Util.isNull(ticketId)) {
              view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
              RelativeLayout bus = view.findViewById(R.id.bus);
              if (bus.getVisibility() == View.GONE) {
                bus.setVisibility(View.VISIBLE);
              } else {
                bus.setVisibility(View.GONE);
              }
            } else {
              view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
              RelativeLayout bo2 = view.findViewById(R.id.bo2);
              if (bo2.getVisibility() == View.GONE) {
                bo2.setVisibility(View.VISIBLE);
              } else {
                bo2.setVisibility(View.GONE);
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
      ImageView bu_qu = view.findViewById(R.id.bu_qu);
      bu_qu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // Opens the tutorial dialog; it is logged under category "8" with the game id even on
            // ticket screens.
            TutorialHowToPlayDialogFragment exampleDialog = new TutorialHowToPlayDialogFragment();
            exampleDialog.show(getActivity().getSupportFragmentManager(), "TutorialHowToPlayDialogFragment");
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
      view.findViewById(R.id.bo3).setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      //GRIDVIEW
      String phone = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ph", "");
      // A new list each parse, so the adapter built below never sees rows from an earlier load.
      items = new ArrayList<Item>();
      // Rows are numbered from 1 by position. The pick for row i is character i of the reply's
      // "ph" when present, else character i of the saved preference when its length equals the
      // number of matches, else empty. Example: three matches and "ph" "402" give picks "4", "0",
      // "2". A reply "ph" shorter than "fo" throws and ends in the retry path. State and result
      // are taken only when the entry's "st" is "5"; otherwise both start empty and live score
      // fills them.
      for (int i = 0; i < forms.length(); i++) {
        JSONObject data = forms.getJSONObject(i);
        items.add(new Item((i + 1), data.getString("sp"), data.getString("spt"), data.getString("tp"), data.getString("mid"), data.getString("ty"), data.getString("tyt"), data.getString("pe"), data.getString("pet"), data.getString("exty"), data.getString("extyt"), data.getString("exva"), data.getString("ho"), data.getString("gu"), (data.getLong("dat") - Util.getGMT()), data.getString("st").equals("5") ? data.getString("stt") : "", (data.getString("st").equals("5") && data.has("res")) ? data.getJSONObject("res") : new JSONObject(), object.has("ph") ? Character.toString(object.getString("ph").charAt(i)) : (forms.length() != phone.length() ? "" : Character.toString(phone.charAt(i)))));
      }
      gridView = view.findViewById(R.id.li);
      // The adapter receives the same list object, so Item changes show on its next redraw.
      adapter = new VirtualTicket.Adapter(getContext(), items);
      gridView.setExpanded(true);
      gridView.setAdapter(adapter);
      // The ticker of an earlier parse is stopped so only one per-second loop runs.
      if (deadlineHandler != null) {
        deadlineHandler.removeCallbacksAndMessages(null);
        deadlineHandler = null;
      }
      // Ticks every second from one second after parse; it runs for the life of the handler field,
      // not just while the game is open.
      deadlineHandler = new Handler();
      deadlineHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          try {
            // Every tick subtracts 1000 ms from every item's deadline, including rows that are not
            // currently drawn.
            for (int i = 0; i < items.size(); i++) {
              items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
              // getChildAt counts the grid's present children, not adapter positions, so child i
              // matches item i only while the first item is also the first child.
              if (gridView.getChildAt(i) != null) {
                TextView dl = gridView.getChildAt(i).findViewById(R.id.dl);
                // A row counts down only while its state is empty or "-"; rows that have a state
                // show no countdown.
                if (Util.isNull(items.get(i).getState()) || items.get(i).getState().equals("-")) {
                  if (items.get(i).getDeadline() > 0) {
                    // Rows show whole days only once a day or more is left: 172,800,000 ms gives
                    // "02 days", 86,400,000 ms gives "01 day", and 5,400,000 ms gives "01:30:00".
                    long left = items.get(i).getDeadline() / 1000;
                    String text = null;
                    if (left / 86400 == 1) {
                      text = String.format("%02d day", left / 86400);
                    } else if (left / 86400 > 0) {
                      text = String.format("%02d days", left / 86400);
                    } else {
                      text = String.format("%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
                    }
                    dl.setText(text);
                  } else {
                    dl.setText("");
                  }
                } else {
                  dl.setText("");
                }
              }
            }
          } catch (Exception ignored) {
          }
          // Rescheduling sits outside the try so a failing tick does not end the loop; it stops
          // once onStop or a later parse clears or replaces the field.
          if (deadlineHandler != null) {
            deadlineHandler.postDelayed(this, 1000);
          }
        }
      }, 1000);
      //Cost
      TextView cot = view.findViewById(R.id.cot);
      cot.setTypeface(font1);
      ImageView coi = view.findViewById(R.id.coi);
      // costType 2 shows the coin icon and 3 the gem icon; any other value keeps the layout's
      // default image.
      if (costType == 2) {
        coi.setImageResource(R.drawable.coin_v1);
      } else if (costType == 3) {
        coi.setImageResource(R.drawable.gem_v1);
      }
      TextView co = view.findViewById(R.id.co);
      // A cost is computed only when there is a pick string covering every match, from the reply
      // or from saved picks of matching length. Util.getAmount receives that string, true and
      // "fr", and its text is parsed and formatted; "fr" is needed only in this branch.
      if (object.has("ph") || forms.length() == phone.length()) {
        co.setText(Util.format(Double.parseDouble(Util.getAmount(object.has("ph") ? object.getString("ph") : phone, true, object.getDouble("fr")))));
      } else {
        co.setText("0");
      }
      co.setTypeface(font1);
      // The cost panel is shown only on ticket screens.
      view.findViewById(R.id.cop).setVisibility(!Util.isNull(ticketId) ? View.VISIBLE : View.GONE);
      //Score
      TextView sct = view.findViewById(R.id.sct);
      sct.setTypeface(font1);
      TextView sc = view.findViewById(R.id.sc);
      // The final score is filled only for a ticket whose deadline has passed and whose reply has
      // "sc"; otherwise the layout's text stays until setScore() writes it.
      if (!Util.isNull(ticketId) && deadline <= 0 && object.has("sc")) {
        sc.setText(object.getString("sc"));
      }
      sc.setTypeface(font1);
      TextView tsc = view.findViewById(R.id.tsc);
      // Example: ten matches give "/10" after the score.
      tsc.setText("/" + Integer.toString(forms.length()));
      tsc.setTypeface(font1);
      TextView lsc = view.findViewById(R.id.lsc);
      lsc.setTypeface(font1);
      TextView ltsc = view.findViewById(R.id.ltsc);
      ltsc.setTypeface(font1);
      // The score panel shows only for a ticket after its deadline.
      view.findViewById(R.id.scp).setVisibility((Util.isNull(ticketId) || deadline > 0) ? View.GONE : View.VISIBLE);
      //Contact Us
      ImageView bu_cu = view.findViewById(R.id.bu_cu);
      // The contact button goes to MessageList when the "uc" preference is non-empty; otherwise it
      // opens Connect with "in" set to "2".
      bu_cu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // The preference file is read on each click, so a change made on another screen takes
            // effect without reloading.
            if (!Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
              getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new MessageList()).addToBackStack(null).commitAllowingStateLoss();
            } else {
              // Game screens store their picks before leaving, so the next parse() can restore
              // them from "ph".
              if (Util.isNull(ticketId)) {
                savePhotocol();
              }
              Bundle bundle = new Bundle();
              bundle.putString("in", "2");
              Connect fragment = new Connect();
              fragment.setArguments(bundle);
              // Added to the back stack under the name "Connect", so back returns to this screen;
              // commitAllowingStateLoss lets the commit go through after the state has been saved.
              getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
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
      bu_cu.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
      //Ticket
      if (!Util.isNull(ticketId)) {
        //Status
        TextView st = view.findViewById(R.id.st);
        // Status "1" shows the active text in green; any other status, including "2", shows the
        // inactive text in grey. The status view is shown only when dialogFlag is "0".
        st.setText(status.equals("1") ? getResources().getString(R.string.active) : getResources().getString(R.string.inactive));
        st.setTypeface(font1);
        st.setTextColor(Color.parseColor(status.equals("1") ? "#79b93f" : "#666666"));
        st.setVisibility(dialogFlag.equals("0") ? View.VISIBLE : View.GONE);
        //TC
        TextView tc = view.findViewById(R.id.tc);
        // "tc" is required on ticket screens and is shown with a "#" prefix.
        tc.setText("#" + object.getString("tc"));
        tc.setTypeface(font1);
        // Ticket screens start with the bo2 panel open.
        view.findViewById(R.id.bo2).setVisibility(View.VISIBLE);
      }
      //SOUND
      ImageView bu_so = view.findViewById(R.id.bu_so);
      // The sound toggle exists only on the main screen after the deadline, the same phase in
      // which live score runs and score changes play a sound. "ga_so" defaults to "1", which
      // counts as on.
      if (dialogFlag.equals("0") && deadline <= 0) {
        bu_so.setImageResource(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1") ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
        bu_so.setOnClickListener(new View.OnClickListener() {
          @SuppressLint("ApplySharedPref")
          @Override
          public void onClick(View v) {
            try {
              // The local status shadows the field and holds the current sound setting, which is
              // then flipped between "1" and "0".
              boolean status = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1");
              // commit writes synchronously and returns success, which is why the icon changes
              // only after the write succeeded; the lint warning for commit is suppressed on the
              // method.
              if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ga_so", status ? "0" : "1").commit()) {
                bu_so.setImageResource(!status ? R.drawable.sound_on_v1 : R.drawable.sound_off_v1);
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
        bu_so.setVisibility(View.VISIBLE);
      } else {
        bu_so.setVisibility(View.GONE);
      }
      //EDIT
      Button bu_ed = view.findViewById(R.id.bu_ed);
      bu_ed.setTypeface(font1);
      // Editing needs the main screen, a ticket, an open game and a parent type other than 3 or 4.
      if (dialogFlag.equals("0") && typeParent != 3 && typeParent != 4 && !Util.isNull(ticketId) && deadline > 0) {
        bu_ed.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              // This screen is popped first so the editor replaces it instead of stacking on top
              // of it.
              getActivity().getSupportFragmentManager().popBackStack();
              // Parent types 1 and 2 open VirtualGameJackpot with the ticket id, and type 1 also
              // selects a drawer menu item; any other allowed type only pops this screen.
              if (typeParent == 1 || typeParent == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("tid", ticketId);
                if (typeParent == 1) {
                  Drawer.setMenu(getActivity(), R.id.qme_vi_ga_ja);
                }
                VirtualGameJackpot fragment = new VirtualGameJackpot();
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
        bu_ed.setVisibility(View.VISIBLE);
      } else {
        bu_ed.setVisibility(View.GONE);
      }
      //ACTIVE
      Button bu_ac = view.findViewById(R.id.bu_ac);
      bu_ac.setText(getResources().getString(R.string.active));
      bu_ac.setTypeface(font1);
      // Activation is offered on the main screen for an open ticket whose status is "2".
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
        bu_ac.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The user confirms first; cancelling only logs.
            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_activeMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogf, int whichButton) {
                try {
                  dialogf.dismiss();
                  // The enabled state is the guard against a second submission; it is cleared
                  // before the request and set again by every outcome in active().
                  if (!bu_ac.isEnabled()) {
                    return;
                  }
                  bu_ac.setEnabled(false);
                  bu_ac.setText(getResources().getString(R.string.active));
                  new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
                  // The loading dialog goes into the shared field and cannot be cancelled, so it
                  // stays until active() gets an answer or the offline branch dismisses it.
                  AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                  builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                  dialog = builder.create();
                  dialog.setCancelable(false);
                  dialog.show();
                  // Offline is checked after the dialog is shown so the same cleanup applies; no
                  // request is queued in that case.
                  if (!Network.isOnline(getContext())) {
                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    bu_ac.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                    return;
                  }
                  // From here active()'s callbacks own the button and the dialog.
                  active();
                } catch (Exception e) {
                  try {
                    // A failure before the request leaves the button in its retry state and
                    // re-enabled.
                    bu_ac.setText(getResources().getString(R.string.retry));
                    bu_ac.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                  } catch (Exception ignored) {
                  }
                }
              }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                try {
                  // Cancel dismisses only the confirmation; no state changes.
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
        bu_ac.setVisibility(View.VISIBLE);
      } else {
        bu_ac.setVisibility(View.GONE);
      }
      //DELETE
      Button bu_de = view.findViewById(R.id.bu_de);
      bu_de.setText(getResources().getString(R.string.delete));
      bu_de.setTypeface(font1);
      // Deletion is offered on the main screen for a ticket that is still open, or for one with
      // status "2" even after the deadline.
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && (deadline > 0 || status.equals("2"))) {
        // The "defi" value is read once when the listener is wired, with a default of "0"; a
        // change made later takes effect only after the next parse.
        String fine = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("defi", "0");
        // The confirmation text uses the second message, with every "coinValue" replaced by the
        // "defi" value, only when costType is 2, the status is "1" and that value is above zero;
        // example: "50" puts 50 into the message. All other cases use the first message.
        bu_de.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            //Delete
            new AlertDialog.Builder(getContext()).setMessage(costType == 2 && status.equals("1") && Double.parseDouble(fine) > 0 ? getResources().getString(R.string.sport_ticket_deleteMessage2).replaceAll("coinValue", fine) : getResources().getString(R.string.sport_ticket_deleteMessage1)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogf, int whichButton) {
                try {
                  dialogf.dismiss();
                  // Same single-submit guard as activation: the button is disabled until delete()
                  // reports back.
                  if (!bu_de.isEnabled()) {
                    return;
                  }
                  bu_de.setEnabled(false);
                  bu_de.setText(getResources().getString(R.string.delete));
                  new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete");
                  AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                  builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                  dialog = builder.create();
                  dialog.setCancelable(false);
                  dialog.show();
                  if (!Network.isOnline(getContext())) {
                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    bu_de.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Network");
                    return;
                  }
                  // The shared loading dialog is dismissed by delete()'s callbacks.
                  delete();
                } catch (Exception e) {
                  try {
                    bu_de.setText(getResources().getString(R.string.retry));
                    bu_de.setEnabled(true);
                    dialog.dismiss();
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                  } catch (Exception ignored) {
                  }
                }
              }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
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
        bu_de.setVisibility(View.VISIBLE);
      } else {
        bu_de.setVisibility(View.GONE);
      }
      //ALL TICKET LIST - ONLY JACKPOT
      Button bu_ga_tl = view.findViewById(R.id.bu_ga_tl);
      bu_ga_tl.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_list_all)));
      bu_ga_tl.setTypeface(font1);
      // The all-ticket list is offered only on a game screen of parent type 1 after the deadline,
      // and only when the reply has "gatl" equal to "1".
      if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && object.has("gatl") && object.getString("gatl").equals("1")) {
        bu_ga_tl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Bundle bundle = new Bundle();
              bundle.putString("gid", gameId);
              VirtualAllTicketListDialogFragment exampleDialog = new VirtualAllTicketListDialogFragment();
              exampleDialog.setArguments(bundle);
              exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualAllTicketListDialogFragment");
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
        bu_ga_tl.setVisibility(View.VISIBLE);
      } else {
        bu_ga_tl.setVisibility(View.GONE);
      }
      //WINNER TICKET - ONLY JACKPOT
      Button bu_wi_tl = view.findViewById(R.id.bu_wi_tl);
      bu_wi_tl.setText(Html.fromHtml(getResources().getString(R.string.winnerList)));
      bu_wi_tl.setTypeface(font1);
      // The winner list follows the same rule with "witl" and reuses the all-ticket dialog, adding
      // "sc" "-1" to its arguments.
      if (dialogFlag.equals("0") && typeParent == 1 && Util.isNull(ticketId) && deadline <= 0 && object.has("witl") && object.getString("witl").equals("1")) {
        bu_wi_tl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Bundle bundle = new Bundle();
              bundle.putString("gid", gameId);
              // "-1" is the only extra argument that separates this dialog from the all-ticket
              // one.
              bundle.putString("sc", "-1");
              VirtualAllTicketListDialogFragment exampleDialog = new VirtualAllTicketListDialogFragment();
              exampleDialog.setArguments(bundle);
              exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualAllTicketListDialogFragment");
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
        bu_wi_tl.setVisibility(View.VISIBLE);
      } else {
        bu_wi_tl.setVisibility(View.GONE);
      }
      //TICKET LIST - ONLY JACKPOT
      Button bu_tl = view.findViewById(R.id.bu_tl);
      bu_tl.setText(Html.fromHtml(getResources().getString(R.string.ticketList)));
      bu_tl.setTypeface(font1);
      // The listener is wired on every parse; whether the button is reachable is decided by the
      // visibility lines below.
      bu_tl.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Bundle bundle = new Bundle();
            bundle.putString("gc", gameCode);
            VirtualTicketListDialogFragment exampleDialog = new VirtualTicketListDialogFragment();
            exampleDialog.setArguments(bundle);
            exampleDialog.show(getActivity().getSupportFragmentManager(), "VirtualTicketListDialogFragment");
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
      //GAME ONLY JACKPOT
      bu_tl.setVisibility(dialogFlag.equals("0") && typeParent == 1 && deadline <= 0 && object.has("foco") && object.getLong("foco") > 0 ? View.VISIBLE : View.GONE);
      // The button's first visibility comes from "foco" in the reply; getVirtualTicketCount() then
      // asks the server for a fresh count under the same conditions, and its reply can show or
      // hide the button again.
      if (dialogFlag.equals("0") && typeParent == 1 && deadline <= 0) {
        getVirtualTicketCount();
      }
      // An unactivated ticket that is still open opens the bus panel at once, so the activation
      // and delete buttons are visible without using the menu.
      if (dialogFlag.equals("0") && !Util.isNull(ticketId) && deadline > 0 && status.equals("2")) {
        view.findViewById(R.id.bus).setVisibility(View.VISIBLE);
      }
      //WIN
      if (dialogFlag.equals("0") && ((object.has("reco") && object.getDouble("reco") > 0) || (object.has("rege") && object.getDouble("rege") > 0))) {
        TextView wi_te1 = view.findViewById(R.id.wi_te1);
        wi_te1.setTypeface(font1);
        TextView wi_te2 = view.findViewById(R.id.wi_te2);
        // Every "scoreValue" in the text becomes the score wrapped in a green font tag before HTML
        // parsing; example: "sc" "8" gives a green 8.
        wi_te2.setText(Html.fromHtml(getResources().getString(R.string.sport_ticket_winText).replaceAll("scoreValue", "<font color='#79b93f'>" + object.getString("sc") + "</font>")));
        wi_te2.setTypeface(font2);
        view.findViewById(R.id.wi).setVisibility(View.VISIBLE);
      }
      //REWARD LIST
      if (dialogFlag.equals("0") && deadline <= 0) {
        Bundle bundle = new Bundle();
        bundle.putString("gid", gameId);
        bundle.putString("tyt", typeText);
        bundle.putString("gc", gameCode);
        bundle.putString("tsc", Integer.toString(forms.length()));
        bundle.putString("res", rewards.toString());
        VirtualRewardList fragment = new VirtualRewardList();
        fragment.setArguments(bundle);
        // replace swaps out the list from an earlier parse instead of stacking it, and the
        // transaction is added to the child back stack.
        getChildFragmentManager().beginTransaction().replace(R.id.res, fragment).addToBackStack(null).commitAllowingStateLoss();
      }
      // Live score starts only on the main screen after the deadline: one poll right away, then
      // one every 5000 ms.
      if (dialogFlag.equals("0") && deadline <= 0) {
        liveScore();
        if (liveScoreHandler != null) {
          liveScoreHandler.removeCallbacksAndMessages(null);
          liveScoreHandler = null;
        }
        // A handler from an earlier parse is removed first, so only one poll loop runs.
        liveScoreHandler = new Handler();
        liveScoreHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              // Polls are skipped while stopped, but the loop keeps rescheduling until onStop
              // clears the handler.
              if (resume.equals("1")) {
                liveScore();
              }
            } catch (Exception ignored) {
            }
            // The poll loop stops only when the handler field is cleared.
            if (liveScoreHandler != null) {
              liveScoreHandler.postDelayed(this, 5000);
            }
          }
        }, 5000);
      }
      // The "ac" argument opens the activation prompt once after load, for an open ticket with
      // status "2"; unlike the button, it does not check dialogFlag, and it uses bu_ac's enabled
      // state as its guard.
      if (active.equals("1") && deadline > 0 && status.equals("2")) {
        Context context = getContext();
        new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.sport_ticket_activeMessage2)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialogf, int whichButton) {
            try {
              dialogf.dismiss();
              // If a submission is already running from the button, this prompt does nothing.
              if (!bu_ac.isEnabled()) {
                return;
              }
              bu_ac.setEnabled(false);
              bu_ac.setText(getResources().getString(R.string.active));
              new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active");
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
              builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
              dialog = builder.create();
              dialog.setCancelable(false);
              dialog.show();
              if (!Network.isOnline(getContext())) {
                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                bu_ac.setEnabled(true);
                dialog.dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Network");
                return;
              }
              active();
            } catch (Exception e) {
              try {
                bu_ac.setText(getResources().getString(R.string.retry));
                bu_ac.setEnabled(true);
                dialog.dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
              } catch (Exception ignored) {
              }
            }
          }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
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
      // Cleared so the prompt does not reappear on a later reload of the same screen.
      active = "0";
      // The saved picks have been consumed by the item list and the cost above, so they are
      // cleared; a later save by onStop or the contact button writes them again.
      getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", "").apply();
      // The content becomes visible only when parse reaches this point; a failure earlier leaves
      // it as it was.
      view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
      retry.setVisibility(View.GONE);
    } catch (Exception e) {
      try {
        // A failed parse shows the retry button; the cleanup below still hides the progress bar.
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
    // Runs after a successful or a failed parse, but not after the cache-miss return above, which
    // has already started a new load.
    progressBar.setVisibility(View.GONE);
    swipeRefreshLayout.setRefreshing(false);
    loading = false;
    try {
      // "2" means the cached data is now on screen and a server fetch should follow; the flag
      // becomes "1" first, so the server reply's parse does not trigger yet another reload.
      if (updateFlag.equals("2")) {
        updateFlag = "1";
        update();
      }
    } catch (Exception ignored) {
    }
  }

    /**
     * Stores the grid's current picks under "ph" for the next parse to restore.
     */
    private void savePhotocol() {

        try {

            // Reads the picks from the grid through Util.getPhotocol with the highlight color as
            // its second argument.
            String photocol = Util.getPhotocol(this.gridView, "#79b93f");

            // Saves only strings that hold at least one of the digits 1 to 7; example: "000" or
            // "0" is skipped, while "040" is stored.
            if (Util.isNull(photocol) || photocol.equals("0") || !(photocol.contains("1") || photocol.contains("2") || photocol.contains("3") || photocol.contains("4") || photocol.contains("5") || photocol.contains("6") || photocol.contains("7"))) return;

            // apply writes in the background, so the method returns without waiting for the disk.
            this.getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ph", photocol).apply();

        } catch (Exception e) {}

    }

    /**
     * Sends the activation of this ticket and handles the reply; called only after the button was
     * disabled and the shared loading dialog shown.
     */
    private void active() {

        try {

            final JSONObject parameters = new JSONObject();
            // Operation "6" with the ticket id is the entire payload besides what
            // Network.getParameters adds.
            parameters.put("on", "6");
            parameters.put("tid", this.ticketId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    // The button is looked up again from the saved view inside the callback.
                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_ac);

                    try {

                        // The dialog is dismissed before the outcome is read, so every reply code
                        // clears it.
                        dialog.dismiss();

                        // The trimmed reply is a status code; "1", "3" and "4" have their own
                        // branches and anything else is treated as failure.
                        switch (result.trim()) {
                            // Success re-enables the button, reloads from the server so the new
                            // status and buttons appear, and calls Drawer.get with the context and
                            // activity.
                            case "1":
                                button.setEnabled(true);
                                updateFlag = "1";
                                update();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Success");
                                break;
                            // "3" shows the game error toast and leaves the button as a retry.
                            case "3":
                                Toast toast1 = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast1.getView().setBackgroundResource(R.drawable.toast);
                                toast1.setGravity(Gravity.CENTER, 0, 0);
                                toast1.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Game");
                                break;
                            // "4" opens SiteWebView on a site path that carries the ticket id,
                            // added to the back stack under "Gateway"; the button is re-enabled.
                            case "4":
                                button.setEnabled(true);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "/ga/?eidty=4&eid=" + ticketId);
                                SiteWebView siteWebView = new SiteWebView();
                                siteWebView.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error Gateway");
                                break;
                            // Any other reply, including an empty one, becomes a retry.
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");
                                break;
                        }

                    } catch (Exception e) {
                        // If the reply handling throws, the button is still turned into a retry
                        // and re-enabled.
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_ac);

                    try {

                        // Transport errors dismiss the dialog and turn the button into a retry.
                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error");

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Shares the queue with the page fetch, so onStop cancels a pending activation too.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            // Same retry rule as the page fetch: a single attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Active - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Sends the deletion of this ticket; called only after the delete button was disabled and the
     * shared loading dialog shown.
     */
    private void delete() {

        try {

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("tid", this.ticketId);
            // The current status is sent along with operation "7" and the ticket id.
            parameters.put("st", this.status);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_de);

                    try {

                        // Dismissed first, so every outcome clears the dialog.
                        dialog.dismiss();

                        switch (result.trim()) {
                            // Success leaves the screen by popping the back stack and calls
                            // Drawer.get with the context and activity.
                            case "1":
                                button.setEnabled(true);
                                getActivity().getSupportFragmentManager().popBackStack();
                                Drawer.get(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Success");
                                break;
                            // "3" shows the game error toast; any other reply turns the button
                            // into a retry.
                            case "3":
                                Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error Game");
                                break;
                            default:
                                button.setText(getResources().getString(R.string.retry));
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");
                                break;
                        }

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Button button = VirtualTicket.this.view.findViewById(R.id.bu_de);

                    try {

                        dialog.dismiss();
                        button.setText(getResources().getString(R.string.retry));
                        button.setEnabled(true);
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error");

                    } catch (Exception e) {
                        try {
                            button.setText(getResources().getString(R.string.retry));
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Delete - Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Asks the server how many tickets the game has and shows the ticket-list button when that
     * count is above zero.
     */
    private void getVirtualTicketCount() {

        try {

            final JSONObject parameters = new JSONObject();
            // Operation "8" with the game id.
            parameters.put("on", "8");
            parameters.put("gid", this.gameId);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {

                    try {

                        // Empty, HTML, "0" and "-1" replies are ignored, which keeps the
                        // visibility set from "foco". Otherwise the reply is parsed as a whole
                        // number under the same conditions as in parse(); "12" shows the button,
                        // while a non-numeric reply throws and is only logged.
                        if (Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0") || result.trim().equals("-1")) return;

                        ((Button) VirtualTicket.this.view.findViewById(R.id.bu_tl)).setVisibility(VirtualTicket.this.dialogFlag.equals("0") && VirtualTicket.this.typeParent == 1 && VirtualTicket.this.deadline <= 0 && Long.parseLong(result.trim()) > 0 ? View.VISIBLE : View.GONE);

                    } catch (Exception e) {
                        try {
                            if (!Util.isNull(ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                            }
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                // Transport errors are dropped silently; the button keeps its visibility from
                // "foco".
                @Override
                public void onErrorResponse(VolleyError error) {}
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get Ticket Count - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get Ticket Count - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Polls each unfinished match once per call; rows whose state is "FT", in any letter case, are
     * never requested again.
     */
    private void liveScore() {

        try {

            for (int i = 0; i < this.items.size(); i++) {
                Item item = this.items.get(i);
                // Rows with an empty state are polled, since an empty string is not "FT".
                if (item.getState().equalsIgnoreCase("FT")) continue;
                // One request per row; the replies arrive independently and each one redraws the
                // grid.
                liveScoreMatch(item);
            }

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Fetches the live JSON of one match and writes it into that row's Item.
     */
    private void liveScoreMatch(final Item item) {

        try {

            // The parameters are empty; getParams still passes them through Network.getParameters.
            JSONObject parameters = new JSONObject();

            // A GET whose path is built from the item's sport and match id.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.10/data16/virtual/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json", new Response.Listener<String>() {
                @Override
                public void onResponse(final String result) {

                    try {

                        // Empty, HTML and "0" replies leave the row unchanged.
                        if (Util.isNull(result) || result.trim().contains("DOCTYPE") || result.trim().equals("0")) return;

                        JSONObject r = new JSONObject(result.trim());

                        // A reply whose "st" is "0" is also ignored.
                        if (r.getString("st").equals("0")) return;

                        // The match id is added to the reply before it becomes the row's result.
                        r.put("mid", item.getMatchId());
                        item.setState(r.getString("stt"));
                        // Example: "mi" "67" shows as "67'"; an absent or empty "mi" clears the
                        // minute.
                        item.setMinute(r.has("mi") && !Util.isNull(r.getString("mi")) ? r.getString("mi") + "'" : "");
                        // The reply replaces the whole result, so getView evaluates the pick
                        // against the new scores on its next draw.
                        item.setResult(r);

                        // Redraws every row; getView compares the old score text with the new one
                        // and flashes the side that changed.
                        adapter.notifyDataSetChanged();

                        // Only ticket screens update the running score.
                        if (!Util.isNull(ticketId)) setScore();

                    } catch (Exception e) {
                        try {
                            if (!Util.isNull(VirtualTicket.this.ticketId)) {
                                new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                            }
                        } catch (Exception ex) {

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (Exception e) {
            try {
                if (!Util.isNull(ticketId)) {
                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Live Score Match - Error: " + e.getMessage());
                } else {
                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Live Score Match - Error: " + e.getMessage());
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Fills the live score panel from the score each row got during its last draw in getView.
     */
    private void setScore() {

        try {

            // p marks whether any match is unfinished; lt is the points so far, lp the number of
            // rows with a period-0 score, and t the points from finished matches only.
            int p = 0, t = 0, lp = 0, lt = 0;

            for (int i = 0; i < this.items.size(); i++) {

                Item item = this.items.get(i);

                // A single row not marked "FT" keeps the live panel open.
                if (!item.getState().equalsIgnoreCase("FT")) p = 1;

                // Items hold "0" or "1", set by getView; a row that has not been drawn yet still
                // holds "0".
                lt += Integer.parseInt(item.getScore());
                // Counts rows whose result has both "sc_p0_t1" and "sc_p0_t2", whatever period the
                // pick is for.
                lp += item.getResult().has("sc_p0_t1") && item.getResult().has("sc_p0_t2") ? 1 : 0;
                // Example: a finished row scoring 1, a live row scoring 1 and an unstarted row
                // with no score give lt 2, lp 2 and t 1.
                t += Integer.parseInt(item.getState().equalsIgnoreCase("FT") ? item.getScore() : "0");

            }

            // While matches are still running the panel shows lt over lp and sc shows t.
            if (p == 1) {
                ((TextView) this.view.findViewById(R.id.lsc)).setText(Integer.toString(lt));
                ((TextView) this.view.findViewById(R.id.ltsc)).setText("/" + Integer.toString(lp));
                ((TextView) this.view.findViewById(R.id.sc)).setText(Integer.toString(t));
                this.view.findViewById(R.id.lscp).setVisibility(View.VISIBLE);
            } else {
                // Once every match is finished the live panel is hidden and sc keeps the last
                // value written.
                this.view.findViewById(R.id.lscp).setVisibility(View.GONE);
            }

        } catch (Exception e) {}

    }

    /**
     * Draws one match row. Besides filling views, getView writes each Item's score, which
     * setScore() reads, so the adapter is also where a pick is judged right or wrong.
     */
    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;

        /**
         * Loaded once per adapter and applied to every text view in every row.
         */
        private Typeface typeface;

        /**
         * The same list object as the fragment's items, so getView sees updates made by the ticker
         * and by live score.
         */
        private ArrayList<Item> arrayList;

        /**
         * Built once per parse with the fragment's current item list.
         */
        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_ticket_item, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Holds the views of one row so a recycled row skips the lookups.
         */
        class ViewHolder {
            LinearLayout linearLayout;
            RelativeLayout relativeLayout, stateParent, sc_t1, sc_t2, infoParent;
            TextView deadline, state, minute, host, sc_p0_t1, po_t1, type, extra, photo1, photo2, photo3, sc_p0_t2, po_t2, guest;
            ImageView info;
            GifImageView live;
            View segment1, segment2;
        }

        /**
         * Handles both new and recycled rows; a recycled row keeps texts and colors from its
         * previous item unless a branch below resets them.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            try {
                // New row: the outer layout is inflated and one of two inner layouts added to it.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.virtual_ticket_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    // A game screen after the deadline gets the second inner layout and every
                    // other case the first; the choice is made only here, so a recycled row keeps
                    // the inner layout it was created with.
                    viewHolder.relativeLayout.addView(layoutInflater.inflate(Util.isNull(ticketId) && deadline <= 0 ? R.layout.virtual_ticket_item_rl2 : R.layout.virtual_ticket_item_rl1, null));
                    viewHolder.stateParent = convertView.findViewById(R.id.stp);
                    viewHolder.deadline = convertView.findViewById(R.id.dl);
                    viewHolder.live = convertView.findViewById(R.id.li);
                    viewHolder.state = convertView.findViewById(R.id.st);
                    viewHolder.minute = convertView.findViewById(R.id.mi);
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
                    // The holder is stored as the tag so later calls find the same views.
                    convertView.setTag(viewHolder);
                } else
                    viewHolder = (ViewHolder) convertView.getTag();

                // score1 and score2 hold the texts before this draw, newScore1 and newScore2 the
                // texts after it; the flash at the end compares them.
                String createdAt = "", score1 = "", score2 = "", newScore1 = "", newScore2 = "";
                // The row's result may be an empty object when no live data or stored result
                // exists; every read below checks its keys first.
                JSONObject jsonObject = arrayList.get(position).getResult();

                // A dialogFlag of "1" hides the state, segment and info views; these are not shown
                // again in this method for other values.
                if (VirtualTicket.this.dialogFlag.equals("1")) {
                    viewHolder.stateParent.setVisibility(View.GONE);
                    viewHolder.segment1.setVisibility(View.GONE);
                    viewHolder.segment2.setVisibility(View.GONE);

                    viewHolder.infoParent.setVisibility(View.GONE);
                }

                // Game screens after the deadline show only the two scores. Otherwise rows with a
                // period-0 score show scores plus pick cells, and rows without one show only pick
                // cells.
                if (Util.isNull(ticketId) && deadline <= 0) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(View.GONE);
                    viewHolder.photo1.setVisibility(View.GONE);
                    viewHolder.photo2.setVisibility(View.GONE);
                    viewHolder.photo3.setVisibility(View.GONE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                } else if (jsonObject.has("sc_p0_t1") || jsonObject.has("sc_p0_t2")) {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    // The extra value view is shown only for types 3 and 7.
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

                // Live rows ("li" "1") get a white background; others alternate by row number, so
                // row 1 is "#79b93f" and row 2 is "#639834".
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(jsonObject.has("li") && jsonObject.getString("li").equals("1") ? "#ffffff" : (arrayList.get(position).getRow() % 2 == 0 ? "#639834" : "#79b93f")));
                // Same countdown rule and format as the per-second ticker, so a redraw matches
                // what the ticker last wrote.
                if (Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-"))
                    if (arrayList.get(position).getDeadline() <= 0)
                        viewHolder.deadline.setText("");
                    else {
                        long seconds = arrayList.get(position).getDeadline() / 1000;
                        // Example: 172,800,000 ms left gives "02 days" and 3,661,000 ms gives
                        // "01:01:01".
                        createdAt = seconds / 86400 == 1 ? String.format("%02d day", seconds / 86400) : seconds / 86400 > 0 ? String.format("%02d days", seconds / 86400) : String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);

                        viewHolder.deadline.setText(createdAt);
                    }

                else
                    viewHolder.deadline.setText("");

                viewHolder.deadline.setTypeface(typeface);
                // The live indicator follows the same "li" flag as the background.
                viewHolder.live.setVisibility(jsonObject.has("li") && jsonObject.getString("li").equals("1") ? View.VISIBLE : View.GONE);
                // Empty and "-" states show as blank.
                viewHolder.state.setText(Util.isNull(arrayList.get(position).getState()) || arrayList.get(position).getState().equals("-") ? "" : arrayList.get(position).getState());
                viewHolder.state.setTypeface(typeface);
                viewHolder.minute.setText(arrayList.get(position).getMinute());
                viewHolder.minute.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                // The old text is read before it is overwritten, which makes the change detection
                // below possible.
                score1 = viewHolder.sc_p0_t1.getText().toString().trim();
                // The period-0 scores are shown whatever period the pick is for.
                newScore1 = jsonObject.has("sc_p0_t1") ? jsonObject.getString("sc_p0_t1") : "";
                viewHolder.sc_p0_t1.setText(newScore1);
                viewHolder.sc_p0_t1.setTypeface(typeface);
                score2 = viewHolder.sc_p0_t2.getText().toString().trim();
                newScore2 = jsonObject.has("sc_p0_t2") ? jsonObject.getString("sc_p0_t2") : "";
                viewHolder.sc_p0_t2.setText(newScore2);
                viewHolder.sc_p0_t2.setTypeface(typeface);
                // A game screen after the deadline with no score yet shows "-" on both sides; "-"
                // is excluded from the flash comparison.
                if (Util.isNull(ticketId) && deadline <= 0 && !jsonObject.has("sc_p0_t1") && !jsonObject.has("sc_p0_t2")) {
                    viewHolder.sc_p0_t1.setText("-");
                    viewHolder.sc_p0_t2.setText("-");
                }
                // The result's "pe" chooses which period's "po_p" keys to show; example: "pe" "2"
                // reads "po_p2_t1" and "po_p2_t2". Missing keys clear both.
                if (jsonObject.has("pe") && jsonObject.has("po_p" + jsonObject.getString("pe") + "_t1") && jsonObject.has("po_p" + jsonObject.getString("pe") + "_t2")) {
                    viewHolder.po_t1.setText(jsonObject.getString("po_p" + jsonObject.getString("pe") + "_t1"));
                    viewHolder.po_t1.setTypeface(typeface);
                    viewHolder.po_t2.setText(jsonObject.getString("po_p" + jsonObject.getString("pe") + "_t2"));
                    viewHolder.po_t2.setTypeface(typeface);
                } else {
                    viewHolder.po_t1.setText("");
                    viewHolder.po_t2.setText("");
                }
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);

                // Example: sport, type and period texts joined as "Soccer | 1X2 | Full Time".
                String type = arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText();

                viewHolder.type.setText(type);
                viewHolder.type.setTypeface(typeface);

                // Pick cells are filled on ticket screens and on open game screens; a game screen
                // after the deadline shows scores only.
                if (!Util.isNull(ticketId) || deadline > 0) {
                    // The extra view shows the value on one line and the extra type text under it.
                    viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));

                    viewHolder.extra.setTypeface(typeface);
                    // All three cells are reset to the unpicked look first, so a recycled row does
                    // not keep the highlight of an earlier item.
                    viewHolder.photo1.setTypeface(typeface);
                    viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo1.setBackgroundResource(R.drawable.round_17);
                    viewHolder.photo2.setTypeface(typeface);
                    viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo2.setBackgroundResource(R.drawable.round_17);
                    viewHolder.photo3.setTypeface(typeface);
                    viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                    viewHolder.photo3.setBackgroundResource(R.drawable.round_17);

                    // Each type sets its cell labels and then highlights the picked cells.
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        case 1:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");

                            // For type 1 the pick is a bit mask: 4 marks the first cell, 2 the
                            // middle and 1 the last. Example: "5" is 4 plus 1 and highlights the
                            // first and last cells, and "7" highlights all three.
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "3":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "5":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "6":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "7":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        // Type 2 uses the same labels but accepts only one cell: "4", "2" or "1".
                        case 2:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("X");
                            viewHolder.photo3.setText("2");

                            // Values other than "1", "2" and "4" leave every cell unhighlighted.
                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        // Two-option types hide the first cell; the middle cell is pick "2" and
                        // the last is pick "1".
                        case 3:
                            viewHolder.photo1.setVisibility(View.GONE);
                            viewHolder.photo2.setText("O");
                            viewHolder.photo3.setText("U");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        // Type 5 labels the cells "1X", "12" and "2X", with picks "4", "2" and
                        // "1".
                        case 5:
                            viewHolder.photo1.setText("1X");
                            viewHolder.photo2.setText("12");
                            viewHolder.photo3.setText("2X");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;

                        // Type 8 uses three cells, with picks "4", "2" and "1" in the same
                        // positions as type 2.
                        case 8:
                            viewHolder.photo1.setText("1");
                            viewHolder.photo2.setText("N");
                            viewHolder.photo3.setText("2");

                            switch (arrayList.get(position).getPhoto()) {
                                case "1":
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "4":
                                    viewHolder.photo1.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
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
                                    viewHolder.photo3.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                    break;

                                case "2":
                                    viewHolder.photo2.setTextColor(Color.parseColor("#79b93f"));
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                    break;
                            }
                            break;
                    }

                    // The cells are display only on this screen.
                    viewHolder.photo1.setEnabled(false);
                    viewHolder.photo2.setEnabled(false);
                    viewHolder.photo3.setEnabled(false);
                    // The score is reset before judging, so it stays "0" when the result lacks the
                    // keys a type needs or when the pick is wrong.
                    arrayList.get(position).setScore("0");

                    // Mark the picked option as won or lost against the match result
                    switch (Integer.parseInt(arrayList.get(position).getType())) {
                        // Type 1 compares the two scores of the pick's period: "sc_p<period>_t1"
                        // against "_t2". The cell of the actual outcome turns round_6 when the
                        // mask includes it and round_18 when it does not. Example: period "0",
                        // scores 2 and 1, pick "6" marks the first cell round_6 with score "1".
                        case 1:
                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1") && jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") > jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") == jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        // A draw matches every mask with bit 2: "2", "3", "6" and
                                        // "7".
                                        case "2":
                                        case "3":
                                        case "6":
                                        case "7":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1") < jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                    switch (arrayList.get(position).getPhoto()) {
                                        // An away win matches every mask with bit 1: "1", "3", "5"
                                        // and "7".
                                        case "1":
                                        case "3":
                                        case "5":
                                        case "7":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }
                            break;

                        case 2:
                            // -1 stands for a missing score; a row is judged only when both sides
                            // were found.
                            int score1x2_1 = -1, score1x2_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1x2_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1x2_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            // Type 2 works like type 1 but only the single picks "4", "2" and "1"
                            // can score.
                            if (score1x2_1 != -1 && score1x2_2 != -1)
                                if (score1x2_1 > score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1x2_1 == score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1x2_1 < score1x2_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 3 judges totals against the extra value: above it, the middle "O"
                        // cell is right (pick "2); otherwise the last "U" cell is right (pick
                        // "1"). Example: 2 + 1 = 3 against "2.5" makes "O" right, while 3 against
                        // "3" makes "U" right.
                        case 3:
                            int score1_1 = -1, score1_2 = -1;

                            // Extra types 1 and 2 add the "sc_p" scores, 3 and 4 add the "po_p"
                            // values; any other extra type judges nothing.
                            switch (Integer.parseInt(arrayList.get(position).getExtraType())) {
                                case 1:
                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 2:
                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 3:
                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                    break;

                                case 4:
                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t1"))
                                        score1_1 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t1");

                                    if (jsonObject.has("po_p" + arrayList.get(position).getPeriod() + "_t2"))
                                        score1_2 = jsonObject.getInt("po_p" + arrayList.get(position).getPeriod() + "_t2");

                                    if (score1_1 != -1 && score1_2 != -1)
                                        if (score1_1 + score1_2 > Double.parseDouble(arrayList.get(position).getExtraValue()))
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "2":
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }

                                        else
                                            switch (arrayList.get(position).getPhoto()) {
                                                case "1":
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                                    arrayList.get(position).setScore("1");
                                                    break;

                                                default:
                                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                                    break;
                                            }
                                    break;
                            }

                            break;

                        // Type 4: a home win makes the middle cell right (pick "2"), an away win
                        // the last cell (pick "1"); a draw marks nothing.
                        case 4:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 5 is double chance: a home win accepts "12" (pick "2") or "1X"
                        // (pick "4"), an away win "2X" (pick "1") or "12" (pick "2"), and a draw
                        // "2X" or "1X".
                        case 5:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            // A wrong pick marks both cells that would have won as
                                            // round_18.
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 6: the middle "Y" cell is right when both sides scored above zero,
                        // otherwise the last "N" cell is right.
                        case 6:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > 0 && score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 8 reads a single "tsf_p<period>" value: 1 accepts pick "4", 0 pick
                        // "2" and 2 pick "1"; any other value judges nothing.
                        case 8:
                            score1_1 = -1;

                            if (jsonObject.has("tsf_p" + arrayList.get(position).getPeriod()))
                                score1_1 = jsonObject.getInt("tsf_p" + arrayList.get(position).getPeriod());

                            if (score1_1 != -1)
                                if (score1_1 == 1)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "4":
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo1.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 == 2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 9 sums the "pe_p" values of both sides: above zero makes "Y" (pick
                        // "2") right, zero makes "N" (pick "1") right.
                        case 9:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("pe_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("pe_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("pe_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 + score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 10 applies the same rule to the "rc_p" values.
                        case 10:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("rc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("rc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("rc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 + score1_2 > 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 11 judges the parity of the total: even makes "E" (pick "2") right,
                        // odd makes "O" (pick "1") right. Example: 2 + 1 = 3 is odd, so pick "1"
                        // scores.
                        case 11:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if ((score1_1 + score1_2) % 2 == 0)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;

                        // Type 12 follows the type 4 rule: home win pick "2", away win pick "1",
                        // and a draw judges nothing.
                        case 12:
                            score1_1 = score1_2 = -1;

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t1"))
                                score1_1 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t1");

                            if (jsonObject.has("sc_p" + arrayList.get(position).getPeriod() + "_t2"))
                                score1_2 = jsonObject.getInt("sc_p" + arrayList.get(position).getPeriod() + "_t2");

                            if (score1_1 != -1 && score1_2 != -1)
                                if (score1_1 > score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "2":
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo2.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                                else if (score1_1 < score1_2)
                                    switch (arrayList.get(position).getPhoto()) {
                                        case "1":
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                            arrayList.get(position).setScore("1");
                                            break;

                                        default:
                                            viewHolder.photo3.setBackgroundResource(R.drawable.round_18);
                                            break;
                                    }

                            break;
                    }
                }

                // The info button is wired and shown only on the main screen.
                if (dialogFlag.equals("0")) {
                    viewHolder.info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();

                                // The match dialog gets the row's sport, total periods, match id,
                                // type and period.
                                bundle.putString("sp", arrayList.get(position).getSport());
                                bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                                bundle.putString("mid", arrayList.get(position).getMatchId());
                                bundle.putString("fty", arrayList.get(position).getType());
                                bundle.putString("ftyt", arrayList.get(position).getTypeText());
                                bundle.putString("pe", arrayList.get(position).getPeriod());
                                bundle.putString("pet", arrayList.get(position).getPeriodText());

                                VirtualMatchDialogFragment virtualMatchDialogFragment = new VirtualMatchDialogFragment();
                                virtualMatchDialogFragment.setArguments(bundle);
                                virtualMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "VirtualMatchDialogFragment");

                                if (!Util.isNull(ticketId))
                                    new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match");
                                else
                                    new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    if (!Util.isNull(ticketId))
                                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Click Match - Error: " + e.getMessage());
                                    else
                                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Click Match - Error: " + e.getMessage());
                                } catch (Exception exception) {
                                }
                            }
                        }
                    });

                    viewHolder.info.setVisibility(View.VISIBLE);
                } else
                    viewHolder.info.setVisibility(View.GONE);

                // Flash the side whose score has just changed
                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)) && (Util.isNull(score2) || Util.isNull(newScore2) || score2.equals("-") || newScore2.equals("-") || score2.equals(newScore2)))
                    return convertView;

                // If side 1 did not change, the change is on side 2, so the guest name and second
                // score flash; otherwise the host and first score flash. When both sides changed
                // only side 1 flashes.
                ObjectAnimator textColorAnim1, textColorAnim2;
                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)))
                    textColorAnim1 = ObjectAnimator.ofInt(viewHolder.guest, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));
                else
                    textColorAnim1 = ObjectAnimator.ofInt(viewHolder.host, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));

                // Each flash runs 500 ms with 51 reversing repeats: 52 passes in 26 seconds,
                // ending on the starting dark color because the pass count is even.
                textColorAnim1.setDuration(500);
                textColorAnim1.setEvaluator(new ArgbEvaluator());
                textColorAnim1.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnim1.setRepeatCount(51);
                textColorAnim1.start();

                if ((Util.isNull(score1) || Util.isNull(newScore1) || score1.equals("-") || newScore1.equals("-") || score1.equals(newScore1)))
                    textColorAnim2 = ObjectAnimator.ofInt(viewHolder.sc_p0_t2, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));
                else
                    textColorAnim2 = ObjectAnimator.ofInt(viewHolder.sc_p0_t1, "textColor", Color.parseColor("#141414"), Color.parseColor("#79b93f"));

                textColorAnim2.setDuration(500);
                textColorAnim2.setEvaluator(new ArgbEvaluator());
                textColorAnim2.setRepeatMode(ValueAnimator.REVERSE);
                textColorAnim2.setRepeatCount(51);
                textColorAnim2.start();

                // A score change also plays a sound when "ga_so" is "1", its default; a playback
                // failure is swallowed so the row still draws.
                if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ga_so", "1").equals("1"))
                    try {
                        MediaPlayer.create(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755008")).start();
                    } catch (Exception e) {
                    }
            } catch (Exception e) {
                // A failing row is logged, and the partly filled view is still returned below.
                try {
                    if (!Util.isNull(ticketId))
                        new DBHelper(getContext()).addTrack(getContext(), "9", ticketId, "Get View - Error: " + e.getMessage());
                    else
                        new DBHelper(getContext()).addTrack(getContext(), "8", gameId, "Get View - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return convertView;
        }
    }

    /**
     * One match row of the grid. Its descriptive fields come from a "fo" entry and do not change;
     * deadline, state, minute, result and score are rewritten by the ticker, live score and
     * getView.
     */
    class Item {
        private int row;
        /**
         * Kept as the strings the server sent; type and extraType are parsed as integers only
         * where they are used.
         */
        private String sport, sportText, totalPeriod, matchId, type, typeText, period, periodText, extraType, extraTypeText, extraValue, host, guest;
        /**
         * Milliseconds until the match, reduced by 1000 each second by the ticker.
         */
        private long deadline;
        /**
         * Empty unless the entry's "st" was "5"; later replaced by the live "stt". "FT" in any
         * case stops polling and counts the row as finished.
         */
        private String state;
        /**
         * Set only by live score, with a trailing apostrophe, or cleared to an empty string.
         */
        private String minute;
        /**
         * Stored result or live reply; the source of every score key getView reads.
         */
        private JSONObject result;
        /**
         * photo is one character of the pick string, or empty; score is "0" or "1" and is
         * rewritten by every draw of the row.
         */
        private String photo, score = "0";

        /**
         * Takes the values in the order parse() builds them from a "fo" entry.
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

        public long getDeadline() {
            return deadline;
        }

        /**
         * Called once a second by the ticker; the value may go below zero, which the views show as
         * blank.
         */
        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return state;
        }

        /**
         * Live score writes the reply's "stt" here; an "FT" value stops further polls of this row.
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
         * Replaces the whole result; the next draw judges the pick against it.
         */
        public void setResult(JSONObject result) {
            this.result = result;
        }

        public String getPhoto() {
            return photo;
        }

        public String getScore() {
            return score;
        }

        /**
         * Written only by getView while judging the pick.
         */
        public void setScore(String score) {
            this.score = score;
        }
    }
}
