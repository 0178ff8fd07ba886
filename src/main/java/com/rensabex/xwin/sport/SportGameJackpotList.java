/*
 * Shows three server-supplied lists of sport games in one scrolling screen and keeps a countdown
 * ticking on the first list. update() guards against overlapping loads with the loading flag and
 * calls get() after a short delay. get() either posts a form request or falls back to parse(null),
 * which reads the cached JSON file. parse() builds one adapter per section ("ty0", "ty1", "ty2"),
 * always clears the busy indicators, and may chain a second network load. onStop cancels requests
 * and the countdown, and sets reload so onStart can resume a fetch that was cut off.
 */
package com.rensabex.xwin.sport;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameJackpotList extends Fragment {

    /**
     * Created lazily on the first network load in get() and set back to null in onStop after its
     * requests are cancelled, so each visible period gets a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Chooses the source for get(): "1" forces a network request; any other value reads the cache
     * first. After a cache read, "2" also chains a network request. It starts as the value
     * returned by Util.checkFile for the cache file, and pull-to-refresh sets it to "1".
     */
    private String updateFlag;
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Items of the "ty0" section. The once-a-second countdown in parse() holds this list, so it
     * must be the same list that gameAdapter shows.
     */
    private ArrayList<Item> jackpotItems;
    private GameAdapter gameAdapter;
    /**
     * True from update() until a load finishes. Every success and failure path in get() and
     * parse() sets it back to false; if one path missed it, update() would ignore every later
     * call.
     */
    private boolean loading = false;
    /**
     * Set by onStop only when a request was cancelled in flight; onStart clears it and starts the
     * load again.
     */
    private boolean reload = false;
    /**
     * Runs the countdown in parse(). onStop sets it to null, and the countdown task posts itself
     * again only while it is non-null, so the ticking stops.
     */
    private Handler handler = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sport_game_jackpot_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so parse() can look up the section views after onViewCreated has returned.
        this.view=view;

        try {
            // Records a track entry for entering the screen. Entries with the same code are
            // written at each error and click below.
            new DBHelper(getContext()).addTrack(getContext(),"43","Enter");

            // The result decides in get() whether the first load uses the cached file or the
            // network.
            updateFlag=Util.checkFile(getContext(),"sp_ga_ja_li.json",900000);

            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            TextView title = view.findViewById(R.id.ti);
            title.setTypeface(typeface);

            swipeRefreshLayout=view.findViewById(R.id.srl);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull always bypasses the cache by forcing the network path. If a load is
                    // already running, update() ignores the pull, and the spinner stops when that
                    // load finishes.
                    updateFlag="1";
                    update();
                }

            });

            progressBar=view.findViewById(R.id.pb);

            retry=view.findViewById(R.id.re);

            // The retry button is shown only after a failure, with text that names the kind of
            // failure; tapping it runs the same update() with the current updateFlag.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewRetry) {
                    update();
                }
            });

            // The first load happens here, after every view reference that update(), get() and
            // parse() use has been set.
            update();
        }
        catch (Exception e) {
            try {
                Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e.getMessage());
            }
            catch (Exception ignored){
            }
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
            if (requestQueue!=null) {
                // The filter returns true for every request, so everything queued or running on
                // this queue is cancelled and none of its listeners run afterwards.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue=null;
                // A cancelled request never reaches its listeners, so loading would stay true
                // forever. It is reset here and reload remembers to try again.
                if (loading) {
                    loading = false;
                    reload = true;
                }
            }

            // Removes every pending countdown tick. Setting the field to null also stops a tick
            // that is already running from posting itself again.
            if (handler!=null) {
                handler.removeCallbacksAndMessages(null);
                handler=null;
            }
        }
        catch (Exception ignored){
        }
    }

    /**
     * Starts a load unless one is running. Calls made while loading is true are dropped, not
     * queued.
     */
    private void update() {
        try {
            if (!loading) {
                loading=true;

                // The full progress bar is made visible only when the swipe layout is disabled;
                // otherwise the bar's visibility is left as it is.
                if(!swipeRefreshLayout.isEnabled()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                retry.setVisibility(View.GONE);

                // get() is posted 100 ms later on a new Handler of the current thread's looper.
                // This Handler is not the handler field, so onStop does not remove it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        get();
                    }

                },100);
            }
        }
        catch (Exception e) {
            try {
                Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e.getMessage());
            }
            catch (Exception ignored){
            }
        }
    }

    private void get() {
        try {
            // Only the exact string "1" takes the network path. Every other value, including "2",
            // reads the cache through parse(null).
            if (updateFlag.equals("1")) {
                final JSONObject parameters=new JSONObject();

                parameters.put("on","1");

                // The app's version code is sent with every request next to the fixed "on" value.
                parameters.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));

                // POST request whose form body comes from getParams below. Both listeners run on
                // the main thread, so they may touch views directly.
                StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/game.jsp", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A null body, an HTML page (it contains "DOCTYPE") or a body of just
                            // "0" counts as a failure, not as data. Network.isOnline then picks
                            // the message: no connection or server error.
                            if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);

                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    loading=false;

                                    new DBHelper(getContext()).addTrack(getContext(),"43","Error Network");
                                }
                                else {
                                    retry.setText(R.string.error_server);

                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    loading=false;

                                    new DBHelper(getContext()).addTrack(getContext(),"43","Error Server");
                                }
                            }
                            else {
                                // The trimmed body must parse as a JSON object; if it does not,
                                // the catch below shows the retry button.
                                JSONObject responseJSON = new JSONObject(response.trim());
                                // The cache is written before parse(), so a later cache read or a
                                // restart without network sees this response even if parse()
                                // fails.
                                Util.writeFile(getContext(),"sp_ga_ja_li.json",responseJSON.toString());
                                parse(responseJSON);
                            }
                        }
                        catch (Exception e) {
                            // Any exception from the JSON or the cache write ends the load: the
                            // indicators are cleared, loading is reset and the plain retry text is
                            // shown.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);

                                loading=false;

                                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e.getMessage());
                            }
                            catch (Exception ignored){
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError e) {
                        try {
                            // A transport error gets the same network-or-server message as a bad
                            // body. Both reset loading so the retry button can start a new load.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);

                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);

                                loading=false;

                                new DBHelper(getContext()).addTrack(getContext(),"43","Error Network");
                            }
                            else {
                                retry.setText(R.string.error_server);

                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);

                                loading=false;

                                new DBHelper(getContext()).addTrack(getContext(),"43","Error Server");
                            }
                        }
                        catch (Exception e1) {
                            try {
                                Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e1.getMessage());
                            }
                            catch (Exception ignored){
                            }
                        }
                    }

                }) {
                    // Volley asks for these form fields when it builds the POST body; they are
                    // made by Network.getParameters from the parameters object built above.
                    protected Map<String, String> getParams () {
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                if (requestQueue==null) {
                    requestQueue=Volley.newRequestQueue(getContext());
                }

                // A maximum retry count of -1 means Volley's first attempt counts as the last, so
                // a failure goes straight to the error listener.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(stringRequest);
            }
            else {
                // Cache path: parse() loads the saved JSON itself when it gets null.
                parse(null);
            }
        }
        catch (Exception e) {
            try {
                Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e.getMessage());
            }
            catch (Exception ignored){
            }
        }
    }

    private void parse(final JSONObject responseJSON) {
        try {
            JSONObject jsonObject=responseJSON;

            // Null means the cache path. An empty or missing cache file switches to a forced
            // network load.
            if (jsonObject==null) {
                String jsonString=Util.readFile(getContext(),"sp_ga_ja_li.json");

                if (!Util.isNull(jsonString)) {
                    jsonObject=new JSONObject(jsonString);
                }
                else {
                    // loading is cleared first because update() ignores calls while it is true.
                    // The early return also skips the indicator reset at the end of this method,
                    // so the progress bar stays up for the new load.
                    updateFlag="1";
                    loading=false;
                    update();
                    return;
                }
            }

            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");

            TextView title0 = view.findViewById(R.id.te0);
            title0.setTypeface(typeface);
            CustomGridView item0 = view.findViewById(R.id.li0);

            JSONArray item0JSONArray=jsonObject.getJSONArray("ty0");

            // Each section is shown only if its array is non-empty; otherwise its title and grid
            // are hidden. A missing key throws and leads to the retry button, with no further
            // sections drawn.
            if (item0JSONArray.length()>0) {
                title0.setVisibility(View.VISIBLE);

                jackpotItems=new ArrayList<>();
                for (int i=0; i<item0JSONArray.length(); i++) {
                    JSONObject itemJSONObject=item0JSONArray.getJSONObject(i);

                    // The deadline is the server's "edt" minus Util.getGMT(), handled as
                    // milliseconds. The reward is the first object of "res", which must exist; an
                    // empty array throws and stops the parse.
                    jackpotItems.add(new Item(itemJSONObject.getString("gid"),itemJSONObject.getString("ty"),itemJSONObject.getString("tyt"),itemJSONObject.getString("gc"),itemJSONObject.getString("de"),itemJSONObject.getLong("edt")-Util.getGMT(),itemJSONObject.getJSONArray("res").getJSONObject(0)));
                }

                gameAdapter=new GameAdapter(getContext(),jackpotItems);
                item0.setExpanded(true);
                item0.setAdapter(gameAdapter);
                item0.setVisibility(View.VISIBLE);

                // Any countdown from an earlier parse is removed first, so exactly one task ticks
                // against the new jackpotItems.
                if (handler!=null) {
                    handler.removeCallbacksAndMessages(null);
                    handler=null;
                }

                handler=new Handler();

                // Counts every deadline down once a second and redraws the list
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Deadlines keep falling below zero. getView hides the label once a
                            // value is not positive, so no lower bound is needed here.
                            for (int i=0; i<jackpotItems.size(); i++) {
                                jackpotItems.get(i).setDeadline(jackpotItems.get(i).getDeadline()-1000);
                            }

                            gameAdapter.notifyDataSetChanged();
                        }
                        catch (Exception ignored){
                        }

                        // The repost is outside the try, so one failed tick does not end the
                        // countdown; only a null handler from onStop or the next parse does.
                        if (handler!=null) {
                            handler.postDelayed(this,1000);
                        }
                    }

                },1000);
            }
            else {
                // Hiding the grid also hides any list left from an earlier parse; the earlier
                // handler has not been removed on this path.
                title0.setVisibility(View.GONE);
                item0.setVisibility(View.GONE);
            }

            TextView title1 = view.findViewById(R.id.te1);
            title1.setTypeface(typeface);
            CustomGridView item1 = view.findViewById(R.id.li1);

            // Sections "ty1" and "ty2" need only id, type, type text and code. Their items get an
            // empty description, a zero deadline and no reward.
            JSONArray item1JSONArray=jsonObject.getJSONArray("ty1");

            if (item1JSONArray.length()>0) {
                title1.setVisibility(View.VISIBLE);

                ArrayList<Item> items=new ArrayList<>();
                for (int i=0; i<item1JSONArray.length(); i++) {
                    JSONObject itemJSONObject=item1JSONArray.getJSONObject(i);

                    // A zero deadline and null reward are safe only because TicketAdapter never
                    // reads them; GameAdapter would throw on the null reward.
                    items.add(new Item(itemJSONObject.getString("gid"),itemJSONObject.getString("ty"),itemJSONObject.getString("tyt"),itemJSONObject.getString("gc"),"",0,null));
                }

                TicketAdapter ticketAdapter=new TicketAdapter(getContext(),items);
                item1.setExpanded(true);
                item1.setAdapter(ticketAdapter);
                item1.setVisibility(View.VISIBLE);
            }
            else {
                title1.setVisibility(View.GONE);
                item1.setVisibility(View.GONE);
            }

            TextView title2 = view.findViewById(R.id.te2);
            title2.setTypeface(typeface);
            CustomGridView item2 = view.findViewById(R.id.li2);

            JSONArray item2JSONArray=jsonObject.getJSONArray("ty2");

            if (item2JSONArray.length()>0) {
                title2.setVisibility(View.VISIBLE);

                ArrayList<Item> items=new ArrayList<>();
                for (int i=0; i<item2JSONArray.length(); i++) {
                    JSONObject itemJSONObject=item2JSONArray.getJSONObject(i);

                    items.add(new Item(itemJSONObject.getString("gid"),itemJSONObject.getString("ty"),itemJSONObject.getString("tyt"),itemJSONObject.getString("gc"),"",0,null));
                }

                TicketListAdapter ticketListAdapter=new TicketListAdapter(getContext(),items);
                item2.setExpanded(true);
                item2.setAdapter(ticketListAdapter);
                item2.setVisibility(View.VISIBLE);
            }
            else {
                title2.setVisibility(View.GONE);
                item2.setVisibility(View.GONE);
            }

            // On success the view with id ti is hidden and the container with id rl is shown. On
            // failure the earlier layout is left as it was.
            view.findViewById(R.id.ti).setVisibility(View.GONE);
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

            retry.setVisibility(View.GONE);
        }
        catch (Exception e) {
            try {
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);

                new DBHelper(getContext()).addTrack(getContext(),"43","Error: "+e.getMessage());
            }
            catch (Exception ignored){
            }
        }

        // Runs after both success and caught failure, so every parse() that does not return early
        // clears the indicators.
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        // This must be reset before the chained update() below, or the loading guard would drop
        // that call.
        loading=false;

        try {
            // "2" shows the cached data at once and then fetches fresh data. Setting "1" before
            // update() makes the chained load go to the network and stops it from chaining again.
            if (updateFlag.equals("2")) {
                updateFlag="1";
                update();
            }
        }
        catch (Exception ignored){
        }
    }

    /**
     * Row adapter for the "ty0" section: type, code, reward amounts, a live countdown and a
     * description. Each tap opens the game page in SiteWebView.
     */
    class GameAdapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        GameAdapter(Context context, ArrayList<Item> arrayList){
            super(context, R.layout.sport_game_jackpot_list_item0,arrayList);

            layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList=arrayList;

            typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                // Rows are recycled. A new view gets a ViewHolder stored as its tag, and a reused
                // view gets its holder back, so findViewById runs once for each inflated row.
                if (view==null) {
                    view=layoutInflater.inflate(R.layout.sport_game_jackpot_list_item0,null);

                    viewHolder=new ViewHolder();

                    viewHolder.relativeLayout=view.findViewById(R.id.rl);
                    viewHolder.text=view.findViewById(R.id.ret);
                    viewHolder.type=view.findViewById(R.id.ty);
                    viewHolder.gameCode=view.findViewById(R.id.co);
                    viewHolder.gemParent=view.findViewById(R.id.re_gep);
                    viewHolder.gem =view.findViewById(R.id.re_ge);
                    viewHolder.plus =view.findViewById(R.id.re_pl) ;
                    viewHolder.coinParent=view.findViewById(R.id.re_cop);
                    viewHolder.coin=view.findViewById(R.id.re_co);
                    viewHolder.deadline=view.findViewById(R.id.dl);
                    viewHolder.description=view.findViewById(R.id.de);
                    viewHolder.view=view.findViewById(R.id.vi);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // Listeners are set again on every call because a recycled row may now show a
                // different position; the closures capture the current position.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.text.setTypeface(typeface);

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);

                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);

                JSONObject rewardJSONObject=arrayList.get(position).getReward();

                // Gems and coins are each shown only when positive, and the plus sign only when
                // both are. Example: ge=5, co=0 shows only the gem amount, with no plus. A missing
                // key throws and is logged, leaving the row partly bound.
                if (rewardJSONObject.getDouble("ge")>0) {
                    viewHolder.gem.setText(Util.format(rewardJSONObject.getDouble("ge")));
                    viewHolder.gem.setTypeface(typeface);
                    viewHolder.gemParent.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.gemParent.setVisibility(View.GONE);
                }

                if (rewardJSONObject.getDouble("ge")>0 && rewardJSONObject.getDouble("co")>0) {
                    viewHolder.plus.setTypeface(typeface);
                    viewHolder.plus.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.plus.setVisibility(View.GONE);
                }

                if (rewardJSONObject.getDouble("co")>0) {
                    viewHolder.coin.setText(Util.format(rewardJSONObject.getDouble("co")));
                    viewHolder.coin.setTypeface(typeface);
                    viewHolder.coinParent.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.coinParent.setVisibility(View.GONE);
                }

                // The deadline is in milliseconds and is cut to whole seconds. Example: 90061000
                // gives dl=90061, which is 1 day, so the row reads "01 day, 01:01:01". dl=3725 has
                // no days and reads "01:02:05".
                if (arrayList.get(position).getDeadline()>0) {
                    long dl=arrayList.get(position).getDeadline()/1000;
                    String deadline;
                    // Exactly one day uses the singular "day"; two or more use "days"; under a day
                    // only hours, minutes and seconds show.
                    if (dl/86400==1) {
                        deadline=String.format("%02d day, %02d:%02d:%02d",dl/86400,(dl%86400)/3600,(dl%3600)/60, dl%60);
                    }
                    else if ((dl/86400)>0) {
                        deadline=String.format("%02d days, %02d:%02d:%02d",dl/86400,(dl%86400)/3600,(dl%3600)/60, dl%60);
                    }
                    else {
                        deadline = String.format("%02d:%02d:%02d", (dl%86400)/3600,(dl%3600)/60, dl%60);
                    }

                    viewHolder.deadline.setText(deadline);
                    viewHolder.deadline.setTypeface(typeface);
                    viewHolder.deadline.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.deadline.setVisibility(View.GONE);
                }

                viewHolder.description.setText(arrayList.get(position).getDescription());
                viewHolder.description.setTypeface(typeface);

                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            }
            catch (Exception e){
                try {
                    new DBHelper(getContext()).addTrack(getContext(),"43","Get View 0 - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }

            return view;
        }

        /**
         * Marks the matching drawer menu entry, then shows SiteWebView with the game path in its
         * "url" argument.
         */
        private void viewGameJackpot(String gameId) {
            try {
                Drawer.setMenu(getActivity(),R.id.qme_sp_ga_ja);

                Bundle bundle=new Bundle();
                bundle.putString("url","/sport/game/?gid="+gameId);

                SiteWebView siteWebView=new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                // The page replaces the content of container fl and goes on the back stack, so
                // Back returns to this list. commitAllowingStateLoss lets the commit go through
                // even after the activity state has been saved.
                fragmentTransaction.replace(R.id.fl,siteWebView).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot");
            }
            catch (Exception e) {
                try {
                    Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView text;
            TextView type;
            TextView gameCode;
            LinearLayout gemParent;
            TextView gem;
            TextView plus;
            LinearLayout coinParent;
            TextView coin;
            TextView deadline;
            TextView description;
            Button view;
        }

    }

    /**
     * Row adapter for the "ty1" section. It shows only type text and code, and a tap opens the
     * ticket page built from the game id.
     */
    class TicketAdapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        TicketAdapter(Context context, ArrayList<Item> arrayList){
            super(context, R.layout.sport_game_jackpot_list_item1,arrayList);

            layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList=arrayList;

            typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                if (view==null) {
                    view=layoutInflater.inflate(R.layout.sport_game_jackpot_list_item1,null);

                    viewHolder=new ViewHolder();

                    viewHolder.relativeLayout=view.findViewById(R.id.rl);
                    viewHolder.type=view.findViewById(R.id.ty);
                    viewHolder.gameCode=view.findViewById(R.id.co);
                    viewHolder.view=view.findViewById(R.id.vi);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);

                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);

                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            }
            catch (Exception e){
                try {
                    new DBHelper(getContext()).addTrack(getContext(),"43","Get View 1 - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }

            return view;
        }

        /**
         * Unlike GameAdapter, this does not change the drawer menu and opens the ticket path, not
         * the game path.
         */
        private void viewGameJackpot(String gameId) {
            try {
                Bundle bundle=new Bundle();
                bundle.putString("url","/sport/ticket/?gid="+gameId);

                SiteWebView siteWebView=new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl,siteWebView).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot");
            }
            catch (Exception e) {
                try {
                    Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView type;
            TextView gameCode;
            Button view;
        }

    }

    /**
     * Row adapter for the "ty2" section. It behaves like TicketAdapter but inflates its own row
     * layout.
     */
    class TicketListAdapter extends ArrayAdapter<Item> {

        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface;

        TicketListAdapter(Context context, ArrayList<Item> arrayList){
            super(context, R.layout.sport_game_jackpot_list_item2,arrayList);

            layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList=arrayList;

            typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                if (view==null) {
                    view=layoutInflater.inflate(R.layout.sport_game_jackpot_list_item2,null);

                    viewHolder=new ViewHolder();

                    viewHolder.relativeLayout=view.findViewById(R.id.rl);
                    viewHolder.type=view.findViewById(R.id.ty);
                    viewHolder.gameCode=view.findViewById(R.id.co);
                    viewHolder.view=view.findViewById(R.id.vi);

                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);

                viewHolder.gameCode.setText(arrayList.get(position).getGameCode());
                viewHolder.gameCode.setTypeface(typeface);

                viewHolder.view.setTypeface(typeface);
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewX) {
                        viewGameJackpot(arrayList.get(position).getGameId());
                    }
                });
            }
            catch (Exception e){
                try {
                    new DBHelper(getContext()).addTrack(getContext(),"43","Get View 2 - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }

            return view;
        }

        private void viewGameJackpot(String gameId) {
            try {
                Bundle bundle=new Bundle();
                bundle.putString("url","/sport/ticket/?gid="+gameId);

                SiteWebView siteWebView=new SiteWebView();
                siteWebView.setArguments(bundle);

                FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl,siteWebView).addToBackStack(null).commitAllowingStateLoss();

                new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot");
            }
            catch (Exception e) {
                try {
                    Toast toast=Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    new DBHelper(getContext()).addTrack(getContext(),"43","Click game jackpot - Error: "+e.getMessage());
                }
                catch (Exception ignored){
                }
            }
        }

        class ViewHolder {
            RelativeLayout relativeLayout;
            TextView type;
            TextView gameCode;
            Button view;
        }

    }

    /**
     * Holds one row of any section. Only the deadline changes after construction, through the
     * countdown in parse().
     */
    class Item {

        private String gameId;
        private String type;
        private String typeText;
        private String gameCode;
        private String description;
        /**
         * Milliseconds until the item's end, counted down by 1000 each second. It is zero for
         * ticket sections, which hides the label in GameAdapter.
         */
        private long deadline;
        /**
         * First entry of the server's "res" array, read for "ge" and "co". It is null for
         * ticket-section items.
         */
        private JSONObject reward;

        Item(String gameId, String type, String typeText, String gameCode, String description, long deadline, JSONObject reward){
            this.gameId=gameId;
            this.type=type;
            this.typeText=typeText;
            this.gameCode=gameCode;
            this.description=description;
            this.deadline=deadline;
            this.reward=reward;
        }

        public String getGameId(){
            return this.gameId;
        }

        public String getType(){
            return this.type;
        }

        public String getTypeText(){
            return this.typeText;
        }

        public String getGameCode(){
            return this.gameCode;
        }

        public String getDescription(){
            return this.description;
        }

        public long getDeadline(){
            return this.deadline;
        }

        public JSONObject getReward(){
            return this.reward;
        }

        /**
         * Called only from the countdown task, which passes the old value minus 1000.
         */
        public void setDeadline(long deadline) {
            this.deadline=deadline;
        }

    }

}
