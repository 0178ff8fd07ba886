/*
 * Shows a three-level expandable list of matches for one form type and period, and lets the user
 * pick one of up to three rates per match into a shared selection. The fragment first posts a
 * request for date groups (get0 then parse0). It then fetches each date's leagues and matches when
 * that date's group expands (get1 then parse1). The nested adapters read the fragment's arrayList0
 * by position: a date holds one child list of leagues, and a league holds one child list of match
 * rows. Rate taps go through editMatches, which edits the static SportGameMixMatchListTab.matches
 * array, while a handler shortens every loaded match deadline once per second.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentManager;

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

/**
 * The lifecycle drives loading. onViewCreated only wires views and listeners. setMenuVisibility
 * starts the first load once the fragment becomes visible. onStop drops the adapter and pending
 * requests, so the next time the fragment becomes visible it fetches everything again.
 */
public class SportGameMixMatchList extends Fragment {

    /**
     * Root view kept for parse0, which looks up the list by id only when the network reply
     * arrives, well after onViewCreated has returned.
     */
    private View view;
    /**
     * formType, period and date come from the fty, pe and da arguments and go into every request.
     * updateFlag is set to "1" in onViewCreated, which sends get0 down its network branch.
     */
    private String formType, period, date, updateFlag;
    /**
     * Running total of matches parsed since the last get0 or onStop. parse1 expands a league
     * automatically only while this total is under 30, and the total carries across all date
     * groups loaded in that time.
     */
    private long showCount;
    /**
     * update shows the spinner and hides the retry button and the empty panel. Each outcome of
     * get0 and parse0 then hides the spinner and shows either the retry button (with a text for
     * the case) or the panel.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private RelativeLayout noCase;
    /**
     * Top-level adapter. Null means nothing is loaded yet: setMenuVisibility checks this to decide
     * on a reload, and onStop resets it to null.
     */
    private SportGameMixMatchListAdapter0 adapter0;
    /**
     * Loading dialog of the current like request. like's callbacks dismiss it, and onStop checks
     * whether it is showing so the request queue survives while a like is still waiting for its
     * answer.
     */
    private Dialog dialog;
    /**
     * Date groups from the last parse0. Every nested adapter reads this list by group position on
     * each call rather than keeping its own copy, and parse1 stores a date's leagues back into it.
     */
    private ArrayList<SportGameMixMatchListItem0> arrayList0;

    /**
     * Created lazily by the first get0, get1 or like call. onStop cancels and nulls it, so the
     * next request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guards against overlapping loads. update sets it, and the reply handlers, parse0 and onStop
     * clear it, so retry taps in between are ignored.
     */
    private boolean loading = false;
    /**
     * Runs the one-second deadline tick started in parse0. The tick runnable reposts itself only
     * while this field is non-null, so setting it to null ends the chain.
     */
    private Handler deadlineHandler = null;



