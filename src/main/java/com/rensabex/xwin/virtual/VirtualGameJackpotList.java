/*
 * Shows three lists of virtual game entries on one screen, filled from a JSON object that comes
 * either from a POST request or from a cached copy in a local file. Control runs from
 * onViewCreated to update, which sets the loading flag and schedules get. get fetches from the
 * server or falls back to the cache, then hands the object to parse, which builds one adapter per
 * list. The loading, reload and updateFlag fields are shared by these steps and by the lifecycle
 * callbacks, which cancel work in onStop and restart it in onStart.
 */
package com.rensabex.xwin.virtual;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the request queue, the countdown handler and the three list adapters. Every
 * error path logs through DBHelper.addTrack, and most also show a centred toast or the retry
 * button.
 */
public class VirtualGameJackpotList extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button retry;

    /**
     * Created lazily in get and set back to null in onStop after its requests are cancelled, so
     * the next get builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    private View view;

    /**
     * True from update until a fetch or parse finishes. update does nothing while it is set, so a
     * second refresh or a retry tap cannot start an overlapping load.
     */
    private boolean loading = false;
    /**
     * Decides where get takes its data. "1" means fetch from the server and any other value means
     * read the cached file. "2" also makes parse start a server fetch right after the cache is
     * shown.
     */
    private String updateFlag;
    private JackpotAdapter jackpotAdapter;
    /**
     * Drives the once-a-second countdown of the first list. It is null whenever no countdown runs,
     * and the runnable checks it before reposting itself.
     */
    private Handler handler = null;
    /**
     * Rows of the first list, kept in a field because the countdown runnable changes their
     * deadlines in place.
     */
    private ArrayList<Item> jackpotItems;
    /**
     * Set by onStop when a load or a countdown was interrupted, and consumed by onStart to load
     * again.
     */
    private boolean reload = false;


// START //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.virtual_game_jackpot_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that parse, which runs later from callbacks, can look up views of this layout.
        this.view = view;
        try {
            // Records entry into the screen. Every log entry from this fragment passes the same
            // first tag.
            new DBHelper(getContext()).addTrack(getContext(), "43", "Enter");
            // Util.checkFile looks at the cache file using the given number and yields the first
            // updateFlag value that get and parse act on.
            updateFlag = Util.checkFile(getContext(), "vi_ga_ja_li.json", 900000L);

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            ((TextView)view.findViewById(R.id.ti)).setTypeface(typeface);


    // SWIPE REFRESH LAYOUT //

            swipeRefreshLayout = view.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Forces get to call the server instead of rereading the cache.
                    updateFlag = "1";
                    update();
                }
            });


    // PROGRESS BAR //

            progressBar = view.findViewById(R.id.pb);


    // RETRY BUTTON //

            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the current updateFlag, so a retry after a failed server fetch asks
                    // the server again.
                    update();
                }
            });


    // UPDATE //

            update();
        } catch (Exception e) {
            // Any failure during setup, such as a missing view or font asset, lands here. The user
            // sees a generic error toast and the message is logged.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
            } catch (Exception e1) { ; }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reloads only when onStop interrupted a fetch or a running countdown. Clearing the
            // flag first means later onStart calls do nothing until another onStop sets it again.
            if (reload) {
                reload = false;
                update();
            }
        } catch (Exception e) { ; }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {

    // STOP REQUEST QUEUE //

            if (requestQueue != null) {
                // The filter accepts every request, so all pending calls on this queue are
                // cancelled and Volley does not deliver their responses.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes the next get create a new one.
                requestQueue = null;
                // A load cut off here would leave loading stuck at true and block update, so the
                // flag is cleared and a reload is scheduled for onStart.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }


    // STOP HANDLER //

            if (handler != null) {
                // Removing all callbacks and nulling the field ends the countdown loop. Deadlines
                // are recomputed from edt on the next parse, which is why a reload is scheduled.
                handler.removeCallbacksAndMessages(null);
                handler = null;
                reload = true;
            }
        } catch (Exception e) { ; }
    }


