/*
 * Shows a paged list of sport tickets in a fragment. Its arguments "ar", "ty" and "gtyp" set the
 * request filters, the header layout and which of two row adapters is used. Loading is started by
 * setMenuVisibility, a scroll to the bottom, the retry button or an archive action, each calling
 * update, which shows the spinner and posts get; get advances pageNumber, posts the filters and
 * turns the JSON reply into Item objects that are appended to, or replace, the adapter's list. The
 * loading flag and the shared Volley queue allow only one page request at a time, and onStop
 * clears the list, cancels every queued request and stops both timers. When gameTypeParent is 4, a
 * one-second timer counts deadlines down for type "0", and a five-second timer for type "1" polls
 * each unfinished match and swaps in its result, from which Adapter2 recomputes highlights and
 * score.
 */
package com.rensabex.xwin.sport;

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

import pl.droidsonroids.gif.GifImageView;

/**
 * All state lives in the fields below and in the adapter's list. Volley delivers responses on the
 * main thread and the Handlers are created there, so every callback here reads and writes these
 * fields from that one thread without locking.
 */
public class SportTicketList extends Fragment {
    /**
     * Copied from the arguments in onViewCreated and only compared as strings; gameTypeParent is
     * parsed with Integer.parseInt at each use, so a non-numeric value throws into whichever catch
     * surrounds that use.
     */
    private String archive, type, gameTypeParent;
    /**
     * Shown only after a non-empty page arrives, and then only unless type is "0" and
     * gameTypeParent is 4.
     */
    private LinearLayout header;
    /**
     * Either an Adapter1 or an Adapter2, both backed by the same ArrayList instance they keep as
     * their own arrayList field, so clear and addAll on the adapter change what getView reads.
     * Stays null until onViewCreated builds it, which setMenuVisibility checks for.
     */
    private ArrayAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Holds the last requested page as a decimal string. It starts null, so the first call to get
     * must use flag "1"; a flag "0" call before that fails to parse and ends in get's error toast.
     */
    private String pageNumber;
    /**
     * Created lazily by whichever request is sent first and shared by page loads, archive requests
     * and live-score polls. onStop cancels everything in it and sets it to null, so the next
     * request builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared only when a page response or error has been handled, when update
     * or get fail before sending, or in onStop; while true, further update calls are dropped.
     */
    private boolean loading = false;
    /**
     * Each Handler drives a self-reposting Runnable that reposts only while its field is non-null,
     * so removing callbacks and nulling the field together end the chain.
     */
    private Handler deadlineHandler = null, liveScoreHandler = null;
    /**
     * Checked by the live-score Runnable before each poll; polling happens only while it equals
     * "1".
     */
    private String resume = "1";

