/*
 * Shows a paged account log list in a grid. The first page loads when the view is created,
 * scrolling to the grid's bottom loads the next page, and the retry button reloads from the start.
 * update checks the loading flag and schedules get. get posts "on" and the cursor "cr" to the
 * server, parses the JSON array reply into AccountLogListItem rows and gives them to
 * AccountLogListAdapter. The cursor in created goes back to "0" for a reload and moves to the last
 * row's "cr" after each page. Both Volley listeners and onStop clear loading, so a new request
 * starts only after the last one ends or is cancelled.
 */
package com.rensabex.xwin.main;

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

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountLogList extends Fragment {

    /**
     * Column header row; it is set visible once a page with at least one row has arrived.
     */
    private LinearLayout header;
    /**
     * Its row count decides how failures are shown: with no rows the message goes on the retry
     * button, otherwise into a toast and the rows stay.
     */
    private AccountLogListAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Paging cursor sent as "cr": "0" asks for the first page, and after each non-empty page it
     * holds the "cr" of that page's last object.
     */
    private String created;
    /**
     * Built lazily by get and dropped in onStop, so the next get after a stop builds a fresh
     * queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until a listener or onStop resets it; while true, further update calls do
     * nothing, so repeated scroll-bottom events cannot stack requests.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.account_log_list, container, false);
    }

    /**
     * Sets fonts, wires the grid and retry button, and starts the first load with flag "1"; any
     * failure here shows a toast and is logged instead of crashing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
            ((TextView)view.findViewById(R.id.ti)).setTypeface(tf);

            header = view.findViewById(R.id.he);

            ((TextView)view.findViewById(R.id.ty)).setTypeface(tf);
            ((TextView)view.findViewById(R.id.am)).setTypeface(tf);
            ((TextView)view.findViewById(R.id.da)).setTypeface(tf);

            // The adapter starts with an empty list, and that zero count is what makes a failed
            // first load show the retry button instead of a toast.
            adapter = new AccountLogListAdapter(getContext(), new ArrayList<AccountLogListItem>());
            CustomGridView gridView = view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);
            // Flag "0" asks for the next page with the current cursor and appends its rows.
            gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Flag "1" resets the cursor and replaces the rows, so a retry always starts over from
            // the first page.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });

            update("1");
        }
        catch (Exception e)
        {
            // Showing the toast or logging can fail too, so that second failure is swallowed here.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "95", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * The filter returns true for each request, so every pending request is cancelled and its
     * listeners will not run. Because those listeners are what normally reset loading and hide the
     * bar, that is done here instead; otherwise no later update could start. Nothing happens if no
     * get ran since the last stop.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            if (requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                requestQueue = null;
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Flag "1" reloads from the first page and "0" fetches the next page. The call is ignored
     * while a request is in flight, which is what drops duplicate bottom-of-list events.
     */
    private void update(final String flag)
    {
        try
        {
            if (!loading)
            {
                loading = true;
                setLoadingBarVisibility(flag);
                retry.setVisibility(View.GONE);
                // A Handler built without a Looper binds to the calling thread. Here that is the
                // UI thread from the view callbacks, so get runs there about 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        get(flag);
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "95", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * With rows already shown, a reload puts the bar at the top with a 20 px top margin and a
     * next-page load puts it at the bottom with a 20 px bottom margin. The opposite rule is
     * removed first so both alignments never apply together. With no rows the bar keeps its
     * current placement.
     */
    private void setLoadingBarVisibility(String flag)
    {
        if (adapter.getCount() > 0)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            if (flag.equals("1"))
            {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0,20,0,0);
            }
            else
            {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.setMargins(0,0,0,20);
            }
            progressBar.setLayoutParams(layoutParams);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and queues one POST for a page. The cursor read at build time decides which page the
     * server returns.
     */
    private void get(final String flag)
    {
        try
        {
            // A reload starts from cursor "0" whatever page was reached before.
            if (flag.equals("1"))
            {
                created = "0";
            }

            final JSONObject parameters = new JSONObject();
            parameters.put("on", "8");
            parameters.put("cr", created);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try
                            {
                                // null means the reply could not be used, while an empty list
                                // means a valid but empty array; the branches below treat these
                                // two cases differently.
                                ArrayList<AccountLogListItem> list = null;
                                if (!Util.isNull(response))
                                {
                                    // A reply containing "DOCTYPE", or equal to "0" after
                                    // trimming, is not parsed and takes the error path.
                                    if (!response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                                    {
                                        JSONArray array = new JSONArray(response.trim());
                                        list = new ArrayList<AccountLogListItem>();
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            JSONObject object = array.getJSONObject(i);
                                            AccountLogListItem item = new AccountLogListItem(object.getString("me"),
                                                    object.getString("tyt"),
                                                    object.getString("amty"),
                                                    object.getString("am"),
                                                    object.getString("da"));
                                            list.add(item);
                                            // Only the last object's "cr" is kept. For example, if
                                            // a three-item page ends with "cr" "42", the next
                                            // scroll sends "cr" "42".
                                            if (i == array.length() - 1)
                                            {
                                                created = object.getString("cr");
                                            }
                                        }
                                    }
                                }
                                // Offline maps to the network message, otherwise to the server
                                // message. Where it appears depends on whether any rows are
                                // already shown.
                                if (list == null)
                                {
                                    int error;
                                    if (!Network.isOnline(getContext()))
                                    {
                                        error = R.string.error_network;
                                    }
                                    else
                                    {
                                        error = R.string.error_server;
                                    }
                                    if (adapter.getCount() == 0)
                                    {
                                        retry.setText(error);
                                        retry.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        retry.setVisibility(View.GONE);
                                    }
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "95", !Network.isOnline(getContext()) ? "Error Network" :
                                        "Error Server");
                                }
                                else if (list.size() == 0)
                                {
                                    // An empty array with no rows shown means the log has no
                                    // entries. With rows shown it means the end was reached; the
                                    // rows stay and created is unchanged, so a later scroll asks
                                    // again with the same cursor.
                                    if (adapter.getCount() == 0)
                                    {
                                        retry.setText(R.string.noCase);
                                        retry.setVisibility(View.VISIBLE);
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "95", "No Case");
                                    }
                                    else
                                    {
                                        retry.setVisibility(View.GONE);
                                        DBHelper db = new DBHelper(getContext());
                                        db.addTrack(getContext(), "95", "No More");
                                    }
                                }
                                else
                                {
                                    // Old rows are cleared only after a reload succeeds, so a
                                    // failed reload leaves the previous rows on screen.
                                    if (flag.equals("1"))
                                    {
                                        adapter.clear();
                                    }
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    retry.setVisibility(View.GONE);
                                    header.setVisibility(View.VISIBLE);
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "95", "Created " + created);
                                }
                            }
                            catch (Exception e)
                            {
                                // A parse failure, such as invalid JSON or a missing key, gets the
                                // same network or server message, but the exception text is
                                // logged.
                                try
                                {
                                    int error;
                                    if (!Network.isOnline(getContext()))
                                    {
                                        error = R.string.error_network;
                                    }
                                    else
                                    {
                                        error = R.string.error_server;
                                    }
                                    if (adapter.getCount() == 0)
                                    {
                                        retry.setText(error);
                                        retry.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        retry.setVisibility(View.GONE);
                                    }
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "95", "Error: " + e.getMessage());
                                }
                                catch (Exception ex)
                                {

                                }
                            }
                            // Reached after every branch above, so the bar is hidden and the next
                            // update is allowed whether the page succeeded or failed.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // A Volley transport or HTTP error is reported like a failed parse:
                            // retry button if empty, toast if rows exist, then logged.
                            try
                            {
                                int res;
                                if (!Network.isOnline(getContext()))
                                {
                                    res = R.string.error_network;
                                }
                                else
                                {
                                    res = R.string.error_server;
                                }
                                if (adapter.getCount() == 0)
                                {
                                    retry.setText(res);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getContext(), res, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                DBHelper db = new DBHelper(getContext());
                                db.addTrack(getContext(), "95", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                            }
                            catch (Exception e)
                            {
                                // Falls back to the generic error toast if building that message
                                // failed.
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    DBHelper db = new DBHelper(getContext());
                                    db.addTrack(getContext(), "95", "Error: " + e.getMessage());
                                }
                                catch (Exception ex)
                                {

                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    }) {
                // The form fields Volley posts come from Network.getParameters applied to the
                // "on"/"cr" JSON object.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // One queue is reused across pages until onStop discards it.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper db = new DBHelper(getContext());
                db.addTrack(getContext(), "95", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Binds account log rows into the grid layout; the font is loaded once in the constructor and
     * not per row.
     */
    class AccountLogListAdapter extends ArrayAdapter<AccountLogListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<AccountLogListItem> arrayList;
        private Typeface tf;

        AccountLogListAdapter(Context context, ArrayList<AccountLogListItem> arrayList)
        {
            super(context, R.layout.account_log_list_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This is the same list given to ArrayAdapter, so clear and addAll made through the
            // adapter are what getView reads here.
            this.arrayList = arrayList;
            tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
        }

        /**
         * Reuses a recycled row through its ViewHolder tag so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {

                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.account_log_list_item, null);

                    holder = new ViewHolder();
                    holder.type = convertView.findViewById(R.id.ty);
                    holder.amountImage  = convertView.findViewById(R.id.ami);
                    holder.amount = convertView.findViewById(R.id.am);
                    holder.date = convertView.findViewById(R.id.da);

                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.type.setText(arrayList.get(position).getType());
                holder.type.setTypeface(tf);

                // "2" shows the coin icon and "3" the gem icon, both with Util.format of the
                // parsed amount. Any other number hides the icon and shows the raw amount string.
                // For example, amount type "7", method "0" and amount "5" show "-5". A non-numeric
                // type throws here, leaving the rest of the row as it was bound before.
                switch (Integer.parseInt(arrayList.get(position).getAmountType()))
                {
                    default:
                        holder.amountImage.setVisibility(View.GONE);

                        holder.amount.setText((arrayList.get(position).getMethod().equals("1") ? "+" : "-") + arrayList.get(position).getAmount());
                        break;
                    case 2:
                        holder.amountImage.setImageResource(R.drawable.coin_v1);
                        holder.amountImage.setVisibility(View.VISIBLE);

                        holder.amount.setText((arrayList.get(position).getMethod().equals("1") ? "+" : "-") + Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        break;
                    case 3:
                        holder.amountImage.setImageResource(R.drawable.gem_v1);
                        holder.amountImage.setVisibility(View.VISIBLE);

                        holder.amount.setText((arrayList.get(position).getMethod().equals("1") ? "+" : "-") + Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        break;
                }
                holder.amount.setTypeface(tf);
                // Method "1" rows are gold and carry "+"; every other method is grey and carries
                // "-".
                holder.amount.setTextColor(Color.parseColor(arrayList.get(position).getMethod().equals("1") ? "#FFCC00" : "#666666"));

                holder.date.setText(arrayList.get(position).getDate());
                holder.date.setTypeface(tf);
            }
            catch (Exception e)
            {
                // A binding failure is only logged and the view is returned as it stands, so one
                // bad row does not stop the list.
                try
                {
                    DBHelper db = new DBHelper(getContext());
                    db.addTrack(getContext(), "95", "Get View - Error: " + e.getMessage());
                }
                catch (Exception ex)
                {

                }
            }
            return convertView;
        }

        /**
         * Caches the row's four child views so recycled rows skip the lookups.
         */
        class ViewHolder {
            TextView type;
            ImageView amountImage;
            TextView amount;
            TextView date;
        }
    }

    /**
     * One log row built from the reply keys "me", "tyt", "amty", "am" and "da", kept as strings.
     * The getters return them unchanged, and parsing is left to getView.
     */
    class AccountLogListItem {

        private String method;
        private String type;
        private String amountType;
        private String amount;
        private String date;

        AccountLogListItem(String method, String type, String amountType, String amount, String date)
        {
            this.method = method;
            this.type = type;
            this.amountType = amountType;
            this.amount = amount;
            this.date = date;
        }

        public String getMethod() {
            return method;
        }

        public String getType() {
            return type;
        }

        public String getAmountType() {
            return amountType;
        }

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }
    }
}
