/*
 * Shows a league standings table for one sport and league, using a cached JSON file and a network
 * refresh. onViewCreated reads the sport, league and two team names from the arguments, gets a
 * flag from Util.checkFile for the cache file, then calls get(). get() either posts a request, or
 * calls parse(null) to read the cache instead; a request's reply is written to the cache and then
 * passed to parse(). parse() fills the header and a grid of Item rows through Adapter, and its
 * finally block starts one network fetch when the flag was "2". Failures are recorded through
 * DBHelper.addTrack rather than shown to the user.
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
import android.widget.LinearLayout;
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

public class SportLeague extends Fragment {

    private View view;
    /**
     * sport and leagueId build the cache file name sp_le_<sport>_<leagueId>.json and the request
     * body; host and guest are matched against team names to highlight rows; updateFlag picks
     * between network and cache in get() and parse().
     */
    private String sport, leagueId, host, guest, updateFlag;
    /**
     * Created lazily in get(), then cancelled and cleared in onStop, so a later get() makes a
     * fresh queue.
     */
    private RequestQueue requestQueue = null;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.sport_league, viewGroup, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            Bundle bundle = getArguments();
            this.sport = bundle.getString("sp");
            this.leagueId = bundle.getString("lid");
            this.host = bundle.getString("ho");
            this.guest = bundle.getString("gu");
            // The flag is compared only to "1" (fetch from the network) and "2" (show the cache,
            // then fetch); any other value makes get() read the cache alone. The third argument is
            // 1000 * 60 * 60 = 3,600,000.
            this.updateFlag = Util.checkFile(getContext(), "sp_le_" + this.sport + "_" + this.leagueId + ".json", 1000 * 60 * 60);
            get();
        } catch (Exception e) {
            //Error
            try {
                // A missing arguments Bundle or a failing checkFile ends up here, so get() is
                // never called and the table stays hidden.
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {
                //error
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            if (this.requestQueue != null) {
                // The filter accepts every request, so anything still queued or in flight is
                // cancelled and Volley does not deliver its listeners after the fragment stops.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                this.requestQueue = null;
            }
        } catch (Exception e) {
            //Error
        }
    }


    private void get() {
        try {
            // updateFlag must be non-null here; a null flag throws and is only logged.
            if (this.updateFlag.equals("1")) {
                JSONObject p = new JSONObject();
                p.put("on", "3");
                p.put("sp", this.sport);
                p.put("lid", this.leagueId);
                // The POST body is the JSON object p above with on, sp and lid, turned into form
                // fields by Network.getParameters in getParams below.
                final StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null or empty body, an HTML page (anything containing DOCTYPE) or
                            // the bare string "0" counts as a failure. The cache and the visible
                            // table are left untouched, and the log entry separates offline from
                            // other errors.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                //Error
                                if (!Network.isOnline(getContext())) {
                                    //No Network
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Network");
                                    return;
                                } else {
                                    //Error
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error");
                                    return;
                                }
                            }
                            // The body is saved before parsing, so a reply that is valid JSON but
                            // lacks lts still replaces the cached copy.
                            JSONObject data = new JSONObject(response.trim());
                            //Storage
                            Util.writeFile(getContext(), "sp_le_" + sport + "_" + leagueId + ".json", data.toString());
                            //Parse
                            parse(data);
                        } catch (Exception e) {
                            //Error
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
                            } catch (Exception ex) {
                                //error
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Error
                        try {
                            // Volley errors such as timeouts or HTTP failures take the same two
                            // log paths as a rejected body.
                            if (!Network.isOnline(getContext())) {
                                //No Network
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Network");
                                return;
                            } else {
                                //Error
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error");
                                return;
                            }
                        } catch (Exception e) {
                            //Error
                            try {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
                            } catch (Exception ex) {
                                //error
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Called by Volley when it builds the body; p is captured from get(),
                        // which is why it is never reassigned there.
                        return Network.getParameters(getContext(), p);
                    }
                };
                // One queue is reused for later fetches until onStop clears it.
                if (this.requestQueue == null)
                    this.requestQueue = Volley.newRequestQueue(getContext());
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
                this.requestQueue.add(stringRequest);
            } else
                parse(null);
        } catch (Exception e) {
            //Error
            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {
                //error
            }
        }
    }


    /**
     * data is either a fresh server reply or null, in which case the cached file is read; both go
     * through the same checks and rendering.
     */
    private void parse(JSONObject data) {
        try {
            if (data == null) {
                String raw = Util.readFile(getContext(), "sp_le_" + this.sport + "_" + this.leagueId + ".json");
                if (Util.isNull(raw)) {
                    //Error
                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error Read File");
                    return;
                }
                data = new JSONObject(raw);
            }
            // An absent lts key, a value Util.isNull rejects, or an empty array leaves the table
            // hidden. getJSONArray throws if lts is present but not an array, and that is caught
            // below.
            if (!data.has("lts") || Util.isNull(data.getString("lts")) || data.getJSONArray("lts").length() == 0) {
                //Error
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - No League");
                return;
            }
            //List
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView textView = this.view.findViewById(R.id.le);
            // co and na are joined with a space for the heading; a missing key throws and skips
            // the rest of the rendering.
            textView.setText(data.getString("co") + " " + data.getString("na"));
            textView.setTypeface(font);
            TextView textView1 = this.view.findViewById(R.id.ra);
            textView1.setTypeface(font);
            TextView textView2 = this.view.findViewById(R.id.tna);
            textView2.setTypeface(font);
            TextView textView3 = this.view.findViewById(R.id.po);
            textView3.setTypeface(font);
            TextView textView4 = this.view.findViewById(R.id.ma);
            textView4.setTypeface(font);
            TextView textView5 = this.view.findViewById(R.id.wi);
            textView5.setTypeface(font);
            TextView textView6 = this.view.findViewById(R.id.dr);
            textView6.setTypeface(font);
            TextView textView7 = this.view.findViewById(R.id.lo);
            textView7.setTypeface(font);
            TextView textView8 = this.view.findViewById(R.id.gf);
            textView8.setTypeface(font);
            TextView textView9 = this.view.findViewById(R.id.ga);
            textView9.setTypeface(font);
            TextView textView10 = this.view.findViewById(R.id.gd);
            textView10.setTypeface(font);
            //Items
            ArrayList<Item> items = new ArrayList<>();
            // Rank is the 1-based array position rather than a server field, so the first entry
            // shows "1" and the tenth "10"; the server's order decides the ranking.
            for (int k = 0, a = data.getJSONArray("lts").length(); k < a; k++) {
                JSONObject s = data.getJSONArray("lts").getJSONObject(k);
                // Each stat is kept as the string sent; getString throws if any of the nine keys
                // is missing, which aborts the whole table.
                items.add(new Item(Integer.toString((k + 1)), s.getString("tna"), s.getString("po"), s.getString("ma"), s.getString("wi"), s.getString("dr"), s.getString("lo"), s.getString("gf"), s.getString("ga"), s.getString("gd")));
            }
            Adapter adapter = new Adapter(getContext(), items);
            CustomGridView listView = this.view.findViewById(R.id.li);
            // rl, the container, becomes visible only after every row is built and the adapter is
            // set.
            listView.setExpanded(true);
            listView.setAdapter(adapter);
            this.view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            //Error
            try {
                new DBHelper(getContext()).addTrack(getContext(), "87", "League - Error: " + e.getMessage());
            } catch (Exception ex) {
                //error
            }
        } finally {
        //New
        try {
            // finally runs even after the early returns above, so the refresh still happens when
            // the cache is empty or invalid. Trace: flag "2" → parse(null) shows the cache → flag
            // set to "1" → get() posts → the reply's parse(data) sees "1" and stops, so the chain
            // runs once.
            if (this.updateFlag.equals("2")) {
                this.updateFlag = "1";
                get();
            }
        } catch (Exception e) {
            //Error
        }
        }
    }


    /**
     * One standings row; all fields are display strings, with rank set from list position in
     * parse().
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
     * Binds Item rows to sport_league_item views, loading both fonts once per adapter instead of
     * once per row.
     */
    class Adapter extends ArrayAdapter<Item> {

        private ArrayList<Item> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface1, typeface2;


        Adapter(Context context, ArrayList<Item> arrayList) {
            // The list passed to super is the same one kept in arrayList, so getView reads rows by
            // position from it.
            super(context, R.layout.sport_league_item, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            this.typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                // A new row view is inflated and its child views cached in a ViewHolder tag;
                // recycled views reuse that tag and skip the lookups.
                if (convertView == null) {
                    convertView = this.layoutInflater.inflate(R.layout.sport_league_item, null);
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
                } else
                    viewHolder = (ViewHolder) convertView.getTag();
                // Rows whose team name contains the host or guest string get #444444, others
                // #141414; e.g. host "Lions" highlights "Lions FC". It is a substring test, so a
                // short name can mark several rows.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(this.arrayList.get(position).getTeamName().contains(host) || this.arrayList.get(position).getTeamName().contains(guest) ? "#444444" : "#141414"));
                viewHolder.rank.setText(this.arrayList.get(position).getRank());
                viewHolder.rank.setTypeface(this.typeface1);
                // Numbers use BebasNeue (typeface1), while only the team name uses Aller
                // (typeface2).
                viewHolder.teamName.setText(this.arrayList.get(position).getTeamName());
                viewHolder.teamName.setTypeface(this.typeface2);
                viewHolder.point.setText(this.arrayList.get(position).getPoint());
                viewHolder.point.setTypeface(this.typeface1);
                viewHolder.matches.setText(this.arrayList.get(position).getMatches());
                viewHolder.matches.setTypeface(this.typeface1);
                viewHolder.win.setText(this.arrayList.get(position).getWin());
                viewHolder.win.setTypeface(this.typeface1);
                viewHolder.draw.setText(this.arrayList.get(position).getDraw());
                viewHolder.draw.setTypeface(this.typeface1);
                viewHolder.loss.setText(this.arrayList.get(position).getLoss());
                viewHolder.loss.setTypeface(this.typeface1);
                viewHolder.goalsForward.setText(this.arrayList.get(position).getGoalsForward());
                viewHolder.goalsForward.setTypeface(this.typeface1);
                viewHolder.goalsAgainst.setText(this.arrayList.get(position).getGoalsAgainst());
                viewHolder.goalsAgainst.setTypeface(this.typeface1);
                viewHolder.goalDifference.setText(this.arrayList.get(position).getGoalDifference());
                viewHolder.goalDifference.setTypeface(this.typeface1);
            } catch (Exception e) {
                //Error
                try {
                    // On failure, the row view is still returned, even if only partly filled.
                    new DBHelper(getContext()).addTrack(getContext(), "87", "League - Get View - Error: " + e.getMessage());
                } catch (Exception ex) {
                    //error
                }
            }
            return convertView;
        }


        /**
         * Holds a row's child views so they are looked up once per inflated row.
         */
        class ViewHolder {
            LinearLayout linearLayout;
            TextView rank, teamName, point, matches, win, draw, loss, goalsForward, goalsAgainst, goalDifference;
        }

    }

}
