/*
 * Shows one paged leaderboard in a grid, with rows fetched from a server by POST. The fragment
 * reads the ranking kind and sub-kind from its arguments. When it becomes menu-visible with no
 * rows, update() wires the header fonts, adapter, retry button and scroll listener, and
 * update(flag) shows a spinner and schedules get(flag). The response listeners parse a JSON array
 * into RankListItem rows, which either replace ("1") or extend ("0") the adapter, then release the
 * shared loading flag so update(flag) can start the next request. onStop empties the adapter and
 * cancels the queue so the next visible event reloads from page one, and outcomes and errors are
 * recorded as track entries through DBHelper.
 */
package com.rensabex.xwin.user;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList extends Fragment {

    /**
     * Ranking kind from the "ty" argument; it is sent as "ty", and in the track log "1" reads as
     * Global and anything else as Friend.
     */
    private String type;
    /**
     * Sub-kind from the "sty" argument; it picks the request's "on" value, medal or trophy badges,
     * and how amounts are shown ("1" plain, "2" coin, "3" gem).
     */
    private String subType;
    /**
     * Day window sent as "da"; nothing here changes it, so every request carries "30", and the log
     * label would read "Last Year" only for "0".
     */
    private String day = "30";
    private View view;
    private RequestQueue requestQueue = null;
    /**
     * Set in update(flag) before a request is scheduled and cleared at the end of either listener
     * or in onStop; while true, scroll and retry events start nothing.
     */
    private boolean loading = false;
    private LinearLayout header;
    private RankListAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    /**
     * Also serves as the empty-state message: it shows the error or no-result text when the grid
     * holds no rows.
     */
    private Button retry;
    /**
     * Last page requested, kept as a string; a reload resets it to "0" and each request adds one
     * first, so the first page sent is "1".
     */
    private String pageNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; its widgets are looked up only later, in update().
        return inflater.inflate(R.layout.rank_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            this.view = view;
            // The view is stored before the arguments are read, so update() can still find widgets
            // if this fails; a null bundle throws here and leaves type and subType null.
            Bundle vBundle = getArguments();
            type = vBundle.getString("ty");
            subType = vBundle.getString("sty");
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Loading starts only when shown. With no adapter yet, update() is posted 100 ms later and
        // relies on the view field from onViewCreated; with an adapter holding no rows, as after
        // onStop, update() runs at once and rebuilds everything. A populated adapter is left as it
        // is.
        if (visible) {
            try {
                if (adapter == null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    }, 100);
                } else if (adapter.getCount() == 0) {
                    update();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the adapter sends the next visible event into the empty-adapter branch of
        // setMenuVisibility, which reloads. The filter accepts every request, so all pending ones
        // are cancelled and Volley delivers none of their responses; dropping the queue makes
        // get() build a new one, and loading is reset so the reload is not blocked.
        try {
            if (adapter != null) {
                adapter.clear();
            }
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
            loading = false;
        } catch (Exception ignored) {
        }
    }

    private void update() {
        // Rebuilds the list state from scratch: a fresh adapter over a new empty list replaces any
        // previous one, scroll-bottom asks for the next page ("0"), the retry button reloads from
        // page one ("1"), and the first load starts at the end.
        try {
            header = view.findViewById(R.id.he);
            // The header labels use the same BebasNeue asset font that the adapter sets on each
            // row's texts.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView tx = view.findViewById(R.id.ra);
            tx.setTypeface(tf);
            tx = view.findViewById(R.id.na);
            tx.setTypeface(tf);
            tx = view.findViewById(R.id.da);
            tx.setTypeface(tf);
            adapter = new RankListAdapter(getContext(), new ArrayList<RankListItem>());
            CustomGridView customGridView = view.findViewById(R.id.li);
            customGridView.setInteractive(true);
            customGridView.setAdapter(adapter);
            customGridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update("1");
                }
            });
            update("1");
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    private void update(String flag) {
        try {
            if (!loading) {
                loading = true;
                // The spinner moves only when rows exist: a reload pins it to the top with a
                // 20-pixel top margin, an append pins it to the bottom with a 20-pixel bottom
                // margin. With an empty grid it keeps its layout position or its last move.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.setMargins(0, 20, 0, 0);
                    } else {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(params);
                }
                progressBar.setVisibility(View.VISIBLE);
                // Retry is hidden while loading; the request itself is started 100 ms later
                // through get(flag), and loading stays true until a listener clears it.
                retry.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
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
                dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    private void get(final String flag) {
        try {
            // Page arithmetic: a reload sets "0" and then adds one, so it asks for page 1; a
            // scroll after page 2 has loaded sends 3. Each failure path subtracts one again, so
            // the next scroll re-requests the page that failed.
            if (flag.equals("1")) {
                pageNumber = "0";
            }
            pageNumber = Integer.toString(Integer.parseInt(pageNumber) + 1);
            final JSONObject parameters = new JSONObject();
            // subType "1" maps to "7", "2" to "8", and any other value, "3" included, to "14"; the
            // result goes out as the "on" field.
            String str = subType.equals("1") ? "7" : (subType.equals("2") ? "8" : "14");
            parameters.put("on", str);
            parameters.put("ty", type);
            parameters.put("da", day);
            parameters.put("pn", pageNumber);
            // The JSON parameters become the POST body through Network.getParameters in the
            // getParams override below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/game.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                ArrayList<RankListItem> rankListItems = null;
                                // The list stays null, which is handled as a failure, when
                                // Util.isNull rejects the body, when the trimmed body contains
                                // DOCTYPE as an HTML page would, or when it is exactly "0". Any
                                // other body must parse as a JSON array or the catch below runs.
                                if (!Util.isNull(response)) {
                                    if (!response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                                        JSONArray jArray = new JSONArray(response.trim());
                                        rankListItems = new ArrayList<>();
                                        for (int i = 0; i < jArray.length(); i++) {
                                            // Each object must carry ra, uc, un, una, ph and am,
                                            // or getString throws and the whole page fails; ty is
                                            // optional and becomes an empty string.
                                            JSONObject jObject = jArray.getJSONObject(i);
                                            rankListItems.add(new RankListItem(
                                                    jObject.getString("ra"),
                                                    jObject.getString("uc"),
                                                    jObject.getString("un"),
                                                    jObject.getString("una"),
                                                    jObject.getString("ph"),
                                                    jObject.getString("am"),
                                                    jObject.has("ty") ? jObject.getString("ty") : ""));
                                        }
                                    }
                                }
                                // Failure: the page counter steps back so the next attempt asks
                                // for the same page. The message names a server or a network error
                                // by Network.isOnline; an empty grid shows it on the retry button,
                                // otherwise a toast appears and the existing rows stay.
                                if (rankListItems == null) {
                                    pageNumber = Integer.toString(Integer.parseInt(pageNumber) - 1);
                                    int message = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                                    if (adapter.getCount() == 0) {
                                        retry.setText(message);
                                        retry.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        retry.setVisibility(View.GONE);
                                    }
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "37", Network.isOnline(getContext()) ? "Error Server" : "Error Network");
                                } else if (rankListItems.size() == 0) {
                                    if (adapter.getCount() == 0) {
                                        retry.setText(R.string.noCase);
                                        retry.setVisibility(View.VISIBLE);
                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "37", "No Case");
                                    } else {
                                        retry.setVisibility(View.GONE);
                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "37", "No More");
                                    }
                                } else {
                                    // A reload replaces the old rows and an append keeps them; the
                                    // header becomes visible once any page has rows.
                                    if (flag.equals("1")) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(rankListItems);
                                    adapter.notifyDataSetChanged();
                                    retry.setVisibility(View.GONE);
                                    header.setVisibility(View.VISIBLE);
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    // Example label: type "1", subType "2", day "30" and page 2
                                    // give "Global - Reward Coin - Last 30 days - Page 2".
                                    dbHelper.addTrack(getContext(),
                                            "37",
                                            (type.equals("1") ? "Global" : "Friend") +
                                                    " - " +
                                                    (subType.equals("1") ? "Score" : (subType.equals("2") ? "Reward Coin" : "Reward Gem")) +
                                                    " - " +
                                                    (!day.equals("0") ? "Last " + day + " days" : "Last Year") +
                                                    " - Page " + pageNumber);
                                }
                            } catch (Exception e) {
                                try {
                                    // Same recovery as the null-list branch, but the log keeps the
                                    // exception message; a JSON parse error or a missing key lands
                                    // here.
                                    pageNumber = Integer.toString(Integer.parseInt(pageNumber) - 1);
                                    int message = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                                    if (adapter.getCount() == 0) {
                                        retry.setText(message);
                                        retry.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        retry.setVisibility(View.GONE);
                                    }
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                            // Runs after every outcome of this listener, so the spinner hides and
                            // loading is released even when parsing failed.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Volley reports transport failures and HTTP error statuses here;
                                // they get the same page rollback and message choice as an
                                // unusable body.
                                pageNumber = Integer.toString(Integer.parseInt(pageNumber) - 1);
                                int message = Network.isOnline(getContext()) ? R.string.error_server : R.string.error_network;
                                if (adapter.getCount() == 0) {
                                    retry.setText(message);
                                    retry.setVisibility(View.VISIBLE);
                                } else {
                                    Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "37", Network.isOnline(getContext()) ? "Error Server" : "Error Network");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                            // As in the success listener, the spinner and the loading flag are
                            // reset after any error.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the request body; the parameters object is
                    // the final local captured from get().
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue is created lazily and reused for later pages until onStop cancels its
            // requests and drops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A negative retry count makes Volley's retry check fail after the first attempt, so
            // any failure goes straight to the error listener without a repeat.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            // An exception before the request is queued only shows the generic error toast and
            // logs the message.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "37", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds RankListItem rows to rank_list_item views, caching each view's children in a
     * ViewHolder stored as its tag.
     */
    class RankListAdapter extends ArrayAdapter<RankListItem> {

        private Typeface typeface;
        private LayoutInflater layoutInflater;
        private ArrayList<RankListItem> arrayList;

        RankListAdapter(Context context, ArrayList<RankListItem> list) {
            super(context, R.layout.rank_list_item, list);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same list is handed to ArrayAdapter, which keeps it as its backing storage, so
            // clear and addAll from the fragment change arrayList too and position lookups stay in
            // step with getCount.
            this.arrayList = list;
            // The font is loaded once for each adapter rather than once per row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            try {
                // A new view is inflated without a parent and gets a holder of its child views; a
                // recycled view reuses the holder from its tag.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.rank_list_item, null);
                    holder = new ViewHolder();
                    holder.linearLayout = view.findViewById(R.id.ll);
                    holder.rank = view.findViewById(R.id.ra);
                    holder.rankImage = view.findViewById(R.id.im);
                    holder.name = view.findViewById(R.id.una);
                    holder.photo = view.findViewById(R.id.ph);
                    holder.amountImage = view.findViewById(R.id.ami);
                    holder.amount = view.findViewById(R.id.am);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // Every property is set on each bind, fallbacks included, because a recycled view
                // still shows the previous row's state. Rows whose ty is "1" or "2" get round_3;
                // an empty or other value keeps round_2.
                int background = R.drawable.round_2;
                if (!Util.isNull(arrayList.get(position).getType())) {
                    switch (arrayList.get(position).getType()) {
                        case "1":
                        case "2":
                            background = R.drawable.round_3;
                            break;
                    }
                }
                holder.linearLayout.setBackgroundResource(background);
                // Ranks above 99 are shortened: 57 shows as "57", 150 as "99+", 1200 as "999+". A
                // rank that does not parse as a long throws, and the rest of the row stays
                // unbound.
                String rank = Long.parseLong(arrayList.get(position).getRank()) <= 99 ? arrayList.get(position).getRank() :
                        (Long.parseLong(arrayList.get(position).getRank()) <= 999 ? "99+" : "999+");
                holder.rank.setText(rank);
                holder.rank.setTypeface(typeface);
                // Badges match the raw rank string: 1, 2 and 3 have their own images, 4 through 10
                // share one, and subType "1" uses medals while other sub-kinds use trophies. Any
                // other rank hides the badge with INVISIBLE, which keeps its space in the row.
                switch (arrayList.get(position).getRank()) {
                    case "1":
                        holder.rankImage.setImageResource(subType.equals("1") ? R.drawable.medal_1_v1 : R.drawable.trophy_1_v1);
                        holder.rankImage.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        holder.rankImage.setImageResource(subType.equals("1") ? R.drawable.medal_2_v1 : R.drawable.trophy_2_v1);
                        holder.rankImage.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        holder.rankImage.setImageResource(subType.equals("1") ? R.drawable.medal_3_v1 : R.drawable.trophy_3_v1);
                        holder.rankImage.setVisibility(View.VISIBLE);
                        break;
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "9":
                    case "10":
                        holder.rankImage.setImageResource(subType.equals("1") ? R.drawable.medal_4_v1 : R.drawable.trophy_4_v1);
                        holder.rankImage.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.rankImage.setVisibility(View.INVISIBLE);
                }
                holder.name.setText(arrayList.get(position).getName());
                holder.name.setTypeface(typeface);
                // Name and photo both open the user dialog for the row's un value; each bind sets
                // new listeners, so a recycled view opens the user of its current position.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });
                Util.viewUserPhoto(getContext(), arrayList.get(position).getUserCode(), arrayList.get(position).getPhoto(), holder.photo);
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewUser(arrayList.get(position).getUserName());
                    }
                });
                // Sub-kinds "2" and "3" parse the amount as a double before Util.format, so a
                // non-numeric amount throws into the catch below; "1" and unknown values show the
                // text as received, with no icon.
                switch (subType) {
                    case "1":
                        holder.amountImage.setVisibility(View.GONE);
                        holder.amount.setText(arrayList.get(position).getAmount());
                        break;
                    case "2":
                        holder.amountImage.setImageResource(R.drawable.coin_v1);
                        holder.amountImage.setVisibility(View.VISIBLE);
                        holder.amount.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        break;
                    case "3":
                        holder.amountImage.setImageResource(R.drawable.gem_v1);
                        holder.amountImage.setVisibility(View.VISIBLE);
                        holder.amount.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        break;
                    default:
                        holder.amountImage.setVisibility(View.GONE);
                        holder.amount.setText(arrayList.get(position).getAmount());
                }
                holder.amount.setTypeface(typeface);
            } catch (Exception e) {
                // Binding errors are only logged; the view is still returned so the grid can lay
                // it out.
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "37", "Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
            return view;
        }

        private void viewUser(String userName) {
            // Passes the user name under "un" and shows the dialog through the activity's support
            // fragment manager; with no attached activity getActivity() yields null, and the error
            // toast runs instead.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("un", userName);
                UserDialogFragment dialogFragment = new UserDialogFragment();
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "37", "Click User");
            } catch (Exception e) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "37", "Click User - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Holds a row's child views so that rebinding a recycled view skips the findViewById
         * lookups.
         */
        class ViewHolder {

            LinearLayout linearLayout;
            TextView rank;
            ImageView rankImage;
            TextView name;
            ImageView photo;
            ImageView amountImage;
            TextView amount;
        }
    }

    /**
     * One row parsed from a JSON object; every value stays a string and is converted only when
     * displayed.
     */
    class RankListItem {

        private String rank;
        private String userCode;
        private String userName;
        private String name;
        private String photo;
        private String amount;
        private String type;

        /**
         * Arguments follow the JSON keys ra, uc, un, una, ph, am and ty in that order; un is what
         * the user dialog receives, while una is the displayed name.
         */
        RankListItem(String r, String uc, String un, String n, String p, String a, String t) {
            this.rank = r;
            this.userCode = uc;
            this.userName = un;
            this.name = n;
            this.photo = p;
            this.amount = a;
            this.type = t;
        }

        public String getRank() {
            return rank;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getUserName() {
            return userName;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }
    }
}
