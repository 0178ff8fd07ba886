/*
 * Shows a league standings table for one sport and league season inside a fragment, using data
 * from a local JSON cache file or from a POST request to a server. onViewCreated reads the sport,
 * the league-season id and two team names from the arguments, gets a flag from Util.checkFile and
 * calls get(). get() either posts the request or calls parse with null so that the cache is read.
 * parse sets the header typefaces and builds one Item per entry of the "lts" array, and the inner
 * Adapter binds those Items into a CustomGridView. The flag, shared by get and parse, decides
 * whether a render from the cache is followed by a server refresh, and most caught failures are
 * recorded through DBHelper.addTrack under code "87".
 */
package com.rensabex.xwin.virtual;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Expects arguments with keys sp, lsid, ho and gu; without a bundle getArguments returns null, and
 * the catch in onViewCreated logs the error instead of showing a table.
 */
public class VirtualLeague extends Fragment {

    /**
     * Created lazily by get() and discarded in onStop, so the next call to get() after a stop
     * builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * sport and leagueSeasonId together name the cache file vi_le_<sport>_<lsid>.json; host and
     * guest are matched as substrings of team names for highlighting; updateFlag starts as the
     * Util.checkFile result and is rewritten to "1" in parse before a refresh.
     */
    private String sport, leagueSeasonId, host, guest, updateFlag;
    /**
     * Root view kept so that parse, which can run later from a network callback, can still find
     * the table widgets.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        return layoutInflater.inflate(R.layout.virtual_league, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        view = v;

        try {

            Bundle bundle = getArguments();
            sport = bundle.getString("sp");
            leagueSeasonId = bundle.getString("lsid");
            host = bundle.getString("ho");
            guest = bundle.getString("gu");

            // This file name must match the ones used by writeFile in get and readFile in parse.
            // The result is compared only against "1" (fetch now) and "2" (render the cache, then
            // fetch); any other value renders the cache alone.
            updateFlag = Util.checkFile(getContext(), "vi_le_" + sport + "_" + leagueSeasonId + ".json", 60 * 60 * 1000);

            get();

        } catch (Exception e) {

            try {
                // Logging has its own try so that a failure while recording the error cannot
                // escape onViewCreated.
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        try {

            if(requestQueue != null) {

                // The filter accepts every request, so any pending league request is dropped, and
                // Volley delivers neither its response nor its error to the listeners in get.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    @Override
                    public boolean apply(Request<?> request) {

                        return true;
                    }
                });

                requestQueue = null;

            }

        } catch (Exception e) {}
    }

    private void get() {

        try {

            // Only "1" sends the request; a "2" flag reaches here a second time, from parse's
            // finally block, after the flag has been rewritten.
            if(updateFlag.equals("1")) {

                // Body fields are operation code "3" plus the sport and league-season id;
                // getParams passes this object through Network.getParameters to build the form
                // parameters.
                final JSONObject jsonObject0 = new JSONObject();
                jsonObject0.put("on", "3");
                jsonObject0.put("sp", sport);
                jsonObject0.put("lsid", leagueSeasonId);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            // A blank reply, one containing DOCTYPE (an HTML page rather than
                            // JSON) or the bare string "0" counts as a failure; the log then tells
                            // a missing connection apart from other errors.
                            if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {

                                final JSONObject jsonObject1 = new JSONObject(response.trim());

                                // The cache is written before parsing, so even if parse throws on
                                // this reply, the next render from the cache sees it.
                                Util.writeFile(getContext(), "vi_le_" + sport + "_" + leagueSeasonId + ".json", jsonObject1.toString());

                                parse(jsonObject1);

                            } else {

                                if(!Network.isOnline(getContext())) {

                                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Network");

                                } else {

                                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error");
                                }
                            }

                        } catch (Exception e) {

                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
                            } catch (Exception ex) {}
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {

                            // Same split as the failed-reply branch: offline is logged as a
                            // network error, anything else as a general error.
                            if(!Network.isOnline(getContext())) {

                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Network");

                            } else {

                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error");
                            }

                        } catch (Exception e) {

                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
                            } catch (Exception ex) {}
                        }
                    }

                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        return Network.getParameters(getContext(), jsonObject0);
                    }
                };

                // The queue is null only on the first request or after onStop; otherwise it is
                // reused.
                if(requestQueue == null) {

                    requestQueue = Volley.newRequestQueue(getContext());
                }

                // A custom retry policy replaces Volley's default timeout and retry count for this
                // request.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);

            } else {

                // Any flag other than "1" renders from the cache first.
                parse(null);

            }

        } catch (Exception e) {

            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {}
        }
    }

    private void parse(JSONObject jsonObject1) {

        try {

            // null means the caller wants the cached copy; a reply fresh from the server skips the
            // file read.
            if(jsonObject1 == null) {

                String response = Util.readFile(getContext(), "vi_le_" + sport + "_" + leagueSeasonId + ".json");

                if(Util.isNull(response)) {

                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Read File");

                    // Early returns still run the finally block, so with flag "2" a missing or
                    // empty cache still leads to the server fetch.
                    return;

                } else {

                    jsonObject1 = new JSONObject(response);
                }
            }

            // has is checked first so that getString cannot throw on a missing key; an empty array
            // also ends here, and the rl container is never made visible.
            if(!jsonObject1.has("lts") || Util.isNull(jsonObject1.getString("lts")) || jsonObject1.getJSONArray("lts").length() == 0) {

                new DBHelper(getContext()).addTrack(getContext(), "87", "League - No League");

                return;
            }

            // Loaded from assets on each parse call and applied only to the header labels; the
            // rows get their fonts in the Adapter.
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView tViewLe = view.findViewById(R.id.le);
            tViewLe.setText(jsonObject1.getString("co") + " " + jsonObject1.getString("na"));
            tViewLe.setTypeface(typeFace);

            TextView tViewRa = view.findViewById(R.id.ra);
            tViewRa.setTypeface(typeFace);

            TextView tViewTna = view.findViewById(R.id.tna);
            tViewTna.setTypeface(typeFace);

            TextView tViewPo = view.findViewById(R.id.po);
            tViewPo.setTypeface(typeFace);

            TextView tViewMa = view.findViewById(R.id.ma);
            tViewMa.setTypeface(typeFace);
            // The matches column is hidden in the header to line up with the rows, where getView
            // hides the same field.
            tViewMa.setVisibility(View.GONE);

            TextView tViewWi = view.findViewById(R.id.wi);
            tViewWi.setTypeface(typeFace);

            TextView tViewDr = view.findViewById(R.id.dr);
            tViewDr.setTypeface(typeFace);

            TextView tViewLo = view.findViewById(R.id.lo);
            tViewLo.setTypeface(typeFace);

            TextView tViewGf = view.findViewById(R.id.gf);
            tViewGf.setTypeface(typeFace);

            TextView tViewGa = view.findViewById(R.id.ga);
            tViewGa.setTypeface(typeFace);

            TextView tViewGd = view.findViewById(R.id.gd);
            tViewGd.setTypeface(typeFace);

            ArrayList<Item> arrayList = new ArrayList<>();

            JSONArray jsonArray = jsonObject1.getJSONArray("lts");

            // Rank is the array position plus one, so the server's order is the table order: the
            // element at i = 2 is shown as rank "3". Every entry must carry all nine keys, or
            // getString throws and the catch skips the whole table.
            for(int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                arrayList.add(new Item(Integer.toString(i + 1), jsonObject2.getString("tna"),
                        jsonObject2.getString("po"), jsonObject2.getString("ma"),
                        jsonObject2.getString("wi"), jsonObject2.getString("dr"),
                        jsonObject2.getString("lo"), jsonObject2.getString("gf"),
                        jsonObject2.getString("ga"), jsonObject2.getString("gd")));
            }

            Adapter adapter = new Adapter(getContext(), arrayList);

            CustomGridView lv = view.findViewById(R.id.li);
            lv.setExpanded(true);
            lv.setAdapter(adapter);

            // Made visible only after the list is bound, so any earlier failure leaves the table
            // hidden.
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

        } catch (Exception e) {

            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {}

        } finally {

        try {

            // Cached data was handled; now refresh it from the server
            if(updateFlag.equals("2")) {

                // Rewriting the flag first sends get down the network branch and stops the next
                // parse's finally from fetching again, so at most one refresh follows a render
                // from the cache.
                updateFlag = "1";

                get();
            }

        } catch (Exception e) {}
        }
    }

    /**
     * Holds one standings row as the strings received; rank comes from parse rather than from the
     * server.
     */
    class Item {

