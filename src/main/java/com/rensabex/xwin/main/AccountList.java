/*
 * A fragment that shows a paged list of accounts fetched from a server as JSON and lets the user
 * open one account in a detail fragment. update() guards against overlapping loads with the
 * loading flag, positions and shows the progress bar, and then schedules get() 100 ms later. get()
 * posts a request through a lazily created Volley queue. Its listeners fill the adapter, advance
 * pageNumber only when a page actually arrives, and either show the retry button (empty list) or a
 * toast (list already populated). onStop cancels pending requests and resets loading so a later
 * update() can start again.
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

public class AccountList extends Fragment {

    private LinearLayout header;
    /**
     * Created once in onViewCreated; setMenuVisibility and update() use its item count to decide
     * between a first load and a next-page load.
     */
    private AccountListAdapter adapter;
    private Button retry;
    private AVLoadingIndicatorView progressBar;
    /**
     * Last page successfully loaded, kept as a decimal string; "0" means nothing loaded yet, and
     * it only changes in the success branch of get().
     */
    private String pageNumber="0";
    /**
     * Created on the first get() and set back to null by onStop, so the next get() after a stop
     * builds a fresh queue.
     */
    private RequestQueue requestQueue=null;
    /**
     * True from update() until a response or error listener finishes or onStop runs; while true,
     * further update() calls do nothing.
     */
    private boolean loading=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        Bundle arguments;

        Typeface typeface;
        TextView title;
        CustomGridView listView;

        try {

            arguments=getArguments();

            // The same asset font is also loaded separately by the adapter for the rows.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            title = view.findViewById(R.id.ti);
            title.setTypeface(typeface);
            // The title and the automatic first load both depend on the "f" argument being
            // present; without it, loading waits for setMenuVisibility or the retry button.
            title.setVisibility(arguments!=null && arguments.containsKey("f")?View.VISIBLE:View.GONE);

            header=view.findViewById(R.id.he);

            // The title variable is reused to style the two header labels.
            title=view.findViewById(R.id.ac);
            title.setTypeface(typeface);

            title=view.findViewById(R.id.st);
            title.setTypeface(typeface);

            adapter=new AccountListAdapter(getContext(),new ArrayList<AccountListItem>());

            listView=view.findViewById(R.id.li);
            // Reaching the bottom loads the next page (flag "0"); the loading flag stops repeated
            // scroll events from stacking requests.
            listView.setInteractive(true);
            listView.setAdapter(adapter);
            listView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    update("0");
                }
            });

            progressBar=view.findViewById(R.id.pb);

            // The retry button reloads from the first page; get() makes it visible only when the
            // list is empty and a load failed or found nothing.
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update("1");
                }
            });

            if (arguments!=null && arguments.containsKey("f")) {
                update("1");
            }

        } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "122", "Error: " + e.getMessage());

            } catch (Exception ex) {
            }

        }

    }

    /**
     * When the fragment becomes visible, it loads the first page if nothing is shown yet. If
     * onViewCreated has not run (adapter still null), the reload is posted 100 ms later, because
     * update() reads adapter and the views. Otherwise, it loads only when the adapter is empty.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(visible) {
            try {
                if(adapter==null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update("1");
                        }
                    }, 100);
                }else if(adapter.getCount()==0){
                    update("1");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so all queued and in-flight requests are
                // cancelled and their listeners do not run. That is why loading and the progress
                // bar are reset here instead.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
            loading = false;
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    // flag "1" reloads from the first page, anything else loads the next page
    private void update(final String flag)
        {

        try {

            if(!loading) {
                loading = true;
                // The bar is only repositioned over existing rows: at the top with a 20 px top
                // margin for a reload, or at the bottom with a 20 px bottom margin for the next
                // page. With an empty list its layout is left as declared.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (flag.equals("1")) {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 20, 0, 0);
                    } else {
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 0, 20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // get() runs on a later main-thread turn, after the progress bar and retry
                // visibility changes have been applied.
                new Handler().postDelayed(new Runnable() {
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

                new DBHelper(getContext()).addTrack(getContext(), "122", "Error: " + e.getMessage());

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Builds and queues the POST for the page after currentPage. For example, with pageNumber "2",
     * flag "0" asks for page "3", while flag "1" asks for page "1" and clears the adapter once
     * results arrive. pageNumber is updated only when a non-empty page is received, so a failed or
     * empty load leaves the next request aiming at the same page.
     */
    private void get(final String flag)
        {

        try {

            String currentPage = pageNumber;
            if (flag.equals("1")) {
                currentPage = "0";
            }

            // A non-numeric pageNumber would throw here and end in the outer catch without sending
            // a request.
            final String nextPage = Integer.toString(Integer.parseInt(currentPage) + 1);

            JSONObject parameters = new JSONObject();
            parameters.put("on", "27");
            parameters.put("pn", nextPage);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ArrayList<AccountListItem> items = null;

                    try {

                        // A null response, an HTML page (contains "DOCTYPE") or the literal "0"
                        // leaves items null and is handled like a server or network error. A JSON
                        // array, even an empty one, yields a non-null list.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                            JSONObject jsonObject;
                            JSONArray jsonArry;

                            jsonArry=new JSONArray(response.trim());

                            items = new ArrayList<>();

                            for (int i = 0; i < jsonArry.length(); i++) {
                                jsonObject = jsonArry.getJSONObject(i);
                                // Every array element must carry the keys aid, ac, st and stt; a
                                // missing key throws and sends the whole response to the catch
                                // below.
                                items.add(new AccountListItem(jsonObject.getString("aid"), jsonObject.getString("ac"), jsonObject.getString("st"), jsonObject.getString("stt")));
                            }

                        }

                        // Failures pick their message by connectivity: the network message when
                        // offline, otherwise the server message.
                        if (items == null) {

                            int message;

                            if (!Network.isOnline(getContext())) {
                                message = R.string.error_network;
                            } else {
                                message = R.string.error_server;
                            }

                            if (adapter.getCount() == 0) {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "122", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");

                        } else if (items.size() == 0) {

                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "122", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "122", "No More");
                            }

                        } else {

                            // Clearing happens only once a reload has succeeded, so a failed
                            // reload keeps the old rows on screen.
                            if (flag.equals("1")) {
                                adapter.clear();
                            }

                            adapter.addAll(items);
                            adapter.notifyDataSetChanged();

                            // Advancing only here means the next scroll-bottom load requests the
                            // page after the one just shown.
                            pageNumber = nextPage;

                            retry.setVisibility(View.GONE);

                            header.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "122", "Page " + pageNumber);

                        }

                    } catch (Exception e) {

                        try {

                            int message;

                            if (!Network.isOnline(getContext())) {
                                message = R.string.error_network;
                            } else {
                                message = R.string.error_server;
                            }

                            if (adapter.getCount() == 0) {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "122", "Error: " + e.getMessage());

                        } catch (Exception ex) {
                        }

                    }

                    // Runs after every outcome of onResponse, including the caught exception, so
                    // loading is always released when a response arrives.
                    progressBar.setVisibility(View.GONE);
                    loading = false;

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        int message;

                        if (!Network.isOnline(getContext())) {
                            message = R.string.error_network;
                        } else {
                            message = R.string.error_server;
                        }

                        if (adapter.getCount() == 0) {
                            retry.setText(message);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }

                        new DBHelper(getContext()).addTrack(getContext(), "122", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");

                    } catch (Exception e) {

                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "122", "Error: " + e.getMessage());

                        } catch (Exception ex) {
                        }
                    }

                    // The error path also releases loading, so the retry button or a further
                    // scroll can start a new request.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if(requestQueue==null){
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // With an initial timeout of 0 and a maximum retry count of -1, Volley's retry check
            // fails after the first attempt, so a failure goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);

        } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "122", "Error: " + e.getMessage());

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Holds one row parsed from the response: the id passed on when opening the account, the
     * account label, a numeric status code kept as a string, and the status text displayed.
     */
    class AccountListItem {

        private String accountId;
        private String account;
        private String status;
        private String statusText;

        AccountListItem(String accountId, String account, String status, String statusText) {
            this.accountId = accountId;
            this.account = account;
            this.status = status;
            this.statusText = statusText;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getAccount() {
            return account;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusText() {
            return statusText;
        }

    }

    /**
     * Renders AccountListItem rows. arrayList is the same list handed to ArrayAdapter, so the
     * clear() and addAll() calls in get() change what getView reads by position.
     */
    class AccountListAdapter extends ArrayAdapter<AccountListItem> {

        private LayoutInflater layoutInflater;
        private Typeface typeface;
        private ArrayList<AccountListItem> arrayList;

        AccountListAdapter(Context context, ArrayList<AccountListItem> objects) {
            super(context, R.layout.account_list_item, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = objects;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
            {

            try {

                ViewHolder viewHolder;

                // Inflated rows are tagged with a ViewHolder so recycled rows skip the
                // findViewById lookups.
                if (convertView == null) {

                    convertView = layoutInflater.inflate(R.layout.account_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.account = convertView.findViewById(R.id.ac);
                    viewHolder.status = convertView.findViewById(R.id.st);
                    viewHolder.view = convertView.findViewById(R.id.vi);

                    convertView.setTag(viewHolder);

                    } else {
                            viewHolder = (ViewHolder) convertView.getTag();
                            }

                viewHolder.account.setText(arrayList.get(position).getAccount());
                viewHolder.account.setTypeface(typeface);

                viewHolder.status.setText(arrayList.get(position).getStatusText());
                viewHolder.status.setTypeface(typeface);
                // A status of 3 is shown in "#FFCC00" and any other number in "#666666". A
                // non-numeric status throws, and the row is returned with only the fields set
                // before that point.
                viewHolder.status.setTextColor(Color.parseColor(Integer.parseInt(arrayList.get(position).getStatus())==3 ? "#FFCC00":"#666666"));

                viewHolder.view.setTypeface(typeface);
                  // The listener is set again on each bind so a recycled row opens the account at
                  // its current position, not the one it was first built for.
                  viewHolder.view.setOnClickListener(new View.OnClickListener() {
                      @Override
                         public void onClick(View v) {
                                viewAccount(arrayList.get(position).getAccountId());
                          }
                    });

            } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "122", "Get View - Error: " + e.getMessage());

                        } catch (Exception ex) {
                }

                    }

            // If an exception happened before convertView was inflated, null is returned.
            return convertView;
        }


        /**
         * Opens the account detail fragment with the given id and "f" set to "0", replacing the
         * fragment in R.id.fl and adding the change to the back stack so Back returns to this
         * list.
         */
        private void viewAccount(String accountId)
            {

            try {

                Bundle bundle=new Bundle();
                bundle.putString("aid",accountId);
                bundle.putString("f","0");

                Account account=new Account();
                account.setArguments(bundle);

                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, at the cost of the transaction not being kept in that saved
                // state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,account).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(), "122", "Click Account");

                } catch (Exception e) {

                try {

                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(), "122", "Click Account - Error: " + e.getMessage());

                } catch (Exception ex) {
                }

            }

            }

        /**
         * Caches the three row views found once per inflated row.
         */
        class ViewHolder {
            TextView account;
            TextView status;
            TextView view;
        }

        }

    }
