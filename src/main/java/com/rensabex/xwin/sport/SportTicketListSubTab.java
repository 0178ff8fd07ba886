/*
 * Builds a row of game-type tabs and a pager of SportTicketList pages, one per tab, from a server
 * reply. When the fragment becomes visible, or starts again after a stop, update raises the
 * progress indicator and, 100 ms later, get posts a request through a lazily created Volley queue;
 * the loading flag keeps a second request from starting while one is pending. A successful reply
 * creates one tab for each of gtyp1 to gtyp4 whose value is above zero, then attaches an Adapter
 * that turns each tab title back into a game-type number for its page. Failures show the retry
 * button with a network or server message, and onStop cancels queued requests.
 */
package com.rensabex.xwin.sport;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class SportTicketListSubTab extends Fragment {
    /**
     * Root view kept so the Volley callbacks, which run after onViewCreated has returned, can look
     * up the tab layout and pager.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created on the first get and dropped in onStop after its requests are cancelled, so the next
     * get builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update until a reply, an error or onStop clears it; while set, further update
     * calls do nothing, so repeated visibility changes or retry taps send one request at a time.
     */
    private boolean loading = false;
    /**
     * Starts as "1" and becomes "0" in onStop, so onStart reloads only when returning from a stop,
     * not on the first start.
     */
    private String resume = "1";
    /**
     * archive, type and gameTypeParent come from the arguments under "ar", "ty" and "gtyp"; the
     * first two are sent to the server and passed on to each page, the third picks the tab order.
     */
    private String archive;
    private String type;
    private String gameTypeParent;
    /**
     * Both stay null until the first successful reply assigns them, which setMenuVisibility and
     * Adapter.getCount use to tell whether tabs were built yet.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views and arguments are read in onViewCreated.
        return inflater.inflate(R.layout.sport_ticket_list_sub_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try {
            // If no arguments were set, getArguments returns null and the next line throws; the
            // catch below then shows the error toast and records the message.
            Bundle arguments = getArguments();

            this.archive = arguments.getString("ar");
            this.type = arguments.getString("ty");
            this.gameTypeParent = arguments.getString("gtyp");

            this.progressBar = view.findViewById(R.id.pb);
            this.retry = view.findViewById(R.id.re);

            // Retry goes through update, so a tap while a request is pending is ignored.
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
        } catch (Exception e) {
            // Any failure while reporting the error is swallowed by the inner catch.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
            } catch (Exception exception) {

            }
        }
    }

    /**
     * A parent pager calls this when this page becomes the visible one or stops being it; only the
     * visible case loads.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            try {
                // tabLayout is assigned only in a successful reply, so null means tabs have never
                // been built; the load is posted 100 ms later through a Handler on the calling
                // thread's looper.
                if (this.tabLayout == null) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    }, 100);
                } else {
                    // Tabs exist but the reply had no game type above zero, so another load is
                    // tried; with tabs present nothing is reloaded.
                    if (tabLayout.getTabCount() == 0) {
                        this.update();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // resume is "0" only after onStop, so this reloads what onStop cancelled when the
            // fragment comes back.
            if (this.resume.equals("0")) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Marks that the next onStart must reload.
            this.resume = "0";

            if (this.requestQueue != null) {
                // The filter accepts every request, so all pending ones in this queue are
                // cancelled and their listeners are not called; loading is cleared by hand because
                // no callback will clear it.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {@Override public boolean apply(Request<?> request) {return true;}});
                this.requestQueue = null;
                this.loading = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Guards on loading, shows the progress indicator and hides retry, then calls get 100 ms later
     * on the Handler.
     */
    private void update() {
        try {
            // Example: two quick retry taps; the first sets loading to true and posts get, the
            // second finds it true and returns, so one request goes out.
            if (!this.loading) {
                this.loading = true;
                this.progressBar.setVisibility(View.VISIBLE);
                this.retry.setVisibility(View.GONE);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);

            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
            } catch (Exception exception) {

            }
        }
    }

    /**
     * Builds the request body and queues it; all view changes happen in the listeners, which
     * Volley calls on the main thread.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();

            // archive and type come from the arguments; getParams later hands this object to
            // Network.getParameters to form the POST fields.
            parameters.put("on", "11");
            parameters.put("ar", this.archive);
            parameters.put("ty", this.type);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply counts as failed when Util.isNull rejects it, when it holds
                        // DOCTYPE, as an HTML page would, or when it is exactly "0"; those go to
                        // the network or server message below.
                        if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
                            // Malformed JSON throws here and ends in the catch that shows the
                            // plain retry text.
                            final JSONObject object = new JSONObject(response.trim());

                            // Assigned on each reply, which also tells setMenuVisibility that a
                            // reply has been handled.
                            tabLayout = view.findViewById(R.id.tl);

                            // Tabs and the tab-selected listener are built only once; a later
                            // reload with tabs present just replaces the pager adapter.
                            if (tabLayout.getTabCount() == 0) {
                                // gameTypeParent must be numeric: null or other text makes
                                // parseInt throw, which lands in the catch and shows retry.
                                Integer parent = Integer.parseInt(gameTypeParent);

                                // The parent game type's tab comes first, the others follow
                                switch (parent){
                                    // Keys map to labels as gtyp1 jackpot, gtyp2 mix, gtyp3
                                    // multiple, gtyp4 single; a key that is missing or holds zero
                                    // or less gets no tab. Example: parent 2 with gtyp1=5,
                                    // gtyp2=3, gtyp3=0, gtyp4=1 gives mix, single, jackpot.
                                    case 1:
                                        // getLong throws if the value is not a number, which also
                                        // ends in the catch.
                                        if (object.has("gtyp1") && object.getLong("gtyp1") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_jackpot)));
                                        }

                                        if (object.has("gtyp4") && object.getLong("gtyp4") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_single)));
                                        }

                                        if (object.has("gtyp3") && object.getLong("gtyp3") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
                                        }

                                        if (object.has("gtyp2") && object.getLong("gtyp2") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_mix)));
                                        }
                                    break;

                                    case 2:
                                        if (object.has("gtyp2") && object.getLong("gtyp2") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_mix)));
                                        }

                                        if (object.has("gtyp4") && object.getLong("gtyp4") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_single)));
                                        }

                                        if (object.has("gtyp3") && object.getLong("gtyp3") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
                                        }

                                        if (object.has("gtyp1") && object.getLong("gtyp1") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_jackpot)));
                                        }
                                    break;

                                    case 3:
                                        // Parent 3 gives the order multiple, single, mix, jackpot.
                                        if (object.has("gtyp3") && object.getLong("gtyp3") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
                                        }

                                        if (object.has("gtyp4") && object.getLong("gtyp4") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_single)));
                                        }

                                        if (object.has("gtyp2") && object.getLong("gtyp2") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_mix)));
                                        }

                                        if (object.has("gtyp1") && object.getLong("gtyp1") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_jackpot)));
                                        }
                                    break;

                                    case 4:
                                        if (object.has("gtyp4") && object.getLong("gtyp4") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_single)));
                                        }

                                        if (object.has("gtyp3") && object.getLong("gtyp3") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
                                        }

                                        if (object.has("gtyp2") && object.getLong("gtyp2") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_mix)));
                                        }

                                        if (object.has("gtyp1") && object.getLong("gtyp1") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_jackpot)));
                                        }
                                    break;

                                    default:
                                        // Any other parent value, such as 0 or 7, uses single,
                                        // multiple, mix, jackpot, the same order as parent 4.
                                        if (object.has("gtyp4") && object.getLong("gtyp4") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_single)));
                                        }

                                        if (object.has("gtyp3") && object.getLong("gtyp3") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_multiple)));
                                        }

                                        if (object.has("gtyp2") && object.getLong("gtyp2") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_mix)));
                                        }

                                        if (object.has("gtyp1") && object.getLong("gtyp1") > 0) {
                                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport_game_jackpot)));
                                        }
                                    break;

                                }

                                // Tab positions match pager positions because the Adapter builds
                                // page n from tab n, so a tab tap moves the pager to the same
                                // index.
                                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        try {
                                            viewPager.setCurrentItem(tab.getPosition());
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                            }

                            viewPager = view.findViewById(R.id.vp);
                            // A new Adapter is set on every successful reply, so pages are built
                            // again from the current tabs, each getting its own SportTicketList.
                            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
                            // Pager swipes update the selected tab, the reverse of the tab
                            // listener above; together they keep both in step.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                            retry.setVisibility(View.GONE);
                        } else {
                            // Network.isOnline decides whether the failure is shown as a network
                            // or a server problem.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                                loading = false;

                                (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error Server");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building tabs or pager ends here: retry shows its
                        // plain text, and the lines after this block still hide the progress
                        // indicator and clear loading.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
                        } catch (Exception exception) {

                        }
                    }

                    // Reached after each branch above, the catch included, so the indicator comes
                    // down and loading is cleared for the next update.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Volley calls this instead of onResponse when the request fails; the same network
                // or server choice as above is made.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                            loading = false;

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
                        } catch (Exception exception) {

                        }
                    }
                }
            }){
                // Volley calls getParams when it builds the POST body, so the fields come from
                // Network.getParameters with the object filled above.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };

            // The queue is created once and reused until onStop drops it.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(getContext());
            }

            // Arguments are initial timeout in milliseconds, maximum retries and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1 , 1));
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
            } catch (Exception exception) {

            }
        }
    }

    /**
     * Page count is the tab count; FragmentStatePagerAdapter may destroy and rebuild pages, so
     * getItem recreates each one from its tab title.
     */
    class Adapter extends FragmentStatePagerAdapter
    {
        Adapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            try {
                // Titles are compared with the same string resources used to create the tabs, so
                // the game type depends on the label text; a tab with any other text, or an
                // exception, gives null.
                String tabTitle = tabLayout.getTabAt(position).getText().toString();

                // Jackpot maps to game type 1, mix to 2, multiple to 3, single to 4, the same
                // numbers as the gtyp keys in the reply.
                if (tabTitle.equals(getResources().getString(R.string.sport_game_jackpot))) {
                    Bundle bundle = new Bundle();

                    // Each page gets the same archive and type as this fragment plus its own gtyp,
                    // under the keys this fragment reads itself.
                    bundle.putString("ar", archive);
                    bundle.putString("ty", type);
                    bundle.putString("gtyp", Integer.toString(1));

                    Fragment fragment = new SportTicketList();
                    fragment.setArguments(bundle);

                    return fragment;
                } else if (tabTitle.equals(getResources().getString(R.string.sport_game_mix))) {
                    Bundle bundle = new Bundle();

                    bundle.putString("ar", archive);
                    bundle.putString("ty", type);
                    bundle.putString("gtyp", Integer.toString(2));

                    Fragment fragment = new SportTicketList();
                    fragment.setArguments(bundle);

                    return fragment;
                } else if (tabTitle.equals(getResources().getString(R.string.sport_game_single))) {
                    Bundle bundle = new Bundle();

                    bundle.putString("ar", archive);
                    bundle.putString("ty", type);
                    bundle.putString("gtyp", Integer.toString(4));

                    Fragment fragment = new SportTicketList();
                    fragment.setArguments(bundle);

                    return fragment;
                } else if (tabTitle.equals(getResources().getString(R.string.sport_game_multiple))) {
                    Bundle bundle = new Bundle();

                    bundle.putString("ar", archive);
                    bundle.putString("ty", type);
                    bundle.putString("gtyp", Integer.toString(3));

                    Fragment fragment = new SportTicketList();
                    fragment.setArguments(bundle);

                    return fragment;
                }
            } catch (Exception e) {
                try {
                    (new DBHelper(getContext())).addTrack(getContext(), "90", "Sub Tab - Error: " + e.getMessage());
                } catch (Exception ex) {

                }
            }

            // Reached when no title matched or the lookup failed.
            return null;
        }

        @Override
        public int getCount()
        {
            // Zero until the first successful reply builds tabs.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