        private String rank, teamName, point, matches, win, draw, loss, goalsForward, goalsAgainst, goalDifference;

        Item(String rank, String teamName, String point, String matches, String win, String draw, String loss, String goalsForward, String goalsAgainst, String goalDifference) {

            this.rank = rank;
            this.teamName = teamName;
            this.point = point;
            this.matches = matches;
            this.win = win;
            this.draw = draw;
            this.loss = loss;
            this.goalsForward = goalsForward;
            this.goalsAgainst = goalsAgainst;
            this.goalDifference = goalDifference;
        }

        public String getRank() {

            return rank;
        }

        public String getTeamName() {

            return teamName;
        }

        public String getPoint() {

            return point;
        }

        public String getMatches() {

            return matches;
        }

        public String getWin() {

            return win;
        }

        public String getDraw() {

            return draw;
        }

        public String getLoss() {

            return loss;
        }

        public String getGoalsForward() {

            return goalsForward;
        }

        public String getGoalsAgainst() {

            return goalsAgainst;
        }

        public String getGoalDifference() {

            return goalDifference;
        }
    }

    /**
     * Binds Items to virtual_league_item rows with the view-holder pattern; both typefaces are
     * loaded once per adapter instead of once per row.
     */
    class Adapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeFace1, typeFace2;

