/*
 * Shows a three-level expandable list of dates, leagues and matches for one sport, form type and
 * period, and lets the user pick one of up to three rates per match into the shared selection held
 * in SportGameMultiple.matches. When the fragment becomes visible it calls update, which posts
 * get0. get0 asks the server for dates, and parse0 builds the outer adapter and expands every
 * date; each expansion whose leagues are still null calls get1, and parse1 stores the reply as
 * leagues and matches under that date. Adapter0, Adapter1 and Adapter2 nest
 * CustomExpandableListView instances and read arrayList0 by index on every call, so they show
 * whatever it currently holds. Rate taps go through editMatches, league star taps go through like,
 * and a one-second Handler loop keeps each match deadline in step with the clock.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.CustomExpandableListView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.SpinnerArrayAdapter;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMultipleMatchList extends Fragment {
    /**
     * Root view kept from onViewCreated so that parse0 can still find the list R.id.li when the
     * network reply arrives later.
     */
    private View view = null;

    /**
     * Sport, form type and period come from the fragment arguments and are sent with every
     * request. Together with a match id they form the four-part key that identifies an entry in
     * SportGameMultiple.matches, so they must not change while entries built from them are stored.
     * The Text variants are display strings used in the title and copied into stored entries.
     */
    private String sport = null;
    private String sportText = null;
    private String formType = null;
    private String formTypeText = null;
    private String period = null;
    private String periodText = null;
    /**
     * Sent as da only by get0; get1 sends the date of the expanded Item0 instead.
     */
    private String date = null;
    /**
     * Set to "1" in onViewCreated; get0 sends its request only when it equals "1".
     */
    private String updateFlag = null;
    /**
     * One Item0 per date from the get0 reply, rebuilt by each parse0. Each Item0's leagues stay
     * null until get1 for that date succeeds, and all three adapters read this list by index.
     */
    private ArrayList<Item0> arrayList0 = null;
    /**
     * A null value means no list has been built since the last onStop; setMenuVisibility uses this
     * to choose between a delayed first load and reloading only an empty list.
     */
    private Adapter0 adapter0 = null;

    /**
     * Created lazily by get0, get1 or like and shared by all three. onStop cancels every queued
     * request, stops the queue and drops it, so the next call creates a fresh one.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guard that update sets and that the reply paths of get0 and parse0 clear, so that repeated
     * taps or visibility changes start only one date load at a time.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView progressBar = null;
    private Button retry = null;
    /**
     * Empty-state panel, shown instead of the retry button when the date list is empty and
     * SportGameMultiple.show equals "1".
     */
    private RelativeLayout noCase = null;
    /**
     * Non-cancelable loading dialog that the star tap in Adapter1 opens; it is dismissed on each
     * outcome there or in like.
     */
    private Dialog dialog = null;
    /**
     * Runs the one-second deadline loop that parse0 starts. Removing its callbacks and setting it
     * to null, as onDestroyView does, ends the loop, because the Runnable reposts itself only
     * while this field is non-null.
     */
    private Handler deadlineHandler = null;
    /**
     * String snapshot of SportGameMultiple.matches, taken when a match info dialog opens and
     * compared when the dialog closes to decide whether to reload.
     */
    private String lastMatches = null;

    /**
     * Running total of matches that parse1 has placed across all dates since the last get0 or
     * onStop. Once it reaches 30, leagues placed later start collapsed unless they are liked.
     */
    private long showCount = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * input arrives through setArguments instead.
     */
    public SportGameMultipleMatchList(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and listeners are set in onViewCreated once the
        // view exists.
        return inflater.inflate(R.layout.sport_game_multiple_match_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored for parse0, which runs later from a network callback and has no view parameter.
        this.view = view;

        try {
            Bundle bundle = getArguments();

            // A key missing from the arguments yields null. If getArguments itself returns null,
            // the next call throws into the outer catch, which shows the error toast and skips all
            // wiring below.
            sport = bundle.getString("sp");
            sportText = bundle.getString("spt");
            formType = bundle.getString("fty");
            formTypeText = bundle.getString("ftyt");
            period = bundle.getString("pe");
            periodText = bundle.getString("pet");
            date = bundle.getString("da");
            // Fixed to "1" here, so get0 takes its network branch on every load from this
            // fragment.
            updateFlag = "1";

            // BebasNeue is used for the title and buttons, and Aller for the empty-state text.
            Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            Typeface typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

            TextView title = view.findViewById(R.id.ti);
            // Joins the three display strings with " | ", for example the sport, then the form
            // type, then the period text.
            title.setText(sportText + " | " + formTypeText + " | " + periodText);
            title.setTypeface(typeface1);

            // Question
            ImageView question = view.findViewById(R.id.qu);
            // Opens the form-type help dialog for the current sport, form type and period. Any
            // failure shows a centered error toast and records the message through DBHelper; the
            // inner try keeps a failing toast or log from escaping the click.
            question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("sp", sport);
                        bundle.putString("fty", formType);
                        bundle.putString("pe", period);

                        // The dialog receives only the code values sp, fty and pe, not their
                        // display texts.
                        SportFormTypeDialogFragment sportFormTypeDialogFragment = new SportFormTypeDialogFragment();
                        sportFormTypeDialogFragment.setArguments(bundle);
                        sportFormTypeDialogFragment.show(getActivity().getSupportFragmentManager(), "SportFormTypeDialogFragment");

                        // track
                        new DBHelper(getContext()).addTrack(getContext(), "130", "Click Question");
                    } catch (final Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // track
                            new DBHelper(getContext()).addTrack(getContext(), "130", "Click Question - Error: " + ex.getMessage());
                        } catch (Exception exx) {}
                    }
                }
            });

            // ProgressBar
            progressBar = view.findViewById(R.id.pb);

            // Retry
            retry = view.findViewById(R.id.re);
            // Retry goes through update, so it is ignored while a load is already in progress.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // No Case
            noCase = view.findViewById(R.id.nc);

            TextView noCaseText = view.findViewById(R.id.nc_te);
            noCaseText.setTypeface(typeface2);

            Button noCaseButton = view.findViewById(R.id.nc_bu);
            noCaseButton.setTypeface(typeface1);
            // Resets the activity's filter spinner R.id.fi_sh to position 0. If that spinner
            // cannot be found, the null result throws and the catch shows the error toast.
            noCaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Spinner filter = getActivity().findViewById(R.id.fi_sh);
                        filter.setSelection(0, true);

                        // track
                        new DBHelper(getContext()).addTrack(getContext(), "130", "Click Back to All Matches");
                    } catch (final Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // track
                            new DBHelper(getContext()).addTrack(getContext(), "130", "Click Back to All Matches - Error: " + ex.getMessage());
                        } catch (Exception exx) {}
                    }
                }
            });
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // The fragment uses the visible flag as its cue to load. With no adapter yet, the first
        // load is posted 100 ms later on a new Handler. An existing adapter with no dates is
        // reloaded at once, and a populated list is kept unchanged.
        if (visible) {
            try {
                if (adapter0 == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    }, 100);
                } else {
                    if (adapter0.isEmpty()) {
                        update();
                    }
                }
            } catch (final Exception ex) {}
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing adapter0 and showCount makes the next visible call take the fresh-load path.
        // Cancelling the requests stops replies from reaching callbacks after the stop. loading is
        // cleared because a cancelled get0 will never clear it itself.
        try {
            if (adapter0 != null) {
                showCount = 0;

                adapter0 = null;
            }

            if (requestQueue != null) {
                // The filter accepts every request, so pending get0, get1 and like calls are all
                // cancelled.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });

                // After stopping, the queue is dropped so that get0, get1 or like create a new one
                // on their next call.
                requestQueue.stop();
                requestQueue = null;
            }

            loading = false;
        } catch (final Exception ex) {}
    }

    @Override
    public void onDestroyView() {
        // Stops the deadline loop. Setting the field to null also stops an already scheduled
        // Runnable from reposting, because it checks the field before each repost.
        if (deadlineHandler != null) {
            deadlineHandler.removeCallbacksAndMessages(null);
            deadlineHandler = null;
        }
        super.onDestroyView();
    }

    // Update
    private void update() {
        // Starts a load unless one is running: shows the progress indicator, hides the retry
        // button and the empty panel, then runs get0 100 ms later through a Handler. loading stays
        // true until a get0 failure path or the end of parse0 clears it.
        try {
            if (!loading) {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                noCase.setVisibility(View.GONE);

                // Each call creates its own Handler. A second update while loading is true returns
                // before reaching this point, so only one get0 is pending at a time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get0();
                    }
                }, 100);
            }
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    // Get0
    private void get0() {
        // Requests the list of dates. It resets showCount first, so the 30-match threshold in
        // parse1 counts afresh for each new list.
        try {
            showCount = 0;

            if (updateFlag.equals("1")) {
                // The request body carries the game type ty from SportGameMultiple.game, the
                // selection arguments, the fixed date, and SportGameMultiple.show and name.
                // getParams later turns this object into form fields through
                // Network.getParameters.
                final JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("on", "9");
                jsonObject1.put("gty", SportGameMultiple.game.getString("ty"));
                jsonObject1.put("sp", sport);
                jsonObject1.put("fty", formType);
                jsonObject1.put("pe", period);
                jsonObject1.put("da", date);
                jsonObject1.put("sh", SportGameMultiple.show);
                jsonObject1.put("na", SportGameMultiple.name);

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        "https://203.0.113.10/android16/game.jsp",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // A null body, an HTML page (one containing DOCTYPE) or the
                                    // literal "0" counts as a failure. Network.isOnline then
                                    // chooses between the network and the server error text on the
                                    // retry button, and loading is cleared so that retry can call
                                    // update again.
                                    if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                        if (!Network.isOnline(getContext())) {
                                            retry.setText(R.string.error_network);
                                            retry.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            loading = false;

                                            // track
                                            new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error Network");
                                        } else {
                                            retry.setText(R.string.error_server);
                                            retry.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            loading = false;

                                            // track
                                            new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error Server");
                                        }
                                    } else {
                                        // Any other body must parse as a JSON array of dates. A
                                        // parse failure reaches the catch below, which shows the
                                        // plain retry text and clears loading.
                                        JSONArray jsonArray1 = new JSONArray(response.trim());
                                        parse0(jsonArray1);
                                    }
                                } catch (final Exception ex) {
                                    // Errors thrown inside the listener keep the list as it was
                                    // and offer retry instead of a toast.
                                    try {
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error: " + ex.getMessage());
                                    } catch (Exception exx) {}
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                try {
                                    // Transport errors are reported the same way as a failed body,
                                    // with the text chosen by the current connectivity.
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error Server");
                                    }
                                } catch (final Exception ex) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error: " + ex.getMessage());
                                    } catch (Exception exx) {}
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Parameters are built when Volley sends the request, from the object
                        // filled above.
                        return Network.getParameters(getContext(), jsonObject1);
                    }
                };

                // One queue serves every request of this fragment until onStop drops it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                // The policy passes -1 as the retry count, so Volley makes a single attempt and
                // any failure goes straight to the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            } else {
                parse0(null);
            }
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    // Parse0
    private void parse0(JSONArray jsonArray1) {
        // Rebuilds the date level from the get0 reply, attaches a fresh Adapter0 and restarts the
        // deadline loop. Each element must carry the strings da and dat: da becomes the Item0 date
        // that get1 later sends, and dat becomes the group header text. A missing key aborts the
        // whole list into the catch.
        try {
            // A new list replaces the old one, so leagues loaded for earlier dates are discarded
            // and fetched again on expansion.
            arrayList0 = new ArrayList<Item0>();

            JSONObject jsonObject1;
            for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                jsonObject1 = jsonArray1.getJSONObject(i1);

                arrayList0.add(new Item0(
                        jsonObject1.getString("da"),
                        jsonObject1.getString("dat")
                ));
            }

            // A new adapter is built for every load, so no view from a previous load keeps reading
            // stale items.
            adapter0 = new Adapter0(getContext());

            CustomExpandableListView listView1 = view.findViewById(R.id.li);
            // The default indicator is removed because each group row draws its own arrow in
            // getGroupView.
            listView1.setGroupIndicator(null);
            listView1.setAdapter(adapter0);
            // Leagues load lazily. Expanding a date whose leagues are still null calls get1 for
            // it, and a date already loaded expands from memory. Errors here are ignored.
            listView1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int index1) {
                    try {
                        if (arrayList0.get(index1).getLeagues() == null) {
                            get1(index1);
                        }
                    } catch (final Exception ex) {}
                }
            });

            // Expanding every date fires the expand listener for each one, so a fresh load sends
            // one get1 per date at once. For example, three dates send three requests, and each
            // parse1 adds to showCount in the order its reply arrives.
            if (jsonArray1.length() > 0) {
                for (int i1 = 0; i1 < adapter0.getGroupCount(); i1++) {
                    listView1.expandGroup(i1);
                }

                retry.setVisibility(View.GONE);
                noCase.setVisibility(View.GONE);
            } else {
                // For an empty list, the panel that offers a return to all matches appears when
                // SportGameMultiple.show equals "1"; otherwise the retry button shows the no-case
                // text.
                if (SportGameMultiple.show.equals("1")) {
                    noCase.setVisibility(View.VISIBLE);
                } else {
                    retry.setText(R.string.noCase);
                    retry.setVisibility(View.VISIBLE);
                }
            }

            // Removing the old callbacks before creating a new handler keeps exactly one loop
            // running across repeated loads. Without this, each reload would add another
            // one-second decrement.
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            deadlineHandler = new Handler();
            // Every second, subtracts 1000 ms from the deadline of each loaded match, so a row
            // bound later starts its CountDownTimer from the remaining time rather than the time
            // at load. For example, a match 10 minutes away at load shows 00:08:00 when its row is
            // rebuilt two minutes later.
            deadlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i1 = 0; i1 < arrayList0.size(); i1++) {
                            if (arrayList0.get(i1) != null) {
                                ArrayList<Item1> leagues = arrayList0.get(i1).getLeagues();
                                if (leagues != null) {
                                    for (int i2 = 0; i2 < leagues.size(); i2++) {
                                        ArrayList<Item2> matches = leagues.get(i2).getMatches();
                                        if (matches != null) {
                                            for (int i3 = 0; i3 < matches.size(); i3++) {
                                                matches.get(i3).setDeadline(matches.get(i3).getDeadline() - 1000);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (final Exception ex) {}

                    // The loop reposts itself only while the field is non-null, so onDestroyView,
                    // or the callback removal in the next parse0, ends it.
                    if (deadlineHandler != null) {
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } catch (final Exception ex) {
            // Parse failures show the retry button with the plain retry text. The lines after this
            // catch still hide the progress indicator and clear loading.
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Get0 - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }

        // Runs after both the success path and the catch, so parse0 releases the loading guard
        // however parsing ends.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    // Get1
    private void get1(final int index0) {
        // Requests the leagues and matches for the date at index0. It sends the same fields as
        // get0, with that Item0's date in place of the fixed one, plus SportGameMultiple.sort.
        // index0 is captured, so the reply is stored under the date that was expanded even when
        // other dates were expanded meanwhile.
        try {
            final JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("on", "10");
            jsonObject1.put("gty", SportGameMultiple.game.getString("ty"));
            jsonObject1.put("sp", sport);
            jsonObject1.put("fty", formType);
            jsonObject1.put("pe", period);
            jsonObject1.put("da", arrayList0.get(index0).getDate());
            jsonObject1.put("sh", SportGameMultiple.show);
            jsonObject1.put("na", SportGameMultiple.name);
            // Only this request carries the sort value; the date list in get0 does not.
            jsonObject1.put("so", SportGameMultiple.sort);

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://203.0.113.10/android16/game.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Failures here only show a toast. The date's leagues stay null,
                                // so a later expansion of that date calls get1 again.
                                if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                    if (!Network.isOnline(getContext())) {
                                        final Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error Network");
                                    } else {
                                        final Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error Server");
                                    }
                                } else {
                                    // A successful body must parse as a JSON array of leagues,
                                    // which is passed with index0 to parse1.
                                    JSONArray jsonArray1 = new JSONArray(response.trim());
                                    parse1(index0, jsonArray1);
                                }
                            } catch (final Exception ex) {
                                try {
                                    final Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error: " + ex.getMessage());
                                } catch (Exception exx) {}
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    final Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error Network");
                                } else {
                                    final Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error Server");
                                }
                            } catch (final Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error: " + ex.getMessage());
                                } catch (Exception exx) {}
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Parameters are built from the object filled above when Volley sends the
                    // request.
                    return Network.getParameters(getContext(), jsonObject1);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // A single attempt, as in get0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    // Parse1
    private void parse1(int index0, JSONArray jsonArray1) {
        // Builds the Item1 leagues and their Item2 matches for one date, stores them on that Item0
        // and refreshes the outer adapter. Each league needs lid, co, na, li and a mas array. Any
        // missing key aborts the whole date with an error toast and leaves its leagues null.
        try {
            ArrayList<Item1> leagues = new ArrayList<Item1>();

            JSONObject jsonObject1;
            for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                JSONObject jsonObject2 = jsonArray1.getJSONObject(i1);

                ArrayList<Item2> matches = new ArrayList<Item2>();
                // Each match needs mid, ho, gu, dat and a ras rates object. dat is read both as
                // text and as a millisecond timestamp that is compared with the current time.
                for (int i2 = 0; i2 < jsonArray1.getJSONObject(i1).getJSONArray("mas").length(); i2++) {
                    jsonObject1 = jsonArray1.getJSONObject(i1).getJSONArray("mas").getJSONObject(i2);

                    // A saved entry with the same sport, match id, form type and period restores
                    // its ph1, ph2 and ph3 flags, so earlier picks stay highlighted. Without a
                    // saved entry, all three flags start at "0".
                    JSONObject match = SportGameMultiple.getMatch(getContext(), sport, jsonObject1.getString("mid"), formType, period);

                    // The deadline is dat minus the current time, in milliseconds. For example, a
                    // kickoff 90 seconds away gives 90000, and a past kickoff gives a negative
                    // value, for which the row shows no countdown.
                    matches.add(new Item2(
                            jsonObject1,
                            sport,
                            sportText,
                            jsonObject1.getString("mid"),
                            jsonObject1.getString("ho"),
                            jsonObject1.getString("gu"),
                            jsonObject1.getString("dat"),
                            jsonObject1.getLong("dat") - (new Date().getTime()),
                            jsonObject1.getJSONObject("ras"),
                            match != null ? match.getString("ph1") : "0",
                            match != null ? match.getString("ph2") : "0",
                            match != null ? match.getString("ph3") : "0"
                    ));
                }

                // League fields are read after the matches, so a bad match aborts the league
                // before any of its own fields are checked.
                String leagueId = jsonObject2.getString("lid");
                String country = jsonObject2.getString("co");
                String name = jsonObject2.getString("na");
                String like = jsonObject2.getString("li");

                // show: liked leagues always, others only while fewer than 30 matches are listed
                String show = showCount >= 30 && !jsonArray1.getJSONObject(i1).getString("li").equals("1") ? "0" : "1";

                // The Item1 keeps the matches list it is given, so it is the only owner of that
                // list.
                leagues.add(new Item1(
                        leagueId,
                        country,
                        name,
                        like,
                        matches,
                        show
                ));

                // showCount grows by every league's match count, hidden leagues included. For
                // example, with leagues of 20, 15 and 5 matches, the first two see counts of 0 and
                // 20 and open, and the third sees 35 and starts closed unless its li is "1".
                showCount += matches.size();
            }

            // Setting leagues changes this date's child count from 0 to 1, and
            // notifyDataSetChanged redraws, so the nested league list appears under the date that
            // is already expanded.
            arrayList0.get(index0).setLeagues(leagues);

            if (adapter0 != null) {
                adapter0.notifyDataSetChanged();
            }
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Get1 - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    // Edit Matches
    private void editMatches(final String type, Item2 item2, final Spinner extra, final TextView rate1, final TextView rate2, final TextView rate3) {
        // Handles a tap on rate slot 1, 2 or 3 of item2. The tap either makes that slot the
        // match's only pick and writes the match into SportGameMultiple.matches, or removes the
        // match when the tapped slot is already its only pick. The photo flags record which slot
        // is picked, and the three rate views are recoloured to match.
        try {
            JSONObject jsonObject1 = new JSONObject();

            String on = null;
            // on becomes "0" only when the tapped slot's flag is "1" and the other two are "0".
            // For example, with flags 0,1,0 a tap on slot 2 gives "0" (remove), while the same
            // flags and a tap on slot 1 give "1" (switch to slot 1).
            switch (type) {
                case "1":
                    if (item2.getPhoto1().equals("0") || item2.getPhoto2().equals("1") || item2.getPhoto3().equals("1")) {
                        on = "1";
                    } else {
                        on = "0";
                    }
                    break;
                case "2":
                    if (item2.getPhoto1().equals("1") || item2.getPhoto2().equals("0") || item2.getPhoto3().equals("1")) {
                        on = "1";
                    } else {
                        on = "0";
                    }
                    break;
                case "3":
                    if (item2.getPhoto1().equals("1") || item2.getPhoto2().equals("1") || item2.getPhoto3().equals("0")) {
                        on = "1";
                    } else {
                        on = "0";
                    }
                    break;
                default:
                    on = "";
                    break;
            }

            // Any other type leaves on empty, and the tap does nothing.
            if (Util.isNull(on)) {
                return;
            }

            if (on.equals("1")) {
                // Looks for an existing entry with the same sport, match id, form type and period.
                // Finding one means this tap changes the pick on a match already counted;
                // otherwise jsonObject1 stays the new empty object.
                for (int i1 = 0; i1 < SportGameMultiple.matches.length(); i1++) {
                    if (
                            SportGameMultiple.matches.getJSONObject(i1).getString("sp").equals(sport) &&
                                    SportGameMultiple.matches.getJSONObject(i1).getString("mid").equals(item2.getMatchId()) &&
                                    SportGameMultiple.matches.getJSONObject(i1).getString("ty").equals(formType) &&
                                    SportGameMultiple.matches.getJSONObject(i1).getString("pe").equals(period)
                            ) {
                        jsonObject1 = SportGameMultiple.matches.getJSONObject(i1);
                        break;
                    }
                }

                // Max Count
                if (!jsonObject1.has("mid") && SportGameMultiple.matches.length() >= SportGameMultiple.game.getInt("mac")) {
                    Toast toast = Toast.makeText(getContext(), R.string.sport_game_multiple_errorMaxCount, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // Returning here skips setAmount and setButton, because nothing changed.
                    return;
                }

                if (!jsonObject1.has("mid")) {
                    // A new entry is appended while still empty; the puts that follow write its
                    // fields into jsonObject1.
                    SportGameMultiple.matches.put(SportGameMultiple.matches.length(), jsonObject1);
                }

                // Exactly one slot ends up highlighted: the tapped flag becomes "1" and is shown
                // in yellow, and the other two become "0" and are shown in grey.
                switch (type) {
                    case "1":
                        item2.setPhoto1("1");
                        rate1.setBackgroundColor(Color.parseColor("#FFCC00"));
                        item2.setPhoto2("0");
                        rate2.setBackgroundColor(Color.parseColor("#999999"));
                        item2.setPhoto3("0");
                        rate3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "2":
                        item2.setPhoto1("0");
                        rate1.setBackgroundColor(Color.parseColor("#999999"));
                        item2.setPhoto2("1");
                        rate2.setBackgroundColor(Color.parseColor("#FFCC00"));
                        item2.setPhoto3("0");
                        rate3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "3":
                        item2.setPhoto1("0");
                        rate1.setBackgroundColor(Color.parseColor("#999999"));
                        item2.setPhoto2("0");
                        rate2.setBackgroundColor(Color.parseColor("#999999"));
                        item2.setPhoto3("1");
                        rate3.setBackgroundColor(Color.parseColor("#FFCC00"));
                        break;
                }

                // These four key fields are the ones that the lookup above and the removal branch
                // match on.
                jsonObject1.put("sp", sport);
                jsonObject1.put("spt", sportText);
                jsonObject1.put("mid", item2.getMatchId());
                jsonObject1.put("ty", formType);
                jsonObject1.put("tyt", formTypeText);
                jsonObject1.put("pe", period);
                jsonObject1.put("pet", periodText);

                // Extra
                if (extra != null && extra.getChildCount() > 0) {
                    JSONObject jsonObject2 = null;

                    switch (Integer.parseInt(formType)) {
                        case 3:
                            jsonObject2 = item2.getRates().getJSONArray("ou_p" + period).getJSONObject(extra.getSelectedItemPosition());
                            break;
                        case 7:
                            jsonObject2 = item2.getRates().getJSONArray("ah_p" + period).getJSONObject(extra.getSelectedItemPosition());
                            break;
                    }

                    if (jsonObject2 != null) {
                        jsonObject1.put("exty", jsonObject2.getString("ty"));
                        jsonObject1.put("extyt", jsonObject2.getString("tyt"));
                        jsonObject1.put("exva", jsonObject2.getString("va"));
                    } else {
                        jsonObject1.put("exty", "");
                        jsonObject1.put("extyt", "");
                        jsonObject1.put("exva", "");
                    }
                } else {
                    jsonObject1.put("exty", "");
                    jsonObject1.put("extyt", "");
                    jsonObject1.put("exva", "");
                }

                // The stored entry copies the match fields and the current flags, so getMatch can
                // restore the highlight when the list is rebuilt.
                jsonObject1.put("ho", item2.getHost());
                jsonObject1.put("gu", item2.getGuest());
                jsonObject1.put("dat", item2.getDateTime());
                jsonObject1.put("ras", item2.getRates());
                jsonObject1.put("ph1", item2.getPhoto1());
                jsonObject1.put("ph2", item2.getPhoto2());
                jsonObject1.put("ph3", item2.getPhoto3());
                // ra copies the rate shown in the tapped slot. For types 3 and 7 that text already
                // follows the spinner line, because onItemSelected rewrites rate2 and rate3.
                switch (type) {
                    case "1":
                        jsonObject1.put("ra", rate1.getText().toString());
                        break;
                    case "2":
                        jsonObject1.put("ra", rate2.getText().toString());
                        break;
                    case "3":
                        jsonObject1.put("ra", rate3.getText().toString());
                        break;
                }

                // cty and fr are copied from SportGameMultiple.amount only when missing, so an
                // existing entry keeps its own values when its pick changes.
                if (!jsonObject1.has("cty") || !jsonObject1.has("fr")) {
                    jsonObject1.put("cty", SportGameMultiple.amount.getString("cty"));
                    jsonObject1.put("fr", SportGameMultiple.amount.getString("fr"));
                }
            } else {
                // Removal rebuilds the array without the entry that matches all four keys, then
                // replaces SportGameMultiple.matches. Only the tapped flag is reset, because it
                // was the only one set.
                JSONArray jsonArray1 = new JSONArray();

                for (int i1 = 0; i1 < SportGameMultiple.matches.length(); i1++) {
                    if (
                            !SportGameMultiple.matches.getJSONObject(i1).getString("sp").equals(sport) ||
                                    !SportGameMultiple.matches.getJSONObject(i1).getString("mid").equals(item2.getMatchId()) ||
                                    !SportGameMultiple.matches.getJSONObject(i1).getString("ty").equals(formType) ||
                                    !SportGameMultiple.matches.getJSONObject(i1).getString("pe").equals(period)
                            ) {
                        jsonArray1.put(jsonArray1.length(), SportGameMultiple.matches.getJSONObject(i1));
                    }
                }

                SportGameMultiple.matches = jsonArray1;

                switch (type) {
                    case "1":
                        item2.setPhoto1("0");
                        rate1.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "2":
                        item2.setPhoto2("0");
                        rate2.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "3":
                        item2.setPhoto3("0");
                        rate3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                }
            }

            // Runs after both adding and removing, so the shared amount and the button reflect the
            // new selection.
            SportGameMultiple.setAmount(getContext(), getActivity());
            SportGameMultiple.setButton(getContext(), getActivity());
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Edit Matches - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }

    /*** Class ***/
    // Adapters
    class Adapter0 extends BaseExpandableListAdapter {
        /**
         * Outer adapter: one group per Item0 date, and one child per loaded date that holds the
         * whole league list as a nested CustomExpandableListView.
         */
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        Adapter0(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public int getGroupCount() {
            return arrayList0.size();
        }

        @Override
        public int getChildrenCount(int index0) {
            // A date has its single child only after parse1 has set its leagues; before that it
            // expands with nothing under it.
            return getGroup(index0).getLeagues() != null ? 1 : 0;
        }

        @Override
        public Item0 getGroup(int index0) {
            return arrayList0.get(index0);
        }

        @Override
        public Item1 getChild(int index0, int index1) {
            // index1 is always 0 here, because each date has at most one child.
            return getGroup(index0).getLeagues().get(index1);
        }

        @Override
        public long getGroupId(int index0) {
            return index0;
        }

        @Override
        public long getChildId(int index0, int index1) {
            return (long) index1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int index0, boolean isExpaned, View view, ViewGroup viewGroup) {
            try {
                if (view == null) {
                    // Group rows are inflated once and then reused; the arrow icon follows the
                    // expanded state.
                    view = layoutInflater.inflate(R.layout.sport_game_multiple_match_list_item0, null);
                }

                ImageView imageView = view.findViewById(R.id.im);
                imageView.setImageResource(isExpaned ? R.drawable.arrow_up_v1 : R.drawable.arrow_down_v1);

                TextView textView1 = view.findViewById(R.id.da);
                textView1.setText(getGroup(index0).getDateText());
                textView1.setTypeface(typeface);
            } catch (final Exception ex) {
                try {
                    // track
                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter0 - getGroupView - Error: " + ex.getMessage());
                } catch (Exception exx) {}
            }

            return view;
        }

        @Override
        public View getChildView(final int index0, int index1, boolean isExpaned, View view, ViewGroup viewGroup) {
            // Reuses the recycled view as the nested list when one is given, otherwise builds a
            // new one. A fresh Adapter1 is attached on every bind, so the league rows reflect the
            // current leagues of date index0.
            CustomExpandableListView listView1 = null;

            try {
                if (view == null) {
                    listView1 = new CustomExpandableListView(getContext());
                } else {
                    listView1 = (CustomExpandableListView) view;
                }

                listView1.setMeasureSpec(true);
                listView1.setGroupIndicator(null);

                Adapter1 adapter1 = new Adapter1(getContext(), index0);
                listView1.setAdapter(adapter1);
                // Tapping a league header flips its show flag and returns false, so the list still
                // performs its default expand or collapse. The flag then survives later rebuilds
                // of this child.
                listView1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View view, int index1, long id) {
                        try {
                            getChild(index0, index1).setShow(getChild(index0, index1).getShow().equals("0") ? "1" : "0");
                        } catch (final Exception ex){ }

                        return false;
                    }
                });

                // Re-expands the leagues whose show is "1", so the 30-match rule from parse1 and
                // later taps decide which leagues open on each rebind.
                for (int i1 = 0; i1 < adapter1.getGroupCount(); i1++) {
                    if (getChild(index0, i1).getShow().equals("1")) {
                        listView1.expandGroup(i1);
                    }
                }
            } catch (final Exception ex) {
                try {
                    // track
                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter0 - getChildView - Error: " + ex.getMessage());
                } catch (Exception exx) {}
            }

            return listView1;
        }

        @Override
        public boolean isChildSelectable(int index0, int index1) {
            return true;
        }
    }

    class Adapter1 extends BaseExpandableListAdapter {
        /**
         * Middle adapter bound to one date index0: one group per Item1 league, each with a single
         * child that is the nested match list.
         */
        private LayoutInflater layoutInflater;
        private int index0;
        private Typeface typeface;

        Adapter1(Context context, int index0) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.index0 = index0;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public int getGroupCount() {
            // Reads the leagues of date index0 at call time; they are non-null because Adapter0
            // builds this child only once they are set.
            return arrayList0.get(index0).getLeagues().size();
        }

        @Override
        public int getChildrenCount(int index1) {
            // Every league has exactly one child, the match list, even when that list is empty.
            return 1;
        }

        @Override
        public Item1 getGroup(int index1) {
            return arrayList0.get(index0).getLeagues().get(index1);
        }

        @Override
        public Item2 getChild(int index1, int index2) {
            return getGroup(index1).getMatches().get(index2);
        }

        @Override
        public long getGroupId(int index1) {
            return index1;
        }

        @Override
        public long getChildId(int index1, int index2) {
            return index2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int index1, boolean isExpanded, View view, ViewGroup viewGroup) {
            try {
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.sport_game_multiple_match_list_item1, null);
                }

                ImageView imageView1 = view.findViewById(R.id.im);
                // The header shows an arrow for the expanded state, "country - name", and a filled
                // star when like is "1".
                imageView1.setImageResource(isExpanded ? R.drawable.arrow_up_v1 : R.drawable.arrow_down_v1);

                TextView textView1 = view.findViewById(R.id.na);
                textView1.setText(getGroup(index1).getCountry() + " - " + getGroup(index1).getName());
                textView1.setTypeface(typeface);

                ImageView imageView2 = view.findViewById(R.id.li);
                imageView2.setImageResource(getGroup(index1).getLike().equals("1") ? R.drawable.star_v2 : R.drawable.star_v1);

                RelativeLayout relativeLayout1 = view.findViewById(R.id.lip);
                // A star tap disables the star, which blocks repeat taps until the request
                // finishes, and shows the shared dialog meanwhile. Offline, or without a saved uc
                // in the app's shared preferences, the tap is undone at once. With no uc, the
                // Connect fragment replaces R.id.fl and is added to the back stack.
                relativeLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the tap area lip, and the star is found inside it, so the enabled
                        // check belongs to this header's star.
                        ImageView imageView1 = v.findViewById(R.id.li);

                        try {
                            if (!imageView1.isEnabled()) {
                                return;
                            }

                            imageView1.setEnabled(false);

                            // track
                            new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like");

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                            dialog = builder.create();
                            // The dialog cannot be cancelled, so it stays until a branch below or
                            // the reply in like dismisses it.
                            dialog.setCancelable(false);
                            dialog.show();

                            if (!Network.isOnline(getContext())) {
                                final Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                imageView1.setEnabled(true);
                                dialog.dismiss();

                                // track
                                new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error Network");
                            } else {
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                                String userCode = sharedPreferences.getString("uc", "");
                                if (Util.isNull(userCode)) {
                                    // Connect
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("in", "2");

                                    Connect connect = new Connect();
                                    connect.setArguments(bundle1);

                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, connect, "Connect").addToBackStack("Connect").commitAllowingStateLoss();

                                    imageView1.setEnabled(true);
                                    dialog.dismiss();

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error Connect");
                                } else {
                                    // Passes the league position and the star view, so like can
                                    // update both the model and the icon when the reply arrives.
                                    like(index0, index1, imageView1);
                                }
                            }
                        } catch (final Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                imageView1.setEnabled(true);
                                dialog.dismiss();

                                // track
                                new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error: " + ex.getMessage());
                            } catch (Exception exx) {}
                        }
                    }
                });
            } catch (final Exception ex) {
                try {
                    // track
                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - getGroupView - Error: " + ex.getMessage());
                } catch (Exception exx) {}
            }

            return view;
        }

        @Override
        public View getChildView(int index1, final int index2, boolean isExpaned, View view, ViewGroup viewGroup) {
            // Nested match list for league index1 of date index0; a new Adapter2 is attached on
            // every bind.
            CustomExpandableListView listView1 = null;

            try {
                if (view == null) {
                    listView1 = new CustomExpandableListView(getContext());
                } else {
                    listView1 = (CustomExpandableListView) view;
                }

                listView1.setMeasureSpec(true);
                listView1.setGroupIndicator(null);
                listView1.setAdapter(new Adapter2(getContext(), index0, index1));
            } catch (final Exception ex) {
                try {
                    // track
                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - getChildView - Error: " + ex.getMessage());
                } catch (Exception exx) {}
            }

            return listView1;
        }

        @Override
        public boolean isChildSelectable(int index1, int index2) {
            return true;
        }
    }

    class Adapter2 extends BaseExpandableListAdapter {
        /**
         * Innermost adapter for one league's matches: each match is a group row with no children,
         * so the rows themselves carry all the controls.
         */
        private LayoutInflater layoutInflater;
        private int index0;
        private int index1;
        private Typeface typeface;

        Adapter2(Context context, int index0, int index1) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.index0 = index0;
            this.index1 = index1;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public int getGroupCount() {
            // Reads through arrayList0 at call time, so it follows the list that parse1 last
            // stored for this date.
            return arrayList0.get(index0).getLeagues().get(index1).getMatches().size();
        }

        @Override
        public int getChildrenCount(int index2) {
            // With zero children, tapping a match row never expands anything.
            return 0;
        }

        @Override
        public Item2 getGroup(int index2) {
            return arrayList0.get(index0).getLeagues().get(index1).getMatches().get(index2);
        }

        @Override
        public Object getChild(int index2, int index3) {
            return null;
        }

        @Override
        public long getGroupId(int index2) {
            return index2;
        }

        @Override
        public long getChildId(int index2, int index3) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int index2, boolean isExpanded, View view, ViewGroup viewGroup) {
            // The holder is declared locally and stored as the view's tag, so a recycled row skips
            // the findViewById calls. The CountDownTimer lives in the holder, so a rebind can
            // cancel the timer of the match the row showed before.
            class ViewHolder {
                LinearLayout linearLayout;
                TextView deadline;
                TextView host;
                TextView guest;
                LinearLayout extraParent;
                TextView extraText;
                ImageView extraImage;
                Spinner extra;
                LinearLayout rate1Parent;
                TextView rate1Text;
                TextView rate1;
                LinearLayout rate2Parent;
                TextView rate2Text;
                TextView rate2;
                LinearLayout rate3Parent;
                TextView rate3Text;
                TextView rate3;
                ImageView info;
                CountDownTimer countDownTimer;
            }

            try {
                ViewHolder viewHolder;

                if (view == null) {
                    view = layoutInflater.inflate(R.layout.sport_game_multiple_match_list_item2, null);

                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = view.findViewById(R.id.ll);
                    viewHolder.deadline = view.findViewById(R.id.dl);
                    viewHolder.host = view.findViewById(R.id.ho);
                    viewHolder.guest = view.findViewById(R.id.gu);
                    viewHolder.extraParent = view.findViewById(R.id.exp);
                    viewHolder.extraText = view.findViewById(R.id.ext);
                    viewHolder.extraImage = view.findViewById(R.id.exi);
                    viewHolder.extra = view.findViewById(R.id.ex);
                    viewHolder.rate1Parent = view.findViewById(R.id.ra1p);
                    viewHolder.rate1Text = view.findViewById(R.id.ra1t);
                    viewHolder.rate1 = view.findViewById(R.id.ra1);
                    viewHolder.rate2Parent = view.findViewById(R.id.ra2p);
                    viewHolder.rate2Text = view.findViewById(R.id.ra2t);
                    viewHolder.rate2 = view.findViewById(R.id.ra2);
                    viewHolder.rate3Parent = view.findViewById(R.id.ra3p);
                    viewHolder.rate3Text = view.findViewById(R.id.ra3t);
                    viewHolder.rate3 = view.findViewById(R.id.ra3);
                    viewHolder.info = view.findViewById(R.id.in);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Row Color
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(index2 % 2 == 0 ? "#444444" : "#141414"));

                // Deadline
                if (getGroup(index2).getDeadline() > 0) {
                    if (viewHolder.countDownTimer != null) {
                        viewHolder.countDownTimer.cancel();
                        viewHolder.countDownTimer = null;
                    }

                    viewHolder.countDownTimer = new CountDownTimer(getGroup(index2).getDeadline(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            try {
                                // At least one whole day shows only the day count, and less shows
                                // hours, minutes and seconds. For example, 90061000 ms is 90061 s,
                                // which is one day, so it shows "01 day"; 3661000 ms shows
                                // "01:01:01"; 172800000 ms shows "02 days".
                                long millis = millisUntilFinished / 1000;

                                String output = millis / (60 * 60 * 24) == 1 ?
                                        String.format("%02d day", (millis / (60 * 60 * 24))) :
                                        millis / (60 * 60 * 24) > 0 ?
                                                String.format("%02d days", (millis / (60 * 60 * 24))) :
                                                String.format("%02d:%02d:%02d", millis % (60 * 60 * 24) / (60 * 60), (millis % (60 * 60)) / 60, millis % 60);

                                viewHolder.deadline.setText(output);
                            } catch (final Exception ex) {}
                        }

                        @Override
                        public void onFinish() {
                            // An expired timer clears the text rather than showing zeros.
                            viewHolder.deadline.setText("");
                        }
                    };

                    viewHolder.countDownTimer.start();
                } else {
                    viewHolder.deadline.setText("");
                }
                viewHolder.deadline.setTypeface(typeface);

                viewHolder.host.setText(getGroup(index2).getHost());
                viewHolder.host.setTypeface(typeface);

                viewHolder.guest.setText(getGroup(index2).getGuest());
                viewHolder.guest.setTypeface(typeface);

                final JSONObject jsonObject1 = getGroup(index2).getRates();

                // Extra
                switch (Integer.parseInt(formType)) {
                    case 3: // Over/Under
                        viewHolder.extraText.setText("Total");
                        viewHolder.extraText.setTypeface(typeface);

                        ArrayList<String> strings1 = new ArrayList<String>();
                        final JSONArray jsonArray1 = jsonObject1.getJSONArray("ou_p" + period);
                        for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                            strings1.add("" + jsonArray1.getJSONObject(i1).getString("va") + " " + jsonArray1.getJSONObject(i1).getString("tyt"));
                        }

                        SpinnerArrayAdapter spinnerArrayAdapter1 = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, strings1);

                        viewHolder.extra.setAdapter(spinnerArrayAdapter1);
                        viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                        // Choosing a line rewrites rate2 and rate3 with that line's ov and un, so
                        // the ra that editMatches later stores follows the spinner.
                        viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    JSONObject jsonObject2 = jsonObject1.getJSONArray("ou_p" + period).getJSONObject(position);
                                    if (jsonObject2 != null) {
                                        viewHolder.rate2.setText(jsonObject2.getString("ov"));
                                        viewHolder.rate3.setText(jsonObject2.getString("un"));
                                    }
                                } catch (final Exception ex) {}
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });
                        // With one line or none, the spinner is disabled and its arrow hidden.
                        viewHolder.extra.setEnabled(jsonArray1.length() > 1);
                        viewHolder.extraImage.setVisibility(jsonArray1.length() > 1 ? View.VISIBLE : View.GONE);

                        viewHolder.extraParent.setVisibility(View.VISIBLE);
                        break;
                    case 7: // Handicap
                        viewHolder.extraText.setText("Handicap");
                        viewHolder.extraText.setTypeface(typeface);

                        ArrayList<String> strings2 = new ArrayList<String>();
                        final JSONArray jsonArray2 = jsonObject1.getJSONArray("ah_p" + period);
                        for (int i1 = 0; i1 < jsonArray2.length(); i1++) {
                            strings2.add("" + jsonArray2.getJSONObject(i1).getString("va") + " " + jsonArray2.getJSONObject(i1).getString("tyt"));
                        }

                        SpinnerArrayAdapter spinnerArrayAdapter2 = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, strings2);

                        viewHolder.extra.setAdapter(spinnerArrayAdapter2);
                        viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                        viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Handicap lines fill rate2 and rate3 from on and tw instead
                                    // of ov and un.
                                    JSONObject jsonObject2 = jsonObject1.getJSONArray("ah_p" + period).getJSONObject(position);
                                    if (jsonObject2 != null) {
                                        viewHolder.rate2.setText(jsonObject2.getString("on"));
                                        viewHolder.rate3.setText(jsonObject2.getString("tw"));
                                    }
                                } catch (final Exception ex) {}
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });
                        viewHolder.extra.setEnabled(jsonArray2.length() > 1);
                        viewHolder.extraImage.setVisibility(jsonArray2.length() > 1 ? View.VISIBLE : View.GONE);

                        viewHolder.extraParent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.extraParent.setVisibility(View.GONE);
                        break;
                }

                // Rate1
                switch (Integer.parseInt(formType)) {
                    case 2:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(jsonObject1.getString("ox2_p" + period + "_1"));

                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate1Text.setText("1X");
                        viewHolder.rate1.setText(jsonObject1.getString("dc_p" + period + "_1x"));

                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(jsonObject1.getString("tsf_p" + period + "_1"));

                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate1Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate1Text.setTypeface(typeface);
                viewHolder.rate1.setTypeface(typeface);
                // The highlight comes from photo1: grey for "0", and yellow for any other value.
                viewHolder.rate1.setBackgroundColor(Color.parseColor(getGroup(index2).getPhoto1().equals("0") ? "#999999" : "#FFCC00"));

                // The listener reads getGroup(index2) at tap time and passes all three rate views,
                // so editMatches can recolour every slot.
                viewHolder.rate1Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item2 item2 = getGroup(index2);
                            editMatches("1", item2, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception ex) {}
                    }
                });

                // Rate2
                switch (Integer.parseInt(formType)) {
                    case 2:
                        viewHolder.rate2Text.setText("X");
                        viewHolder.rate2.setText(jsonObject1.getString("ox2_p" + period + "_x"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate2Text.setText("OVER");
                        viewHolder.rate2.setText(jsonObject1.getJSONArray("ou_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("ov"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject1.getString("dnb_p" + period + "_1"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate2Text.setText("12");
                        viewHolder.rate2.setText(jsonObject1.getString("dc_p" + period + "_12"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject1.getString("bts_p" + period + "_ye"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject1.getJSONArray("ah_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("on"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate2Text.setText("NONE");
                        viewHolder.rate2.setText(jsonObject1.getString("tsf_p" + period + "_no"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject1.getString("pe_p" + period + "_ye"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject1.getString("so_p" + period + "_ye"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate2Text.setText("EVEN");
                        viewHolder.rate2.setText(jsonObject1.getString("eo_p" + period + "_ev"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject1.getString("o2_p" + period + "_1"));

                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate2Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate2Text.setTypeface(typeface);
                viewHolder.rate2.setTypeface(typeface);
                viewHolder.rate2.setBackgroundColor(Color.parseColor(getGroup(index2).getPhoto2().equals("0") ? "#999999" : "#FFCC00"));

                viewHolder.rate2Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item2 item2 = getGroup(index2);
                            editMatches("2", item2, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception ex) {}
                    }
                });

                // Rate3
                switch (Integer.parseInt(formType)) {
                    case 2:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject1.getString("ox2_p" + period + "_2"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate3Text.setText("UNDER");
                        viewHolder.rate3.setText(jsonObject1.getJSONArray("ou_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("un"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject1.getString("dnb_p" + period + "_2"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate3Text.setText("2X");
                        viewHolder.rate3.setText(jsonObject1.getString("dc_p" + period + "_2x"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject1.getString("bts_p" + period + "_no"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject1.getJSONArray("ah_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("tw"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject1.getString("tsf_p" + period + "_2"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject1.getString("pe_p" + period + "_no"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject1.getString("so_p" + period + "_no"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate3Text.setText("ODD");
                        viewHolder.rate3.setText(jsonObject1.getString("eo_p" + period + "_od"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject1.getString("o2_p" + period + "_2"));

                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate3Parent.setVisibility(View.GONE);
                        break;
                }
                viewHolder.rate3Text.setTypeface(typeface);
                viewHolder.rate3.setTypeface(typeface);
                viewHolder.rate3.setBackgroundColor(Color.parseColor(getGroup(index2).getPhoto3().equals("0") ? "#999999" : "#FFCC00"));

                viewHolder.rate3Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Item2 item2 = getGroup(index2);
                            editMatches("3", item2, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception ex) {}
                    }
                });

                // Info
                viewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            lastMatches = SportGameMultiple.matches.toString();

                            Bundle bundle = new Bundle();
                            bundle.putString("sp", getGroup(index2).getSport());
                            bundle.putString("spt", getGroup(index2).getSportText());
                            bundle.putString("mid", getGroup(index2).getMatchId());

                            SportGameMultipleDialogFragment sportGameMultipleDialogFragment = new SportGameMultipleDialogFragment();
                            sportGameMultipleDialogFragment.setArguments(bundle);
                            sportGameMultipleDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    try {
                                        // Comparing the JSON text detects added, removed or edited
                                        // entries alike.
                                        if (!lastMatches.equals(SportGameMultiple.matches.toString())) {
                                            update();
                                        }
                                    } catch (final Exception ex) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            // track
                                            new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter2 - Click Match - onDismiss - Error: " + ex.getMessage());
                                        } catch (Exception exx) {}
                                    }
                                }
                            });
                            sportGameMultipleDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameMultipleDialogFragment");

                            // track
                            new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter2 - Click Match");
                        } catch (final Exception ex) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // track
                                new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter2 - Click Match - Error: " + ex.getMessage());
                            } catch (Exception exx) {}
                        }
                    }
                });
            } catch (final Exception ex) {
                try {
                    // track
                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter2 - getGroupView - Error: " + ex.getMessage());
                } catch (Exception exx) {}
            }

            return view;
        }

        @Override
        public View getChildView(int index2, int index3, boolean isExpaned, View view, ViewGroup viewGroup) {
            // Match rows have no children, so no child view is ever requested.
            return null;
        }

        @Override
        public boolean isChildSelectable(int index2, int index3) {
            return false;
        }
    }

    // Items
    class Item0 {
        /**
         * Date level: date is sent by get1 and dateText titles the group. leagues stays null until
         * parse1 fills it, which is the signal both for lazy loading and for showing the child.
         */
        private String date;
        private String dateText;
        private ArrayList<Item1> leagues = null;

        Item0(String date, String dateText) {
            this.date = date;
            this.dateText = dateText;
        }

        public String getDate() {
            return date;
        }

        public String getDateText() {
            return dateText;
        }

        public ArrayList<Item1> getLeagues() {
            return leagues;
        }

        public void setLeagues(ArrayList<Item1> leagues) {
            this.leagues = leagues;
        }
    }

    class Item1 {
        /**
         * League level: like is "1" when the league is liked, and like flips it locally after the
         * server confirms. show is "1" or "0" and decides whether the league opens when its list
         * is rebuilt.
         */
        private String leagueId;
        private String country;
        private String name;
        private String like;
        private ArrayList<Item2> matches;
        private String show;

        Item1(String leagueId, String country, String name, String like, ArrayList<Item2> matches, String show) {
            this.leagueId = leagueId;
            this.country = country;
            this.name = name;
            this.like = like;
            this.matches = matches;
            this.show = show;
        }

        public String getLeagueId() {
            return leagueId;
        }

        public String getCountry() {
            return country;
        }

        public String getName() {
            return name;
        }

        public String getLike() {
            return like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public ArrayList<Item2> getMatches() {
            return matches;
        }

        public String getShow() {
            return show;
        }

        public void setShow(String show) {
            this.show = show;
        }
    }

    class Item2 {
        /**
         * Match level: match keeps the raw JSON of the match, and deadline holds the milliseconds
         * left until dat, which the loop in parse0 decrements. photo1 to photo3 are "1" or "0"
         * flags marking the picked rate slot; editMatches sets the tapped one to "1" and the
         * others to "0".
         */
        private JSONObject match;
        private String sport;
        private String sportText;
        private String matchId;
        private String host;
        private String guest;
        private String dateTime;
        private long deadline;
        private JSONObject rates;
        private String photo1;
        private String photo2;
        private String photo3;

        Item2(JSONObject match, String sport, String sportText, String matchId, String host, String guest, String dateTime, long deadline, JSONObject rates, String photo1, String photo2, String photo3) {
            this.match = match;
            this.sport = sport;
            this.sportText = sportText;
            this.matchId = matchId;
            this.host = host;
            this.guest = guest;
            this.dateTime = dateTime;
            this.deadline = deadline;
            this.rates = rates;
            this.photo1 = photo1;
            this.photo2 = photo2;
            this.photo3 = photo3;
        }

        public JSONObject getMatch() {
            return match;
        }

        public String getSport() {
            return sport;
        }

        public String getSportText() {
            return sportText;
        }

        public String getMatchId() {
            return matchId;
        }

        public String getHost() {
            return host;
        }

        public String getGuest() {
            return guest;
        }

        public String getDateTime() {
            return dateTime;
        }

        public long getDeadline() {
            return deadline;
        }

        /**
         * Called only by the one-second loop in parse0, 1000 ms per tick.
         */
        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public JSONObject getRates() {
            return rates;
        }

        public String getPhoto1() {
            return photo1;
        }

        public void setPhoto1(String photo1) {
            this.photo1 = photo1;
        }

        public String getPhoto2() {
            return photo2;
        }

        public void setPhoto2(String photo2) {
            this.photo2 = photo2;
        }

        public String getPhoto3() {
            return photo3;
        }

        public void setPhoto3(String photo3) {
            this.photo3 = photo3;
        }
    }

    // Like
    private void like(final int index0, final int index1, final ImageView imageView) {
        // Toggles the league at index1 of date index0 on the server. It sends "1" under on when
        // the league's like is "0" and "2" otherwise, together with the sport and the league id.
        // Only a reply of "1" flips the star and the stored like; any other reply or error leaves
        // both as they were and re-enables the star.
        try {
            final JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("on", arrayList0.get(index0).getLeagues().get(index1).getLike().equals("0") ? "1" : "2");
            jsonObject1.put("sp", sport);
            jsonObject1.put("tid", arrayList0.get(index0).getLeagues().get(index1).getLeagueId());

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://203.0.113.10/android16/like.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is dismissed first on every reply, before the body is
                                // examined.
                                dialog.dismiss();

                                switch (response.trim()) {
                                    case "1": // Success
                                        // The icon is chosen from like before the flip below:
                                        // star_v2 when like was "0", which matches the star that
                                        // getGroupView draws for like "1" after the flip.
                                        imageView.setImageResource(arrayList0.get(index0).getLeagues().get(index1).getLike().equals("0") ? R.drawable.star_v2 : R.drawable.star_v1);
                                        imageView.setEnabled(true);

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Success");

                                        // Flipping the model after the icon keeps both consistent
                                        // with getGroupView on later rebinds.
                                        arrayList0.get(index0).getLeagues().get(index1).setLike(arrayList0.get(index0).getLeagues().get(index1).getLike().equals("0") ? "1" : "0");
                                        break;
                                    default: // Error
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        imageView.setEnabled(true);

                                        // track
                                        new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error");
                                        break;
                                }
                            } catch (final Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    imageView.setEnabled(true);

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error: " + ex.getMessage());
                                } catch (Exception exx) {}
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            try {
                                // Transport errors dismiss the dialog, show the error toast and
                                // re-enable the star without changing like.
                                dialog.dismiss();

                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                imageView.setEnabled(true);

                                // track
                                new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error");
                            } catch (final Exception ex) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    imageView.setEnabled(true);

                                    // track
                                    new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error: " + ex.getMessage());
                                } catch (Exception exx) {}
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject1);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // A single attempt, as in get0 and get1.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // track
                new DBHelper(getContext()).addTrack(getContext(), "130", "Adapter1 - Like - Error: " + ex.getMessage());
            } catch (Exception exx) {}
        }
    }
}
