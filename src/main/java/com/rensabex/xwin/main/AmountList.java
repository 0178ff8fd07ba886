/*
 * Shows a paged grid of coin and gem offers fetched from the server, where the fragment argument
 * "ty" picks the list and "f" decides whether it loads at once. update(String) takes the loading
 * guard, places the progress bar and calls get(String), whose callbacks parse the JSON rows into
 * AmountListItem objects, fill AmountListAdapter and release the guard. The adapter draws each row
 * by its "ty" code and sends taps to other fragments or to the two swap requests. One lazily built
 * Volley queue serves the fragment and the adapter, and onStop cancels and drops it. For "ty" "5"
 * a separate request fills a balance summary.
 */
package com.rensabex.xwin.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.agent.AgentTab;
import com.rensabex.xwin.user.Feedback;
import com.rensabex.xwin.user.Review;
import com.rensabex.xwin.user.WatchAdvertise;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding one list of offers; its kind comes from the "ty" argument, and the same
 * instance reloads whenever its menu turns visible while the list is empty.
 */
public class AmountList extends Fragment
{
    /**
     * Root view kept so the balance callback in get() can still reach the summary views after
     * onViewCreated has returned.
     */
    private View view;
    /**
     * Copy of the "f" argument, "0" when absent; only "1" starts a load from onViewCreated itself.
     */
    private String flag;
    /**
     * Copy of the "ty" argument; it is sent to the server as the list kind and also decides paging
     * on scroll ("2" and "4"), the balance summary ("5") and the track label.
     */
    private String type;
    private CustomGridView gridView;
    private AmountListAdapter adapter;
    private AVLoadingIndicatorView progressBar;
    /**
     * Serves both as the empty-state message (error, network or no-case text) and as the control
     * that reloads from page one.
     */
    private Button retry;
    /**
     * Built on first use by whichever request needs it, shared with the adapter's swap requests,
     * and set back to null in onStop so the next request builds a new one.
     */
    private RequestQueue requestQueue = null;
    /**
     * Last page number loaded, as a decimal string; it stays null until a response brings at least
     * one row, and only a reload with flag "1" can run before that.
     */
    private String pageNumber;
    /**
     * Guard that lets one list request run at a time; update sets it and only the two callbacks of
     * get(String) and onStop clear it.
     */
    private boolean loading = false;