        Adapter(Context context, ArrayList<Item> arrayList) {

            super(context, R.layout.virtual_league_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kept as a separate reference to the same list passed to super and used for position
            // lookups in getView.
            this.arrayList = arrayList;
            typeFace1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            typeFace2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Highlighting uses String.contains, so a host of "City" marks every team whose name
            // includes that text; a null host or guest makes contains throw, and the catch logs
            // it, leaving that row partly bound.
            try {
                
                ViewHolder viewHolder;
    
                // A new row is inflated and its child views cached in a ViewHolder tag; recycled
                // rows reuse that tag, so every field below is set again each time to avoid
                // showing another team's values.
                if(convertView == null) {
    
                    convertView = layoutInflater.inflate(R.layout.virtual_league_item, null);
    
                    viewHolder = new ViewHolder();
                    viewHolder.linearLayout = convertView.findViewById(R.id.ll);
                    viewHolder.rank = convertView.findViewById(R.id.ra);
                    viewHolder.teamName = convertView.findViewById(R.id.tna);
                    viewHolder.point = convertView.findViewById(R.id.po);
                    viewHolder.matches = convertView.findViewById(R.id.ma);
                    viewHolder.win = convertView.findViewById(R.id.wi);
                    viewHolder.draw = convertView.findViewById(R.id.dr);
                    viewHolder.loss = convertView.findViewById(R.id.lo);
                    viewHolder.goalsForward = convertView.findViewById(R.id.gf);
                    viewHolder.goalsAgainst = convertView.findViewById(R.id.ga);
                    viewHolder.goalDifference = convertView.findViewById(R.id.gd);
    
                    convertView.setTag(viewHolder);
    
                } else {
    
                    viewHolder = (ViewHolder) convertView.getTag();
                }
    
                // Highlight the rows of the two teams in the match
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getTeamName().contains(host) ||
                        arrayList.get(position).getTeamName().contains(guest) ? "#444444" : "#141414"));
                viewHolder.rank.setText(arrayList.get(position).getRank());
                viewHolder.rank.setTypeface(typeFace1);
                viewHolder.teamName.setText(arrayList.get(position).getTeamName());
                viewHolder.teamName.setTypeface(typeFace2);
                viewHolder.point.setText(arrayList.get(position).getPoint());
                viewHolder.point.setTypeface(typeFace1);
                viewHolder.matches.setText(arrayList.get(position).getMatches());
                viewHolder.matches.setTypeface(typeFace1);
                // Still given its text but hidden, in step with the header column.
                viewHolder.matches.setVisibility(View.GONE);
                viewHolder.win.setText(arrayList.get(position).getWin());
                viewHolder.win.setTypeface(typeFace1);
                viewHolder.draw.setText(arrayList.get(position).getDraw());
                viewHolder.draw.setTypeface(typeFace1);
                viewHolder.loss.setText(arrayList.get(position).getLoss());
                viewHolder.loss.setTypeface(typeFace1);
                viewHolder.goalsForward.setText(arrayList.get(position).getGoalsForward());
                viewHolder.goalsForward.setTypeface(typeFace1);
                viewHolder.goalsAgainst.setText(arrayList.get(position).getGoalsAgainst());
                viewHolder.goalsAgainst.setTypeface(typeFace1);
                viewHolder.goalDifference.setText(arrayList.get(position).getGoalDifference());
                viewHolder.goalDifference.setTypeface(typeFace1);
                
            } catch (Exception e) {

                try {
                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Get View - Error: " + e.getMessage());
                } catch (Exception ex) {}
            }

            return convertView;
        }

        /**
         * Caches a row's child views so that findViewById runs only when the row is first
         * inflated.
         */
        class ViewHolder {

            LinearLayout linearLayout;
            TextView rank, teamName, point, matches, win, draw, loss, goalsForward, goalsAgainst, goalDifference;
        }
    }
}
