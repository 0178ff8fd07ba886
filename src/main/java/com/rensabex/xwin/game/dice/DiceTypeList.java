/*
 * Loads a list of dice bet types from a server with a Volley POST, shows them in a grid, and opens
 * a Dice fragment for the type the user taps. The flow is update, then get after a short delay,
 * then the response listener, which parses the JSON into DiceTypeListItem objects for the inner
 * adapter. The loading and reload flags and the request queue are shared across the lifecycle
 * methods. onStop cancels queued work and marks an interrupted load so that onStart restarts it.
 * Failures are logged through DBHelper.addTrack and shown as retry-button text or a toast.
 */
package com.rensabex.xwin.game.dice;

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

public class DiceTypeList extends Fragment {

    /**
     * Kept from onViewCreated so the asynchronous response listener can later find the grid, title
     * and container views.
     */
    private View view;
    /**
     * Created lazily in get and set back to null in onStop, so the next get after a restart builds
     * a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared when a response or error is handled, or in onStop; while it is
     * true, further update calls, such as repeated retry taps, do nothing.
     */
    private boolean loading = false;
    /**
     * Set only when onStop cancels a load that was still in flight; onStart clears it and starts
     * the load again.
     */
    private boolean reload = false;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        return i.inflate(R.layout.game_dice_type_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        view = v;
        try {
            new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Enter");
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView title = view.findViewById(R.id.ti);
            title.setTypeface(tf);
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reload) {
            reload = false;
            update();
        }
    }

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
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Shows the spinner and hides retry, then runs get 100 ms later on a Handler tied to the
     * calling thread's looper. loading is set before the post, so a second call within that delay
     * is ignored.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    /**
     * Sends the request object with its single "on" entry as form fields through getParams. The
     * listeners below either fill the grid or restore the retry button.
     */
    private void get() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("on", "1");
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/dice.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A body flagged by Util.isNull, an HTML page (containing DOCTYPE)
                                // or the literal "0" counts as a failure; a connectivity check
                                // chooses between the network and server messages.
                                if ((Util.isNull(response)) || (response.trim().contains("DOCTYPE")) || (response.trim().equals("0"))) {
                                    if (!Network.isOnline(getContext())) {
                                        retry.setText(R.string.error_network);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error Network");
                                    } else {
                                        retry.setText(R.string.error_server);
                                        retry.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error Server");
                                    }
                                } else {
                                    // Expects an array of objects with ty, tyt, nu and a res array
                                    // whose objects have odds; a missing key or wrong type throws
                                    // and lands in the catch below, which shows the generic retry
                                    // text.
                                    JSONArray types = new JSONArray(response.trim());
                                    ArrayList<DiceTypeListItem> list = new ArrayList<DiceTypeListItem>();
                                    for (int i = 0; i < types.length(); i++) {
                                        JSONObject item = (JSONObject) types.getJSONObject(i);
                                        JSONArray res = item.getJSONArray("res");
                                        String odds = "";
                                        // Walks res from last to first, and the separator is added
                                        // only while o > 0. For example, res odds 2, 5, 10 give
                                        // "X10 - X5 - X2"; an empty res gives an empty string.
                                        for (int o = res.length() - 1; o >= 0; o--) {
                                            odds += "X" + res.getJSONObject(o).getString("odds") + ((o > 0 ? " - " : ""));
                                        }
                                        // The description is built here, so the adapter only
                                        // displays it. With nu "2" and the odds above it reads:
                                        // pick text, " 2 - ", odds text, ": X10 - X5 - X2".
                                        DiceTypeListItem listItem = new DiceTypeListItem(item.getString("ty"), item.getString("tyt"), item.getString("nu"), getString(R.string.pick) + " " + item.getString("nu") + " - " + getString(R.string.odds) + ": " + odds);
                                        list.add(listItem);
                                    }
                                    DiceTypeList.DiceTypeListAdapter adapter = new DiceTypeList.DiceTypeListAdapter(getContext(), list);
                                    CustomGridView gridView = view.findViewById(R.id.li);
                                    gridView.setExpanded(true);
                                    gridView.setAdapter(adapter);
                                    // The title is hidden and the grid container shown only after
                                    // every item has parsed, so a failed parse leaves the previous
                                    // screen state in place.
                                    view.findViewById(R.id.ti).setVisibility(View.GONE);
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                try {
                                    retry.setText(R.string.retry);
                                    retry.setVisibility(View.VISIBLE);
                                    new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error: " + e.getMessage());
                                } catch (Exception ee) {}
                            }
                            // Reached after the success branch, both failure branches and the
                            // catch, so the spinner is hidden and loading cleared whenever a
                            // response arrives.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error Network");
                                } else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error Server");
                                }
                            } catch (Exception e) {
                                try {
                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    t.getView().setBackgroundResource(R.drawable.toast);
                                    t.setGravity(Gravity.CENTER, 0, 0);
                                    t.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error: " + e.getMessage());
                                } catch (Exception ee) {}
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body; Network.getParameters turns
                    // the JSON object into the form map.
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // Reuses one queue across retries while the fragment is started; onStop discards it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // With a maximum retry count of -1, Volley's DefaultRetryPolicy has no attempt left
            // after the first failure, so an error goes straight to the error listener without
            // being resent.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Error: " + e.getMessage());
            } catch (Exception ee) {}
        }
    }

    /**
     * Holds the server fields as strings. number stays text and is parsed each time a row is
     * drawn.
     */
    class DiceTypeListItem {

        private String type;
        private String typeText;
        private String number;
        private String description;

        /**
         * d is the finished description line built in the response listener.
         */
        DiceTypeListItem(String ty, String tyt, String nu, String d) {
            type = ty;
            typeText = tyt;
            number = nu;
            description = d;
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
     * Binds items to recycled grid rows through a ViewHolder. The font is loaded once per adapter
     * instead of once per row.
     */
    class DiceTypeListAdapter extends ArrayAdapter<DiceTypeListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<DiceTypeListItem> arrayList;
        private Typeface tf;

        DiceTypeListAdapter(Context context, ArrayList<DiceTypeListItem> arrayList) {
            // Passing the same list to the superclass keeps getCount in step with the arrayList
            // that getView indexes.
            super(context, R.layout.game_dice_type_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                DiceTypeList.DiceTypeListAdapter.ViewHolder holder;
                // A new row is inflated and its child views are looked up once and stored in the
                // tag; recycled rows take them from the tag instead.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.game_dice_type_list_item, null);
                    holder = new DiceTypeList.DiceTypeListAdapter.ViewHolder();
                    holder.relativeLayout = convertView.findViewById(R.id.rl);
                    holder.type = convertView.findViewById(R.id.ty);
                    holder.number = convertView.findViewById(R.id.nu);
                    holder.description = convertView.findViewById(R.id.de);
                    holder.view = convertView.findViewById(R.id.vi);
                    convertView.setTag(holder);
                } else {
                    holder = (DiceTypeList.DiceTypeListAdapter.ViewHolder) convertView.getTag();
                }
                // The whole row and the view button both open the same dice screen for this
                // position.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDice(arrayList.get(position).getType(), arrayList.get(position).getTypeText());
                    }
                });
                holder.type.setText(arrayList.get(position).getTypeText());
                holder.type.setTypeface(tf);
                // Screen density, used below to turn 7 dp into pixels.
                float dipValue = getContext().getResources().getDisplayMetrics().density;
                // Clears dots left by a recycled row, so counts from earlier positions do not add
                // up.
                holder.number.removeAllViews();
                // One dot is drawn for each unit of nu, so "3" gives three circles. A non-numeric
                // value throws NumberFormatException, the catch only logs it, and the row is left
                // partly bound.
                for (int i = 0; i < Integer.parseInt(arrayList.get(position).getNumber()); i++) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(R.drawable.circle_1);
                    // Rounds 7 dp to whole pixels: density 2.0 gives 14.5, cast to 14; density 1.5
                    // gives 11.
                    int pixel = (int) (7 * dipValue + 0.5f);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pixel, pixel);
                    // Margins are raw pixels, not dp, so the gap between dots does not scale with
                    // density.
                    param.setMargins(0, 1, 1, 0);
                    icon.setLayoutParams(param);
                    holder.number.addView(icon);
                }
                holder.description.setText(arrayList.get(position).getDescription());
                holder.description.setTypeface(tf);
                holder.view.setTypeface(tf);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewDice(arrayList.get(position).getType(), arrayList.get(position).getTypeText());
                    }
                });
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Get View - Error: " + e.getMessage());
                } catch (Exception e2) {}
            }
            return convertView;
        }

        /**
         * Passes the type and its text under the same keys, ty and tyt, that the server used. The
         * fragment replaces the contents of the fl container and is added to the back stack, so
         * Back returns to this list. commitAllowingStateLoss lets the commit go through even after
         * the activity has saved its state.
         */
        private void viewDice(String type, String typeText) {
             try {
                 Bundle parameters = new Bundle();
                 parameters.putString("ty", type);
                 parameters.putString("tyt", typeText);
                 Fragment fragment = new Dice();
                 fragment.setArguments(parameters);
                 getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).addToBackStack(null).commitAllowingStateLoss();
                 new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Click dice");
             } catch (Exception e) {
                 try {
                     Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                     t.getView().setBackgroundResource(R.drawable.toast);
                     t.setGravity(Gravity.CENTER, 0, 0);
                     t.show();
                     new DBHelper(getContext()).addTrack(getContext(), "144", "Type - Click dice - Error: " + e.getMessage());
                 } catch (Exception ee) {}
             }
        }

        /**
         * Caches the child views of one inflated row so getView does not repeat the findViewById
         * lookups.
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
