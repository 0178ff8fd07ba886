/*
 * Drives a sports selection screen. A game description is fetched from the server, turned into
 * filter controls, type tabs and a bottom sheet, and the user's chosen entries are then submitted
 * as a single or multiple request. update() guards against overlapping fetches and posts get(),
 * which sends the request and hands a valid response to parse(), which builds every view and
 * listener. Selections live in the public static matches array, and the public static helpers
 * setAmount, setButton, getAmount, getReward, getRewardMatch and getMatch read it together with
 * the static game and amount objects. Those helpers look views up through the activity, so code
 * outside this fragment can call them. The go button runs a chain of local checks before calling
 * addSingle or addMultiple, and some server replies lead to delete(). onStop cancels every request
 * still queued and resets the loading state.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.user.Activation;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.SpinnerArrayAdapter;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMultiple extends Fragment {
    /**
     * Entry chosen from game's "am" array by setAmount(String, String). It is static, so its cty
     * and fr values outlive this fragment instance and are read by the static helpers, by the
     * amount dialog arguments and by addMultiple's request parameters.
     */
    public static JSONObject amount;
    /**
     * Last parsed server response. get() stores it here before parse() runs, and parse, the
     * adapters and the static helpers read "sps", "am", "tys", "mic", "mac", "mareco" and "marege"
     * from it rather than from a method argument.
     */
    public static JSONObject game;
    /**
     * Selection list shared through a static field. Entries are matched on the "sp", "mid", "ty"
     * and "pe" keys and read for "fr", "ra", "cty" and an integer "ty". In this class only
     * delete(), with flag "1", replaces it with a new empty array.
     */
    public static JSONArray matches = new JSONArray();
    private View view;
    private Dialog dialog;
    /**
     * Four date entries built by parse(). The index of each entry equals the date spinner position
     * and the integer stored under the "ml_da" preference, and Adapter1 reads "da" from the entry
     * at the current spinner position.
     */
    private JSONArray dates;
    /**
     * The "tys" object of the last response. parse() reads keys ty2 to ty12 from it to build tabs,
     * and Adapter1 searches the same keys to map a tab title back to its type object.
     */
    private JSONObject types;
    /**
     * Set to "1" in onViewCreated. get() sends a network request only while it equals "1".
     */
    private String updateFlag;
    /**
     * JSON text of matches captured when the bottom sheet expands. On collapse it is compared with
     * the current text to decide whether the list pages must be rebuilt.
     */
    private String lastMatches;
    /**
     * Stays null until the first parse(), and that null test is how parse knows to register the
     * tab listener only once. Each later parse replaces it with a new adapter.
     */
    private Adapter1 adapter1 = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Adapter2 adapter2 = null;
    /**
     * Tabs inside the bottom sheet. Their titles, not their positions, decide whether the single
     * or multiple mode is in use, both in Adapter2 and in the go button handler.
     */
    private TabLayout tabLayoutForm;
    private RelativeLayout tabLayoutFormParent;
    private ViewPager viewPagerForm;
    /**
     * Container of the go button. Its RelativeLayout rules are swapped between top and bottom
     * alignment as the sheet collapses and expands.
     */
    private LinearLayout buttonForm;
    private RelativeLayout filter;
    private SearchView searchView;
    private Spinner dateSpinner;
    private Spinner showSpinner;
    private Spinner sortSpinner;
    /**
     * Current filter values, public and static so they keep their values across instances of this
     * fragment. sport and date are restored from preferences in onViewCreated, sort is restored
     * there too, name holds the search text and show holds "0" or "1".
     */
    public static String sport;
    public static String date;
    public static String sort;
    public static String name = "";
    public static String show = "0";
    /**
     * Sheet state marker: "0" at rest, "1" after an expansion and "2" after a collapse. setButton
     * opens the sheet automatically only while it is "0", and it turns "2" back into "0".
     */
    private static String flag = "0";
    /**
     * Position of the form tab last chosen by the user. It is restored when the sheet expands, and
     * being static it outlives this instance.
     */
    private static int lastType;
    private BottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton floatingActionButton;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Created lazily by the first request method that needs it. onStop sets it back to null after
     * cancelling, so the next request builds a new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update() until parse() finishes or a fetch failure branch runs. It makes update()
     * ignore repeated calls while a fetch is pending.
     */
    private boolean loading = false;

    /**
     * Inflates the layout with attachToRoot false, because the fragment manager attaches the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_multiple, container, false);
    }

    /**
     * Restores the filters, sets up the retry button and starts the first fetch. The layout is
     * only filled in later by parse().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root is kept in a field because the network callbacks and the go button handler look
        // up views through it long after this method has returned.
        this.view = view;
        try {
            // Every event in this class is logged through DBHelper.addTrack under the same code
            // "131", with a text label that tells the entries apart.
            new DBHelper(getContext()).addTrack(getContext(), "131", "Enter");
            // The saved sport defaults to "1", the date index to "0" and the sort to "1". The date
            // string is parsed as an integer later in parse(), so a non-numeric stored value ends
            // in parse's catch and leaves only the retry button shown.
            SportGameMultiple.sport = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mu_ml_sp", Integer.toString(1));
            SportGameMultiple.date = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ml_da", "0");
            SportGameMultiple.sort = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ml_so", "1");
            // get() fetches only while this equals "1".
            updateFlag = "1";
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(font);
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Retry simply calls update() again. While a fetch is still pending the loading guard
            // turns the tap into a no-op.
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Cancels the pending work when the fragment stops and puts the screen into a state the user
     * can retry from.
     */
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter returns true for every request, so the fetch, a submission and a
                // delete still waiting in this queue are all cancelled, and Volley does not
                // deliver their responses.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the reference makes get, addSingle, addMultiple and delete create a
                // fresh queue the next time they run.
                requestQueue = null;
                // A cancelled fetch never reaches parse(), which is where loading is normally
                // cleared. Without this reset, update() would ignore every later tap on retry.
                if (loading) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    retry.setText(R.string.retry);
                    retry.setVisibility(View.VISIBLE);
                }
                // A cancelled submission leaves the modal loading dialog up and the go button
                // disabled, because its response handler never runs. Both are undone here so the
                // user can submit again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Button go = (Button) view.findViewById(R.id.bs_bu);
                    if (go != null) {
                        go.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a fetch unless one is already pending: it marks loading, shows the progress
     * indicator, hides retry and runs get() 100 ms later.
     */
    private void update() {
        try {
            // A second call while loading is true does nothing. The flag is cleared by the end of
            // parse(), by the failure branches in get's listeners or by onStop.
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler built with no arguments uses the looper of the calling thread. That is
                // the main thread here, so get() and the views it touches run on the UI thread.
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
                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Requests operation "15" for the current sport and passes a valid reply to parse(). Failures
     * only change the retry button and the loading flag.
     */
    private void get() {
        try {
            if (updateFlag.equals("1")) {
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "15");
                parameters.put("sp", SportGameMultiple.sport);
                // The installed package's versionCode is sent as "vco" with the request.
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            // A reply counts as a failure when Util.isNull accepts it, when it
                            // contains "DOCTYPE" or when it is exactly "0". Network.isOnline then
                            // picks the network or the server message for the retry button.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Error Server");
                                }
                            } else {
                                // The response is stored in the static game before parse() runs,
                                // because parse and the static helpers read most values from
                                // SportGameMultiple.game rather than from the argument.
                                game = new JSONObject(response.trim());
                                parse(game);
                            }
                        } catch (Exception e) {
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
                            } catch (Exception e1) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // Volley calls this for transport failures such as timeouts or HTTP errors. It
                    // uses the same online check as the bad-reply branch above.
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error Server");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
                            } catch (Exception e1) {

                            }
                        }
                    }
                }) {

                    // Volley calls getParams to build the form body of a POST, so the JSON
                    // parameters are converted by Network.getParameters only when the request is
                    // sent.
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), parameters);
                    }

                };
                // The queue is created on first use, here or in the submit and delete methods, and
                // all of them share it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                // Each request gets its own DefaultRetryPolicy before it is queued. The same
                // settings are used for the submit and delete requests.
                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } else {
                parse(null);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Builds the screen from the game object in a fixed order. The amount is chosen first, because
     * setAmount(Context, FragmentActivity) near the end reads it. Filters, date and spinner lists
     * come next, then the sport header, the type tabs and pager, the bottom sheet, the form tabs,
     * the amount row and the go button, and the content is revealed last. On any exception the
     * retry button is shown instead. The lines after the try always hide the progress indicator
     * and clear loading.
     */
    private void parse(final JSONObject object) {
        try {
            // Saved "mu_ml_cty" and "mu_ml_fr" preferences win over the server's "amcty" and
            // "amfr". Java evaluates getString's default argument first, so a response without
            // these keys throws here even when preferences hold values.
            setAmount(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mu_ml_cty", object.getString("amcty")), getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mu_ml_fr", object.getString("amfr")));
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            filter = ((RelativeLayout) view.findViewById(R.id.fi));
            viewPager = ((ViewPager) view.findViewById(R.id.vp));
            ((RelativeLayout) view.findViewById(R.id.me)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The menu area toggles the filter panel between visible and gone.
                        filter.setVisibility(filter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        new DBHelper(getContext()).addTrack(getContext(), "131", "Click Menu");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Click Menu - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            searchView = ((SearchView) view.findViewById(R.id.fi_na));
            // Restores the previous search text with submit set to false, so the query listener is
            // not triggered by the restore.
            searchView.setQuery(SportGameMultiple.name, false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String name) {
                    try {
                        // Only a changed name reloads the pages. Giving the pager its adapter
                        // again makes it drop its current pages and create them again under the
                        // new filter values.
                        if (!name.equals(SportGameMultiple.name)) {
                            SportGameMultiple.name = name;
                            filter.setVisibility(View.GONE);
                            viewPager.setAdapter(adapter1);
                        }
                        // Returning false leaves SearchView to carry out its default submit action
                        // as well.
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }

                public boolean onQueryTextChange(String name) {
                    try {
                        // Typing alone does not filter. Only text that Util.isNull accepts and
                        // that differs from the stored name resets the list, closing the keyboard
                        // and clearing focus the same way a spinner change does.
                        if (Util.isNull(name) && !name.equals(SportGameMultiple.name)) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            searchView.clearFocus();
                            SportGameMultiple.name = name;
                            filter.setVisibility(View.GONE);
                            viewPager.setAdapter(adapter1);
                        }
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }

            });
            // The server's "da" value, in yyyy-MM-dd form, becomes the base day for the three
            // dated entries below.
            Date da = Util.parseDateWithoutCalendarAndTimeZone(object.getString("da"), "yyyy-MM-dd");
            dates = new JSONArray();
            // Entry 0 carries an empty "da" with the time label. Adapter1 passes that empty value
            // on when the spinner is at position 0.
            dates.put(dates.length(), new JSONObject().put("da", "").put("dat", getResources().getString(R.string.time)));
            dates.put(dates.length(), new JSONObject().put("da", Util.getDateWithoutCalendarAndTimeZone(da, "yyyy-MM-dd")).put("dat", getResources().getString(R.string.today)));
            // Days are added as milliseconds: 24*60*60*1000 is 86,400,000 and 48*60*60*1000 is
            // 172,800,000. Both products fit in an int before being added to the long from
            // getTime.
            dates.put(dates.length(), new JSONObject().put("da", Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (24 * 60 * 60 * 1000)), "yyyy-MM-dd")).put("dat", getResources().getString(R.string.tomorrow)));
            // Only the fourth entry is labelled with its own date, formatted as "dd MMM", instead
            // of a string resource.
            dates.put(dates.length(), new JSONObject().put("da", Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (48 * 60 * 60 * 1000)), "yyyy-MM-dd")).put("dat", Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (48 * 60 * 60 * 1000)), "dd MMM")));
            ArrayList dateslist = new ArrayList();
            for (int j = 0; j < dates.length(); j++) {
                dateslist.add(dates.getJSONObject(j).getString("dat"));
            }
            SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, dateslist);
            dateSpinner = ((Spinner) view.findViewById(R.id.fi_da));
            dateSpinner.setAdapter(spinnerArrayAdapter);
            // The stored index selects the entry directly, so "2" chooses the tomorrow entry.
            dateSpinner.setSelection(Integer.parseInt(date), true);
            dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Comparing the position with the stored value means a selection callback
                        // that repeats the current choice, such as the one fired for the initial
                        // selection, does not reload the pages.
                        String date = Integer.toString(dateSpinner.getSelectedItemPosition());
                        if (!date.equals(SportGameMultiple.date)) {
                            // commit() writes synchronously and returns whether the write
                            // succeeded. The static date changes only after a successful write, so
                            // the preference and the field stay in step.
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ml_da", date).commit()) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    // The view parameter here is the selected item view, which
                                    // shadows the fragment root. The keyboard is hidden using that
                                    // item's window token.
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                SportGameMultiple.date = date;
                                filter.setVisibility(View.GONE);
                                viewPager.setAdapter(adapter1);
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error Shared Preferences");
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ArrayList showlist = new ArrayList();
            showlist.add(getResources().getString(R.string.allMatches));
            showlist.add(getResources().getString(R.string.myLeaguesOnly));
            SpinnerArrayAdapter spinnerArrayAdapterShow = new SpinnerArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, showlist);
            showSpinner = ((Spinner) view.findViewById(R.id.fi_sh));
            showSpinner.setAdapter(spinnerArrayAdapterShow);
            // Position 1 stands for "1" and any other stored value shows position 0.
            showSpinner.setSelection(show.equals("1") ? 1 : 0, true);
            showSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The mode is taken from the selected label text: the "my leagues only"
                        // string gives "1" and anything else gives "0".
                        String show = (showSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.myLeaguesOnly)) ? "1" : "0");
                        if (!show.equals(SportGameMultiple.show)) {
                            // Choosing "1" while the "uc" preference is empty opens the Connect
                            // screen with "in" set to "2". SportGameMultiple.show keeps its old
                            // value on this path.
                            if (show.equals("1") && Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", ""))) {
                                Bundle arguments = new Bundle();
                                arguments.putString("in", "2");
                                Connect fragment = new Connect();
                                fragment.setArguments(arguments);
                                // Replaces the content of container fl and records the change on
                                // the back stack under "Connect". commitAllowingStateLoss lets the
                                // transaction run even after the activity state has been saved.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                            } else {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                SportGameMultiple.show = show;
                                filter.setVisibility(View.GONE);
                                viewPager.setAdapter(adapter1);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ArrayList sortlist = new ArrayList();
            sortlist.add(getResources().getString(R.string.sortByLeagues));
            sortlist.add(getResources().getString(R.string.sortByKickOffTimes));
            SpinnerArrayAdapter spinnerArrayAdapterSort = new SpinnerArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, sortlist);
            sortSpinner = ((Spinner) view.findViewById(R.id.fi_so));
            sortSpinner.setAdapter(spinnerArrayAdapterSort);
            // Stored sort "2" selects position 1, and any other value selects position 0.
            sortSpinner.setSelection(sort.equals("2") ? 1 : 0, true);
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The kick-off label maps to "2" and the other label to "1". The result is
                        // saved under "ml_so" before the static field changes, as with the date.
                        String sort = (sortSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.sortByKickOffTimes)) ? "2" : "1");
                        if (!sort.equals(SportGameMultiple.sort)) {
                            if (getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ml_so", sort).commit()) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                SportGameMultiple.sort = sort;
                                filter.setVisibility(View.GONE);
                                viewPager.setAdapter(adapter1);
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Error Shared Preferences");
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            ((RelativeLayout) view.findViewById(R.id.spp)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Opens the sport list dialog. When it is dismissed, update() fetches the
                        // game again for SportGameMultiple.sport, and parse then rebuilds every
                        // part of the screen.
                        SportGameMultipleSportListDialogFragment dialog = new SportGameMultipleSportListDialogFragment();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    SportGameMultiple.this.update();
                                } catch (Exception e) {

                                }
                            }
                        });
                        dialog.show(getActivity().getSupportFragmentManager(), "SportGameMultipleSportListDialogFragment");
                        new DBHelper(getContext()).addTrack(getContext(), "131", "Click Sport");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Click Sport - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            // Runs after game has been stored, because setSport searches its "sps" array.
            setSport(getContext(), getActivity());
            tabLayout = (TabLayout) view.findViewById(R.id.tl);
            // Removes the tabs left from an earlier parse so that a refetch does not append
            // duplicates.
            if (tabLayout.getChildCount() > 0) {
                tabLayout.removeAllTabs();
            }
            types = object.getJSONObject("tys");
            // Keys ty2 to ty12 inclusive are checked in numeric order, and only types with a "co"
            // above zero get a tab. With ty2 at co 0 and ty3 at co 5, the first tab carries ty3's
            // "tyt" title.
            for (int k = 2; k <= 12; k++) {
                if (types.has("ty" + k)) {
                    JSONObject type = types.getJSONObject("ty" + k);
                    if (type.getLong("co") > 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(type.getString("tyt")));
                    }
                }
            }
            // The listener is registered only on the first parse, while adapter1 is still null, so
            // refetches do not stack duplicate listeners on the same TabLayout.
            if (adapter1 == null) {
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            viewPager.setCurrentItem(tab.getPosition());
                        } catch (Exception e) {

                        }
                    }

                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            } else {
                adapter1.notifyDataSetChanged();
            }
            // A new adapter is built on every parse, using the child fragment manager so the pages
            // belong to this fragment.
            adapter1 = new Adapter1(getChildFragmentManager());
            viewPager.setAdapter(adapter1);
            // Pager swipes move the tab indicator, and the tab listener above moves the pager,
            // which keeps the two in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // The behavior of the bs layout controls the sheet. setButton later fetches the same
            // behavior through the activity.
            bottomSheetBehavior = BottomSheetBehavior.from((RelativeLayout) view.findViewById(R.id.bs));
            tabLayoutFormParent = (RelativeLayout) view.findViewById(R.id.bs_tlp);
            tabLayoutForm = (TabLayout) view.findViewById(R.id.bs_tl);
            viewPagerForm = (ViewPager) view.findViewById(R.id.bs_vp);
            buttonForm = (LinearLayout) view.findViewById(R.id.bs_bup);
            floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
            floatingActionButton.setOnClickListener(new FloatingActionButton.OnClickListener() {
                @Override
                public void onClick(View f) {
                    try {
                        // With no selections the FAB only shows the hint text. minMaxCount becomes
                        // mic when mic equals mac, or mic followed by "+", so mic 3 with mac 3
                        // gives "3" and mic 2 with mac 8 gives "2+".
                        if (matches.length() == 0) {
                            String text = getResources().getString(R.string.sport_game_multiple_text1).replaceAll("minMaxCount", game.getInt("mic") == game.getInt("mac") ? game.getString("mic") : game.getString("mic") + "+");
                            Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // With selections present, the FAB toggles the sheet between collapsed
                            // and expanded.
                            bottomSheetBehavior.setState(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Click Floating Action Button - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                public void onStateChanged(View bottomSheet, int newState) {
                    try {
                        // Dragging starts a 300 ms shrink of the FAB to zero size.
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            floatingActionButton.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300).start();
                        } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            // The visibility test lets the expansion work run only when the form
                            // is still hidden, so a repeated EXPANDED report does not rebuild the
                            // pages again.
                            if (tabLayoutFormParent.getVisibility() != View.VISIBLE) {
                                // Marking "1" stops setButton from opening the sheet automatically
                                // while it is already open.
                                flag = "1";
                                tabLayoutFormParent.setVisibility(View.VISIBLE);
                                // Setting adapter2 again recreates the form pages from the current
                                // selections, then the tab last chosen by the user is selected.
                                viewPagerForm.setAdapter(adapter2);
                                viewPagerForm.setCurrentItem(lastType);
                                viewPagerForm.setVisibility(View.VISIBLE);
                                // The button row is moved from the top to the bottom of its parent
                                // by swapping the alignment rules. Collapse swaps them back.
                                RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) buttonForm.getLayoutParams();
                                pa.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                                pa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                buttonForm.setLayoutParams(pa);
                                // A snapshot of the selections, so the collapse branch can tell
                                // whether anything changed while the form was open.
                                lastMatches = matches.toString();
                            }
                        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            if (tabLayoutFormParent.getVisibility() != View.GONE) {
                                // Marking "2" stops the setButton call below from reopening the
                                // sheet when the count equals mac. setButton then resets the flag
                                // to "0", so only that one call is skipped.
                                flag = "2";
                                tabLayoutFormParent.setVisibility(View.GONE);
                                viewPagerForm.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) buttonForm.getLayoutParams();
                                pa.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                pa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                buttonForm.setLayoutParams(pa);
                                // The JSON texts are compared as strings, so any change in content
                                // or order rebuilds the list pages.
                                if (!lastMatches.equals(matches.toString())) {
                                    viewPager.setAdapter(adapter1);
                                }
                                // The amount row and the button text are refreshed after every
                                // collapse, because the form may have changed the selections.
                                setAmount(getContext(), getActivity());
                                setButton(getContext(), getActivity());
                            }
                            // The FAB grows back to full size after every collapse, whether or not
                            // the form branch above ran.
                            floatingActionButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Bottom Sheet Callback - onStateChanged - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }

                public void onSlide(View bottomSheet, float slideOffset) {
                    try {
                        // slideOffset runs from 0 when collapsed to 1 when expanded, so the FAB is
                        // scaled to 1 minus the offset. An offset of 0.4 gives 0.6, applied at
                        // once with a zero duration.
                        floatingActionButton.animate().scaleX((1 - slideOffset)).scaleY((1 - slideOffset)).setDuration(0).start();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Bottom Sheet Callback - onSlide - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }

            });
            // Clears the form tabs left from an earlier parse before adding them again.
            if (tabLayoutForm.getChildCount() > 0) {
                tabLayoutForm.removeAllTabs();
            }
            // The single tab exists only when mic is 1, and the multiple tab is always added after
            // it. With mic 2 there is one tab, at position 0.
            if (game.getInt("mic") == 1) {
                tabLayoutForm.addTab(tabLayoutForm.newTab().setText(getResources().getString(R.string.sport_game_single)));
            }
            tabLayoutForm.addTab(tabLayoutForm.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
            // Same once-only pattern as the type tabs. Selecting a tab also records its position
            // in lastType for the next expansion.
            if (adapter2 == null) {
                tabLayoutForm.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            SportGameMultiple.lastType = tab.getPosition();
                            viewPagerForm.setCurrentItem(tab.getPosition());
                        } catch (Exception e) {

                        }
                    }

                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            } else {
                adapter2.notifyDataSetChanged();
            }
            adapter2 = new Adapter2(getChildFragmentManager());
            viewPagerForm.setAdapter(adapter2);
            viewPagerForm.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutForm));
            ((RelativeLayout) view.findViewById(R.id.bs_am)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The mode comes from the selected tab's title. The single title gives "1"
                        // and any other title gives "2".
                        String flag = tabLayoutForm.getTabAt(tabLayoutForm.getSelectedTabPosition()).getText().toString();
                        Bundle arguments = new Bundle();
                        if (flag.equals(getResources().getString(R.string.sport_game_single))) {
                            arguments.putString("ty", "1");
                        } else {
                            arguments.putString("ty", "2");
                        }
                        // The current amount's cty and fr go to the amount list dialog as
                        // arguments.
                        arguments.putString("cty", amount.getString("cty"));
                        arguments.putString("fr", amount.getString("fr"));
                        SportGameMultipleAmountListDialogFragment dialog = new SportGameMultipleAmountListDialogFragment();
                        dialog.setArguments(arguments);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    // After the dialog closes, the form pages are rebuilt only if
                                    // the sheet is open to show them. The amount row is always
                                    // refreshed.
                                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                        viewPagerForm.setAdapter(adapter2);
                                    }
                                    setAmount(getContext(), getActivity());
                                } catch (Exception e) {
                                    try {
                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Click Amount - onDismiss - Error: " + e.getMessage());
                                    } catch (Exception e1) {

                                    }
                                }
                            }

                        });
                        dialog.show(getActivity().getSupportFragmentManager(), "SportGameMultipleAmountListDialogFragment");
                        new DBHelper(getContext()).addTrack(getContext(), "131", "Click Amount");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Click Amount - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            ((TextView) view.findViewById(R.id.bs_am_frt)).setTypeface(font);
            ((TextView) view.findViewById(R.id.bs_am_fr)).setTypeface(font);
            ((TextView) view.findViewById(R.id.bs_am_ret)).setTypeface(font);
            ((TextView) view.findViewById(R.id.bs_am_re)).setTypeface(font);
            // Fills the amount row for the first time once game, amount and the form tabs exist.
            setAmount(getContext(), getActivity());
            Button go = (Button) view.findViewById(R.id.bs_bu);
            go.setTypeface(font);
            go.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The button is looked up through the fragment root, because the click
                    // parameter named view shadows the root field.
                    Button go = (Button) SportGameMultiple.this.view.findViewById(R.id.bs_bu);
                    try {
                        // Non-empty text in the activity's dl_al view blocks submission. That text
                        // is shown in a non-cancelable alert, and the go button is left as it is.
                        TextView al = ((TextView) getActivity().findViewById(R.id.dl_al));
                        if (!Util.isNull(al.getText().toString())) {
                            new AlertDialog.Builder(getContext()).setMessage(al.getText()).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Access Level");
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Access Level - Error: " + e.getMessage());
                                        } catch (Exception e1) {

                                        }
                                    }
                                }
                            }).show();
                        } else {
                            // Any Drawer.userActivationStatus other than "0" opens the Activation
                            // screen with that status, instead of submitting.
                            if (!Drawer.userActivationStatus.equals("0")) {
                                Bundle arguments = new Bundle();
                                arguments.putString("st", Drawer.userActivationStatus);
                                arguments.putString("in", "2");
                                Activation fragment = new Activation();
                                fragment.setArguments(arguments);
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Activation").addToBackStack("Activation").commitAllowingStateLoss();
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Activation");
                            } else {
                                // A disabled button means a submission is already in progress, so
                                // a second tap returns here. Every outcome below either enables
                                // the button again or leaves the screen.
                                if (!go.isEnabled()) {
                                    return;
                                }
                                go.setEnabled(false);
                                setButton(getContext(), getActivity());
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add");
                                // The modal loading dialog is kept in a field so that the response
                                // handlers, the catch below and onStop can dismiss it.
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
                                    go.setEnabled(true);
                                    dialog.dismiss();
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Network");
                                } else {
                                    // The mode comes from the selected form tab title, as in
                                    // Adapter2.
                                    String ty = (tabLayoutForm.getTabAt(tabLayoutForm.getSelectedTabPosition()).getText().toString().equals(getResources().getString(R.string.sport_game_single)) ? "1" : "2");
                                    JSONArray fo = null;
                                    // Multiple mode leaves out selections whose integer "ty" is 4,
                                    // while single mode keeps them all. Three selections with one
                                    // ty-4 entry send two in multiple mode and three in single
                                    // mode.
                                    if (ty.equals("2")) {
                                        fo = new JSONArray();
                                        for (int i = 0; i < matches.length(); i++) {
                                            JSONObject match = matches.getJSONObject(i);
                                            if (match.getInt("ty") != 4) {
                                                fo.put(fo.length(), match);
                                            }
                                        }
                                    } else {
                                        // In single mode fo is the shared matches array itself,
                                        // not a copy.
                                        fo = matches;
                                    }
                                    if (fo.length() == 0) {
                                        String text = getResources().getString(R.string.sport_game_multiple_text1).replaceAll("minMaxCount", game.getInt("mic") == game.getInt("mac") ? game.getString("mic") : game.getString("mic") + "+");
                                        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        go.setEnabled(true);
                                        dialog.dismiss();
                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Count");
                                    } else {
                                        // With the sheet closed, the first valid tap only opens it
                                        // and undoes the disabled and loading state. Submission
                                        // happens from the expanded sheet.
                                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                            go.setEnabled(true);
                                            dialog.dismiss();
                                        } else {
                                            // The count must lie within mic and mac inclusive.
                                            // With mic 2 and mac 10, one entry shows the min-count
                                            // error and eleven show the max-count error.
                                            if (fo.length() < game.getInt("mic") || fo.length() > game.getInt("mac")) {
                                                Toast toast = Toast.makeText(getContext(), fo.length() < game.getInt("mic") ? R.string.sport_game_multiple_errorMinCount : R.string.sport_game_multiple_errorMaxCount, Toast.LENGTH_SHORT);
                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                go.setEnabled(true);
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Count");
                                            } else {
                                                String ph = Util.getPhotocol(fo);
                                                // A "0" from Util.getPhotocol, or from
                                                // Util.checkPhotocol on that result, opens the error
                                                // dialog with ty "2". The server sends the same
                                                // dialog type for its code "7".
                                                if (ph.equals("0") || Util.checkPhotocol(fo, ph).equals("0")) {
                                                    Bundle arguments = new Bundle();
                                                    arguments.putString("ty", "2");
                                                    SportGameErrorDialogFragment fragment = new SportGameErrorDialogFragment();
                                                    fragment.setArguments(arguments);
                                                    fragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                                    go.setEnabled(true);
                                                    dialog.dismiss();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Photocol");
                                                } else {
                                                    // A single request is used on the single tab, and
                                                    // also on the multiple tab when only one entry
                                                    // remains after the filtering.
                                                    if (ty.equals("1") || fo.length() == 1) {
                                                        addSingle(fo.toString(), ph);
                                                    } else {
                                                        // The multiple request carries an amount from
                                                        // Util.getAmount, computed from the ph value and the
                                                        // current amount's fr.
                                                        String am = Util.getAmount(ph, true, amount.getDouble("fr"));
                                                        addMultiple(fo.toString(), ph, am);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        try {
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            dialog.dismiss();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            });
            // Sets the button text for the current count before the content is made visible.
            setButton(getContext(), getActivity());
            // Hides the title view and shows the list, the sheet and the FAB. This is the only
            // place they become visible.
            view.findViewById(R.id.ti).setVisibility(View.GONE);
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bs).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
        // Runs after both the try and the catch, so every path out of parse allows update() to run
        // again.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Fills the activity's sport header with the image and name of the sport whose "ty" equals
     * SportGameMultiple.sport. When no entry matches, the header is left unchanged.
     */
    private static void setSport(Context context, FragmentActivity activity) {
        try {
            // Null checks, together with the early returns when a view is missing, let callers use
            // this while the fragment is not attached.
            if (context != null && activity != null) {
                JSONObject sport = null;
                // The first matching entry wins. Equality is tested on the string form of "ty".
                for (int i = 0; i < SportGameMultiple.game.getJSONArray("sps").length(); i++) {
                    if (SportGameMultiple.game.getJSONArray("sps").getJSONObject(i).getString("ty").equals(SportGameMultiple.sport)) {
                        sport = SportGameMultiple.game.getJSONArray("sps").getJSONObject(i);
                        break;
                    }
                }
                if (sport != null) {
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.ttf");
                    ImageView image = ((ImageView) activity.findViewById(R.id.spi));
                    if (image == null) {
                        return;
                    }
                    // Util.viewImage gets the "sp" tag, the sport's "ty" and its "im" value,
                    // together with the target view.
                    Util.viewImage(context, "sp", sport.getString("ty"), sport.getString("im"), image);
                    TextView text = ((TextView) activity.findViewById(R.id.sp));
                    if (text == null) {
                        return;
                    }
                    text.setText(sport.getString("na"));
                    text.setTypeface(font);
                }
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Set Sport - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Picks the amount entry in three steps: first an exact cty and fr match, then the server's
     * amcty and amfr entry, then the first element. If "am" is empty, getJSONObject(0) throws, the
     * catch swallows it and amount stays null.
     */
    public static void setAmount(String cty, String fr) {
        try {
            // Cleared first, so an entry chosen for an earlier game cannot survive a lookup that
            // fails.
            SportGameMultiple.amount = null;
            for (int k = 0; k < SportGameMultiple.game.getJSONArray("am").length(); k++) {
                JSONObject am = SportGameMultiple.game.getJSONArray("am").getJSONObject(k);
                // Values are compared as strings, so "10" and "10.0" count as different entries.
                if (am.getString("cty").equals(cty) && am.getString("fr").equals(fr)) {
                    SportGameMultiple.amount = am;
                    break;
                }
            }
            if (SportGameMultiple.amount == null) {
                for (int k = 0; k < SportGameMultiple.game.getJSONArray("am").length(); k++) {
                    JSONObject am = SportGameMultiple.game.getJSONArray("am").getJSONObject(k);
                    if (am.getString("cty").equals(SportGameMultiple.game.getString("amcty")) && am.getString("fr").equals(SportGameMultiple.game.getString("amfr"))) {
                        SportGameMultiple.amount = am;
                        break;
                    }
                }
                if (SportGameMultiple.amount == null) {
                    SportGameMultiple.amount = SportGameMultiple.game.getJSONArray("am").getJSONObject(0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Updates the amount row from the current selections. The single or multiple mode is read from
     * the form tab title, and the icon and both values come from getAmount.
     */
    public static void setAmount(Context context, FragmentActivity activity) {
        try {
            if (context != null && activity != null) {
                TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.bs_tl);
                if (tabLayout == null) {
                    return;
                }
                // When SportGameMultiple.amount is null this line throws, and the catch shows the
                // error toast.
                JSONObject am = getAmount(context, (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString().equals(context.getResources().getString(R.string.sport_game_single)) ? "1" : "2"), SportGameMultiple.amount.getString("cty"), SportGameMultiple.amount.getString("fr"));
                ImageView ic = ((ImageView) activity.findViewById(R.id.bs_am_fri));
                if (ic == null) {
                    return;
                }
                if (am != null) {
                    // Only cty 2 and cty 3 set an image. For any other cty the icon keeps its
                    // previous drawable but is still made visible.
                    switch (am.getInt("cty")) {
                        case 2:
                            ic.setImageResource(R.drawable.coin_v1);
                            break;
                        case 3:
                            ic.setImageResource(R.drawable.gem_v1);
                            break;
                    }
                    ic.setVisibility(View.VISIBLE);
                } else {
                    ic.setVisibility(View.GONE);
                }
                TextView fr = ((TextView) activity.findViewById(R.id.bs_am_fr));
                if (fr == null) {
                    return;
                }
                // Shows "-" when getAmount returned null, which happens with no selections or, in
                // single mode, with selections of mixed cty.
                fr.setText(am != null ? Util.format(am.getDouble("fr")) : "-");
                ic = ((ImageView) activity.findViewById(R.id.bs_am_rei));
                if (ic == null) {
                    return;
                }
                if (am != null) {
                    switch (am.getInt("cty")) {
                        case 2:
                            ic.setImageResource(R.drawable.coin_v1);
                            break;
                        case 3:
                            ic.setImageResource(R.drawable.gem_v1);
                            break;
                    }
                    ic.setVisibility(View.VISIBLE);
                } else {
                    ic.setVisibility(View.GONE);
                }
                TextView re = ((TextView) activity.findViewById(R.id.bs_am_re));
                if (re == null) {
                    return;
                }
                // The "re" value is formatted the same way as "fr".
                re.setText(am != null ? Util.format(am.getDouble("re")) : "-");
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Set Amount - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Builds the totals shown in the amount row as a JSON object with "cty", "fr" and "re"
     * strings, or returns null when there is nothing to show or an input is missing.
     */
    private static JSONObject getAmount(Context context, String ty, String cty, String fr) {
        try {
            if (context != null && !Util.isNull(ty) && !Util.isNull(cty) && !Util.isNull(fr)) {
                JSONObject amount = new JSONObject();
                // Single mode adds the entries' own stakes and returns, ignoring the cty and fr
                // arguments.
                if (ty.equals("1")) {
                    String ct = "";
                    double fu = 0;
                    double re = 0;
                    for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                        JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                        // The first entry fixes the currency, and any later entry with a different
                        // "cty" makes the whole result null.
                        if (Util.isNull(ct)) {
                            ct = match.getString("cty");
                        }
                        if (!ct.equals(match.getString("cty"))) {
                            return null;
                        }
                        fu = fu + match.getDouble("fr");
                        // With fr 10 at ra 1.5 and fr 20 at ra 2, fu becomes 30 and re becomes 15
                        // + 40 = 55.
                        re = re + match.getDouble("fr") * match.getDouble("ra");
                    }
                    // An empty selection list leaves ct empty, so null is returned.
                    if (SportGameMultiple.matches.length() == 0) {
                        return null;
                    }
                    amount.put("cty", ct);
                    // Double.toString writes 30 as "30.0".
                    amount.put("fr", Double.toString(fu));
                    amount.put("re", Double.toString(re));
                } else {
                    // Multiple mode starts from the given fr and multiplies in the "ra" of each
                    // entry whose integer "ty" is not 4.
                    double rate = Double.parseDouble(fr);
                    for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                        JSONObject match = matches.getJSONObject(i);
                        if (match.getInt("ty") != 4) {
                            rate = rate * match.getDouble("ra");
                        }
                    }
                    // An unchanged value gives null. That covers an empty list, a list made only
                    // of ty-4 entries and ra values whose product is exactly 1.
                    if (rate == Double.parseDouble(fr)) {
                        return null;
                    }
                    // The result is capped per cty: mareco for 2 and marege for 3, other values
                    // are left uncapped. fr 10 with ra 2.5 and 3 gives 75, which becomes 50 when
                    // mareco is 50. A non-numeric cty throws, which yields null.
                    switch (Integer.parseInt(cty)) {
                        case 2:
                            if (rate <= SportGameMultiple.game.getDouble("mareco")) {
                                break;
                            } else {
                                rate = SportGameMultiple.game.getDouble("mareco");
                                break;
                            }
                        case 3:
                            if (rate <= SportGameMultiple.game.getDouble("marege")) {
                                break;
                            } else {
                                rate = SportGameMultiple.game.getDouble("marege");
                                break;
                            }
                    }
                    amount.put("cty", cty);
                    amount.put("fr", fr);
                    amount.put("re", Double.toString(rate));
                }
                return amount;
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Get Amount - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
        // Reached when an input fails the checks or after an exception.
        return null;
    }

    /**
     * Returns the possible reward as a string. Single mode uses fr times the sum of all "ra"
     * values, and multiple mode uses fr times the product of the non-ty-4 values, capped like
     * getAmount. Bad input or an exception gives "0".
     */
    public static String getReward(Context context, String ty, String cty, String fr) {
        try {
            if (context != null && !Util.isNull(ty) && !Util.isNull(cty) && !Util.isNull(fr)) {
                if (ty.equals("1")) {
                    double rate = 0;
                    for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                        JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                        // ty-4 entries count in single mode. fr "10" with ra 1.5 and 2 gives
                        // "35.0", and an empty list gives "0.0".
                        rate = rate + match.getDouble("ra");
                    }
                    return Double.toString(Double.parseDouble(fr) * rate);
                } else {
                    double rate = 1;
                    for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                        JSONObject match = matches.getJSONObject(i);
                        if (match.getInt("ty") != 4) {
                            rate = rate * match.getDouble("ra");
                        }
                    }
                    // A product of exactly 1, as with no entries or only ty-4 ones, gives "0".
                    if (rate == 1) {
                        return "0";
                    } else {
                        rate = Double.parseDouble(fr) * rate;
                        switch (Integer.parseInt(cty)) {
                            case 2:
                                if (rate <= SportGameMultiple.game.getDouble("mareco")) {
                                    return Double.toString(rate);
                                } else {
                                    return Double.toString(SportGameMultiple.game.getDouble("mareco"));
                                }
                            case 3:
                                if (rate <= SportGameMultiple.game.getDouble("marege")) {
                                    return Double.toString(rate);
                                } else {
                                    return Double.toString(SportGameMultiple.game.getDouble("marege"));
                                }
                            // A cty other than 2 or 3 leaves the reward uncapped.
                            default:
                                return Double.toString(rate);
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Get Reward - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
        return "0";
    }

    /**
     * Returns fr times the "ra" of the first selection whose sp, mid, ty and pe all match. With no
     * match the rate stays 0, so the result is "0.0", while bad input gives "0".
     */
    public static String getRewardMatch(Context context, String sp, String mid, String ty, String pe, String fr) {
        try {
            if (context != null && !Util.isNull(sp) && !Util.isNull(mid) && !Util.isNull(ty) && !Util.isNull(pe) && !Util.isNull(fr)) {
                double rate = 0;
                for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                    JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                    if (match.getString("sp").equals(sp) && match.getString("mid").equals(mid) && match.getString("ty").equals(ty) && match.getString("pe").equals(pe)) {
                        rate = match.getDouble("ra");
                        break;
                    }
                }
                // fr "20" with a matched ra of 1.75 gives "35.0".
                return Double.toString(Double.parseDouble(fr) * rate);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Get Reward - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
        return "0";
    }

    /**
     * Sets the go button text for the current selections and the sheet state, and may open the
     * sheet. It reads all its views through the activity, so it does nothing while they are
     * missing.
     */
    public static void setButton(Context context, FragmentActivity activity) {
        try {
            if (context != null && activity != null) {
                Button go = (Button) activity.findViewById(R.id.bs_bu);
                if (go == null) {
                    return;
                }
                // The amount row is shown by default and is hidden only in the collapsed branch
                // with no selections.
                activity.findViewById(R.id.bs_am).setVisibility(View.VISIBLE);
                // BottomSheetBehavior.from throws if the view does not have that behavior, which
                // this catch absorbs.
                BottomSheetBehavior b = BottomSheetBehavior.from((RelativeLayout) activity.findViewById(R.id.bs));
                if (b.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    if (SportGameMultiple.matches.length() == 0) {
                        go.setText(context.getResources().getString(R.string.sport_game_multiple_text1).replaceAll("minMaxCount", SportGameMultiple.game.getInt("mic") == SportGameMultiple.game.getInt("mac") ? SportGameMultiple.game.getString("mic") : SportGameMultiple.game.getString("mic") + "+"));
                        activity.findViewById(R.id.bs_am).setVisibility(View.GONE);
                    } else {
                        // Reaching exactly mac selections while flag is "0" opens the sheet. With
                        // mac 4, the fourth selection does it, unless the sheet has just been
                        // collapsed.
                        if (flag.equals("0") && SportGameMultiple.matches.length() == SportGameMultiple.game.getInt("mac")) {
                            b.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            // At least mic selections show text5 with the count. Fewer show text2
                            // with the count, minMaxCount and the min-count error on a second
                            // line, rendered through Html.fromHtml.
                            if (SportGameMultiple.matches.length() >= SportGameMultiple.game.getInt("mic")) {
                                go.setText(Html.fromHtml(context.getResources().getString(R.string.sport_game_multiple_text5).replaceAll("count", Integer.toString(SportGameMultiple.matches.length()))));
                            } else {
                                go.setText(Html.fromHtml(context.getResources().getString(R.string.sport_game_multiple_text2).replaceAll("count", Integer.toString(SportGameMultiple.matches.length())).replaceAll("minMaxCount", SportGameMultiple.game.getInt("mic") == SportGameMultiple.game.getInt("mac") ? SportGameMultiple.game.getString("mic") : SportGameMultiple.game.getString("mic") + "+") + "<br><font color='#444444'>" + context.getResources().getString(R.string.sport_game_multiple_errorMinCount) + "</font>"));
                            }
                        }
                    }
                    // The "2" mark from a collapse lasts for one call of this method, after which
                    // automatic opening is allowed again.
                    if (flag.equals("2")) {
                        flag = "0";
                    }
                } else {
                    // While expanded, the label depends on what the selected form tab would
                    // submit, using the same ty-4 filtering as the go button.
                    String ty = (((TabLayout) activity.findViewById(R.id.bs_tl)).getTabAt(((TabLayout) activity.findViewById(R.id.bs_tl)).getSelectedTabPosition()).getText().toString().equals(context.getResources().getString(R.string.sport_game_single)) ? "1" : "2");
                    JSONArray fo = null;
                    if (ty.equals("2")) {
                        fo = new JSONArray();
                        for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                            JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                            if (match.getInt("ty") != 4) {
                                fo.put(fo.length(), match);
                            }
                        }
                    } else {
                        fo = SportGameMultiple.matches;
                    }
                    if (fo.length() == 0) {
                        go.setText(context.getResources().getString(R.string.sport_game_multiple_text1).replaceAll("minMaxCount", SportGameMultiple.game.getInt("mic") == SportGameMultiple.game.getInt("mac") ? SportGameMultiple.game.getString("mic") : SportGameMultiple.game.getString("mic") + "+"));
                    } else {
                        // The submit label appears only when the filtered list is not empty.
                        go.setText(context.getResources().getString(R.string.submit));
                    }
                }
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Set Button - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Returns the first selection whose sp, mid, ty and pe match, or null. Android's
     * JSONObject.getString turns numbers into strings, so an integer ty of 2 matches "2".
     */
    public static JSONObject getMatch(Context context, String sp, String mid, String ty, String pe) {
        try {
            if (context != null && !Util.isNull(sp) && !Util.isNull(mid) && !Util.isNull(ty) && !Util.isNull(pe)) {
                for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
                    JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                    if (match.getString("sp").equals(sp) && match.getString("mid").equals(mid) && match.getString("ty").equals(ty) && match.getString("pe").equals(pe)) {
                        return match;
                    }
                }
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "131", "Get Match - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
        return null;
    }

    /**
     * Sends operation "16" with the chosen amount, the entry list as JSON text, ph and am, and
     * reacts to the reply. Short codes arrive as bare text and everything else as an object keyed
     * "s".
     */
    private void addMultiple(String fo, String ph, String am) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "16");
            parameters.put("cty", SportGameMultiple.amount.getString("cty"));
            parameters.put("fr", SportGameMultiple.amount.getString("fr"));
            parameters.put("fo", fo);
            parameters.put("ph", ph);
            parameters.put("am", am);
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    Button go = (Button) SportGameMultiple.this.view.findViewById(R.id.bs_bu);
                    try {
                        // The loading dialog is dismissed before any branch runs, so every reply
                        // ends the modal state.
                        dialog.dismiss();
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                go.setText(getResources().getString(R.string.retry));
                                go.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Network");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                go.setText(getResources().getString(R.string.retry));
                                go.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Server");
                            }
                        } else {
                            // Plain status codes come back as raw text, everything else as a JSON object
                            switch (response.trim()) {
                                case "0": {
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error");
                                    break;
                                }
                                // Code "2" pops this screen, then opens Connect with "in" set to
                                // "2".
                                case "2": {
                                    go.setEnabled(true);
                                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the
                                    // entry named "SportGameMultiple" is removed along with
                                    // everything above it.
                                    getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                    Bundle arguments = new Bundle();
                                    arguments.putString("in", "2");
                                    Connect fragment = new Connect();
                                    fragment.setArguments(arguments);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Connect");
                                    break;
                                }
                                case "3": {
                                    Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Security");
                                    break;
                                }
                                // Code "4" shows the duplicate message in a non-cancelable alert
                                // and leaves the button set to retry.
                                case "4": {
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_errorDuplicate)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Duplicate");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Duplicate - Error: " + e.getMessage());
                                                } catch (Exception e1) {

                                                }
                                            }
                                        }
                                    }).show();
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    break;
                                }
                                default: {
                                    // Text that is not one of the bare codes must be a JSON
                                    // object. Anything else ends in the catch below, which shows
                                    // retry.
                                    final JSONObject jo = new JSONObject(response.trim());
                                    switch (jo.getString("s")) {
                                        // Success waits for OK. Then this screen is popped, the
                                        // drawer menu item is set, the list page opens in
                                        // SiteWebView and Drawer.get refreshes the drawer.
                                        case "1": {
                                            go.setEnabled(true);
                                            jo.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_successMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                                        Drawer.setMenu(getActivity(), R.id.qme_sp_tl);
                                                        Bundle arguments = new Bundle();
                                                        arguments.putString("url", "/sport/ticket/list/");
                                                        SiteWebView fragment = new SiteWebView();
                                                        fragment.setArguments(arguments);
                                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                        Drawer.get(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Success Active");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Success Active - Error: " + e.getMessage());
                                                        } catch (Exception e1) {

                                                        }
                                                    }
                                                }
                                            }).show();
                                            break;
                                        }
                                        case "2": {
                                            go.setEnabled(true);
                                            getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("in", "2");
                                            Connect fragment = new Connect();
                                            fragment.setArguments(arguments);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Connect");
                                            break;
                                        }
                                        // Code "3" is handled exactly like code "2".
                                        case "3": {
                                            go.setEnabled(true);
                                            getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("in", "2");
                                            Connect fragment = new Connect();
                                            fragment.setArguments(arguments);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Connect");
                                            break;
                                        }
                                        case "4": {
                                            Toast toast = Toast.makeText(getContext(), R.string.sport_errorGame, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            go.setText(getResources().getString(R.string.retry));
                                            go.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Game");
                                            break;
                                        }
                                        case "5": {
                                            Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            go.setText(getResources().getString(R.string.retry));
                                            go.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Security");
                                            break;
                                        }
                                        // Code "7" opens the same error dialog type, "2", as the
                                        // local photocol check.
                                        case "7": {
                                            go.setText(getResources().getString(R.string.retry));
                                            go.setEnabled(true);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("ty", "2");
                                            SportGameErrorDialogFragment fragment = new SportGameErrorDialogFragment();
                                            fragment.setArguments(arguments);
                                            fragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Photocol");
                                            break;
                                        }
                                        // Code "8" opens the error dialog with ty "5".
                                        case "8": {
                                            go.setText(getResources().getString(R.string.retry));
                                            go.setEnabled(true);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("ty", "5");
                                            SportGameErrorDialogFragment fragment = new SportGameErrorDialogFragment();
                                            fragment.setArguments(arguments);
                                            fragment.show(getActivity().getSupportFragmentManager(), "SportGameErrorDialogFragment");
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Amount");
                                            break;
                                        }
                                        // Code "9" reads the "tid" of the first "da" element and
                                        // offers three choices. In the message, costType is
                                        // replaced with Util.getAmountType for the current cty.
                                        case "9": {
                                            go.setEnabled(true);
                                            final String tid = jo.getJSONArray("da").getJSONObject(0).getString("tid");
                                            new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), SportGameMultiple.amount.getString("cty")))).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                        getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                                        // A versionName ending in "-S", or an "act" value
                                                        // other than "0", opens the gateway page for this
                                                        // tid. Otherwise the amount list page opens.
                                                        if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !jo.getString("act").equals("0")) {
                                                            Bundle arguments = new Bundle();
                                                            arguments.putString("url", "/ga/?eidty=1&eidsty=" + Integer.toString(3) + "&eid=" + tid);
                                                            SiteWebView fragment = new SiteWebView();
                                                            fragment.setArguments(arguments);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack("Gateway").commitAllowingStateLoss();
                                                        } else {
                                                            Bundle arguments = new Bundle();
                                                            arguments.putString("url", "/amount/list/");
                                                            SiteWebView fragment = new SiteWebView();
                                                            fragment.setArguments(arguments);
                                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                        }
                                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Error: " + e.getMessage());
                                                        } catch (Exception e1) {

                                                        }
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        // Edit calls delete with flag "0", which removes the
                                                        // submitted record and keeps the selections so they
                                                        // can be changed.
                                                        delete("", tid, dialog, "0");
                                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Edit Form");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Edit Form - Error: " + e.getMessage());
                                                        } catch (Exception e1) {

                                                        }
                                                    }
                                                }
                                            }).setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        // Delete calls delete with flag "1", which also
                                                        // clears the selections and leaves the screen.
                                                        delete("", tid, dialog, "1");
                                                        new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Delete Form");
                                                    } catch (Exception e) {
                                                        try {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Delete Form - Error: " + e.getMessage());
                                                        } catch (Exception e1) {

                                                        }
                                                    }
                                                }
                                            }).show();
                                            break;
                                        }
                                        // Code "10" goes straight to the list page without an
                                        // alert and without the Drawer.get refresh used on
                                        // success.
                                        case "10": {
                                            go.setEnabled(true);
                                            jo.getJSONArray("da").getJSONObject(0).getString("tid");
                                            getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                            Drawer.setMenu(getActivity(), R.id.qme_sp_tl);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("url", "/sport/ticket/list/");
                                            SiteWebView fragment = new SiteWebView();
                                            fragment.setArguments(arguments);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Success Inactive");
                                            break;
                                        }
                                        // Code "11" pops this screen and opens the amount list
                                        // page.
                                        case "11": {
                                            go.setEnabled(true);
                                            getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                            Bundle arguments = new Bundle();
                                            arguments.putString("url", "/amount/list/");
                                            SiteWebView fragment = new SiteWebView();
                                            fragment.setArguments(arguments);
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Amount List");
                                            break;
                                        }
                                        // Unknown "s" values only switch the button to retry.
                                        default: {
                                            go.setText(getResources().getString(R.string.retry));
                                            go.setEnabled(true);
                                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error");
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the reply cannot be parsed or a view or resource lookup
                        // fails. Like the other failure branches it leaves the button showing
                        // retry and enabled.
                        try {
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Volley transport failures dismiss the loading dialog and show the network or
                // server message, chosen by Network.isOnline.
                public void onErrorResponse(VolleyError error) {
                    Button go = (Button) SportGameMultiple.this.view.findViewById(R.id.bs_bu);
                    try {
                        dialog.dismiss();
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Network");
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }

            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Goes into the same queue as the fetch, so onStop cancels it as well.
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Sends operation "17" with only the entry list, ph and the version code. No amount fields are
     * sent, because in single mode each entry carries its own.
     */
    private void addSingle(String fo, String ph) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "17");
            parameters.put("fo", fo);
            parameters.put("ph", ph);
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    Button go = (Button) SportGameMultiple.this.view.findViewById(R.id.bs_bu);
                    try {
                        dialog.dismiss();
                        // The same bare-reply failure test as the fetch and addMultiple.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                go.setText(getResources().getString(R.string.retry));
                                go.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Network");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                go.setText(getResources().getString(R.string.retry));
                                go.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Server");
                            }
                        } else {
                            // This method has no bare-code switch, so any non-JSON reply other
                            // than the failure cases ends in the catch below and shows retry.
                            final JSONObject jo = new JSONObject(response.trim());
                            switch (jo.getString("s")) {
                                case "1": {
                                    go.setEnabled(true);
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_successMessage)).setCancelable(false).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                                Drawer.setMenu(getActivity(), R.id.qme_sp_tl);
                                                Bundle arguments = new Bundle();
                                                arguments.putString("url", "/sport/ticket/list/");
                                                SiteWebView fragment = new SiteWebView();
                                                fragment.setArguments(arguments);
                                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                Drawer.get(getContext(), getActivity());
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Success Active");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Success Active - Error: " + e.getMessage());
                                                } catch (Exception e1) {

                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                }
                                case "2": {
                                    go.setEnabled(true);
                                    getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                    Bundle arguments = new Bundle();
                                    arguments.putString("in", "2");
                                    Connect fragment = new Connect();
                                    fragment.setArguments(arguments);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Connect");
                                    break;
                                }
                                // Code "3" is handled exactly like code "2".
                                case "3": {
                                    go.setEnabled(true);
                                    getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                    Bundle arguments = new Bundle();
                                    arguments.putString("in", "2");
                                    Connect fragment = new Connect();
                                    fragment.setArguments(arguments);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment, "Connect").addToBackStack("Connect").commitAllowingStateLoss();
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Connect");
                                    break;
                                }
                                case "4": {
                                    Toast toast = Toast.makeText(getContext(), R.string.errorSecurity, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Security");
                                    break;
                                }
                                // Code "5" shows the matches error string and leaves the button on
                                // retry.
                                case "5": {
                                    Toast toast = Toast.makeText(getContext(), R.string.sport_game_multiple_errorMatches, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Matches");
                                    break;
                                }
                                // Code "6" is the gateway offer. Unlike addMultiple it uses the
                                // top-level "pid" rather than a "tid" inside "da".
                                case "6": {
                                    go.setEnabled(true);
                                    new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(getContext(), SportGameMultiple.amount.getString("cty")))).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                                getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                                // The same version suffix and "act" test as in
                                                // addMultiple decides between the gateway page for
                                                // this pid and the amount list.
                                                if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !jo.getString("act").equals("0")) {
                                                    Bundle arguments = new Bundle();
                                                    arguments.putString("url", "/ga/?eidty=1&eidsty=" + Integer.toString(4) + "&eid=" + jo.getString("pid"));
                                                    SiteWebView fragment = new SiteWebView();
                                                    fragment.setArguments(arguments);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack("Gateway").commitAllowingStateLoss();
                                                } else {
                                                    Bundle arguments = new Bundle();
                                                    arguments.putString("url", "/amount/list/");
                                                    SiteWebView fragment = new SiteWebView();
                                                    fragment.setArguments(arguments);
                                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                                                }
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Error: " + e.getMessage());
                                                } catch (Exception e1) {

                                                }
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.edit), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Here pid is passed and tid is left empty, the
                                                // reverse of the addMultiple calls.
                                                delete(jo.getString("pid"), "", dialog, "0");
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Edit Form");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Edit Form - Error: " + e.getMessage());
                                                } catch (Exception e1) {

                                                }
                                            }
                                        }
                                    }).setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                delete(jo.getString("pid"), "", dialog, "1");
                                                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Delete Form");
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Gateway - Delete Form - Error: " + e.getMessage());
                                                } catch (Exception e1) {

                                                }
                                            }
                                        }
                                    }).show();
                                    break;
                                }
                                default: {
                                    go.setText(getResources().getString(R.string.retry));
                                    go.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error");
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        try {
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    Button go = (Button) SportGameMultiple.this.view.findViewById(R.id.bs_bu);
                    try {
                        dialog.dismiss();
                        if (!Network.isOnline(getContext())) {
                            Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Network");
                        } else {
                            Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            go.setText(getResources().getString(R.string.retry));
                            go.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }

            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Add - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Sends operation "7" with pid, tid and st "2" to a different script than the game requests.
     * Callers fill exactly one of pid and tid.
     */
    private void delete(String pid, final String tid, final DialogInterface dialog, final String flag) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "7");
            parameters.put("pid", pid);
            parameters.put("tid", tid);
            parameters.put("st", "2");
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        switch (response.trim()) {
                            // Only the bare reply "1" counts as success. Anything else, including
                            // JSON, shows the error toast.
                            case "1": {
                                dialog.cancel();
                                if (flag.equals("1")) {
                                    // Flag "1" replaces the shared selections with a new empty
                                    // array and pops this screen inclusively. Flag "0" keeps both.
                                    SportGameMultiple.matches = new JSONArray();
                                    getActivity().getSupportFragmentManager().popBackStack("SportGameMultiple", 1);
                                }
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Success");
                                break;
                            }
                            default: {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Error");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Transport failures only show the generic error toast. The alert that called this
                // method is not touched.
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Error: " + e.getMessage());
                        } catch (Exception e1) {

                        }
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }

            };
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the shared queue, so onStop cancels a delete that is still pending.
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Delete - Error: " + e.getMessage());
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Builds one SportGameMultipleForm page per form tab, passing ty "1" for the single title and
     * "2" otherwise.
     */
    class Adapter2 extends FragmentStatePagerAdapter {

        Adapter2(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            try {
                // The page at a position takes the title of the tab at the same position. getCount
                // keeps the two counts equal.
                String flag = tabLayoutForm.getTabAt(position).getText().toString();
                Bundle arguments = new Bundle();
                if (flag.equals(getResources().getString(R.string.sport_game_single))) {
                    arguments.putString("ty", "1");
                } else {
                    arguments.putString("ty", "2");
                }
                SportGameMultipleForm fragment = new SportGameMultipleForm();
                fragment.setArguments(arguments);
                return fragment;
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
                } catch (Exception e1) {

                }
            }
            // Returned only after an exception.
            return null;
        }

        public int getCount() {
            // No pages exist before parse() has found the form tabs.
            return SportGameMultiple.this.tabLayoutForm == null ? 0 : SportGameMultiple.this.tabLayoutForm.getTabCount();
        }

        /**
         * Enables nested scrolling only for the NestedScrollView on the shown page, so only that
         * page's scrolling takes part in the bottom sheet's nested scrolling. Failures are
         * ignored.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            try {
                for (int i = 0; i < getCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    NestedScrollView nestedScrollView = view.findViewById(R.id.nsv);
                    if (nestedScrollView != null) {
                        nestedScrollView.setNestedScrollingEnabled(i == position);
                    }
                }
                // Asks the pager to lay itself out again after the scrolling flags change.
                container.requestLayout();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds one SportGameMultiplePeriodListTab page per type tab, passing the current sport, the
     * type matching the tab title, its "pes" value and the selected date.
     */
    class Adapter1 extends FragmentStatePagerAdapter {

        Adapter1(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            try {
                JSONObject sport = null;
                // The sport is looked up on every call, so pages created after a sport change and
                // refetch use the new entry.
                for (int i = 0; i < SportGameMultiple.game.getJSONArray("sps").length(); i++) {
                    if (SportGameMultiple.game.getJSONArray("sps").getJSONObject(i).getString("ty").equals(SportGameMultiple.sport)) {
                        sport = SportGameMultiple.game.getJSONArray("sps").getJSONObject(i);
                        break;
                    }
                }
                JSONObject type = null;
                for (int i = 2; i <= 12; i++) {
                    // The type is found by comparing its "tyt" with the tab's title across ty2 to
                    // ty12. If two types share a title, the lower key wins.
                    if (SportGameMultiple.this.types.has("ty" + i) && SportGameMultiple.this.types.getJSONObject("ty" + i).getString("tyt").equals(SportGameMultiple.this.tabLayout.getTabAt(position).getText().toString())) {
                        type = SportGameMultiple.this.types.getJSONObject("ty" + i);
                        break;
                    }
                }
                // If either lookup fails, the method falls through and returns null.
                if (sport != null && type != null) {
                    Bundle arguments = new Bundle();
                    arguments.putString("sp", sport.getString("ty"));
                    arguments.putString("spt", sport.getString("na"));
                    arguments.putString("fty", type.getString("ty"));
                    arguments.putString("ftyt", type.getString("tyt"));
                    arguments.putString("pes", type.getString("pes"));
                    // The date comes from the dates entry at the current spinner position, so
                    // position 0 passes an empty "da".
                    arguments.putString("da", SportGameMultiple.this.dates.getJSONObject(SportGameMultiple.this.dateSpinner.getSelectedItemPosition()).getString("da"));
                    SportGameMultiplePeriodListTab fragment = new SportGameMultiplePeriodListTab();
                    fragment.setArguments(arguments);
                    return fragment;
                }
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "131", "Error: " + e.getMessage());
                } catch (Exception e1) {

                }
            }
            return null;
        }

        public int getCount() {
            // The page count follows the type tabs that parse() added, and is zero before the
            // first parse.
            return SportGameMultiple.this.tabLayout == null ? 0 : SportGameMultiple.this.tabLayout.getTabCount();
        }

    }

}
