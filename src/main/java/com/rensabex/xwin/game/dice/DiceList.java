/*
 * A Fragment that shows a paged list of dice results fetched from a server by HTTP POST, drawing
 * each row as a "#code" label followed by numbered dice images. Scrolling to the bottom, the retry
 * button, becoming visible and restarting all go through update, which refuses to start while the
 * loading flag is set, places the spinner and then, 100 ms later, calls get. The argument "1"
 * reloads from the first page and clears the list on success, while "0" asks for the page after
 * pageNumber and appends. get queues a Volley request whose listeners fill the adapter or show the
 * retry button or a toast, and onStop cancels any pending request so onStart can restart it.
 */
package com.rensabex.xwin.game.dice;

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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiceList extends Fragment {

    /**
     * Number of the last page that came back with items, as a decimal string; it is set only in
     * the success branch of get's response, so it is null until the first non-empty page arrives.
     */
    private String pageNumber;
    private String type;
    private String typeText;
    /**
     * Created lazily by get and reused for later pages; onStop empties it and sets it to null, so
     * the next get builds a new queue.
     */
    private RequestQueue requestQueue = null;
    private AVLoadingIndicatorView progressBar;
    private DiceListAdapter adapter;
    private Button retry;
    /**
     * True from update until a response or error listener finishes, so repeated scroll-bottom
     * events or taps cannot start overlapping requests or fetch the same page twice.
     */
    private boolean loading = false;
    /**
     * Set by onStop when it cancelled an unfinished load, so onStart restarts the list from page
     * one.
     */
    private boolean reload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.game_dice_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle bundle = getArguments();
            assert bundle != null;
            // "ty" is sent to the server in each request body, and "tyt" is the label shown on
            // every row.
            type = bundle.getString("ty");
            typeText = bundle.getString("tyt");

            adapter = new DiceListAdapter(getContext(), new ArrayList<>());
            CustomGridView li = view.findViewById(R.id.li);
            li.setInteractive(true);
            li.setAdapter(adapter);
            li.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    // Reaching the bottom of the grid asks for the page after pageNumber; update
                    // ignores it while a load is running.
                    update("0");
                }
            });

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button always reloads from page one.
                    update("1");
                }
            });
        } catch (Exception e) {
            // Any setup failure is reported with a generic error toast and passed to
            // DBHelper.addTrack under "145"; the inner catch drops failures of that reporting
            // itself.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                Objects.requireNonNull(toast.getView()).setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "145", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // On becoming visible, the first page is loaded only when the list is still empty. A null
        // adapter means onViewCreated has not run yet, so the load is delayed 100 ms to let it set
        // the adapter and views.
        if (visible) {
            try {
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

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a load that onStop cancelled, starting again from page one.
        if (reload) {
            reload = false;
            update("1");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so everything still queued is cancelled.
                // Cancelled Volley requests do not reach their listeners, so loading would stay
                // true forever unless it is reset below.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a load unless one is already running: it sets loading, shows the spinner, hides the
     * retry button and schedules get. u is "1" for a reload from page one and "0" for the next
     * page.
     */
    private void update(final String u) {
        try {
            if (!loading) {
                loading = true;
                // The spinner moves only when rows are already shown. A reload puts it at the top
                // with a 20 px top margin and a next page puts it at the bottom with a 20 px
                // bottom margin; with an empty list its layout from the XML is kept.
                if (adapter.getCount() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if (u.equals("1")) {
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
                retry.setVisibility(View.GONE);

                // Run through a Handler on the calling thread's looper, so get starts on the UI
                // thread about 100 ms after the spinner appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(u);
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                Objects.requireNonNull(toast.getView()).setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "145", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the request body for the wanted page and queues a POST. The listeners put the result
     * into the adapter and are the only places, besides onStop, that clear loading.
     */
    private void get(final String u) {
        try {
            String currentPage = pageNumber;
            // The page to ask for is one past the current one. With pageNumber "2", u "0" asks for
            // "3", while u "1" always asks for "1" whatever pageNumber holds.
            if (u.equals("1")) {
                currentPage = "0";
            }
            final String nextPage = Integer.toString(Integer.parseInt(currentPage) + 1);

            // Body fields "on", "ty" and "pn"; getParams below hands this object to
            // Network.getParameters to build the form parameters.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "5");
            jsonObject.put("ty", type);
            jsonObject.put("pn", nextPage);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/dice.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        ArrayList<DiceListItem> l = null;

                        // l stays null, which is treated as a failure, when the reply is empty per
                        // Util.isNull, is an HTML page (contains "DOCTYPE") or is exactly "0". A
                        // reply of "[]" gives an empty list, which is handled as "no items", and
                        // text that is not a JSON array throws into the catch below.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            l = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                l.add(new DiceListItem(
                                        o.getString("did"),
                                        o.getString("dc"),
                                        !Util.isNull(o.getString("ke")) ? o.getJSONArray("ke") : null
                                ));
                            }
                        }

                        // Failure with nothing shown puts the message on the retry button so the
                        // user can reload. With rows already shown they are kept and only a toast
                        // appears. The message is chosen by Network.isOnline at the time of the
                        // reply.
                        if (l == null) {
                            int retryText;
                            if (!Network.isOnline(getContext())) {
                                retryText = R.string.error_network;
                            } else {
                                retryText = R.string.error_server;
                            }

                            if (adapter.getCount() == 0) {
                                retry.setText(retryText);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), retryText, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "145", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        } else if (l.size() == 0) {
                            if (adapter.getCount() == 0) {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "145", "No Case");
                            } else {
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "145", "No More");
                            }
                        } else {
                            // Only this branch advances pageNumber. A reload clears the old rows
                            // first, so reloading from page 1 replaces the list instead of adding
                            // duplicate rows.
                            if (u.equals("1")) {
                                adapter.clear();
                            }
                            pageNumber = nextPage;
                            adapter.addAll(l);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);
                            new DBHelper(getContext()).addTrack(getContext(), "145", "Page " + pageNumber);
                        }
                    } catch (Exception e) {
                        try {
                            int retryText;
                            if (!Network.isOnline(getContext())) {
                                retryText = R.string.error_network;
                            } else {
                                retryText = R.string.error_server;
                            }

                            if (adapter.getCount() == 0) {
                                retry.setText(retryText);
                                retry.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(getContext(), retryText, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            new DBHelper(getContext()).addTrack(getContext(), "145", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    // Reached after success, after the no-items and failure branches and after a
                    // caught exception, so every delivered response hides the spinner and lets the
                    // next update start.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error gets the same retry-button-or-toast handling as an
                    // unusable reply.
                    try {
                        int retryText;
                        if (!Network.isOnline(getContext())) {
                            retryText = R.string.error_network;
                        } else {
                            retryText = R.string.error_server;
                        }

                        if (adapter.getCount() == 0) {
                            retry.setText(retryText);
                            retry.setVisibility(View.VISIBLE);
                        } else {
                            Toast toast = Toast.makeText(getContext(), retryText, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }
                        new DBHelper(getContext()).addTrack(getContext(), "145", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "145", "Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };

            // The queue is reused across pages while the fragment is started; onStop nulls it
            // after cancelling.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // The retry policy passes a 0 ms initial timeout and -1 retries, so Volley makes no
            // second attempt and sends a failed request straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "145", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * ArrayAdapter that makes one row per DiceListItem, holding the shared layout inflater and a
     * single Typeface loaded from the app assets. getView reuses recycled rows through ViewHolder
     * and rebuilds each row's dice strip from the item's key array.
     */
    class DiceListAdapter extends ArrayAdapter<DiceListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<DiceListItem> arrayList;
        private Typeface typeface;

        DiceListAdapter(Context ctx, ArrayList<DiceListItem> a) {
            super(ctx, R.layout.game_dice_list_item, a);
            layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arrayList = a;
            // Loading the font once here lets every row share it instead of reading the asset each
            // time a row is bound.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;

            try {
                // A new row is inflated only when there is no recycled view; the ViewHolder stored
                // in its tag saves repeated findViewById calls when the row is reused.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.game_dice_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.type = convertView.findViewById(R.id.ty);
                    viewHolder.diceCode = convertView.findViewById(R.id.dc);
                    viewHolder.key = convertView.findViewById(R.id.ke);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.type.setText(typeText);
                viewHolder.type.setTypeface(typeface);

                // For example, a code of "482" is shown as "#482".
                String dc = "#" + arrayList.get(position).getDiceCode();
                viewHolder.diceCode.setText(dc);
                viewHolder.diceCode.setTypeface(typeface);

                // Screen density turns dp sizes into pixels, with +0.5f to round. At density 2.0
                // the 15 dp badge width becomes (int) 30.5 = 30 px and 24 dp becomes 48 px.
                float dpi = getResources().getDisplayMetrics().density;

                // A recycled row still holds the previous item's badges and dice, so they are
                // removed before the new ones are added.
                viewHolder.key.removeAllViews();
                if (arrayList.get(position).getKey() != null) {
                    // Each key element adds two children, a numbered badge and then a die image. A
                    // key of ["3","5"] gives badge "1", die 3, badge "2", die 5, and a null key
                    // leaves the strip empty.
                    for (int i = 0; i < arrayList.get(position).getKey().length(); i++) {
                        TextView tv = new TextView(getContext());
                        tv.setText(Integer.toString(i + 1));
                        tv.setTypeface(typeface);
                        tv.setTextSize(14);
                        tv.setTextColor(Color.parseColor("#FFFFFF"));
                        tv.setBackgroundResource(R.drawable.round_16);
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams layoutParamsTv = new LinearLayout.LayoutParams((int) (dpi * 15 + 0.5f), (int) (dpi * 24 + 0.5f));
                        // Every badge except the first child gets a 3 dp left margin, so the strip
                        // starts flush with the row and later pairs are spaced apart.
                        if (viewHolder.key.getChildCount() > 0) {
                            layoutParamsTv.setMargins((int) (dpi * 3 + 0.5f), 0, 0, 0);
                        }
                        tv.setLayoutParams(layoutParamsTv);
                        viewHolder.key.addView(tv);

                        ImageView iv = new ImageView(getContext());
                        // Only "1" to "6" set an image; any other value leaves the ImageView
                        // blank, though it still takes its 24 dp square. Numeric JSON values are
                        // read through getString, so they match by their text form.
                        switch (arrayList.get(position).getKey().getString(i)) {
                            case "1":
                                iv.setImageResource(R.drawable.dice_1_v2);
                                break;
                            case "2":
                                iv.setImageResource(R.drawable.dice_2_v2);
                                break;
                            case "3":
                                iv.setImageResource(R.drawable.dice_3_v2);
                                break;
                            case "4":
                                iv.setImageResource(R.drawable.dice_4_v2);
                                break;
                            case "5":
                                iv.setImageResource(R.drawable.dice_5_v2);
                                break;
                            case "6":
                                iv.setImageResource(R.drawable.dice_6_v2);
                                break;
                        }
                        iv.setLayoutParams(new LinearLayout.LayoutParams((int) (dpi * 24 + 0.5f), (int) (dpi * 24 + 0.5f)));
                        viewHolder.key.addView(iv);
                    }
                }
            } catch (Exception e) {
                // A binding failure shows an error toast and passes "Get View - Error" with the
                // message to DBHelper.addTrack; the row is still returned as far as it was filled.
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    Objects.requireNonNull(toast.getView()).setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "145", "Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }

            return convertView;
        }

        /**
         * Holds the three child views of one inflated row, stored as that row's tag.
         */
        class ViewHolder {
            TextView type;
            TextView diceCode;
            LinearLayout key;
        }

    }

    /**
     * One entry parsed from a server object: "did" becomes diceId, "dc" becomes diceCode, and "ke"
     * becomes key, the JSON array of die values, or null.
     */
    class DiceListItem {
        private String diceId;
        private String diceCode;
        private JSONArray key;

        DiceListItem(String diceId, String diceCode, JSONArray key) {
            this.diceId = diceId;
            this.diceCode = diceCode;
            this.key = key;
        }

        public String getDiceId() {
            return diceId;
        }

        public String getDiceCode() {
            return diceCode;
        }

        public JSONArray getKey() {
            return key;
        }
    }

}
