/*
 * Shows a head-to-head screen for one virtual match inside a fragment. The sport, match id and two
 * team names come from the fragment arguments. The result set is either read from a per-match JSON
 * file or fetched by a POST and then written to that file. Util.checkFile chooses the path through
 * updateFlag: "1" sends the request, any other value renders the cached file, and "2" also starts
 * one network fetch after that cached render. parse fills up to three grids through Adapter, which
 * renders each Item and highlights the two match teams; errors are never shown on screen, only
 * recorded through DBHelper.addTrack.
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

public class VirtualH2H extends Fragment
{
    private String sport;
    private String matchId;
    private String host;
    private String guest;
    /**
     * Result of Util.checkFile. get() contacts the server only when it is "1"; parse() turns "2"
     * into "1" and calls get() once, so a cached render is followed by one refresh.
     */
    private String updateFlag;

    /**
     * Created lazily in get() and discarded in onStop(), so a later get() builds a fresh queue.
     */
    private RequestQueue requestQueue = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_h2h, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Kept for parse(), which finds every widget through this field, including when called
        // from the network callback.
        this.view = view;

        try
        {
            // If arguments are absent, the resulting exception is caught below and only logged,
            // and nothing is loaded.
            Bundle bundle = getArguments();

            sport = bundle.getString("sp");
            matchId = bundle.getString("mid");
            host = bundle.getString("ho");
            guest = bundle.getString("gu");

            // The cache name is built from sport and match id, e.g. sport "1" and match "55" give
            // vi_h2h_1_55.json; get() and parse() use the same name.
            updateFlag = Util.checkFile(getContext(), "vi_h2h_" + sport + "_" + matchId + ".json", 3600000L);

            get();
        }
        catch(Exception e)
        {
            try
            {
                // Failures inside the logger itself are swallowed, so onViewCreated never throws.
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + e.getMessage());
            }
            catch(Exception e2)
            {
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // The filter accepts every request, so all pending calls are cancelled; Volley does
            // not deliver responses for cancelled requests, so parse() is not reached afterwards.
            if(requestQueue != null)
            {
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    @Override
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });

                // Clearing the field makes the next get() create a new queue.
                requestQueue = null;
            }
        }
        catch(Exception e)
        {
        }
    }

    private void get()
    {
        try
        {
            if(updateFlag.equals("1"))
            {
                // Body fields for the POST: "on" fixed at "4", plus sport and match id;
                // getParams() converts them through Network.getParameters when Volley builds the
                // request.
                final JSONObject data = new JSONObject();
                data.put("on", "4");
                data.put("sp", sport);
                data.put("mid", matchId);

                StringRequest getRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/virtual_soccer.jsp", new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // Only a non-empty body that neither contains DOCTYPE nor is the bare
                            // string "0" is accepted. It is cached before rendering so a later
                            // parse(null) can reuse it.
                            if(!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                            {
                                JSONObject json = new JSONObject(response.trim());

                                Util.writeFile(getContext(), "vi_h2h_" + sport + "_" + matchId + ".json", json.toString());

                                parse(json);
                            }
                            else
                            {
                                // Rejected bodies are logged as a network error when the device is
                                // offline, otherwise as a generic error; the screen is left
                                // unchanged.
                                if(!Network.isOnline(getContext()))
                                {
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Network");
                                }
                                else
                                {
                                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error");
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + e.getMessage());
                            }
                            catch(Exception e2)
                            {
                            }
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            // Transport errors are classified the same way as rejected bodies,
                            // split only on whether the device is online.
                            if(!Network.isOnline(getContext()))
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Network");
                            }
                            else
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error");
                            }
                        }
                        catch(Exception e)
                        {
                            try
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + e.getMessage());
                            }
                            catch(Exception e2)
                            {
                            }
                        }
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        return Network.getParameters(getContext(), data);
                    }
                };

                if(requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                getRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

                requestQueue.add(getRequest);
            }
            else
            {
                // Any flag other than "1" renders from the cached file instead of the network.
                parse(null);
            }
        }
        catch(Exception e)
        {
            try
            {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error: " + e.getMessage());
            }
            catch(Exception e2)
            {
            }
        }
    }

    /**
     * Renders a head-to-head result; with null it reads the cached file first. The top-level "mas"
     * must hold an object whose optional arrays "mas", "homas" and "gumas" feed grids li1, li2 and
     * li3 under headers te1, te2 and te3, and a missing array hides its header. Each element needs
     * da, ho, hos, gus and gu strings. An exception abandons the remaining sections, so the rl
     * container stays hidden.
     */
    private void parse(JSONObject json)
    {
        try
        {
            if(json == null)
            {
                String response = Util.readFile(getContext(), "vi_h2h_" + sport + "_" + matchId + ".json");
                if(!Util.isNull(response))
                {
                    json = new JSONObject(response);
                }
                else
                {
                    // Returning here also skips the flag check at the end of the method, so no
                    // refresh is started.
                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Error Read File");

                    return;
                }
            }

            // The value is only checked through Util.isNull before being read as an object; a
            // top-level result without "mas" is logged and nothing is drawn.
            if(json.has("mas") && !Util.isNull(json.getString("mas")))
            {
                json = json.getJSONObject("mas");

                // One typeface is loaded per parse and shared by all three headers.
                Typeface roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

                TextView te1 = view.findViewById(R.id.te1);

                // This "mas" is looked up in the nested object, not the top-level one.
                if(json.has("mas"))
                {
                    te1.setTypeface(roboto);
                    te1.setVisibility(View.VISIBLE);

                    Item item;
                    String da, ho, hos, gus, gu;

                    ArrayList<Item> arrayList = new ArrayList<>();

                    JSONArray jsonArray = json.getJSONArray("mas");

                    JSONObject jsonObject;

                    // An element missing any of the five keys throws, which stops this section and
                    // the ones after it.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        jsonObject = jsonArray.getJSONObject(i);

                        da = jsonObject.getString("da");
                        ho = jsonObject.getString("ho");
                        hos = jsonObject.getString("hos");
                        gus = jsonObject.getString("gus");
                        gu = jsonObject.getString("gu");

                        item = new Item(da, ho, hos, gus, gu);

                        arrayList.add(item);
                    }

                    Adapter adapter = new Adapter(getContext(), arrayList);
                    CustomGridView li = view.findViewById(R.id.li1);
                    li.setExpanded(true);
                    li.setAdapter(adapter);
                }
                else
                {
                    te1.setVisibility(View.GONE);
                }

                TextView te2 = view.findViewById(R.id.te2);

                if(json.has("homas"))
                {
                    te2.setTypeface(roboto);
                    te2.setVisibility(View.VISIBLE);

                    Item item;
                    String da, ho, hos, gus, gu;

                    ArrayList<Item> arrayList = new ArrayList<>();

                    JSONArray jsonArray = json.getJSONArray("homas");

                    JSONObject jsonObject;

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        jsonObject = jsonArray.getJSONObject(i);

                        da = jsonObject.getString("da");
                        ho = jsonObject.getString("ho");
                        hos = jsonObject.getString("hos");
                        gus = jsonObject.getString("gus");
                        gu = jsonObject.getString("gu");

                        item = new Item(da, ho, hos, gus, gu);

                        arrayList.add(item);
                    }

                    Adapter adapter = new Adapter(getContext(), arrayList);
                    CustomGridView li = view.findViewById(R.id.li2);
                    li.setExpanded(true);
                    li.setAdapter(adapter);
                }
                else
                {
                    te2.setVisibility(View.GONE);
                }

                TextView te3 = view.findViewById(R.id.te3);

                if(json.has("gumas"))
                {
                    te3.setTypeface(roboto);
                    te3.setVisibility(View.VISIBLE);

                    Item item;
                    String da, ho, hos, gus, gu;

                    ArrayList<Item> arrayList = new ArrayList<>();

                    JSONArray jsonArray = json.getJSONArray("gumas");

                    JSONObject jsonObject;

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        jsonObject = jsonArray.getJSONObject(i);

                        da = jsonObject.getString("da");
                        ho = jsonObject.getString("ho");
                        hos = jsonObject.getString("hos");
                        gus = jsonObject.getString("gus");
                        gu = jsonObject.getString("gu");

                        item = new Item(da, ho, hos, gus, gu);

                        arrayList.add(item);
                    }

                    Adapter adapter = new Adapter(getContext(), arrayList);
                    CustomGridView li = view.findViewById(R.id.li3);
                    li.setExpanded(true);
                    li.setAdapter(adapter);
                }
                else
                {
                    te3.setVisibility(View.GONE);
                }

                // The container becomes visible only after all three sections were processed
                // without an exception.
                view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
            }
            else
            {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - No H2H");
            }
        }
        catch(Exception e)
        {
            try
            {
                new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Parse - Error: " + e.getMessage());
            }
            catch(Exception e2)
            {
            }
        }

        // Runs after both successful and failed renders. Setting the flag to "1" before calling
        // get() makes the refresh happen once, because the parse() that follows the fetch then
        // sees "1" and does not call get() again.
        try
        {
            if(updateFlag.equals("2"))
            {
                updateFlag = "1";

                get();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * One past match as raw JSON strings: date, both team names and their scores, exposed through
     * getters only.
     */
    class Item
    {
        private String date;
        private String host;
        private String hostScore;
        private String guestScore;
        private String guest;

        Item(String date, String host, String hostScore, String guestScore, String guest)
        {
            this.date = date;
            this.host = host;
            this.hostScore = hostScore;
            this.guestScore = guestScore;
            this.guest = guest;
        }

        public String getDate()
        {
            return date;
        }

        public String getHost()
        {
            return host;
        }

        public String getHostScore()
        {
            return hostScore;
        }

        public String getGuestScore()
        {
            return guestScore;
        }

        public String getGuest()
        {
            return guest;
        }
    }

    /**
     * Binds Items to virtual_h2h_item rows with the view-holder pattern; both typefaces are loaded
     * once per adapter, not once per row.
     */
    class Adapter extends ArrayAdapter<Item>
    {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;

        private Typeface roboto1;
        private Typeface roboto2;

        Adapter(Context context, ArrayList<Item> arrayList)
        {
            super(context, R.layout.virtual_h2h_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;

            roboto1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            roboto2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        /**
         * Reuses convertView and its tagged ViewHolder when given, else inflates a row. A team
         * name is painted green when it contains the fragment's host or guest as a substring, e.g.
         * host "Lions" matches "Lions B", and white otherwise; the white branch matters because
         * recycled rows keep their old colour. Any exception is logged and the row is returned as
         * far as it was filled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            try
            {
                if(convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.virtual_h2h_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.date = convertView.findViewById(R.id.da);
                    viewHolder.host = convertView.findViewById(R.id.ho);
                    viewHolder.hostScore = convertView.findViewById(R.id.hos);
                    viewHolder.guestScore = convertView.findViewById(R.id.gus);
                    viewHolder.guest = convertView.findViewById(R.id.gu);

                    convertView.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.date.setText(arrayList.get(position).getDate());
                viewHolder.date.setTypeface(roboto1);

                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(roboto2);

                if(arrayList.get(position).getHost().contains(host) || arrayList.get(position).getHost().contains(guest))
                {
                    viewHolder.host.setTextColor(Color.parseColor("#79b93f"));
                }
                else
                {
                    viewHolder.host.setTextColor(Color.parseColor("#FFFFFF"));
                }

                viewHolder.hostScore.setText(arrayList.get(position).getHostScore());
                viewHolder.hostScore.setTypeface(roboto1);

                viewHolder.guestScore.setText(arrayList.get(position).getGuestScore());
                viewHolder.guestScore.setTypeface(roboto1);

                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(roboto2);

                if(arrayList.get(position).getGuest().contains(host) || arrayList.get(position).getGuest().contains(guest))
                {
                    viewHolder.guest.setTextColor(Color.parseColor("#79b93f"));
                }
                else
                {
                    viewHolder.guest.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
            catch(Exception e)
            {
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "87", "H2H - Get View - Error: " + e.getMessage());
                }
                catch(Exception e2)
                {
                }
            }

            return convertView;
        }

        /**
         * Holds the five row TextViews so findViewById runs only when a row is first inflated.
         */
        class ViewHolder
        {
            TextView date;
            TextView host;
            TextView hostScore;
            TextView guestScore;
            TextView guest;
        }
    }

    /**
     * Root of the inflated layout, set in onViewCreated and read by parse().
     */
    private View view;
}
