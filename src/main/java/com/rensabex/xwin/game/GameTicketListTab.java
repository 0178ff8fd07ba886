/*
 * Shows a tabbed list of game tickets, with one tab per game type that the server reports the user
 * has tickets for. update() shows the spinner, then posts get() after a short delay. get() sends a
 * POST through a lazily created Volley queue. Its response builds the TabLayout tabs and hands
 * them to a ViewPager whose adapter picks each page fragment by tab label. The shared loading flag
 * stops overlapping requests, and onStop cancels whatever is in flight. Each failure path ends by
 * showing the retry button with a message, or a toast, and records a tracking entry through
 * DBHelper.
 */
package com.rensabex.xwin.game;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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
import com.rensabex.xwin.game.dice.DiceTicketList;
import com.rensabex.xwin.game.lottery.LotteryTicketList;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that owns the spinner, the retry button and the tab/pager pair; the tabs and pager are
 * only looked up once a successful response arrives.
 */
public class GameTicketListTab extends Fragment {
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created on first use in get() and reused by later retries until onStop discards it.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from update() until a response, an error or onStop ends the request, so repeated retry
     * taps start only one request.
     */
    private boolean loading = false;

    /**
     * Inflates the layout; all view lookups happen in onViewCreated and in the response handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_ticket_list_tab, container, false);
    }

    /**
     * Keeps the root view for the response callback, styles the title, wires the retry button to
     * update() and starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            // Loading the font from assets can throw, which drops into the toast-and-track path
            // below without starting a load.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            ((TextView) view.findViewById(R.id.ti)).setTypeface(tf);
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            update();
        } catch (final Exception ex) {
            // Errors are shown in a centered toast with a custom background; any failure while
            // showing it is swallowed so the fragment keeps running.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View vv = toast.getView();
                vv.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels every queued or running request so no callback touches this fragment's views after
     * it stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so the whole queue is cleared, not just this
                // fragment's tagged requests.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Nulling the queue makes the next get() build a fresh one, and clearing loading
                // lets update() run again when the fragment returns.
                requestQueue = null;
                loading = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a load only when none is in progress; the retry button also routes here, so taps
     * during a load are ignored.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the calling thread's looper, and the 100 ms delay lets
                // the spinner appear before the request is built.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View vv = toast.getView();
                vv.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds and queues the ticket-count request; the result is handled entirely in the two
     * listeners below.
     */
    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            // This is the only request-specific field; the rest of the form comes from
            // Network.getParameters in getParams().
            parameters.put("on", "19");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/user.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null body, an HTML page (contains DOCTYPE) or a bare "0" counts as
                        // failure, not data.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            // Network.isOnline decides whether the failure is shown as a network
                            // error or a server error.
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error Server");
                            }
                        } else {
                            // A body that is not valid JSON throws here and lands in the catch
                            // below, which shows the plain retry message.
                            JSONObject jsonResponse = new JSONObject(response.trim());
                            final GameTicketListTabAdapter gameTicketListTabAdapter = new GameTicketListTabAdapter(getChildFragmentManager());

                            // Tabs are added in a fixed order, lottery then dice, so with ty1=3
                            // and ty2=0 only the lottery tab exists, at position 0.
                            tabLayout = view.findViewById(R.id.tl);
                            // A missing key or a count of zero or less adds no tab for that game.
                            if (jsonResponse.has("ty1") && jsonResponse.getLong("ty1") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.lottery)));
                            }
                            if (jsonResponse.has("ty2") && jsonResponse.getLong("ty2") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.dice)));
                            }
                            // Tapping a tab moves the pager to the same position.
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(final TabLayout.Tab tab) {
                                    try {
                                        viewPager.setCurrentItem(tab.getPosition());
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onTabUnselected(final TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(final TabLayout.Tab tab) {
                                }
                            });

                            // The tabs must already be added before setAdapter, because getCount
                            // reads the tab count when the adapter is attached.
                            viewPager = view.findViewById(R.id.vp);
                            viewPager.setAdapter(gameTicketListTabAdapter);
                            // Swiping the pager selects the matching tab, so tabs and pages stay
                            // in sync both ways.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            // With at least one tab the tab/pager container is shown; with none,
                            // the retry button is reused to show the no-tickets message.
                            if (tabLayout.getTabCount() > 0) {
                                view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                retry.setVisibility(View.GONE);
                            } else {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - No Case");
                            }
                            // The title is hidden after any parsed response, whether or not there
                            // are tabs.
                            view.findViewById(R.id.ti).setVisibility(View.GONE);
                        }
                    } catch (final Exception ex) {
                        // Parse or layout failures leave the retry button offering another
                        // attempt.
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    // These run after every outcome of the response handler, so the spinner always
                    // stops and update() can run again.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Volley transport errors get the same network-versus-server split as an empty or
                // invalid body.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error Server");
                        }
                    } catch (final Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            View vv = toast.getView();
                            vv.setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Supplies the POST form fields, built from the JSON parameters by
                // Network.getParameters.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // The queue survives between retries so repeated attempts don't each start new queue
            // threads.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // A retry count of -1 means Volley makes no automatic retry; the retry button is the
            // only way to try again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (final Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View vv = toast.getView();
                vv.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pages are nested in this fragment's child fragment manager, and their number always equals
     * the current tab count.
     */
    class GameTicketListTabAdapter extends FragmentStatePagerAdapter {
        GameTicketListTabAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Chooses the page by the tab's label rather than its position, because which tabs exist
         * depends on the response.
         */
        @Override
        public Fragment getItem(final int position) {
            try {
                // Throws if there is no tab at this position; the catch records it and null is
                // returned.
                String tabText = tabLayout.getTabAt(position).getText().toString();
                if (tabText.equals(getResources().getString(R.string.lottery))) {
                    Bundle bundle = new Bundle();
                    // Both list types are given the same "ty" argument value.
                    bundle.putString("ty", "0");
                    LotteryTicketList orderList = new LotteryTicketList();
                    orderList.setArguments(bundle);
                    return orderList;
                } else if (tabText.equals(getResources().getString(R.string.dice))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", "0");
                    DiceTicketList orderList = new DiceTicketList();
                    orderList.setArguments(bundle);
                    return orderList;
                }
            } catch (final Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "158", "Tab - Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }
            // Reached when the label matches neither game or an exception occurred.
            return null;
        }

        /**
         * Returns zero before the first successful response has set up the tabs.
         */
        @Override
        public int getCount() {
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