    /**
     * Only inflates the layout. All lookups and listeners wait for onViewCreated, where the view
     * hierarchy exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fragment View
        return inflater.inflate(R.layout.sport_game_mix_match_list, container, false);
    }

    /**
     * Reads the arguments, applies fonts and sets the click handlers. No data is requested here;
     * the first load waits for setMenuVisibility.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View
        this.view = view;

        // A missing arguments bundle or view element makes this try fail. The catch then shows the
        // error toast and logs a track row, and the listeners after the failing step are not
        // attached.
        try {
            // Get Bundle
            Bundle bundle = getArguments();

            // Get Data from Bundle
            formType = bundle.getString("fty");
            period = bundle.getString("pe");
            date = bundle.getString("da");

            // Set Update Flag
            updateFlag = "1";

            // Set BebasNeue
            Typeface f0 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            // Set Aller
            Typeface f1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

            // Title
            TextView ti = (TextView) view.findViewById(R.id.ti);
            ti.setText("");
            ti.setTypeface(f0);

            // Question
            ImageView qu = (ImageView) view.findViewById(R.id.qu);
            // The question icon opens the form type dialog. It passes sp as "1" together with this
            // list's current fty and pe values.
            qu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Bundle
                        Bundle bundle = new Bundle();
                        bundle.putString("sp", Integer.toString(1));
                        bundle.putString("fty", formType);
                        bundle.putString("pe", period);

                        // Dialog
                        SportFormTypeDialogFragment sportFormTypeDialog = new SportFormTypeDialogFragment();
                        sportFormTypeDialog.setArguments(bundle);
                        sportFormTypeDialog.show(getActivity().getSupportFragmentManager(), "SportFormTypeDialogFragment");

                        // Track
                        DBHelper dbHelper = new DBHelper(getContext());
                        // Every track row in this file uses code "116", with a message that names
                        // the action or error. The inner try around the error reporting keeps a
                        // failure while reporting from escaping the click handler.
                        dbHelper.addTrack(getContext(), "116", "Click Question");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Click Question - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            });

            // Progress Bar
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            // Retry
            retry = (Button) view.findViewById(R.id.re);
            // Retry reruns the whole load through update, which does nothing while loading is
            // still true.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            // No Case
            noCase = (RelativeLayout) view.findViewById(R.id.nc);

            // No Case - Text
            TextView noCaseTe = (TextView) view.findViewById(R.id.nc_te);
            noCaseTe.setTypeface(f1);

            // No Case - Button
            Button noCaseBu = (Button) view.findViewById(R.id.nc_bu);
            noCaseBu.setTypeface(f0);
            // The button on the empty panel works on the activity's sh spinner, not on this
            // fragment, so the fragment must be attached for the lookup to succeed.
            noCaseBu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    try {
                        // Spinner
                        Spinner sp = (Spinner) getActivity().findViewById(R.id.sh);
                        // Moves that spinner to position 0 and animates the change. Any failure is
                        // caught, shown as a toast and tracked.
                        sp.setSelection(0, true);

                        // Track
                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "116", "Click Back to All Matches");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Click Back to All Matches - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only the visible case loads anything. With no adapter yet, the load is posted 100 ms later.
     * An adapter with zero date groups reloads at once. A filled adapter is left as it is.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                // Validate
                if (adapter0 == null) {

                    // Handler
                    Handler handler = new Handler();
                    // The delayed post runs update on the calling thread's looper after 100 ms,
                    // not inside the visibility callback itself.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            update();
                        }
                    }, 100);
                } else if (adapter0.isEmpty()) {
                    // isEmpty from BaseExpandableListAdapter is true when getGroupCount returns 0.
                    // So an earlier empty result is refetched each time the fragment becomes
                    // visible again.
                    update();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        // Setting adapter0 to null makes the next setMenuVisibility(true) reload. showCount is
        // reset so the 30-match auto-expand threshold counts from zero on that reload.
        super.onStop();
        try {
            // Validate
            if (adapter0 != null) {
                showCount = 0;
                adapter0 = null;
            }

            // Cancel all request, but not a like whose loading dialog waits for its answer
            if (requestQueue != null && (dialog == null || !dialog.isShowing())) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Volley does not deliver callbacks for cancelled requests. loading is therefore
                // cleared afterwards, so the next update is not blocked by replies that will never
                // arrive. Nulling the queue makes the next request create a new one.
                requestQueue = null;
            }

            // Set loading false
            loading = false;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        // Removes any pending tick and nulls the field. The tick runnable checks this field before
        // reposting, so the deadline countdown stops with the view.
        if (deadlineHandler != null) {
            deadlineHandler.removeCallbacksAndMessages(null);
            deadlineHandler = null;
        }
        super.onDestroyView();
    }








    // Update
    private void update() {
        // Starts a load only if none is running. It shows the spinner, hides retry and the empty
        // panel, then calls get0 on a 100 ms delayed post.
        try {
            if (!loading) {
                loading = true;

                // Progress Bar
                progressBar.setVisibility(View.VISIBLE);

                // Retry
                retry.setVisibility(View.GONE);

                // No Case
                noCase.setVisibility(View.GONE);

                // Handler
                Handler handler = new Handler();
                // loading stays true until a reply handler, parse0 or onStop clears it. Until
                // then, further update calls from retry or visibility changes fall through without
                // doing anything.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        get0();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    // Get 0
    private void get0() {
        // Posts the date-group request. showCount resets first, because parse1 calls from the
        // previous load have already added to the same 30-match threshold.
        try {
            // Set Show Count
            showCount = 0;

            // Validate
            if (updateFlag.equals("1")) {

                // Parameters
                final JSONObject parameters = new JSONObject();
                // get0 and get1 post to the same game.jsp endpoint. They differ in this on value
                // ("9" here, "10" in get1), in the da value sent, and in get1's extra so field.
                parameters.put("on", "9");
                // gty is read from the tab's shared game object, and sh and na from its static
                // fields. Changes made there are picked up on the next load, not on the current
                // list.
                parameters.put("gty", SportGameMixMatchListTab.game.getString("ty"));
                parameters.put("fty", formType);
                parameters.put("pe", period);
                parameters.put("da", date);
                parameters.put("sh", SportGameMixMatchListTab.show);
                parameters.put("na", SportGameMixMatchListTab.name);

                // Server URL
                String url = "https://203.0.113.10/android16/";
                // The same base path and game.jsp are used by get1; like posts to like.jsp under
                // the same base.
                url += "game.jsp";

                // Request
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Validate
                        try {
                            // A reply is accepted only if it passes Util.isNull, does not contain
                            // "DOCTYPE" (an HTML page rather than JSON) and is not the bare string
                            // "0". Anything else goes to the error branch below.
                            if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                                // A body that is not a JSON array throws here. The catch then
                                // shows the plain retry text instead of a server or network
                                // message.
                                JSONArray jsonArray = new JSONArray(response.trim());
                                parse0(jsonArray);
                            } else {

                                // Validate
                                if (Network.isOnline(getContext())) {
                                    // Retry
                                    retry.setText(R.string.error_server);
                                    // Online at this point means the server answered with unusable
                                    // data, so the retry button carries the server error text. An
                                    // offline device gets the network error text in the branch
                                    // below.
                                    retry.setVisibility(View.VISIBLE);

                                    // Progress Bar
                                    progressBar.setVisibility(View.GONE);

                                    // Set loading false
                                    loading = false;

                                    // Track
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "116", "Get0 - Error Server");
                                } else {
                                    // Retry
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);

                                    // Progress Bar
                                    progressBar.setVisibility(View.GONE);

                                    // Set loading false
                                    loading = false;

                                    // Track
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "116", "Get0 - Error Network");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                // Retry
                                retry.setText(R.string.retry);
                                // JSON or parsing failures fall back to the plain retry text.
                                // loading is cleared so that the retry button can start a new
                                // load.
                                retry.setVisibility(View.VISIBLE);

                                // Progress Bar
                                progressBar.setVisibility(View.GONE);

                                // Set loading false
                                loading = false;

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get0 - Error: " + e.getMessage());
                            } catch (Exception ee) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Validate
                            if (Network.isOnline(getContext())) {
                                // Retry
                                retry.setText(R.string.error_server);
                                // Volley failures are split the same way as unusable replies:
                                // server error text when the device reports being online, network
                                // error text otherwise. Either way the spinner hides and loading
                                // clears.
                                retry.setVisibility(View.VISIBLE);

                                // Progress Bar
                                progressBar.setVisibility(View.GONE);

                                // Set loading false
                                loading = false;

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get0 - Error Server");
                            } else {
                                // Retry
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);

                                // Progress Bar
                                progressBar.setVisibility(View.GONE);

                                // Set loading false
                                loading = false;

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get0 - Error Network");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get0 - Error: " + e.getMessage());
                            } catch (Exception ee) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The form fields are built from the JSON parameters by
                        // Network.getParameters each time Volley asks for the request body.
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                // Request Queue
                if (requestQueue == null) {
                    // Created with the fragment context on first use. The request then gets a
                    // retry policy with zero initial timeout and -1 retries, so Volley makes a
                    // single attempt and passes its first failure to the error listener.
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                // Set Retry Policy
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Start
                requestQueue.add(stringRequest);
            } else {
                // Parse
                parse0(null);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Get0 - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    // Parse 0
    private void parse0(JSONArray jsonArray) {
        // Rebuilds the date groups and a fresh adapter from the reply, expands every group, and
        // restarts the deadline tick. After the try, the spinner is hidden and loading is cleared
        // whatever happened inside it.
        try {
            // Set Array List Date
            arrayList0 = new ArrayList<>();

            // Loop
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element must have "da", sent back later as get1's day value, and "dat",
                // shown as the group header. A missing key throws, and the whole parse falls to
                // the catch.
                arrayList0.add(new SportGameMixMatchListItem0(jsonObject.getString("da"), jsonObject.getString("dat")));
            }

            // List View
            adapter0 = new SportGameMixMatchListAdapter0(getContext());
            CustomExpandableListView li0 = (CustomExpandableListView) view.findViewById(R.id.li);
            // The built-in group indicator is removed because getGroupView draws its own up or
            // down arrow from isExpanded.
            li0.setGroupIndicator(null);
            li0.setAdapter(adapter0);
            // This listener must be attached before the expand loop below, because expandGroup
            // calls it and that is what fetches each date's leagues. A group whose leagues are
            // already set does not refetch on later expands.
            li0.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    try {
                        // Validate
                        if (arrayList0.get(groupPosition).getLeagues() == null) {
                            get1(groupPosition);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Validate
            if (jsonArray.length() > 0) {
                // Loop
                for (int i = 0; i < adapter0.getGroupCount(); i++) {
                    // Expanding every group sends one get1 request per date. Each reply fills its
                    // own arrayList0 entry in whatever order the replies arrive.
                    li0.expandGroup(i);
                }

                // Retry
                retry.setVisibility(View.GONE);

                // No Case
                noCase.setVisibility(View.GONE);
            } else {
                // Validate
                if (SportGameMixMatchListTab.show.equals("1")) {
                    // No Case
                    noCase.setVisibility(View.VISIBLE);
                } else {
                    // Retry
                    retry.setText(R.string.noCase);
                    // An empty list shows the no-case panel with its back button only when the
                    // tab's show value is "1". Any other show value reuses the retry button with
                    // the no-case text, so tapping it reloads.
                    retry.setVisibility(View.VISIBLE);
                }
            }

            // Validate
            if (deadlineHandler != null) {
                // The tick from an earlier parse is removed first. Repeated loads therefore do not
                // leave two decrementers running, which would count deadlines down twice as fast
                // as real time.
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            // Handler
            deadlineHandler = new Handler();
            // Starting one second after parsing, each tick walks every loaded date, league and
            // match and subtracts 1000 ms from its deadline. A row rebuilt later starts its
            // CountDownTimer from the time still left. Example: a deadline of 5000 is 2000 after
            // three ticks. Dates whose leagues are still null are skipped.
            deadlineHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // Loop
                        for (int i = 0; i < arrayList0.size(); i++) {
                            // Validate
                            if (arrayList0.get(i) != null) {
                                ArrayList<SportGameMixMatchListItem1> arrayList1 = arrayList0.get(i).getLeagues();
                                if (arrayList1 != null) {
                                    // Loop
                                    for (int j = 0; j < arrayList1.size(); j++) {
                                        ArrayList<SportGameMixMatchListItem2> arrayList2 = arrayList1.get(j).getMatches();
                                        if (arrayList2 != null) {
                                            // Loop
                                            for (int k = 0; k < arrayList2.size(); k++) {
                                                // Set Deadline
                                                arrayList2.get(k).setDeadline(arrayList2.get(k).getDeadline() - 1000);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (deadlineHandler != null) {
                        // The tick reposts through the field rather than a captured handler. This
                        // is why nulling the field in onDestroyView ends the chain.
                        deadlineHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            try {
                // Retry
                retry.setText(R.string.retry);
                // A failed parse shows the plain retry text. The spinner and loading flag are
                // still reset after this catch, so retry works.
                retry.setVisibility(View.VISIBLE);

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Get0 - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }

        // Progress Bar
        progressBar.setVisibility(View.GONE);

        // Set loading false
        loading = false;
    }

    // Get 1
    private void get1(final int groupPosition0) {
        // Fetches the leagues and matches for one date group, identified by its position in
        // arrayList0. Failures here only toast; the retry button and spinner used by get0 are not
        // touched.
        try {
            // Parameters
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "10");
            parameters.put("gty", SportGameMixMatchListTab.game.getString("ty"));
            parameters.put("fty", formType);
            parameters.put("pe", period);
            // da is this group's own date from get0's reply, not the fragment's date argument that
            // get0 sent.
            parameters.put("da", arrayList0.get(groupPosition0).getDate());
            parameters.put("sh", SportGameMixMatchListTab.show);
            parameters.put("na", SportGameMixMatchListTab.name);
            // so carries the tab's current sort value. Only this request sends it.
            parameters.put("so", SportGameMixMatchListTab.sort);

            // Server URL
            String url = "https://203.0.113.10/android16/";
            url += "game.jsp";

            // Request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Validate
                    try {
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            // parse1 stores the result in arrayList0 at the position captured when
                            // the group was expanded.
                            parse1(groupPosition0, jsonArray);
                        } else {
                            // Validate
                            if (Network.isOnline(getContext())) {
                                // Toast
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get1 - Error Server");

                            } else {
                                // Toast
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "Get1 - Error Network");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // Toast
                            Toast toast2 = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast2.getView().setBackgroundResource(R.drawable.toast);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Get1 - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Validate
                        if (Network.isOnline(getContext())) {
                            // Toast
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Get1 - Error Server");
                        } else {
                            // Toast
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Get1 - Error Network");
                        }
                    } catch (Exception e) {
                        try {
                            // Toast
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "Get1 - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Request Queue
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Set Retry Policy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Start
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                // Toast
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Get1 - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    // Parse 1
    private void parse1(int groupPosition0, JSONArray jsonArray0) {
        // Turns one date's reply into league items with their matches, restores earlier picks from
        // the shared selection, and decides which leagues start expanded. Storing the leagues
        // makes adapter0 report one child for that date, and notifyDataSetChanged redraws so the
        // nested league list appears.
        try {
            // Set Array List League
            ArrayList<SportGameMixMatchListItem1> arrayList1 = new ArrayList<>();

            // Loop
            for (int i = 0; i < jsonArray0.length(); i++) {
                JSONObject jsonObject0 = jsonArray0.getJSONObject(i);

                // Set Array List Match
                ArrayList<SportGameMixMatchListItem2> itemM = new ArrayList<>();

                // Loop
                for (int j = 0; j < jsonObject0.getJSONArray("mas").length(); j++) {
                    // JSON Object
                    JSONObject jsonObject1 = jsonObject0.getJSONArray("mas").getJSONObject(j);

                    // Get Match from Matches
                    JSONObject jsonObject3 = getMatch(jsonObject1.getString("mid"));

                    // Each match keeps its raw JSON plus mid, ho, gu, dat and ras. Its deadline is
                    // dat minus the current epoch time in ms: a dat 90000 ms ahead gives 90000,
                    // and a past dat gives a negative value and no countdown. getMatch looks for a
                    // stored pick of the same match, form type and period; if found, its ph1 to
                    // ph3 flags mark the picked slot, otherwise all three start at "0".
                    itemM.add(new SportGameMixMatchListItem2(
                            jsonObject1,
                            jsonObject1.getString("mid"),
                            jsonObject1.getString("ho"),
                            jsonObject1.getString("gu"),
                            jsonObject1.getString("dat"),
                            jsonObject1.getLong("dat") - new Date().getTime(),
                            jsonObject1.getJSONObject("ras"),
                            jsonObject3 != null ? jsonObject3.getString("ph1") : "0",
                            jsonObject3 != null ? jsonObject3.getString("ph2") : "0",
                            jsonObject3 != null ? jsonObject3.getString("ph3") : "0"));
                }

                // Validate
                String show;
                // A league starts expanded while fewer than 30 matches were counted before it, or
                // when its li value is "1". Example: leagues with 12, 15 and 10 matches see counts
                // 0, 12 and 27 and all show; a fourth league sees 37 and starts collapsed unless
                // li is "1". The same li value becomes the league's like flag.
                if (showCount < 30 || jsonObject0.getString("li").equals("1")) { // Validate Show Count
                    show = "1";
                } else {
                    show = "0";
                }

                // Add to Array List
                arrayList1.add(
                        new SportGameMixMatchListItem1(
                                jsonObject0.getString("lid"),
                                jsonObject0.getString("co"),
                                jsonObject0.getString("na"),
                                jsonObject0.getString("li"),
                                itemM,
                                show));

                // Add to Show Count
                showCount += itemM.size();
            }

            // Set Leagues
            arrayList0.get(groupPosition0).setLeagues(arrayList1);

            // Validate
            if (adapter0 != null) {
                // Notify
                adapter0.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any missing key in one league or match aborts the whole date before setLeagues runs.
            // The date's leagues stay null, so a later expand requests them again.
            try {
                // Toast
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Get1 - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    // Like
    private void like(final int groupPosition0, final int groupPosition1, final ImageView img) {
        // Sends a like request for one league. On a "1" reply it swaps the star image and flips
        // the stored like flag. The click handler has already disabled the star and shown the
        // loading dialog, and each reply path below re-enables the star and dismisses the dialog.
        try {
            // Parameters
            final JSONObject parameters = new JSONObject();
            // on is "1" while the stored like flag is "0" and "2" otherwise. ty is fixed at "1",
            // and tid is the league id.
            parameters.put("on", arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getLike().equals("0") ? "1" : "2");
            parameters.put("ty", "1");
            parameters.put("tid", arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getLeagueId());

            // Server URL
            String url = "https://203.0.113.10/android16/";
            url += "like.jsp";

            // Request
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Validate
                    try {
                        // Dialog
                        dialog.dismiss();

                        // Switch
                        switch (response.trim()) {
                            case "1":
                                // The image is chosen from the flag before it is flipped: a "0"
                                // flag gets star_v2, which is the image getGroupView shows for
                                // "1". The flag is then flipped, so the next tap sends the
                                // opposite on value.
                                img.setImageResource(arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getLike().equals("0") ? R.drawable.star_v2 : R.drawable.star_v1);
                                img.setEnabled(true);

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Success");

                                // Set Like
                                arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).setLike(arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getLike().equals("0") ? "1" : "0");
                                break;
                            // Any reply other than "1" counts as a failure. The like flag and star
                            // image stay as they were, and only the star is re-enabled.
                            default:
                                // Toast
                                Toast toast2 = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast2.getView().setBackgroundResource(R.drawable.toast);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                img.setEnabled(true);

                                // Track
                                DBHelper dbHelper2 = new DBHelper(getContext());
                                dbHelper2.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            // Toast
                            Toast toast2 = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast2.getView().setBackgroundResource(R.drawable.toast);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                            img.setEnabled(true);

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Dialog
                        dialog.dismiss();

                        // Toast
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        img.setEnabled(true);

                        // Track
                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error");
                    } catch (Exception e) {

                        try {
                            // Toast
                            Toast toast2 = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast2.getView().setBackgroundResource(R.drawable.toast);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            toast2.show();
                            img.setEnabled(true);

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error: " + e.getMessage());
                        } catch (Exception ee) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // Request Queue
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Set Retry Policy
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Start
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }

    // Get Match
    private JSONObject getMatch(String matchId) {
        // Linear scan of the shared selection for an entry with the same form type, period and
        // match id. Returns null when the id fails Util.isNull, when no entry matches, or when
        // reading an entry throws before a match is found.
        JSONObject jsonObject = null;

        // Validate
        if (!Util.isNull(matchId)) {
            try {
                // Loop
                for (int i = 0; i < SportGameMixMatchListTab.matches.length(); i++) {
                    JSONObject jsonMatch = SportGameMixMatchListTab.matches.getJSONObject(i);

                    // Validate
                    if (jsonMatch.getString("ty").equals(formType) && jsonMatch.getString("pe").equals(period) && jsonMatch.getString("mid").equals(matchId)) {
                        jsonObject = jsonMatch;
                        break;
                    }
                }
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "Get Match - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }
        }

        return jsonObject;
    }

    // Edit Matches
    private void editMatches(final String pick, final SportGameMixMatchListItem2 itemM, final Spinner extra, final TextView ra1, final TextView ra2, final TextView ra3) {
        // Applies a tap on rate slot pick ("1" to "3") to the shared selection and to the row's
        // colours. The first switch decides whether the tap selects (type "1") or clears (type
        // "0"); any other pick returns without changes.
        try {
            // Type
            String type;
            // A tap clears only when the tapped slot is the only marked one; in every other state
            // it selects. Example for pick "1": flags 1/0/0 give type "0", while 0/0/0, 0/1/0 or
            // 1/1/0 give type "1".
            switch (pick) {
                case "1":
                    // Validate
                    if (itemM.getPhoto1().equals("0") || itemM.getPhoto2().equals("1") || itemM.getPhoto3().equals("1")) {
                        type = "1";
                    } else {
                        type = "0";
                    }
                    break;
                case "2":
                    // Validate
                    if (itemM.getPhoto1().equals("1") || itemM.getPhoto2().equals("0") || itemM.getPhoto3().equals("1")) {
                        type = "1";
                    } else {
                        type = "0";
                    }
                    break;
                case "3":
                    // Validate
                    if (itemM.getPhoto1().equals("1") || itemM.getPhoto2().equals("1") || itemM.getPhoto3().equals("0")) {
                        type = "1";
                    } else {
                        type = "0";
                    }
                    break;
                default:
                    type = "";
                    break;
            }

            // Validate
            if (Util.isNull(type)) {
                return;
            }

            // Validate
            if (type.equals("1")) {
                // Match
                JSONObject jsonObjectMT = new JSONObject();

                // Loop
                for (int i = 0; i < SportGameMixMatchListTab.matches.length(); i++) {
                    // Looks for an existing entry for this match under the current form type and
                    // period. If one is found, jsonObjectMT becomes that same object and is
                    // updated in place below instead of being added again.
                    JSONObject jsonObject = SportGameMixMatchListTab.matches.getJSONObject(i);

                    // Validate
                    if (jsonObject.getString("ty").equals(formType) && jsonObject.getString("pe").equals(period) && jsonObject.getString("mid").equals(itemM.getMatchId())) {
                        jsonObjectMT = jsonObject;
                        break;
                    }
                }

                // Validate
                if (!jsonObjectMT.has("mid") && SportGameMixMatchListTab.matches.length() >= SportGameMixMatchListTab.game.getInt("mac")) {
                    // Error Max Count
                    Toast toast = Toast.makeText(getContext(), R.string.sport_game_mix_errorMaxCount, Toast.LENGTH_SHORT);
                    // A new match is refused once the selection already holds the game's mac
                    // number of entries, counting every form type and period. Changing the rate of
                    // a match that is already selected still passes, because its entry has mid.
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Validate
                if (!jsonObjectMT.has("mid")) {

                    // Add to Matches
                    SportGameMixMatchListTab.matches.put(SportGameMixMatchListTab.matches.length(), jsonObjectMT);
                }

                // Match Photos
                switch (pick) {
                    // The flags and colours of all three slots are set together, so exactly one
                    // slot ends yellow (#FFCC00) and the others grey (#999999). These are the same
                    // colours getGroupView uses when it rebuilds the row from the flags.
                    case "1":
                        itemM.setPhoto1("1");
                        ra1.setBackgroundColor(Color.parseColor("#FFCC00"));
                        itemM.setPhoto2("0");
                        ra2.setBackgroundColor(Color.parseColor("#999999"));
                        itemM.setPhoto3("0");
                        ra3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "2":
                        itemM.setPhoto1("0");
                        ra1.setBackgroundColor(Color.parseColor("#999999"));
                        itemM.setPhoto2("1");
                        ra2.setBackgroundColor(Color.parseColor("#FFCC00"));
                        itemM.setPhoto3("0");
                        ra3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "3":
                        itemM.setPhoto1("0");
                        ra1.setBackgroundColor(Color.parseColor("#999999"));
                        itemM.setPhoto2("0");
                        ra2.setBackgroundColor(Color.parseColor("#999999"));
                        itemM.setPhoto3("1");
                        ra3.setBackgroundColor(Color.parseColor("#FFCC00"));
                        break;
                }

                // Match Value
                jsonObjectMT.put("ty", formType);
                // A new entry was appended to the shared array while still empty. This works
                // because the array holds this same object, so the fields written here appear in
                // the stored entry.
                jsonObjectMT.put("mid", itemM.getMatchId());
                jsonObjectMT.put("pe", period);

                // Validate
                if (extra != null && extra.getChildCount() > 0) {
                    // Selected Extra Rate

                    JSONObject jsonObjectExt = null;

                    // Only form types 3 and 7 have a line choice. The spinner index picks an
                    // element of ras's ou_p<period> or ah_p<period> array, and its ty, tyt and va
                    // are copied into exty, extyt and exva. Example: form type 3, period "1" and
                    // spinner index 2 read ras.ou_p1[2].
                    switch (Integer.parseInt(formType)) {
                        case 3:
                            jsonObjectExt = itemM.getRates().getJSONArray("ou_p" + period).getJSONObject(extra.getSelectedItemPosition());
                            break;
                        case 7:
                            jsonObjectExt = itemM.getRates().getJSONArray("ah_p" + period).getJSONObject(extra.getSelectedItemPosition());
                            break;
                    }

                    // Validate
                    if (jsonObjectExt != null) {
                        jsonObjectMT.put("exty", jsonObjectExt.getString("ty"));
                        jsonObjectMT.put("extyt", jsonObjectExt.getString("tyt"));
                        jsonObjectMT.put("exva", jsonObjectExt.getString("va"));
                    } else {
                        // Form types other than 3 and 7 have no line element, so the three line
                        // fields are stored as empty strings.
                        jsonObjectMT.put("exty", "");
                        jsonObjectMT.put("extyt", "");
                        jsonObjectMT.put("exva", "");
                    }
                } else {
                    // A missing spinner, or one with no child views, also stores empty strings, so
                    // each entry carries all three line keys either way.
                    jsonObjectMT.put("exty", "");
                    jsonObjectMT.put("extyt", "");
                    jsonObjectMT.put("exva", "");
                }

                // The row's teams, time, rates and final slot flags are copied into the entry, so
                // it holds the match data without needing the list item.
                jsonObjectMT.put("ho", itemM.getHost());
                jsonObjectMT.put("gu", itemM.getGuest());
                jsonObjectMT.put("dat", itemM.getDateTime());
                jsonObjectMT.put("ras", itemM.getRates());
                jsonObjectMT.put("ph1", itemM.getPhoto1());
                jsonObjectMT.put("ph2", itemM.getPhoto2());
                jsonObjectMT.put("ph3", itemM.getPhoto3());

                // Match Rate
                switch (pick) {
                    case "1":
                        // ra is the text currently shown in the tapped slot. For form types 3 and
                        // 7 it therefore reflects the line chosen in the spinner, because
                        // onItemSelected rewrites slots 2 and 3.
                        jsonObjectMT.put("ra", ra1.getText().toString());
                        break;
                    case "2":
                        jsonObjectMT.put("ra", ra2.getText().toString());
                        break;
                    case "3":
                        jsonObjectMT.put("ra", ra3.getText().toString());
                        break;
                }
            } else {

                // Rebuild Matches
                JSONArray jsonArray = new JSONArray();

                // Loop
                for (int i = 0; i < SportGameMixMatchListTab.matches.length(); i++) {
                    // An entry is kept if any of ty, pe or mid differs. Picks of the same match
                    // under another form type or period survive, and the rebuilt array then
                    // replaces the shared one.
                    JSONObject jsonObject = SportGameMixMatchListTab.matches.getJSONObject(i);

                    // Validate
                    if (!jsonObject.getString("ty").equals(formType) || !jsonObject.getString("pe").equals(period) || !jsonObject.getString("mid").equals(itemM.getMatchId())) {
                        // Add
                        jsonArray.put(jsonArray.length(), jsonObject);
                    }
                }

                // Replace Matches
                SportGameMixMatchListTab.matches = jsonArray;

                // Match Photos
                switch (pick) {
                    // Only the tapped slot is greyed. Type "0" is reached only when that slot was
                    // the only marked one, so all three slots end unmarked.
                    case "1":
                        itemM.setPhoto1("0");
                        ra1.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "2":
                        itemM.setPhoto2("0");
                        ra2.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                    case "3":
                        itemM.setPhoto3("0");
                        ra3.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                }
            }

            // Set Amount
            SportGameMixMatchListTab.setAmount(getContext(), getActivity());

            // Set Button
            SportGameMixMatchListTab.setButton(getContext(), getActivity());

            // Validate
            if (SportGameMixMatchListTab.matches.length() == SportGameMixMatchListTab.game.getInt("mac")) {

                // Reaching exactly mac entries replaces the content frame with SportGameMix and
                // adds it to the back stack. With mac 3, the third distinct match triggers this.
                // Changing a rate while at 3 entries also triggers it, because the count stays at
                // 3.
                FragmentManager fm = getActivity().getSupportFragmentManager();

                SportGameMix sgm = new SportGameMix();

                fm
                        .beginTransaction()
                        .replace(R.id.fl, sgm)
                        .addToBackStack("SportGameMix")
                        .commitAllowingStateLoss();

            }


        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Track
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "116", "Edit Matches - Error: " + e.getMessage());
            } catch (Exception ee) {
            }
        }
    }






























    /**
     * A date group. date is sent back as get1's da, and dateText is the header text. leagues stays
     * null until parse1 fills it; onGroupExpand and getChildrenCount read null as "not yet
     * loaded".
     */
    class SportGameMixMatchListItem0 {