// UPDATE //

    private void update() {
        try {
            // Ignored while a load is in progress. parse and the failure paths reset loading so
            // that the next call can proceed.
            if (!loading) {
                loading = true;

                // The central spinner is shown only when the swipe layout is disabled.
                if (!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                retry.setVisibility(View.GONE);

                // get runs on the main thread 100 ms later rather than inside this call, so update
                // returns at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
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

                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
            } catch (Exception e1) { ; }
        }
    }


// GET //

    private void get() {
        try {
            // With any value other than "1", no request is made and parse(null) reads the cached
            // file instead.
            if (updateFlag.equals("1")) {
                JSONObject parameters = new JSONObject();
                parameters.put("on", "1");
                // Sends the installed app's version code as text alongside the "on" field.
                parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply is treated as a failure when it is empty, contains DOCTYPE
                            // (an HTML page rather than JSON) or is the text 0. Network.isOnline
                            // then picks between the network and the server message on the retry
                            // button.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    new DBHelper(getContext()).addTrack(getContext(), "43", "Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    loading = false;

                                    new DBHelper(getContext()).addTrack(getContext(), "43", "Error Server");
                                }
                            } else {
                                // The trimmed reply is saved to the cache file before parsing, so
                                // a later get with updateFlag other than "1" shows this same data.
                                JSONObject jsonObject = new JSONObject(response.trim());
                                Util.writeFile(getContext(), "vi_ga_ja_li.json", jsonObject.toString());
                                parse(jsonObject);
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not valid JSON or the cache write fails.
                            // Errors inside parse are mostly caught there and do not arrive here.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
                            } catch (Exception e1) { ; }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Volley reports timeouts, connection errors and HTTP errors here. As
                            // with an unusable reply, the retry button shows the network or server
                            // message and loading is cleared so a retry can run.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "43", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loading = false;

                                new DBHelper(getContext()).addTrack(getContext(), "43", "Error Server");
                            }
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
                            } catch (Exception e1) { ; }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley sends these as form fields of the POST body. They are built by
                        // Network.getParameters from the JSON object above, which the anonymous
                        // class captures as an effectively final local.
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                // The queue is reused across fetches and recreated only after onStop has dropped
                // it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                // A retry count of -1 means Volley makes no second attempt, so one failure goes
                // straight to the error listener.
                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } else {
                parse(null);
            }
        } catch (Exception e) {
            // Catches failures before the request is queued, such as the package info lookup
            // throwing, and shows the generic error toast.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
            } catch (Exception e1) { ; }
        }
    }


