/*
 * Loads the list of lottery types from a server with a Volley POST, turns the returned JSON array
 * into rows with a description and a row of dots, and shows them in a grid. Tapping a row opens
 * the Lottery fragment for that type. update() guards against parallel loads with the loading
 * flag, shows the progress indicator and posts get(). get() builds and queues the request, and its
 * listeners either fill the grid or show the retry button with a network or server message. onStop
 * cancels pending requests and clears the flag, so onStart can restart a load that was cut off.
 */
package com.rensabex.xwin.game.lottery;

import android.app.Activity;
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

public class LotteryTypeList extends Fragment {
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    /**
     * Created lazily in get() and reused across retries; onStop cancels everything in it and sets
     * it back to null, so the next get() builds a new queue.
     */
    private RequestQueue requestQueue = null;

    /**
     * Set in update() before a request is posted and cleared by the response and error listeners,
     * so a second tap on retry while a request is pending does nothing.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_lottery_type_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so the response listener, which runs later, can find the grid, title and container
        // views.
        this.view = view;

        try {
            DBHelper dbHelper = new DBHelper(getContext());
            // Records the screen entry through DBHelper.addTrack; every event in this class is
            // tracked with the same first argument.
            dbHelper.addTrack(getContext(), "135", "Type - Enter");

            Typeface typefaceBebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView title = view.findViewById(R.id.ti);
            title.setTypeface(typefaceBebas);

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry goes through update(), so it obeys the same loading guard as the first load.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            update();
        } catch (Exception ex) {
            try {
                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                dmessage.getView().setBackgroundResource(R.drawable.toast);
                dmessage.setGravity(Gravity.CENTER, 0, 0);
                dmessage.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Type - Error: " + ex.getMessage());
            } catch (Exception ex1) {}
        }
    }

    /**
     * Cancels every request with a filter that accepts all of them, so no listener runs against a
     * stopped fragment; loading is reset here because the cancelled request will never clear it
     * itself.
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
                requestQueue = null;
                loading = false;
            }
        } catch (Exception ex) {}
    }

    /**
     * The progress bar is still visible only when a load was started but did not finish, for
     * example because onStop cancelled it. Since onStop cleared loading, this condition is then
     * true and the load restarts. It stays false after a load has succeeded or failed.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            if (progressBar != null && !loading && progressBar.getVisibility() == View.VISIBLE) {
                update();
            }
        } catch (Exception ex) {}
    }

    /**
     * Sets loading first, then shows the progress indicator and hides retry. get() runs 100 ms
     * later through a Handler on the current thread's looper instead of being called directly.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                dmessage.getView().setBackgroundResource(R.drawable.toast);
                dmessage.setGravity(Gravity.CENTER, 0, 0);
                dmessage.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Type - Error: " + ex.getMessage());
            } catch (Exception ex1) {}
        }
    }

    private void get() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "1");
            // Sends the app's versionCode as a string in the "vco" field, next to the fixed "on"
            // value.
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/lottery.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null response, an HTML page (anything containing "DOCTYPE") or a bare
                        // "0" counts as a failure and goes to the retry branch. Anything else must
                        // parse as a JSON array.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            // Each element must have the keys "res" (an array of objects with
                            // "odds"), "ty", "tyt" and "nu". A missing key throws JSONException,
                            // which the catch below turns into a generic retry.
                            JSONArray lotteriesArray = new JSONArray(response.trim());

                            ArrayList<LotteryTypeListItem> arrayList = new ArrayList<>();

                            for (int i = 0; i < lotteriesArray.length(); i++) {
                                JSONObject jsonObject = lotteriesArray.getJSONObject(i);
                                JSONArray rewardArray = jsonObject.getJSONArray("res");

                                String odds = "";
                                // Walks the rewards from last to first and puts " - " between
                                // them. For res = [{odds:2},{odds:5},{odds:10}] the loop gives j=2
                                // "X10 - ", then j=1 "X5 - ", then j=0 "X2", so the result is "X10
                                // - X5 - X2".
                                for (int j = rewardArray.length() - 1; j >= 0; j--) {
                                    odds += "X" + rewardArray.getJSONObject(j).getString("odds") + (j > 0 ? " - " : "");
                                }

                                // The description is the pick string, the "nu" count, then the
                                // odds string. For nu = 3 and the odds above, it reads pick + " 3
                                // - " + odds + ": X10 - X5 - X2".
                                arrayList.add(new LotteryTypeListItem(jsonObject.getString("ty"), jsonObject.getString("tyt"), jsonObject.getString("nu"), getString(R.string.pick) + " " + jsonObject.getString("nu") + " - " + getString(R.string.odds) + ": " + odds));
                            }

                            LotteryTypeListAdapter lotteryTypeListAdapter = new LotteryTypeListAdapter(getContext(), arrayList);
                            CustomGridView lotteryTypeListView = view.findViewById(R.id.li);
                            lotteryTypeListView.setExpanded(true);
                            lotteryTypeListView.setAdapter(lotteryTypeListAdapter);

                            // On success the title view is hidden and the container holding the
                            // grid is shown.
                            view.findViewById(R.id.ti).setVisibility(View.GONE);
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);
                        } else {
                            // Network.isOnline separates a device with no connection from a bad
                            // server reply, so the retry button shows a matching message and a
                            // distinct track event is recorded.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "135", "Type - Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "135", "Type - Error Server");
                            }
                            // Returns early because this branch has already hidden the progress
                            // bar and cleared loading, which the lines at the end of the method
                            // would do again.
                            return;
                        }
                    } catch (Exception ex) {
                        // Parse and binding failures show a plain retry label. Execution then
                        // falls through to hide the progress bar and clear loading, so retry works
                        // again.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "135", "Type - Error: " + ex.getMessage());
                        } catch (Exception ex1) {}
                    }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "135", "Type - Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "135", "Type - Error Server");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            dmessage.getView().setBackgroundResource(R.drawable.toast);
                            dmessage.setGravity(Gravity.CENTER, 0, 0);
                            dmessage.show();
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "135", "Type - Error: " + ex.getMessage());
                        } catch (Exception ex1) {}
                    }
                }
            }) {
                // The POST form fields are whatever Network.getParameters returns for this context
                // and the JSON parameters built above.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                dmessage.getView().setBackgroundResource(R.drawable.toast);
                dmessage.setGravity(Gravity.CENTER, 0, 0);
                dmessage.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Type - Error: " + ex.getMessage());
            } catch (Exception ex1) {}
        }
    }

    /**
     * One grid row: the type key and display text passed on to Lottery, the pick count as a string
     * (parsed again in getView) and the full description text built in the response listener.
     */
    class LotteryTypeListItem {
        private String type;
        private String typeText;
        private String number;
        private String description;

