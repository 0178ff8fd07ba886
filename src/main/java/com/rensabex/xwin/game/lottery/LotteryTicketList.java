/*
 * Shows the player's lottery entries for one type as an endlessly scrolling list, where each row
 * is a lottery with its drawn key numbers and a nested grid of the tickets bought for it. A first
 * load starts when the fragment becomes visible with an empty list, a retry tap reloads from page
 * one, and reaching the bottom asks for the next page. Each of these goes through update, which
 * checks the shared loading flag and then calls get after a short delay to POST the page request
 * with Volley. The callbacks parse the reply into LotteryListItem rows, move pageNumber, clear
 * loading and report every outcome through DBHelper.addTrack. Ticket rows are rebuilt from the
 * stored JSON each time a lottery row is bound.
 */
package com.rensabex.xwin.game.lottery;

import android.content.Context;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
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

public class LotteryTicketList extends Fragment {

    /**
     * Shows either an error or an empty-list message when the list has no rows, and tapping it
     * reloads from page one.
     */
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Created lazily in get and set back to null in onStop, so a stopped fragment builds a fresh
     * queue on its next request.
     */
    private RequestQueue requestQueue = null;
    private LotteryListAdapter adapter;
    /**
     * Lottery type taken from the fragment arguments and sent with every page request.
     */
    private String type;
    /**
     * Number of the last page asked for, kept as a string. get raises it before each request and
     * the failure paths lower it again, so after pages 1 and 2 have loaded it holds "2".
     */
    private String pageNumber;
    /**
     * Set by update and cleared at the end of both Volley callbacks and in onStop, so only one
     * page request runs at a time.
     */
    private boolean loading = false;

