/*
 * Shows a paged list of withdrawals loaded from a server with Volley POST requests. update() lets
 * only one load run at a time, places the progress bar and posts get() 100 ms later. get() sends
 * the paging cursor `created`, turns the JSON array it gets back into WithdrawalListItem rows and
 * hands them to WithdrawalListAdapter. Flag "1" reloads from the start: the cursor goes back to
 * "0" and the list is cleared. Flag "0" asks for the next page when the grid is scrolled to the
 * bottom. onStop cancels any running request and records that a load was cut off, and onStart then
 * repeats it with the same flag.
 */
package com.rensabex.xwin.withdrawal;

import android.content.Context;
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

import androidx.annotation.NonNull;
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

public class WithdrawalList extends Fragment {

    /**
     * Made visible once a page with rows has been added to the adapter.
     */
    private LinearLayout header;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    private WithdrawalListAdapter adapter;
    /**
     * Created on first use in get() and set to null in onStop, so the next request after a stop
     * builds a new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set to true by update() and set back to false at the end of both response listeners, or by
     * onStop when it cancels the request; while true, further update() calls are ignored.
     */
    private boolean loading = false;
    /**
     * Paging cursor sent as "cr": reset to "0" for a reload, then set to the "cr" value of the
     * last row of each page that has rows.
     */
    private String created;
    /**
     * Flag of the most recent started load, so onStart can repeat exactly that load.
     */
    private String lastFlag = "1";
    /**
     * Set by onStop only when it cancelled a running load, so onStart does not reload without a
     * reason.
     */
    private boolean resumePending = false;