        // Variable
        private String date, dateText;
        private ArrayList<SportGameMixMatchListItem1> leagues;

        // Constructor
        SportGameMixMatchListItem0(String date, String dateText) {
            this.leagues = null;

            // Get Data from Constructor
            this.date = date;
            this.dateText = dateText;
        }

        // Get Date
        public String getDate() {
            return this.date;
        }

        // Get Date Text
        public String getDateText() {
            return this.dateText;
        }

        // Get Leagues
        public ArrayList<SportGameMixMatchListItem1> getLeagues() {
            return this.leagues;
        }

        // Set Leagues
        public void setLeagues(ArrayList<SportGameMixMatchListItem1> leagues) {
            this.leagues = leagues;
        }
    }








    /**
     * Top level of the list: one group per date in arrayList0 and, once that date's leagues are
     * loaded, a single child that is a nested list of those leagues.
     */
    class SportGameMixMatchListAdapter0 extends BaseExpandableListAdapter {
        private LayoutInflater layoutInflater;
        private Typeface f0;

        /**
         * Loads the font from assets through the fragment context. parse0 creates a new adapter,
         * and with it a new font, on every load.
         */
        SportGameMixMatchListAdapter0(Context context) {
            super();

            // Get System Service
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Set BebasNeue
            this.f0 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }










