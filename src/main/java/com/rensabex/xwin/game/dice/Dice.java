/*
 * Shows one dice round loaded from the server, lets the user pick one face per dice, submits that
 * pick with a chosen stake, and lists the user's rounds and tickets. update() uses the loading
 * flag to allow one load at a time and calls get(). The reply rebuilds every view, starts the
 * deadline countdown, and chains get1(), which calls get2() when no entry has tickets. Taps on the
 * grid of six faces per dice keep one picked face per dice and copy it into a tag on a row of
 * slots; getNumbers() reads those tags for add(). The static amounts and amount fields hold the
 * stake options and the current stake, which the static setAmount and setButton helpers share.
 * onStop cancels requests, the timer and the loading dialog and flags a restart, which onStart
 * turns into a new load.
 */
package com.rensabex.xwin.game.dice;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * The order of lifecycle calls matters. onViewCreated stores the root view and starts the first
 * load, and onStop tears down network and timer work. onStart reloads only when onStop found work
 * in progress. Volley delivers responses on the main thread, and the Handler and CountDownTimer
 * are created there. The listeners below therefore change views directly, with no thread switch.
 */
public class Dice extends Fragment {
    /**
     * Root view kept from onViewCreated. The response handlers, clear() and getNumbers() find
     * their widgets through it, and onStart checks it before it reloads.
     */
    private View view;

    /**
     * Value of the "dtid" argument, or empty when the argument is absent. Only get() sends it, as
     * "dtid"; add() and the list requests do not use it.
     */
    private String diceTicketId = "";

    /**
     * Starts from the "ty" and "tyt" arguments. Each successful get() reply overwrites both, so
     * after the first load the server's values drive get1(), get2(), the history screen and the
     * label on every DiceListAdapter row.
     */
    private String type = "";
    private String typeText = "";

    /**
     * Stake options from the "ams" array of the latest get() reply. The field is static and
     * public, so it outlives this fragment instance and other classes can read it.
     * setAmount(String, String) searches it.
     */
    public static JSONArray amounts = null;
    /**
     * The chosen stake object. setAmount and add() read its "cty" and "am" keys. It stays null
     * until setAmount(String, String) finds or falls back to an entry. While it is null, the stake
     * panel helper returns early.
     */
    public static JSONObject amount = null;

    /**
     * Assigned twice during each load, first to the line grid and then to the number grid. After
     * get() finishes it holds the grid of six faces per dice. clear() and clear(String) walk that
     * grid's children and depend on the second assignment.
     */
    private CustomGridView gridView = null;

    /**
     * Loading dialog shown while add() is in flight; it cannot be cancelled by the user. onStop
     * checks isShowing() twice: once to ask for a restart, and once to dismiss the dialog and
     * re-enable the submit button.
     */
    private Dialog dialog = null;

    /**
     * Pull-to-refresh is wired to update() but disabled in onViewCreated, so update() shows
     * progressBar instead. The handlers still call setRefreshing(false) so that either indicator
     * stops.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private AVLoadingIndicatorView progressBar = null;

    /**
     * Looked up again on every successful load. deadlineText1 shows the formatted time left and is
     * hidden in the last minute. deadlineText2 and deadlineProgressBar show the whole seconds left
     * on every tick.
     */
    private TextView deadlineText1 = null;
    private TextView deadlineText2 = null;
    private ProgressBar deadlineProgressBar = null;
    /**
     * At most one countdown runs at a time. A new load cancels the old timer before it starts
     * another, and onStop cancels the timer and sets it to null. A non-null timer at onStop is one
     * of the conditions that schedules a reload.
     */
    private CountDownTimer deadlineCountDownTimer = null;

    /**
     * Becomes visible with a network, server or generic message when a load fails; a tap calls
     * update().
     */
    private Button retry = null;

    /**
     * Created lazily by whichever request runs first, then shared by get(), add(), get1() and
     * get2(). onStop cancels everything in it and drops the reference, so the next request builds
     * a new queue.
     */
    private RequestQueue requestQueue = null;

    /**
     * True from update() until get()'s response or error handler finishes. update() ignores calls
     * while it is set, so a retry tap or refresh during a load sends no second request. The timer
     * calls get() directly and does not touch this flag.
     */
    private boolean loading = false;

    /**
     * onStop sets this when a load, a countdown or the loading dialog was active. onStart clears
     * it and starts one new load.
     */
    private boolean restart = false;