    /**
     * Repeats a load that onStop cut off. For example, a scroll to the bottom starts update("0"),
     * then the app is stopped mid-request; here update("0") runs again with the cursor unchanged,
     * so the same page is asked for.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (resumePending) {
            resumePending = false;
            update(lastFlag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.withdrawal_list, container, false);
        return main;
    }

    /**
     * Styles the header texts, wires back, scroll-bottom and retry actions, then starts the first
     * load with flag "1"; any failure on the way shows an error toast and writes a track entry.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            final Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView title = (TextView) view.findViewById(R.id.ti);
            title.setTypeface(bebasNeue);
            ImageView back = (ImageView) view.findViewById(R.id.ba);
            back.setOnClickListener(new View.OnClickListener() {

                // Pops the back stack before logging, so a failing log call still leaves the
                // screen; if the pop fails, the catch shows the error toast and logs the message
                // instead.
                public void onClick(View v) {
                    try {
                        getActivity().getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "68", "Back");
                    } catch (Exception xe) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "68", "Back - Error: " + xe.getMessage());
                        } catch (Exception xex) {

                        }
                    }
                }
            });

            header = (LinearLayout) view.findViewById(R.id.he);
            TextView h1 = (TextView) view.findViewById(R.id.am);
            h1.setTypeface(bebasNeue);
            TextView h2 = (TextView) view.findViewById(R.id.da);
            h2.setTypeface(bebasNeue);
            TextView h3 = (TextView) view.findViewById(R.id.st);
            h3.setTypeface(bebasNeue);
            TextView h4 = (TextView) view.findViewById(R.id.de);
            h4.setTypeface(bebasNeue);

            // The adapter keeps this same list and reads it directly in getView; ArrayAdapter's
            // clear and addAll change this list, so both stay in step as long as rows are changed
            // only through the adapter.
            adapter = new WithdrawalListAdapter(getContext(), new ArrayList<WithdrawalListItem>());
            CustomGridView list = (CustomGridView) view.findViewById(R.id.li);
            list.setInteractive(true);
            list.setAdapter(adapter);
            list.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    // Asks for the next page; if a load is already running, update() drops this
                    // call, so repeated bottom events do not send duplicate requests.
                    update("0");
                }
            });
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Retry always reloads from the first page, clearing the cursor.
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
                new DBHelper(getContext()).addTrack(getContext(), "68", "Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Every queued request is cancelled, so neither listener runs and `loading` would stay true;
     * resetting it here and setting resumePending lets onStart start the same load again.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    // Accepts every request, so cancelAll empties the whole queue.
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                if (loading) {
                    loading = false;
                    resumePending = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a load unless one is running. When rows are already shown, the progress bar is moved
     * to the top with a 20 px top margin for a reload, or to the bottom with a 20 px bottom margin
     * for a next page; with an empty list its layout position is left as it is. The retry button
     * is hidden while loading.
     */
    private void update(final String flag) {
        try {
            if (loading == false) {
                loading = true;
                lastFlag = flag;
                if(adapter.getCount()>0){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
                    if(flag.equals("1")){
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // Passing -1 (RelativeLayout.TRUE) turns the alignment rule on; the
                        // opposite rule is removed first, so the bar never has both top and bottom
                        // alignment.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                        layoutParams.setMargins(0, 20, 0, 0);
                    }else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler built without a looper uses the calling thread's looper, here the main
                // thread, so get() runs on the UI thread after the 100 ms delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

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
                new DBHelper(getContext()).addTrack(getContext(), "68", "Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds and queues one POST request. The response and error listeners both end by hiding the
     * progress bar and clearing `loading`; that reset is what lets the next update() go through.
     */
    private void get(final String flag) {
        try {
            // A reload starts from cursor "0"; a next-page load keeps the cursor left by the
            // previous page.
            if (flag.equals("1")) {
                created = "0";
            }
            final JSONObject json = new JSONObject();
            json.put("on", "5");
            json.put("cr", created);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/withdrawal.jsp", new Response.Listener<String>() {

                public void onResponse(String result) {
                    try {
                        ArrayList<WithdrawalListItem> items = null;
                        // A null result, an HTML page containing "DOCTYPE", or the bare text "0"
                        // leaves items null and is handled as an error; any other text must parse
                        // as a JSON array.
                        if (!Util.isNull(result) && !result.trim().contains("DOCTYPE") && !result.trim().equals("0")) {
                            JSONArray array = new JSONArray(result.trim());
                            items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                //tyt,am,cu,cus,amd,cud,cuds,co,st,da,cr
                                items.add(new WithdrawalListItem(
                                        object.getString("tyt"),
                                        object.getString("am"),
                                        object.getString("cu"),
                                        object.getString("cus"),
                                        object.getString("amd"),
                                        object.getString("cud"),
                                        object.getString("cuds"),
                                        object.getString("co"),
                                        object.getString("st"),
                                        object.getString("da")
                                ));
                                // Only the last row sets the cursor. For a page of 3 rows,
                                // `created` becomes the third row's "cr". An empty array leaves
                                // the cursor unchanged.
                                if (i == array.length() - 1) {
                                    created = object.getString("cr");
                                }
                            }
                        }
                        // Failure: the message is the network error when Network.isOnline reports
                        // offline, otherwise the server error. With nothing shown it goes on the
                        // retry button; with rows shown it is a toast and the list stays.
                        if (items == null) {
                            int error;
                            if (!Network.isOnline(getContext())) {
                                error = R.string.error_network;
                            } else {
                                error = R.string.error_server;
                            }
                            if (adapter.getCount() == 0) {
                                retry.setText(error);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "68", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        } else if (items.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "68", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "68", "No More");
                            }
                        } else {
                            // Only a reload clears the list; a next page is appended after the
                            // rows already shown.
                            if (flag.equals("1")) {
                                adapter.clear();
                            }
                            adapter.addAll(items);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            header.setVisibility(View.VISIBLE);
                            // The track entry records the new cursor value.
                            new DBHelper(getContext()).addTrack(getContext(), "68", "Created " + created);
                        }
                    } catch (Exception xe) {
                        try {
                            int error;
                            if (!Network.isOnline(getContext())) {
                                error = R.string.error_network;
                            } else {
                                error = R.string.error_server;
                            }
                            if (adapter.getCount() == 0) {
                                retry.setText(error);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "68", "Error: " + xe.getMessage());
                        } catch (Exception xex) {

                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {

                // Transport failures and HTTP errors get the same online or offline message choice
                // as a bad response.
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        int error;
                        if (!Network.isOnline(getContext())) {
                            error = R.string.error_network;
                        } else {
                            error = R.string.error_server;
                        }
                        if (adapter.getCount() == 0) {
                            retry.setText(error);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "68", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "68", "Error: " + e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {

                // Volley calls this when it sends the request and posts the map that
                // Network.getParameters builds from the JSON object.
                @Nullable
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), json);
                }
            };
            // Reuses the queue across pages and builds a new one after onStop has set it to null.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "68", "Error: " + e.getMessage());
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Renders each withdrawal row from the list it shares with the fragment, reusing row views
     * through ViewHolder tags.
     */
    class WithdrawalListAdapter extends ArrayAdapter<WithdrawalListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<WithdrawalListItem> arrayList;
        private Typeface bebasNeue;

        /**
         * The font is loaded once per adapter rather than on each getView call.
         */
        WithdrawalListAdapter(Context context, ArrayList<WithdrawalListItem> list) {
            super(context, R.layout.withdrawal_list_item, list);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = list;
            bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * The amount shown uses the default-currency fields, formatted by Util.getAmount as HTML.
         * A status of "1" shows the checked icon, and any other status clears the image. If
         * binding throws, the error is logged and the view is still returned as it stands, which
         * is null when the failure came during inflation.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    // Inflating with a null parent leaves the parent's layout parameters off the
                    // row root; the holder is stored as the tag so recycled rows skip the
                    // findViewById lookups.
                    convertView = layoutInflater.inflate(R.layout.withdrawal_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.amount = (TextView) convertView.findViewById(R.id.am);
                    viewHolder.date = (TextView) convertView.findViewById(R.id.da);
                    viewHolder.status = (ImageView) convertView.findViewById(R.id.st);
                    viewHolder.detail = (TextView) convertView.findViewById(R.id.de);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.amount.setText(Html.fromHtml(Util.getAmount(
                        arrayList.get(position).getAmountDefault(),
                        arrayList.get(position).getCurrencyDefault(),
                        arrayList.get(position).getCurrencyDefaultSymbol()
                )));
                viewHolder.amount.setTypeface(bebasNeue);
                viewHolder.date.setText(arrayList.get(position).getDate());
                viewHolder.date.setTypeface(bebasNeue);
                if (arrayList.get(position).getStatus().equals("1")) {
                    viewHolder.status.setImageResource(R.drawable.checkbox_checked_v1);
                } else {
                    // The image is cleared rather than left alone, because a recycled row may
                    // still show the icon from a row it held before.
                    viewHolder.status.setImageDrawable(null);
                }
                viewHolder.detail.setText(arrayList.get(position).getDetail());
                viewHolder.detail.setTypeface(bebasNeue);
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "68", "Get View - Error: " + e.getMessage());
                } catch (Exception ex) {

                }
            }
            return convertView;
        }

        /**
         * Caches the four child views of one row; it lives in the view's tag for as long as that
         * view is recycled.
         */
        class ViewHolder {

            TextView amount;
            TextView date;
            ImageView status;
            TextView detail;
        }
    }

    /**
     * Holds one server row as the strings the server sent; nothing is parsed or checked, so status
     * is compared as text and amounts are formatted only when a row is shown.
     */
    class WithdrawalListItem {

        private String type;
        private String amount;
        private String currency;
        private String currencySymbol;
        private String amountDefault;
        private String currencyDefault;
        private String currencyDefaultSymbol;
        private String detail;
        private String status;
        private String date;

        /**
         * Arguments come in the order of the JSON keys read in get(): "tyt", "am", "cu", "cus",
         * "amd", "cud", "cuds", then "co" as detail, "st" as status and "da" as date; "cr" is kept
         * only as the paging cursor, not in the item.
         */
        WithdrawalListItem(String type, String amount, String currency, String currencySymbol, String amountDefault, String currencyDefault, String currencyDefaultSymbol, String detail, String status, String date) {
            this.type = type;
            this.amount = amount;
            this.currency = currency;
            this.currencySymbol = currencySymbol;
            this.amountDefault = amountDefault;
            this.currencyDefault = currencyDefault;
            this.currencyDefaultSymbol = currencyDefaultSymbol;
            this.detail = detail;
            this.status = status;
            this.date = date;
        }

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getAmountDefault() {
            return amountDefault;
        }

        public String getCurrencyDefault() {
            return currencyDefault;
        }

        public String getCurrencyDefaultSymbol() {
            return currencyDefaultSymbol;
        }

        public String getDetail() {
            return detail;
        }

        public String getStatus() {
            return status;
        }

        public String getDate() {
            return date;
        }
    }
}
