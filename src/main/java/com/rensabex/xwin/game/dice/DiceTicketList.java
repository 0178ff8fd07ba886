/*
 * Shows a paged list of dice rounds fetched from a server, where each round shows its type, its
 * code, optional key dice and a nested grid of the user's tickets for that round. update blocks
 * overlapping loads, shows the progress bar and, after a short delay, calls get. get posts a
 * Volley request and merges the JSON response into DiceListAdapter. Scrolling to the bottom asks
 * for the next page, while the retry button, or the fragment becoming visible with an empty list,
 * restarts from page one. For each round, DiceListAdapter builds a DiceTicketListAdapter whose
 * rows colour every ticket die by comparing it with the round's key, and which shows a reward, win
 * or lose panel chosen by status; onStop resets loading and requestQueue, while pageNumber
 * persists.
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

/**
 * Expects a "ty" string in its arguments, and a layout holding a CustomGridView li, a progress
 * indicator pb and a button re.
 */
public class DiceTicketList extends Fragment {

    /**
     * Round type read from the "ty" argument and sent unchanged as the "ty" request field.
     */
    private String type;
    /**
     * Number of the last page that arrived with at least one round, kept as a decimal string; it
     * is null until such a page arrives, and failed or empty responses leave it as it is, so the
     * next load asks for the same page again.
     */
    private String pageNumber;
    private DiceListAdapter adapter;
    /**
     * Progress indicator that update moves to the top or the bottom of the list, depending on
     * whether a reload or the next page is loading.
     */
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created lazily by get on first use and set back to null in onStop after its requests are
     * cancelled, so the next get starts a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set when update accepts a load and cleared when a request listener finishes or get fails;
     * while it is set, further update calls do nothing, so repeated scroll-bottom events cannot
     * send duplicate page requests.
     */
    private boolean loading = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.game_dice_ticket_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        try{
            type = getArguments().getString("ty");

            adapter = new DiceListAdapter(getContext(), new ArrayList<>());
            CustomGridView customGridView = view.findViewById(R.id.li);
            customGridView.setInteractive(true);
            customGridView.setAdapter(adapter);
            customGridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
                @Override
                public void onScrollBottom() {
                    // Flag "0" continues from the stored pageNumber and asks for the following
                    // page.
                    update("0");
                }
            });
            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag "1" restarts from page one and makes get clear the list before it adds
                    // the result.
                    update("1");
                }
            });
        }
        catch (Exception e){
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "148", "Error: " + e.getMessage());
            }
            catch (Exception ignored){

            }
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try{
                // The adapter is still null when this runs before onViewCreated, so the first load
                // is posted 100 ms later to give the view time to be built.
                if(adapter == null){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update("1");
                        }
                    }, 100);
                }
                else if(adapter.getCount() == 0){
                    update("1");
                }
            }
            catch (Exception ignored){

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try{
            if(requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception ignored){

        }
    }

    /**
     * Entry point for every load: pageNumberFlag "1" reloads from the first page and "0" asks for
     * the next one. It returns at once while loading is set; otherwise it shows the progress bar,
     * hides the retry button and posts get with a 100 ms delay. loading is set here but cleared
     * only by get or its listeners.
     */
    private void update(String pageNumberFlag){
        try{
            if(!loading){
                loading = true;

                // With an empty list the progress bar keeps the position the layout gives it. Only
                // when rounds are already shown is it pinned to the top for a reload or to the
                // bottom for the next page, 20 pixels from that edge. The opposite edge rule is
                // removed first because the layout params are reused between calls and both rules
                // would otherwise stay set.
                if(adapter.getCount() > 0){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    if(pageNumberFlag.equals("1")){
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.setMargins(0,20,0,0);
                    }
                    else{
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0,0,0,20);
                    }
                    progressBar.setLayoutParams(layoutParams);
                }
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get(pageNumberFlag);
                    }
                }, 100);
            }
        }
        catch (Exception e){
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "148", "Error: " + e.getMessage());
            }
            catch (Exception ignored){

            }
        }
    }

    /**
     * Builds and queues the POST request for one page; the page asked for is one more than the
     * base. With flag "1" the base is "0", so page "1" is requested; with flag "0" and pageNumber
     * "2", page "3" is requested. Both listeners end by hiding the progress bar and clearing
     * loading.
     */
    private void get(final String pageNumberFlag){
        try{
            String basePageNumber = pageNumber;
            if(pageNumberFlag.equals("1")){
                basePageNumber = "0";
            }

            // Integer.parseInt throws on a base that is not a number, including a pageNumber still
            // null before any page has loaded; the outer catch then hides the progress bar, clears
            // loading and shows an error toast.
            final String requestPageNumber = Integer.toString(Integer.parseInt(basePageNumber) + 1);

            // Request body: the fixed value "4" under "on", the round type and the requested page;
            // getParams below reads this object when Volley sends the request.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "4");
            jsonObject.put("ty", type);
            jsonObject.put("pn", requestPageNumber);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/dice.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            ArrayList<DiceListItem> arrayList = null;
                            // A blank response, an HTML page (anything containing DOCTYPE) or the
                            // literal "0" leaves arrayList null, and that is handled as a server
                            // or network error rather than as an empty page.
                            if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")){
                                JSONArray jsonArray = new JSONArray(response.trim());
                                arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each element must carry did, tyt, dc, ke, res and dts; a
                                    // missing field throws JSONException and sends the whole
                                    // response to the catch below. When Util.isNull reports the ke
                                    // value as null the key is stored as null, and the ticket rows
                                    // then draw every die with its v3 image. Only the first object
                                    // of res is kept, and its odds later apply to every ticket of
                                    // the round.
                                    DiceListItem diceListItem = new DiceListItem(jsonObject.getString("did"), jsonObject.getString("tyt"), jsonObject.getString("dc"), Util.isNull(jsonObject.getString("ke")) ? null : jsonObject.getJSONArray("ke"), jsonObject.getJSONArray("res").getJSONObject(0), jsonObject.getJSONArray("dts"));
                                    arrayList.add(diceListItem);
                                }
                            }

                            // The network message is chosen when Network.isOnline reports offline
                            // and the server message otherwise. An empty list shows it on the
                            // retry button so the user can reload; a non-empty list keeps its rows
                            // and shows a toast instead.
                            if(arrayList == null){
                                int errorString = R.string.error_server;
                                if(!Network.isOnline(getContext())){
                                    errorString = R.string.error_network;
                                }
                                if(adapter.getCount() == 0){
                                    retry.setText(errorString);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else{
                                    Toast toast = Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                DBHelper dbHelper = new DBHelper(getContext());
                                // Network.isOnline is checked again here to pick the logged label.
                                dbHelper.addTrack(getContext(), "148", Network.isOnline(getContext()) ? "Error Server" : "Error Network");
                            }
                            else{
                                // A valid but empty JSON array is not an error. With no rows yet
                                // it shows noCase on the retry button; otherwise the end of the
                                // list was reached. In both cases pageNumber is left unchanged.
                                if(arrayList.size() == 0){
                                    if(adapter.getCount() == 0){
                                        retry.setText(R.string.noCase);
                                        retry.setVisibility(View.VISIBLE);

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "148", "No Case");
                                    }
                                    else{
                                        retry.setVisibility(View.GONE);

                                        DBHelper dbHelper = new DBHelper(getContext());
                                        dbHelper.addTrack(getContext(), "148", "No More");
                                    }
                                }
                                else{
                                    // A reload clears the old rows only now, after a non-empty
                                    // result has arrived, so a failed or empty reload leaves the
                                    // current list on screen.
                                    if(pageNumberFlag.equals("1")){
                                        adapter.clear();
                                    }
                                    adapter.addAll(arrayList);
                                    adapter.notifyDataSetChanged();

                                    retry.setVisibility(View.GONE);

                                    DBHelper dbHelper = new DBHelper(getContext());
                                    // Set only here, to the page just shown, which is why the next
                                    // scroll-bottom load asks for the one after it.
                                    pageNumber = requestPageNumber;
                                    dbHelper.addTrack(getContext(), "148", "Page " + pageNumber);
                                }
                            }
                        }
                        catch (Exception e){
                            // Parsing errors get the same user feedback as a null result, but the
                            // exception message is logged instead of the fixed server or network
                            // label.
                            try {
                                int errorString = R.string.error_server;
                                if(!Network.isOnline(getContext())){
                                    errorString = R.string.error_network;
                                }
                                if(adapter.getCount() == 0){
                                    retry.setText(errorString);
                                    retry.setVisibility(View.VISIBLE);
                                }
                                else{
                                    Toast toast = Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    retry.setVisibility(View.GONE);
                                }
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "148", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored){

                            }
                        }
                        // Runs after both the try and its catch, so loading is cleared after every
                        // delivered response, even when parsing failed.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try{
                            int errorString = R.string.error_server;
                            if(!Network.isOnline(getContext())){
                                errorString = R.string.error_network;
                            }

                            if(adapter.getCount() == 0){
                                retry.setText(errorString);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else{
                                Toast toast = Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.addTrack(getContext(), "148", Network.isOnline(getContext()) ? "Error Server" : "Error Network");
                        }
                        catch (Exception e){
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "148", "Error: " + e.getMessage());
                            }
                            catch (Exception ignored){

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

            // The queue is reused across pages and created again here after onStop has dropped it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            progressBar.setVisibility(View.GONE);
            loading = false;
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "148", "Error: " + e.getMessage());
            }
            catch (Exception ignored){

            }
        }
    }

    /**
     * Adapter for the outer list. ArrayAdapter keeps the very list passed in, so the clear and
     * addAll calls in get also change arrayList here. The font is loaded from assets once per
     * adapter.
     */
    class DiceListAdapter extends ArrayAdapter<DiceListItem >{

        private Typeface typeface;
        private LayoutInflater layoutInflater;
        private ArrayList<DiceListItem > arrayList;

        DiceListAdapter(Context context, ArrayList<DiceListItem > arrayList){
            super(context, R.layout.game_dice_ticket_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            View view = null;
            try{
                ViewHolder viewHolder;
                if (convertView != null){
                    view = convertView;
                    viewHolder = (DiceListAdapter.ViewHolder) view.getTag();
                }
                else{
                    view = layoutInflater.inflate(R.layout.game_dice_ticket_list_item, null);

                    viewHolder = new DiceListAdapter.ViewHolder();
                    viewHolder.type = view.findViewById(R.id.ty);
                    viewHolder.diceCode = view.findViewById(R.id.dc);
                    viewHolder.key = view.findViewById(R.id.ke);
                    viewHolder.gridView = view.findViewById(R.id.li);

                    view.setTag(viewHolder);
                }

                viewHolder.type.setText(arrayList.get(position).getTypeText());
                viewHolder.type.setTypeface(typeface);

                String diceCode = "#" + arrayList.get(position).getDiceCode();

                viewHolder.diceCode.setText(diceCode);
                viewHolder.diceCode.setTypeface(typeface);

                // The sizes below are in dp, turned into pixels by the density with +0.5 rounding:
                // at density 2.0 a 15 dp width gives (int) 30.5 = 30 px and a 20 dp height gives
                // 40 px.
                float factor = getResources().getDisplayMetrics().density;

                int width = 0;
                int height = 0;

                // Old key views are removed first, because a recycled row still contains the
                // previous round's dice.
                viewHolder.key.removeAllViews();
                if(arrayList.get(position).getKey() != null){
                    // For each key entry a numbered label (its 1-based position) and a dice image
                    // are added side by side, so the strip holds two children per entry.
                    for (int i = 0; i < arrayList.get(position).getKey().length(); i++){
                        TextView textView = new TextView(getContext());
                        textView.setText(Integer.toString(i + 1));
                        textView.setTypeface(typeface);
                        textView.setTextSize(14);
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        textView.setBackgroundResource(R.drawable.round_16);
                        textView.setGravity(Gravity.CENTER);
                        width = (int) (15 * factor + 0.5f);
                        height = (int) (20 * factor + 0.5f);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        // The child count is zero only before the first label, so every label
                        // except the first gets the 3 dp left gap; images get no margin.
                        if(viewHolder.key.getChildCount() > 0){
                            layoutParams.setMargins((int) (3 * factor + 0.5f), 0, 0, 0);
                        }
                        textView.setLayoutParams(layoutParams);
                        viewHolder.key.addView(textView);

                        ImageView imageView = new ImageView(getContext());
                        // Values "1" to "6" pick the matching face; any other value still adds an
                        // image view with no picture, taking its height-by-height slot.
                        switch (arrayList.get(position).getKey().getString(i)){
                            case "1":
                                imageView.setImageResource(R.drawable.dice_1_v2);
                                break;
                            case "2":
                                imageView.setImageResource(R.drawable.dice_2_v2);
                                break;
                            case "3":
                                imageView.setImageResource(R.drawable.dice_3_v2);
                                break;
                            case "4":
                                imageView.setImageResource(R.drawable.dice_4_v2);
                                break;
                            case "5":
                                imageView.setImageResource(R.drawable.dice_5_v2);
                                break;
                            case "6":
                                imageView.setImageResource(R.drawable.dice_6_v2);
                                break;
                        }
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(height, height);
                        imageView.setLayoutParams(layoutParams1);
                        viewHolder.key.addView(imageView);
                    }
                }

                // The ticket list is rebuilt from JSON, and a new DiceTicketListAdapter is created
                // on every bind. Each ticket copies the odds from the round's reward object, so a
                // missing odds field throws and sends the row to the catch.
                JSONArray diceTickets = arrayList.get(position).getDiceTickets();
                ArrayList<DiceTicketListItem> arrayList1 = new ArrayList<>();
                for (int j = 0; j < diceTickets.length(); j++){
                    JSONObject jsonObject = diceTickets.getJSONObject(j);
                    DiceTicketListItem diceTicketListItem = new DiceTicketListItem(jsonObject.getString("dtid"), jsonObject.getString("dtc"), jsonObject.getJSONArray("nus"), jsonObject.getString("cty"), jsonObject.getString("am"), jsonObject.getString("sc"), jsonObject.getString("re"), jsonObject.getString("st"), arrayList.get(position).getReward().getString("odds"));
                    arrayList1.add(diceTicketListItem);
                }

                // The round's key, possibly null, is handed to the inner adapter for the
                // die-by-die comparison.
                DiceTicketListAdapter adapter = new DiceTicketListAdapter(getContext(), arrayList.get(position).getKey(), arrayList1);
                viewHolder.gridView.setExpanded(true);
                viewHolder.gridView.setAdapter(adapter);
            }
            catch (Exception e){
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "148", "Get View Dice List - Error: " + e.getMessage());
                }
                catch (Exception ignored){

                }
            }
            return view;
        }
        /**
         * Cached in the row's tag so that binding a recycled row skips findViewById.
         */
        class ViewHolder{
            TextView type;
            TextView diceCode;
            LinearLayout key;
            CustomGridView gridView;
        }
    }

    /**
     * Plain holder for one round parsed in get; the key may be null, and the reward and ticket
     * JSON stay unparsed until the row is bound.
     */
    class DiceListItem {
        private String diceId;
        private String typeText;
        private String diceCode;
        private JSONArray key;
        private JSONObject reward;
        private JSONArray diceTickets;

        DiceListItem(String diceId, String typeText, String diceCode, JSONArray key, JSONObject reward, JSONArray diceTickets){
            this.diceId = diceId;
            this.typeText = typeText;
            this.diceCode = diceCode;
            this.key = key;
            this.reward = reward;
            this.diceTickets = diceTickets;
        }

        public String getDiceId(){
            return diceId;
        }

        public String getTypeText(){
            return typeText;
        }

        public String getDiceCode(){
            return diceCode;
        }

        public JSONArray getKey(){
            return key;
        }

        public JSONObject getReward(){
            return reward;
        }

        public JSONArray getDiceTickets(){
            return diceTickets;
        }
    }

    /**
     * Adapter for the tickets of one round; it holds the round's key so that each die can be
     * compared with the key entry at the same index.
     */
    class DiceTicketListAdapter extends ArrayAdapter<DiceTicketListItem >{

        private Typeface typeface;
        private LayoutInflater layoutInflater;
        private JSONArray key;
        private ArrayList<DiceTicketListItem > arrayList;

        DiceTicketListAdapter(Context context, JSONArray key, ArrayList<DiceTicketListItem > arrayList){
            super(context, R.layout.game_dice_ticket_list_item_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.key = key;
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            View view = null;
            try{
                ViewHolder viewHolder;
                if (convertView != null){
                    view = convertView;
                    viewHolder = (DiceTicketListAdapter.ViewHolder) view.getTag();
                }
                else{
                    view = layoutInflater.inflate(R.layout.game_dice_ticket_list_item_item, null);

                    viewHolder = new DiceTicketListAdapter.ViewHolder();
                    viewHolder.diceTicket = view.findViewById(R.id.dt);
                    viewHolder.diceTicketCode = view.findViewById(R.id.dtc);
                    viewHolder.numbers = view.findViewById(R.id.nus);
                    viewHolder.status = view.findViewById(R.id.st);
                    viewHolder.rewardParent = view.findViewById(R.id.re);
                    viewHolder.rewardText = view.findViewById(R.id.re_te);
                    viewHolder.rewardImage = view.findViewById(R.id.re_rei);
                    viewHolder.reward = view.findViewById(R.id.re_re);
                    viewHolder.winParent = view.findViewById(R.id.wi);
                    viewHolder.winText = view.findViewById(R.id.wi_te);
                    viewHolder.winImage = view.findViewById(R.id.wi_rei);
                    viewHolder.win = view.findViewById(R.id.wi_re);
                    viewHolder.loseParent = view.findViewById(R.id.lo);
                    viewHolder.loseText1 = view.findViewById(R.id.lo_te1);
                    viewHolder.loseText2 = view.findViewById(R.id.lo_te2);

                    view.setTag(viewHolder);
                }

                // Only the font is set on diceTicket; no text is assigned here.
                viewHolder.diceTicket.setTypeface(typeface);

                String diceTicketCode = "#" + arrayList.get(position).getDiceTicketCode();

                viewHolder.diceTicketCode.setText(diceTicketCode);
                viewHolder.diceTicketCode.setTypeface(typeface);

                float factor = getContext().getResources().getDisplayMetrics().density;

                int width = 0;
                int height = 0;

                viewHolder.numbers.removeAllViews();
                for (int i = 0; i < arrayList.get(position).getNumbers().length(); i++){
                    TextView textView = new TextView(getContext());
                    textView.setText(Integer.toString(i + 1));
                    textView.setTypeface(typeface);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                    textView.setBackgroundResource(R.drawable.round_16);
                    textView.setGravity(Gravity.CENTER);
                    width = (int) (15 * factor + 0.5f);
                    // Ticket dice are 24 dp high instead of 20 dp, so at density 2.0 each image is
                    // 48 by 48 px next to a 30 px wide label.
                    height = (int) (24 * factor + 0.5f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    if(viewHolder.numbers.getChildCount() > 0){
                        layoutParams.setMargins((int) (3 * factor + 0.5f), 0, 0, 0);
                    }
                    textView.setLayoutParams(layoutParams);
                    viewHolder.numbers.addView(textView);

                    ImageView imageView = new ImageView(getContext());
                    // A die gets its v3 image when there is no key or when it equals the key entry
                    // at the same index, and its v4 image otherwise. With key ["3","5"] and
                    // numbers ["3","2"], the first die is dice_3_v3 and the second dice_2_v4. The
                    // key must be at least as long as numbers, or key.getString throws for the
                    // extra index.
                    switch (arrayList.get(position).getNumbers().getString(i)){
                        case "1":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_1_v4 : R.drawable.dice_1_v3);
                            break;
                        case "2":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_2_v4 : R.drawable.dice_2_v3);
                            break;
                        case "3":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_3_v4 : R.drawable.dice_3_v3);
                            break;
                        case "4":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_4_v4 : R.drawable.dice_4_v3);
                            break;
                        case "5":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_5_v4 : R.drawable.dice_5_v3);
                            break;
                        case "6":
                            imageView.setImageResource(key != null && !arrayList.get(position).getNumbers().getString(i).equals(key.getString(i)) ? R.drawable.dice_6_v4 : R.drawable.dice_6_v3);
                            break;
                    }
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(height, height);
                    imageView.setLayoutParams(layoutParams1);
                    viewHolder.numbers.addView(imageView);
                }

                // All three panels are hidden before the switch so that a recycled row never keeps
                // a panel from the ticket bound to it earlier; each case then reveals one.
                viewHolder.rewardParent.setVisibility(View.GONE);
                viewHolder.winParent.setVisibility(View.GONE);
                viewHolder.loseParent.setVisibility(View.GONE);
                // Statuses 1 and 2 show the circle_5 icon with the reward panel. Statuses 3 and 4
                // use their own icons and panels. Any other value hides the icon but still shows
                // the reward panel.
                switch (Integer.parseInt(arrayList.get(position).getStatus())){
                    case 1:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(typeface);
                        // Cost type 2 selects the coin image and 3 the gem image; other values set
                        // no image.
                        switch (Integer.parseInt(arrayList.get(position).getCostType())){
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        // The amount shown is the potential payout, stake times odds: an amount of
                        // "50" with odds "2.5" gives 125.0 before Util.format.
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.status.setBackgroundResource(R.drawable.circle_5);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.rewardText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(position).getCostType())){
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                    case 3://WIN
                        viewHolder.status.setBackgroundResource(R.drawable.circle_3);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.winText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(position).getCostType())){
                            case 2:
                                viewHolder.winImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.winImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        // A win shows the ticket's own re value instead of recomputing stake times
                        // odds.
                        viewHolder.win.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
                        viewHolder.win.setTypeface(typeface);
                        viewHolder.winParent.setVisibility(View.VISIBLE);
                        break;
                    case 4://LOSE
                        viewHolder.status.setBackgroundResource(R.drawable.circle_4);
                        viewHolder.status.setVisibility(View.VISIBLE);

                        viewHolder.loseText1.setTypeface(typeface);
                        viewHolder.loseText2.setTypeface(typeface);
                        // A loss shows only its two texts, with no amount and no cost image.
                        viewHolder.loseParent.setVisibility(View.VISIBLE);
                        break;
                    default:
                        viewHolder.status.setVisibility(View.GONE);

                        viewHolder.rewardText.setTypeface(typeface);
                        switch (Integer.parseInt(arrayList.get(position).getCostType())){
                            case 2:
                                viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                                break;
                            case 3:
                                viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                                break;
                        }
                        viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount()) * Double.parseDouble(arrayList.get(position).getOdds())));
                        viewHolder.reward.setTypeface(typeface);
                        viewHolder.rewardParent.setVisibility(View.VISIBLE);
                        break;
                }
            }
            catch (Exception e){
                try {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "148", "Get View Dice Ticket List - Error: " + e.getMessage());
                }
                catch (Exception ignored){

                }
            }
            return view;
        }
        class ViewHolder{
            TextView diceTicket;
            TextView diceTicketCode;
            LinearLayout numbers;
            ImageView status;
            RelativeLayout rewardParent;
            TextView rewardText;
            ImageView rewardImage;
            TextView reward;
            RelativeLayout winParent;
            TextView winText;
            ImageView winImage;
            TextView win;
            RelativeLayout loseParent;
            TextView loseText1;
            TextView loseText2;
        }
    }

    /**
     * Plain holder for one ticket, built in DiceListAdapter.getView from the dts entries. All
     * numeric values stay strings and are parsed only when the row is drawn, and odds is copied
     * from the round rather than read from the ticket JSON.
     */
    class DiceTicketListItem {
        private String diceTicketId;
        private String diceTicketCode;
        private JSONArray numbers;
        private String costType;
        private String amount;
        private String score;
        private String reward;
        private String status;
        private String odds;

        DiceTicketListItem(String diceTicketId, String diceTicketCode, JSONArray numbers, String costType, String amount, String score, String reward, String status, String odds){
            this.diceTicketId = diceTicketId;
            this.diceTicketCode = diceTicketCode;
            this.numbers = numbers;
            this.costType = costType;
            this.amount = amount;
            this.score = score;
            this.reward = reward;
            this.status = status;
            this.odds = odds;
        }

        public String getDiceTicketId(){
            return diceTicketId;
        }

        public String getDiceTicketCode(){
            return diceTicketCode;
        }

        public JSONArray getNumbers(){
            return numbers;
        }

        public String getCostType(){
            return costType;
        }

        public String getAmount(){
            return amount;
        }

        public String getScore(){
            return score;
        }

        public String getReward(){
            return reward;
        }

        public String getStatus(){
            return status;
        }

        public String getOdds(){
            return odds;
        }
    }
}
