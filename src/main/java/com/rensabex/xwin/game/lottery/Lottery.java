/*
 * Shows one lottery round and lets the user pick numbers into a fixed row of slots, choose a stake
 * and submit a ticket, then lists lotteries and their tickets below. Loading runs update, then
 * get, which builds every view from the server reply and ends by calling get1; get1 calls get2
 * only when no listed lottery holds tickets. Submitting goes through the submit button's checks
 * into add, whose status code picks a refresh, a message or another screen. The loading and
 * reloadOnStart flags, the request queue and the deadline timer are shared with onStop and
 * onStart, so a stopped screen reloads when it starts again. The static amounts and amount fields
 * hold the stake choice for the static setAmount and setButton helpers; all four request methods
 * post to one endpoint and differ by their "on" field.
 */
package com.rensabex.xwin.game.lottery;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.rensabex.xwin.main.SiteWebView;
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

/**
 * Fragment hosting the lottery screen. Its view tree comes from R.layout.game_lottery, and nearly
 * every method finds its widgets by id at call time rather than caching them, so those ids must
 * stay in that layout. The static helpers look widgets up through the activity instead, so they
 * only work while this fragment's view is attached.
 */
public class Lottery extends Fragment {
    /**
     * Root view saved in onViewCreated. Network callbacks and click listeners reach their widgets
     * through it, and onStart uses a null check on it so that no reload starts before the view
     * exists.
     */
    private View view;
    /**
     * Ticket id read from the "ltid" argument, or "" when it is missing; it is sent as-is with
     * every main load.
     */
    private String lotteryTicketId;
    /**
     * Array from the "ams" key of the main reply, one object per selectable stake, each holding at
     * least "cty" and "am" strings. Being public and static, it is shared by every instance of
     * this fragment and by any other class that reads it, and each successful main load replaces
     * it.
     */
    public static JSONArray amounts;
    /**
     * Stake entry currently chosen out of amounts by setAmount(String, String). It stays null
     * until a choice succeeds, and while it is null the static setAmount that fills the amount
     * panel returns at once and add fails when it reads "cty".
     */
    public static JSONObject amount;
    /**
     * Type code, first read from the "ty" argument and then overwritten by the "ty" of each main
     * reply; get, get1 and get2 all send it.
     */
    private String type;
    /**
     * Display title for the type, first from the "tyt" argument and then from the reply; it is
     * also shown on every row of the lottery lists.
     */
    private String typeText;
    /**
     * Blocking loading dialog shown while a ticket is submitted. add's callbacks dismiss it, and
     * onStop dismisses it too because cancelled requests deliver no callback.
     */
    private Dialog dialog;
    /**
     * The single running deadline countdown. A new load cancels the old one before starting
     * another, so ticks from two timers never write to the same labels.
     */
    private CountDownTimer deadlineCountDownTimer = null;
    private ProgressBar deadlineProgressBar;
    private TextView deadlineText1;
    private TextView deadlineText2;
    /**
     * Pull-to-refresh container. Its listener calls update, but onViewCreated disables it right
     * away; update only shows the centred indicator while it is disabled.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Number picker grid filled by get; clear walks its child views to reset them.
     */
    private CustomGridView gridView;