// PARSE //

    private void parse(JSONObject jsonObject) {
        try {
            // A null argument means read the cache. If the file is empty, loading is cleared first
            // because update would otherwise ignore the call, and the server is asked instead.
            if (jsonObject == null) {
                String json = Util.readFile(getContext(), "vi_ga_ja_li.json");
                if (Util.isNull(json)) {
                    updateFlag = "1";
                    loading = false;
                    update();
                    return;
                } else {
                    jsonObject = new JSONObject(json);
                }
            }

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");


    // JACKPOT //

            TextView t0 = view.findViewById(R.id.te0);
            t0.setTypeface(typeface);
            CustomGridView li0 = view.findViewById(R.id.li0);
            // getJSONArray throws if ty0 is missing or not an array. That skips all three lists
            // and shows the retry button through the catch below.
            JSONArray array = jsonObject.getJSONArray("ty0");
            if (array.length() > 0) {
                t0.setVisibility(View.VISIBLE);
                jackpotItems = new ArrayList<>();
                JSONObject object;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    // The deadline is the edt value minus Util.getGMT, and getView reads it as
                    // milliseconds left. Only the first object of res is kept as the reward, so an
                    // empty res array makes this row throw.
                    jackpotItems.add(new Item(object.getString("gid"), object.getString("ty"), object.getString("tyt"), object.getString("gc"), object.getString("de"), object.getLong("edt") - Util.getGMT(), object.getJSONArray("res").getJSONObject(0)));
                }
                jackpotAdapter = new JackpotAdapter(getContext(), jackpotItems);
                li0.setExpanded(true);
                li0.setAdapter(jackpotAdapter);
                li0.setVisibility(View.VISIBLE);
                // A refresh parses again, so the previous countdown is removed first. Otherwise
                // two loops would each subtract a second per tick.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                // Count the deadlines down once a second
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each tick takes 1000 ms off every row and redraws the list. Values
                            // keep falling below zero after the deadline, and getView then hides
                            // the deadline text.
                            for (int i = 0; i < jackpotItems.size(); i++) {
                                jackpotItems.get(i).setDeadline(jackpotItems.get(i).getDeadline() - 1000L);
                            }
                            jackpotAdapter.notifyDataSetChanged();
                        } catch (Exception e) { ; }
                        // Reposting only while handler is set lets onStop end the loop by nulling
                        // it, even if a tick has already started.
                        if (handler != null) {
                            handler.postDelayed(this, 1000L);
                        }
                    }
                }, 1000L);
            } else {
                // An empty ty0 array hides both the heading and the grid. The two ticket lists
                // below follow the same rule for ty1 and ty2.
                t0.setVisibility(View.GONE);
                li0.setVisibility(View.GONE);
            }


    // TICKET LIST 1 //

            TextView t1 = view.findViewById(R.id.te1);
            t1.setTypeface(typeface);
            CustomGridView li1 = view.findViewById(R.id.li1);
            array = jsonObject.getJSONArray("ty1");
            if (array.length() > 0) {
                t1.setVisibility(View.VISIBLE);
                ArrayList<Item> items = new ArrayList<>();
                JSONObject object;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    // Rows of this list have an empty description, a zero deadline and a null
                    // reward, so only adapters that never read the reward can display them.
                    items.add(new Item(object.getString("gid"), object.getString("ty"), object.getString("tyt"), object.getString("gc"), "", 0, null));
                }
                TicketListAdapter ticketListAdapter = new TicketListAdapter(getContext(), items);
                li1.setExpanded(true);
                li1.setAdapter(ticketListAdapter);
                li1.setVisibility(View.VISIBLE);
            } else {
                t1.setVisibility(View.GONE);
                li1.setVisibility(View.GONE);
            }


    // TICKET LIST 2 //

            TextView t2 = view.findViewById(R.id.te2);
            t2.setTypeface(typeface);
            CustomGridView li2 = view.findViewById(R.id.li2);
            array = jsonObject.getJSONArray("ty2");
            if (array.length() > 0) {
                t2.setVisibility(View.VISIBLE);
                ArrayList<Item> items = new ArrayList<>();
                JSONObject object;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    items.add(new Item(object.getString("gid"), object.getString("ty"), object.getString("tyt"), object.getString("gc"), "", 0, null));
                }
                // Built the same way as the list above, but shown with TicketListAdapter2 and its
                // own item layout.
                TicketListAdapter2 ticketListAdapter = new TicketListAdapter2(getContext(), items);
                li2.setExpanded(true);
                li2.setAdapter(ticketListAdapter);
                li2.setVisibility(View.VISIBLE);
            } else {
                t2.setVisibility(View.GONE);
                li2.setVisibility(View.GONE);
            }

            // Reached only when all three arrays were read. It hides ti, reveals the content
            // layout rl and hides the retry button.
            view.findViewById(R.id.ti).setVisibility(View.GONE);
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } catch (Exception e) {
            try {
                // A parse failure leaves whatever content was already shown and offers a retry
                // with the plain retry text.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);

                new DBHelper(getContext()).addTrack(getContext(), "43", "Error: " + e.getMessage());
            } catch (Exception e1) { ; }
        }

        // Runs whether parsing succeeded or was caught, so loading is released here. The early
        // return for an empty cache skips it because update has already taken over.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        try {
            // "2" means cached data was just shown and fresh data is still wanted. The flag
            // becomes "1" and update fetches from the server, and that fetch's parse sees "1", so
            // this runs only once.
            if (updateFlag.equals("2")) {
                updateFlag = "1";
                update();
            }
        } catch (Exception e) { ; }
    }