    /**
     * Only inflates the layout, without attaching it to the container. All wiring happens in
     * onViewCreated, which receives the returned view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_dice, container, false);

        return view;
    }

    /**
     * Reads the arguments, styles the title, wires the refresh and retry controls, and starts the
     * first load. If anything here throws, the catch shows an error toast and records a track
     * entry through DBHelper, and the fragment does not crash.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try {
            Bundle bundle = this.getArguments();

            // Each value falls back to an empty string when there is no bundle or the key is
            // missing.
            this.diceTicketId = (bundle != null && bundle.containsKey("dtid")) ? bundle.getString("dtid") : "";

            this.type = (bundle != null && bundle.containsKey("ty")) ? bundle.getString("ty") : "";
            this.typeText = (bundle != null && bundle.containsKey("tyt")) ? bundle.getString("tyt") : "";

            // createFromAsset throws a RuntimeException when the asset path does not exist. That
            // exception would reach the catch below before any listener or the first load is set
            // up.
            Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView)view.findViewById(R.id.ty)).setTypeface(typeface);

            this.swipeRefreshLayout = view.findViewById(R.id.srl);

            // Refresh goes through update(), so it shares the loading guard with the retry button.
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    update();
                }
            });

            // With refresh disabled, update() finds isEnabled() false and shows the centre
            // progress bar instead of the refresh spinner.
            this.swipeRefreshLayout.setEnabled(false);

            this.progressBar = view.findViewById(R.id.pb);

            this.retry = view.findViewById(R.id.re);

            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // First load. The data and most of the listeners are attached only when get() receives
            // a reply.
            update();
        }
        catch (Exception ex) {
            // The error pattern used throughout: a short centred toast with the app's toast
            // background, then a DBHelper track entry with the exception message. The inner catch
            // swallows failures of the reporting itself, such as a null context after the fragment
            // detaches.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "144", "Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Reloads once after a stop that interrupted work. The view check keeps update() from running
     * before onViewCreated has stored the root view.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            if(this.restart && this.view != null) {
                this.restart = false;

                update();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Stops all background work so that no callback touches views while the fragment is stopped.
     * The restart decision must come first, because the steps below clear the flag, the timer and
     * the dialog that it tests.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            // Example: a stop during an open countdown with nothing loading still sets restart, so
            // the countdown is rebuilt from fresh server times on return.
            if(this.loading || this.deadlineCountDownTimer != null || (this.dialog != null && this.dialog.isShowing())) {
                this.restart = true;
            }

            // The filter accepts every request, so every pending request of all four methods is
            // cancelled. Volley does not deliver responses or errors for cancelled requests, so
            // none of their listeners runs afterwards.
            if(this.requestQueue != null) {
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                this.requestQueue = null;
            }

            // Cancelling the timer also prevents its onFinish from calling get("1") while the
            // fragment is stopped.
            if(this.deadlineCountDownTimer != null) {
                this.deadlineCountDownTimer.cancel();

                this.deadlineCountDownTimer = null;
            }

            // Reset here because the cancelled get() never reaches the handler that normally
            // clears the flag. Without this reset, update() would ignore every later call.
            this.loading = false;

            if(this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }

            if(this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setRefreshing(false);
            }

            // An add() was in flight and its reply will not arrive. The dialog is closed and the
            // submit button re-enabled here; without this the button would stay disabled when the
            // user comes back.
            if(this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();

                this.view.findViewById(R.id.bup_bu).setEnabled(true);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Starts a load unless one is running. It sets loading, shows the progress bar when
     * pull-to-refresh is off, hides retry, and 100 ms later calls get("0") through a Handler on
     * the current thread's looper. "0" means the list keys appear without the slide-in that
     * get("1") triggers when the countdown ends.
     */
    private void update() {
        try {
            if(!this.loading) {
                this.loading = true;

                // Refresh is disabled in onViewCreated, so this branch is the one taken and the
                // centre bar becomes visible.
                if(!this.swipeRefreshLayout.isEnabled()) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                this.retry.setVisibility(View.GONE);

                // The delayed call still runs if onStop happens within the 100 ms. In that case it
                // creates a new queue and sends the request anyway.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get("0");
                    }
                }, 100);
            }
        }
        catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "144", "Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Requests the current round with "on" "2", the ticket id, the type and the app version code,
     * then rebuilds the whole screen from the JSON reply. change is passed to get1() and then to
     * DiceListAdapter, where "1" hides the key dice and reveals them one by one.
     */
    private void get(String change) {
        try {
            // The request body is built here and read later by getParams, when Volley sends the
            // request.
            JSONObject jsonObject0 = new JSONObject();
            jsonObject0.put("on", "2");
            jsonObject0.put("dtid", this.diceTicketId);
            jsonObject0.put("ty", this.type);
            // The version code is sent as a decimal string. If getPackageInfo throws, the outer
            // catch shows the error toast and no request is queued.
            jsonObject0.put("vco", Integer.toString(this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionCode));
            // Form POST. Both listeners run on the main thread and write directly to fields and
            // views of this fragment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/dice.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply counts as data only when Util.isNull accepts it, it is not an
                        // HTML page containing "DOCTYPE", and it is not the bare string "0". Any
                        // other reply goes to the network-or-server error branch below.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONObject jsonObject = new JSONObject(response.trim());

                            // The server's type values replace the argument values, so the history
                            // button and the list requests use them from now on.
                            type = jsonObject.getString("ty");
                            typeText = jsonObject.getString("tyt");

                            // Stored in the static field before the stake is chosen, because
                            // setAmount(String, String) searches this array.
                            amounts = jsonObject.getJSONArray("ams");

                            // Restores the stake remembered in shared preferences under "lo_cty"
                            // and "lo_am". When nothing is stored, it uses the server's "amscty"
                            // and "amsam". Example: stored "2" and "50" select the "ams" entry
                            // with exactly those strings; if no entry matches, the first entry is
                            // used.
                            setAmount(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_cty", jsonObject.getString("amscty")), getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_am", jsonObject.getString("amsam")));

                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            TextView ty = view.findViewById(R.id.ty);

                            ty.setText(typeText);
                            ty.setTypeface(typeface);

                            TextView hi = view.findViewById(R.id.hi);

                            hi.setTypeface(typeface);

                            // Opens DiceListTab in the activity's main container with the current
                            // type and label. The transaction goes on the back stack, so Back
                            // returns here.
                            hi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Bundle bundle = new Bundle();

                                        bundle.putString("ty", type);
                                        bundle.putString("tyt", typeText);

                                        DiceListTab diceListTab = new DiceListTab();

                                        diceListTab.setArguments(bundle);

                                        // commitAllowingStateLoss lets the transaction go through
                                        // even after the activity has saved its state; the state
                                        // of that transaction may then be lost.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, diceListTab).addToBackStack(null).commitAllowingStateLoss();

                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Click History");
                                    }
                                    catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Click History - Error: " + ex.getMessage());
                                        }
                                        catch (Exception exx){}
                                    }
                                }
                            });

                            hi.setVisibility(View.VISIBLE);

                            // The round code gets a leading "#", like the round and ticket codes
                            // in the lists below.
                            String diceCode = "#" + jsonObject.getString("dc");

                            TextView dc = view.findViewById(R.id.dc);

                            dc.setText(diceCode);
                            dc.setTypeface(typeface);

                            TextView te = view.findViewById(R.id.te);

                            // Replaces every "count" in diceText1 with a span in #FFCC00 that
                            // holds the dice count and the word "number" or "numbers", then
                            // renders the result as HTML. Example: nu 3 gives "3 numbers". nu 1
                            // uses the singular string. replaceAll treats "count" as a regex, and
                            // this pattern matches literally.
                            te.setText(Html.fromHtml(getResources().getString(R.string.diceText1).replaceAll("count", "<font color='#FFCC00'>" + jsonObject.getString("nu") + " " + ((jsonObject.getInt("nu") == 1) ? getResources().getString(R.string.number) : getResources().getString(R.string.numbers)) + "</font>")));

                            te.setTypeface(typeface);

                            deadlineText1 = view.findViewById(R.id.dl_te1);

                            deadlineText1.setTypeface(typeface);

                            deadlineText2 = view.findViewById(R.id.dl_te2);

                            deadlineText2.setTypeface(typeface);

                            deadlineProgressBar = view.findViewById(R.id.dl_pb);

                            // Time left in milliseconds: the server's end time "edt" minus its
                            // current time "n", so the device clock is not used. Zero or a
                            // negative value hides the deadline block and starts no timer.
                            long differenceTime = jsonObject.getLong("edt") - jsonObject.getLong("n");

                            if(differenceTime > 0) {
                                // In the last minute only the seconds counter and the progress bar
                                // stay visible. text2 starts at the whole seconds left, and the
                                // bar's maximum is "ti" converted from milliseconds to seconds.
                                // Example: 45000 ms left shows "45", and "ti" 60000 gives a
                                // maximum of 60.
                                if(differenceTime <= 60000) {
                                    deadlineText1.setVisibility(View.GONE);

                                    String text = Integer.toString((int)differenceTime / 1000);

                                    deadlineText2.setText(text);

                                    deadlineProgressBar.setProgress(0);

                                    deadlineProgressBar.setMax((int)jsonObject.getLong("ti") / 1000);
                                }
                                else {
                                    // More than a minute left: the formatted clock is shown as
                                    // well, and text2 and the bar are still updated on every tick.
                                    deadlineText1.setVisibility(View.VISIBLE);
                                }

                                // Cancels the timer from a previous load, so two timers never
                                // drive the same views or both call get("1").
                                if(deadlineCountDownTimer != null) {
                                    deadlineCountDownTimer.cancel();

                                    deadlineCountDownTimer = null;
                                }

                                // Ticks about once a second until the time runs out. onTick
                                // converts the remaining milliseconds to whole seconds and splits
                                // them into days, hours, minutes and seconds. The bar takes the
                                // raw seconds, so it drops toward zero against the maximum set
                                // above.
                                deadlineCountDownTimer = new CountDownTimer(differenceTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntil) {
                                        try {
                                            long seconds = millisUntil / 1000;

                                            String time = "";
                                            
                                            // Example: 90061 s is 1 day plus 3661 s and shows "01
                                            // days, 01:01:01". 3725 s has no days and shows
                                            // "01:02:05".
                                            long days = seconds / 86400;

                                            if(days > 0) {
                                                time = String.format("%02d days, %02d:%02d:%02d", days, (seconds % 86400) / 3600, (seconds % 3600) / 60, (seconds % 60));
                                            }
                                            else {
                                                time = String.format("%02d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, (seconds % 60));
                                            }

                                            deadlineText1.setText(time);

                                            String text = Integer.toString((int) seconds);

                                            deadlineText2.setText(text);

                                            // Above one minute the seconds value can exceed the
                                            // bar maximum set in this load. The bar maximum is
                                            // only set in the branch for the last minute.
                                            deadlineProgressBar.setProgress((int) seconds);
                                        }
                                        catch (Exception ex){}
                                    }

                                    // When the countdown ends, the round reloads with change "1".
                                    // get() is called directly, not through update(), so the
                                    // progress bar and the retry button are left as they are.
                                    @Override
                                    public void onFinish() {
                                        get("1");
                                    }
                                };

                                deadlineCountDownTimer.start();

                                // The deadline block is visible only when a timer was started.
                                view.findViewById(R.id.dl).setVisibility(View.VISIBLE);
                            }
                            else {
                                // No time left, so the block is hidden and any timer from an
                                // earlier load keeps whatever state the code above left it in.
                                view.findViewById(R.id.dl).setVisibility(View.GONE);
                            }

                            // Line grid: one label per dice, from "1" to "nu".
                            ArrayList<String> lines = new ArrayList<>();

                            for(int i = 1;i <= jsonObject.getInt("nu");i++) {
                                lines.add(Integer.toString(i));
                            }

                            DiceLineAdapter diceLineAdapter = new DiceLineAdapter(getContext(), lines);

                            gridView = view.findViewById(R.id.li);

                            gridView.setExpanded(true);

                            gridView.setAdapter(diceLineAdapter);

                            // Number grid: six faces per dice in dice-major order, so position p
                            // holds dice p / 6 + 1 and face p % 6 + 1. Example: nu 3 gives 18
                            // cells, and position 13 is dice 3, face 2.
                            ArrayList<DiceNumberItem> diceNumberItems = new ArrayList<>();

                            for(int i = 1;i <= jsonObject.getInt("nu");i++) {
                                for (int j = 1; j <= 6; j++) {
                                    diceNumberItems.add(new DiceNumberItem(Integer.toString(i), Integer.toString(j)));
                                }
                            }

                            DiceNumberAdapter diceNumberAdapter = new DiceNumberAdapter(getContext(), diceNumberItems);

                            // gridView is reassigned here. From now on it refers to the number
                            // grid that clear() and clear(String) walk.
                            gridView = view.findViewById(R.id.nu);

                            gridView.setExpanded(true);

                            gridView.setAdapter(diceNumberAdapter);

                            // Tapping a face toggles it as the pick for its dice. The cell's tag
                            // "dice-face" is split to find the dice and the face. A disabled cell
                            // is the current pick, and an enabled cell is not picked.
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        ImageView imageView = view.findViewById(R.id.nu);

                                        // The view parameter hides the fragment's field of the
                                        // same name, so this finds the image inside the tapped
                                        // cell. The fragment's root is reached through
                                        // Dice.this.view below.
                                        String tag = imageView.getTag().toString();

                                        String[] temp = tag.split("-");

                                        // Row children alternate between label and image, one pair
                                        // per dice. Example: dice 3 has its label at index 4 and
                                        // its image slot at index 5, because 3 * 2 - 1 = 5.
                                        LinearLayout numbers = Dice.this.view.findViewById(R.id.nus);

                                        // Each dice has a label and an image slot in the row; this picks the image slot of the tapped dice
                                        ImageView numberImageView = (ImageView)numbers.getChildAt(((Integer.parseInt(temp[0]) * 2) - 1));

                                        // Unpicks the current pick. Emptying the slot tag makes
                                        // getNumbers() reject a submit until this dice is picked
                                        // again. The cell gets its plain face image back and is
                                        // re-enabled.
                                        if(!imageView.isEnabled()) {
                                            numberImageView.setTag("");

                                            numberImageView.setImageResource(R.drawable.round_15);

                                            switch (temp[1]) {
                                                case "1": {
                                                    imageView.setImageResource(R.drawable.dice_1_v2);
                                                    break;
                                                }
                                                case "2": {
                                                    imageView.setImageResource(R.drawable.dice_2_v2);
                                                    break;
                                                }
                                                case "3": {
                                                    imageView.setImageResource(R.drawable.dice_3_v2);
                                                    break;
                                                }
                                                case "4": {
                                                    imageView.setImageResource(R.drawable.dice_4_v2);
                                                    break;
                                                }
                                                case "5": {
                                                    imageView.setImageResource(R.drawable.dice_5_v2);
                                                    break;
                                                }
                                                case "6": {
                                                    imageView.setImageResource(R.drawable.dice_6_v2);
                                                    break;
                                                }
                                            }

                                            imageView.setEnabled(true);
                                        }
                                        else {
                                            // First resets every face of the same dice, so a new
                                            // face replaces any earlier pick and each dice keeps
                                            // at most one pick.
                                            clear(temp[0]);

                                            // Disabled marks this cell as the pick for the next
                                            // tap and for clear(String).
                                            imageView.setEnabled(false);

                                            // The slot tag holds only the face, for example "5";
                                            // getNumbers() collects these tags.
                                            numberImageView.setTag(temp[1]);

                                            switch (temp[1]) {
                                                case "1": {
                                                    numberImageView.setImageResource(R.drawable.dice_1_v3);

                                                    imageView.setImageResource(R.drawable.dice_1_v3);
                                                    break;
                                                }
                                                case "2": {
                                                    numberImageView.setImageResource(R.drawable.dice_2_v3);

                                                    imageView.setImageResource(R.drawable.dice_2_v3);
                                                    break;
                                                }
                                                case "3": {
                                                    numberImageView.setImageResource(R.drawable.dice_3_v3);

                                                    imageView.setImageResource(R.drawable.dice_3_v3);
                                                    break;
                                                }
                                                case "4": {
                                                    numberImageView.setImageResource(R.drawable.dice_4_v3);

                                                    imageView.setImageResource(R.drawable.dice_4_v3);
                                                    break;
                                                }
                                                case "5": {
                                                    numberImageView.setImageResource(R.drawable.dice_5_v3);

                                                    imageView.setImageResource(R.drawable.dice_5_v3);
                                                    break;
                                                }
                                                case "6": {
                                                    numberImageView.setImageResource(R.drawable.dice_6_v3);

                                                    imageView.setImageResource(R.drawable.dice_6_v3);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Select - Error: " + ex.getMessage());
                                        }
                                        catch (Exception exx){}
                                    }
                                }
                            });

                            // Row of picks: for each dice a number label and an image slot. The
                            // row is rebuilt on every load, so its length matches nu and earlier
                            // picks are dropped.
                            float scale = getContext().getResources().getDisplayMetrics().density;

                            LinearLayout diceNumbers = view.findViewById(R.id.nus);

                            // Removing the old children also empties every slot tag, so a reload
                            // after a timeout starts with no picks.
                            diceNumbers.removeAllViews();

                            // Converts dp to px, adding 0.5 so the truncating cast rounds to the
                            // nearest pixel. Labels are 22 by 32 dp and slots 32 by 32 dp. Example
                            // at density 2.0: 22 * 2 + 0.5 = 44.5 truncates to 44 px, and 32 dp
                            // becomes 64 px.
                            int width = (int) (22 * scale + 0.5f);
                            int height = (int) (32 * scale + 0.5f);

                            // Each pass adds two children, label then image. The index arithmetic
                            // in the click listener relies on this order.
                            for(int i = 0;i < jsonObject.getInt("nu");i++) {
                                TextView textView = new TextView(getContext());

                                textView.setText(Integer.toString(i + 1));
                                textView.setTypeface(typeface);
                                textView.setTextSize(14);
                                textView.setTextColor(Color.parseColor("#FFFFFF"));
                                textView.setBackgroundResource(R.drawable.round_15);
                                textView.setGravity(Gravity.CENTER);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

                                // Every child after the first of the row gets a 3 dp left margin.
                                // This is tested before the label is added, so only labels get it;
                                // slots sit flush against their label.
                                if(diceNumbers.getChildCount() > 0) {
                                    layoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                                }

                                textView.setLayoutParams(layoutParams);

                                diceNumbers.addView(textView);

                                ImageView imageView = new ImageView(getContext());

                                // An empty tag marks the slot as not picked. getNumbers() returns
                                // null while any slot has one.
                                imageView.setTag("");

                                imageView.setImageResource(R.drawable.round_15);

                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(height, height);

                                imageView.setLayoutParams(layoutParams2);

                                diceNumbers.addView(imageView);
                            }

                            // Stake panel. A tap opens the amount list dialog with the first
                            // reward entry, and when the dialog closes the stake is repainted and
                            // the reward list reloaded.
                            RelativeLayout am = view.findViewById(R.id.am);

                            am.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Bundle bundle = new Bundle();

                                        // Only the first element of "res" is passed, serialized as
                                        // a JSON string under the key "re".
                                        bundle.putString("re", jsonObject.getJSONArray("res").getJSONObject(0).toString());

                                        DiceAmountListDialogFragment diceAmountListDialogFragment = new DiceAmountListDialogFragment();

                                        diceAmountListDialogFragment.setArguments(bundle);

                                        // The listener is attached before show(), so it is in
                                        // place when the dialog is dismissed.
                                        diceAmountListDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                try {
                                                    // amount is static, so the panel is repainted from
                                                    // whatever value the field holds after the dialog
                                                    // closes. The odds still come from the first reward
                                                    // entry.
                                                    setAmount(getContext(), getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                                                    Bundle bundle = new Bundle();

                                                    bundle.putString("res", jsonObject.getString("res"));

                                                    DiceRewardList diceRewardList = new DiceRewardList();

                                                    diceRewardList.setArguments(bundle);

                                                    // The reward list is a child fragment in the res
                                                    // container. Each replace also adds an entry to the
                                                    // child back stack.
                                                    getChildFragmentManager().beginTransaction().replace(R.id.res, diceRewardList).addToBackStack(null).commitAllowingStateLoss();
                                                }
                                                catch (Exception ex) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();

                                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Click Amount - onDismiss - Error: " + ex.getMessage());
                                                    }
                                                    catch (Exception exx){}
                                                }
                                            }
                                        });

                                        diceAmountListDialogFragment.show(getActivity().getSupportFragmentManager(), "DiceAmountListDialogFragment");

                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Click Amount");
                                    }
                                    catch (Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Click Amount - Error: " + ex.getMessage());
                                        }
                                        catch (Exception exx){}
                                    }
                                }
                            });

                            // The four stake labels only get the font here. Their text is set
                            // through the activity lookups in setAmount.
                            TextView amount_amt = view.findViewById(R.id.am_amt);

                            amount_amt.setTypeface(typeface);

                            TextView amount_am = view.findViewById(R.id.am_am);

                            amount_am.setTypeface(typeface);

                            TextView amount_ret = view.findViewById(R.id.am_ret);

                            amount_ret.setTypeface(typeface);

                            TextView amount_re = view.findViewById(R.id.am_re);

                            amount_re.setTypeface(typeface);

                            // Paints the stake icon, the amount and the potential reward. It must
                            // run after setAmount(String, String) above; otherwise amount could be
                            // stale or null.
                            setAmount(getContext(), getActivity(), jsonObject.getJSONArray("res").getJSONObject(0));

                            Button bup = view.findViewById(R.id.bup_bu);

                            bup.setTypeface(typeface);

                            // Submit button. A chain of checks runs in order, and each failing
                            // check returns early. Only when every check passes is add() called,
                            // with this reply's "did" and the picks as a JSON array string.
                            bup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Found through the fragment root before the try, so the catch
                                    // block can still reset the button.
                                    Button bup_bu = view.findViewById(R.id.bup_bu);

                                    try {
                                        // dl_al is found in the activity. Any non-empty text is
                                        // shown in an alert that can only be closed with OK, and
                                        // the submit stops there before the button is disabled.
                                        TextView dl_al = getActivity().findViewById(R.id.dl_al);

                                        if (!Util.isNull(dl_al.getText().toString())) {
                                            new AlertDialog.Builder(getContext()).setMessage(dl_al.getText()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.dismiss();

                                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error Access Level");
                                                    }
                                                    catch (Exception ex) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();

                                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error Access Level - Error: " + ex.getMessage());
                                                        }
                                                        catch (Exception exx){}
                                                    }
                                                }
                                            }).show();

                                            return;
                                        }

                                        // Any activation status other than "0" opens the
                                        // Activation fragment with that status and "in" "2", and
                                        // nothing is submitted.
                                        if (!Drawer.userActivationStatus.equals("0")) {
                                            Bundle bundle = new Bundle();

                                            bundle.putString("st", Drawer.userActivationStatus);
                                            bundle.putString("in", "2");

                                            Activation activationFragment = new Activation();

                                            activationFragment.setArguments(bundle);

                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, activationFragment, "Activation").addToBackStack("Activation").commitAllowingStateLoss();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error Activation");

                                            return;
                                        }

                                        // The enabled state guards against a double tap. The
                                        // button stays disabled until add()'s handlers, onStop or
                                        // an early return below re-enable it.
                                        if (!bup_bu.isEnabled()) {
                                            return;
                                        }

                                        bup_bu.setEnabled(false);

                                        // Restores the submit label, which an earlier failure may
                                        // have switched to the retry text.
                                        setButton(getContext(), getActivity());

                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Add");

                                        // The loading dialog is kept in the field so that add()'s
                                        // handlers and onStop can dismiss it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);

                                        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));

                                        dialog = builder.create();

                                        dialog.setCancelable(false);

                                        dialog.show();

                                        // Offline: undoes the disabled button and the dialog and
                                        // returns without sending a request.
                                        if (!Network.isOnline(getContext())) {
                                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            bup_bu.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error Network");

                                            return;
                                        }

                                        JSONArray numbers = getNumbers();

                                        // null means at least one dice has no pick, or the row
                                        // could not be read. The button and dialog are restored
                                        // and a toast explains.
                                        if (numbers == null) {
                                            Toast toast = Toast.makeText(getContext(), R.string.diceTicketErrorNumbers, Toast.LENGTH_SHORT);

                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            bup_bu.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error Numbers");

                                            return;
                                        }

                                        // Example: picks 4, 1 and 6 on three dice send this
                                        // round's "did" with "nus" ["4","1","6"].
                                        add(jsonObject.getString("did"), numbers.toString());
                                    }
                                    catch (Exception ex) {
                                        // Any failure in the chain sets the retry label and closes
                                        // the dialog. If the failure came before the dialog was
                                        // created, dismiss fails and the inner catch swallows that
                                        // too.
                                        try {
                                            bup_bu.setText(getResources().getString(R.string.retry));

                                            bup_bu.setEnabled(true);

                                            dialog.dismiss();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", "Add - Error: " + ex.getMessage());
                                        }
                                        catch (Exception exx){}
                                    }
                                }
                            });

                            // Puts the submit label on the button on every load.
                            setButton(getContext(), getActivity());

                            // The full "res" string goes to the reward list. The stake panel uses
                            // only its first element.
                            Bundle bundle2 = new Bundle();

                            bundle2.putString("res", jsonObject.getString("res"));

                            DiceRewardList diceRewardList2 = new DiceRewardList();

                            diceRewardList2.setArguments(bundle2);

                            getChildFragmentManager().beginTransaction().replace(R.id.res, diceRewardList2).addToBackStack(null).commitAllowingStateLoss();

                            // Chains the ticket list request with this round's "did". get1() may
                            // in turn call get2().
                            get1(jsonObject.getString("did"), change);

                            // The content block becomes visible only after every step above
                            // succeeded. An exception earlier leaves it as it was and shows retry
                            // instead.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);
                        }
                        else {
                            // No usable data: the message depends on whether the device is online.
                            // Both branches reset the indicators and the flag themselves; the
                            // return in the offline branch skips the shared cleanup at the end of
                            // the handler.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);

                                retry.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);

                                swipeRefreshLayout.setRefreshing(false);

                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "144", "Error Network");

                                return;
                            }
                            
                            retry.setText(R.string.error_server);

                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            swipeRefreshLayout.setRefreshing(false);

                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "144", "Error Server");
                        }
                    }
                    catch (Exception ex) {
                        // A parse or view failure shows the generic retry text. The lines after
                        // this catch reset the indicators and the flag.
                        try {
                            retry.setText(R.string.retry);

                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "144", "Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }

                    // Cleanup shared by the success path and the catch above. It ends the load so
                    // that update() accepts the next call.
                    progressBar.setVisibility(View.GONE);

                    swipeRefreshLayout.setRefreshing(false);

                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failure: the same network-or-server split as an unusable reply,
                    // with the same cleanup written out in each branch.
                    try {
                        if(!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);

                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            swipeRefreshLayout.setRefreshing(false);

                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "144", "Error Network");
                        }
                        else {
                            retry.setText(R.string.error_server);

                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);

                            swipeRefreshLayout.setRefreshing(false);

                            loading = false;

                            new DBHelper(getContext()).addTrack(getContext(), "144", "Error Server");
                        }
                    }
                    catch (Exception ex) {
                        // If the error handling itself fails, loading may stay true. Later
                        // update() calls are then ignored until onStop resets the flag.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "144", "Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }) {
                // Volley calls this when it sends the request. The form parameters come from
                // jsonObject0 through Network.getParameters.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(Dice.this.getContext(), jsonObject0);
                }
            };

            // The queue is created lazily, because onStop sets it to null after cancelling.
            if(this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            // Zero initial timeout, a negative retry count and backoff 1.0: Volley's
            // DefaultRetryPolicy allows no second attempt, so a failure reaches the error listener
            // after one try. add(), get1() and get2() use the same policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            this.requestQueue.add(stringRequest);
        }
        catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "144", "Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Resets every face cell of one dice to its plain image and enabled state and leaves other
     * dice alone. Cells are matched by the dice part of their "dice-face" tag, among the grid's
     * current child views. Any exception stops the loop silently.
     */
    private void clear(String value) {
        try {
            for(int i = 0;i < this.gridView.getChildCount();i ++) {
                View view = this.gridView.getChildAt(i);

                ImageView imageView = view.findViewById(R.id.nu);

                String tag = imageView.getTag().toString();

                String[] temp = tag.split("-");

                // Example: value "2" matches the tags "2-1" to "2-6" and skips "1-4".
                if(temp[0].equals(value)) {
                    switch (temp[1]) {
                        case "1": {
                            imageView.setImageResource(R.drawable.dice_1_v2);
                            break;
                        }
                        case "2": {
                            imageView.setImageResource(R.drawable.dice_2_v2);
                            break;
                        }
                        case "3": {
                            imageView.setImageResource(R.drawable.dice_3_v2);
                            break;
                        }
                        case "4": {
                            imageView.setImageResource(R.drawable.dice_4_v2);
                            break;
                        }
                        case "5": {
                            imageView.setImageResource(R.drawable.dice_5_v2);
                            break;
                        }
                        case "6": {
                            imageView.setImageResource(R.drawable.dice_6_v2);
                            break;
                        }
                    }

                    // Re-enabling marks each face of this dice as not picked, which the click
                    // listener reads on the next tap.
                    imageView.setEnabled(true);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Full reset after a successful submit. Every face cell gets its plain image and is enabled
     * again, every row slot is emptied and gets its placeholder image, and the submit label is
     * restored.
     */
    private void clear() {
        try {
            for(int i = 0;i < this.gridView.getChildCount();i ++) {
                View view = this.gridView.getChildAt(i);

                ImageView imageView = view.findViewById(R.id.nu);

                String tag = imageView.getTag().toString();

                String[] temp = tag.split("-");

                // Unlike clear(String), this resets faces of every dice without comparing the dice
                // part of the tag.
                switch (temp[1]) {
                    case "1": {
                        imageView.setImageResource(R.drawable.dice_1_v2);
                        break;
                    }
                    case "2": {
                        imageView.setImageResource(R.drawable.dice_2_v2);
                        break;
                    }
                    case "3": {
                        imageView.setImageResource(R.drawable.dice_3_v2);
                        break;
                    }
                    case "4": {
                        imageView.setImageResource(R.drawable.dice_4_v2);
                        break;
                    }
                    case "5": {
                        imageView.setImageResource(R.drawable.dice_5_v2);
                        break;
                    }
                    case "6": {
                        imageView.setImageResource(R.drawable.dice_6_v2);
                        break;
                    }
                }

                imageView.setEnabled(true);
            }

            // The row slots are reset as well, so getNumbers() returns null until the user picks
            // again.
            LinearLayout numbers = this.view.findViewById(R.id.nus);

            for(int i = 0;i < numbers.getChildCount();i ++) {
                View numberImageView = numbers.getChildAt(i);

                // Only image slots are reset. The number labels between them are TextViews and are
                // skipped.
                if(numberImageView instanceof ImageView) {
                    ImageView imageView = (ImageView)numberImageView;

                    imageView.setTag("");

                    imageView.setImageResource(R.drawable.round_15);
                }
            }

            // The reset ends with the submit label.
            setButton(getContext(), getActivity());
        }
        catch (Exception ex) {}
    }

    /**
     * Collects the picked face of each dice from the row slots' tags, in dice order. Returns null
     * as soon as one slot is empty, or on any exception, so the caller treats both as an
     * incomplete pick. Example: slots tagged "4", "1" and "6" give ["4","1","6"].
     */
    private JSONArray getNumbers() {
        try {
            JSONArray jsonArray = new JSONArray();

            LinearLayout numbers = this.view.findViewById(R.id.nus);

            // Labels and slots alternate, so only every second child contributes a value.
            for(int i = 0; i < numbers.getChildCount(); i ++) {
                View view = numbers.getChildAt(i);

                if(view instanceof ImageView) {
                    ImageView imageView = (ImageView)view;

                    String tag = imageView.getTag().toString();

                    // One empty slot is enough to reject the whole pick; values already collected
                    // are discarded.
                    if(Util.isNull(tag)) {
                        return null;
                    }

                    // put at index length() appends, so the array keeps dice order.
                    jsonArray.put(jsonArray.length(), tag);
                }
            }

            return jsonArray;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Picks the stake in amounts whose cost type and amount match the given strings and stores it
     * in the static amount field. Without a match it falls back to the first option. An empty
     * array makes that fallback throw; the exception is swallowed and amount stays null. Does
     * nothing while amounts is unloaded.
     */
    public static void setAmount(String cty, String am) {
        try {
            // Before the first successful get(), amounts is null and amount keeps its earlier
            // value.
            if(amounts == null) {
                return;
            }

            // Cleared first, so an older choice never survives a search that finds nothing.
            amount = null;

            for(int i = 0;i < amounts.length();i ++) {
                JSONObject jsonObject = amounts.getJSONObject(i);

                // Both values are compared as strings, so "50" and "50.0" do not match.
                if(jsonObject.getString("cty").equals(cty) && jsonObject.getString("am").equals(am)) {
                    amount = jsonObject;

                    break;
                }
            }

            // The fallback is the first entry of the array, not the server's "amscty" and "amsam"
            // default.
            if(amount == null) {
                amount = amounts.getJSONObject(0);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Paints the stake panel from the static amount: cost type icon, formatted amount, and
     * potential reward as amount times the reward's "odds". Views are found through the activity,
     * so code that holds only the activity can use it. It returns quietly when any input is null
     * or a view is missing, and stops at the first missing view.
     */
    public static void setAmount(Context context, FragmentActivity lifecycleActivity, JSONObject reward) {
        if(context == null || lifecycleActivity == null || amount == null || reward == null) {
            return;
        }

        try {
            // A return at any missing view leaves the views found before it already updated.
            ImageView ami = lifecycleActivity.findViewById(R.id.am_ami);

            if(ami == null) {
                return;
            }

            // Only cost types 2 and 3 have an icon. Any other value leaves the previous image in
            // place.
            switch (amount.getInt("cty")) {
                case 2: {
                    ami.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    ami.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView am_l = lifecycleActivity.findViewById(R.id.am_am);

            if(am_l == null) {
                return;
            }

            // Util.format turns the double into the displayed amount.
            am_l.setText(Util.format(amount.getDouble("am")));

            ImageView rei = lifecycleActivity.findViewById(R.id.am_rei);

            if(rei == null) {
                return;
            }

            // The reward icon uses the same cost type as the stake.
            switch (amount.getInt("cty")) {
                case 2: {
                    rei.setImageResource(R.drawable.coin_v1);
                    break;
                }
                case 3: {
                    rei.setImageResource(R.drawable.gem_v1);
                    break;
                }
            }

            TextView rel = lifecycleActivity.findViewById(R.id.am_re);

            if(rel == null) {
                return;
            }

            // Example: amount 50 with odds 2.5 shows 125, formatted by Util.format.
            rel.setText(Util.format(amount.getDouble("am") * reward.getDouble("odds")));
        }
        catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(context).addTrack(context, "144", "Set Amount - Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Sets the submit button, found through the activity, back to the submit label. It is called
     * on each load, before a submit and from clear(), after failures may have set the retry label.
     */
    public static void setButton(Context context, FragmentActivity lifecycleActivity) {
        if(context == null || lifecycleActivity == null) {
            return;
        }

        try {
            Button bup = lifecycleActivity.findViewById(R.id.bup_bu);

            if(bup == null) {
                return;
            }

            // Only the label changes; the enabled state is left to the callers.
            bup.setText(context.getResources().getString(R.string.submit));
        }
        catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(context).addTrack(context, "144", "Set Button - Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Submits the picks for round diceId with the current stake: "on" "3", "did", "nus" as a JSON
     * array string, and the "cty" and "am" of amount. The reply's "s" code selects the outcome.
     * Every path through the response and error handlers re-enables the submit button, and
     * failures also set the retry label.
     */
    private void add(String diceId, String numbers) {
        try {
            JSONObject jsonObject0 = new JSONObject();
            jsonObject0.put("on", "3");
            jsonObject0.put("did", diceId);
            jsonObject0.put("nus", numbers);
            // The stake is read from the static amount when the request is built, so a stake
            // chosen in the dialog applies to this submit.
            jsonObject0.put("cty", amount.getString("cty"));
            jsonObject0.put("am", amount.getString("am"));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/dice.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Found before the try, so every branch and catch can re-enable the button.
                    Button bup_bu = view.findViewById(R.id.bup_bu);

                    try {
                        // The loading dialog is closed first, before any branch. If dismiss
                        // throws, the catch below still re-enables the button.
                        dialog.dismiss();

                        // The same test for unusable replies as in get(), inverted. Such replies
                        // are split into network and server messages.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if(!Network.isOnline(Dice.this.getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Network");
                            }
                            else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Server");
                            }

                            return;
                        }

                        JSONObject jsonObject = new JSONObject(response.trim());

                        // The status code "s" is compared as a string. Values outside "1" to "9"
                        // fall to the default branch.
                        switch (jsonObject.getString("s")) {
                            // Success: the picks are dropped, the ticket lists for this round
                            // reload, and Drawer.get is called with the current context and
                            // activity.
                            case "1": {
                                clear();

                                // Reloaded with change "0", so the key dice appear at once without
                                // sliding in.
                                get1(diceId, "0");

                                bup_bu.setEnabled(true);

                                Drawer.get(getContext(), getActivity());

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Success Active");

                                break;
                            }
                            // Codes "2" and "3" take the same path: they open the Connect fragment
                            // with "in" "2" and push it on the activity's back stack under the
                            // name "Connect".
                            case "2": {
                                bup_bu.setEnabled(true);

                                Bundle bundle = new Bundle();

                                bundle.putString("in", "2");

                                Connect connectFragment = new Connect();

                                connectFragment.setArguments(bundle);

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connectFragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Connect");

                                break;
                            }
                            case "3": {
                                bup_bu.setEnabled(true);

                                Bundle bundle1 = new Bundle();

                                bundle1.putString("in", "2");

                                Connect connectFragment1 = new Connect();

                                connectFragment1.setArguments(bundle1);

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connectFragment1, "Connect").addToBackStack("Connect").commitAllowingStateLoss();

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Connect");

                                break;
                            }
                            // Codes "4" to "7" each show their own message and set the retry
                            // label. The picks are kept, so the user can change them and send
                            // again.
                            case "4": {
                                Toast toast = Toast.makeText(getContext(), R.string.diceTicketErrorDice, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Dice");

                                break;
                            }
                            case "5": {
                                Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Security");

                                break;
                            }
                            case "6": {
                                Toast toast = Toast.makeText(getContext(), R.string.diceTicketErrorNumbers, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Numbers");

                                break;
                            }
                            case "7": {
                                Toast toast = Toast.makeText(getContext(), R.string.diceTicketErrorAmount, Toast.LENGTH_SHORT);

                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Amount");

                                break;
                            }
                            // Code "8" asks with a yes/no dialog. Its message has every "costType"
                            // replaced by Util.getAmountType for the stake's cost type. The button
                            // is re-enabled before the dialog appears, and the picks stay.
                            case "8": {
                                bup_bu.setEnabled(true);

                                new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.diceTicketGatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), amount.getString("cty")))).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            dialogInterface.dismiss();

                                            // Pops the activity's most recent back stack entry
                                            // before the web view is opened.
                                            getActivity().getSupportFragmentManager().popBackStack();

                                            // Chooses the page. "/amount/list/" is used when the
                                            // app's versionName does not end in "-S" and the
                                            // reply's "act" is "0". Otherwise the page is built
                                            // from "dtid" inside "da" and pushed under the back
                                            // stack name "Gateway".
                                            if (!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") && jsonObject.getString("act").equals("0")) {
                                                Bundle bundle = new Bundle();

                                                bundle.putString("url", "/amount/list/");

                                                SiteWebView siteWebViewFragment = new SiteWebView();

                                                siteWebViewFragment.setArguments(bundle);

                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebViewFragment).addToBackStack(null).commitAllowingStateLoss();
                                            }
                                            else {
                                                Bundle bundle = new Bundle();

                                                bundle.putString("url", "/ga/?eidty=3&eid=" + jsonObject.getJSONObject("da").getString("dtid"));

                                                SiteWebView siteWebViewFragment = new SiteWebView();

                                                siteWebViewFragment.setArguments(bundle);

                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebViewFragment).addToBackStack("Gateway").commitAllowingStateLoss();
                                            }

                                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Gateway - Yes");
                                        }
                                        catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Gateway - Yes - Error: " + ex.getMessage());
                                            }
                                            catch (Exception exx){}
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // cancel() only closes the dialog; the button was
                                            // already re-enabled.
                                            dialogInterface.cancel();

                                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Gateway - No");
                                        }
                                        catch (Exception ex) {
                                            try {
                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();

                                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Gateway - No - Error: " + ex.getMessage());
                                            }
                                            catch (Exception exx){}
                                        }
                                    }
                                }).show();

                                break;
                            }
                            // Code "9" does what "1" does, except that it does not call
                            // Drawer.get.
                            case "9": {
                                clear();

                                get1(diceId, "0");

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Success Inactive");

                                break;
                            }
                            // Any other code counts as a failure and gets the retry label.
                            default: {
                                bup_bu.setText(getResources().getString(R.string.retry));

                                bup_bu.setEnabled(true);

                                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error");

                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        try {
                            bup_bu.setText(getResources().getString(R.string.retry));

                            bup_bu.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failure: the dialog is closed, then the message depends on
                    // connectivity, as in the path for unusable replies.
                    Button bup_bu = view.findViewById(R.id.bup_bu);

                    try {
                        dialog.dismiss();

                        if(!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);

                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            bup_bu.setText(getResources().getString(R.string.retry));

                            bup_bu.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Network");
                        }
                        else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);

                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            bup_bu.setText(getResources().getString(R.string.retry));

                            bup_bu.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error Server");
                        }
                    }
                    catch (Exception ex) {
                        try {
                            bup_bu.setText(getResources().getString(R.string.retry));

                            bup_bu.setEnabled(true);

                            new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(Dice.this.getContext(), jsonObject0);
                }
            };

            if(this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            this.requestQueue.add(stringRequest);
        }
        catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "144", diceId, "Add - Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Requests the ticket lists with "on" "6" and the type, and shows them in the first list grid.
     * Failures are only recorded; the screen is left as it was. diceId marks the current round,
     * and change is passed to the adapter.
     */
    private void get1(String diceId, String change) {
        try {
            JSONObject jsonObject0 = new JSONObject();

            jsonObject0.put("on", "6");
            jsonObject0.put("ty", this.type);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/dice.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only a non-empty JSON array fills the grid. An unusable reply leaves the
                        // previous list in place and does not call get2().
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            ArrayList<DiceListItem> diceListItems = new ArrayList<>();

                            boolean have = false;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Keeps every entry except the current round when that round has
                                // no tickets yet. Example: entry A is the current round with no
                                // tickets and entry B has two tickets; the list shows only B.
                                if (!jsonObject.getString("did").equals(diceId) || jsonObject.getJSONArray("dts").length() > 0) {
                                    diceListItems.add(new DiceListItem(jsonObject.getString("did"), jsonObject.getString("dc"), (!Util.isNull(jsonObject.getString("ke"))) ? jsonObject.getJSONArray("ke") : null, jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("dts")));
                                }

                                // have records whether any entry has tickets. When none does,
                                // get2() fills the second grid.
                                if (jsonObject.getJSONArray("dts").length() > 0) {
                                    have = true;
                                }
                            }

                            // The adapter uses diceId to colour the current round's code
                            // differently, and change "1" makes it animate the key.
                            DiceListAdapter diceListAdapter = new DiceListAdapter(getContext(), diceId, diceListItems, change);

                            CustomGridView customGridView = view.findViewById(R.id.li1);

                            customGridView.setExpanded(true);

                            customGridView.setAdapter(diceListAdapter);

                            if (!have) {
                                get2(diceId);
                            }
                        }
                    }
                    catch (Exception ex) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get1 - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are only recorded. The first grid keeps its earlier content, and no retry
                // is offered.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if(!Network.isOnline(getContext())) {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get1 - Error Network");
                        }
                        else {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get1 - Error Server");
                        }
                    }
                    catch (Exception ex) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get1 - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(Dice.this.getContext(), jsonObject0);
                }
            };

            if(this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            this.requestQueue.add(stringRequest);
        }
        catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "148", "Get1 - Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Requests a second list with "on" "7" and the type, and shows every returned entry in the
     * second grid. Nothing is filtered, and change is "0", so no key animation runs. Only get1()
     * calls it, when no entry had tickets.
     */
    private void get2(String diceId) {
        try {
            JSONObject jsonObject0 = new JSONObject();

            jsonObject0.put("on", "7");
            jsonObject0.put("ty", this.type);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/dice.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            ArrayList<DiceListItem> diceListItems = new ArrayList<>();

                            // An entry whose "ke" fails Util.isNull gets a null key. Its round
                            // then shows no key dice, and all its ticket faces use the key-less
                            // image.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                diceListItems.add(new DiceListItem(jsonObject.getString("did"), jsonObject.getString("dc"), (!Util.isNull(jsonObject.getString("ke"))) ? jsonObject.getJSONArray("ke") : null, jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("dts")));
                            }

                            DiceListAdapter diceListAdapter = new DiceListAdapter(getContext(), diceId, diceListItems, "0");

                            CustomGridView customGridView = view.findViewById(R.id.li2);

                            customGridView.setExpanded(true);

                            customGridView.setAdapter(diceListAdapter);
                        }
                    }
                    catch (Exception ex) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get2 - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if(!Network.isOnline(getContext())) {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get2 - Error Network");
                        }
                        else {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get2 - Error Server");
                        }
                    }
                    catch (Exception ex) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "148", "Get2 - Error: " + ex.getMessage());
                        }
                        catch (Exception exx){}
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(Dice.this.getContext(), jsonObject0);
                }
            };

            if(this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

            this.requestQueue.add(stringRequest);
        }
        catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "148", "Get2 - Error: " + ex.getMessage());
            }
            catch (Exception exx){}
        }
    }

    /**
     * Shows the dice labels of the line grid, one string per cell. View holders spare recycled
     * cells the findViewById calls.
     */
    class DiceLineAdapter extends ArrayAdapter<String> {
        private LayoutInflater layoutInflater;

        private ArrayList<String> arrayList = null;

        private Typeface typeface = null;

        /**
         * Caches the label of a cell in the view's tag, so a recycled view skips the lookup.
         */
        class ViewHolder {
            public TextView number;
        }

        public DiceLineAdapter(Context context, ArrayList<String> arrayList) {
            super(context, R.layout.game_dice_line_item, arrayList);

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.arrayList = arrayList;

            // The font is created once per adapter and reused for every cell.
            this.typeface = Typeface.createFromAsset(Dice.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            try {
                ViewHolder viewHolder;

                // A null view means no cell can be recycled, so one is inflated and its holder
                // attached.
                if (view == null) {
                    view = this.layoutInflater.inflate(R.layout.game_dice_line_item, null);

                    viewHolder = new ViewHolder();

                    viewHolder.number = (TextView)view.findViewById(R.id.nu);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.number.setText(this.arrayList.get(i));
                viewHolder.number.setTypeface(this.typeface);
            }
            catch (Exception ex) {
                try {
                    new DBHelper(Dice.this.getContext()).addTrack(Dice.this.getContext(), "144", "Get View - Error: " + ex.getMessage());
                }
                catch (Exception exx){}
            }

            // After an exception the track entry is recorded and the cell is returned as far as it
            // was filled.
            return view;
        }
    }

    /**
     * One cell of the number grid: the dice it belongs to and the face. Both are strings starting
     * at "1".
     */
    class DiceNumberItem {
        private String dice;
        private String number;

        DiceNumberItem(String dice, String number) {
            this.dice = dice;
            this.number = number;
        }

        public String getDice() {
            return this.dice;
        }

        public String getNumber() {
            return this.number;
        }
    }

    /**
     * Draws the plain face image of each cell and tags the image with "dice-face". The click
     * listener, clear(String) and clear() all parse this tag.
     */
    class DiceNumberAdapter extends ArrayAdapter<DiceNumberItem> {
        private LayoutInflater layoutInflater;

        private ArrayList<DiceNumberItem> arrayList = null;

        class ViewHolder {
            public ImageView number;
        }

        /**
         * The list is kept so getView can read each item's dice and face by position.
         */
        public DiceNumberAdapter(Context context, ArrayList<DiceNumberItem> arrayList) {
            super(context, R.layout.game_dice_number_item, arrayList);

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            try {
                DiceNumberAdapter.ViewHolder viewHolder;

                if (view == null) {
                    view = this.layoutInflater.inflate(R.layout.game_dice_number_item, null);

                    viewHolder = new DiceNumberAdapter.ViewHolder();

                    viewHolder.number = (ImageView) view.findViewById(R.id.nu);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (DiceNumberAdapter.ViewHolder) view.getTag();
                }

                // Example: dice 2, face 5 gives the tag "2-5".
                viewHolder.number.setTag(this.arrayList.get(i).getDice() + "-" + this.arrayList.get(i).getNumber());

                // Only faces "1" to "6" have images. Any other value leaves a recycled cell's old
                // image.
                switch (this.arrayList.get(i).getNumber()) {
                    case "1": {
                        viewHolder.number.setImageResource(R.drawable.dice_1_v2);
                        break;
                    }
                    case "2": {
                        viewHolder.number.setImageResource(R.drawable.dice_2_v2);
                        break;
                    }
                    case "3": {
                        viewHolder.number.setImageResource(R.drawable.dice_3_v2);
                        break;
                    }
                    case "4": {
                        viewHolder.number.setImageResource(R.drawable.dice_4_v2);
                        break;
                    }
                    case "5": {
                        viewHolder.number.setImageResource(R.drawable.dice_5_v2);
                        break;
                    }
                    case "6": {
                        viewHolder.number.setImageResource(R.drawable.dice_6_v2);
                        break;
                    }
                }
            }
            catch (Exception ex) {
                try {
                    new DBHelper(Dice.this.getContext()).addTrack(Dice.this.getContext(), "144", "Get View - Error: " + ex.getMessage());
                }
                catch (Exception exx){}
            }

            return view;
        }
    }

    /**
     * One round in the ticket lists: its id and code, the key faces (null when "ke" fails
     * Util.isNull), its first reward entry and its tickets array.
     */
    class DiceListItem {
        private String diceId;
        private String diceCode;
        private JSONArray key;
        private JSONObject reward;
        private JSONArray diceTickets;

        DiceListItem(String diceId, String diceCode, JSONArray key, JSONObject reward, JSONArray diceTickets) {
            this.diceId = diceId;
            this.diceCode = diceCode;
            this.key = key;
            this.reward = reward;
            this.diceTickets = diceTickets;
        }

        public String getDiceId() {
            return this.diceId;
        }

        public String getDiceCode() {
            return this.diceCode;
        }

        public JSONArray getKey() {
            return this.key;
        }

        public JSONObject getReward() {
            return this.reward;
        }

        public JSONArray getDiceTickets() {
            return this.diceTickets;
        }
    }

    /**
     * Draws each round: the type label, the round code, the key as numbered dice faces, and a
     * nested grid of its tickets through DiceTicketListAdapter.
     */
    class DiceListAdapter extends ArrayAdapter<DiceListItem> {
        private LayoutInflater layoutInflater;

        /**
         * Id of the round currently on screen. It is used only to choose the code colour.
         */
        private String diceId = "";
        private ArrayList<DiceListItem> arrayList = null;
        /**
         * "1" hides the key dice and slides them in one per second. Any other value shows them at
         * once.
         */
        private String change = "";

        private Typeface typeface = null;

        /**
         * Holds the views of one row, so a recycled row needs no lookups.
         */
        class ViewHolder {
            TextView type;
            TextView diceCode;
            LinearLayout key;
            CustomGridView gridView;
        }

        DiceListAdapter(Context context, String diceId, ArrayList<DiceListItem> arrayList, String change) {
            super(context, R.layout.game_dice_ticket_list_item, arrayList);

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.diceId = diceId;
            this.arrayList = arrayList;
            this.change = change;

            this.typeface = Typeface.createFromAsset(Dice.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            try {
                ViewHolder viewHolder;

                if (view == null) {
                    view = this.layoutInflater.inflate(R.layout.game_dice_ticket_list_item, null);

                    viewHolder = new ViewHolder();

                    viewHolder.type = (TextView) view.findViewById(R.id.ty);
                    viewHolder.diceCode = (TextView) view.findViewById(R.id.dc);
                    viewHolder.key = (LinearLayout) view.findViewById(R.id.ke);
                    viewHolder.gridView = (CustomGridView) view.findViewById(R.id.li);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Every row shows the fragment's current typeText, read when the row is drawn.
                viewHolder.type.setText(Dice.this.typeText);
                viewHolder.type.setTypeface(this.typeface);

                String diceCode = "#" + this.arrayList.get(i).getDiceCode();

                viewHolder.diceCode.setText(diceCode);
                viewHolder.diceCode.setTypeface(this.typeface);
                // The current round's code is white; every other round's code is yellow.
                viewHolder.diceCode.setTextColor(Color.parseColor((this.arrayList.get(i).getDiceId().equals(this.diceId)) ? "#FFFFFF" : "#FFCC00"));

                // The key views are rebuilt each time, because a recycled row may still hold
                // another round's key.
                viewHolder.key.removeAllViews();

                // A null key means the round shows no key dice, though its tickets are still
                // listed.
                if (this.arrayList.get(i).getKey() != null) {
                    float scale = getResources().getDisplayMetrics().density;

                    // Slide offsets in px for each remaining key position: 18 dp for labels and 23
                    // dp for images, rounded like the other dp values.
                    final float startMargin = 18 * scale + 0.5f;

                    final float margin = 23 * scale + 0.5f;

                    for(int j = 0;j < this.arrayList.get(i).getKey().length();j ++) {
                        final TextView textView = new TextView(getContext());

                        textView.setText(Integer.toString(j + 1));
                        textView.setTypeface(this.typeface);
                        textView.setTextSize(14);
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        textView.setBackgroundResource(R.drawable.round_16);
                        textView.setGravity(Gravity.CENTER);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (15 * scale + 0.5f), (int) (20 * scale + 0.5f));

                        if(viewHolder.key.getChildCount() > 0) {
                            layoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                        }

                        textView.setLayoutParams(layoutParams);

                        // Hidden first, so the delayed runnable below can reveal the label when
                        // its slide starts.
                        if(this.change.equals("1")) {
                            textView.setVisibility(View.INVISIBLE);
                        }

                        viewHolder.key.addView(textView);

                        final ImageView imageView = new ImageView(getContext());

                        // Only faces "1" to "6" have images. Other key values leave the image
                        // empty.
                        switch (this.arrayList.get(i).getKey().getString(j)) {
                            case "1": {
                                imageView.setImageResource(R.drawable.dice_1_v2);
                                break;
                            }
                            case "2": {
                                imageView.setImageResource(R.drawable.dice_2_v2);
                                break;
                            }
                            case "3": {
                                imageView.setImageResource(R.drawable.dice_3_v2);
                                break;
                            }
                            case "4": {
                                imageView.setImageResource(R.drawable.dice_4_v2);
                                break;
                            }
                            case "5": {
                                imageView.setImageResource(R.drawable.dice_5_v2);
                                break;
                            }
                            case "6": {
                                imageView.setImageResource(R.drawable.dice_6_v2);
                                break;
                            }
                        }

                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (20 * scale + 0.5f), (int) (20 * scale + 0.5f));

                        imageView.setLayoutParams(layoutParams2);

                        if(this.change.equals("1")) {
                            imageView.setVisibility(View.INVISIBLE);
                        }

                        viewHolder.key.addView(imageView);

                        // The delayed runnable needs an effectively final copy of j, so index
                        // holds it.
                        final int index = j;

                        if(this.change.equals("1")) {
                            // Slide each key dice in from the right, one after another
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each pair starts shifted right by its distance from the
                                        // end of the key, then slides to 0 over one second. Pair j
                                        // starts after j seconds. Example with three key dice: the
                                        // first starts at once, 3 offsets away; the last starts
                                        // after 2 s, 1 offset away.
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "translationX", ((arrayList.get(i).getKey().length() - index) * startMargin), 0f);
                                        animator.setDuration(1000);
                                        animator.start();

                                        textView.setVisibility(View.VISIBLE);

                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "translationX", ((arrayList.get(i).getKey().length() - index) * margin), 0f);
                                        animator2.setDuration(1000);
                                        animator2.start();

                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                    catch (Exception ex){}
                                }
                            }, j * 1000);
                        }
                    }
                }

                // Tickets of this round become a nested grid inside the row.
                JSONArray diceTickets = this.arrayList.get(i).getDiceTickets();

                ArrayList<DiceTicketListItem> diceTicketListItems = new ArrayList<>();

                for(int j = 0;j < diceTickets.length();j ++) {
                    JSONObject jsonObject = diceTickets.getJSONObject(j);

                    // Each ticket gets the odds of its round's first reward. The reward shown for
                    // open tickets is the amount times those odds.
                    diceTicketListItems.add(new DiceTicketListItem(jsonObject.getString("dtid"), jsonObject.getString("dtc"), jsonObject.getJSONArray("nus"), jsonObject.getString("cty"), jsonObject.getString("am"), jsonObject.getString("sc"), jsonObject.getString("re"), jsonObject.getString("st"), this.arrayList.get(i).getReward().getString("odds")));
                }

                // The round's key is passed on, so each ticket face can be compared with the key
                // at the same position.
                DiceTicketListAdapter diceTicketListAdapter = new DiceTicketListAdapter(getContext(), this.arrayList.get(i).getKey(), diceTicketListItems);

                viewHolder.gridView.setExpanded(true);

                viewHolder.gridView.setAdapter(diceTicketListAdapter);
            }
            catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "148", "Get View Dice List - Error: " + ex.getMessage());
                }
                catch (Exception exx){}
            }

            return view;
        }
    }

    /**
     * One ticket: the strings from its "dtid", "dtc", "cty", "am", "sc", "re" and "st" fields, its
     * picked faces, and the round odds added by DiceListAdapter.
     */
    class DiceTicketListItem {
        private String diceTicketId;
        private String diceTicketCode;
        private JSONArray numbers;
        private String costType;
        private String amount;
        private String score;
        private String reward;
        private String status;
        private String odds;

        DiceTicketListItem(String diceTicketId, String diceTicketCode, JSONArray numbers, String costType, String amount, String score, String reward, String status, String odds) {
            this.diceTicketId = diceTicketId;
            this.diceTicketCode = diceTicketCode;
            this.numbers = numbers;
            this.costType = costType;
            this.amount = amount;
            this.score = score;
            this.reward = reward;
            this.status = status;
            this.odds = odds;
        }

        public String getDiceTicketId() {
            return this.diceTicketId;
        }

        public String getDiceTicketCode() {
            return this.diceTicketCode;
        }

        public JSONArray getNumbers() {
            return this.numbers;
        }

        public String getCostType() {
            return this.costType;
        }

        public String getAmount() {
            return this.amount;
        }

        public String getScore() {
            return this.score;
        }

        public String getReward() {
            return this.reward;
        }

        public String getStatus() {
            return this.status;
        }

        public String getOdds() {
            return this.odds;
        }
    }

    /**
     * Draws one ticket: its code, its numbered picked faces marked against the key, and a panel
     * chosen by status that shows the potential reward, the amount won or the lose texts.
     */
    class DiceTicketListAdapter extends ArrayAdapter<DiceTicketListItem> {
        private LayoutInflater layoutInflater;

        /**
         * Key of the round, or null when the round has none. The face images below depend on it.
         */
        private JSONArray key = null;
        private ArrayList<DiceTicketListItem> arrayList = null;

        private Typeface typeface = null;

        class ViewHolder {
            TextView diceTicket;
            TextView diceTicketCode;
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

        DiceTicketListAdapter(Context context, JSONArray key, ArrayList<DiceTicketListItem> arrayList) {
            super(context, R.layout.game_dice_ticket_list_item_item, arrayList);

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.key = key;
            this.arrayList = arrayList;

            // One font per adapter, reused by every ticket row.
            this.typeface = Typeface.createFromAsset(Dice.this.getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            try {
                ViewHolder viewHolder;

                if(view == null) {
                    view = this.layoutInflater.inflate(R.layout.game_dice_ticket_list_item_item, null);

                    viewHolder = new ViewHolder();

                    viewHolder.diceTicket = (TextView)view.findViewById(R.id.dt);
                    viewHolder.diceTicketCode = (TextView)view.findViewById(R.id.dtc);
                    viewHolder.numbers = (LinearLayout)view.findViewById(R.id.nus);
                    viewHolder.status = (ImageView)view.findViewById(R.id.st);

                    viewHolder.rewardParent = (RelativeLayout)view.findViewById(R.id.re);
                    viewHolder.rewardText = (TextView)view.findViewById(R.id.re_te);
                    viewHolder.rewardImage = (ImageView)view.findViewById(R.id.re_rei);
                    viewHolder.reward = (TextView)view.findViewById(R.id.re_re);

                    viewHolder.winParent = (RelativeLayout)view.findViewById(R.id.wi);
                    viewHolder.winText = (TextView)view.findViewById(R.id.wi_te);
                    viewHolder.winImage = (ImageView)view.findViewById(R.id.wi_rei);
                    viewHolder.win = (TextView)view.findViewById(R.id.wi_re);

                    viewHolder.loseParent = (RelativeLayout)view.findViewById(R.id.lo);
                    viewHolder.loseText1 = (TextView)view.findViewById(R.id.lo_te1);
                    viewHolder.loseText2 = (TextView)view.findViewById(R.id.lo_te2);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder)view.getTag();
                }

                viewHolder.diceTicket.setTypeface(this.typeface);

                String diceTicketCode = "#" + this.arrayList.get(i).getDiceTicketCode();

                viewHolder.diceTicketCode.setText(diceTicketCode);
                viewHolder.diceTicketCode.setTypeface(this.typeface);

                float scale = getContext().getResources().getDisplayMetrics().density;

                // The number row is rebuilt each time, because recycled rows may hold another
                // ticket's picks.
                viewHolder.numbers.removeAllViews();

                // Each pick adds a numbered label and a face image, in pick order.
                for(int j = 0;j < this.arrayList.get(i).getNumbers().length();j ++) {
                    TextView textView = new TextView(getContext());

                    textView.setText(Integer.toString(j + 1));
                    textView.setTypeface(this.typeface);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                    textView.setBackgroundResource(R.drawable.round_16);
                    textView.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (15 * scale + 0.5f), (int) (24 * scale + 0.5f));

                    if(viewHolder.numbers.getChildCount() > 0) {
                        layoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                    }

                    textView.setLayoutParams(layoutParams);

                    viewHolder.numbers.addView(textView);

                    ImageView imageView = new ImageView(getContext());

                    switch (this.arrayList.get(i).getNumbers().getString(j)) {
                        case "1": {
                            // A face that differs from the key at the same position uses the v4
                            // image; a matching face, or any face when there is no key, uses the
                            // v3 image. Example: key ["3","5"] and picks ["3","2"] draw the first
                            // face as v3 and the second as v4.
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_1_v4 : R.drawable.dice_1_v3);
                            break;
                        }
                        case "2": {
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_2_v4 : R.drawable.dice_2_v3);
                            break;
                        }
                        case "3": {
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_3_v4 : R.drawable.dice_3_v3);
                            break;
                        }
                        case "4": {
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_4_v4 : R.drawable.dice_4_v3);
                            break;
                        }
                        case "5": {
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_5_v4 : R.drawable.dice_5_v3);
                            break;
                        }
                        case "6": {
                            imageView.setImageResource((this.key != null && !this.arrayList.get(i).getNumbers().getString(j).equals(this.key.getString(j))) ? R.drawable.dice_6_v4 : R.drawable.dice_6_v3);
                            break;
                        }
                    }

                    // Face images are 24 dp square, the same height as the labels.
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (24 * scale + 0.5f), (int) (24 * scale + 0.5f));

                    imageView.setLayoutParams(layoutParams2);

                    viewHolder.numbers.addView(imageView);
                }

                // All three panels are hidden first, so a recycled row never keeps a panel from
                // another ticket.
                viewHolder.rewardParent.setVisibility(View.GONE);
                viewHolder.winParent.setVisibility(View.GONE);
                viewHolder.loseParent.setVisibility(View.GONE);

                // Status selects the panel. 1, 2 and any unknown value show the potential reward,
                // 3 shows the amount won, and 4 shows the lose texts. A non-numeric status throws,
                // and the catch shows the error toast.
                switch (Integer.parseInt(this.arrayList.get(i).getStatus())) {
                    case 1: {
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(this.typeface);

                        switch (Integer.parseInt(this.arrayList.get(i).getCostType())) {
                            case 2: {
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            }
                            case 3: {
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                            }
                        }

                        // Example: amount "20" with odds "1.5" shows 30 through Util.format.
                        viewHolder.reward.setText(Util.format(Double.parseDouble(this.arrayList.get(i).getAmount()) * Double.parseDouble(this.arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(this.typeface);

                        viewHolder.rewardParent.setVisibility(View.VISIBLE);

                        break;
                    }
                    // Status 2 draws exactly what status 1 draws.
                    case 2: {
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(this.typeface);

                        switch (Integer.parseInt(this.arrayList.get(i).getCostType())) {
                            case 2: {
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            }
                            case 3: {
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                            }
                        }

                        viewHolder.reward.setText(Util.format(Double.parseDouble(this.arrayList.get(i).getAmount()) * Double.parseDouble(this.arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(this.typeface);

                        viewHolder.rewardParent.setVisibility(View.VISIBLE);

                        break;
                    }
                    // Status 3 uses circle_3 and the win panel.
                    case 3: {
                        viewHolder.status.setBackgroundResource(R.drawable.circle_3);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.winText.setTypeface(this.typeface);

                        switch (Integer.parseInt(this.arrayList.get(i).getCostType())) {
                            case 2: {
                                viewHolder.winImage.setImageResource(R.drawable.coin_v1);
                                break;
                            }
                            case 3: {
                                viewHolder.winImage.setImageResource(R.drawable.gem_v1);
                                break;
                            }
                        }

                        // Status 3 shows the ticket's own "re" value instead of amount times odds.
                        viewHolder.win.setText(Util.format(Double.parseDouble(this.arrayList.get(i).getReward())));
                        viewHolder.win.setTypeface(this.typeface);

                        viewHolder.winParent.setVisibility(View.VISIBLE);

                        break;
                    }
                    // Status 4 shows only the fixed lose texts. No amount is read.
                    case 4: {
                        viewHolder.status.setBackgroundResource(R.drawable.circle_4);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.loseText1.setTypeface(this.typeface);
                        viewHolder.loseText2.setTypeface(this.typeface);

                        viewHolder.loseParent.setVisibility(View.VISIBLE);

                        break;
                    }
                    // The default case differs from 1 and 2 only in hiding the status icon.
                    default: {
                        viewHolder.status.setVisibility(View.GONE);

                        viewHolder.rewardText.setTypeface(this.typeface);

                        switch (Integer.parseInt(this.arrayList.get(i).getCostType())) {
                            case 2: {
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            }
                            case 3: {
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                            }
                        }

                        viewHolder.reward.setText(Util.format(Double.parseDouble(this.arrayList.get(i).getAmount()) * Double.parseDouble(this.arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(this.typeface);

                        viewHolder.rewardParent.setVisibility(View.VISIBLE);

                        break;
                    }
                }
            }
            catch (Exception ex) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);

                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "148", "Get View Dice Ticket List - Error: " + ex.getMessage());
                }
                catch (Exception exx){}
            }

            // After a failure the row is returned with the panels that were set before the
            // exception.
            return view;
        }
    }
}