    /**
     * Inflates the list layout with attachToRoot false, since the fragment manager attaches the
     * returned view itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
    {
        return inflater.inflate(R.layout.amount_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must be stored before get() is called below, because get()'s response callback looks up
        // the summary views through this field.
        this.view = view;

        try
        {
            Bundle bundle = getArguments();

            // A missing "f" key falls back to "0", so the list waits for setMenuVisibility or the
            // retry button; a missing bundle throws here and ends in the catch below.
            flag = bundle.containsKey("f") ? bundle.getString("f") : "0";
            type = bundle.getString("ty");

            // Only list kind "5" also requests the balance summary; this call doesn't use the
            // adapter, so it can run before the adapter exists.
            if (type.equals("5"))
            {
                get();
            }

            // The adapter starts on an empty list that later addAll calls fill; adapter.getCount()
            // == 0 is what the rest of the class reads as "nothing loaded yet".
            adapter = new AmountListAdapter(getContext(), new ArrayList<AmountListItem>());
            gridView = view.findViewById(R.id.li);
            gridView.setInteractive(true);
            gridView.setAdapter(adapter);

            // Only kinds "2" and "4" page on scroll; other kinds load page one and never ask for
            // more.
            if (type.equals("2") || type.equals("4"))
            {
                gridView.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener()
                {
                    public void onScrollBottom()
                    {
                        // Flag "0" asks for the page after pageNumber and puts the progress bar at
                        // the bottom of the list.
                        update("0");
                    }
                });
            }

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);

            // The retry button always reloads from page one, whether it shows an error or the
            // no-case text.
            retry.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    update("1");
                }
            });

            // With flag "0" nothing is fetched here; the first load then comes from
            // setMenuVisibility or from the retry button.
            if (flag.equals("1"))
            {
                update("1");
            }
        }
        catch (Exception e)
        {
            // Any failure during setup, including a missing bundle or "ty" argument, lands here: a
            // centered error toast is shown and the message is recorded through DBHelper with code
            // "71".
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "71", "Error: " + e.getMessage());
            }
            catch (Exception ee) {}
        }
    }

    /**
     * Loads the list when the fragment's menu becomes visible and nothing is shown yet; a list
     * that already holds rows is left as it is.
     */
    public void setMenuVisibility(boolean visible)
    {
        super.setMenuVisibility(visible);

        if (visible)
        {
            try
            {
                // A null adapter means onViewCreated hasn't run yet, so the load is posted 100 ms
                // later on the main thread instead of running now.
                if (adapter == null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            update("1");
                        }
                    }, 100);
                }
                else if (adapter.getCount() == 0)
                {
                    // An empty adapter covers a first display and a previous load that failed or
                    // returned no rows; update itself ignores the call while another load is
                    // running.
                    update("1");
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Stops every request in flight when the fragment stops, so no callback runs against the
     * stopped views.
     */
    public void onStop()
    {
        super.onStop();

        try
        {
            if (requestQueue != null)
            {
                // The filter accepts every request, so list, balance and swap requests queued by
                // this fragment or its adapter are all cancelled.
                requestQueue.cancelAll(new RequestQueue.RequestFilter()
                {
                    public boolean apply(Request<?> request)
                    {
                        return true;
                    }
                });
                // Dropping the queue makes the next request build a new one, and resetting loading
                // lets the next update run, since cancelled requests deliver no callback to reset
                // it.
                requestQueue = null;
                loading = false;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Requests the account totals for the summary section; on a response it formats two values and
     * makes the section visible, while any failure leaves the section as it is.
     */
    private void get()
    {
        try
        {
            final JSONObject jsonObject = new JSONObject();
            // The operation code "12" and the app's version code and version name form the JSON
            // object that getParams below turns into the POST form through Network.getParameters.
            jsonObject.put("on", "12");
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            jsonObject.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>()
            {
                public void onResponse(String response)
                {
                    try
                    {
                        // A reply is accepted only if it isn't null by Util.isNull, contains no
                        // "DOCTYPE" (an HTML page) and isn't the bare string "0"; anything else
                        // leaves the summary untouched.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                        {
                            JSONObject jsonObj = new JSONObject(response.trim());
                            Typeface fontBebasNeue = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
                            Typeface fontAller_RG = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            TextView userText = view.findViewById(R.id.ust);
                            userText.setTypeface(fontAller_RG);

                            TextView userReservedAmount = view.findViewById(R.id.us_amt);
                            userReservedAmount.setTypeface(fontBebasNeue);

                            TextView userReservedTotalAmount = view.findViewById(R.id.us_am);
                            // The reserved figure shows "reco" on its own; getDouble throws
                            // JSONException if the key is missing, and the catch below then
                            // records the error.
                            userReservedTotalAmount.setText(Util.format(jsonObj.getDouble("reco")));
                            userReservedTotalAmount.setTypeface(fontBebasNeue);

                            TextView totalAmount = view.findViewById(R.id.us_tamt);
                            totalAmount.setTypeface(fontBebasNeue);

                            TextView userTotalAmount = view.findViewById(R.id.us_tam);
                            // The total shown is "acco" plus "reco": for example acco 10 and reco
                            // 5 show the reserved figure 5 and the total 15, as formatted by
                            // Util.format.
                            userTotalAmount.setText(Util.format(jsonObj.getDouble("acco") + jsonObj.getDouble("reco")));
                            userTotalAmount.setTypeface(fontBebasNeue);

                            // The section becomes visible only after every field is filled, so a
                            // parse error part way through leaves it unchanged.
                            view.findViewById(R.id.us).setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Get - Error: " + e.getMessage());
                        }
                        catch (Exception ee) {}
                    }
                }
            }, new Response.ErrorListener()
            {
                // Network or server errors are ignored here, so the summary stays as it was.
                public void onErrorResponse(VolleyError error) {}
            })
            {
                // Volley calls getParams when it builds the POST body; the parameters come from
                // the JSON object built above.
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };

            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // Initial timeout 0 ms, maximum retries -1 and multiplier 1.0 leave no retry attempt,
            // so a failed request goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            try
            {
                new DBHelper(getContext()).addTrack(getContext(), "71", "Get - Error: " + e.getMessage());
            }
            catch (Exception ee) {}
        }
    }

    /**
     * Starts a list load unless one is already running; flag "1" reloads from page one and flag
     * "0" fetches the next page, and the flag also decides where the progress bar sits.
     */
    private void update(final String flag)
    {
        try
        {
            // A call made while loading is true does nothing, so repeated scroll-to-bottom events
            // or taps don't send duplicate page requests.
            if (!loading)
            {
                loading = true;

                // The bar is moved only when rows already exist; with an empty list it keeps the
                // position given by the layout.
                if (adapter.getCount() > 0)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                    // For a reload the bar goes to the top with a 20 px top margin; removing the
                    // opposite rule first keeps top and bottom alignment from both being set at
                    // once.
                    if (flag.equals("1"))
                    {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.setMargins(0, 20, 0, 0);
                    }
                    else
                    {
                        // For a next-page load the bar sits at the bottom with a 20 px bottom
                        // margin, where the new rows will appear.
                        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 20);
                    }

                    progressBar.setLayoutParams(params);
                }

                progressBar.setVisibility(View.VISIBLE);
                // The retry button is hidden while loading; the callbacks of get(String) show it
                // again when the list is still empty.
                retry.setVisibility(View.GONE);
                // The request is posted 100 ms later on the main thread rather than sent at once,
                // after the progress bar has been made visible.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        get(flag);
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "71", "Error: " + e.getMessage());
            }
            catch (Exception ee) {}
        }
    }

    /**
     * Requests one page of offers for the list kind, turns the JSON array into items and either
     * replaces the list (flag "1") or appends to it (flag "0"); both callbacks end by hiding the
     * progress bar and clearing loading.
     */
    private void get(final String flag)
    {
        try
        {
            // Flag "0" continues from the stored pageNumber, which is null until one load has
            // succeeded; Integer.parseInt then throws and the catch at the end shows the error
            // toast.
            String currentPage = pageNumber;

            if (flag.equals("1"))
            {
                currentPage = "0";
            }

            // The requested page is one past the current one: a reload asks for "1", and with
            // pageNumber "2" the next-page load asks for "3".
            final String nextPage = Integer.toString(Integer.parseInt(currentPage) + 1);

            final JSONObject jsonObject = new JSONObject();
            // The operation code "11", the list kind, the requested page and the app's version
            // code are sent as the request parameters.
            jsonObject.put("on", "11");
            jsonObject.put("ty", type);
            jsonObject.put("pn", nextPage);
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>()
            {
                public void onResponse(String response)
                {
                    try
                    {
                        // data stays null when the reply is rejected, empty when a valid array
                        // holds no known rows, and non-empty otherwise; these three states drive
                        // the branches after the loop.
                        ArrayList<AmountListItem> data = null;

                        // The same acceptance test as in get(): null, an HTML page containing
                        // "DOCTYPE" or a bare "0" counts as an error reply.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0"))
                        {
                            JSONArray jsonArr = new JSONArray(response.trim());
                            data = new ArrayList<>();
                            // firstFlag marks the first "2" or "6" row in this reply, so that row
                            // can show the header text; it starts again at "1" for every page.
                            String firstFlag = "1";

                            for (int i = 0; i < jsonArr.length(); i++)
                            {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                AmountListItem item = null;

                                // Each row's "ty" picks which keys are read; a "ty" not listed
                                // below leaves item null and the row is skipped.
                                switch (jsonObj.getString("ty"))
                                {
                                    case "1"://Watch Advertise
                                        // Rows of kind "1", "4" and "5" read "co", "mco", "ge" and
                                        // "mge" only if present, using "" otherwise, and always
                                        // need "st"; amount, cost and currency fields stay null.
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", jsonObj.has("mco") ? jsonObj.getString("mco") : "", jsonObj.has("ge") ? jsonObj.getString("ge") : "", jsonObj.has("mge") ? jsonObj.getString("mge") : "", null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "2"://Get Coin
                                        // This local flag is scoped to the switch block and hides
                                        // the method's flag parameter only inside it; the
                                        // flag.equals("1") check after the loop reads the
                                        // parameter.
                                        String flag = firstFlag;

                                        // A first "2" row at index 0 gets "0", so the header shows
                                        // only when such a row follows other rows: in [1, 2, 2]
                                        // the row at index 1 gets "1" and the one at index 2 gets
                                        // "0"; in [2, 2] neither gets "1".
                                        if (i == 0)
                                        {
                                            flag = "0";
                                        }

                                        // Kind "2" rows need every key read here; a missing key
                                        // throws JSONException, which aborts the whole page and
                                        // lands in the catch below with the list unchanged.
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.getString("co"), null, null, null, jsonObj.getString("am"), jsonObj.getString("amd"), jsonObj.getString("am_co"), jsonObj.getString("am_cod"), jsonObj.getString("cu"), jsonObj.getString("cus"), jsonObj.getString("cud"), jsonObj.getString("cuds"), jsonObj.getString("st"), flag);
                                        // After the first "2" row every later "2" or "6" row in
                                        // this reply gets flag "0".
                                        firstFlag = "0";
                                        break;
                                    case "3"://Swap Gem To Coin
                                        // A gem-to-coin swap row keeps its coin value, its "am"
                                        // amount and its "am_co" cost, plus status; the remaining
                                        // fields are null.
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.getString("co"), null, null, null, jsonObj.getString("am"), null, jsonObj.getString("am_co"), null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "4"://Review
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", jsonObj.has("mco") ? jsonObj.getString("mco") : "", jsonObj.has("ge") ? jsonObj.getString("ge") : "", jsonObj.has("mge") ? jsonObj.getString("mge") : "", null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "5"://Feedback
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", jsonObj.has("mco") ? jsonObj.getString("mco") : "", jsonObj.has("ge") ? jsonObj.getString("ge") : "", jsonObj.has("mge") ? jsonObj.getString("mge") : "", null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "6"://Get Gem
                                        // Same header rule as for kind "2", and the two kinds
                                        // share firstFlag, so only the first row of either kind in
                                        // a reply can get "1".
                                        String flag1 = firstFlag;

                                        if (i == 0)
                                        {
                                            flag1 = "0";
                                        }

                                        // A gem purchase row stores its gem count where a coin
                                        // purchase row stores its coin, with the same price and
                                        // currency keys.
                                        item = new AmountListItem(jsonObj.getString("ty"), null, null, jsonObj.getString("ge"), null, jsonObj.getString("am"), jsonObj.getString("amd"), jsonObj.getString("am_co"), jsonObj.getString("am_cod"), jsonObj.getString("cu"), jsonObj.getString("cus"), jsonObj.getString("cud"), jsonObj.getString("cuds"), jsonObj.getString("st"), flag1);
                                        firstFlag = "0";
                                        break;
                                    case "7"://Agent Code
                                        // Kinds "7", "8" and "9" keep only optional "co" and "ge"
                                        // (defaulting to "") and status; they carry no maximum
                                        // values.
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", null, jsonObj.has("ge") ? jsonObj.getString("ge") : "", null, null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "8"://Agent Add
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", null, jsonObj.has("ge") ? jsonObj.getString("ge") : "", null, null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "9"://Agent
                                        item = new AmountListItem(jsonObj.getString("ty"), jsonObj.has("co") ? jsonObj.getString("co") : "", null, jsonObj.has("ge") ? jsonObj.getString("ge") : "", null, null, null, null, null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                    case "10"://Swap Coin To Gem
                                        // A coin-to-gem swap row mirrors kind "3" with the gem
                                        // value in place of the coin.
                                        item = new AmountListItem(jsonObj.getString("ty"), null, null, jsonObj.getString("ge"), null, jsonObj.getString("am"), null, jsonObj.getString("am_co"), null, null, null, null, null, jsonObj.getString("st"), "0");
                                        break;
                                }

                                // Rows with an unknown "ty" are dropped here, so an array made
                                // only of such rows ends up as an empty list.
                                if (item != null)
                                {
                                    data.add(item);
                                }
                            }
                        }

                        // A rejected reply: the message depends on connectivity, and it replaces
                        // the retry text when the list is empty or goes to a toast when rows are
                        // already shown, keeping those rows.
                        if (data == null)//ERROR
                        {
                            // Network.isOnline decides between the network message and the server
                            // message; the same test picks the label recorded below.
                            int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                            if (adapter.getCount() == 0)
                            {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }

                            // The recorded label is checked again at this point, separately from
                            // the message chosen above.
                            new DBHelper(getContext()).addTrack(getContext(), "71", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                        }
                        else if (data.size() == 0)//NO CASE
                        {
                            // An empty first page shows the no-case text on the retry button,
                            // which still reloads from page one when tapped; a later empty page
                            // only means there are no more pages.
                            if (adapter.getCount() == 0)
                            {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "No Case");
                            }
                            else
                            {
                                // Reaching the end leaves pageNumber unchanged, so the next scroll
                                // to the bottom asks for the same page again.
                                retry.setVisibility(View.GONE);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "No More");
                            }
                        }
                        else
                        {
                            // A reload clears the old rows only now that new rows have arrived, so
                            // a failed reload leaves the previous list on screen.
                            if (flag.equals("1"))
                            {
                                adapter.clear();
                            }

                            // pageNumber advances only on a page that brought rows, so errors and
                            // empty pages never skip a page.
                            pageNumber = nextPage;
                            adapter.addAll(data);
                            adapter.notifyDataSetChanged();
                            retry.setVisibility(View.GONE);

                            // Kind "2" is recorded with its page number, kinds "3" and "4" with
                            // fixed labels, and every other kind falls under the last label.
                            new DBHelper(getContext()).addTrack(getContext(), "71", type.equals("2") ? "Get Coin - Page " + pageNumber : (type.equals("3") ? "Gem To Coin" : (type.equals("4") ? "Get Gem" : "Coin To Gem")));

                            // From page 2 on, kinds "2" and "4" scroll one row past the last
                            // visible position, bringing the first appended row into view.
                            if ((type.equals("2") || type.equals("4")) && Integer.parseInt(pageNumber) > 1)
                            {
                                gridView.smoothScrollToPosition(gridView.getLastVisiblePosition() + 1);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors, including a malformed row or a reply that isn't a JSON
                        // array, get the same handling as a rejected reply but record the
                        // exception text.
                        try
                        {
                            int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                            if (adapter.getCount() == 0)
                            {
                                retry.setText(message);
                                retry.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                retry.setVisibility(View.GONE);
                            }

                            new DBHelper(getContext()).addTrack(getContext(), "71", "Error: " + e.getMessage());
                        }
                        catch (Exception ee) {}
                    }

                    // These two steps sit outside the try so they run on every path through
                    // onResponse; without them later update calls would stay blocked.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener()
            {
                // Transport and HTTP errors show the same network or server message as a rejected
                // reply, then release the progress bar and the loading guard.
                public void onErrorResponse(VolleyError error)
                {
                    try
                    {
                        int message = !Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server;

                        if (adapter.getCount() == 0)
                        {
                            retry.setText(message);
                            retry.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            retry.setVisibility(View.GONE);
                        }

                        new DBHelper(getContext()).addTrack(getContext(), "71", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Error: " + e.getMessage());
                        }
                        catch (Exception ee) {}
                   }

                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            })
            {
                // The POST form is built from the JSON object only when Volley prepares the body,
                // after the request has been queued.
                protected Map<String, String> getParams()
                {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };

            // The queue may have been dropped by onStop or never built; it is created here on
            // demand.
            if (requestQueue == null)
            {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            // As in get(), no retries are made, so each page load is a single attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            // Failures while building or queueing the request, such as the null pageNumber case,
            // show a toast; loading isn't cleared on this path.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "71", "Error: " + e.getMessage());
            }
            catch (Exception ee) {}
        }
    }

    /**
     * Binds AmountListItem rows to two row layouts and handles the row buttons, including the
     * confirm-then-post flow of the two swap kinds, which share the fragment's request queue.
     */
    class AmountListAdapter extends ArrayAdapter<AmountListItem>
    {
        /**
         * Same list instance passed to the ArrayAdapter constructor, so clear and addAll on the
         * adapter change what getView reads by position.
         */
        private ArrayList<AmountListItem> arrayList;
        private LayoutInflater layoutInflater;
        /**
         * Holds the most recent loading dialog; the swap response callbacks dismiss whichever
         * dialog this field holds when they run.
         */
        private Dialog dialog;
        /**
         * One typeface loaded once in the constructor and applied to the row texts in every
         * getView call.
         */
        private Typeface typeface;

        /**
         * Passes 0 as the layout resource because getView inflates its own row layouts and never
         * relies on the ArrayAdapter default view.
         */
        AmountListAdapter(Context context, ArrayList<AmountListItem> arrayList)
        {
            super(context, 0, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Builds a row from scratch on each call: the layout is chosen by kind, the first amount
         * and the button state are set, then a per-kind switch fills the texts; any exception is
         * recorded and the view built so far is returned.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                // Purchase kinds "2" and "6" use the second row layout and all other kinds the
                // first; convertView is always replaced by a new inflation.
                switch (arrayList.get(position).getType())
                {
                    case "2"://Get Coin
                    case "6"://Get Gem
                        convertView = layoutInflater.inflate(R.layout.amount_list_item2, null);
                        break;
                    default:
                        convertView = layoutInflater.inflate(R.layout.amount_list_item1, null);
                        break;
                }

                // The holder is filled for this call only and captured by the click listener
                // below, which reads its button.
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.adsImage = convertView.findViewById(R.id.ads);
                viewHolder.text1 = convertView.findViewById(R.id.te1);
                viewHolder.amountImage1 = convertView.findViewById(R.id.ami1);
                viewHolder.amount1 = convertView.findViewById(R.id.am1);
                viewHolder.button = convertView.findViewById(R.id.bu);
                viewHolder.amountImage2 = convertView.findViewById(R.id.ami2);
                viewHolder.amount2 = convertView.findViewById(R.id.am2);
                viewHolder.text2 = convertView.findViewById(R.id.te2);
                viewHolder.description = convertView.findViewById(R.id.de);

                // Kinds "1", "4", "5", "7", "8" and "9" show the coin if present, otherwise the
                // gem, otherwise nothing; "6" and "10" always show the gem; any other kind, in
                // practice "2" and "3", shows the coin.
                switch (arrayList.get(position).getType())
                {
                    case "1":
                    case "4":
                    case "5":
                    case "7":
                    case "8":
                    case "9":
                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.amountImage1.setImageResource(R.drawable.coin_v1);
                            // A value containing "-" is shown exactly as received; other values
                            // are parsed as a double and passed through Util.format, so a
                            // non-numeric value throws and ends the binding in the catch at the
                            // end.
                            viewHolder.amount1.setText(arrayList.get(position).getCoin().contains("-") ? arrayList.get(position).getCoin() : Util.format(Double.parseDouble(arrayList.get(position).getCoin())));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.amountImage1.setImageResource(R.drawable.gem_v1);
                            viewHolder.amount1.setText(arrayList.get(position).getGem().contains("-") ? arrayList.get(position).getGem() : Util.format(Double.parseDouble(arrayList.get(position).getGem())));
                        }
                        break;
                    case "6":
                    case "10":
                        viewHolder.amountImage1.setImageResource(R.drawable.gem_v1);
                        // Kinds "6" and "10" always carry a gem value, since their parsing calls
                        // getString("ge"), which throws when the key is missing.
                        viewHolder.amount1.setText(arrayList.get(position).getGem().contains("-") ? arrayList.get(position).getGem() : Util.format(Double.parseDouble(arrayList.get(position).getGem())));
                        break;
                    default:
                        viewHolder.amountImage1.setImageResource(R.drawable.coin_v1);
                        viewHolder.amount1.setText(arrayList.get(position).getCoin().contains("-") ? arrayList.get(position).getCoin() : Util.format(Double.parseDouble(arrayList.get(position).getCoin())));
                        break;
                }

                viewHolder.amount1.setTypeface(typeface);
                // Status "1" gives the darker #292929 background and a click handler; any other
                // status gives #666666 and no handler.
                viewHolder.button.setBackgroundColor(Color.parseColor(arrayList.get(position).getStatus().equals("1") ? "#292929" : "#666666"));

                if (arrayList.get(position).getStatus().equals("1"))
                {
                    viewHolder.button.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            try
                            {
                                // The tap is dispatched on the row's kind; each navigation branch
                                // replaces the R.id.fl container, adds the step to the back stack
                                // and records the click.
                                switch (arrayList.get(position).getType())
                                {
                                    case "1"://Watch Advertise
                                        WatchAdvertise watchAdvertise = new WatchAdvertise();
                                        // commitAllowingStateLoss lets the transaction go through
                                        // even if the activity state has already been saved, where
                                        // commit would throw.
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, watchAdvertise).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Watch Advertise");
                                        break;
                                    case "2"://Get Coin
                                        Bundle bundle = new Bundle();
                                        // The web view is given a path whose ty=1 marks a coin
                                        // purchase, with the row's coin value appended; the back
                                        // stack entry is named "Gateway".
                                        bundle.putString("url", "/ga/?ty=1&co=" + arrayList.get(position).getCoin());
                                        SiteWebView siteWebView = new SiteWebView();
                                        siteWebView.setArguments(bundle);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView).addToBackStack("Gateway").commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Get Coin " + arrayList.get(position).getCoin());
                                        break;
                                    case "3"://Swap Gem To Coin
                                        // A swap asks for confirmation first; only the positive
                                        // button goes on to post the request.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.convertGemToCoinMessage))
                                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialogInterface, int which)
                                                    {
                                                        try
                                                        {
                                                            // The confirmation dialog is dismissed before the
                                                            // loading dialog appears.
                                                            dialogInterface.dismiss();

                                                            // A disabled button means a swap from this row is
                                                            // already running, so a second confirmation sends
                                                            // nothing; the button is enabled again in every
                                                            // outcome of the request.
                                                            if (viewHolder.button.isEnabled())
                                                            {
                                                                viewHolder.button.setEnabled(false);
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin");
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                                builder.setView(layoutInflater.inflate(R.layout.loading, null));
                                                                // The non-cancelable loading dialog is stored in the
                                                                // adapter field so the response callback in
                                                                // convertGemToCoin can dismiss it.
                                                                dialog = builder.create();
                                                                dialog.setCancelable(false);
                                                                dialog.show();

                                                                // Offline is checked after the dialog is shown, so
                                                                // this path must re-enable the button and dismiss
                                                                // the dialog before returning without a request.
                                                                if (!Network.isOnline(getContext()))
                                                                {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    viewHolder.button.setEnabled(true);
                                                                    dialog.dismiss();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error Network");

                                                                    return;
                                                                }

                                                                // The row's coin value is what gets posted as "co";
                                                                // the gem amount shown in the row isn't sent.
                                                                convertGemToCoin(arrayList.get(position).getCoin(), viewHolder.button);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            try
                                                            {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                viewHolder.button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error: " + e.getMessage());
                                                            }
                                                            catch (Exception ee) {}
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                                                {
                                                    // Cancel closes the dialog and records the choice;
                                                    // the button was never disabled, so nothing else
                                                    // needs undoing.
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        try
                                                        {
                                                            dialog.cancel();
                                                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Cancel");
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            try
                                                            {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Cancel - Error: " + e.getMessage());
                                                            }
                                                            catch (Exception ee) {}
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                    case "6"://Get Gem
                                        SiteWebView siteWebView1 = new SiteWebView();
                                        Bundle bundle1 = new Bundle();
                                        // Same as the coin purchase but with ty=2 and the row's
                                        // gem value in the path.
                                        bundle1.putString("url", "/ga/?ty=2&co=" + arrayList.get(position).getGem());
                                        siteWebView1.setArguments(bundle1);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, siteWebView1).addToBackStack("Gateway").commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Get Gem " + arrayList.get(position).getGem());
                                        break;
                                    case "4"://Review
                                        Review review = new Review();
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, review).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Review");
                                        break;
                                    case "5"://Feedback
                                        Feedback feedback = new Feedback();
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, feedback).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Feedback");
                                        break;
                                    case "7"://Agent Code
                                        Bundle bundle2 = new Bundle();
                                        // Kind "7" opens AgentTab with "ty" "1"; kinds "8" and "9"
                                        // below both pass "2".
                                        bundle2.putString("ty", "1");
                                        AgentTab agentTab = new AgentTab();
                                        agentTab.setArguments(bundle2);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, agentTab).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Agent Code");
                                        break;
                                    case "8"://Agent Add
                                        Bundle bundle3 = new Bundle();
                                        bundle3.putString("ty", "2");
                                        AgentTab agentTab1 = new AgentTab();
                                        agentTab1.setArguments(bundle3);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, agentTab1).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Agent Add");
                                        break;
                                    case "9"://Agent
                                        Bundle bundle5 = new Bundle();
                                        bundle5.putString("ty", "2");
                                        AgentTab agentTab3 = new AgentTab();
                                        agentTab3.setArguments(bundle5);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, agentTab3).addToBackStack(null).commitAllowingStateLoss();
                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Click Agent");
                                        break;
                                    case "10"://Swap Coin To Gem
                                        // Mirrors the gem-to-coin flow; the only differences are
                                        // the message, the track labels and posting the row's gem
                                        // value through convertCoinToGem.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(getResources().getString(R.string.convertCoinToGemMessage))
                                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialogInterface, int which)
                                                    {
                                                        try
                                                        {
                                                            dialogInterface.dismiss();

                                                            if (viewHolder.button.isEnabled())
                                                            {
                                                                viewHolder.button.setEnabled(false);
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem");
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
                                                                builder.setView(layoutInflater.inflate(R.layout.loading, null));
                                                                dialog = builder.create();
                                                                dialog.setCancelable(false);
                                                                dialog.show();

                                                                if (!Network.isOnline(getContext()))
                                                                {
                                                                    Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
                                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    viewHolder.button.setEnabled(true);
                                                                    dialog.dismiss();
                                                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error Network");

                                                                    return;
                                                                }

                                                                // The row's gem value is what gets posted as "ge".
                                                                convertCoinToGem(arrayList.get(position).getGem(), viewHolder.button);
                                                            }
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            try
                                                            {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                viewHolder.button.setEnabled(true);
                                                                dialog.dismiss();
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error: " + e.getMessage());
                                                            }
                                                            catch (Exception ee) {}
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        try
                                                        {
                                                            dialog.cancel();
                                                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Cancel");
                                                        }
                                                        catch (Exception e)
                                                        {
                                                            try
                                                            {
                                                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                                toast.getView().setBackgroundResource(R.drawable.toast);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Cancel - Error: " + e.getMessage());
                                                            }
                                                            catch (Exception ee) {}
                                                        }
                                                    }
                                                })
                                                .show();
                                        break;
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure while handling a tap, such as a detached fragment
                                // returning a null activity, ends in a toast and a "Get View"
                                // track entry.
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Get View - Error: " + e.getMessage());
                                }
                                catch (Exception ee) {}
                            }
                        }
                    });
                }
                else
                {
                    // Clearing the listener keeps a row whose status isn't "1" from reacting to
                    // taps.
                    viewHolder.button.setOnClickListener(null);
                }

                // Fills the text views per kind; each branch hides the ad image and sets the
                // header, second amount, button text and description visibility for its kind.
                switch (arrayList.get(position).getType())
                {
                    case "1"://Watch Advertise
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        // The label is wrapped in a white font tag and rendered with
                        // Html.fromHtml.
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.watchAds) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                            // The "coinValue" placeholder in the string is replaced by the
                            // formatted maximum coin in a yellow font tag; Review rows below use
                            // the plain coin value instead.
                            viewHolder.description.setText(Html.fromHtml(getResources().getString(R.string.watchAdvertiseText21).replaceAll("coinValue", "<font color='#FFCC00'>" + Util.format(Double.parseDouble(arrayList.get(position).getMaxCoin())) + "</font>")));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                            viewHolder.description.setText(Html.fromHtml(getResources().getString(R.string.watchAdvertiseText22).replaceAll("gemValue", "<font color='#FFCC00'>" + Util.format(Double.parseDouble(arrayList.get(position).getMaxGem())) + "</font>")));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                            viewHolder.description.setText("");
                        }

                        // Watch-ad rows compute the description but always hide it; kind "4" is
                        // the only kind that makes the description visible.
                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "2"://Get Coin
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setText(getResources().getString(R.string.getCoinText));
                        // The header appears only on the row whose flag is "1", the first purchase
                        // row of a reply that isn't at index 0.
                        viewHolder.text1.setVisibility(arrayList.get(position).getFlag().equals("1") ? View.VISIBLE : View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        // The price shown comes from Util.getAmount with the default cost, default
                        // currency and default symbol, rendered as HTML; the non-default cost and
                        // currency fields aren't read here.
                        viewHolder.amount2.setText(Html.fromHtml(Util.getAmount(arrayList.get(position).getCostDefault(), arrayList.get(position).getCurrencyDefault(), arrayList.get(position).getCurrencyDefaultSymbol())));
                        viewHolder.text2.setText(getResources().getString(R.string.getNow));

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "3"://Swap Gem To Coin
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        // A gem-to-coin row pairs the coin in the first amount with the gem icon
                        // and the "am" amount in the second.
                        viewHolder.amountImage2.setImageResource(R.drawable.gem_v1);
                        viewHolder.amountImage2.setVisibility(View.VISIBLE);
                        // The amount must parse as a double, since kinds "3" and "10" always read
                        // "am" when parsed.
                        viewHolder.amount2.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        viewHolder.text2.setText(getResources().getString(R.string.getNow));

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "6"://Get Gem
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setText(getResources().getString(R.string.getGemText));
                        viewHolder.text1.setVisibility(arrayList.get(position).getFlag().equals("1") ? View.VISIBLE : View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml(Util.getAmount(arrayList.get(position).getCostDefault(), arrayList.get(position).getCurrencyDefault(), arrayList.get(position).getCurrencyDefaultSymbol())));
                        viewHolder.text2.setText(getResources().getString(R.string.getNow));

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "4"://Review
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.rateUs) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                            // Review rows use the row's own coin or gem value in the placeholder
                            // rather than the maximum fields.
                            viewHolder.description.setText(Html.fromHtml(getResources().getString(R.string.reviewText11).replaceAll("coinValue", "<font color='#FFCC00'>" + Util.format(Double.parseDouble(arrayList.get(position).getCoin())) + "</font>")));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                            viewHolder.description.setText(Html.fromHtml(getResources().getString(R.string.reviewText12).replaceAll("gemValue", "<font color='#FFCC00'>" + Util.format(Double.parseDouble(arrayList.get(position).getGem())) + "</font>")));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                            viewHolder.description.setText("");
                        }

                        viewHolder.description.setVisibility(View.VISIBLE);
                        break;
                    case "5": //Feedback
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.sendFeedback) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                            // Clearing the description only matters if it is shown later; Feedback
                            // rows keep it hidden.
                            viewHolder.description.setText("");
                        }

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "7"://Agent Code
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.enterPCode) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                        }

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "8"://Agent Add
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.sharePCode) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                        }

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "9"://Agent
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        viewHolder.amountImage2.setVisibility(View.GONE);
                        viewHolder.amount2.setText(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.sharePCode) + "</font>"));

                        if (!Util.isNull(arrayList.get(position).getCoin()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeCoin));
                        }
                        else if (!Util.isNull(arrayList.get(position).getGem()))
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFreeGem));
                        }
                        else
                        {
                            viewHolder.text2.setText(getResources().getString(R.string.getFree));
                        }

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                    case "10"://Swap Coin To Gem
                        viewHolder.adsImage.setVisibility(View.GONE);
                        viewHolder.text1.setVisibility(View.GONE);
                        // A coin-to-gem row reverses kind "3": the gem goes in the first amount
                        // and the coin icon sits next to the "am" amount.
                        viewHolder.amountImage2.setImageResource(R.drawable.coin_v1);
                        viewHolder.amountImage2.setVisibility(View.VISIBLE);
                        viewHolder.amount2.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                        viewHolder.text2.setText(getResources().getString(R.string.getNow));

                        viewHolder.description.setVisibility(View.GONE);
                        break;
                }

                // The typeface is set after the switch, so every kind gets it, including kinds
                // that hid some of these views.
                viewHolder.text1.setTypeface(typeface);
                viewHolder.amount2.setTypeface(typeface);
                viewHolder.text2.setTypeface(typeface);
                viewHolder.description.setTypeface(typeface);
            }
            catch (Exception e)
            {
                // A binding error is recorded and the row is returned as far as it was filled;
                // there is no user-facing message here.
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "71", "Get View - Error: " + e.getMessage());
                }
                catch (Exception ee) {}
            }

            return convertView;
        }

        /**
         * Posts a gem-to-coin swap for the given coin value and reacts to the server's plain-text
         * code; every outcome re-enables the passed button.
         */
        private void convertGemToCoin(final String coin, final RelativeLayout button)
        {
            try
            {
                final JSONObject jsonObject = new JSONObject();
                // The operation code "12" and the coin value form the parameters; the same code
                // sent to the other endpoint in get() is a separate operation.
                jsonObject.put("on", "12");
                jsonObject.put("co", coin);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The loading dialog is closed first, so every reply code leaves the
                            // screen free of it.
                            dialog.dismiss();

                            // "1" means success and "3" the named gem shortage; the default label
                            // sits between them in the source, but Java matches cases by value, so
                            // "3" still reaches its own case.
                            switch (response.trim())
                            {
                                case "1"://OK
                                    // After success the button is enabled again, so the same row
                                    // can start another swap.
                                    button.setEnabled(true);
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.convertGemToCoinSuccessMessage))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    try
                                                    {
                                                        dialog.dismiss();
                                                        // After OK, Drawer.setDefault then Drawer.get are
                                                        // called with the context and activity; the success
                                                        // track is recorded only if both return normally.
                                                        Drawer.setDefault(getContext(), getActivity());
                                                        Drawer.get(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Success");
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        try
                                                        {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Success - Error: " + e.getMessage());
                                                        }
                                                        catch (Exception ee) {}
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                                // Any reply other than "1" or "3", including an empty string,
                                // shows the generic error.
                                default://Error
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error");
                                    break;
                                case "3"://Error Enough Gem
                                    Toast toast1 = Toast.makeText(getContext(), R.string.errorEnoughGem, Toast.LENGTH_SHORT);
                                    toast1.getView().setBackgroundResource(R.drawable.toast);
                                    toast1.setGravity(Gravity.CENTER, 0, 0);
                                    toast1.show();
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error Enough Gem");
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error: " + e.getMessage());
                            }
                            catch (Exception ee) {}
                        }
                    }
                }, new Response.ErrorListener()
                {
                    // Transport errors show the generic message and re-enable the button.
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error");
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error: " + e.getMessage());
                            }
                            catch (Exception ee) {}
                        }
                    }
                })
                {
                    // Parameters are taken from the JSON object when Volley builds the POST body.
                    protected Map<String, String> getParams()
                    {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };

                // The adapter shares the fragment's queue, so onStop cancels swap requests as
                // well.
                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                // Single attempt with no retries, as in the list requests, so a swap is never
                // posted twice by Volley itself.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            catch (Exception e)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Gem To Coin - Error: " + e.getMessage());
                }
                catch (Exception ee) {}
            }
        }

        /**
         * Posts a coin-to-gem swap for the given gem value; the structure and button handling
         * match convertGemToCoin, with coin shortage as reply "3".
         */
        private void convertCoinToGem(final String gem, final RelativeLayout button)
        {
            try
            {
                final JSONObject jsonObject = new JSONObject();
                // Operation code "44" with the gem value under "ge".
                jsonObject.put("on", "44");
                jsonObject.put("ge", gem);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>()
                {
                    public void onResponse(String response)
                    {
                        try
                        {
                            // As in convertGemToCoin, the loading dialog held in the adapter field
                            // is closed before the reply is examined.
                            dialog.dismiss();

                            switch (response.trim())
                            {
                                case "1"://OK
                                    button.setEnabled(true);
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getResources().getString(R.string.convertCoinToGemSuccessMessage))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    try
                                                    {
                                                        dialog.dismiss();
                                                        Drawer.setDefault(getContext(), getActivity());
                                                        Drawer.get(getContext(), getActivity());
                                                        new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Success");
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        try
                                                        {
                                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Success - Error: " + e.getMessage());
                                                        }
                                                        catch (Exception ee) {}
                                                    }
                                                }
                                            })
                                            .show();
                                    break;
                                default://Error
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error");
                                    break;
                                // The coin shortage message uses the errorEnoughCoin string, the
                                // counterpart of errorEnoughGem above.
                                case "3"://Error Enough Coin
                                    Toast toast1 = Toast.makeText(getContext(), R.string.errorEnoughCoin, Toast.LENGTH_SHORT);
                                    toast1.getView().setBackgroundResource(R.drawable.toast);
                                    toast1.setGravity(Gravity.CENTER, 0, 0);
                                    toast1.show();
                                    button.setEnabled(true);
                                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error Enough Coin");
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error: " + e.getMessage());
                            }
                            catch (Exception ee) {}
                        }
                    }
                }, new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError error)
                    {
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            button.setEnabled(true);
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error");
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                button.setEnabled(true);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error: " + e.getMessage());
                            }
                            catch (Exception ee) {}
                        }
                    }
                })
                {
                    protected Map<String, String> getParams()
                    {
                        return Network.getParameters(getContext(), jsonObject);
                    }
                };

                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(getContext());
                }

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
                requestQueue.add(stringRequest);
            }
            catch (Exception e)
            {
                try
                {
                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundResource(R.drawable.toast);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    new DBHelper(getContext()).addTrack(getContext(), "71", "Convert Coin To Gem - Error: " + e.getMessage());
                }
                catch (Exception ee) {}
            }
        }

        /**
         * Holds the views found in one row; the second row layout may not contain every id, and a
         * missing one stays null.
         */
        class ViewHolder
        {
            ImageView adsImage;
            TextView text1;
            ImageView amountImage1;
            TextView amount1;
            /**
             * The tappable area is a RelativeLayout, which is why the swap methods take a
             * RelativeLayout to re-enable.
             */
            RelativeLayout button;
            ImageView amountImage2;
            TextView amount2;
            TextView text2;
            TextView description;
        }
    }

    /**
     * One parsed row; all fields are strings kept as received, and fields a kind doesn't carry are
     * null, or "" for the optional keys of the reward kinds.
     */
    class AmountListItem
    {
        /**
         * The row kind from the reply's "ty" key, "1" to "10"; it picks the parsing branch, the
         * row layout, the binding and the tap action.
         */
        private String type;
        /**
         * Coin value from "co"; the reward kinds fall back to "" when the key is missing, and
         * Util.isNull then decides whether it is shown.
         */
        private String coin;
        /**
         * Maximum coin from "mco", filled only for kinds "1", "4" and "5", and read only by the
         * watch-ad description.
         */
        private String maxCoin;
        private String gem;
        private String maxGem;
        /**
         * From "am"; the swap rows show it as the second amount.
         */
        private String amount;
        /**
         * From "amd", filled only for purchase kinds "2" and "6".
         */
        private String amountDefault;
        /**
         * From "am_co"; the purchase kinds also carry a default cost from "am_cod" in the next
         * field.
         */
        private String cost;
        private String costDefault;
        /**
         * The four currency fields come from "cu", "cus", "cud" and "cuds" and are filled only for
         * purchase kinds; the adapter reads only the default pair.
         */
        private String currency;
        private String currencySymbol;
        private String currencyDefault;
        private String currencyDefaultSymbol;
        /**
         * From "st"; "1" enables the row button and any other value disables it.
         */
        private String status;
        /**
         * "1" only on the first purchase row of a reply that isn't at index 0, where the header
         * text shows; "0" everywhere else.
         */
        private String flag;

        /**
         * Every argument is a String, so the positional order is the only thing matching each
         * value to its field; the parser passes null or "" for fields a kind lacks.
         */
        AmountListItem(String type, String coin, String maxCoin, String gem, String maxGem, String amount, String amountDefault, String cost, String costDefault, String currency, String currencySymbol, String currencyDefault, String currencyDefaultSymbol, String status, String flag)
        {
            this.type = type;
            this.coin = coin;
            this.maxCoin = maxCoin;
            this.gem = gem;
            this.maxGem = maxGem;
            this.amount = amount;
            this.amountDefault = amountDefault;
            this.cost = cost;
            this.costDefault = costDefault;
            this.currency = currency;
            this.currencySymbol = currencySymbol;
            this.currencyDefault = currencyDefault;
            this.currencyDefaultSymbol = currencyDefaultSymbol;
            this.status = status;
            this.flag = flag;
        }

        public String getType()
        {
            return type;
        }

        public String getCoin()
        {
            return coin;
        }

        public String getMaxCoin()
        {
            return maxCoin;
        }

        public String getGem()
        {
            return gem;
        }

        public String getMaxGem()
        {
            return maxGem;
        }

        public String getAmount()
        {
            return amount;
        }

        public String getAmountDefault()
        {
            return amountDefault;
        }

        public String getCost()
        {
            return cost;
        }

        public String getCostDefault()
        {
            return costDefault;
        }

        public String getCurrency()
        {
            return currency;
        }

        public String getCurrencySymbol()
        {
            return currencySymbol;
        }

        public String getCurrencyDefault()
        {
            return currencyDefault;
        }

        public String getCurrencyDefaultSymbol()
        {
            return currencyDefaultSymbol;
        }

        public String getStatus()
        {
            return status;
        }

        public String getFlag()
        {
            return flag;
        }
    }
}