// JACKPOT ADAPTER //

    class JackpotAdapter extends ArrayAdapter<Item> {
        /**
         * The inflater and the font are looked up once per adapter and reused for every row.
         */
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        /**
         * The list passed in is the same jackpotItems instance that the countdown edits, so
         * notifyDataSetChanged redraws the current deadlines.
         */
        JackpotAdapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_game_jackpot_list_item0, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            try {
                ViewHolder viewHolder;
                // A fresh row is inflated and its views are cached in a ViewHolder tag. A recycled
                // row reuses that holder, so every field below must be set again for this
                // position.
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.virtual_game_jackpot_list_item0, null);

                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.text = view.findViewById(R.id.ret);
                    viewHolder.type = view.findViewById(R.id.ty);
                    viewHolder.gameCode = view.findViewById(R.id.co);
                    viewHolder.gemParent = view.findViewById(R.id.re_gep);
                    viewHolder.gem = view.findViewById(R.id.re_ge);
                    viewHolder.plus = view.findViewById(R.id.re_pl);
                    viewHolder.coinParent = view.findViewById(R.id.re_cop);
                    viewHolder.coin = view.findViewById(R.id.re_co);
                    viewHolder.deadline = view.findViewById(R.id.dl);
                    viewHolder.description = view.findViewById(R.id.de);
                    viewHolder.view = view.findViewById(R.id.vi);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Listeners are replaced on each bind so that a recycled row opens the game at its
                // current position. The row and its button both open the same game.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.text.setTypeface(typeface);
                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);
                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);
                JSONObject object = arrayList.get(position).getReward();
                // Gem and coin amounts show only when above zero, and the plus sign only when both
                // are; for example ge 5 and co 0 shows the gem amount alone. getDouble throws if
                // either key is missing, which ends the bind in the catch.
                if (object.getDouble("ge") > 0) {
                    viewHolder.gem.setText(Util.format(object.getDouble("ge")));
                    viewHolder.gem.setTypeface(typeface);
                    viewHolder.gemParent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.gemParent.setVisibility(View.GONE);
                }
                if (object.getDouble("ge") > 0 && object.getDouble("co") > 0) {
                    viewHolder.plus.setTypeface(typeface);
                    viewHolder.plus.setVisibility(View.VISIBLE);
                } else  {
                    viewHolder.plus.setVisibility(View.GONE);
                }
                if (object.getDouble("co") > 0) {
                    viewHolder.coin.setText(Util.format(object.getDouble("co")));
                    viewHolder.coin.setTypeface(typeface);
                    viewHolder.coinParent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.coinParent.setVisibility(View.GONE);
                }
                // The deadline is in milliseconds and shown as whole seconds. For example,
                // 90061000 becomes 90061 s, which is one whole day, so the text is 01 day,
                // 01:01:01. Two or more days use "days", and 3725000 becomes 01:02:05 with no day
                // part.
                if (arrayList.get(position).getDeadline() > 0) {
                    long timestamp = arrayList.get(position).getDeadline() / 1000;
                    String deadline;
                    if (timestamp / 86400L == 1) {
                        deadline = String.format("%02d day, %02d:%02d:%02d", timestamp / 86400L, timestamp % 86400L / 3600L, timestamp % 3600L / 60L, timestamp % 60L);
                    } else if (timestamp / 86400L > 0) {
                        deadline = String.format("%02d days, %02d:%02d:%02d", timestamp / 86400L, timestamp % 86400L / 3600L, timestamp % 3600L / 60L, timestamp % 60L);
                    } else {
                        deadline = String.format("%02d:%02d:%02d", timestamp % 86400L / 3600L, timestamp % 3600L / 60L, timestamp % 60L);
                    }
                    viewHolder.deadline.setText(deadline);
                    viewHolder.deadline.setTypeface(typeface);
                    viewHolder.deadline.setVisibility(View.VISIBLE);
                } else {
                    // Zero or negative means the deadline has passed or was never set, so the
                    // field is hidden.
                    viewHolder.deadline.setVisibility(View.GONE);
                }
                viewHolder.description.setText(arrayList.get(position).getDescription());
                viewHolder.description.setTypeface(typeface);
                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            } catch (Exception e) {
                // A failed bind is only logged, and whatever view was assigned so far is still
                // returned.
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "43", "Get View 0 - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
            return view;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView text;
            TextView type;
            TextView gameCode;
            LinearLayout gemParent;
            TextView gem;
            TextView plus;
            LinearLayout coinParent;
            TextView coin;
            TextView deadline;
            TextView description;
            Button view;
        }

        /**
         * Highlights the matching drawer entry, then swaps the content in fl for
         * VirtualGameJackpot with this game id. The transaction is added to the back stack so Back
         * returns to this list, and commitAllowingStateLoss does not throw if state was already
         * saved.
         */
        private void viewGameJackpot(String gameId) {
            try {
                Drawer.setMenu(getActivity(), R.id.qme_vi_ga_ja);
                Bundle bundle = new Bundle();
                bundle.putString("gid", gameId);
                VirtualGameJackpot virtualGameJackpot = new VirtualGameJackpot();
                virtualGameJackpot.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, virtualGameJackpot).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
        }
    }