    /**
     * Inflates without attaching, since the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_ticket_list, container, false);
    }

    /**
     * Performs all setup in one try block: reads the arguments, styles the header, wires the
     * archive-all control, builds the adapter, hooks paging and retry, and starts the timers. Any
     * exception skips every later step, so a failure early on can leave adapter, progressBar and
     * retry unset, and only the error toast and a tracking entry result.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // When no arguments were set this is null and the next line throws, sending setup
            // straight to the catch at the bottom.
            final Bundle bundle = getArguments();
            this.archive = bundle.getString("ar");
            this.type = bundle.getString("ty");
            this.gameTypeParent = bundle.getString("gtyp");
            // Loaded once and applied to the header labels; each adapter loads its own copy for
            // the rows.
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            header = view.findViewById(R.id.he);
            // With gameTypeParent 4 the header background comes from the layout and the name,
            // code, score and status labels are blanked; any other value paints it yellow and
            // keeps the layout's label text.
            if (Integer.parseInt(gameTypeParent) != 4) header.setBackgroundColor(Color.parseColor("#FFCC00"));
            TextView name = view.findViewById(R.id.na);
            if (Integer.parseInt(gameTypeParent) == 4) name.setText("");
            name.setTypeface(typeface);
            TextView code = view.findViewById(R.id.co);
            if (Integer.parseInt(gameTypeParent) == 4) code.setText("");
            code.setTypeface(typeface);
            TextView score = view.findViewById(R.id.sc);
            if (Integer.parseInt(gameTypeParent) == 4) score.setText("");
            score.setTypeface(typeface);
            // INVISIBLE rather than GONE keeps the column's space, so the header stays aligned
            // with rows, which Adapter1 hides by the same type rule: score hidden for type "0",
            // status hidden for type "1".
            score.setVisibility(this.type.equals("0") ? View.INVISIBLE : View.VISIBLE);
            final TextView status = view.findViewById(R.id.st);
            if (Integer.parseInt(gameTypeParent) == 4) status.setText("");
            status.setTypeface(typeface);
            status.setVisibility(this.type.equals("1") ? View.INVISIBLE : View.VISIBLE);
            // The archive-all control has two layout ids, one used when gameTypeParent is 4 and
            // one otherwise; the same choice is repeated inside the confirmation callback and for
            // the icon, so they must stay in step.
            final RelativeLayout archiveParent = view.findViewById(Integer.parseInt(gameTypeParent) == 4 ? R.id.arp2 : R.id.arp1);
            // Archive-all is offered for every type except "0"; for "0" the control is removed
            // from layout.
            if (!this.type.equals("0")) {
                archiveParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The message asks to archive all when archive is "0" and to unarchive
                            // all otherwise, matching the toggled value archiveUnarchive sends.
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getResources().getString(archive.equals("0") ? R.string.archiveAllMessage : R.string.unarchiveAllMessage))
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Looks the control up again from the view captured by
                                            // onViewCreated, using the same id rule, rather than
                                            // the outer local.
                                            final RelativeLayout archiveParent = view.findViewById(Integer.parseInt(gameTypeParent) == 4 ? R.id.arp2 : R.id.arp1);
                                            try {
                                                dialog.dismiss();
                                                // The enabled state is the in-flight guard: it is
                                                // cleared before sending, and archiveUnarchive
                                                // re-enables it on each failure path, so a second
                                                // confirmation while a request is pending returns
                                                // here.
                                                if (!archiveParent.isEnabled()) return;
                                                archiveParent.setEnabled(false);
                                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive");
                                                // Checked before sending so an offline tap fails at
                                                // once with the network message and re-enables the
                                                // control instead of waiting on a request.
                                                if (!Network.isOnline(getContext())) {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    archiveParent.setEnabled(true);
                                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                                                } else archiveUnarchive(archiveParent);
                                            } catch (Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    archiveParent.setEnabled(true);
                                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                                                } catch (Exception exc) {
                                                }
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.cancel();
                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel");
                                    } catch (Exception e) {
                                        try {
                                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel - Error: " + e.getMessage());
                                        } catch (Exception exc) {
                                        }
                                    }
                                }
                            }).show();
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
                        }
                    }
                });
                // The icon is picked by the same id rule as the control; it shows the archive-all
                // drawable and is visible only when archive is "0", while the label below switches
                // text for both cases.
                ImageView image = view.findViewById(Integer.parseInt(gameTypeParent) == 4 ? R.id.ar2 : R.id.ar1);
                image.setImageResource(this.archive.equals("0") ? R.drawable.archive_all_v1 : R.drawable.unarchive_all_v1);
                image.setVisibility(this.archive.equals("0") ? View.VISIBLE : View.INVISIBLE);
                TextView text = view.findViewById(R.id.art2);
                text.setText(this.archive.equals("0") ? R.string.archiveAll : R.string.unarchiveAll);
                text.setTypeface(typeface);
                archiveParent.setVisibility(View.VISIBLE);
            } else archiveParent.setVisibility(View.GONE);
            // gameTypeParent 4 gets the detailed Adapter2 rows, every other value the compact
            // Adapter1 rows. Each starts with a new empty list that ArrayAdapter keeps by
            // reference, which is what lets the adapter's own arrayList field see later additions.
            if (Integer.parseInt(gameTypeParent) == 4) this.adapter = new Adapter2(getContext(), getActivity().getSupportFragmentManager(), new ArrayList<Item>());
            else this.adapter = new Adapter1(getContext(), getActivity().getSupportFragmentManager(), new ArrayList<Item>());
            CustomGridView listView = view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(this.adapter);
            // The grid's bottom-scroll callback asks for the next page with flag "0", which
            // appends to the list instead of replacing it; a call made while a load is running is
            // dropped by update.
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });
            this.progressBar = view.findViewById(R.id.pb);
            this.retry = view.findViewById(R.id.re);
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry always reloads from the first page with flag "1", whatever page
                    // failed.
                    update("1");
                }
            });
            // Any earlier countdown is stopped before a new one starts, so running this setup
            // twice does not leave two chains each subtracting a second per tick.
            if (Integer.parseInt(gameTypeParent) == 4 && this.type.equals("0")) {
                if (deadlineHandler != null) {
                    deadlineHandler.removeCallbacksAndMessages(null);
                    deadlineHandler = null;
                }
                // Counts every ticket's deadline down once a second
                deadlineHandler = new Handler();
                // Every tick takes 1000 ms off each item's deadline and redraws; Adapter2 formats
                // the remaining time and shows nothing once it reaches zero or below. Exceptions
                // are swallowed so one bad tick does not end the chain.
                deadlineHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                Item item = (Item) adapter.getItem(i);
                                item.setDeadline(item.getDeadline() - 1000);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        // Reposts only while the field is non-null, which is how onStop's nulling
                        // ends the countdown.
                        if (deadlineHandler != null) deadlineHandler.postDelayed(this, 1000);
                    }
                }, 1000);
            }
            // Live polling runs only for gameTypeParent 4 with type "1", and like the countdown
            // stops any earlier chain first.
            if (Integer.parseInt(gameTypeParent) == 4 && this.type.equals("1")) {
                if (liveScoreHandler != null) {
                    liveScoreHandler.removeCallbacksAndMessages(null);
                    liveScoreHandler = null;
                }
                // Polls the live scores every 5 seconds
                liveScoreHandler = new Handler();
                liveScoreHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each tick starts one GET per unfinished item and reschedules after
                            // 5000 ms whether or not those requests have finished.
                            if (resume.equals("1")) liveScore();
                        } catch (Exception e) {
                        }
                        if (liveScoreHandler != null) liveScoreHandler.postDelayed(this, 5000);
                    }
                }, 5000);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Used as the signal that the page became visible. If onViewCreated has not built the adapter
     * yet, page 1 is requested 100 ms later; if the list is empty it is requested at once; a list
     * that already has rows is left alone, so showing the page again does not refetch.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) try {
            if (this.adapter == null) new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    update("1");
                }
            }, 100);
            else if (this.adapter.getCount() == 0) update("1");
        } catch (Exception e) {
        }
    }

    /**
     * Clears the list so the next visible signal loads again, cancels every request, and ends both
     * timers. Volley does not deliver callbacks for cancelled requests, so loading is reset here;
     * otherwise a load cancelled mid-flight would leave update blocked for good.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (adapter != null) adapter.clear();
            if (requestQueue != null) {
                // A filter that returns true for each request matches them all, so page loads,
                // archive requests and live polls are all cancelled.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
            }
            if (deadlineHandler != null) {
                deadlineHandler.removeCallbacksAndMessages(null);
                deadlineHandler = null;
            }
            if (liveScoreHandler != null) {
                liveScoreHandler.removeCallbacksAndMessages(null);
                liveScoreHandler = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flag "1" reloads from the first page and flag "0" fetches the next one. The spinner is moved
     * to the top for a reload and to the bottom for an append, but only when rows exist; an empty
     * list keeps the layout's own position. The fetch itself is posted 100 ms later on the main
     * thread.
     */
    private void update(final String flag) {
        try {
            // A call made while a load is in flight is dropped without notice, so for example a
            // tap on retry during a scroll fetch has no effect.
            if (!loading) {
                loading = true;
                if (this.adapter.getCount() > 0) {
                    // The cast requires the spinner's parent to be a RelativeLayout; a
                    // ClassCastException lands in the catch, which releases loading.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    this.progressBar.setLayoutParams(layoutParams);
                }
                this.progressBar.setVisibility(View.VISIBLE);
                this.retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Released here because get was never posted, so no callback would clear it.
            loading = false;
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }

    private void get(final String flag) {
        try {
            // A reload sets the counter to "0" before the increment, so it always asks for page
            // "1"; an append after page "3" asks for "4". The counter is advanced before the
            // request is sent.
            if (flag.equals("1")) this.pageNumber = "0";
            this.pageNumber = Integer.toString(Integer.parseInt(this.pageNumber) + 1);
            // Besides the operation code "on", the body repeats the three filters from the
            // arguments, an empty "gc", the page number "pn" and the app's versionCode as "vco".
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "2");
            jsonObject.put("ar", this.archive);
            jsonObject.put("ty", this.type);
            jsonObject.put("gtyp", this.gameTypeParent);
            jsonObject.put("gc", "");
            jsonObject.put("pn", this.pageNumber);
            // getPackageInfo declares NameNotFoundException; if thrown it ends in this method's
            // catch, which resets loading and hides the spinner.
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<Item> arrayList = null;
                        // A reply counts as data only when Util.isNull rejects it as empty, it
                        // holds no "DOCTYPE" marker of an HTML page, and it is not the text "0".
                        // Otherwise arrayList stays null and the error branch runs, which is how a
                        // failed load is told apart from a valid empty page.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject one = jsonArray.getJSONObject(i);
                                JSONObject two;
                                // Only the first element of the "fo" array is read. A ticket
                                // without "fo" gets an empty object, so every nested field below
                                // falls back to "" and the deadline to 0.
                                if (one.has("fo")) two = one.getJSONArray("fo").getJSONObject(0);
                                else two = new JSONObject();
                                // Top-level keys are read with getString, so a ticket missing any
                                // of them throws and the whole page goes to the catch. The
                                // deadline is "dat" minus Util.getGMT(); the countdown and
                                // Adapter2 both treat it as milliseconds. State and result are
                                // filled only when the nested "st" is "5"; otherwise state is ""
                                // and result an empty object, and Adapter2 then finds none of the
                                // score keys it looks up.
                                arrayList.add(new Item(
                                        one.getString("tid"),
                                        one.getString("tc"),
                                        one.getString("tyt"),
                                        one.getString("gc"),
                                        one.getString("ph"),
                                        one.getString("sc"),
                                        one.getString("st"),
                                        one.getString("fst"),
                                        one.getString("fstt"),
                                        one.getString("f"),
                                        two.has("sp") ? two.getString("sp") : "",
                                        two.has("spt") ? two.getString("spt") : "",
                                        two.has("tp") ? two.getString("tp") : "",
                                        two.has("mid") ? two.getString("mid") : "",
                                        two.has("ty") ? two.getString("ty") : "",
                                        two.has("tyt") ? two.getString("tyt") : "",
                                        two.has("pe") ? two.getString("pe") : "",
                                        two.has("pet") ? two.getString("pet") : "",
                                        two.has("exty") ? two.getString("exty") : "",
                                        two.has("extyt") ? two.getString("extyt") : "",
                                        two.has("exva") ? two.getString("exva") : "",
                                        two.has("ho") ? two.getString("ho") : "",
                                        two.has("gu") ? two.getString("gu") : "",
                                        two.has("dat") ? two.getLong("dat") - Util.getGMT() : 0,
                                        two.has("st") && two.getString("st").equals("5") ? two.getString("stt") : "",
                                        two.has("st") && two.getString("st").equals("5") && two.has("res") ? two.getJSONObject("res") : new JSONObject()
                                ));
                            }
                        }
                        // An empty page on a reload first clears the old rows. If the list is then
                        // empty the retry button doubles as a "no case" label whose tap reloads;
                        // if rows remain, the end of the list has been reached and the button
                        // stays hidden.
                        if (arrayList != null) {
                            if (arrayList.size() == 0) {
                                if (flag.equals("1")) adapter.clear();
                                if (adapter.getCount() == 0) {
                                    retry.setText(R.string.noCase);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "No Case");
                                } else {
                                    retry.setVisibility(View.GONE);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "No More");
                                }
                            } else {
                                // A reload replaces the list with the new page, while an append
                                // adds it after the rows already shown.
                                if (flag.equals("1")) adapter.clear();
                                adapter.addAll(arrayList);
                                adapter.notifyDataSetChanged();
                                retry.setVisibility(View.GONE);
                                // The header appears once data arrives, except for type "0" with
                                // gameTypeParent 4, where its visibility is left as the layout
                                // sets it.
                                if (!type.equals("0") || Integer.parseInt(gameTypeParent) != 4) header.setVisibility(View.VISIBLE);
                                // The tracking label maps type "0" to Upcoming, "1" to Running and
                                // any other value to Finished, then adds the page number.
                                new DBHelper(getContext()).addTrack(getContext(), "90", (type.equals("0") ? "Upcoming" : type.equals("1") ? "Running" : "Finished") + " - Page " + pageNumber);
                            }
                        } else {
                            // Connectivity is checked after the failure to choose between the
                            // network and server messages. With no rows the message goes onto the
                            // retry button so the user can reload; with rows the message is only
                            // toasted and the rows stay.
                            int messageId = R.string.error_server;
                            if (!Network.isOnline(getContext())) messageId = R.string.error_network;
                            if (adapter.getCount() == 0) {
                                retry.setText(messageId);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "90", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            int messageId = R.string.error_server;
                            if (!Network.isOnline(getContext())) messageId = R.string.error_network;
                            if (adapter.getCount() == 0) {
                                retry.setText(messageId);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Error: " + e.getMessage());
                        } catch (Exception exc) {
                        }
                    }
                    // Runs after both the normal and the catch path of the response handler, so
                    // the spinner is always hidden and loading always released once a reply
                    // arrives.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        int messageId = R.string.error_server;
                        if (!Network.isOnline(getContext())) messageId = R.string.error_network;
                        if (adapter.getCount() == 0) {
                            retry.setText(messageId);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "90", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Error: " + e.getMessage());
                        } catch (Exception exc) {
                        }
                    }
                    // Mirrors the response handler: every transport error ends here, releasing
                    // loading so later scrolls and retries can run.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // The queue is shared with the archive and live-score requests, and onStop may have
            // nulled it, so it is rebuilt on demand.
            if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(getContext());
            // A 0 ms initial timeout and a negative retry count: with Volley's default HTTP stack
            // a zero timeout is passed to HttpURLConnection, which reads it as no timeout, and
            // since the first retry already exceeds the maximum, a failed attempt is reported at
            // once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Runs when building or queueing the request throws, so no callback will come; loading
            // and the spinner are reset here instead.
            loading = false;
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Toggles every ticket at once: "on" is "13" and "ar" is the opposite of the current archive
     * value, so archive "0" sends "1" and anything else sends "0". No ticket id is sent, unlike
     * the per-row version in the adapters.
     */
    private void archiveUnarchive(final RelativeLayout archiveParent) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "13");
            jsonObject.put("ar", this.archive.equals("0") ? "1" : "0");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Uses the same rejection rules as get; after a rejected reply
                        // connectivity is checked to pick the network or server message, and the
                        // control is re-enabled either way.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                            } else {
                                Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Server");
                            }
                        } else {
                            // Only the exact text "1" counts as success; any other reply shows the
                            // generic error.
                            switch (response.trim()) {
                                case "1":
                                    Toast toast = Toast.makeText(getContext(), archive.equals("0") ? R.string.archivedAll : R.string.unarchivedAll, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Success reloads from the first page. If a page load is still
                                    // in flight, update drops this call and the list keeps its old
                                    // rows until the next load.
                                    update("1");
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Success");
                                    break;
                                default:
                                    // toast was declared under case "1" and stays in scope here
                                    // because a switch body is one block; it is assigned before
                                    // use, but moving this label above case "1" would no longer
                                    // compile.
                                    toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    archiveParent.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            archiveParent.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                        } catch (Exception exc) {
                        }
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
                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            archiveParent.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                        } catch (Exception exc) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            if (this.requestQueue == null) this.requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Compact rows used whenever gameTypeParent is not 4. The arrayList field is the same list the
     * ArrayAdapter holds, so index lookups here match getCount after each clear or addAll.
     */
    class Adapter1 extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private FragmentManager fragmentManager;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter1(Context context, FragmentManager fragmentManager, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_ticket_list_item1, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragmentManager = fragmentManager;
            this.arrayList = arrayList;
            // Loaded once per adapter rather than on each bind.
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    // Inflating with a null root means the layout root's own layout_* attributes
                    // are dropped and the grid supplies default layout parameters.
                    convertView = layoutInflater.inflate(R.layout.sport_ticket_list_item1, null);
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.gameName = convertView.findViewById(R.id.na);
                    viewHolder.teamNames = convertView.findViewById(R.id.tna);
                    viewHolder.ticketCode = convertView.findViewById(R.id.co);
                    viewHolder.score = convertView.findViewById(R.id.sc);
                    viewHolder.statusParent = convertView.findViewById(R.id.stp);
                    viewHolder.status = convertView.findViewById(R.id.st);
                    viewHolder.statusImage1Parent = convertView.findViewById(R.id.sti1p);
                    viewHolder.statusImage1 = convertView.findViewById(R.id.sti1);
                    viewHolder.statusImage2 = convertView.findViewById(R.id.sti2);
                    viewHolder.view = convertView.findViewById(R.id.vip);
                    viewHolder.archiveParent = convertView.findViewById(R.id.arp);
                    viewHolder.archive = convertView.findViewById(R.id.ar);
                    convertView.setTag(viewHolder);
                } else viewHolder = (ViewHolder) convertView.getTag();
                // Flag "1" gives a lighter background than any other value.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getFlag().equals("1") ? "#292929" : "#141414"));
                // When both host and guest are non-empty the row shows them as two lines through
                // Html.fromHtml and hides the game name; otherwise it shows type, a space and
                // gameCode and hides the team names.
                if (!Util.isNull(arrayList.get(position).getHost()) && !Util.isNull(arrayList.get(position).getGuest())) {
                    viewHolder.gameName.setVisibility(View.GONE);
                    viewHolder.teamNames.setText(Html.fromHtml(arrayList.get(position).getHost() + "<br>" + arrayList.get(position).getGuest()));
                    viewHolder.teamNames.setTypeface(this.typeface);
                    // Status "1" draws the text white; any other status greys it.
                    viewHolder.teamNames.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFFFFF" : "#666666"));
                    viewHolder.teamNames.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Name, code and team taps pass access flag "1" when status is "2",
                            // while the whole-row tap below decides from formStatus instead.
                            viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                        }
                    });
                    viewHolder.teamNames.setVisibility(View.VISIBLE);
                } else {
                    String name = arrayList.get(position).getType() + " " + arrayList.get(position).getGameCode();
                    viewHolder.teamNames.setVisibility(View.GONE);
                    viewHolder.gameName.setText(name);
                    viewHolder.gameName.setTypeface(this.typeface);
                    viewHolder.gameName.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFFFFF" : "#666666"));
                    viewHolder.gameName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                        }
                    });
                    viewHolder.gameName.setVisibility(View.VISIBLE);
                }
                // The code is shown with a leading "#", yellow for status "1" and grey otherwise.
                final String code = "#" + arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(code);
                viewHolder.ticketCode.setTypeface(this.typeface);
                viewHolder.ticketCode.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                viewHolder.ticketCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                    }
                });
                // Shows score, a slash and the length of the photocol string, for example score
                // "3" with photocol "10110" gives "3/5"; an empty score leaves the cell blank, and
                // type "0" hides the column as the header does.
                final String score = !Util.isNull(arrayList.get(position).getScore()) ? arrayList.get(position).getScore() + "/" + arrayList.get(position).getPhotocol().length() : "";
                viewHolder.score.setText(score);
                viewHolder.score.setTypeface(this.typeface);
                viewHolder.score.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                viewHolder.score.setVisibility(type.equals("0") ? View.INVISIBLE : View.VISIBLE);
                // The status column is hidden for type "1" only. formStatus 1 to 5 each pick an
                // image, any other number shows formStatusText; a non-numeric formStatus throws
                // and leaves the row partly bound by the outer catch.
                if (!type.equals("1")) {
                    switch (Integer.parseInt(arrayList.get(position).getFormStatus())) {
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
                        case 5:
                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_5);
                            viewHolder.statusImage2.setVisibility(View.VISIBLE);
                            break;
                        default:
                            viewHolder.status.setText(arrayList.get(position).getFormStatusText());
                            viewHolder.status.setTypeface(this.typeface);
                            viewHolder.status.setTextColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                            viewHolder.status.setVisibility(View.VISIBLE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setVisibility(View.GONE);
                    }
                    viewHolder.statusParent.setVisibility(View.VISIBLE);
                } else viewHolder.statusParent.setVisibility(View.INVISIBLE);
                // The row-wide tap uses formStatus 2 for access flag "1"; parsing runs at tap
                // time, so a non-numeric value throws in the click handler.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), Integer.parseInt(arrayList.get(position).getFormStatus()) == 2 ? "1" : "0");
                    }
                });
                // Per-row archiving is offered for every type except "0". viewHolder2 is a final
                // copy so the anonymous listeners can use it; because it belongs to the recycled
                // view, the disabled state follows the view, not the item.
                if (!type.equals("0")) {
                    final ViewHolder viewHolder2 = viewHolder;
                    viewHolder.archiveParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(archive.equals("0") ? R.string.archiveMessage : R.string.unarchiveMessage))
                                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    // The same in-flight guard as the archive-all
                                                    // control, but per row view.
                                                    if (!viewHolder2.archiveParent.isEnabled()) return;
                                                    viewHolder2.archiveParent.setEnabled(false);
                                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive");
                                                    if (!Network.isOnline(getContext())) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        viewHolder2.archiveParent.setEnabled(true);
                                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                                                    } else archiveUnarchive(arrayList.get(position).getTicketId(), viewHolder2.archiveParent);
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        viewHolder2.archiveParent.setEnabled(true);
                                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                                                    } catch (Exception exc) {
                                                    }
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel - Error: " + e.getMessage());
                                            } catch (Exception exc) {
                                            }
                                        }
                                    }
                                }).show();
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                                } catch (Exception exc) {
                                }
                            }
                        }
                    });
                    // The icon follows the archive filter: archive "0" offers to archive, any
                    // other value to unarchive.
                    viewHolder.archive.setImageResource(archive.equals("0") ? R.drawable.archive_v1 : R.drawable.unarchive_v1);
                    viewHolder.archiveParent.setVisibility(View.VISIBLE);
                } else viewHolder.archiveParent.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any binding failure shows a toast and logs, then the partly bound view is still
                // returned so the grid can draw.
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Get View - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
            return convertView;
        }

        /**
         * Caches the row's lookups once per inflated view and is stored with setTag, so a recycled
         * view skips findViewById.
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

        /**
         * Opens the ticket in a SiteWebView built from the relative path
         * "/sport/ticket/?tid=<id>&ac=<flag>", replacing the container R.id.fl and pushing onto
         * the back stack. commitAllowingStateLoss does not throw after state is saved, though such
         * a transaction can be lost on restore. A DialogFragment tagged
         * "SportTicketListDialogFragment" is then dismissed if present.
         */
        private void viewTicket(String id, String accessFlag) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/sport/ticket/?tid=" + id + "&ac=" + accessFlag);
                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);
                this.fragmentManager.beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                if (this.fragmentManager.findFragmentByTag("SportTicketListDialogFragment") != null) ((DialogFragment) this.fragmentManager.findFragmentByTag("SportTicketListDialogFragment")).dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Click Ticket");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Click Ticket - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
        }

        /**
         * Toggles one ticket: "on" is "12", "tid" is its id and "ar" is the opposite of the
         * current archive value. Success re-enables the row control and reloads from page 1, and
         * each failure path re-enables it as well.
         */
        private void archiveUnarchive(String id, final RelativeLayout archiveParent) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "12");
                jsonObject.put("tid", id);
                jsonObject.put("ar", archive.equals("0") ? "1" : "0");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/form.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    archiveParent.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    archiveParent.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Server");
                                }
                            } else {
                                switch (response.trim()) {
                                    case "1":
                                        Toast toast = Toast.makeText(getContext(), archive.equals("0") ? R.string.archived : R.string.unarchived, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        archiveParent.setEnabled(true);
                                        // If a page load is already running, update drops this
                                        // reload and the archived row stays shown until the next
                                        // load.
                                        update("1");
                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Success");
                                        break;
                                    default:
                                        toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        archiveParent.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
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
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                // Uses the fragment's shared queue, so onStop's cancellation also stops a pending
                // row archive.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * Detailed rows used when gameTypeParent is 4. Beyond showing fields, getView derives each
     * ticket's outcome from its result object and writes "1" or "0" into Item.score, so binding
     * has a side effect on the model.
     */
    class Adapter2 extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private FragmentManager fragmentManager;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        Adapter2(Context context, FragmentManager fragmentManager, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_ticket_list_item2, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragmentManager = fragmentManager;
            this.arrayList = arrayList;
            this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.sport_ticket_list_item2, null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.ticketCode = convertView.findViewById(R.id.co);
                    viewHolder.statusParent = convertView.findViewById(R.id.stp);
                    viewHolder.status = convertView.findViewById(R.id.st);
                    viewHolder.statusImage1Parent = convertView.findViewById(R.id.sti1p);
                    viewHolder.statusImage1 = convertView.findViewById(R.id.sti1);
                    viewHolder.statusImage2 = convertView.findViewById(R.id.sti2);
                    viewHolder.view = convertView.findViewById(R.id.vip);
                    viewHolder.archiveParent = convertView.findViewById(R.id.arp);
                    viewHolder.archive = convertView.findViewById(R.id.ar);
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.stateParent = convertView.findViewById(R.id.stap);
                    viewHolder.deadline = convertView.findViewById(R.id.dl);
                    viewHolder.live = convertView.findViewById(R.id.li);
                    viewHolder.state = convertView.findViewById(R.id.sta);
                    viewHolder.minute = convertView.findViewById(R.id.mi);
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
                    viewHolder.infoParent = convertView.findViewById(R.id.inp);
                    viewHolder.info = convertView.findViewById(R.id.in);
                    convertView.setTag(viewHolder);
                } else viewHolder = (ViewHolder) convertView.getTag();
                // The result comes from the page parse (the "res" object or an empty one) or, once
                // polling has run, from the latest live JSON for the match.
                JSONObject result = this.arrayList.get(position).getResult();
                final String code = "#" + this.arrayList.get(position).getTicketCode();
                viewHolder.ticketCode.setText(code);
                viewHolder.ticketCode.setTypeface(this.typeface);
                viewHolder.ticketCode.setTextColor(Color.parseColor(this.arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                viewHolder.ticketCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                    }
                });
                // The status column follows the same type rule and formStatus mapping as Adapter1.
                if (!type.equals("1")) {
                    switch (Integer.parseInt(this.arrayList.get(position).getFormStatus())) {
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
                        case 5:
                            viewHolder.status.setVisibility(View.GONE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setBackgroundResource(R.drawable.circle_5);
                            viewHolder.statusImage2.setVisibility(View.VISIBLE);
                            break;
                        default:
                            viewHolder.status.setText(this.arrayList.get(position).getFormStatusText());
                            viewHolder.status.setTypeface(this.typeface);
                            viewHolder.status.setTextColor(Color.parseColor(this.arrayList.get(position).getStatus().equals("1") ? "#FFCC00" : "#666666"));
                            viewHolder.status.setVisibility(View.VISIBLE);
                            viewHolder.statusImage1Parent.setVisibility(View.GONE);
                            viewHolder.statusImage2.setVisibility(View.GONE);
                    }
                    viewHolder.statusParent.setVisibility(View.VISIBLE);
                } else viewHolder.statusParent.setVisibility(View.INVISIBLE);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), Integer.parseInt(arrayList.get(position).getFormStatus()) == 2 ? "1" : "0");
                    }
                });
                // Per-row archiving works as in Adapter1, with its own copy of the confirmation
                // and request code.
                if (!type.equals("0")) {
                    final ViewHolder viewHolder2 = viewHolder;
                    viewHolder.archiveParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                new AlertDialog.Builder(getContext())
                                        .setMessage(getResources().getString(archive.equals("0") ? R.string.archiveMessage : R.string.unarchiveMessage))
                                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                    if (!viewHolder2.archiveParent.isEnabled()) return;
                                                    viewHolder2.archiveParent.setEnabled(false);
                                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive");
                                                    if (!Network.isOnline(getContext())) {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        viewHolder2.archiveParent.setEnabled(true);
                                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                                                    } else archiveUnarchive(arrayList.get(position).getTicketId(), viewHolder2.archiveParent);
                                                } catch (Exception e) {
                                                    try {
                                                        Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        viewHolder2.archiveParent.setEnabled(true);
                                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                                                    } catch (Exception exc) {
                                                    }
                                                }
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel");
                                        } catch (Exception e) {
                                            try {
                                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Cancel - Error: " + e.getMessage());
                                            } catch (Exception exc) {
                                            }
                                        }
                                    }
                                }).show();
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                                } catch (Exception exc) {
                                }
                            }
                        }
                    });
                    viewHolder.archive.setImageResource(archive.equals("0") ? R.drawable.archive_v1 : R.drawable.unarchive_v1);
                    viewHolder.archiveParent.setVisibility(View.VISIBLE);
                } else viewHolder.archiveParent.setVisibility(View.GONE);
                // The sc_t1 and sc_t2 blocks appear only when the result has sc_p0_t1 or sc_p0_t2.
                // The extra text appears for formType 3 or 7. All three option cells are made
                // visible here because several formType cases below hide photo1, and the recycled
                // view would otherwise keep it hidden.
                if (!result.has("sc_p0_t1") && !result.has("sc_p0_t2")) {
                    viewHolder.sc_t1.setVisibility(View.GONE);
                    viewHolder.extra.setVisibility(Integer.parseInt(this.arrayList.get(position).getFormType()) == 3 || Integer.parseInt(this.arrayList.get(position).getFormType()) == 7 ? View.VISIBLE : View.GONE);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.sc_t2.setVisibility(View.GONE);
                } else {
                    viewHolder.sc_t1.setVisibility(View.VISIBLE);
                    viewHolder.extra.setVisibility(Integer.parseInt(this.arrayList.get(position).getFormType()) == 3 || Integer.parseInt(this.arrayList.get(position).getFormType()) == 7 ? View.VISIBLE : View.GONE);
                    viewHolder.photo1.setVisibility(View.VISIBLE);
                    viewHolder.photo2.setVisibility(View.VISIBLE);
                    viewHolder.photo3.setVisibility(View.VISIBLE);
                    viewHolder.sc_t2.setVisibility(View.VISIBLE);
                }
                // A result with "li" equal to "1" gives a white row and shows the live GIF;
                // anything else, including a missing key, gives yellow and hides it.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(result.has("li") && result.getString("li").equals("1") ? "#FFFFFF" : "#FFCC00"));
                // The countdown shows only while the state is empty or "-" and time remains.
                // Seconds = deadline / 1000. One whole day shows "01 day", two or more "NN days",
                // otherwise hours, minutes and seconds: 3,725,000 ms is 3725 s, shown as 01:02:05;
                // 90,061,000 ms is 90061 s, shown as "01 day"; 200,000,000 ms is 200000 s, shown
                // as "02 days".
                if (Util.isNull(this.arrayList.get(position).getState()) || this.arrayList.get(position).getState().equals("-")) {
                    if (this.arrayList.get(position).getDeadline() > 0) {
                        long time = this.arrayList.get(position).getDeadline() / 1000;
                        String deadline = time / 86400 == 1 ? String.format("%02d day", time / 86400) : (time / 86400 > 0 ? String.format("%02d days", time / 86400) : String.format("%02d:%02d:%02d", time % 86400 / 3600, (time % 3600) / 60, time % 60));
                        viewHolder.deadline.setText(deadline);
                    } else viewHolder.deadline.setText("");
                } else viewHolder.deadline.setText("");
                viewHolder.deadline.setTypeface(this.typeface);
                viewHolder.live.setVisibility(result.has("li") && result.getString("li").equals("1") ? View.VISIBLE : View.GONE);
                // A state of "-" is treated like empty and leaves the cell blank.
                viewHolder.state.setText(!Util.isNull(this.arrayList.get(position).getState()) && !this.arrayList.get(position).getState().equals("-") ? this.arrayList.get(position).getState() : "");
                viewHolder.state.setTypeface(this.typeface);
                // minute is null until a live update sets it, and TextView shows null as empty
                // text.
                viewHolder.minute.setText(this.arrayList.get(position).getMinute());
                viewHolder.minute.setTypeface(this.typeface);
                viewHolder.host.setText(this.arrayList.get(position).getHost());
                viewHolder.host.setTypeface(this.typeface);
                viewHolder.host.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                    }
                });
                final String host = (result.has("sc_p0_t1") ? result.getString("sc_p0_t1") : "");
                viewHolder.sc_p0_t1.setText(host);
                viewHolder.sc_p0_t1.setTypeface(this.typeface);
                final String guest = (result.has("sc_p0_t2") ? result.getString("sc_p0_t2") : "");
                viewHolder.sc_p0_t2.setText(guest);
                viewHolder.sc_p0_t2.setTypeface(this.typeface);
                // Point values for the current period are looked up by building keys from result's
                // "pe", for example "pe" = "2" reads "po_p2_t1" and "po_p2_t2"; both must exist or
                // both cells are cleared.
                if (result.has("pe") && result.has("po_p" + result.getString("pe") + "_t1") && result.has("po_p" + result.getString("pe") + "_t2")) {
                    viewHolder.po_t1.setText(result.getString("po_p" + result.getString("pe") + "_t1"));
                    viewHolder.po_t1.setTypeface(this.typeface);
                    viewHolder.po_t2.setText(result.getString("po_p" + result.getString("pe") + "_t2"));
                    viewHolder.po_t2.setTypeface(this.typeface);
                } else {
                    viewHolder.po_t1.setText("");
                    viewHolder.po_t2.setText("");
                }
                viewHolder.guest.setText(this.arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(this.typeface);
                viewHolder.guest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewTicket(arrayList.get(position).getTicketId(), arrayList.get(position).getStatus().equals("2") ? "1" : "0");
                    }
                });
                // The category line joins sport, form type and period texts with " | ".
                final String category = this.arrayList.get(position).getSportText() + " | " + this.arrayList.get(position).getFormTypeText() + " | " + this.arrayList.get(position).getPeriodText();
                viewHolder.type.setText(category);
                viewHolder.type.setTypeface(this.typeface);
                // The extra cell shows extraValue above extraTypeText; its visibility was decided
                // above by formType.
                viewHolder.extra.setText(Html.fromHtml(this.arrayList.get(position).getExtraValue() + "<br>" + this.arrayList.get(position).getExtraTypeText()));
                viewHolder.extra.setTypeface(this.typeface);
                // All three cells are reset to the default text colour and background on each
                // bind, because the highlights below only ever add styling.
                viewHolder.photo1.setTypeface(this.typeface);
                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo2.setTypeface(this.typeface);
                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo3.setTypeface(this.typeface);
                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                // Sets the three cell labels for each formType and highlights the user's picks
                // from photocol. In formType 1 the codes act like bit values: "1" marks photo3,
                // "2" photo2, "4" photo1, and "3", "5", "6" and "7" mark the matching pairs or all
                // three. A photocol code not listed for a case highlights nothing.
                switch (Integer.parseInt(this.arrayList.get(position).getFormType())) {
                    case 1:
                        viewHolder.photo1.setText("1");
                        viewHolder.photo2.setText("X");
                        viewHolder.photo3.setText("2");
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                            case "6":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                            case "5":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        // Two-option form types hide photo1 and use photo2 and photo3, which the
                        // outcome code below also assumes.
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("O");
                        viewHolder.photo3.setText("U");
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                        switch (this.arrayList.get(position).getPhotocol()) {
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
                // The option cells are display-only.
                viewHolder.photo1.setEnabled(false);
                viewHolder.photo2.setEnabled(false);
                viewHolder.photo3.setEnabled(false);
                // The score is reset on every bind and set to "1" only when the outcome below
                // lands on a picked cell, so it reflects the current result of each row that has
                // been drawn.
                this.arrayList.get(position).setScore("0");
                // Outcomes read per-period keys from result, such as "sc_p<period>_t1" and "_t2".
                // A matched pick gets round_6 and sets score "1"; when the outcome cell was not
                // picked it gets round_7. Missing keys become -1 and skip the case, leaving score
                // "0".
                switch (Integer.parseInt(this.arrayList.get(position).getFormType())) {
                    case 1:
                        // Both keys must exist. For period "1" with sc_p1_t1 = 2 and sc_p1_t2 = 1
                        // the host is ahead, so photo1 is the outcome; photocol "4", "5", "6" or
                        // "7" counts as a hit, any other code marks photo1 round_7.
                        if (!result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") || !result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2"))
                            break;
                        if (result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") > result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2")) {
                            switch (this.arrayList.get(position).getPhotocol()) {
                                case "4":
                                case "5":
                                case "6":
                                case "7":
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                    this.arrayList.get(position).setScore("1");
                                    break;
                                default:
                                    viewHolder.photo1.setBackgroundResource(R.drawable.round_7);
                                    break;
                            }
                        } else if (result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") == result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2")) {
                            switch (this.arrayList.get(position).getPhotocol()) {
                                case "2":
                                case "3":
                                case "6":
                                case "7":
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                    this.arrayList.get(position).setScore("1");
                                    break;
                                default:
                                    viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                    break;
                            }
                        } else if (result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") < result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2")) {
                            switch (this.arrayList.get(position).getPhotocol()) {
                                case "1":
                                case "3":
                                case "5":
                                case "7":
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                    this.arrayList.get(position).setScore("1");
                                    break;
                                default:
                                    viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                    break;
                            }
                        }
                        break;
                    case 2:
                        // Same comparison as formType 1, but only the single codes "4", "2" and
                        // "1" can match, for host ahead, level and guest ahead.
                        int hosth = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestg = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (hosth != -1 && guestg != -1) {
                            if (hosth > guestg) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "4":
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (hosth == guestg) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (hosth < guestg) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 3:
                        // The pair compared against the line depends on extraType: 1 and 2 read
                        // "sc_p" keys, 3 and 4 read "po_p" keys, and any other value leaves both
                        // at -1 so nothing is evaluated.
                        int hostu = -1, guesto = -1;
                        switch (Integer.parseInt(this.arrayList.get(position).getExtraType())) {
                            case 1:
                                hostu = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                                guesto = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                                break;
                            case 2:
                                hostu = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                                guesto = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                                break;
                            case 3:
                                hostu = result.has("po_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                                guesto = result.has("po_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                                break;
                            case 4:
                                hostu = result.has("po_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("po_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                                guesto = result.has("po_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("po_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                                break;
                        }
                        if (hostu != -1 && guesto != -1) {
                            // The sum is compared with extraValue parsed as a double: 2 + 1 = 3
                            // against 2.5 makes photo2 (labelled "O") the outcome; against 3.0 the
                            // sum is not greater, so photo3 (labelled "U") is. A non-numeric
                            // extraValue throws into the outer catch.
                            if ((hostu + guesto) > Double.parseDouble(this.arrayList.get(position).getExtraValue())) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 4:
                        // Host ahead makes photo2 the outcome and guest ahead photo3; a level
                        // score marks neither cell and leaves score "0".
                        int hostt = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestt = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (hostt != -1 && guestt != -1) {
                            if (hostt > guestt) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (hostt < guestt) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 5:
                        // Each result covers two of the three double options: host ahead matches
                        // code "2" or "4", guest ahead "1" or "2", level "1" or "4". A miss marks
                        // both outcome cells round_7.
                        int homes = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestsc = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (homes != -1 && guestsc != -1) {
                            if (homes > guestsc) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    case "4":
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_7);
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (homes < guestsc) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (homes == guestsc) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    case "4":
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_7);
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 6:
                        int hostrc = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestfg = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (hostrc != -1 && guestfg != -1) {
                            // Both sides above zero make photo2 ("Y") the outcome, any other pair
                            // photo3 ("N"); for example 1 and 0 gives photo3.
                            if (hostrc > 0 && guestfg > 0) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    // formType 7 has no outcome rule, so its score stays "0" and only the picks
                    // are highlighted.
                    case 7:
                        break;
                    case 8:
                        // A single "tsf_p<period>" value decides: 1 means photo1, 0 photo2, 2
                        // photo3; any other number marks nothing.
                        int tsf = result.has("tsf_p" + this.arrayList.get(position).getPeriod()) ? result.getInt("tsf_p" + this.arrayList.get(position).getPeriod()) : -1;
                        if (tsf != -1) {
                            if (tsf == 1) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "4":
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo1.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (tsf == 0) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (tsf == 2) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 9:
                        // Uses the "pe_p" pair: any positive sum makes photo2 the outcome, a sum
                        // of zero makes photo3.
                        int homepe = result.has("pe_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("pe_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestpe = result.has("pe_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("pe_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (homepe != -1 && guestpe != -1) {
                            if ((homepe + guestpe) > 0) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 10:
                        // Same rule as formType 9 but on the "rc_p" pair.
                        int hostrc0 = result.has("rc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("rc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestrc0 = result.has("rc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("rc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (hostrc0 != -1 && guestrc0 != -1) {
                            if ((hostrc0 + guestrc0) > 0) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 11:
                        int homel = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guestl = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (homel != -1 && guestl != -1) {
                            // An even sum makes photo2 ("E") the outcome and an odd one photo3
                            // ("O"); for example 2 + 1 = 3 is odd, so photo3.
                            if ((homel + guestl) % 2 == 0) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                    case 12:
                        // Same rule as formType 4: a level score marks no cell.
                        int homeh = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t1") : -1;
                        int guesth = result.has("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") ? result.getInt("sc_p" + this.arrayList.get(position).getPeriod() + "_t2") : -1;
                        if (homeh != -1 && guesth != -1) {
                            if (homeh > guesth) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "2":
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo2.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            } else if (homeh < guesth) {
                                switch (this.arrayList.get(position).getPhotocol()) {
                                    case "1":
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_6);
                                        this.arrayList.get(position).setScore("1");
                                        break;
                                    default:
                                        viewHolder.photo3.setBackgroundResource(R.drawable.round_7);
                                        break;
                                }
                            }
                        }
                        break;
                }
                // The info icon opens a SportMatchDialogFragment with the item's sport, total
                // period, match id, form type and period fields, using the activity's fragment
                // manager rather than this adapter's.
                viewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("tp", arrayList.get(position).getTotalPeriod());
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getFormType());
                            bundle.putString("ftyt", arrayList.get(position).getFormTypeText());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", arrayList.get(position).getPeriodText());
                            SportMatchDialogFragment sportMatchDialogFragment = new SportMatchDialogFragment();
                            sportMatchDialogFragment.setArguments(bundle);
                            sportMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "SportMatchDialogFragment");
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Click Match");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Click Match - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // As in Adapter1, an exception during binding is logged and toasted and the partly
                // bound view is still returned.
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Get View - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
            return convertView;
        }

        /**
         * Caches every view the detailed row layout binds, looked up once per inflated view.
         */
        class ViewHolder {
            RelativeLayout relativeLayout;
            RelativeLayout view;
            ImageView archive;
            RelativeLayout archiveParent;
            LinearLayout linearLayout;
            TextView ticketCode;
            RelativeLayout statusParent;
            TextView status;
            RelativeLayout statusImage1Parent;
            ImageView statusImage1;
            ImageView statusImage2;
            RelativeLayout sc_t1;
            TextView deadline, sc_p0_t1, po_t1;
            GifImageView live;
            TextView state, minute, host;
            TextView type, extra, guest, sc_p0_t2, po_t2;
            TextView photo1, photo2, photo3;
            RelativeLayout sc_t2;
            RelativeLayout stateParent;
            RelativeLayout infoParent;
            ImageView info;
        }

        private void viewTicket(String id, String accessFlag) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("url", "/sport/ticket/?tid=" + id + "&ac=" + accessFlag);
                SiteWebView siteWebView = new SiteWebView();
                siteWebView.setArguments(bundle);
                this.fragmentManager.beginTransaction().replace(R.id.fl, siteWebView).addToBackStack(null).commitAllowingStateLoss();
                if (this.fragmentManager.findFragmentByTag("SportTicketListDialogFragment") != null) ((DialogFragment) this.fragmentManager.findFragmentByTag("SportTicketListDialogFragment")).dismiss();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Click Ticket");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Click Ticket - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
        }

        /**
         * Same per-row toggle request as Adapter1's, with the same success and failure handling.
         */
        private void archiveUnarchive(String id, final RelativeLayout archiveParent) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("on", "12");
                jsonObject.put("tid", id);
                jsonObject.put("ar", archive.equals("0") ? "1" : "0");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/form.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    archiveParent.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Network");
                                } else {
                                    Toast toast = Toast.makeText(getContext(), R.string.error_server, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    archiveParent.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error Server");
                                }
                            } else {
                                switch (response.trim()) {
                                    case "1":
                                        Toast toast = Toast.makeText(getContext(), archive.equals("0") ? R.string.archived : R.string.unarchived, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        archiveParent.setEnabled(true);
                                        update("1");
                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Success");
                                        break;
                                    default:
                                        toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        archiveParent.setEnabled(true);
                                        new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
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
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error");
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                archiveParent.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                            } catch (Exception exc) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Archive/Unarchive - Error: " + e.getMessage());
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * One ticket row. Most fields are fixed strings from the page parse, while score, deadline,
     * state, minute and result are changed later by Adapter2, the countdown and live polling, all
     * on the main thread.
     */
    class Item {
        /**
         * The "0" initializer is overwritten by the constructor's score argument.
         */
        private String ticketId, ticketCode, type, gameCode, photocol, score = "0", status, formStatus, formStatusText, flag;
        private String sport, sportText, totalPeriod, matchId, formType, formTypeText, period, periodText, extraType, extraTypeText, extraValue;
        private String host, guest;
        /**
         * Remaining time in milliseconds, lowered by 1000 on each countdown tick and allowed to go
         * below zero.
         */
        private long deadline;
        /**
         * minute has no constructor argument and stays null until the first live update.
         */
        private String state, minute;
        /**
         * Score keys are read from this object; a live update replaces it whole, so keys absent
         * from the newest reply disappear from the row.
         */
        private JSONObject result;

        Item(String ticketId, String ticketCode, String type, String gameCode, String photocol, String score, String status, String formStatus, String formStatusText, String flag,
             String sport, String sportText, String totalPeriod, String matchId, String formType, String formTypeText, String period, String periodText, String extraType, String extraTypeText, String extraValue,
             String host, String guest, long deadline, String state, JSONObject result) {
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

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public String getState() {
            return this.state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getMinute() {
            return this.minute;
        }

        public void setMinute(String minute) {
            this.minute = minute;
        }

        public JSONObject getResult() {
            return this.result;
        }

        public void setResult(JSONObject result) {
            this.result = result;
        }
    }

    /**
     * Starts a poll for each listed item whose state is not "FT", ignoring case; an exception
     * stops the loop for this tick and is only logged.
     */
    private void liveScore() {
        try {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                Item item = (Item) this.adapter.getItem(i);
                if (!item.getState().equalsIgnoreCase("FT")) liveScoreMatch(item);
            }
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "90", "Live Score - Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Fetches one match's JSON by GET from a path built as "sp-<sport>/match/<matchId>.json".
     * Replies pass the same rejection rules as page loads. When "st" is not "0" the state, minute
     * and result of the item are replaced and the list redrawn. Transport errors are ignored, so
     * the next five-second tick tries again.
     */
    private void liveScoreMatch(Item item) {
        try {
            JSONObject jsonObject = new JSONObject();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://203.0.113.1/data16/sport/sp-" + item.getSport() + "/match/" + item.getMatchId() + ".json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) return;
                        JSONObject one = new JSONObject(response.trim());
                        if (!one.getString("st").equals("0")) {
                            // The match id is written into the reply before it becomes the item's
                            // result, so the result carries "mid" like the others.
                            one.put("mid", item.getMatchId());
                            item.setState(one.getString("stt"));
                            // A non-empty "mi" gets an apostrophe appended, so "67" shows as
                            // "67'"; otherwise minute becomes empty.
                            item.setMinute(one.has("mi") && !Util.isNull(one.getString("mi")) ? one.getString("mi") + "'" : "");
                            item.setResult(one);
                            // Redraws all rows, which makes Adapter2 recompute highlights and
                            // scores from the new result.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        try {
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Live Score Match - Error: " + e.getMessage());
                        } catch (Exception exc) {
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // Shares the fragment's queue, so onStop also cancels polls still in flight.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "90", "Live Score Match - Error: " + e.getMessage());
            } catch (Exception exc) {
            }
        }
    }
}