        @Override
        public int getGroupCount() {
            return arrayList0.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group has one child when its leagues are loaded and none otherwise. That single
            // child hosts all leagues of the date.
            return getGroup(groupPosition).getLeagues() != null ? 1 : 0;
        }

        @Override
        public SportGameMixMatchListItem0 getGroup(int groupPosition) {
            return arrayList0.get(groupPosition);
        }

        @Override
        public SportGameMixMatchListItem1 getChild(int groupPosition, int childPosition) {
            // Returns a league by its index. getChildView calls it with league positions, not with
            // the child position the outer list passes.
            return getGroup(groupPosition).getLeagues().get(childPosition);
        }










        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are simply their positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }












        /**
         * Reuses convertView when one is given, then sets the arrow from isExpanded and the header
         * from the date text.
         */
        @Override
        public View getGroupView(final int groupPosition0, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;

            try {
                // Initialize view component
                if (view == null) {
                    view = this.layoutInflater.inflate(R.layout.sport_game_mix_match_list_item0, null);
                }

                // Indicator
                ImageView im = (ImageView) view.findViewById(R.id.im);
                im.setImageResource(isExpanded ? R.drawable.arrow_up_v1 : R.drawable.arrow_down_v1);

                // Date
                TextView da = (TextView) view.findViewById(R.id.da);
                da.setText(getGroup(groupPosition0).getDateText());
                da.setTypeface(f0);

            } catch (Exception e) {
                try {
                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter0 - getGroupView - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return view;
        }

        /**
         * Builds or reuses a nested list for the date's leagues. A new
         * SportGameMixMatchListAdapter1 is set on every call, so which leagues are expanded comes
         * from each league's show flag rather than from the view.
         */
        @Override
        public View getChildView(final int groupPosition0, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;

            // List View - Nested
            CustomExpandableListView li1 = null;

            try {
                // Initialize view component
                if (view == null) {
                    li1 = new CustomExpandableListView(getContext());
                } else {
                    li1 = (CustomExpandableListView) view;
                }

                // Set Measure Spec
                li1.setMeasureSpec(true);

                // Group Indicator
                li1.setGroupIndicator(null);

                // Adapter
                SportGameMixMatchListAdapter1 adapter = new SportGameMixMatchListAdapter1(getContext(), groupPosition0);
                li1.setAdapter(adapter);
                // Clicking a league header flips its show flag and returns false, so the default
                // expand or collapse still happens. The flag lets the next rebuild restore the
                // same state.
                li1.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition1, long id) {
                        // Click
                        try {
                            getChild(groupPosition0, groupPosition1).setShow(getChild(groupPosition0, groupPosition1).getShow().equals("0") ? "1" : "0");
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });

                // Loop
                for (int i = 0; i < adapter.getGroupCount(); i++) {

                    // Validate
                    if (getChild(groupPosition0, i).getShow().equals("1")) {
                        // Expand Group Position
                        li1.expandGroup(i);
                    }
                }

            } catch (Exception e) {
                try {
                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter0 - getChildView - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return li1;
        }
    }























    /**
     * A league. like and show are "0"/"1" strings: like comes from the li value, and show decides
     * whether a rebuilt nested list expands the league. matches keeps its rows in the order of the
     * reply.
     */
    class SportGameMixMatchListItem1 {

        // Variable
        private String leagueId, country, name, like, show;
        private ArrayList<SportGameMixMatchListItem2> matches;

        SportGameMixMatchListItem1(String leagueId, String country, String name, String like, ArrayList<SportGameMixMatchListItem2> matches, String show) {
            // Get Data from Constructor
            this.leagueId = leagueId;
            this.country = country;
            this.name = name;
            this.like = like;
            this.matches = matches;
            this.show = show;
        }

        public String getLeagueId() {
            return this.leagueId;
        }

        public String getCountry() {
            return this.country;
        }

        public String getName() {
            return this.name;
        }

        public String getLike() {
            return this.like;
        }

        public void setLike(String like) {
            this.like = like;
        }

        public ArrayList<SportGameMixMatchListItem2> getMatches() {
            return this.matches;
        }

        public String getShow() {
            return this.show;
        }

        public void setShow(String show) {
            this.show = show;
        }
    }































    /**
     * Middle level for one date: one group per league, and for each league a single child that is
     * a nested list of its matches. The date is fixed at construction by groupPosition0 and looked
     * up in arrayList0 on every call.
     */
    class SportGameMixMatchListAdapter1 extends BaseExpandableListAdapter {
        private LayoutInflater layoutInflater;
        private Typeface f0;
        private int groupPosition0;

        SportGameMixMatchListAdapter1(Context context, int groupPosition0) {
            super();

            // Get System Service
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Get groupPosition0 from Constructor
            this.groupPosition0 = groupPosition0;

            // Set BebasNeue
            this.f0 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }










        @Override
        public int getGroupCount() {
            // Reads the leagues through arrayList0 each time, so it works only after parse1 has
            // set them for this date.
            return arrayList0.get(groupPosition0).getLeagues().size();
        }

        @Override
        public SportGameMixMatchListItem1 getGroup(int groupPosition1) {
            return arrayList0.get(groupPosition0).getLeagues().get(groupPosition1);
        }

        @Override
        public SportGameMixMatchListItem2 getChild(int groupPosition1, int childPosition) {
            return getGroup(groupPosition1).getMatches().get(childPosition);
        }










        @Override
        public long getGroupId(int groupPosition1) {
            return groupPosition1;
        }

        @Override
        public long getChildId(int groupPosition1, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each league has exactly one child, the nested match list, even when the league has
            // no matches.
            return 1;
        }












        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }













        /**
         * The header shows the country and name joined by " - " (country "A" and name "B" give "A
         * - B") and a star image chosen from the like flag.
         */
        @Override
        public View getGroupView(final int groupPosition1, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;

            try {
                // Initialize view component
                if (view == null) {
                    view = this.layoutInflater.inflate(R.layout.sport_game_mix_match_list_item1, null);
                }

                // Indicator
                ImageView im = (ImageView) view.findViewById(R.id.im);
                im.setImageResource(isExpanded ? R.drawable.arrow_up_v1 : R.drawable.arrow_down_v1);

                // Name
                TextView na = (TextView) view.findViewById(R.id.na);
                // The font is reapplied on every bind, because a reused row may come from any
                // league.
                na.setText(getGroup(groupPosition1).getCountry() + " - " + getGroup(groupPosition1).getName());
                na.setTypeface(f0);

                // Like Image
                ImageView li = (ImageView) view.findViewById(R.id.li);
                li.setImageResource(getGroup(groupPosition1).getLike().equals("1") ? R.drawable.star_v2 : R.drawable.star_v1);

                // Like Image Parent
                RelativeLayout lip = (RelativeLayout) view.findViewById(R.id.lip);
                // The tap handler is replaced on every bind, capturing the league position this
                // row currently shows.
                lip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image View
                        ImageView li = (ImageView) v.findViewById(R.id.li);

                        // The star's enabled state marks a like in flight. A disabled star means a
                        // request is pending, so repeated taps return early until a reply or
                        // failure re-enables it.
                        try {
                            // Validate
                            if (!li.isEnabled()) {
                                return;
                            }

                            // Set Enabled
                            li.setEnabled(false);

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like");

                            // Loading Dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                            builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
                            // The dialog is stored in the fragment field so that like's callbacks
                            // can dismiss it and onStop can leave the request queue alone while it
                            // shows.
                            dialog = builder.create();
                            // Not cancelable by the user, so only the paths below or like's
                            // callbacks close it.
                            dialog.setCancelable(false);
                            dialog.show();

                            // Validate
                            if (!Network.isOnline(getContext())) {
                                // Toast
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                li.setEnabled(true);

                                // Dialog
                                dialog.dismiss();

                                // Track
                                DBHelper dbHelper2 = new DBHelper(getContext());
                                dbHelper2.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error Network");
                                return;
                            }

                            // Get User Code
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
                            // An empty uc value in the app's preferences sends the user to the
                            // Connect screen with argument in set to "2", instead of liking. The
                            // star is re-enabled and the dialog closed before returning. Only a
                            // non-empty value reaches like.
                            String userId = sharedPreferences.getString("uc", "");

                            // Validate
                            if (Util.isNull(userId)) {
                                // Bundle
                                Bundle b = new Bundle();
                                b.putString("in", "2");

                                // Fragment
                                Connect connect = new Connect();
                                connect.setArguments(b);

                                // Fragment Manager
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                fm
                                        .beginTransaction()
                                        .replace(R.id.fl, connect, "Connect")
                                        .addToBackStack("Connect")
                                        .commitAllowingStateLoss();
                                li.setEnabled(true);

                                // Dialog
                                dialog.dismiss();

                                // Track
                                DBHelper dbHelper2 = new DBHelper(getContext());
                                dbHelper2.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error Connect");
                                return;
                            }

                            // Like
                            like(groupPosition0, groupPosition1, li);
                        } catch (Exception e) {
                            try {
                                // Toast
                                Toast toast2 = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast2.getView().setBackgroundResource(R.drawable.toast);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                                li.setEnabled(true);

                                // Dialog
                                dialog.dismiss();

                                // Track
                                DBHelper dbHelper2 = new DBHelper(getContext());
                                dbHelper2.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - Like - Error: " + e.getMessage());
                            } catch (Exception ee) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
                try {
                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - getGroupView - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return view;
        }

        /**
         * A new SportGameMixMatchListAdapter2 for this date and league is set on every call. The
         * nested list view is reused when convertView already is one.
         */
        @Override
        public View getChildView(final int groupPosition1, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;

            // List View - Nested
            CustomExpandableListView li2 = null;

            try {
                // Initialize view component
                if (view == null) {
                    li2 = new CustomExpandableListView(getContext());
                } else {
                    li2 = (CustomExpandableListView) view;
                }

                // Set Measure Spec
                li2.setMeasureSpec(true);

                // Group Indicator
                li2.setGroupIndicator(null);

                // Adapter
                SportGameMixMatchListAdapter2 adapter = new SportGameMixMatchListAdapter2(getContext(), groupPosition0, groupPosition1);
                li2.setAdapter(adapter);

            } catch (Exception e) {
                try {
                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter1 - getChildView - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return li2;
        }
    }




























    /**
     * One match row. deadline is the time left in ms and is reduced by parse0's tick. photo1 to
     * photo3 are "0"/"1" flags marking which of the three rate slots is picked; editMatches keeps
     * them in step with the shared selection.
     */
    class SportGameMixMatchListItem2 {

        // Variable
        private String matchId, host, guest, dateTime, photo1, photo2, photo3;
        private long deadline;
        /**
         * match is the raw JSON element. rates is its ras object, from which every slot value and
         * line list is read.
         */
        private JSONObject match, rates;

        SportGameMixMatchListItem2(JSONObject match, String matchId, String host, String guest, String dateTime, long deadline, JSONObject rates, String photo1, String photo2, String photo3) {
            // Get Data from Constructor
            this.match = match;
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
            return this.match;
        }

        public String getMatchId() {
            return this.matchId;
        }

        public String getHost() {
            return this.host;
        }

        public String getGuest() {
            return this.guest;
        }

        public String getDateTime() {
            return this.dateTime;
        }

        public long getDeadline() {
            return this.deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public JSONObject getRates() {
            return this.rates;
        }

        public String getPhoto1() {
            return this.photo1;
        }

        public void setPhoto1(String photo1) {
            this.photo1 = photo1;
        }

        public String getPhoto2() {
            return this.photo2;
        }

        public void setPhoto2(String photo2) {
            this.photo2 = photo2;
        }

        public String getPhoto3() {
            return this.photo3;
        }

        public void setPhoto3(String photo3) {
            this.photo3 = photo3;
        }
    }

































    /**
     * Bottom level: each match is a group with no children, so all content comes from
     * getGroupView. The date and league positions are fixed at construction, and the match is
     * looked up in arrayList0 each time.
     */
    class SportGameMixMatchListAdapter2 extends BaseExpandableListAdapter {
        private LayoutInflater layoutInflater;
        private Typeface f0;
        private int groupPosition0, groupPosition1;

        SportGameMixMatchListAdapter2(Context context, int groupPosition0, int groupPosition1) {
            super();

            // Get System Service
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Get groupPositions from Constructor
            this.groupPosition0 = groupPosition0;
            this.groupPosition1 = groupPosition1;

            // Set BebasNeue
            this.f0 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }







        @Override
        public int getGroupCount() {
            return arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getMatches().size();
        }

        @Override
        public SportGameMixMatchListItem2 getGroup(int groupPosition2) {
            return arrayList0.get(groupPosition0).getLeagues().get(groupPosition1).getMatches().get(groupPosition2);
        }

        @Override
        public Object getChild(int groupPosition2, int childPosition) {
            // No child is ever requested, because getChildrenCount below returns 0.
            return null;
        }










        @Override
        public long getGroupId(int groupPosition2) {
            return groupPosition2;
        }

        @Override
        public long getChildId(int groupPosition2, int childPosition) {
            return 0;
        }










        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }










        /**
         * Caches the row's views in the view's tag, so reused rows skip findViewById.
         */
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

            /**
             * A per-row timer. A reused row keeps this field, so the timer must be cancelled
             * before a new one is created for another match.
             */
            CountDownTimer countDownTimer;
        }









        @Override
        public int getChildrenCount(int groupPosition2) {
            return 0;
        }








        @Override
        public View getChildView(int groupPosition2, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }









        /**
         * Binds one match row: the alternating background (#444444 for even positions, #141414 for
         * odd), the countdown, the teams, the optional line spinner for form types 3 and 7, up to
         * three rate slots chosen by form type, and the click handlers.
         */
        @Override
        public View getGroupView(final int groupPosition2, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;

            try {
                // View Holder
                final ViewHolder viewHolder;

                // Initialize view component
                if (view == null) {
                    // A new row inflates the layout and stores a holder in its tag. A reused row
                    // reads the holder back instead of looking the views up again.
                    view = this.layoutInflater.inflate(R.layout.sport_game_mix_match_list_item2, null);

                    // View Holder
                    viewHolder = new ViewHolder();

                    // Linear Layout
                    viewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.ll);

                    // Deadline
                    viewHolder.deadline = (TextView) view.findViewById(R.id.dl);

                    // Host
                    viewHolder.host = (TextView) view.findViewById(R.id.ho);

                    // Guest
                    viewHolder.guest = (TextView) view.findViewById(R.id.gu);

                    // Extra Parent
                    viewHolder.extraParent = (LinearLayout) view.findViewById(R.id.exp);

                    // Extra Text
                    viewHolder.extraText = (TextView) view.findViewById(R.id.ext);

                    // Extra Image
                    viewHolder.extraImage = (ImageView) view.findViewById(R.id.exi);

                    // Extra
                    viewHolder.extra = (Spinner) view.findViewById(R.id.ex);

                    // Rate 1 Parent
                    viewHolder.rate1Parent = (LinearLayout) view.findViewById(R.id.ra1p);

                    // Rate 1 Text
                    viewHolder.rate1Text = (TextView) view.findViewById(R.id.ra1t);

                    // Rate 1
                    viewHolder.rate1 = (TextView) view.findViewById(R.id.ra1);

                    // Rate 2 Parent
                    viewHolder.rate2Parent = (LinearLayout) view.findViewById(R.id.ra2p);

                    // Rate 2 Text
                    viewHolder.rate2Text = (TextView) view.findViewById(R.id.ra2t);

                    // Rate 2
                    viewHolder.rate2 = (TextView) view.findViewById(R.id.ra2);

                    // Rate 3 Parent
                    viewHolder.rate3Parent = (LinearLayout) view.findViewById(R.id.ra3p);

                    // Rate 3 Text
                    viewHolder.rate3Text = (TextView) view.findViewById(R.id.ra3t);

                    // Rate 3
                    viewHolder.rate3 = (TextView) view.findViewById(R.id.ra3);

                    // Info
                    viewHolder.info = (ImageView) view.findViewById(R.id.in);

                    // Set Tag
                    view.setTag(viewHolder);

                } else {
                    // Set View Holder
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Linear Layout
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(groupPosition2 % 2 == 0 ? "#444444" : "#141414"));

                // Validate
                if (getGroup(groupPosition2).getDeadline() > 0) {

                    // Validate
                    if (viewHolder.countDownTimer != null) {
                        // Count Down Timer
                        viewHolder.countDownTimer.cancel();
                        // The holder's previous timer is stopped before a new one starts.
                        // Otherwise a reused row would keep writing the old match's time into the
                        // same TextView.
                        viewHolder.countDownTimer = null;
                    }

                    // Count Down Timer
                    viewHolder.countDownTimer = new CountDownTimer(getGroup(groupPosition2).getDeadline(), 1000) {
                        // The timer starts from the match's current remaining deadline and ticks
                        // every 1000 ms.
                        public void onTick(long millisUntilFinished) {
                            try {
                                // Convert Milliseconds to Seconds
                                final long seconds = millisUntilFinished / 1000;

                                // Bind Data
                                String data;

                                // Validate
                                if ((seconds / 86400) == 1) {
                                    // One or more whole days left are shown as days only;
                                    // otherwise the text is hours:minutes:seconds. Example: 90061
                                    // s gives "01 day", 200000 s gives "02 days", and 3725 s gives
                                    // "01:02:05".
                                    data = String.format("%02d day", (seconds / 86400));
                                } else if ((seconds / 86400) > 0) {
                                    data = String.format("%02d days", (seconds / 86400));
                                } else {
                                    data = String.format("%02d:%02d:%02d", (seconds % 86400 / 3600), (seconds % 3600 / 60), (seconds % 60));
                                }
                                viewHolder.deadline.setText(data);
                            } catch (Exception e) {
                            }
                        }

                        // Clears the text once the countdown reaches zero.
                        public void onFinish() {
                            // Deadline
                            viewHolder.deadline.setText("");
                        }
                    };
                    viewHolder.countDownTimer.start();
                } else {
                    // Deadline
                    viewHolder.deadline.setText("");
                }

                // Deadline
                viewHolder.deadline.setTypeface(this.f0);

                // Host
                viewHolder.host.setText(getGroup(groupPosition2).getHost());
                viewHolder.host.setTypeface(this.f0);

                // Guest
                viewHolder.guest.setText(getGroup(groupPosition2).getGuest());
                viewHolder.guest.setTypeface(this.f0);

                // Nested JSON Object
                final JSONObject jsonObject00 = getGroup(groupPosition2).getRates();

                // Validate
                switch (Integer.parseInt(formType)) {
                    // Form type 3 fills the spinner from ras.ou_p<period>, with one "va tyt" label
                    // per element. Choosing an element rewrites slots 2 and 3 with that element's
                    // ov and un values.
                    case 3:
                        // Extra Text
                        viewHolder.extraText.setText("Total");
                        viewHolder.extraText.setTypeface(f0);

                        // Array List
                        ArrayList<String> stringArrayList;
                        stringArrayList = new ArrayList<>();

                        // Loop
                        JSONArray jsonArrayOU = jsonObject00.getJSONArray("ou_p" + period);
                        for (int i = 0; i < jsonArrayOU.length(); i++) {
                            stringArrayList.add(jsonArrayOU.getJSONObject(i).getString("va") + " " + jsonArrayOU.getJSONObject(i).getString("tyt"));
                        }

                        // Extra Spinner
                        SpinnerArrayAdapter spinnerArrayAdapterOU = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, stringArrayList);
                        viewHolder.extra.setAdapter(spinnerArrayAdapterOU);
                        viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                        viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Validate
                                    JSONObject jsonObject = jsonObject00.getJSONArray("ou_p" + period).getJSONObject(position);
                                    if (jsonObject != null) {
                                        viewHolder.rate2.setText(jsonObject.getString("ov"));
                                        viewHolder.rate3.setText(jsonObject.getString("un"));
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        // The spinner and its arrow image are active only when there is more than
                        // one line. A single line is shown but cannot be changed.
                        viewHolder.extra.setEnabled(jsonArrayOU.length() > 1);
                        viewHolder.extraImage.setVisibility(jsonArrayOU.length() > 1 ? View.VISIBLE : View.GONE);
                        viewHolder.extraParent.setVisibility(View.VISIBLE);
                        break;
                    // Form type 7 works the same way, using ras.ah_p<period> and each element's on
                    // and tw values for slots 2 and 3.
                    case 7:
                        // Extra Text
                        viewHolder.extraText.setText("Handicap");
                        viewHolder.extraText.setTypeface(f0);

                        // Array List
                        stringArrayList = new ArrayList<>();

                        // Loop
                        JSONArray jsonArrayAH = jsonObject00.getJSONArray("ah_p" + period);
                        for (int i = 0; i < jsonArrayAH.length(); i++) {
                            stringArrayList.add(jsonArrayAH.getJSONObject(i).getString("va") + " " + jsonArrayAH.getJSONObject(i).getString("tyt"));
                        }

                        // Extra Spinner
                        SpinnerArrayAdapter spinnerArrayAdapterAH = new SpinnerArrayAdapter(getContext(), R.layout.spinner_item_5, stringArrayList);
                        viewHolder.extra.setAdapter(spinnerArrayAdapterAH);
                        viewHolder.extra.setSelection(Integer.MIN_VALUE, true);
                        viewHolder.extra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Validate
                                    JSONObject jsonObject = jsonObject00.getJSONArray("ah_p" + period).getJSONObject(position);
                                    if (jsonObject != null) {
                                        viewHolder.rate2.setText(jsonObject.getString("on"));
                                        viewHolder.rate3.setText(jsonObject.getString("tw"));
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        viewHolder.extra.setEnabled(jsonArrayAH.length() > 1);
                        viewHolder.extraImage.setVisibility(jsonArrayAH.length() > 1 ? View.VISIBLE : View.GONE);
                        viewHolder.extraParent.setVisibility(View.VISIBLE);
                        break;
                    // Other form types hide the line area. editMatches then stores empty line
                    // fields for them.
                    default:
                        // Extra Parent
                        viewHolder.extraParent.setVisibility(View.GONE);
                        break;
                }

                // Set Default Text - Rate 1
                switch (Integer.parseInt(formType)) {
                    // Slot 1 is shown only for form types 5, 8 and 2. Its value is read from a ras
                    // key built from a prefix, the period and a suffix; for example, form type 2
                    // with period "1" reads ox2_p1_1.
                    case 5:
                        viewHolder.rate1Text.setText("1X");
                        viewHolder.rate1.setText(jsonObject00.getString("dc_p" + period + "_1x"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(jsonObject00.getString("tsf_p" + period + "_1"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.rate1Text.setText("1");
                        viewHolder.rate1.setText(jsonObject00.getString("ox2_p" + period + "_1"));
                        viewHolder.rate1Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate1Parent.setVisibility(View.GONE);
                        break;
                }

                // Rate 1
                viewHolder.rate1Text.setTypeface(f0);
                viewHolder.rate1.setTypeface(f0);
                // A marked slot is yellow and an unmarked one grey, based on the photo1 flag
                // restored by parse1 or set by editMatches.
                viewHolder.rate1.setBackgroundColor(Color.parseColor(getGroup(groupPosition2).getPhoto1().equals("0") ? "#999999" : "#FFCC00"));

                // Rate 1 - Parent - Click
                viewHolder.rate1Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        try {
                            // The match is looked up by position at tap time. All three rate views
                            // are passed so editMatches can recolour every slot, not just the
                            // tapped one.
                            SportGameMixMatchListItem2 itemM = getGroup(groupPosition2);

                            // Edit Matches
                            editMatches("1", itemM, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception e) {
                        }
                    }
                });

                // Set Default Text - Rate 2
                switch (Integer.parseInt(formType)) {
                    // Slot 2 covers the form types listed below. For 3 and 7 its text comes from
                    // the spinner's selected element, which onItemSelected keeps updating.
                    case 2:
                        viewHolder.rate2Text.setText("X");
                        viewHolder.rate2.setText(jsonObject00.getString("ox2_p" + period + "_x"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject00.getString("dnb_p" + period + "_1"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject00.getString("bts_p" + period + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject00.getJSONArray("ah_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("on"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate2Text.setText("1");
                        viewHolder.rate2.setText(jsonObject00.getString("o2_p" + period + "_1"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject00.getString("so_p" + period + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate2Text.setText("EVEN");
                        viewHolder.rate2.setText(jsonObject00.getString("eo_p" + period + "_ev"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate2Text.setText("OVER");
                        viewHolder.rate2.setText(jsonObject00.getJSONArray("ou_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("ov"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate2Text.setText("12");
                        viewHolder.rate2.setText(jsonObject00.getString("dc_p" + period + "_12"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate2Text.setText("YES");
                        viewHolder.rate2.setText(jsonObject00.getString("pe_p" + period + "_ye"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate2Text.setText("NONE");
                        viewHolder.rate2.setText(jsonObject00.getString("tsf_p" + period + "_no"));
                        viewHolder.rate2Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate2Parent.setVisibility(View.GONE);
                        break;
                }

                // Rate 2
                viewHolder.rate2Text.setTypeface(f0);
                viewHolder.rate2.setTypeface(f0);
                viewHolder.rate2.setBackgroundColor(Color.parseColor(getGroup(groupPosition2).getPhoto2().equals("0") ? "#999999" : "#FFCC00"));

                // Rate 2 - Parent - Click
                viewHolder.rate2Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        try {
                            SportGameMixMatchListItem2 itemM = getGroup(groupPosition2);

                            // Edit Matches
                            editMatches("2", itemM, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception e) {
                        }
                    }
                });

                // Set Default Text - Rate 3
                switch (Integer.parseInt(formType)) {
                    // Slot 3 uses the same form types as slot 2, with the partner key of slot 2's
                    // key; for example, dnb_p<period>_2 against dnb_p<period>_1.
                    case 2:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject00.getString("ox2_p" + period + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject00.getString("dnb_p" + period + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder.rate3Text.setText("X2");
                        viewHolder.rate3.setText(jsonObject00.getString("dc_p" + period + "_2x"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject00.getString("bts_p" + period + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject00.getJSONArray("ah_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("tw"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject00.getString("o2_p" + period + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject00.getString("so_p" + period + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        viewHolder.rate3Text.setText("ODD");
                        viewHolder.rate3.setText(jsonObject00.getString("eo_p" + period + "_od"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.rate3Text.setText("UNDER");
                        viewHolder.rate3.setText(jsonObject00.getJSONArray("ou_p" + period).getJSONObject(viewHolder.extra.getSelectedItemPosition()).getString("un"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        viewHolder.rate3Text.setText("NO");
                        viewHolder.rate3.setText(jsonObject00.getString("pe_p" + period + "_no"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        viewHolder.rate3Text.setText("2");
                        viewHolder.rate3.setText(jsonObject00.getString("tsf_p" + period + "_2"));
                        viewHolder.rate3Parent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.rate3Parent.setVisibility(View.GONE);
                        break;
                }

                // Rate 3
                viewHolder.rate3Text.setTypeface(f0);
                viewHolder.rate3.setTypeface(f0);
                viewHolder.rate3.setBackgroundColor(Color.parseColor(getGroup(groupPosition2).getPhoto3().equals("0") ? "#999999" : "#FFCC00"));

                // Rate 3 - Parent - Click
                viewHolder.rate3Parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        try {
                            SportGameMixMatchListItem2 itemM = getGroup(groupPosition2);

                            // Edit Matches
                            editMatches("3", itemM, viewHolder.extra, viewHolder.rate1, viewHolder.rate2, viewHolder.rate3);
                        } catch (Exception e) {
                        }
                    }
                });

                // Info
                viewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        try {
                            // Bundle
                            Bundle bundle = new Bundle();
                            // The info icon opens the match dialog with sp "1", this match's id,
                            // fty and pe. ftyt and pet are sent as empty strings.
                            bundle.putString("sp", Integer.toString(1));
                            bundle.putString("mid", getGroup(groupPosition2).getMatchId());
                            bundle.putString("fty", formType);
                            bundle.putString("ftyt", "");
                            bundle.putString("pe", period);
                            bundle.putString("pet", "");

                            // Dialog
                            SportGameMixMultipleMatchDialogFragment multipleMatchDialog = new SportGameMixMultipleMatchDialogFragment();
                            multipleMatchDialog.setArguments(bundle);
                            multipleMatchDialog.show(getActivity().getSupportFragmentManager(), "SportGameMixMultipleMatchDialogFragment");

                            // Track
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter2 - Click Match");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Track
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter2 - Click Match - Error: " + e.getMessage());
                            } catch (Exception ee) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
                try {
                    // Track
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "116", "SportGameMixMatchListAdapter2 - getGroupView - Error: " + e.getMessage());
                } catch (Exception ee) {
                }
            }

            return view;
        }
    }
}