// ITEM //

    class Item {
        /**
         * One row of any list. Every field is set once by the constructor, except deadline, which
         * the countdown changes.
         */
        private String gameId;
        private String type;
        private String typeText;
        private String gameCode;
        private String description;
        /**
         * Milliseconds left, lowered by 1000 on each countdown tick. It is zero for rows of the
         * two ticket lists.
         */
        private long deadline;
        /**
         * The first res entry, read for ge and co by JackpotAdapter. It is null for ticket rows.
         */
        private JSONObject reward;

        Item(String gameId, String type, String typeText, String gameCode, String description, long deadline, JSONObject reward) {
            this.gameId = gameId;
            this.type = type;
            this.typeText = typeText;
            this.gameCode = gameCode;
            this.description = description;
            this.deadline = deadline;
            this.reward = reward;
        }

        public String getGameId() {
            return gameId;
        }
        public String getType() {
            return type;
        }
        public String getTypeText() {
            return typeText;
        }
        public String getGameCode() {
            return gameCode;
        }
        public String getDescription() {
            return description;
        }
        public long getDeadline() {
            return deadline;
        }
        public JSONObject getReward() {
            return reward;
        }
        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }
    }


// TICKET LIST ADAPTER //

    class TicketListAdapter extends ArrayAdapter<Item> {
        /**
         * Uses the same recycling pattern as JackpotAdapter, but each row shows only the type text
         * and game code and never reads the reward or the deadline.
         */
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        TicketListAdapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_game_jackpot_list_item1, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.virtual_game_jackpot_list_item1, null);

                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.type = view.findViewById(R.id.ty);
                    viewHolder.gameCode = view.findViewById(R.id.co);
                    viewHolder.view = view.findViewById(R.id.vi);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Rebound on every call for the same reason as in JackpotAdapter, so recycled rows
                // open the game at their current position.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);
                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);
                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "43", "Get View 1 - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
            return view;
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView type;
            TextView gameCode;
            Button view;
        }

        /**
         * Opens VirtualTicket for the game id, not the jackpot screen, and leaves the drawer menu
         * unchanged. The log text is the same as for the jackpot click.
         */
        private void viewGameJackpot(String gameId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gameId);
                VirtualTicket virtualTicket = new VirtualTicket();
                virtualTicket.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, virtualTicket).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
        }
    }


// TICKET LIST ADAPTER 2 //

    class TicketListAdapter2 extends ArrayAdapter<Item> {
        /**
         * Mirrors TicketListAdapter for the third list, differing only in its item layout and its
         * log label.
         */
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        TicketListAdapter2(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.virtual_game_jackpot_list_item2, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.virtual_game_jackpot_list_item2, null);

                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.type = view.findViewById(R.id.ty);
                    viewHolder.gameCode = view.findViewById(R.id.co);
                    viewHolder.view = view.findViewById(R.id.vi);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Rebound on every call so a recycled row opens the game at its current position.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);
                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);
                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "43", "Get View 2 - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
            return view;
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView type;
            TextView gameCode;
            Button view;
        }

        /**
         * Opens VirtualTicket with the game id, the same way TicketListAdapter does, and adds it
         * to the back stack.
         */
        private void viewGameJackpot(String gameId) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("gid", gameId);
                VirtualTicket virtualTicket = new VirtualTicket();
                virtualTicket.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, virtualTicket).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "43", "Click game jackpot - Error: " + e.getMessage());
                } catch (Exception e1) { ; }
            }
        }
    }
}