        LotteryTypeListItem(String type, String typeText, String number, String description) {
            this.type = type;
            this.typeText = typeText;
            this.number = number;
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getNumber() {
            return number;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Binds LotteryTypeListItem rows to the item layout, using a ViewHolder stored in each view's
     * tag so that recycled rows skip the findViewById calls.
     */
    class LotteryTypeListAdapter extends ArrayAdapter<LotteryTypeListItem> {
        private LayoutInflater inflater;
        private ArrayList<LotteryTypeListItem> arrayList;
        private Typeface typeface;

        LotteryTypeListAdapter(Context context, ArrayList<LotteryTypeListItem> arrayList) {
            super(context, R.layout.game_lottery_type_list_item, arrayList);
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter instead of once per row bind.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.game_lottery_type_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.type = convertView.findViewById(R.id.ty);
                    viewHolder.number = convertView.findViewById(R.id.nu);
                    viewHolder.description = convertView.findViewById(R.id.de);
                    viewHolder.view = convertView.findViewById(R.id.vi);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewLottery(arrayList.get(position).getType(), arrayList.get(position).getTypeText());
                    }
                });

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);

                float scale = getContext().getResources().getDisplayMetrics().density;

                // Without this, reusing a row that had 6 dots for a row with "nu" = 5 would show
                // 11 dots.
                viewHolder.number.removeAllViews();

                // Adds one dot per pick. A non-numeric "nu" throws NumberFormatException, which
                // the catch records, and the row is returned only partly bound.
                for (int i = 0; i < Integer.parseInt(arrayList.get(position).getNumber()); i++) {
                    ImageView numberImageView = new ImageView(getContext());
                    numberImageView.setImageResource(R.drawable.circle_1);
                    // Converts 7 dp to pixels, rounding to nearest. At density 2.0 this is
                    // (int)(14 + 0.5) = 14 px; at density 1.5 it is (int)(10.5 + 0.5) = 11 px.
                    int size = (int) (7 * scale + 0.5f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.setMargins(0, 1, 1, 0);
                    numberImageView.setLayoutParams(layoutParams);
                    viewHolder.number.addView(numberImageView);
                }

                viewHolder.description.setText(arrayList.get(position).getDescription());
                viewHolder.description.setTypeface(typeface);

                viewHolder.view.setTypeface(typeface);
                // The button and the whole row both open the same lottery, so either tap target
                // works.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewLottery(arrayList.get(position).getType(), arrayList.get(position).getTypeText());
                    }
                });
            } catch (Exception ex) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "135", "Type - Get View - Error: " + ex.getMessage());
                } catch (Exception ex1) {}
            }
            // Returned even when binding failed, so the grid still gets the view that was inflated
            // or recycled.
            return convertView;
        }

        /**
         * Passes the type key and display text as the "ty" and "tyt" arguments of a new Lottery
         * fragment.
         */
        private void viewLottery(String type, String typeText) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("ty", type);
                bundle.putString("tyt", typeText);

                Fragment fragment = new Lottery();
                fragment.setArguments(bundle);

                // Replaces the contents of container fl and adds the change to the back stack, so
                // Back returns to this list. commitAllowingStateLoss lets the commit go through
                // even after the activity has saved its state, instead of throwing.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();

                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "135", "Type - Click lottery");
            } catch (Exception ex) {
                try {
                    Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    dmessage.getView().setBackgroundResource(R.drawable.toast);
                    dmessage.setGravity(Gravity.CENTER, 0, 0);
                    dmessage.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "135", "Type - Click lottery - Error: " + ex.getMessage());
                } catch (Exception ex1) {}
            }
        }

        /**
         * Caches the row's child views, looked up once when the row is first inflated.
         */
        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView type;
            LinearLayout number;
            TextView description;
            Button view;
        }
    }
}
