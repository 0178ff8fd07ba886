/*
 * Shows head-to-head match history for one match in a fragment, taken either from a cached JSON
 * file or from a POST request to a server. onViewCreated reads the sport, match id and two team
 * names from the arguments, asks Util.checkFile for a flag, and calls get, which either sends the
 * request or calls parse(null) to load the cache. A good response is written to the cache file and
 * then passed to parse. parse fills up to three grids with Item rows through Adapter. The flag and
 * the RequestQueue are shared state: flag "2" makes parse start one network refresh after the
 * cached data is shown, and onStop cancels pending requests. Failures are logged through
 * DBHelper.addTrack and not shown to the user.
 */
package com.rensabex.xwin.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportH2H extends Fragment {
    /**
     * Holds the result of Util.checkFile: "1" makes get send a request, "2" shows the cache and
     * then sends one request, and any other value shows the cache only. parse switches "2" to "1".
     */
    private String updateFlag;
    /**
     * Root view kept from onViewCreated, so parse can find the header, grid and rl views later,
     * including when it runs from the network callback.
     */
    private View view;
    private String sport;
    private String matchId;
    /**
     * Team names from the arguments. Adapter colours any row name that contains either of them.
     */
    private String host;
    private String guest;
    /**
     * get creates this when it is null, and onStop cancels its requests and clears it, so a later
     * get builds a fresh queue.
     */
    private RequestQueue requestQueue = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        return inflater.inflate(R.layout.sport_h2h, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // If the argument bundle is missing, this throws and the error is only logged, so nothing
        // is loaded.
        try {
            Bundle bundle = getArguments();
            sport = bundle.getString("sp");
            matchId = bundle.getString("mid");
            host = bundle.getString("ho");
            guest = bundle.getString("gu");
            // get and parse use the same cache name, made from sport and match id. For example,
            // sport "1" and match "55" give sp_h2h_1_55.json.
            updateFlag = Util.checkFile(getContext(), "sp_h2h_" + sport + "_" + matchId + ".json", 3600000L);
            get();
        } catch (Exception ex) {
            // The logging call has its own try, so an error while logging (for example, with no
            // context attached) is swallowed.
            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + ex.getMessage());
            } catch (Exception x) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter returns true for every request, so all pending requests are cancelled
                // and none of their listeners run after the fragment stops.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
            }
        } catch (Exception ex) {
        }
    }

    private void get() {
        try {
            if (updateFlag.equals("1")) {
                // The parameters are final so the anonymous getParams override can read them when
                // Volley builds the body.
                final JSONObject parameters = new JSONObject();
                parameters.put("on", "4");
                parameters.put("sp", sport);
                parameters.put("mid", matchId);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.7/android16/game.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty reply, an HTML page (one containing DOCTYPE) or a plain "0"
                            // counts as a failure. Nothing is cached, and the screen keeps
                            // whatever it showed before.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                // The log entry separates a device with no connection from other
                                // failures.
                                if (!Network.isOnline(getContext())) {
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Network");
                                } else {
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error");
                                }
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(response.trim());
                            // The reply is cached before parsing, so the file holds the latest
                            // server data even if parse then fails.
                            Util.writeFile(getContext(), "sp_h2h_" + sport + "_" + matchId + ".json", jsonObject.toString());
                            parse(jsonObject);
                        } catch (Exception ex) {
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + ex.getMessage());
                            } catch (Exception y) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (!Network.isOnline(getContext())) {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Network");
                            } else {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error");
                            }
                        } catch (Exception ex) {
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + ex.getMessage());
                            } catch (Exception y) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams to build the form-encoded POST body. The JSON
                        // parameters are converted to a map by Network.getParameters.
                        return Network.getParameters(getContext(), parameters);
                    }
                };
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(getContext());
                // With a maximum retry count of -1, Volley makes no retry after the first failed
                // attempt.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));
                requestQueue.add(stringRequest);
            } else {
                // Any flag other than "1" loads the cached file through parse.
                parse(null);
            }
        } catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + ex.getMessage());
            } catch (Exception x) {
            }
        }
    }

    private void parse(JSONObject jsonObject) {
        try {
            // A null argument means the data comes from the cache file. Passing an object means
            // the data came from the network.
            if (jsonObject == null) {
                String file = Util.readFile(getContext(), "sp_h2h_" + sport + "_" + matchId + ".json");
                if (Util.isNull(file)) {
                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Read File");
                    return;
                }
                jsonObject = new JSONObject(file);
            }
            // The "mas" entry must exist and its string form must be non-empty before any section
            // is built. Otherwise the missing data is only logged.
            if (jsonObject.has("mas") && !Util.isNull(jsonObject.getString("mas"))) {
                JSONObject mas = jsonObject.getJSONObject("mas");
                // The header font is loaded once here and shared by all three section titles.
                Typeface hdTf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                TextView te1 = view.findViewById(R.id.te1);
                // Each of the three sections has the same steps: a present key shows its title and
                // fills its grid, and a missing key hides the title.
                if (mas.has("mas")) {
                    te1.setTypeface(hdTf);
                    te1.setVisibility(View.VISIBLE);
                    ArrayList<SportH2H.Item> items = new ArrayList<>();
                    JSONArray totals = mas.getJSONArray("mas");
                    for (int i = 0; i < totals.length(); i++) {
                        JSONObject data = totals.getJSONObject(i);
                        // Each entry needs all five keys. A missing key throws JSONException and
                        // jumps to the catch, so later sections are skipped and rl is not made
                        // visible.
                        items.add(new Item(data.getString("da"), data.getString("ho"), data.getString("hos"), data.getString("gus"), data.getString("gu")));
                    }
                    Adapter adapter = new Adapter(getContext(), items);
                    CustomGridView li1 = view.findViewById(R.id.li1);
                    li1.setExpanded(true);
                    li1.setAdapter(adapter);
                } else {
                    te1.setVisibility(View.GONE);
                }

                TextView te2 = view.findViewById(R.id.te2);
                if (mas.has("homas")) {
                    te2.setTypeface(hdTf);
                    te2.setVisibility(View.VISIBLE);
                    ArrayList<SportH2H.Item> items = new ArrayList<>();
                    JSONArray totals = mas.getJSONArray("homas");
                    for (int i = 0; i < totals.length(); i++) {
                        JSONObject data = totals.getJSONObject(i);
                        items.add(new Item(data.getString("da"), data.getString("ho"), data.getString("hos"), data.getString("gus"), data.getString("gu")));
                    }
                    Adapter adapter = new Adapter(getContext(), items);
                    CustomGridView li2 = view.findViewById(R.id.li2);
                    li2.setExpanded(true);
                    li2.setAdapter(adapter);
                } else {
                    te2.setVisibility(View.GONE);
                }

                TextView te3 = view.findViewById(R.id.te3);
                if (mas.has("gumas")) {
                    te3.setTypeface(hdTf);
                    te3.setVisibility(View.VISIBLE);
                    ArrayList<SportH2H.Item> items = new ArrayList<>();
                    JSONArray totals = mas.getJSONArray("gumas");
                    for (int i = 0; i < totals.length(); i++) {
                        JSONObject data = totals.getJSONObject(i);
                        items.add(new Item(data.getString("da"), data.getString("ho"), data.getString("hos"), data.getString("gus"), data.getString("gu")));
                    }
                    Adapter adapter = new Adapter(getContext(), items);
                    CustomGridView li3 = view.findViewById(R.id.li3);
                    li3.setExpanded(true);
                    li3.setAdapter(adapter);
                } else {
                    te3.setVisibility(View.GONE);
                }

                // This line is reached only when every present section parsed without an
                // exception.
                view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            } else {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - No H2H");
            }
        } catch (Exception ex) {
            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Parse - Error: " + ex.getMessage());
            } catch (Exception x) {
            }
        }
        // This try is separate, so the refresh still runs when parsing above threw.
        try {
            // Cached data has been shown; now fetch fresh data from the server
            if (updateFlag.equals("2")) {
                // The flag is set to "1" before calling get. The parse that follows the network
                // reply then sees "1" and does not request again, so only one refresh happens.
                updateFlag = "1";
                get();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Holds one past meeting as the five strings read from a JSON entry: date, host, host score,
     * guest score and guest.
     */
    class Item {
        private String date;
        private String host;
        private String hostScore;
        private String guestScore;
        private String guest;

        Item(String date, String host, String hostScore, String guestScore, String guest) {
            this.date = date;
            this.host = host;
            this.hostScore = hostScore;
            this.guestScore = guestScore;
            this.guest = guest;
        }

        public String getDate() {
            return date;
        }

        public String getHost() {
            return host;
        }

        public String getHostScore() {
            return hostScore;
        }

        public String getGuestScore() {
            return guestScore;
        }

        public String getGuest() {
            return guest;
        }
    }

    /**
     * Binds Item rows to the sport_h2h_item layout for one grid, and colours team names that match
     * the fragment's teams.
     */
    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private Typeface tf1;
        private Typeface tf2;
        /**
         * This is the same list given to the ArrayAdapter constructor. getView reads rows from it
         * by position.
         */
        private ArrayList<Item> arrayList;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_h2h_item, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // Both fonts are loaded once per adapter instead of once per row.
            tf1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            tf2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            try {
                ViewHolder holder;
                // A new row view is inflated only when there is no recycled view. Its TextViews
                // are cached in a ViewHolder tag so reused views skip findViewById.
                if (convertView == null) {
                    convertView = this.layoutInflater.inflate(R.layout.sport_h2h_item, null);
                    holder = new ViewHolder();
                    holder.date = convertView.findViewById(R.id.da);
                    holder.host = convertView.findViewById(R.id.ho);
                    holder.hostScore = convertView.findViewById(R.id.hos);
                    holder.guestScore = convertView.findViewById(R.id.gus);
                    holder.guest = convertView.findViewById(R.id.gu);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.date.setText(arrayList.get(position).getDate());
                holder.date.setTypeface(tf1);
                holder.host.setText(arrayList.get(position).getHost());
                holder.host.setTypeface(tf2);
                // Here host and guest are the fragment's team names, not the Item's. With fragment
                // host "Arsenal", a row host of "Arsenal FC" contains it and is drawn in #FFCC00,
                // while other names are drawn in #FFFFFF.
                holder.host.setTextColor(Color.parseColor(arrayList.get(position).getHost().contains(host) || arrayList.get(position).getHost().contains(guest) ? "#FFCC00" : "#FFFFFF"));
                holder.hostScore.setText(arrayList.get(position).getHostScore());
                holder.hostScore.setTypeface(tf1);
                holder.guestScore.setText(arrayList.get(position).getGuestScore());
                holder.guestScore.setTypeface(tf1);
                holder.guest.setText(arrayList.get(position).getGuest());
                holder.guest.setTypeface(tf2);
                holder.guest.setTextColor(Color.parseColor(arrayList.get(position).getGuest().contains(host) || arrayList.get(position).getGuest().contains(guest) ? "#FFCC00" : "#FFFFFF"));
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Get View - Error: " + ex.getMessage());
                } catch (Exception x) {
                }
            }
            // The view is returned even when binding threw, so the row may show partly filled
            // text.
            return convertView;
        }

        /**
         * Caches the five TextViews of one row layout, stored as the row view's tag.
         */
        class ViewHolder {
            TextView date;
            TextView host;
            TextView hostScore;
            TextView guestScore;
            TextView guest;
        }
    }
}