    /**
     * Volley queue created on first use by any of the four request methods and shared by all of
     * them. onStop cancels everything in it and drops it, so the next request builds a fresh
     * queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the moment update starts a load until get's callbacks finish; update ignores calls
     * while it is set, so repeated retry taps do not stack requests.
     */
    private boolean loading = false;
    /**
     * Set by onStop when a load or countdown was cut short; onStart then clears it and calls
     * update once.
     */
    private boolean reloadOnStart = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, as a fragment's view must be; the fragment
        // manager adds it.
        return inflater.inflate(R.layout.game_lottery, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Setup runs here rather than in onCreateView, because the listeners and the first load
        // need the inflated tree to exist.
        super.onViewCreated(v, savedInstanceState);

        view = v;

        try {
            Bundle bundle = getArguments();
            // Each argument falls back to "" when the bundle is missing or lacks the key. With a
            // bundle holding only "ty", lotteryTicketId and typeText both become "", and that ""
            // is what get sends as "ltid".
            lotteryTicketId = bundle != null ? bundle.containsKey("ltid") ? bundle.getString("ltid") : "" : "";
            type = bundle != null ? bundle.containsKey("ty") ? bundle.getString("ty") : "" : "";
            typeText = bundle != null ? bundle.containsKey("tyt") ? bundle.getString("tyt") : "" : "";

            // The title font is loaded from assets here and again in get, which sets it on many
            // more labels once the reply arrives.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView textView = (TextView) view.findViewById(R.id.ty);
            textView.setTypeface(typeface);

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
            // A pull gesture would start a normal load, but the layout is disabled a few lines
            // below, so in the shown code this listener never fires.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    update();
                }
            });
            // Kept disabled so update always shows the centred progress indicator instead of the
            // pull spinner.
            swipeRefreshLayout.setEnabled(false);
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // The retry button is shown by get's failure paths; tapping it reruns update, which
            // hides it again.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // First load, started as soon as the views are wired.
            update();
        } catch (Exception e) {
            // On any setup failure, shows the generic error toast and logs the message through
            // DBHelper under code "135"; a failure while reporting is ignored by the inner catch.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    @Override
    public void onStop() {
        // Cancels and flags everything that could still touch the view while the fragment is
        // stopped, so onStart can redo the work.
        super.onStop();

        try {
            if (requestQueue != null) {
                // The filter accepts every request, so pending loads, submits and list requests
                // from this queue are all dropped and Volley delivers none of their callbacks.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropped so the next request method creates a new queue instead of reusing the
                // cancelled one.
                requestQueue = null;
            }

            // A load that was in flight will never answer now, so the flag is cleared to let
            // update run again and a reload is scheduled for onStart.
            if (loading) {
                loading = false;
                reloadOnStart = true;
            }

            // The countdown would otherwise keep ticking and call get("1") on its own; stopping it
            // means the deadline state is stale, so a reload is scheduled too.
            if (deadlineCountDownTimer != null) {
                deadlineCountDownTimer.cancel();
                deadlineCountDownTimer = null;
                reloadOnStart = true;
            }

            // A submit in progress has been cancelled with the queue, so its callback will never
            // re-enable the submit button; that is done here.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Button button = (Button) view.findViewById(R.id.bup_bu);
                button.setEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads only when onStop flagged it and the view exists. The flag is cleared first so
        // the load runs once per restart.
        if (reloadOnStart && view != null) {
            reloadOnStart = false;
            update();
        }
    }

    /**
     * Starts a main load unless one is already running: sets loading, shows the indicator, hides
     * retry, then calls get("0") after a short delay.
     */
    private void update() {
        try {
            // Guard against overlapping loads; get's response and error listeners reset the flag.
            if (!loading) {
                loading = true;

                // The centred indicator is shown only when pull-to-refresh is disabled, which the
                // shown code keeps it.
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Hidden before the request so a second tap cannot call update while the load
                // runs.
                retry.setVisibility(View.GONE);

                // The Handler binds to the looper of the calling thread, here the UI thread, so
                // get runs on it about 100 ms later. Flag "0" means the lottery lists are drawn
                // without the key reveal animation.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        get("0");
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
                dbHelper.addTrack(getContext(), "135", "Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Posts the main request and, on a valid reply, builds the whole screen: title, countdown,
     * number grid, slots, amount panel, submit button and reward list, then asks get1 for the
     * lottery lists. The flag is passed through to get1; update uses "0" and the countdown's end
     * uses "1".
     */
    private void get(final java.lang.String flag) {
        try {
            final JSONObject parameters = new JSONObject();
            // Request fields; Network.getParameters turns this object into the form fields when
            // Volley calls getParams.
            parameters.put("on", "2");
            parameters.put("ltid", lotteryTicketId);
            parameters.put("ty", type);
            // The installed version code is sent as a decimal string, read from the package
            // manager at request time.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            // Volley delivers both listeners on the main thread, so they may touch views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/lottery.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty reply, any reply containing "DOCTYPE" or a bare "0"
                                // counts as a failure. Whether the device is online decides
                                // between the network and the server message on the retry button.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    // Both branches hide the indicators, clear loading and log the
                                    // cause under code "135"; the shared cleanup after the try
                                    // block then repeats the same steps.
                                    boolean online = Network.isOnline(getContext());
                                    if (!online) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshLayout.setRefreshing(false);

                                        loading = false;

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "135", "Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshLayout.setRefreshing(false);

                                        loading = false;

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "135", "Error Server");
                                    }
                                } else {
                                    // Every key read below is required: a missing key throws
                                    // JSONException, which skips the rest and shows the retry
                                    // button through the catch at the end.
                                    final JSONObject jsonObject = new JSONObject(response.trim());

                                    // The reply's type and title replace the argument values, so
                                    // later get1, get2 and history taps use what the server
                                    // returned.
                                    type = jsonObject.getString("ty");

                                    typeText = jsonObject.getString("tyt");

                                    // Replaces the shared stake list before setAmount picks from
                                    // it.
                                    amounts = jsonObject.getJSONArray("ams");

                                    // The stake saved in preferences ("lo_cty", "lo_am") wins; the
                                    // reply's "amscty" and "amsam" are only defaults. If the saved
                                    // pair is not in amounts, setAmount falls back to the first
                                    // entry.
                                    setAmount(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_cty", jsonObject.getString("amscty")),
                                            getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_am", jsonObject.getString("amsam")));

                                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                                    Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                                    // Type title at the top of the screen.
                                    TextView textView = (TextView) view.findViewById(R.id.ty);
                                    textView.setText(typeText);
                                    textView.setTypeface(typeface);

                                    // Tapping this label opens LotteryListTab for the current type
                                    // and title in the main container, with a back stack entry so
                                    // Back returns here.
                                    textView = (TextView) view.findViewById(R.id.hi);
                                    textView.setTypeface(typeface);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ty", type);
                                                bundle.putString("tyt", typeText);

                                                Fragment fragment = new LotteryListTab();
                                                fragment.setArguments(bundle);

                                                getActivity().getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .replace(R.id.fl, fragment)
                                                        .addToBackStack(null)
                                                        .commitAllowingStateLoss();

                                                DBHelper dbHelper = new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(), "135", "Click History");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "135", "Click History - Error: " + e.getMessage());
                                                } catch (Exception ef) {

                                                }
                                            }
                                        }
                                    });
                                    // Made visible only after a valid reply, so it cannot be
                                    // tapped before type and typeText hold server values.
                                    textView.setVisibility(View.VISIBLE);

                                    // Lottery code label, shown with a leading "#".
                                    java.lang.String text = "#" + jsonObject.getString("lc");

                                    textView = (TextView) view.findViewById(R.id.lc);
                                    textView.setText(text);
                                    textView.setTypeface(typeface);

                                    textView = (TextView) view.findViewById(R.id.te);

                                    // The literal "count" in the lotteryText1 string is replaced
                                    // by a yellow HTML fragment holding the slot count. With "nu"
                                    // 5 the fragment reads 5, a space and the R.string.numbers
                                    // text; only "nu" equal to 1 picks R.string.number. replaceAll
                                    // treats "count" as a regex, which matches it literally.
                                    java.lang.String text2 = getResources().getString(R.string.lotteryText1);
                                    java.lang.String text3 = "<font color='#FFCC00'>" + jsonObject.getString("nu") + " " + (jsonObject.getInt("nu") == 1 ? getResources().getString(R.string.number) : getResources().getString(R.string.numbers)) + "</font>";
                                    java.lang.String text4 = text2.replaceAll("count", text3);

                                    // Html.fromHtml is needed so the inserted font tag colours the
                                    // count instead of showing as text.
                                    textView.setText(Html.fromHtml(text4));
                                    textView.setTypeface(typeface);

                                    // Both deadline labels and the bar are kept in fields because
                                    // the countdown's onTick writes to them every second.
                                    deadlineText1 = (TextView) view.findViewById(R.id.dl_te1);
                                    deadlineText1.setTypeface(typeface);

                                    deadlineText2 = (TextView) view.findViewById(R.id.dl_te2);
                                    deadlineText2.setTypeface(typeface);

                                    deadlineProgressBar = (ProgressBar) view.findViewById(R.id.dl_pb);

                                    // Time left in milliseconds is "edt" minus "n", both read from
                                    // the reply, so it does not depend on the device clock. For
                                    // example an "edt" 45000 above "n" gives 45000 ms.
                                    long mills = jsonObject.getLong("edt") - jsonObject.getLong("n");

                                    // With no time left the deadline block is hidden and no timer
                                    // is started.
                                    if (mills > 0) {
                                        // In the final minute the long clock label is hidden and
                                        // the seconds label takes over. With 45000 ms left the
                                        // label shows "45", and with "ti" 60000 the bar gets a
                                        // maximum of 60 and starts at 0.
                                        if (mills <= 60000) {
                                            deadlineText1.setVisibility(View.GONE);

                                            // The long is cast to int before the division; this
                                            // branch only runs at 60000 ms or less, so the cast
                                            // loses nothing.
                                            java.lang.String text5 = Integer.toString((int) mills / 1000);

                                            deadlineText2.setText(text5);

                                            deadlineProgressBar.setProgress(0);
                                            deadlineProgressBar.setMax((int) jsonObject.getLong("ti") / 1000);
                                        } else {
                                            deadlineText1.setVisibility(View.VISIBLE);
                                        }

                                        // Cancels the timer from an earlier load, so repeated
                                        // loads never leave two countdowns writing to the same
                                        // labels.
                                        if (deadlineCountDownTimer != null) {
                                            deadlineCountDownTimer.cancel();
                                            deadlineCountDownTimer = null;
                                        }

                                        // Counts down from the remaining time with a tick every
                                        // 1000 ms; each tick rewrites both labels and the bar, and
                                        // the end starts a new load.
                                        deadlineCountDownTimer = new CountDownTimer(mills, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                try {
                                                    // Whole seconds left; any partial second is dropped.
                                                    long seconds = millisUntilFinished / 1000;

                                                    java.lang.String text7;

                                                    // Days are shown only when at least one full day
                                                    // remains. For 90061 s: days 1, hours 90061/3600 =
                                                    // 25, then 25 % 24 = 1, minutes 1501 % 60 = 1,
                                                    // seconds 1, giving "01 days, 01:01:01"; below a
                                                    // day, 3725 s gives "01:02:05".
                                                    long days = seconds / 60 / 60 / 24;

                                                    if (days > 0) {
                                                        text7 = String.format("%02d days, %02d:%02d:%02d", days, seconds / 60 / 60 % 24, seconds / 60 % 60, seconds % 60);
                                                    } else {
                                                        text7 = String.format("%02d:%02d:%02d", seconds / 60 / 60 % 24, seconds / 60 % 60, seconds % 60);
                                                    }

                                                    // Both labels are written on every tick, though only
                                                    // one of them is visible, so switching visibility
                                                    // needs no extra step.
                                                    deadlineText1.setText(text7);

                                                    java.lang.String text8 = Integer.toString((int) seconds);

                                                    deadlineText2.setText(text8);

                                                    // The bar's value is the seconds left, so it runs
                                                    // down toward 0 against the maximum set from "ti".
                                                    deadlineProgressBar.setProgress((int) seconds);
                                                } catch (Exception e) {

                                                }
                                            }

                                            // When the countdown ends it calls get("1") directly,
                                            // bypassing update's loading guard and indicator; flag
                                            // "1" makes the lottery lists play the key reveal
                                            // animation.
                                            @Override
                                            public void onFinish() {
                                                get("1");
                                            }
                                        };
                                        deadlineCountDownTimer.start();

                                        // The deadline block is shown only once the timer is
                                        // running.
                                        View deadlineView = view.findViewById(R.id.dl);
                                        deadlineView.setVisibility(View.VISIBLE);
                                    } else {
                                        // No time left, so no countdown is shown at all.
                                        View deadlineView = view.findViewById(R.id.dl);
                                        deadlineView.setVisibility(View.GONE);
                                    }

                                    // Grid items are the labels "1" to "tnu" in order. With "tnu"
                                    // 0 or less the grid is empty.
                                    ArrayList<LotteryNumberItem> arrayList = new ArrayList<>();

                                    for (int i = 1; i <= jsonObject.getInt("tnu"); i++) {
                                        arrayList.add(new LotteryNumberItem(Integer.toString(i)));
                                    }

                                    // A fresh adapter for each load, so the grid's selection state
                                    // starts clean after every reload.
                                    LotteryNumberAdapter arrayAdapter = new LotteryNumberAdapter(getContext(), arrayList);

                                    gridView = (CustomGridView) view.findViewById(R.id.li);
                                    gridView.setExpanded(true);
                                    gridView.setAdapter(arrayAdapter);
                                    // Selection state lives in the views: a grid label that is
                                    // disabled counts as picked, and the slot row under R.id.nus
                                    // holds the picked labels' text.
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                // The listener's view parameter is the tapped grid
                                                // cell and hides the fragment field, so the slot row
                                                // is reached through Lottery.this.view.
                                                TextView textView = (TextView) view.findViewById(R.id.nu);
                                                LinearLayout layout = (LinearLayout) Lottery.this.view.findViewById(R.id.nus);

                                                // A selected number frees its slot; a new one takes the first empty slot
                                                if (!textView.isEnabled()) {
                                                    // Finds the slot holding the same text, empties it
                                                    // and restores both backgrounds. Picking 7 and 12
                                                    // into three slots gives "7", "12", ""; tapping 7
                                                    // again leaves "", "12", "", and the next pick fills
                                                    // the first slot.
                                                    for (int i = 0; i < layout.getChildCount(); i++) {
                                                        TextView textView2 = (TextView) layout.getChildAt(i);
                                                        if (textView2.getText().toString().equals(textView.getText().toString())) {
                                                            textView2.setText("");
                                                            textView2.setBackgroundResource(R.drawable.round_13);

                                                            // Re-enabling the cell marks it as not picked, so
                                                            // the next tap adds it again.
                                                            textView.setBackgroundResource(R.drawable.round_11);
                                                            textView.setEnabled(true);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // Marked as picked before a slot is searched; if
                                                    // none is free it is re-enabled below.
                                                    textView.setEnabled(false);

                                                    // Records whether a free slot was found, so a full
                                                    // row can be reported afterwards.
                                                    boolean res = false;

                                                    // The first slot whose text Util.isNull reports
                                                    // empty takes the number, so slots fill left to
                                                    // right and gaps from removals are filled first.
                                                    for (int i = 0; i < layout.getChildCount(); i++) {
                                                        TextView textView2 = (TextView) layout.getChildAt(i);
                                                        if (Util.isNull(textView2.getText().toString())) {
                                                            textView2.setText(textView.getText().toString());
                                                            textView2.setBackgroundResource(R.drawable.round_12);

                                                            textView.setBackgroundResource(R.drawable.round_12);

                                                            res = true;
                                                            break;
                                                        }
                                                    }

                                                    // Every slot is full: the cell is un-picked and a
                                                    // dialog offers to clear the whole selection.
                                                    if (!res) {
                                                        textView.setEnabled(true);

                                                        // The dialog cannot be cancelled by touching
                                                        // outside, so the user must choose one of its two
                                                        // buttons.
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                                                        alertDialogBuilder.setMessage(getResources().getString(R.string.lotteryMessage))
                                                                .setCancelable(false)
                                                                .setPositiveButton(getResources().getString(R.string.yes),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                try {
                                                                                    dialog.dismiss();

                                                                                    // Yes clears every pick and every slot through
                                                                                    // clear, which also restores the submit label.
                                                                                    clear();
                                                                                } catch (Exception e) {
                                                                                    try {
                                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                        toast.show();

                                                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                                                        dbHelper.addTrack(getContext(), "135", "Select - Yes - Error: " + e.getMessage());
                                                                                    } catch (Exception ef) {

                                                                                    }
                                                                                }
                                                                            }
                                                                        })
                                                                .setNegativeButton(getResources().getString(R.string.cancel),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                try {
                                                                                    dialog.cancel();
                                                                                } catch (Exception e) {
                                                                                    try {
                                                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                        toast.show();

                                                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                                                        dbHelper.addTrack(getContext(), "135", "Select - Cancel - Error: " + e.getMessage());
                                                                                    } catch (Exception ef) {

                                                                                    }
                                                                                }
                                                                            }
                                                                        })
                                                                .show();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "135", "Select - Error: " + e.getMessage());
                                                } catch (Exception ef) {

                                                }
                                            }
                                        }
                                    });

                                    // Screen density converts dp sizes to pixels; adding 0.5
                                    // before the cast rounds to the nearest pixel.
                                    final float scale = getContext().getResources().getDisplayMetrics().density;

                                    LinearLayout llt = (LinearLayout) view.findViewById(R.id.nus);
                                    // The slots are rebuilt from scratch on every load, so the row
                                    // never keeps numbers picked under an earlier reply.
                                    llt.removeAllViews();

                                    // One empty slot per required number, "nu" in total.
                                    // getNumbers later rejects a ticket unless every one of them
                                    // is filled.
                                    for (int i = 0; i < jsonObject.getInt("nu"); i++) {
                                        TextView tView = new TextView(getContext());
                                        tView.setText("");
                                        tView.setTypeface(typeface);
                                        tView.setTextSize(18);
                                        tView.setTextColor(Color.parseColor("#141414"));
                                        tView.setBackgroundResource(R.drawable.round_13);

                                        // Each slot is a 32 dp square; at density 2.0 that is 32 ×
                                        // 2 + 0.5 = 64.5, cast to 64 px.
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * scale + 0.5f), (int) (32 * scale + 0.5f));
                                        // Only slots after the first get a 3 dp left gap (6 px at
                                        // density 2.0), so the row has no leading margin.
                                        if (llt.getChildCount() > 0) {
                                            lp.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                                        }

                                        tView.setLayoutParams(lp);

                                        tView.setGravity(Gravity.CENTER);

                                        llt.addView(tView);
                                    }

                                    // Tapping the amount panel opens the stake picker dialog, then
                                    // redraws the panel and the reward list once it closes.
                                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.am);
                                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Bundle bundle = new Bundle();
                                                // Only the first element of "res" is handed to the
                                                // dialog, as JSON text under "re".
                                                bundle.putString("re", jsonObject.getJSONArray("res").getJSONObject(0).toString());

                                                LotteryAmountListDialogFragment lotteryAmountListDialogFragment = new LotteryAmountListDialogFragment();
                                                lotteryAmountListDialogFragment.setArguments(bundle);
                                                // The dismiss listener runs however the dialog
                                                // closes; it reads the static amount as it stands at
                                                // that moment.
                                                lotteryAmountListDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        try {
                                                            // Redraws the panel from the current static amount
                                                            // with the first reward's odds.
                                                            setAmount(getContext(), getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("res", jsonObject.getString("res"));

                                                            Fragment fragment = new LotteryRewardList();
                                                            fragment.setArguments(bundle);

                                                            // Replaces the reward list child fragment so it is
                                                            // rebuilt after the stake changes.
                                                            getChildFragmentManager().beginTransaction()
                                                                    .replace(R.id.res, fragment)
                                                                    .addToBackStack(null)
                                                                    .commitAllowingStateLoss();
                                                        } catch (Exception e) {
                                                            try {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                dbHelper.addTrack(getContext(), "135", "Click Amount - onDismiss - Error: " + e.getMessage());
                                                            } catch (Exception ef) {

                                                            }
                                                        }
                                                    }
                                                });
                                                lotteryAmountListDialogFragment.show(getActivity().getSupportFragmentManager(), "LotteryAmountListDialogFragment");

                                                DBHelper dbHelper = new DBHelper(getContext());
                                                dbHelper.addTrack(getContext(), "135", "Click Amount");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "135", "Click Amount - Error: " + e.getMessage());
                                                } catch (Exception ef) {

                                                }
                                            }
                                        }
                                    });

                                    textView = (TextView) view.findViewById(R.id.am_amt);
                                    textView.setTypeface(typeface);

                                    textView = (TextView) view.findViewById(R.id.am_am);
                                    textView.setTypeface(typeface);

                                    textView = (TextView) view.findViewById(R.id.am_ret);
                                    textView.setTypeface(typeface);

                                    textView = (TextView) view.findViewById(R.id.am_re);
                                    textView.setTypeface(typeface);

                                    // First draw of the amount panel. It does nothing if
                                    // setAmount(String, String) found no entry and left amount
                                    // null.
                                    setAmount(getContext(), getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                                    // Submit button. The click runs its checks in order: an access
                                    // message, activation status, the button's own enabled state,
                                    // connectivity, then a full slot row, and only then calls add.
                                    Button button = (Button) view.findViewById(R.id.bup_bu);
                                    button.setTypeface(typeface);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Looked up again on each click because the catch
                                            // below also needs it to restore the retry label.
                                            Button button = (Button) view.findViewById(R.id.bup_bu);
                                            try {
                                                // This label lives in the activity, not in this
                                                // fragment's view. When it holds any text, that text
                                                // is shown in a dialog and nothing is submitted.
                                                TextView textView = (TextView) getActivity().findViewById(R.id.dl_al);
                                                if (!Util.isNull(textView.getText().toString())) {
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                                                    alertDialogBuilder.setMessage(textView.getText())
                                                            .setCancelable(false)
                                                            .setPositiveButton(getResources().getString(android.R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            try {
                                                                                dialog.dismiss();

                                                                                DBHelper dbHelper = new DBHelper(getContext());
                                                                                dbHelper.addTrack(getContext(), "135", "Add - Error Access Level");
                                                                            } catch (Exception e) {
                                                                                try {
                                                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                    toast.show();

                                                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                                                    dbHelper.addTrack(getContext(), "135", "Add - Error Access Level - Error: " + e.getMessage());
                                                                                } catch (Exception ef) {

                                                                                }
                                                                            }
                                                                        }
                                                                    })
                                                            .show();
                                                } else {
                                                    // Any activation status other than "0" opens the
                                                    // Activation screen with that status and "in" set to
                                                    // "2" instead of submitting.
                                                    if (!Drawer.userActivationStatus.equals("0")) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("st", Drawer.userActivationStatus);
                                                        bundle.putString("in", "2");

                                                        Fragment fragment = new Activation();
                                                        fragment.setArguments(bundle);

                                                        getActivity().getSupportFragmentManager()
                                                                .beginTransaction()
                                                                .replace(R.id.fl, fragment, "Activation")
                                                                .addToBackStack("Activation")
                                                                .commitAllowingStateLoss();

                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                        dbHelper.addTrack(getContext(), "135", "Add - Error Activation");
                                                    } else {
                                                        // The enabled state doubles as a lock: a second tap
                                                        // while a submit is running does nothing.
                                                        if (button.isEnabled()) {
                                                            // Disabled until add's callbacks, the checks below
                                                            // or onStop re-enable it.
                                                            button.setEnabled(false);

                                                            // Restores the submit label in case an earlier
                                                            // failure had set it to retry.
                                                            setButton(getContext(), getActivity());

                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                            dbHelper.addTrack(getContext(), "135", "Add");

                                                            // The blocking dialog is stored in the field so
                                                            // add's callbacks and onStop can dismiss it.
                                                            AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(getContext(), R.style.loading);

                                                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();

                                                            progressDialogBuilder.setView(layoutInflater.inflate(R.layout.loading, null));
                                                            dialog = progressDialogBuilder.create();
                                                            dialog.setCancelable(false);
                                                            dialog.show();

                                                            // Offline: the submit stops here with a network
                                                            // toast, and the button and dialog are reset at
                                                            // once.
                                                            boolean online = Network.isOnline(getContext());
                                                            if (!online) {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();

                                                                button.setEnabled(true);
                                                                dialog.dismiss();

                                                                DBHelper dbHelper1 = new DBHelper(getContext());
                                                                dbHelper1.addTrack(getContext(), "135", "Add - Error Network");
                                                            } else {
                                                                // getNumbers returns null when any slot is still
                                                                // empty, which shows the numbers error toast instead
                                                                // of sending.
                                                                JSONArray nus = getNumbers();
                                                                if (nus == null) {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.lotteryTicketErrorNumbers, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();

                                                                    button.setEnabled(true);
                                                                    dialog.dismiss();

                                                                    DBHelper dbHelper1 = new DBHelper(getContext());
                                                                    dbHelper1.addTrack(getContext(), "135", "Add - Error Numbers");
                                                                } else {
                                                                    // The lottery id comes from the reply this listener
                                                                    // was built from, and the numbers go as JSON array
                                                                    // text such as ["4","12","9"].
                                                                    add(jsonObject.getString("lid"), nus.toString());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any failure while submitting shows the retry
                                                // label, re-enables the button and dismisses the
                                                // dialog.
                                                try {
                                                    button.setText(getResources().getString(R.string.retry));
                                                    button.setEnabled(true);
                                                    dialog.dismiss();

                                                    DBHelper dbHelper = new DBHelper(getContext());
                                                    dbHelper.addTrack(getContext(), "135", "Add - Error: " + e.getMessage());
                                                } catch (Exception ef) {

                                                }
                                            }
                                        }
                                    });
                                    // Sets the submit label for a fresh load.
                                    setButton(getContext(), getActivity());

                                    // The reward list child fragment receives the whole "res"
                                    // array as JSON text.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", jsonObject.getString("res"));

                                    Fragment fragment = new LotteryRewardList();
                                    fragment.setArguments(bundle);

                                    getChildFragmentManager().beginTransaction()
                                            .replace(R.id.res, fragment)
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();

                                    // Loads the lottery lists, passing on this load's flag so a
                                    // load started by the countdown animates the keys.
                                    get1(jsonObject.getString("lid"), flag);

                                    // The main content is shown only after every step above
                                    // succeeded; a failure earlier leaves it as it was.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A malformed reply or a missing key lands here: the retry button
                                // is shown with the generic retry text.
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", "Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }

                            // Runs after both the valid and the invalid branch, so indicators stop
                            // and loading clears whichever way the reply was handled.
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        // Transport failure: same handling as an invalid reply, with connectivity
                        // deciding the message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                boolean online = Network.isOnline(getContext());
                                if (!online) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    loading = false;

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    loading = false;

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", "Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", "Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    }) {
                // Builds the form fields each time Volley asks for the body, from the parameters
                // object captured above.
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Lazily created here and in the other request methods, since onStop may have dropped
            // the queue.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Timeout 0 and maximum retries -1 for DefaultRetryPolicy: after a failure Volley's
            // retry check finds no attempt left, so each request is sent once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Un-picks every grid cell and empties every slot, then restores the submit label. Any failure
     * is ignored.
     */
    private void clear() {
        try {
            // Walks the grid's current child views, not the adapter items, resetting backgrounds
            // and marking cells enabled again.
            for (int i = 0; i < gridView.getChildCount(); i++) {
                TextView textView = (TextView) gridView.getChildAt(i).findViewById(R.id.nu);
                textView.setBackgroundResource(R.drawable.round_11);
                textView.setEnabled(true);
            }

            // Empties each slot so getNumbers will return null until the user picks again.
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.nus);
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView textView = (TextView) layout.getChildAt(i);
                textView.setText("");
                textView.setBackgroundResource(R.drawable.round_13);
            }

            // Restores the submit label, which add's failure paths may have changed to retry.
            setButton(getContext(), getActivity());
        } catch (Exception e) {

        }
    }

    /**
     * Reads the picked numbers from the slot row in order and returns them as a JSON array of
     * strings, or null if any slot is empty or reading fails. Slots "4", "12", "9" give
     * ["4","12","9"]; a row with no slots gives an empty array, not null.
     */
    private JSONArray getNumbers() {
        try {
            JSONArray jsonArray = new JSONArray();

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.nus);
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView textView = (TextView) layout.getChildAt(i);
                java.lang.String text = textView.getText().toString();
                // A single empty slot rejects the whole ticket, so partial tickets never reach
                // add.
                if (Util.isNull(text)) {
                    return null;
                } else {
                    // Appends at the current end, keeping the slots' left-to-right order.
                    jsonArray.put(jsonArray.length(), text);
                }
            }

            return jsonArray;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chooses the stake: the first entry of amounts whose "cty" and "am" both equal the arguments,
     * or else the first entry. With amounts [{cty "2", am "10"}, {cty "3", am "5"}], ("3", "5")
     * picks the second, while ("2", "20") matches nothing and falls back to the first.
     */
    public static void setAmount(java.lang.String costType, java.lang.String am) {
        try {
            // Before any main load there is nothing to choose from, and amount keeps its old
            // value.
            if (amounts == null) {
                return;
            }

            // Cleared first so a failed search never leaves the previous choice in place.
            amount = null;

            for (int i = 0; i < amounts.length(); i++) {
                JSONObject jsonObject = amounts.getJSONObject(i);

                // Both fields are compared as strings, so "10" and "10.0" count as different
                // stakes.
                if (jsonObject.getString("cty").equals(costType) && jsonObject.getString("am").equals(am)) {
                    amount = jsonObject;
                    break;
                }
            }

            // With an empty amounts array, getJSONObject(0) throws, the catch swallows it and
            // amount stays null.
            if (amount == null) {
                amount = amounts.getJSONObject(0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills the amount panel from the static amount and a reward object with "odds". It returns
     * early when any argument or amount is null, and stops at the first panel view the activity
     * does not have, leaving the later views untouched.
     */
    public static void setAmount(Context context, FragmentActivity activity, JSONObject re) {
        // Callers may pass a context or activity that is already gone, for example from a dialog
        // dismissed after the fragment left; this check makes that a no-op.
        if (context == null || activity == null || amount == null || re == null) {
            return;
        }

        try {
            ImageView imageView = (ImageView) activity.findViewById(R.id.am_ami);
            if (imageView != null) {
                // Cost type 2 shows the coin icon and 3 the gem icon; any other value leaves the
                // image as it was.
                switch (amount.getInt("cty")) {
                    case 2:
                        imageView.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.gem_v1);

                }
            } else {
                return;
            }

            // The stake itself, formatted by Util.format.
            TextView textView = (TextView) activity.findViewById(R.id.am_am);
            if (textView != null) {
                textView.setText(Util.format(amount.getDouble("am")));
            } else {
                return;
            }

            imageView = (ImageView) activity.findViewById(R.id.am_rei);
            if (imageView != null) {
                switch (amount.getInt("cty")) {
                    case 2:
                        imageView.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.gem_v1);

                }
            } else {
                return;
            }

            textView = (TextView) activity.findViewById(R.id.am_re);
            if (textView != null) {
                // Possible reward equals stake times odds: a stake of 10 with odds 2.5 shows
                // Util.format(25.0).
                textView.setText(Util.format(amount.getDouble("am") * re.getDouble("odds")));
            } else {
                return;
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(context);
                dbHelper.addTrack(context, "135", "Set Amount - Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Resets the submit button's label to the submit text through the activity, so callers without
     * this fragment's view can use it; it does nothing when the button is not found.
     */
    public static void setButton(Context context, FragmentActivity activity) {
        if (context == null || activity == null) {
            return;
        }

        try {
            Button button = (Button) activity.findViewById(R.id.bup_bu);
            if (button != null) {
                button.setText(context.getResources().getString(R.string.submit));
            } else {
                return;
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(context);
                dbHelper.addTrack(context, "135", "Set Button - Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Submits a ticket for the given lottery and numbers with the current stake, then acts on the
     * status code "s" of the reply. Every path dismisses the loading dialog and re-enables the
     * submit button, except when the request itself cannot be built.
     */
    private void add(final java.lang.String lotteryId, final java.lang.String numbers) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "3");
            parameters.put("lid", lotteryId);
            parameters.put("nus", numbers);
            // Stake type and amount come from the static amount; if it is null this throws and the
            // outer catch only shows the error toast.
            parameters.put("cty", amount.getString("cty"));
            parameters.put("am", amount.getString("am"));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/lottery.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Looked up from the fragment's view when the reply arrives, so the
                            // button state reflects the screen as it is now.
                            Button button = (Button) view.findViewById(R.id.bup_bu);
                            try {
                                // Dismissed first so the dialog goes away whatever the reply turns
                                // out to be.
                                dialog.dismiss();
                                // Same invalid-reply test as the main load; the result is shown as
                                // a toast plus the retry label instead of the retry button.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    boolean online = Network.isOnline(getContext());
                                    if (!online) {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        button.setText(getResources().getString(R.string.retry));
                                        button.setEnabled(true);

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Network");
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        button.setText(getResources().getString(R.string.retry));
                                        button.setEnabled(true);

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Server");
                                    }
                                } else {
                                    JSONObject jsonObject = new JSONObject(response.trim());

                                    // Each status code gets its own toast, screen change or
                                    // refresh; an unknown code only shows the retry label and is
                                    // logged.
                                    switch (jsonObject.getString("s")) {
                                        // Accepted: selections are cleared, the lottery lists
                                        // reload without animation, the button is re-enabled and
                                        // Drawer.get refreshes the drawer's data.
                                        case "1":
                                            clear();

                                            get1(lotteryId, "0");

                                            button.setEnabled(true);

                                            Drawer.get(getContext(), getActivity());

                                            DBHelper dbHelper1 = new DBHelper(getContext());
                                            dbHelper1.addTrack(getContext(), "135", lotteryId, "Add - Success Active");

                                            break;
                                        // Also accepted, with the same refresh as "1" but without
                                        // the Drawer.get call.
                                        case "9":
                                            clear();

                                            get1(lotteryId, "0");

                                            button.setEnabled(true);

                                            DBHelper dbHelper2 = new DBHelper(getContext());
                                            dbHelper2.addTrack(getContext(), "135", lotteryId, "Add - Success Inactive");

                                            break;
                                        // The server rejected the numbers; the picks stay in place
                                        // so the user can change them and retry.
                                        case "6": {
                                            Toast toast = Toast.makeText(getContext(), R.string.lotteryTicketErrorNumbers, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Numbers");

                                            break;
                                        }
                                        // The server rejected the stake; shown with the amount
                                        // error text and the retry label.
                                        case "7": {
                                            Toast toast = Toast.makeText(getContext(), R.string.lotteryTicketErrorAmount, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Amount");

                                            break;
                                        }
                                        // The server rejected the lottery itself; shown with the
                                        // lottery error text and the retry label.
                                        case "4": {
                                            Toast toast = Toast.makeText(getContext(), R.string.lotteryTicketErrorLottery, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Lottery");

                                            break;
                                        }
                                        // Shows a dialog whose message has its "costType"
                                        // placeholder replaced by the display name
                                        // Util.getAmountType gives for the stake's cost type; Yes
                                        // opens a web view.
                                        case "8": {
                                            button.setEnabled(true);

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

                                            // replaceAll treats "costType" as a regex, which
                                            // matches the word literally.
                                            alertDialogBuilder.setMessage(getResources().getString(R.string.lotteryTicketGatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), amount.getString("cty"))))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.yes),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.dismiss();

                                                                        // Pops the top back stack entry before adding the
                                                                        // web view, so Back from the web view does not
                                                                        // return to this entry.
                                                                        getActivity().getSupportFragmentManager().popBackStack();

                                                                        // True only when the app's version name does not end
                                                                        // in "-S" and the reply's "act" is "0"; either
                                                                        // condition failing takes the other branch.
                                                                        boolean getAmountFrom = !getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") && jsonObject.getString("act").equals("0");

                                                                        // The first branch opens the amount list page with
                                                                        // an unnamed back stack entry.
                                                                        if (getAmountFrom) {
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("url", "/amount/list/");

                                                                            Fragment fragment = new SiteWebView();
                                                                            fragment.setArguments(bundle);

                                                                            getActivity().getSupportFragmentManager()
                                                                                    .beginTransaction()
                                                                                    .replace(R.id.fl, fragment)
                                                                                    .addToBackStack(null)
                                                                                    .commitAllowingStateLoss();
                                                                        } else {
                                                                            // The other branch opens a page for the ticket id in
                                                                            // "da"."ltid", under the back stack name "Gateway".
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("url", "/ga/?eidty=2&eid=" + jsonObject.getJSONObject("da").getString("ltid"));

                                                                            Fragment fragment = new SiteWebView();
                                                                            fragment.setArguments(bundle);

                                                                            getActivity().getSupportFragmentManager()
                                                                                    .beginTransaction()
                                                                                    .replace(R.id.fl, fragment)
                                                                                    .addToBackStack("Gateway")
                                                                                    .commitAllowingStateLoss();
                                                                        }

                                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                                        dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Gateway - Yes");
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();

                                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Gateway - Yes - Error: " + e.getMessage());
                                                                        } catch (Exception ef) {

                                                                        }
                                                                    }
                                                                }
                                                            })
                                                    .setNegativeButton(getResources().getString(R.string.no),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.cancel();

                                                                        DBHelper dbHelper = new DBHelper(getContext());
                                                                        dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Gateway - No");
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();

                                                                            DBHelper dbHelper = new DBHelper(getContext());
                                                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Gateway - No - Error: " + e.getMessage());
                                                                        } catch (Exception ef) {

                                                                        }
                                                                    }
                                                                }
                                                            })
                                                    .show();

                                            break;
                                        }
                                        // Both "2" and "3" open the Connect screen with "in" set
                                        // to "2", tagged and stacked under "Connect".
                                        case "2": {
                                            button.setEnabled(true);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("in", "2");

                                            Fragment fragment = new Connect();
                                            fragment.setArguments(bundle);

                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .replace(R.id.fl, fragment, "Connect")
                                                    .addToBackStack("Connect")
                                                    .commitAllowingStateLoss();

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Connect");

                                            break;
                                        }
                                        case "3": {
                                            button.setEnabled(true);

                                            Bundle bundle = new Bundle();
                                            bundle.putString("in", "2");

                                            Fragment fragment = new Connect();
                                            fragment.setArguments(bundle);

                                            getActivity().getSupportFragmentManager()
                                                    .beginTransaction()
                                                    .replace(R.id.fl, fragment, "Connect")
                                                    .addToBackStack("Connect")
                                                    .commitAllowingStateLoss();

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Connect");

                                            break;
                                        }
                                        // Shown with the security error text and the retry label.
                                        case "5":
                                            Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);

                                            DBHelper dbHelper = new DBHelper(getContext());
                                            dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Security");

                                            break;
                                        // Any other code only sets the retry label, re-enables the
                                        // button and logs "Add - Error".
                                        default:
                                            button.setText(getResources().getString(R.string.retry));
                                            button.setEnabled(true);

                                            DBHelper dbHelper3 = new DBHelper(getContext());
                                            dbHelper3.addTrack(getContext(), "135", lotteryId, "Add - Error");
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failure of the submit: the dialog is dismissed and
                            // connectivity picks the network or the server toast.
                            Button button = (Button) view.findViewById(R.id.bup_bu);
                            try {
                                dialog.dismiss();
                                boolean online = Network.isOnline(getContext());
                                if (!online) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Network");
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    button.setText(getResources().getString(R.string.retry));
                                    button.setEnabled(true);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    }) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", lotteryId, "Add - Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Loads the lotteries of the current type into the first list. It skips the current lottery
     * while it holds no tickets, and calls get2 when no lottery in the reply holds any. Failures
     * are only logged under code "141" and leave the list as it was.
     */
    private void get1(final java.lang.String lotteryId, final java.lang.String flag) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "6");
            parameters.put("ty", type);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/lottery.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An invalid reply is ignored without any message.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {

                                } else {
                                    JSONArray jsonArray = new JSONArray(response.trim());

                                    ArrayList<LotteryListItem> arrayList = new ArrayList<>();

                                    // Starts true and turns false as soon as any lottery has a
                                    // ticket.
                                    boolean get2 = true;

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Keeps every other lottery, and the current one only when
                                        // it has tickets. For [{current, no tickets}, {other, no
                                        // tickets}] the list shows only the other lottery.
                                        if (!jsonObject.getString("lid").equals(lotteryId) || jsonObject.getJSONArray("lts").length() > 0) {
                                            arrayList.add(new LotteryListItem(jsonObject.getString("lid"), jsonObject.getString("lc"), !Util.isNull(jsonObject.getString("ke")) ? jsonObject.getJSONArray("ke") : null, jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("lts")));
                                        }

                                        // With the example above both entries lack tickets, so
                                        // get2 stays true and the second list is loaded.
                                        if (jsonObject.getJSONArray("lts").length() > 0) {
                                            get2 = false;
                                        }
                                    }

                                    // The current id lets rows highlight it; the flag controls the
                                    // key reveal animation.
                                    LotteryListAdapter arrayAdapter = new LotteryListAdapter(getContext(), lotteryId, arrayList, flag);

                                    CustomGridView gridView = (CustomGridView) view.findViewById(R.id.li1);
                                    gridView.setExpanded(true);
                                    gridView.setAdapter(arrayAdapter);

                                    // The second list is requested only when no lottery in the
                                    // reply had a ticket.
                                    if (get2) {
                                        get2(lotteryId);
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed reply is logged only; the screen stays as it was.
                                try {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get1 - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Transport failures are logged by cause only, with no visible message.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                boolean online = Network.isOnline(getContext());
                                if (!online) {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get1 - Error Network");
                                } else {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get1 - Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get1 - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    }) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "141", "Get1 - Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * Loads the second lottery list for the current type, keeping every returned entry and never
     * animating keys. Failures are only logged.
     */
    private void get2(final java.lang.String lotteryId) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("ty", type);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/lottery.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {

                                } else {
                                    JSONArray jsonArray = new JSONArray(response.trim());

                                    ArrayList<LotteryListItem> arrayList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // An empty "ke" string gives a null key, and null keys
                                        // make each ticket number use the matched style.
                                        arrayList.add(new LotteryListItem(jsonObject.getString("lid"), jsonObject.getString("lc"), !Util.isNull(jsonObject.getString("ke")) ? jsonObject.getJSONArray("ke") : null, jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("lts")));
                                    }

                                    // Flag "0", so no key reveal animation in this list.
                                    LotteryListAdapter arrayAdapter = new LotteryListAdapter(getContext(), lotteryId, arrayList, "0");

                                    CustomGridView gridView = (CustomGridView) view.findViewById(R.id.li2);
                                    gridView.setExpanded(true);
                                    gridView.setAdapter(arrayAdapter);
                                }
                            } catch (Exception e) {
                                try {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get2 - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                boolean online = Network.isOnline(getContext());
                                if (!online) {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get2 - Error Network");
                                } else {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get2 - Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "Get2 - Error: " + e.getMessage());
                                } catch (Exception ef) {

                                }
                            }
                        }
                    }) {
                @Override
                protected Map<java.lang.String, java.lang.String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "141", "Get2 - Error: " + e.getMessage());
            } catch (Exception ef) {

            }
        }
    }

    /**
     * A single grid cell's label, the number as text.
     */
    class LotteryNumberItem {
        private java.lang.String number;

        LotteryNumberItem(java.lang.String num) {
            number = num;
        }

        public java.lang.String getNumber() {
            return number;
        }
    }

    /**
     * Adapter for the number picker grid; it only sets each cell's text and font.
     */
    class LotteryNumberAdapter extends ArrayAdapter<LotteryNumberItem> {
        private LayoutInflater layoutInflater;
        private ArrayList<LotteryNumberItem> arrayList;
        private Typeface typeface;

        public LotteryNumberAdapter(Context context, ArrayList<LotteryNumberItem> arrList) {
            super(context, R.layout.game_lottery_number_item, arrList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = arrList;
            // The font is loaded once per adapter and reused for every cell.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Reuses recycled cells through a ViewHolder. Picked state is kept in the cell view's
         * enabled flag, not in the adapter, so a recycled cell keeps whatever state its view
         * already had.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                // Inflates with a null parent, so the item layout's own layout params are not
                // applied from a parent.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.game_lottery_number_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.number = (TextView) view.findViewById(R.id.nu);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.number.setText(arrayList.get(position).getNumber());
                viewHolder.number.setTypeface(typeface);
            } catch (Exception e) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "135", "Get View - Error: " + e.getMessage());
                } catch (Exception ef) {

                }
            }

            return view;
        }

        class ViewHolder {
            public TextView number;
        }
    }

    /**
     * One lottery row: id, code, drawn key (null when none), first reward object and its tickets
     * array.
     */
    class LotteryListItem {
        private java.lang.String lotteryId;
        private java.lang.String lotteryCode;
        /**
         * The drawn numbers; null when the reply's "ke" was empty.
         */
        private JSONArray key;
        private JSONObject reward;
        private JSONArray lotteryTickets;

        LotteryListItem(java.lang.String lotteryId, java.lang.String ltc, JSONArray ke, JSONObject re, JSONArray lotteryTickets) {
            this.lotteryId = lotteryId;
            this.lotteryCode = ltc;
            this.key = ke;
            this.reward = re;
            this.lotteryTickets = lotteryTickets;
        }

        public java.lang.String getLotteryId() {
            return lotteryId;
        }

        public java.lang.String getLotteryCode() {
            return lotteryCode;
        }

        public JSONArray getKey() {
            return key;
        }

        public JSONObject getReward() {
            return reward;
        }

        public JSONArray getLotteryTickets() {
            return lotteryTickets;
        }
    }

    /**
     * Adapter for a list of lotteries. Each row shows the code, the key numbers and a nested grid
     * of that lottery's tickets.
     */
    class LotteryListAdapter extends ArrayAdapter<LotteryListItem> {
        private LayoutInflater layoutInflater;
        private java.lang.String lotteryId;
        private ArrayList<LotteryListItem> arrayList;
        /**
         * "1" hides the key numbers and reveals them one by one; any other value shows them at
         * once.
         */
        private java.lang.String flag;
        private Typeface typeface;

        LotteryListAdapter(Context context, java.lang.String lotteryId, ArrayList<LotteryListItem> arrList, java.lang.String flag) {
            super(context, R.layout.game_lottery_ticket_list_item, arrList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.lotteryId = lotteryId;
            arrayList = arrList;
            this.flag = flag;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Builds a lottery row: title and code, the key row rebuilt from scratch, then a fresh
         * nested ticket adapter.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            try {
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.game_lottery_ticket_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.type = (TextView) view.findViewById(R.id.ty);
                    viewHolder.lotteryCode = (TextView) view.findViewById(R.id.lc);
                    viewHolder.key = (LinearLayout) view.findViewById(R.id.ke);
                    viewHolder.gridView = (CustomGridView) view.findViewById(R.id.li);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Every row shows the fragment's current typeText, not a per-lottery value.
                viewHolder.type.setText(typeText);
                viewHolder.type.setTypeface(typeface);

                java.lang.String text = "#" + arrayList.get(position).getLotteryCode();

                viewHolder.lotteryCode.setText(text);
                viewHolder.lotteryCode.setTypeface(typeface);
                // The lottery the screen is showing gets a white code; every other lottery gets
                // yellow.
                viewHolder.lotteryCode.setTextColor(Color.parseColor(arrayList.get(position).getLotteryId().equals(lotteryId) ? "#FFFFFF" : "#FFCC00"));

                // Cleared first because rows are recycled and would otherwise keep an earlier
                // row's key numbers.
                viewHolder.key.removeAllViews();
                if (arrayList.get(position).getKey() != null) {
                    final float scale = Lottery.this.getResources().getDisplayMetrics().density;
                    // Offset step of 23 dp, a 20 dp number plus its 3 dp gap, used to start each
                    // animated number further right.
                    final float width = 23 * scale + 0.5f;

                    for (int i = 0; i < arrayList.get(position).getKey().length(); i++) {
                        TextView textView = new TextView(getContext());
                        textView.setText(arrayList.get(position).getKey().getString(i));
                        textView.setTypeface(typeface);
                        textView.setTextSize(12);
                        textView.setTextColor(Color.parseColor("#141414"));
                        textView.setBackgroundResource(R.drawable.round_11);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (20 * scale + 0.5f), (int) (20 * scale + 0.5f));
                        if (viewHolder.key.getChildCount() > 0) {
                            layoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                        }

                        textView.setLayoutParams(layoutParams);

                        textView.setGravity(Gravity.CENTER);

                        // When animating, each number is added invisible and only appears when its
                        // delayed animation starts.
                        if (flag.equals("1")) {
                            textView.setVisibility(View.INVISIBLE);
                        }

                        viewHolder.key.addView(textView);

                        // Reveal the key numbers one by one, sliding in from the right
                        if (flag.equals("1")) {
                            // Final copies so the delayed Runnable can use this iteration's view
                            // and index.
                            final TextView finalTextView = textView;
                            final int finalI = i;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        // Key i slides from (count − i) steps to the right back to
                                        // its place over 1000 ms, and starts i seconds after the
                                        // row is drawn. With three keys at density 2.0 (a step of
                                        // 46.5 px), key 0 starts 139.5 px right at 0 s, key 1 93
                                        // px right at 1 s, key 2 46.5 px right at 2 s.
                                        ObjectAnimator animation = ObjectAnimator.ofFloat(finalTextView, "translationX", (arrayList.get(position).getKey().length() - finalI) * width, 0f);
                                        animation.setDuration(1000);
                                        animation.start();

                                        finalTextView.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {

                                    }
                                }
                            }, i * 1000);
                        }
                    }
                }

                // Each ticket becomes an item carrying the odds of its lottery's first reward, so
                // the nested adapter can compute stake times odds.
                JSONArray jsonArray = arrayList.get(position).getLotteryTickets();
                ArrayList<LotteryTicketListItem> arrList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    arrList.add(new LotteryTicketListItem(jsonObject.getString("ltid"), jsonObject.getString("ltc"), jsonObject.getJSONArray("nus"), jsonObject.getString("cty"), jsonObject.getString("am"), jsonObject.getString("sc"), jsonObject.getString("re"), jsonObject.getString("st"), arrayList.get(position).getReward().getString("odds")));
                }

                // The key goes to the ticket adapter so matched numbers can be styled apart from
                // the others.
                LotteryTicketListAdapter arrayAdapter = new LotteryTicketListAdapter(getContext(), arrayList.get(position).getKey(), arrList);

                viewHolder.gridView.setExpanded(true);
                viewHolder.gridView.setAdapter(arrayAdapter);
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "141", "Get View Lottery List - Error: " + e.getMessage());
                } catch (Exception ef) {

                }
            }

            return view;
        }

        class ViewHolder {
            TextView type;
            TextView lotteryCode;
            LinearLayout key;
            CustomGridView gridView;
        }
    }

    /**
     * One ticket: id, code, picked numbers, cost type, stake, score, reward, status and the
     * lottery's odds, all as strings except the numbers array.
     */
    class LotteryTicketListItem {
        private java.lang.String lotteryTicketId;
        private java.lang.String lotteryTicketCode;
        private JSONArray numbers;
        private java.lang.String costType;
        private java.lang.String amount;
        private java.lang.String score;
        private java.lang.String reward;
        private java.lang.String status;
        /**
         * Copied from the owning lottery's first reward, not from the ticket itself.
         */
        private java.lang.String odds;

        LotteryTicketListItem(java.lang.String lotteryTicketId, java.lang.String ltc, JSONArray nus, java.lang.String cty, java.lang.String am, java.lang.String sc, java.lang.String re, java.lang.String st, java.lang.String odds) {
            this.lotteryTicketId = lotteryTicketId;
            this.lotteryTicketCode = ltc;
            this.numbers = nus;
            this.costType = cty;
            this.amount = am;
            this.score = sc;
            this.reward = re;
            this.status = st;
            this.odds = odds;
        }

        public java.lang.String getLotteryTicketId() {
            return lotteryTicketId;
        }

        public java.lang.String getLotteryTicketCode() {
            return lotteryTicketCode;
        }

        public JSONArray getNumbers() {
            return numbers;
        }

        public java.lang.String getCostType() {
            return costType;
        }

        public java.lang.String getAmount() {
            return amount;
        }

        public java.lang.String getScore() {
            return score;
        }

        public java.lang.String getReward() {
            return reward;
        }

        public java.lang.String getStatus() {
            return status;
        }

        public java.lang.String getOdds() {
            return odds;
        }
    }

    /**
     * Adapter for one lottery's tickets. It draws each ticket's numbers styled against the key and
     * one of three result panels chosen by the ticket's status.
     */
    class LotteryTicketListAdapter extends ArrayAdapter<LotteryTicketListItem> {
        private LayoutInflater layoutInflater;
        /**
         * May be null when the lottery has no key yet; then every number gets the matched style.
         */
        private JSONArray key;
        private ArrayList<LotteryTicketListItem> arrayList;
        private Typeface typeface;

        LotteryTicketListAdapter(Context context, JSONArray key, ArrayList<LotteryTicketListItem> arrList) {
            super(context, R.layout.game_lottery_ticket_list_item_item, arrList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.key = key;
            arrayList = arrList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            try {
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.game_lottery_ticket_list_item_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.lotteryTicket = (TextView) view.findViewById(R.id.lt);
                    viewHolder.lotteryTicketCode = (TextView) view.findViewById(R.id.ltc);
                    viewHolder.numbers = (LinearLayout) view.findViewById(R.id.nus);
                    viewHolder.status = (ImageView) view.findViewById(R.id.st);
                    viewHolder.rewardParent = (RelativeLayout) view.findViewById(R.id.re);
                    viewHolder.rewardText = (TextView) view.findViewById(R.id.re_te);
                    viewHolder.rewardImage = (ImageView) view.findViewById(R.id.re_rei);
                    viewHolder.reward = (TextView) view.findViewById(R.id.re_re);
                    viewHolder.winParent = (RelativeLayout) view.findViewById(R.id.wi);
                    viewHolder.winText = (TextView) view.findViewById(R.id.wi_te);
                    viewHolder.winImage = (ImageView) view.findViewById(R.id.wi_rei);
                    viewHolder.win = (TextView) view.findViewById(R.id.wi_re);
                    viewHolder.loseParent = (RelativeLayout) view.findViewById(R.id.lo);
                    viewHolder.loseText1 = (TextView) view.findViewById(R.id.lo_te1);
                    viewHolder.loseText2 = (TextView) view.findViewById(R.id.lo_te2);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // This label only gets the font; its text comes from the layout.
                viewHolder.lotteryTicket.setTypeface(typeface);

                java.lang.String text = "#" + arrayList.get(position).getLotteryTicketCode();

                viewHolder.lotteryTicketCode.setText(text);
                viewHolder.lotteryTicketCode.setTypeface(typeface);

                final float scale = getContext().getResources().getDisplayMetrics().density;

                // Cleared first because recycled rows would keep an earlier ticket's numbers.
                viewHolder.numbers.removeAllViews();
                for (int i = 0; i < arrayList.get(position).getNumbers().length(); i++) {
                    TextView textView = new TextView(getContext());
                    textView.setText(arrayList.get(position).getNumbers().getString(i));
                    textView.setTypeface(typeface);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#141414"));
                    // A number matches when the key's JSON text contains it inside quotes. With
                    // key ["3","7","12"], "12" matches but "1" does not, because the quotes keep
                    // "1" from matching inside "12".
                    textView.setBackgroundResource(key == null || key.toString().contains("\"" + arrayList.get(position).getNumbers().getString(i) + "\"") ? R.drawable.round_12 : R.drawable.round_19);

                    // 24 dp squares, with a 3 dp gap before every number but the first.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (24 * scale + 0.5f), (int) (24 * scale + 0.5f));
                    if (viewHolder.numbers.getChildCount() > 0) {
                        layoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                    }

                    textView.setLayoutParams(layoutParams);

                    textView.setGravity(Gravity.CENTER);

                    viewHolder.numbers.addView(textView);
                }

                // All three panels are hidden before one is chosen, because recycled rows may
                // still show the panel of another status.
                viewHolder.rewardParent.setVisibility(View.GONE);
                viewHolder.winParent.setVisibility(View.GONE);
                viewHolder.loseParent.setVisibility(View.GONE);

                // Status is parsed as an integer; a non-numeric value throws and shows the error
                // toast through the catch.
                switch (Integer.parseInt(arrayList.get(position).getStatus())) {
                    case 1:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(typeface);

                        switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);

                        }

                        // Possible reward equals stake times odds: stake "10" and odds "1.5" show
                        // Util.format(15.0).
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(typeface);

                        switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);

                        }

                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);

                        break;
                    // Status 3 shows the win panel with the ticket's own reward value instead of
                    // stake times odds.
                    case 3:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_3);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.winText.setTypeface(typeface);

                        switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                            case 2:
                                viewHolder.winImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.winImage.setImageResource(R.drawable.gem_v1);

                        }

                        viewHolder.win.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
                        viewHolder.win.setTypeface(typeface);
                        viewHolder.winParent.setVisibility(View.VISIBLE);

                        break;
                    // Status 4 shows only the lose panel, with no amount.
                    case 4:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_4);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.loseText1.setTypeface(typeface);

                        viewHolder.loseText2.setTypeface(typeface);

                        viewHolder.loseParent.setVisibility(View.VISIBLE);

                        break;
                    // Any other status hides the status icon and shows the possible reward the
                    // same way as statuses 1 and 2.
                    default:
                        viewHolder.status.setVisibility(View.GONE);

                        viewHolder.rewardText.setTypeface(typeface);

                        switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);

                        }

                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "141", "Get View Lottery Ticket List - Error: " + e.getMessage());
                } catch (Exception ef) {

                }
            }

            return view;
        }

        class ViewHolder {
            TextView lotteryTicket;
            TextView lotteryTicketCode;
            LinearLayout numbers;
            ImageView status;
            RelativeLayout rewardParent;
            TextView rewardText;
            ImageView rewardImage;
            TextView reward;
            RelativeLayout winParent;
            TextView winText;
            ImageView winImage;
            TextView win;
            RelativeLayout loseParent;
            TextView loseText1;
            TextView loseText2;
        }
    }
}
