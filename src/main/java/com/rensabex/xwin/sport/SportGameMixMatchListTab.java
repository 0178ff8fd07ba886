/*
 * Shows the mix-match picking screen for one sport game. It fetches the game list from the server,
 * picks one game, and builds date, show, sort and name filters plus one pager page per bet type
 * the game supports. update guards against overlapping loads and posts get, get sends a Volley
 * POST, and the response handler chooses a game and hands it to parse, which wires every control
 * and reveals the content. Filter choices, the chosen game, the amount and the selected matches
 * sit in public static fields, so they outlive this fragment and other classes can reach them;
 * changing any filter replaces the pager adapter so every page is rebuilt with the new values.
 * onStop cancels the request in flight and onStart reloads if a load was cut off, while the static
 * setAmount and setButton look views up in the activity so they can refresh the footer from
 * outside this fragment.
 */
package com.rensabex.xwin.sport;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.user.Connect;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.SpinnerArrayAdapter;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMixMatchListTab extends Fragment {
    /**
     * Sort order as a string: "1" for by league, "2" for by kick-off time; loaded from the ml_so
     * preference (default "1") and written back when the sort spinner changes.
     */
    public static String sort;
    /**
     * Index into dates as a string; loaded from ml_da (default "0") and passed through
     * Integer.parseInt for the date spinner's first selection, so a non-numeric stored value
     * throws inside parse.
     */
    public static String date;
    /**
     * Current name search text; starts empty and is restored into the SearchView each time parse
     * runs.
     */
    public static String name = "";
    /**
     * Show filter: "0" for all matches, "1" for my leagues only; unlike date and sort it is never
     * written to preferences, so it lasts only as long as the class stays loaded.
     */
    public static String show = "0";
    /**
     * Full game list parsed from the last accepted server response.
     */
    public static JSONArray games;
    /**
     * Game chosen in the response handler; setAmount and setButton read its am, amcty, amfr, mic
     * and mac fields, so they rely on it being set first.
     */
    public static JSONObject game;
    private TabLayout tabLayout;
    /**
     * Selected matches; starts empty, and its length drives setButton's text and whether the mix
     * button navigates.
     */
    public static JSONArray matches = new JSONArray();
    /**
     * Entry of game.am picked by setAmount(String, String); null until then or when no entry can
     * be picked, in which case the footer refresh does nothing.
     */
    public static JSONObject amount;
    /**
     * Four date choices built in parse, each holding da, the date string passed to pages, and dat,
     * the spinner label.
     */
    private JSONArray dates;
    /**
     * Set to "1" in onViewCreated, which makes get fetch from the server.
     */
    private String updateFlag;
    /**
     * Created lazily by get and stopped and cleared by onStop, so each started session gets a
     * fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until the load finishes or fails; blocks a second update while one is
     * pending.
     */
    private boolean loading = false;
    /**
     * Set by onStop when it interrupts a load, so onStart restarts it.
     */
    private boolean reload = false;

    private RelativeLayout filter;
    private Spinner dateSpinner;
    private Spinner showSpinner;
    private View view;
    private SearchView searchView;
    private Spinner sortSpinner;
    private ViewPager viewPager;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching; the framework attaches the returned view to container
        // itself.
        return inflater.inflate(R.layout.sport_game_mix_match_list_tab, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so parse, which runs later from a network callback, can find views in this layout.
        this.view = view;

        try {
            // Records the entry event through DBHelper.addTrack before any setup that could fail.
            new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Enter");

            // Restores the saved date and sort choices before update, because parse uses them to
            // preselect the spinners.
            date=getContext().getSharedPreferences("com.rensabex.xwin",Context.MODE_PRIVATE).getString("ml_da","0");

            sort=getContext().getSharedPreferences("com.rensabex.xwin",Context.MODE_PRIVATE).getString("ml_so","1");

            // This value is what makes get go to the network instead of calling parse directly.
            updateFlag = "1";

            //set text style
            AssetManager am=getContext().getAssets();
            // Loads the bundled font from assets; a missing asset throws and lands in the catch
            // below, which only shows a toast and records the error.
            Typeface typeface = Typeface.createFromAsset(am,"fonts/BebasNeue.ttf");
            ((TextView)view.findViewById(R.id.ti)).setTypeface(typeface);

            //filter
            filter=view.findViewById(R.id.fi);
            //tabLayout
            tabLayout =  view.findViewById(R.id.tl);
            //viewPager
            viewPager = view.findViewById(R.id.vp);
            //progressBar
            progressBar = view.findViewById(R.id.pb);
            //retry
            retry = view.findViewById(R.id.re);
            // Retry restarts the same load path used on first entry.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    update();
                }
            });

            // Starts the first load; the content stays hidden until parse shows rl.
            update();
        }
        catch(Exception e){
            // Errors here and in the other handlers are reported by a toast and a track entry; the
            // inner catch stops a failure while reporting from escaping.
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error: "+e.getMessage());
            }
            catch(Exception ex){
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Resumes a load that onStop interrupted; reload is cleared first so a later start does
        // not repeat it.
        if (reload) {
            reload = false;
            update();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        try{
            // Only a load still in progress is marked for reload; a finished one is left as it is.
            if (loading) {
                loading = false;
                reload = true;
            }
            if (requestQueue != null) {
                // This filter accepts every request, so everything pending on the queue is
                // cancelled and its listeners are not called.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue.stop();
                // Cleared so get creates a new queue next time instead of using the stopped one.
                requestQueue = null;
            }
        }
        catch(Exception e){
        }
    }
    private void update(){
        try{
            // Ignores repeat calls, such as a second retry tap, while a load is pending.
            if(!loading){
                loading = true;
                // Shows progress and hides retry right away, before the delayed fetch starts.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // new Handler() binds to the calling thread's looper, here the main thread, so get
                // runs there 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        get();
                    }
                }, 100);
            }
        }
        catch(Exception e){
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error: "+e.getMessage());
            }
            catch(Exception ex){
            }
        }
    }
    private void get(){
        try{
            // Only "1" triggers a network fetch; any other value goes straight to parse with null.
            if(updateFlag.equals("1")){
                final JSONObject parameters = new JSONObject();
                // vco is this app's versionCode written as a decimal string.
                parameters.put("on","11");
                parameters.put("vco",Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionCode));

                // POST to the game endpoint; Volley delivers both listeners on the main thread,
                // which is why they can touch views directly.
                StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/game.jsp", new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // Accepts the body only if it is present, does not contain DOCTYPE (an
                            // HTML page rather than JSON) and is not the bare string "0"; anything
                            // else is treated as a failure.
                            if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                                games = new JSONArray(response.trim());

                                // Prefers the game whose ty equals the saved mi_ml_gty preference;
                                // for example with games of ty A and B and B saved, the second
                                // game is chosen.
                                String ty = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mi_ml_gty","");
                                // Cleared so a game from an earlier load is not reused when
                                // nothing matches.
                                game = null;
                                for(int i=0;i<games.length();i++){
                                    if(games.getJSONObject(i).getString("ty").equals(ty)){
                                        game=games.getJSONObject(i);
                                        break;
                                    }
                                }
                                if(game==null){
                                    // With no match the first game is used; an empty array makes
                                    // getJSONObject(0) throw, which the catch below reports as a
                                    // retry.
                                    game = games.getJSONObject(0);
                                }

                                // parse finishes the load, hiding the progress bar and clearing
                                // loading.
                                parse(game);
                            } else {
                                // Chooses the message by checking connectivity at this moment:
                                // offline shows the network error, online blames the server.
                                if (!Network.isOnline(getContext())) {
                                    retry.setText(R.string.error_network);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error Network");
                                }
                                else {
                                    retry.setText(R.string.error_server);
                                    retry.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    loading = false;
                                    new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error Server");
                                }
                            }
                        }
                        catch (Exception e) {
                            // A malformed body or a missing field lands here and offers a plain
                            // retry.
                            try {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error: " + e.getMessage());
                            }
                            catch (Exception ex) {
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            // Same connectivity split as a rejected body in onResponse.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error Network");
                            }
                            else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error Server");
                            }
                        }
                        catch(Exception e){
                            try{
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error: "+e.getMessage());
                            }
                            catch(Exception ex){
                            }
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Builds the form fields from the JSON parameters through
                        // Network.getParameters; Volley calls this when it writes the request
                        // body.
                        return Network.getParameters(getContext(), parameters);
                    }
                };

                // Reuses the queue while the fragment is started; after onStop has cleared it, a
                // new one is made here.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getContext());
                }
                // A max retry count of -1: DefaultRetryPolicy allows a retry only while the
                // attempt count is at most the max, so the first failure goes straight to the
                // error listener.
                request.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }
            else{
                parse(null);
            }
        }
        catch(Exception e){
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "116", "Tab - Error: " + e.getMessage());
            }
            catch(Exception ex){
            }
        }
    }
    private void parse(JSONObject g){
        try{
            // Restores the saved currency type and amount pair, defaulting to the game's amcty and
            // amfr; the defaults are evaluated even when the preferences exist, so a game missing
            // either key sends parse to its catch.
            setAmount(
                    getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mi_ml_cty",g.getString("amcty")),
                    getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("mi_ml_fr",g.getString("amfr"))
            );

            //set text style
            AssetManager am=getContext().getAssets();
            Typeface typeface = Typeface.createFromAsset(am,"fonts/BebasNeue.ttf");

            //menu
            RelativeLayout menu=view.findViewById(R.id.me);
            // Menu tap toggles the filter panel; every filter change below also hides it.
            menu.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try{
                        filter.setVisibility(filter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Menu");
                    }
                    catch(Exception e){
                        try{
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Menu - Error: "+e.getMessage());
                        }
                        catch(Exception ex){
                        }
                    }
                }
            });

            //name
            searchView = view.findViewById(R.id.na);
            // Restores the last search text without submitting it, so the pages are not rebuilt
            // here.
            searchView.setQuery(name,false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try{
                        // A repeated query is ignored; a new one hides the filter and replaces the
                        // adapter, which recreates every page with the new name.
                        if(!query.equals(name)){
                            name = query;
                            filter.setVisibility(View.GONE);
                            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                        }
                    }
                    catch(Exception e){
                    }
                    // Returning false leaves the SearchView to run its default submit behaviour.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    try{
                        // Acts only when Util.isNull holds for the new text and it differs from
                        // name, then hides the keyboard and clears focus before rebuilding pages.
                        if(Util.isNull(newText) && !newText.equals(name)){

                            InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                            if(inputMethodManager!=null){
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            searchView.clearFocus();

                            name = newText;
                            filter.setVisibility(View.GONE);
                            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                        }
                    }
                    catch(Exception e){
                    }
                    return false;
                }
            });

            //date
            Date da = Util.parseDateWithoutCalendarAndTimeZone(g.getString("da"),"yyyy-MM-dd");
            // Entry order must match the spinner labels: index 0 has an empty da with the time
            // label, 1 is the server date, 2 adds one day and 3 adds two days, labelled as day and
            // short month.
            dates = new JSONArray();
            // put with the current length as index appends, since that index is one past the last
            // entry.
            dates.put(dates.length(),new JSONObject().put("da","").put("dat",getResources().getString(R.string.time)));
            dates.put(dates.length(),new JSONObject().put("da",Util.getDateWithoutCalendarAndTimeZone(da,"yyyy-MM-dd")).put("dat",getResources().getString(R.string.today)));
            // 86400000 is the number of milliseconds in 24 hours.
            dates.put(dates.length(),new JSONObject().put("da",Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (86400000)),"yyyy-MM-dd")).put("dat",getResources().getString(R.string.tomorrow)));
            // (86400000) * 2 is int arithmetic giving 172800000, which fits in an int before it is
            // added to the long time.
            dates.put(dates.length(),new JSONObject().put("da",Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (86400000) * 2),"yyyy-MM-dd")).put("dat",Util.getDateWithoutCalendarAndTimeZone(new Date(da.getTime() + (86400000) * 2),"dd MMM")));

            final ArrayList<String> dateArray=new ArrayList<>();
            // Labels are taken in the same order, so spinner position i always refers to dates
            // entry i.
            for(int i=0;i<dates.length();i++){
                dateArray.add(dates.getJSONObject(i).getString("dat"));
            }

            ArrayAdapter<String> dateAdapter = new SpinnerArrayAdapter(
                    getContext(),
                    android.R.layout.simple_spinner_dropdown_item, dateArray);

            dateSpinner = view.findViewById(R.id.da);
            dateSpinner.setAdapter(dateAdapter);

            // Preselects the saved index before the listener is attached; the listener compares
            // against the static date, so an early callback at the same position changes nothing.
            dateSpinner.setSelection(Integer.parseInt(date),true);
            dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        // The position is what gets saved, not the date itself, so the choice is
                        // relative to the server date on the next load.
                        String date=Integer.toString(dateSpinner.getSelectedItemPosition());
                        if(!date.equals(SportGameMixMatchListTab.date)){
                            // commit writes synchronously and returns success; the static value
                            // and pages change only after the preference is stored, otherwise a
                            // toast and a track entry report it.
                            if(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ml_da",date).commit()){
                                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                                if(inputMethodManager!=null){
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                SportGameMixMatchListTab.date = date;
                                filter.setVisibility(View.GONE);
                                // Rebuilding the adapter makes getItem read the new dateSpinner
                                // position for each page's da.
                                viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                            }
                            else{
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error Shared Preferences");
                            }
                        }
                    }
                    catch(Exception e){
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //show
            final ArrayList<String> showArray = new ArrayList<>();
            // Position 0 is all matches and 1 my leagues only; the listener maps back by label,
            // not by position.
            showArray.add(getResources().getString(R.string.allMatches));
            showArray.add(getResources().getString(R.string.myLeaguesOnly));

            ArrayAdapter<String> showAdapter = new SpinnerArrayAdapter(
                    getContext(),
                    android.R.layout.simple_spinner_dropdown_item, showArray);

            showSpinner = view.findViewById(R.id.sh);
            showSpinner.setAdapter(showAdapter);

            // Any value other than "1" selects all matches.
            showSpinner.setSelection(show.equals("1") ? 1 : 0, true);
            showSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Maps by label text, so the entry equal to myLeaguesOnly gives "1" and
                        // the other gives "0".
                        String show = showSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.myLeaguesOnly)) ? "1" : "0";
                        if(!show.equals(SportGameMixMatchListTab.show)){
                            // My-leagues needs a stored uc value; when Util.isNull holds for it,
                            // the Connect screen opens with in set to "2" instead, and show is
                            // left unchanged.
                            if(show.equals("1") && Util.isNull(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc",""))){
                                Bundle args = new Bundle();
                                args.putString("in","2");
                                Connect newFragment = new Connect();
                                newFragment.setArguments(args);
                                // commitAllowingStateLoss lets the transaction run even if the
                                // activity state was already saved.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,newFragment,"Connect").addToBackStack("Connect").commitAllowingStateLoss();
                            }
                            else{
                                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                                if(inputMethodManager!=null){
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                // show is kept only in memory, unlike date and sort.
                                SportGameMixMatchListTab.show = show;
                                filter.setVisibility(View.GONE);
                                viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //sort
            final ArrayList<String> sortArray = new ArrayList<>();
            sortArray.add(getResources().getString(R.string.sortByLeagues));
            sortArray.add(getResources().getString(R.string.sortByKickOffTimes));

            ArrayAdapter<String> sortAdapter = new SpinnerArrayAdapter(
                    getContext(),
                    android.R.layout.simple_spinner_dropdown_item, sortArray);

            sortSpinner = view.findViewById(R.id.so);
            sortSpinner.setAdapter(sortAdapter);

            // Position 1 is kick-off times ("2") and position 0 by leagues; any other saved value
            // falls to 0.
            sortSpinner.setSelection(sort.equals("2") ? 1 : 0,true);
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        // Label back to code: kick-off times gives "2", anything else "1".
                        String sort=sortSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.sortByKickOffTimes)) ? "2" : "1";
                        if(!sort.equals(SportGameMixMatchListTab.sort)){
                            // Persists before applying, the same pattern as the date spinner.
                            if(getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("ml_so",sort).commit()){
                                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                                if(inputMethodManager!=null){
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                searchView.clearFocus();
                                SportGameMixMatchListTab.sort = sort;
                                filter.setVisibility(View.GONE);
                                viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                            }
                            else{
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error Shared Preferences");
                            }
                        }
                    }
                    catch(Exception e){
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //add tab
            if (g.getLong("ty2")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_1X2)));
            }
            if (g.getLong("ty3")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_ou)));
            }
            if (g.getLong("ty5")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_dc)));
            }
            if (g.getLong("ty6")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_bts)));
            }
            if (g.getLong("ty7")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_ah)));
            }
            if (g.getLong("ty8")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_tsf)));
            }
            if (g.getLong("ty9")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_pe)));
            }
            if (g.getLong("ty10")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_so)));
            }
            if (g.getLong("ty11")>0) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_type_eo)));
            }

            // Tab taps move the pager; the page-change listener added below moves the tab back,
            // keeping both in step.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try{
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                    catch(Exception e){
                    }
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });

            //viewPager
            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
            // Registered after the adapter is set; it updates the tab selection and indicator as
            // the user swipes.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            //amount
            RelativeLayout amountLayout=view.findViewById(R.id.am);
            amountLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try{
                        // The dialog is shown on the activity's fragment manager, not this
                        // fragment's child manager.
                        new SportGameMixAmountListDialogFragment().show(getActivity().getSupportFragmentManager(), "SportGameMixAmountListDialogFragment");
                        new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Amount");
                    }
                    catch(Exception e){
                        try{
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Amount - Error: "+e.getMessage());
                        }
                        catch(Exception ex){
                        }
                    }
                }
            });
            TextView amtf = view.findViewById(R.id.am_frt);
            amtf.setTypeface(typeface);
            TextView amf = view.findViewById(R.id.am_fr);
            amf.setTypeface(typeface);
            TextView amtre = view.findViewById(R.id.am_ret);
            amtre.setTypeface(typeface);
            TextView amre = view.findViewById(R.id.am_re);
            amre.setTypeface(typeface);
            // Fills the amount footer from the amount chosen at the top of parse; the static
            // method finds views through the activity rather than through view.
            setAmount(getContext(),getActivity());

            //mix
            Button bu = view.findViewById(R.id.bu);
            bu.setTypeface(typeface);
            bu.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try{
                        // Only an empty selection is stopped here, with the same minimum message
                        // setButton shows; otherwise SportGameMix replaces R.id.fl and is added to
                        // the back stack.
                        if(matches.length()==0){
                            String errorMinCount = getResources().getString(R.string.sport_game_mix_text1);
                            // For example mic 3 and mac 3 give "3", while mic 2 and mac 5 give
                            // "2+".
                            errorMinCount = errorMinCount.replaceAll("minMaxCount",game.getInt("mic")==game.getInt("mac") ? game.getString("mic") : game.getString("mic")+"+");

                            Toast toast = Toast.makeText(getContext(), errorMinCount, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else{
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl,new SportGameMix()).addToBackStack("SportGameMix").commitAllowingStateLoss();
                            new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Button");
                        }
                    }
                    catch(Exception e){
                        try{
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Click Button - Error: "+e.getMessage());
                        }
                        catch(Exception ex){
                        }
                    }
                }
            });
            // Sets the button text for the current matches count.
            setButton(getContext(),getActivity());

            //title
            view.findViewById(R.id.ti).setVisibility(View.GONE);
            //rl
            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

            // Hides retry in case an earlier failure showed it.
            retry.setVisibility(View.GONE);
        }
        catch(Exception e){
            try{
                // A failure anywhere in setup leaves rl hidden and offers retry; progress and
                // loading are reset below either way.
                retry.setText(R.string.retry);
                retry.setVisibility(View.VISIBLE);
                new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error: "+e.getMessage());
            }
            catch(Exception ex){
            }
        }
        // Runs after success or failure, so loading is cleared once parse returns.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Picks amount from game.am in three steps: the entry matching cty and fr, then the one
     * matching the game's amcty and amfr, then the first entry. For example with entries (2,10)
     * and (3,5), defaults (2,10) and a request for (3,7), no exact match exists, so (2,10) is
     * used.
     */
    public static void setAmount(String cty, String fr){
        // Reset first so a thrown exception, for example from an empty am array or a null game,
        // leaves amount null rather than stale.
        amount = null;
        try {
            for(int i=0;i<game.getJSONArray("am").length();i++){
                JSONObject a=game.getJSONArray("am").getJSONObject(i);
                if(a.getString("cty").equals(cty) && a.getString("fr").equals(fr)){
                    amount = a;
                    break;
                }
            }
            if(amount == null) {
                for(int i=0;i<game.getJSONArray("am").length();i++){
                    JSONObject a=game.getJSONArray("am").getJSONObject(i);
                    if(a.getString("cty").equals(game.getString("amcty")) && a.getString("fr").equals(game.getString("amfr"))){
                        amount = a;
                        break;
                    }
                }
                if(amount == null) {
                    amount = game.getJSONArray("am").getJSONObject(0);
                }
            }
        }
        catch(Exception e){
        }
    }
    /**
     * Copies amount into the footer: icon and formatted fr value, then icon and formatted re
     * value; does nothing while context, activity or amount is null.
     */
    public static void setAmount(Context context,FragmentActivity activity){
        if (context != null && activity != null && amount !=null){
            try{
                ImageView i=activity.findViewById(R.id.am_fri);
                // Returns at the first missing view, so a partial layout leaves the later views
                // untouched.
                if(i == null) return;
                // cty 2 shows the coin icon and 3 the gem; other values keep the current image.
                switch(amount.getInt("cty")){
                    case 2:i.setImageResource(R.drawable.coin_v1);break;
                    case 3:i.setImageResource(R.drawable.gem_v1);break;
                }
                TextView f = activity.findViewById(R.id.am_fr);
                if(f == null) return;
                f.setText(Util.format(amount.getDouble("fr")));

                i=activity.findViewById(R.id.am_rei);
                if(i == null) return;
                switch(amount.getInt("cty")){
                    case 2:i.setImageResource(R.drawable.coin_v1);break;
                    case 3:i.setImageResource(R.drawable.gem_v1);break;
                }
                f = activity.findViewById(R.id.am_re);
                if(f == null) return;
                f.setText(Util.format(amount.getDouble("re")));
            }
            catch(Exception e){
                try{
                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(context).addTrack(context,"116","Tab - Set Amount - Error: "+e.getMessage());
                }
                catch(Exception ex){
                }
            }
        }
    }
    /**
     * Button text has three states: no matches shows the minimum-count message, at least mic
     * matches shows continue, and fewer than mic shows a progress message with a grey hint on a
     * second line.
     */
    public static void setButton(Context context,FragmentActivity activity){
        if (context != null && activity != null){
            try{
                Button b = activity.findViewById(R.id.bu);
                if(b == null) return;
                if(matches.length()==0){
                    String errorMinCount = context.getResources().getString(R.string.sport_game_mix_text1);
                    // replaceAll takes a regex, and this placeholder has no special characters, so
                    // it matches literally.
                    errorMinCount = errorMinCount.replaceAll("minMaxCount",game.getInt("mic")==game.getInt("mac") ? game.getString("mic") : game.getString("mic")+"+");

                    b.setText(errorMinCount);
                }
                else{
                    // For example with mic 3, two matches give the progress message and three or
                    // more give continueText.
                    if(matches.length()>=game.getInt("mic")){
                        b.setText(context.getResources().getString(R.string.continueText));
                    }
                    else{
                        String errorMax = context.getResources().getString(R.string.sport_game_mix_text2);
                        // Replacing count first does not disturb minMaxCount, because regex
                        // matching is case-sensitive and that placeholder spells Count with a
                        // capital C.
                        errorMax = errorMax.replaceAll("count",Integer.toString(matches.length()));
                        errorMax = errorMax.replaceAll("minMaxCount",game.getInt("mic")==game.getInt("mac") ? game.getString("mic") : game.getString("mic")+"+");
                        // The br and font tags take effect only because the text goes through
                        // Html.fromHtml below.
                        errorMax += "<br><font color='#444444'>"+context.getResources().getString(R.string.sport_game_mix_errorMinCount)+"</font>";

                        b.setText(Html.fromHtml(errorMax));
                    }
                }
            }
            catch(Exception e){
                try{
                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(context).addTrack(context,"116","Tab - Set Button - Error: "+e.getMessage());
                }
                catch(Exception ex){
                }
            }
        }
    }
    /**
     * Pager adapter with one page per tab; the fragment replaces the whole adapter whenever a
     * filter changes, so getItem runs again with the current values.
     */
    class Adapter extends FragmentStatePagerAdapter {
        Adapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            try{
                SportGameMixMatchList fragment = new SportGameMixMatchList();

                // Reads the tab label and maps it back to a type code by comparing with the same
                // string resources used when adding tabs; a label that matches none leaves fty
                // unset.
                String ty=tabLayout.getTabAt(position).getText().toString();
                Bundle bundle = new Bundle();
                if(ty.equals(getResources().getString(R.string.sport_type_1X2))){
                    bundle.putString("fty", Integer.toString(2));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_ou))){
                    bundle.putString("fty", Integer.toString(3));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_dc))){
                    bundle.putString("fty", Integer.toString(5));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_bts))){
                    bundle.putString("fty", Integer.toString(6));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_ah))){
                    bundle.putString("fty", Integer.toString(7));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_tsf))){
                    bundle.putString("fty", Integer.toString(8));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_pe))){
                    bundle.putString("fty", Integer.toString(9));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_so))){
                    bundle.putString("fty", Integer.toString(10));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_eo))){
                    bundle.putString("fty", Integer.toString(11));
                }
                else if(ty.equals(getResources().getString(R.string.sport_type_12))){
                    bundle.putString("fty", Integer.toString(12));
                }
                // Every page gets pe "0" and the da of the selected date entry, which is empty for
                // index 0.
                bundle.putString("pe", Integer.toString(0));
                bundle.putString("da",dates.getJSONObject(dateSpinner.getSelectedItemPosition()).getString("da"));

                fragment.setArguments(bundle);

                return fragment;
            }
            catch(Exception e){
                try{
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(),"116","Tab - Error: "+e.getMessage());
                }
                catch(Exception ex){
                }
            }
            return null;
        }
        @Override
        public int getCount() {
            // Page count follows the tab count, so tabs must be added before the adapter is set,
            // as parse does.
            return tabLayout!=null ? tabLayout.getTabCount() : 0;
        }
    }
}