    /**
     * Only inflates the layout; wiring the views is left to onViewCreated, where the views can be
     * looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_lottery_ticket_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any failure here, such as missing arguments, leaves adapter or retry unset, and the
        // later calls that use them throw into their own catch blocks.
        try {
            type = getArguments().getString("ty");
            // The adapter starts empty and is filled only by get's response listener.
            adapter = new LotteryListAdapter(getContext(), new ArrayList<LotteryListItem>());

            CustomGridView listView = view.findViewById(R.id.li);
            listView.setInteractive(true);
            listView.setAdapter(adapter);
            // Reaching the bottom of the grid asks for the next page; if a request is already
            // running, update drops the call.
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "141", "Error: " + exception.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Visibility triggers the first load rather than view creation, so a page that is never shown
     * sends no request.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            try {
                // A null adapter means onViewCreated has not run yet. The load is retried after
                // 100 ms, by which time the views are usually set up, and a failure then is caught
                // by update.
                if (adapter == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update("1");
                        }
                    }, 100);
                } else if (adapter.getCount() == 0) {
                    update("1");
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels every queued or running request so no callback touches the views after the fragment
     * stops. loading is cleared because the cancelled callbacks will not clear it themselves.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes get create a new one the next time a request is made.
                requestQueue = null;
            }
            loading = false;
            progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    // flag "1" reloads from the first page, "0" loads the next page
    private void update(final String flag) {
        // The whole body is skipped while a request is running, so repeated scroll-bottom events
        // or taps do not stack requests.
        try {
            if (!loading) {
                loading = true;

                // With rows on screen, the spinner is moved to the top for a reload and to the
                // bottom for a next page, next to where new rows appear. On an empty list it keeps
                // its layout position.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        // Margins are in raw pixels, not scaled by screen density.
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);

                // Hidden here and shown again by the callbacks only if the list is still empty
                // after a failure.
                retry.setVisibility(View.GONE);

                // The request is sent 100 ms later, giving the spinner and button changes a chance
                // to draw first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "141", "Error: " + exception.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds and queues the POST for the page that follows pageNumber. The response listener turns
     * the reply into rows or an error message, and both listeners end by hiding the spinner and
     * clearing loading. For flag "0", pageNumber must already hold a number from an earlier load.
     */
    private void get(final String flag) {
        try {
            // A reload resets the counter to "0" so that the increment below asks for page "1". A
            // next-page call turns "2" into "3".
            if (flag.equals("1")) {
                pageNumber = "0";
            }
            pageNumber = Integer.toString(Integer.parseInt(pageNumber) + 1);

            // Request fields as the server expects them; they are turned into form parameters in
            // getParams below.
            final JSONObject data = new JSONObject();
            data.put("on", "4");
            data.put("ty", type);
            data.put("pn", pageNumber);

            StringRequest request = new StringRequest(StringRequest.Method.POST, "https://203.0.113.1/android16/lottery.jsp", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<LotteryListItem> arrayList = null;
                        // An empty reply, an HTML page (detected by "DOCTYPE") or a bare "0" all
                        // count as failure and leave arrayList null. Anything else must parse as a
                        // JSON array, or the catch block handles it.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The "ke" array is stored only when Util.isNull accepts its
                                // string form, and only the first object of "res" is kept as the
                                // reward. Ticket entries stay as raw JSON until a row is bound.
                                LotteryListItem lotteryListItem = new LotteryListItem(jsonObject.getString("lid"), jsonObject.getString("tyt"), jsonObject.getString("lc"), (!Util.isNull(jsonObject.getString("ke")) ? jsonObject.getJSONArray("ke") : null), jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("lts"));
                                arrayList.add(lotteryListItem);
                            }
                        }
                        // On failure the page counter is moved back, so the next scroll asks again
                        // for the same page.
                        if (arrayList == null) {
                            pageNumber = Integer.toString(Integer.parseInt(pageNumber) - 1);
                            int id = R.string.error_server;
                            // The message tells a missing connection apart from a server error by
                            // checking Network.isOnline when the failure happens.
                            if (!Network.isOnline(getContext())) {
                                id = R.string.error_network;
                            }
                            // With no rows, the message is shown on the retry button so the user
                            // has something to tap. With rows, a toast keeps the list in place.
                            if (adapter.getCount() == 0) {
                                retry.setText(id);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), id, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "141", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                        } else {
                            // A valid empty array means no entries at all on a first load, or no
                            // more pages when rows already exist. The counter is not moved back in
                            // either case.
                            if (arrayList.size() == 0) {
                                if (adapter.getCount() == 0) {
                                    retry.setText(R.string.noCase);
                                    retry.setVisibility(View.VISIBLE);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "No Case");
                                } else {
                                    retry.setVisibility(View.GONE);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    dbHelper.addTrack(getContext(), "141", "No More");
                                }
                            } else {
                                // A reload replaces the rows, while a next page appends to them.
                                // Clearing only once data has arrived keeps the old rows on screen
                                // if the reload fails.
                                if (flag.equals("1")) {
                                    adapter.clear();
                                }
                                adapter.addAll(arrayList);
                                adapter.notifyDataSetChanged();

                                retry.setVisibility(View.GONE);

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "141", "Page " + pageNumber);
                            }
                        }
                    } catch (Exception exception) {
                        try {
                            int id = R.string.error_server;
                            if (!Network.isOnline(getContext())) {
                                id = R.string.error_network;
                            }
                            if (adapter.getCount() == 0) {
                                retry.setText(id);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), id, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "141", "Error: " + exception.getMessage());
                        } catch (Exception e) {
                        }
                    }
                    // This must run on every path, or update would ignore all later calls.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A Volley error undoes the increment from the start of get, for example
                        // turning "3" back into "2", so the same page is asked for again.
                        pageNumber = Integer.toString(Integer.parseInt(pageNumber) - 1);
                        int id = R.string.error_server;
                        if (!Network.isOnline(getContext())) {
                            id = R.string.error_network;
                        }
                        if (adapter.getCount() == 0) {
                            retry.setText(id);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), id, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }

                        DBHelper dbHelper = new DBHelper(getContext());
                        dbHelper.addTrack(getContext(), "141", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
                    } catch (Exception exception) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "141", "Error: " + exception.getMessage());
                        } catch (Exception e) {
                        }
                    }
                    // Same cleanup as in the response listener; without it no later load could
                    // start.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }

            }) {

                // The request body is built from data by Network.getParameters when Volley sends
                // the request.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), data);
                }

            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // DefaultRetryPolicy takes the initial timeout in ms, the maximum number of retries
            // and the backoff multiplier. A retry count below zero means Volley makes a single
            // attempt and then calls the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(request);
        } catch (Exception exception) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "141", "Error: " + exception.getMessage());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds each lottery row, with its type, code, key chips and a nested grid of its tickets. It
     * keeps the same list it passes to ArrayAdapter, so addAll and clear on the adapter change
     * what getView reads by index.
     */
    class LotteryListAdapter extends ArrayAdapter<LotteryListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<LotteryListItem> arrayList;
        private Typeface typeface;

        LotteryListAdapter(Context context, ArrayList<LotteryListItem> arrayList) {
            super(context, R.layout.game_lottery_ticket_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter and applied to every text view in the row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try {
                ViewHolder viewHolder;
                // Recycled rows reuse their looked-up child views through the tag. New rows
                // inflate the layout, find the children and store them.
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = layoutInflater.inflate(R.layout.game_lottery_ticket_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.type = view.findViewById(R.id.ty);
                    viewHolder.lotteryCode = view.findViewById(R.id.lc);
                    viewHolder.key = view.findViewById(R.id.ke);
                    viewHolder.gridView = view.findViewById(R.id.li);

                    view.setTag(viewHolder);
                }

                viewHolder.type.setText(arrayList.get(i).getTypeText());
                viewHolder.type.setTypeface(typeface);

                String lotteryCode = "#" + arrayList.get(i).getLotteryCode();
                viewHolder.lotteryCode.setText(lotteryCode);
                viewHolder.lotteryCode.setTypeface(typeface);

                // Sizes are given in dp and converted as dp × density + 0.5, then cut to an int,
                // which rounds to the nearest pixel. At density 2.75 a 20 dp chip is 55 px and the
                // 3 dp gap is 8 px.
                float scale = getResources().getDisplayMetrics().density;

                // A recycled row still holds the previous lottery's chips, so they are removed
                // before adding this lottery's.
                viewHolder.key.removeAllViews();
                if (arrayList.get(i).getKey() != null) {
                    for (int n = 0; n < arrayList.get(i).getKey().length(); n++) {
                        TextView textView = new TextView(getContext());
                        textView.setText(arrayList.get(i).getKey().getString(n));
                        textView.setTypeface(typeface);
                        textView.setTextSize(12);
                        textView.setTextColor(Color.parseColor("#141414"));
                        textView.setBackgroundResource(R.drawable.round_11);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (20 * scale + 0.5f), (int) (20 * scale + 0.5f));
                        // Only chips after the first get a left gap, so the row starts flush.
                        if (viewHolder.key.getChildCount() > 0) {
                            linearLayoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                        }
                        textView.setLayoutParams(linearLayoutParams);
                        textView.setGravity(Gravity.CENTER);
                        viewHolder.key.addView(textView);
                    }
                }

                // Ticket objects are rebuilt from JSON each time the row is bound. Every ticket
                // gets the lottery's reward "odds", so its payout can be worked out.
                JSONArray lotteryTickets = arrayList.get(i).getLotteryTickets();
                ArrayList<LotteryTicketListItem> lotteryTicketArrayList = new ArrayList<>();
                for (int y = 0; y < lotteryTickets.length(); y++) {
                    JSONObject jsonObject = lotteryTickets.getJSONObject(y);
                    LotteryTicketListItem lotteryTicketListItem = new LotteryTicketListItem(jsonObject.getString("ltid"), jsonObject.getString("ltc"), jsonObject.getJSONArray("nus"), jsonObject.getString("cty"), jsonObject.getString("am"), jsonObject.getString("sc"), jsonObject.getString("re"), jsonObject.getString("st"), arrayList.get(i).getReward().getString("odds"));
                    lotteryTicketArrayList.add(lotteryTicketListItem);
                }
                // The key is passed on so the ticket grid can mark which of its numbers are among
                // the drawn ones.
                LotteryTicketListAdapter lotteryTicketListAdapter = new LotteryTicketListAdapter(getContext(), arrayList.get(i).getKey(), lotteryTicketArrayList);
                // The nested grid is expanded to its full height so it can sit inside the
                // scrolling outer list.
                viewHolder.gridView.setExpanded(true);
                viewHolder.gridView.setAdapter(lotteryTicketListAdapter);
            } catch (Exception exception) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "141", "Get View Lottery List - Error: " + exception.getMessage());
                } catch (Exception e) {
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
     * Holds one lottery from the server reply: its id, type text, code, the drawn key numbers
     * (null when absent), the first reward object and the raw ticket array.
     */
    class LotteryListItem {

        private String lotteryId;
        private String typeText;
        private String lotteryCode;
        private JSONArray key;
        private JSONObject reward;
        private JSONArray lotteryTickets;

        LotteryListItem(String lotteryId, String typeText, String lotteryCode, JSONArray key, JSONObject reward, JSONArray lotteryTickets) {
            this.lotteryId = lotteryId;
            this.typeText = typeText;
            this.lotteryCode = lotteryCode;
            this.key = key;
            this.reward = reward;
            this.lotteryTickets = lotteryTickets;
        }

        public String getLotteryId() {
            return lotteryId;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getLotteryCode() {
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
     * Binds each ticket inside a lottery row, with its code, its numbers as chips and a panel
     * chosen by status. It holds the lottery's key so it can mark the numbers that match.
     */
    class LotteryTicketListAdapter extends ArrayAdapter<LotteryTicketListItem> {

        private LayoutInflater layoutInflater;
        private JSONArray key;
        private ArrayList<LotteryTicketListItem> arrayList;
        private Typeface typeface;

        LotteryTicketListAdapter(Context context, JSONArray key, ArrayList<LotteryTicketListItem> arrayList) {
            super(context, R.layout.game_lottery_ticket_list_item_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.key = key;
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try {
                ViewHolder viewHolder;
                if (view != null) {
                    viewHolder = (ViewHolder) view.getTag();
                } else {
                    view = layoutInflater.inflate(R.layout.game_lottery_ticket_list_item_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.lotteryTicket = view.findViewById(R.id.lt);
                    viewHolder.lotteryTicketCode = view.findViewById(R.id.ltc);
                    viewHolder.numbers = view.findViewById(R.id.nus);
                    viewHolder.status = view.findViewById(R.id.st);
                    viewHolder.rewardParent = view.findViewById(R.id.re);
                    viewHolder.rewardText = view.findViewById(R.id.re_te);
                    viewHolder.rewardImage = view.findViewById(R.id.re_rei);
                    viewHolder.reward = view.findViewById(R.id.re_re);
                    viewHolder.winParent = view.findViewById(R.id.wi);
                    viewHolder.winText = view.findViewById(R.id.wi_te);
                    viewHolder.winImage = view.findViewById(R.id.wi_rei);
                    viewHolder.win = view.findViewById(R.id.wi_re);
                    viewHolder.loseParent = view.findViewById(R.id.lo);
                    viewHolder.loseText1 = view.findViewById(R.id.lo_te1);
                    viewHolder.loseText2 = view.findViewById(R.id.lo_te2);

                    view.setTag(viewHolder);
                }

                viewHolder.lotteryTicket.setTypeface(typeface);

                String lotteryTicketCode = "#" + arrayList.get(i).getLotteryTicketCode();
                viewHolder.lotteryTicketCode.setText(lotteryTicketCode);
                viewHolder.lotteryTicketCode.setTypeface(typeface);

                float scale = getContext().getResources().getDisplayMetrics().density;

                viewHolder.numbers.removeAllViews();
                // Number chips are 24 dp squares, slightly larger than the 20 dp key chips, and
                // use the same rounding and 3 dp gap.
                for (int m = 0; m < arrayList.get(i).getNumbers().length(); m++) {
                    TextView textView = new TextView(getContext());
                    textView.setText(arrayList.get(i).getNumbers().getString(m));
                    textView.setTypeface(typeface);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#141414"));
                    // numbers missing from the drawn key get a different background
                    textView.setBackgroundResource(key != null && !key.toString().contains("\"" + arrayList.get(i).getNumbers().getString(m) + "\"") ? R.drawable.round_19 : R.drawable.round_12);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (24 * scale + 0.5f), (int) (24 * scale + 0.5f));
                    if (viewHolder.numbers.getChildCount() > 0) {
                        linearLayoutParams.setMargins((int) (3 * scale + 0.5f), 0, 0, 0);
                    }
                    textView.setLayoutParams(linearLayoutParams);
                    textView.setGravity(Gravity.CENTER);
                    viewHolder.numbers.addView(textView);
                }

                // All three panels are hidden first so a recycled view shows only the one chosen
                // below.
                viewHolder.rewardParent.setVisibility(View.GONE);
                viewHolder.winParent.setVisibility(View.GONE);
                viewHolder.loseParent.setVisibility(View.GONE);
                // Status picks the panel. Statuses 1, 2 and any unlisted value show the expected
                // reward, 3 shows the win, and 4 shows the lose panel. Only the default case hides
                // the status icon.
                switch (Integer.parseInt(arrayList.get(i).getStatus())) {
                    case 1:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.rewardText.setTypeface(typeface);
                        // Cost type 2 shows the coin image and 3 the gem image. For any other
                        // value the image is left unchanged.
                        switch (Integer.parseInt(arrayList.get(i).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        // The expected reward is amount × odds, so an amount of "50" with odds of
                        // "1.8" shows Util.format(90.0). A non-numeric field throws and goes to
                        // the catch block.
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(i).getAmount()) * Double.parseDouble(arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.rewardText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(i).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(i).getAmount()) * Double.parseDouble(arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_3);
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.winText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(i).getCostType())) {
                            case 2:
                                viewHolder.winImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.winImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        // Status 3 shows the ticket's own "re" value instead of working it out
                        // from the odds.
                        viewHolder.win.setText(Util.format(Double.parseDouble(arrayList.get(i).getReward())));
                        viewHolder.win.setTypeface(typeface);
                        viewHolder.winParent.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_4);
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.loseText1.setTypeface(typeface);
                        viewHolder.loseText2.setTypeface(typeface);
                        viewHolder.loseParent.setVisibility(View.VISIBLE);
                        break;
                    // An unknown status shows the expected reward like statuses 1 and 2, but
                    // without the status icon.
                    default:
                        viewHolder.status.setVisibility(View.GONE);
                        viewHolder.rewardText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(i).getCostType())) {
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(i).getAmount()) * Double.parseDouble(arrayList.get(i).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception exception) {
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "141", "Get View Lottery Ticket List - Error: " + exception.getMessage());
                } catch (Exception e) {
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

    /**
     * Holds one ticket's fields as strings, along with its numbers array and the odds copied from
     * its parent lottery's reward.
     */
    class LotteryTicketListItem {

        private String lotteryTicketId;
        private String lotteryTicketCode;
        private JSONArray numbers;
        private String costType;
        private String amount;
        private String score;
        private String reward;
        private String status;
        /**
         * Taken from the enclosing lottery's reward when the ticket is built, because the ticket
         * JSON does not include it.
         */
        private String odds;

        LotteryTicketListItem(String lotteryTicketId, String lotteryTicketCode, JSONArray numbers, String costType, String amount, String score, String reward, String status, String odds) {
            this.lotteryTicketId = lotteryTicketId;
            this.lotteryTicketCode = lotteryTicketCode;
            this.numbers = numbers;
            this.costType = costType;
            this.amount = amount;
            this.score = score;
            this.reward = reward;
            this.status = status;
            this.odds = odds;
        }

        public String getLotteryTicketId() {
            return lotteryTicketId;
        }

        public String getLotteryTicketCode() {
            return lotteryTicketCode;
        }

        public JSONArray getNumbers() {
            return numbers;
        }

        public String getCostType() {
            return costType;
        }

        public String getAmount() {
            return amount;
        }

        public String getScore() {
            return score;
        }

        public String getReward() {
            return reward;
        }

        public String getStatus() {
            return status;
        }

        public String getOdds() {
            return odds;
        }

    }

}
