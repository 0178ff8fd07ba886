/*
 * Shows a paged list of virtual tickets fetched by POST, filtered by the archive, type and
 * gameTypeParent arguments, and lets the user archive or unarchive one ticket or the whole list.
 * onViewCreated wires the header, adapter, scroll-to-bottom paging and retry button;
 * setMenuVisibility and onStart call update, which posts get, whose response fills or replaces the
 * adapter. The loading flag, pageNumber and one lazily built Volley queue are shared by every
 * request, and onStop cancels requests, clears rows and stops the Handler loops. For
 * gameTypeParent 4, a Handler either counts deadlines down each second (type "0") or polls live
 * scores every five seconds (type "1").
 */
package com.rensabex.xwin.virtual;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import androidx.fragment.app.DialogFragment;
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
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment needs an arguments Bundle holding "ar", "ty" and "gtyp" as strings, with "gtyp"
 * numeric; if any is missing or not parseable, onViewCreated falls into its catch, shows the error
 * toast and leaves the rest of the setup undone.
 */
public class VirtualTicketList extends Fragment {

    /**
     * Raw ArrayAdapter that actually holds Adapter1 rows of Item; it stays null until
     * onViewCreated runs, which is how setMenuVisibility tells that the view does not exist yet.
     */
    private ArrayAdapter adapter = null;
    /**
     * Header row above the list; get makes it visible only after a non-empty page arrives, and
     * never for type "0" with gameTypeParent 4.
     */
    private LinearLayout header = null;
    /**
     * Doubles as the empty-state and error message: get sets its text to the no-case or error
     * string when the list has no rows, and hides it once rows exist.
     */
    private Button retry = null;
    /**
     * Spinner shown by update and hidden by every completion path of get, so it stays visible
     * exactly while a page request is outstanding.
     */
    private AVLoadingIndicatorView progressBar = null;
    /**
     * Last page that returned rows, kept as a string; get adds one to it for the next request and
     * only advances it when a page is non-empty, so an empty page leaves it unchanged.
     */
    private String pageNumber = null;
    /**
     * One queue shared by page loads, archive calls and live-score polls; each of them creates it
     * on first use, and onStop cancels everything on it and drops it.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared only by get's response, error or failure paths (or by onStop);
     * while true, further update calls return at once, so two page loads never overlap.
     */
    private boolean loading = false;
    /**
     * Set by onStop when it cancelled a page load mid-flight, and consumed by onStart to restart
     * loading from page one.
     */
    private boolean reload = false;
    /**
     * Archive filter from the "ar" argument; "0" means the list offers archive actions and the
     * archive calls send "1", any other value flips both.
     */
    private String archive = null;
    /**
     * List kind from the "ty" argument; "0" hides the score column and archive buttons, "1" hides
     * the status column and enables live scores.
     */
    private String type = null;
    /**
     * Numeric string from "gtyp"; the value 4 switches the header layout, the bulk-archive
     * container and the two Handler loops.
     */
    private String gameTypeParent = null;
    /**
     * Drives the once-a-second deadline countdown; nulled by onStop so a running tick does not
     * reschedule itself.
     */
    private Handler deadlineHandler = null;
    /**
     * Drives the five-second live-score poll; nulled by onStop so the loop stops.
     */
    private Handler liveScoreHandler = null;
    /**
     * The live-score loop calls liveScore only while this equals "1"; with the initial value the
     * poll stays on.
     */
    private String resume = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the fragment manager, not the inflater, attaches the returned view to
        // the container.
        return inflater.inflate(R.layout.virtual_ticket_list, container, false);
    }

    /**
     * Reads the arguments, styles the header, sets up the bulk-archive control, adapter, paging,
     * retry and the optional Handler loops; it loads no data itself, leaving that to
     * setMenuVisibility or onStart.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        try {

            // getArguments returns null when no Bundle was set, and the following getString then
            // throws into the outer catch.
            Bundle bundle = getArguments();
            archive = bundle.getString("ar");
            type = bundle.getString("ty");
            gameTypeParent = bundle.getString("gtyp");

            // Loaded once here for the header views; Adapter1 loads its own copy for the rows.
            Typeface typeFace =  Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            header = view.findViewById(R.id.he);
            // Integer.parseInt throws on a non-numeric gameTypeParent, which aborts the whole
            // setup into the catch at the end.
            if(Integer.parseInt(gameTypeParent) != 4) {
                header.setBackgroundColor(Color.parseColor("#79b93f"));
            }

            TextView na = view.findViewById(R.id.na);
            // For gameTypeParent 4 the header labels are blanked, but each still gets the typeface
            // so its layout stays the same.
            if(Integer.parseInt(gameTypeParent) == 4) {
                na.setText("");
            }
            na.setTypeface(typeFace);

            TextView co = view.findViewById(R.id.co);
            if(Integer.parseInt(gameTypeParent) == 4) {
                co.setText("");
            }
            co.setTypeface(typeFace);

            TextView sc = view.findViewById(R.id.sc);
            if(Integer.parseInt(gameTypeParent) == 4) {
                sc.setText("");
            }
            sc.setTypeface(typeFace);
            // INVISIBLE rather than GONE keeps the column's width, so the header lines up with
            // rows, whose score view uses the same type test.
            sc.setVisibility(type.equals("0")? View.INVISIBLE : View.VISIBLE);

            TextView st = view.findViewById(R.id.st);
            if(Integer.parseInt(gameTypeParent) == 4) {
                st.setText("");
            }
            st.setTypeface(typeFace);
            // Mirrors getView, which makes each row's status column INVISIBLE for type "1", so
            // header and rows keep the same columns.
            st.setVisibility(type.equals("1")? View.INVISIBLE : View.VISIBLE);

            // Two alternative bulk-archive containers exist in the layout; gameTypeParent picks
            // which one is used, and the other is left as the layout defines it.
            final RelativeLayout arpView = view.findViewById(Integer.parseInt(gameTypeParent) == 4? R.id.arp2 : R.id.arp1);

            // Bulk archive is offered only for type other than "0", the same rule the adapter
            // applies to the per-row archive button.
            if(!type.equals("0")) {
                arpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // Asks for confirmation first; the message matches the direction,
                            // archiving when archive is "0" and unarchiving otherwise.
                            new AlertDialog.Builder(getContext()).
                                    setMessage(getResources().getString(archive.equals("0") ? R.string.archiveAllMessage : R.string.unarchiveAllMessage)).
                                    setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Looks up the same container again from the
                                            // fragment's view so the dialog callback works on the
                                            // current view instance.
                                            final RelativeLayout arpView = view.findViewById(Integer.parseInt(gameTypeParent) == 4? R.id.arp2 : R.id.arp1);

                                            try {

                                                dialog.dismiss();

                                                // The enabled state acts as an in-flight guard: a
                                                // second confirmed tap while a request is running is
                                                // ignored, and every failure path below or in
                                                // archiveUnarchive enables it again.
                                                if(!arpView.isEnabled()) {
                                                    return;
                                                }

                                                arpView.setEnabled(false);

                                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive");

                                                // Checks connectivity before building a request so
                                                // an offline tap gives an immediate network toast
                                                // and the control is usable again at once.
                                                if(!Network.isOnline(getContext())) {

                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    arpView.setEnabled(true);

                                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");

                                                    return;
                                                }

                                                // Sends the bulk request; the response handlers in
                                                // archiveUnarchive take over showing the result and
                                                // re-enabling the control on failure.
                                                archiveUnarchive(arpView);

                                            } catch (Exception e) {

                                                // Any failure after the control was disabled
                                                // re-enables it, so the button is not left stuck.
                                                try {

                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    arpView.setEnabled(true);

                                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                                                } catch (Exception ew) {}
                                            }
                                        }
                                    }).
                                    setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {

                                                // Cancel only closes the dialog and records the
                                                // choice; nothing is sent.
                                                dialog.cancel();

                                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Cancel");

                                            } catch (Exception e) {

                                                try {

                                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Cancel - Error: " + e.getMessage());

                                                } catch (Exception ew) {}
                                            }
                                        }
                                    }).
                                    show();

                        } catch (Exception e) {

                            // Catches failures while building or showing the dialog, such as the
                            // fragment being detached when getResources is called.
                            try {

                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                            } catch (Exception ew) {}
                        }
                    }
                });

                // The icon is chosen by archive, and it is shown only when archive is "0"; the
                // text view is looked up by one fixed id whichever container was picked.
                ImageView ar = view.findViewById(Integer.parseInt(gameTypeParent) == 4? R.id.ar2 : R.id.ar1);
                ar.setImageResource(archive.equals("0")? R.drawable.archive_all_v1 : R.drawable.unarchive_all_v1);
                ar.setVisibility(archive.equals("0")? View.VISIBLE : View.INVISIBLE);

                TextView art = view.findViewById(R.id.art2);
                art.setText(archive.equals("0")? R.string.archiveAll : R.string.unarchiveAll);
                art.setTypeface(typeFace);

                // Made visible explicitly because the else branch and the layout may leave it
                // hidden.
                arpView.setVisibility(View.VISIBLE);

            } else {
                arpView.setVisibility(View.GONE);
            }

            // Starts empty; the activity's fragment manager lets row clicks replace the main
            // container with the ticket page.
            adapter = new Adapter1(getContext(), getActivity().getSupportFragmentManager(), new ArrayList());

            CustomGridView li = view.findViewById(R.id.li);
            li.setInteractive(true);
            li.setAdapter(adapter);
            // Reaching the bottom asks for the next page with flag "0"; update's loading guard
            // drops repeated scroll events while a page is still loading.
            li.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry always reloads from page one, replacing whatever rows exist.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update("1");
                }
            });

            // The countdown only runs for gameTypeParent 4 lists of type "0"; any earlier Handler
            // is cleared first so a recreated view never runs two loops.
            if(Integer.parseInt(gameTypeParent) == 4 && type.equals("0")) {

                if(deadlineHandler != null) {
                    deadlineHandler.removeCallbacksAndMessages(null);
                    deadlineHandler = null;
                }

                deadlineHandler = new Handler();
                // Each tick takes 1000 from every row's deadline and redraws; for example a row at
                // 65000 reads 62000 after three ticks. Rows added later start from their own
                // server value.
                deadlineHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // Adapter1 builds rows from the list it was given, so changing the
                            // Item objects here is visible on notifyDataSetChanged.
                            for(int i = 0; i < adapter.getCount(); i++) {

                                Item item = ((Item) adapter.getItem(i));
                                item.setDeadline((long)(item.getDeadline() - 1000));
                            }

                            adapter.notifyDataSetChanged();

                        } catch(Exception e) {}

                        // onStop removes pending posts and nulls the field; this check stops a
                        // tick that was already running from posting the next one.
                        if(deadlineHandler == null) return;
                        deadlineHandler.postDelayed(this, 1000);
                    }

                }, 1000);
            }

            // Live polling only runs for gameTypeParent 4 lists of type "1", again clearing any
            // earlier Handler first.
            if(Integer.parseInt(gameTypeParent) == 4 && type.equals("1")) {

                if(liveScoreHandler != null) {
                    liveScoreHandler.removeCallbacksAndMessages(null);
                    liveScoreHandler = null;
                }

                liveScoreHandler = new Handler();
                // Every five seconds liveScore sends one request per unfinished row; the catch
                // keeps one failed pass from ending the loop.
                liveScoreHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            if(resume.equals("1")) {
                                liveScore();
                            }

                        } catch(Exception e) {}

                        // Same stop condition as the countdown: once onStop nulls the field, no
                        // further pass is scheduled.
                        if(liveScoreHandler == null) return;
                        liveScoreHandler.postDelayed(this, 5000);
                    }

                }, 5000);
            }

        } catch(Exception e) {

            // Any setup failure shows a generic error toast and records the exception message; the
            // inner catch swallows failures of the toast itself, for example when the fragment has
            // no context.
            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * Treated as the signal that the page became visible; it starts a first load, or reloads when
     * onStop emptied the list while the fragment was away.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);

        if(visible) {

            try {

                // A null adapter means onViewCreated has not run yet, so the load is retried after
                // 100 ms instead of touching views that do not exist.
                if(adapter == null) {

                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update("1");
                        }
                    }, 100);

                } else {

                    // A list that already has rows is left alone, so switching back to a page does
                    // not refetch it.
                    if(adapter.getCount() == 0) {
                        update("1");
                    }
                }

            } catch(Exception e) {}
        }
    }

    /**
     * Restarts a load that onStop cut off; when no load was running, the emptied list is refilled
     * by setMenuVisibility instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (reload) {
            reload = false;
            update("1");
        }
    }

    /**
     * Cancels outstanding work on stop so no callback updates views after the fragment is hidden,
     * and clears rows so fresh data is fetched on return.
     */
    @Override
    public void onStop() {

        super.onStop();

        try {

            if(adapter != null) {
                // Emptying the adapter also makes setMenuVisibility and the Handler loops see zero
                // rows.
                adapter.clear();
            }

            if(requestQueue != null) {

                // A filter that accepts every request cancels page loads, archive calls and
                // live-score polls alike; Volley then delivers no response for any of them.
                requestQueue.cancelAll(new RequestQueue.RequestFilter(){
                    @Override
                    public boolean apply(Request<?> r) {
                        return true;
                    }
                });

                // Dropping the queue makes the next request build a new one.
                requestQueue = null;
                // Because the cancelled page load will never reach its listeners, loading is reset
                // here, otherwise every later update would return early; reload tells onStart to
                // start over.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }

            // Removing callbacks cancels pending ticks, and nulling the field stops a tick that is
            // already running from reposting itself.
            if(deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }

            if(liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }

        } catch(Exception e) {}
    }

    /**
     * flag "1" reloads from page one and "0" fetches the next page. It marks loading, places and
     * shows the spinner, hides retry, then posts get after 100 ms; loading stays true until get
     * finishes.
     */
    private void update(final String flag) {

        try {

            // Only one page load at a time: a call arriving while loading is true, including a
            // reload requested after an archive call, does nothing.
            if(loading) return;
            loading = true;

            // With rows already on screen, the spinner is pinned to the top for a reload and to
            // the bottom for a next-page load, with a 20-pixel margin; with no rows its layout
            // position is left as it is.
            if(adapter.getCount() > 0) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                if(flag.equals("1")) {

                    // The opposite rule is removed first because RelativeLayout keeps rules until
                    // removed, and a spinner aligned to both top and bottom would stretch or
                    // misplace.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 20, 0, 0);

                } else {

                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 0, 0, 20);
                }

                progressBar.setLayoutParams(layoutParams);
            }

            progressBar.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            (new Handler()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    get(flag);
                }
            }, 100);

        } catch(Exception e) {

            // Clears the guard so a failure here does not block every later load.
            loading = false;

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * Works out the page to request, builds the POST parameters, and sends one request whose
     * listeners update the rows, pageNumber, header and retry button and then clear loading.
     */
    private void get(final String flag) {

        try {

            // For flag "0" this is the last loaded page, so pageNumber "3" asks for page "4"; flag
            // "1" starts from "0" and asks for page "1".
            String currentPage = pageNumber;

            if(flag.equals("1")) {
                currentPage = "0";
            }

            final String nextPage = Integer.toString((Integer.parseInt(currentPage) + 1));

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "4");
            parameters.put("ar", archive);
            parameters.put("ty", type);
            parameters.put("gtyp", gameTypeParent);
            parameters.put("gc", "");
            parameters.put("pn", nextPage);
            // Reports the installed app's versionCode with every page request.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            // The listeners run on the main thread, which is why they touch views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, new String("https://203.0.113.10/android16/virtual_soccer_form.jsp"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        JSONArray jsonArray = null;

                        // A reply is treated as data only if Util.isNull does not flag it, it
                        // holds no DOCTYPE marker of an HTML page, and it is not the bare string
                        // "0"; everything else takes the error branch.
                        if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                            jsonArray = new JSONArray(response.trim());

                            ArrayList matches = new ArrayList();

                            for(int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                JSONObject jsObject = null;

                                // "fo" is optional; without it an empty object stands in, so every
                                // optional field below falls back to "" or 0. Only the first
                                // element of "fo" is read.
                                if(!jsonObject.has("fo")) {
                                    jsObject = new JSONObject();
                                } else {
                                    jsObject = jsonObject.getJSONArray("fo").getJSONObject(0);
                                }

                                // The argument order must match the Item constructor exactly; most
                                // parameters are String, so a swapped pair still compiles. The
                                // seventh argument, status, is always "".
                                Item m = new Item(
                                        jsonObject.getString("tid"),
                                        jsonObject.getString("tc"),
                                        jsonObject.getString("tyt"),
                                        jsonObject.getString("gc"),
                                        jsonObject.getString("ph"),
                                        jsonObject.getString("sc"),
                                        "",
                                        jsonObject.getString("st"),
                                        jsonObject.getString("stt"),
                                        jsonObject.getString("f"),
                                        jsObject.has("sp")? jsObject.getString("sp"): "",
                                        jsObject.has("spt")? jsObject.getString("spt"): "",
                                        jsObject.has("tp")? jsObject.getString("tp"): "",
                                        jsObject.has("mid")? jsObject.getString("mid"): "",
                                        jsObject.has("ty")? jsObject.getString("ty"): "",
                                        jsObject.has("tyt")? jsObject.getString("tyt"): "",
                                        jsObject.has("pe")? jsObject.getString("pe"): "",
                                        jsObject.has("pet")? jsObject.getString("pet"): "",
                                        jsObject.has("exty")? jsObject.getString("exty"): "",
                                        jsObject.has("extyt")? jsObject.getString("extyt"): "",
                                        jsObject.has("exva")? jsObject.getString("exva"): "",
                                        jsObject.has("ho")? jsObject.getString("ho"): "",
                                        jsObject.has("gu")? jsObject.getString("gu"): "",
                                        jsObject.has("dat") ? (long) (jsObject.getLong("dat") - Util.getGMT()) : 0,
                                        jsObject.has("st") && jsObject.getString("st").equals("5")? jsObject.getString("stt"): "",
                                        jsObject.has("st") && jsObject.getString("st").equals("5") && jsObject.has("res")? (JSONObject) jsObject.getJSONObject("res"): (JSONObject) (new JSONObject())
                                );

                                matches.add(m);
                            }

                            // An empty page on a reload still clears the old rows; the no-case
                            // message appears only if nothing is left, otherwise the list has
                            // simply reached its end and pageNumber stays put.
                            if(matches.size() == 0) {

                                if(flag.equals("1")) {
                                    adapter.clear();
                                }

                                if(adapter.getCount() == 0) {

                                    retry.setText(R.string.noCase);
                                    retry.setVisibility(View.VISIBLE);

                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "No Case");

                                } else {

                                    retry.setVisibility(View.GONE);

                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "No More");
                                }

                            } else {

                                // On a reload the old rows are cleared before adding, so page one
                                // replaces the list instead of being appended to it.
                                if(flag.equals("1")) {
                                    adapter.clear();
                                }

                                // Advanced only when a page brought rows, so the next scroll asks
                                // for the page after this one.
                                pageNumber = nextPage;

                                adapter.addAll(matches);
                                adapter.notifyDataSetChanged();

                                retry.setVisibility(View.GONE);

                                // Hidden in one case only: type "0" with gameTypeParent 4. Every
                                // other combination shows the header once rows exist.
                                if(!type.equals("0") || Integer.parseInt(gameTypeParent) != 4) {
                                    header.setVisibility(View.VISIBLE);
                                }

                                (new DBHelper(getContext())).addTrack(getContext(), "90", (type.equals("0")? "Upcoming" : (type.equals("1")? "Running":"Finished")) + " - Page " + pageNumber);
                            }

                        } else {

                            // The error text depends on connectivity at the time of the reply: a
                            // server error when online, a network error when not.
                            int text = Network.isOnline(getContext())? R.string.error_server : R.string.error_network;

                            // With no rows the retry button carries the message so the user can
                            // try again; with rows a toast is used instead, leaving the loaded
                            // rows in place.
                            if(adapter.getCount() == 0) {

                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);

                            } else {

                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "" + (Network.isOnline(getContext())? "Error Server" : "Error Network"));
                        }

                    } catch (Exception e) {

                        // A parse failure, such as a missing required key in any row, is handled
                        // like a bad reply; the rows already parsed from this page are discarded.
                        try {

                            int text = Network.isOnline(getContext())? R.string.error_server : R.string.error_network;

                            if(adapter.getCount() == 0) {

                                retry.setText(text);
                                retry.setVisibility(View.VISIBLE);

                            } else {

                                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                retry.setVisibility(View.GONE);
                            }

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Error: " + e.getMessage());

                        } catch (Exception ew) {}
                    }

                    // Runs after both the success and error branches, so the spinner always hides
                    // and loading always clears once a reply arrives.
                    progressBar.setVisibility(View.GONE);

                    loading = false;
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Transport failures follow the same rule as a bad reply: a retry button with
                    // the message when empty, a toast when rows exist.
                    try {

                        int text = Network.isOnline(getContext())? R.string.error_server : R.string.error_network;

                        if(adapter.getCount() == 0) {

                            retry.setText(text);
                            retry.setVisibility(View.VISIBLE);

                        } else {

                            Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            retry.setVisibility(View.GONE);
                        }

                        (new DBHelper(getContext())).addTrack(getContext(), "90", "" + (Network.isOnline(getContext())? "Error Server" : "Error Network"));

                    } catch (Exception e) {

                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Error: " + e.getMessage());

                        } catch (Exception ew) {}
                    }

                    // As in onResponse, the guard is released whatever happened above.
                    progressBar.setVisibility(View.GONE);

                    loading = false;
                }
            }) {
                // Volley calls this to build the POST body; the parameters are converted by
                // Network.getParameters.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // The queue is created lazily because onStop may have dropped it.
            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // A retry count of -1 means Volley sends each request once without retrying, so a
            // failure goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } catch(Exception e) {

            // Failures before the request is queued, such as a null pageNumber in
            // Integer.parseInt, release the guard and hide the spinner here because no listener
            // will ever run.
            loading = false;
            if (progressBar != null) progressBar.setVisibility(View.GONE);

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * Sends one request that flips every ticket in the current list to the other archive state; on
     * success it reloads from page one, on any failure it toasts and enables arpView again.
     */
    private void archiveUnarchive(final RelativeLayout arpView) {

        try {

            final JSONObject parameters = new JSONObject();
            // Only the operation code and the target archive value are sent; the list's type and
            // gameTypeParent are not part of this request.
            parameters.put("on", "10");
            parameters.put("ar", archive.equals("0")? "1" : "0");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, new String("https://203.0.113.10/android16/virtual_soccer_form.jsp"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                            String code = response.trim();
                            // Only the exact reply "1" counts as success; any other non-empty
                            // reply takes the default branch.
                            switch(code) {

                                case "1":

                                    Toast toast = Toast.makeText(getContext(), archive.equals("0")? R.string.archivedAll : R.string.unarchivedAll, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    // The reload goes through update, so it is skipped if a page
                                    // load is already running.
                                    update("1");

                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Success");

                                    break;

                                default:

                                    toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    arpView.setEnabled(true);

                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error");

                                    break;
                            }

                        } else {

                            // Unlike the page load, failures here are always toasts because the
                            // list itself is unaffected.
                            Toast toast = Toast.makeText(getContext(), Network.isOnline(getContext())? R.string.error_server : R.string.error_network, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            arpView.setEnabled(true);

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "" + (Network.isOnline(getContext())? "Archive/Unarchive - Error Server" : "Archive/Unarchive - Error Network"));
                        }

                    } catch (Exception e) {

                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            arpView.setEnabled(true);

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                        } catch (Exception ew) {}
                    }
                }

            }, new Response.ErrorListener() {

                // A transport failure shows the generic error and re-enables the control so the
                // user can try again.
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        arpView.setEnabled(true);

                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error");

                    } catch (Exception e) {

                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            arpView.setEnabled(true);

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                        } catch (Exception ew) {}
                    }
                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Same single-attempt policy as the page load.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } catch(Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * Runs on each live-score tick and issues one request per row whose state is not "FT",
     * compared without case; finished rows are skipped.
     */
    private void liveScore() {

        try {

            for(int i = 0; i < adapter.getCount(); i++) {

                Item item = ((Item) adapter.getItem(i));

                if(!item.getState().equalsIgnoreCase("FT")) {
                    // Each match is fetched separately, so the number of requests per tick equals
                    // the number of unfinished rows.
                    liveScoreMatch(item);
                }
            }

        } catch(Exception e) {

            try {

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Live Score - Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * Fetches one match's JSON by GET from a path built from the item's sport and match id, and
     * writes the live fields back into that item.
     */
    private void liveScoreMatch(final Item item) {

        try {

            final JSONObject parameters = new JSONObject();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, new String("http://203.0.113.10/data16/virtual/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                            JSONObject jsonObject = new JSONObject(response.trim());

                            // A reply whose "st" is "0" leaves the row unchanged; any other value
                            // replaces its state, minute and result.
                            if(!jsonObject.getString("st").equals("0")) {

                                // The match id is added to the stored object so the result carries
                                // it along.
                                jsonObject.put("mid", item.getMatchId());

                                item.setState(jsonObject.getString("stt"));
                                // The minute gets a trailing apostrophe, so "mi" of "37" becomes
                                // 37'; a missing or null-like value gives "".
                                item.setMinute(jsonObject.has("mi") && !Util.isNull(jsonObject.getString("mi"))? (jsonObject.getString("mi") + "'"): "");
                                // The whole reply becomes the result, replacing what was parsed
                                // from "res" during the page load.
                                item.setResult(jsonObject);

                                adapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {

                        try {

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Live Score Match - Error: " + e.getMessage());

                        } catch (Exception ew) {}
                    }
                }

            }, new Response.ErrorListener() {

                // Poll failures are ignored; the next five-second tick tries again.
                @Override
                public void onErrorResponse(VolleyError error) {}

            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } catch(Exception e) {

            try {

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Live Score Match - Error: " + e.getMessage());

            } catch (Exception ew) {}
        }
    }

    /**
     * ArrayAdapter over the same list it keeps in arrayList; ArrayAdapter works on the list passed
     * to it, so addAll and clear on the adapter change arrayList too and getView reads current
     * rows.
     */
    class Adapter1 extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList = null;
        private Typeface typeFace = null;
        private FragmentManager fragmentManager = null;

        /**
         * The fragment manager is kept so row clicks can open the ticket page in the activity's
         * container.
         */
        Adapter1(Context context, FragmentManager fragmentManager, ArrayList<Item> items) {

            super(context, R.layout.virtual_ticket_list_item1, items);

            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragmentManager = fragmentManager;
            arrayList = items;
            typeFace =  Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Binds one row through a ViewHolder: name or teams, ticket code, score, status and the
         * per-row archive button; on any exception it shows an error toast and still returns the
         * view.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            try {

                ViewHolder viewHolder = null;

                // A new row is inflated only when there is no recycled view; its looked-up
                // children are stored in the tag so recycled rows skip the lookups.
                if(view == null){

                    // Inflates with a null parent, so the row uses the layout's own size settings
                    // without being attached.
                    view = layoutInflater.inflate(R.layout.virtual_ticket_list_item1, null);

                    viewHolder = new ViewHolder();

                    viewHolder.linearLayout = view.findViewById(R.id.ll);
                    viewHolder.gameName = view.findViewById(R.id.na);
                    viewHolder.teamNames = view.findViewById(R.id.tna);
                    viewHolder.ticketCode = view.findViewById(R.id.co);
                    viewHolder.score = view.findViewById(R.id.sc);
                    viewHolder.statusParent = view.findViewById(R.id.stp);
                    viewHolder.status = view.findViewById(R.id.st);
                    viewHolder.statusImage1Parent = view.findViewById(R.id.sti1p);
                    viewHolder.statusImage1 = view.findViewById(R.id.sti1);
                    viewHolder.statusImage2 = view.findViewById(R.id.sti2);
                    viewHolder.view = view.findViewById(R.id.vip);
                    viewHolder.archiveParent = view.findViewById(R.id.arp);
                    viewHolder.archive = view.findViewById(R.id.ar);

                    view.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // A final copy so the dialog callbacks below can reach this row's views.
                ViewHolder finalViewHolder = viewHolder;

                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getFlag().equals("1")? "#292929" : "#141414"));

                // Form statuses "1", "3" and "4" draw the row in the active colors; any other
                // value, including "2", uses the greyed color.
                boolean enabled = arrayList.get(position).getFormStatus().equals("1") || arrayList.get(position).getFormStatus().equals("3") || arrayList.get(position).getFormStatus().equals("4");

                // When host or guest is missing the row shows the type and game code on one line;
                // otherwise it shows host and guest on two lines through an HTML line break.
                if(Util.isNull(arrayList.get(position).getHost()) || Util.isNull(arrayList.get(position).getGuest())) {

                    String name = arrayList.get(position).getType() + " " + arrayList.get(position).getGameCode();

                    viewHolder.teamNames.setVisibility(View.GONE);

                    viewHolder.gameName.setText(name);
                    viewHolder.gameName.setTypeface(typeFace);
                    viewHolder.gameName.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#666666"));
                    viewHolder.gameName.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each clickable part opens the same ticket; the second argument
                            // becomes the page's "ac" value and is "1" only for form status "2".
                            viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getFormStatus().equals("2") ? "1" : "0");
                        }
                    });
                    viewHolder.gameName.setVisibility(View.VISIBLE);

                } else {

                    String teamNames = arrayList.get(position).getHost() + "<br>" + arrayList.get(position).getGuest();

                    viewHolder.gameName.setVisibility(View.GONE);

                    viewHolder.teamNames.setText(Html.fromHtml(teamNames));
                    viewHolder.teamNames.setTypeface(typeFace);
                    viewHolder.teamNames.setTextColor(Color.parseColor(enabled ? "#FFFFFF" : "#666666"));
                    viewHolder.teamNames.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getFormStatus().equals("2") ? "1" : "0");
                        }
                    });
                    viewHolder.teamNames.setVisibility(View.VISIBLE);
                }

                String code = "#" + arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(code);
                viewHolder.ticketCode.setTypeface(typeFace);
                viewHolder.ticketCode.setTextColor(Color.parseColor(enabled ? "#79b93f" : "#666666"));
                viewHolder.ticketCode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getFormStatus().equals("2") ? "1" : "0");
                    }
                });

                // Score is shown as score over the length of photocol; for example score "3" with
                // a five-character photocol gives "3/5". An empty score leaves the text blank.
                String score = !Util.isNull(arrayList.get(position).getScore()) ? (arrayList.get(position).getScore() + "/" + arrayList.get(position).getPhotocol().length()) : "";
                viewHolder.score.setText(score);
                viewHolder.score.setTypeface(typeFace);
                viewHolder.score.setTextColor(Color.parseColor(enabled ? "#79b93f" : "#666666"));
                // Same rule as the header: the score column keeps its space but is hidden for type
                // "0".
                viewHolder.score.setVisibility(type.equals("0") ? View.INVISIBLE : View.VISIBLE);

                if(!type.equals("1")) {

                    // The form status must be numeric here; a non-numeric value throws into the
                    // outer catch. Statuses 1 and 2 show an icon in the first slot, 3 and 4 a
                    // circle in the second, and any other shows the server's status text.
                    switch(Integer.parseInt(arrayList.get(position).getFormStatus())) {

                        case 1:

                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1.setBackgroundResource(R.drawable.active_v1);
                            viewHolder.statusImage1Parent.setVisibility(View.VISIBLE);
                            viewHolder.statusImage2.setVisibility(View.GONE);

                            break;

                        case 2:

                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1.setBackgroundResource(R.drawable.inactive_v1);
                            viewHolder.statusImage1Parent.setVisibility(View.VISIBLE);
                            viewHolder.statusImage2.setVisibility(View.GONE);

                            break;

                        case 3:

                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_3);
                            viewHolder.statusImage2.setVisibility(View.VISIBLE);

                            break;

                        case 4:

                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_4);
                            viewHolder.statusImage2.setVisibility(View.VISIBLE);

                            break;

                        default:

                            viewHolder.status.setText(arrayList.get(position).getFormStatusText());
                            viewHolder.status.setTypeface(typeFace);
                            viewHolder.status.setTextColor(Color.parseColor(enabled ? "#79b93f" : "#666666"));
                            viewHolder.status.setVisibility(View.VISIBLE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setVisibility(View.GONE);

                            break;
                    }

                    viewHolder.statusParent.setVisibility(View.VISIBLE);

                } else {
                    // For type "1" the status column keeps its space but is hidden, matching the
                    // header.
                    viewHolder.statusParent.setVisibility(View.INVISIBLE);
                }

                viewHolder.view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same target as the other click handlers, but the status is compared as a
                        // number, so a non-numeric form status throws inside this click.
                        viewTicket(arrayList.get(position).getTicketId(), Integer.parseInt(arrayList.get(position).getFormStatus()) == 2 ? "1" : "0");
                    }
                });

                // Per-row archive is offered only for type other than "0", matching the bulk
                // control in the header.
                if(!type.equals("0")) {

                    viewHolder.archiveParent.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {

                            try {

                                new AlertDialog.Builder(getContext()).
                                        setMessage(getResources().getString(archive.equals("0") ? R.string.archiveMessage : R.string.unarchiveMessage)).
                                        setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                try {

                                                    dialog.dismiss();

                                                    // The row's enabled state guards against a second
                                                    // confirmed tap while its request is running; each
                                                    // path in the adapter's archiveUnarchive enables it
                                                    // again.
                                                    if(!finalViewHolder.archiveParent.isEnabled()) {
                                                        return;
                                                    }

                                                    finalViewHolder.archiveParent.setEnabled(false);

                                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive");

                                                    if(!Network.isOnline(getContext())) {

                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();

                                                        finalViewHolder.archiveParent.setEnabled(true);

                                                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");

                                                        return;
                                                    }

                                                    // Resolves to the adapter's two-argument
                                                    // archiveUnarchive, not the fragment's bulk one,
                                                    // because Java looks up a method name in the
                                                    // innermost class that declares it.
                                                    archiveUnarchive(arrayList.get(position).getTicketId(), finalViewHolder.archiveParent);

                                                } catch (Exception e) {

                                                    try {

                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();

                                                        finalViewHolder.archiveParent.setEnabled(true);

                                                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                                                    } catch (Exception ew) {}
                                                }
                                            }
                                        }).
                                        setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                try {

                                                    dialog.cancel();

                                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Cancel");

                                                } catch (Exception e) {

                                                    try {

                                                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Cancel - Error: " + e.getMessage());

                                                    } catch (Exception ew) {}
                                                }
                                            }
                                        }).
                                        show();

                            } catch (Exception e) {

                                try {

                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                                } catch (Exception ew) {}
                            }
                        }
                    });

                    // The icon follows the direction: archive when the list shows unarchived
                    // tickets, unarchive otherwise.
                    viewHolder.archive.setImageResource(archive.equals("0") ? R.drawable.archive_v1 : R.drawable.unarchive_v1);
                    viewHolder.archiveParent.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.archiveParent.setVisibility(View.GONE);
                }

            } catch(Exception e) {

                try {

                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Get View - Error: " + e.getMessage());

                } catch (Exception ew) {}
            }

            return view;
        }

        /**
         * Opens a ticket page by replacing the activity's container with SiteWebView, passing the
         * ticket id and the auto-reload flag in a relative path; the back stack entry lets Back
         * return to this list.
         */
        private void viewTicket(String ticketId, String autoReload) {

            try {

                Bundle bundle = new Bundle();
                bundle.putString("url", "/virtual/ticket/?tid=" + ticketId + "&ac=" + autoReload);

                SiteWebView fragment = new SiteWebView();
                fragment.setArguments(bundle);

                // commitAllowingStateLoss avoids an exception when the activity has already saved
                // its state.
                fragmentManager.beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();

                // If a dialog fragment with this tag is showing, it is dismissed so the ticket
                // page is not hidden behind it.
                if(fragmentManager.findFragmentByTag("VirtualTicketListDialogFragment") != null) {
                    ((DialogFragment)fragmentManager.findFragmentByTag("VirtualTicketListDialogFragment")).dismiss();
                }

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Click Ticket");

            } catch(Exception e) {

                try {

                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Click Ticket - Error: " + e.getMessage());

                } catch (Exception ew) {}
            }
        }

        /**
         * Flips one ticket's archive state; on success it re-enables the row button and reloads
         * from page one, on any failure it toasts and re-enables the button.
         */
        private void archiveUnarchive(final String ticketId, final RelativeLayout archiveParent) {

            try {

                final JSONObject parameters = new JSONObject();
                parameters.put("on", "9");
                parameters.put("tid", ticketId);
                // The target value is the opposite of the list's filter, so archiving from a list
                // with archive "0" sends "1".
                parameters.put("ar", archive.equals("0")? "1" : "0");

                StringRequest stringRequest = new StringRequest(Request.Method.POST, new String("https://203.0.113.10/android16/virtual_soccer_form.jsp"), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                                String code = response.trim();
                                switch(code) {

                                    case "1":

                                        Toast toast = Toast.makeText(getContext(), archive.equals("0")? R.string.archived : R.string.unarchived, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        archiveParent.setEnabled(true);

                                        // Reloading removes the moved ticket from the current
                                        // list; it goes through the fragment's update, so it is
                                        // skipped while a page load is running.
                                        update("1");

                                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Success");

                                        break;

                                    default:

                                        toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                        archiveParent.setEnabled(true);

                                        (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error");

                                        break;
                                }

                            } else {

                                Toast toast = Toast.makeText(getContext(), Network.isOnline(getContext())? R.string.error_server : R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                archiveParent.setEnabled(true);

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "" + (Network.isOnline(getContext())? "Archive/Unarchive - Error Server" : "Archive/Unarchive - Error Network"));
                            }

                        } catch (Exception e) {

                            try {

                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                archiveParent.setEnabled(true);

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                            } catch (Exception ew) {}
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            archiveParent.setEnabled(true);

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error");

                        } catch (Exception e) {

                            try {

                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                archiveParent.setEnabled(true);

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                            } catch (Exception ew) {}
                        }
                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                if(requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                // Same single-attempt policy as the other requests.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);

            } catch(Exception e) {

                try {

                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());

                } catch (Exception ew) {}
            }
        }

        /**
         * Plain holder for a row's child views, filled once per inflated row and reused through
         * the view's tag.
         */
        class ViewHolder {

            LinearLayout linearLayout;
            TextView gameName;
            TextView teamNames;
            TextView ticketCode;
            TextView score;
            RelativeLayout statusParent;
            TextView status;
            RelativeLayout statusImage1Parent;
            ImageView statusImage1;
            ImageView statusImage2;
            RelativeLayout view;
            RelativeLayout archiveParent;
            ImageView archive;
        }
    }

    /**
     * One ticket row parsed from a page response; most fields are set once by the constructor,
     * while deadline, state, minute and result are changed by the countdown and live-score polls.
     */
    class Item {

        private String ticketId;
        private String ticketCode;
        private String type;
        private String gameCode;
        private String photocol;
        /**
         * The "0" default is always overwritten by the constructor.
         */
        private String score = "0";
        private String status;
        private String formStatus;
        private String formStatusText;
        private String flag;
        private String sport;
        private String sportText;
        private String totalPeriod;
        private String matchId;
        private String formType;
        private String formTypeText;
        private String period;
        private String periodText;
        private String extraType;
        private String extraTypeText;
        private String extraValue;
        private String host;
        private String guest;
        private long deadline;
        private String state;
        /**
         * Not a constructor parameter, so it is null until the first live-score reply for the
         * match sets it.
         */
        private String minute;
        /**
         * Starts as the "res" object or an empty one and is replaced by the whole live-score reply
         * when one arrives.
         */
        private JSONObject result;

        /**
         * Positional constructor whose order must match the call in get; most parameters are
         * Strings, so swapped arguments compile and only show up as wrong text on screen.
         */
        Item(String ticketId, String ticketCode, String type, String gameCode, String photocol, String score, String status, String formStatus, String formStatusText, String flag, String sport, String sportText, String totalPeriod, String matchId, String formType, String formTypeText, String period, String periodText, String extraType, String extraTypeText, String extraValue, String host, String guest, long deadline , String state, JSONObject result) {

            this.ticketId = ticketId;
            this.ticketCode = ticketCode;
            this.type = type;
            this.gameCode = gameCode;
            this.photocol = photocol;
            this.score = score;
            this.status = status;
            this.formStatus = formStatus;
            this.formStatusText = formStatusText;
            this.flag = flag;
            this.sport = sport;
            this.sportText = sportText;
            this.totalPeriod = totalPeriod;
            this.matchId = matchId;
            this.formType = formType;
            this.formTypeText = formTypeText;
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
        }

        public String getTicketId() {
            return this.ticketId;
        }

        public String getTicketCode() {
            return this.ticketCode;
        }

        public String getType() {
            return this.type;
        }

        public String getGameCode() {
            return this.gameCode;
        }

        public String getPhotocol() {
            return this.photocol;
        }

        public String getScore() {
            return this.score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getStatus() {
            return this.status;
        }

        public String getFormStatus() {
            return this.formStatus;
        }

        public String getFormStatusText() {
            return this.formStatusText;
        }

        public String getFlag() {
            return this.flag;
        }

        public String getSport() {
            return this.sport;
        }

        public String getSportText() {
            return this.sportText;
        }

        public String getTotalPeriod() {
            return this.totalPeriod;
        }

        public String getMatchId() {
            return this.matchId;
        }

        public String getFormType() {
            return this.formType;
        }

        public String getFormTypeText() {
            return this.formTypeText;
        }

        public String getPeriod() {
            return this.period;
        }

        public String getPeriodText() {
            return this.periodText;
        }

        public String getExtraType() {
            return this.extraType;
        }

        public String getExtraTypeText() {
            return this.extraTypeText;
        }

        public String getExtraValue() {
            return this.extraValue;
        }

        public String getHost() {
            return this.host;
        }

        public String getGuest() {
            return this.guest;
        }

        public long getDeadline() {
            return this.deadline;
        }

        /**
         * Called by the countdown Handler, which passes the current value minus 1000 each second.
         */
        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return this.state;
        }

        /**
         * Written by liveScoreMatch from the reply's "stt"; a value of "FT", in any case, stops
         * further polling for this row.
         */
        public void setState(String state) {
            this.state = state;
        }

        public String getMinute() {
            return this.minute;
        }

        /**
         * Holds the minute with its trailing apostrophe, or "" when the reply has none.
         */
        public void setMinute(String minute) {
            this.minute = minute;
        }

        public JSONObject getResult() {
            return this.result;
        }

        /**
         * Replaced wholesale by each live-score reply, with "mid" added to it.
         */
        public void setResult(JSONObject result) {
            this.result = result;
        }
    }
}
