/*
 * Fetches, by a Volley POST, how many entries fall into each of three states (upcoming, running,
 * finished) and builds one tab per non-empty state, each showing a VirtualTicketListSubTab page. A
 * load can start from onViewCreated, setMenuVisibility or onStart; each calls update, which shows
 * the spinner and posts get 100 ms later. get sends the request, and its response listener fills
 * tabLayout and viewPager, which the inner Adapter then reads. The loading flag keeps loads from
 * overlapping and is cleared on every outcome, and onStop cancels queued requests.
 */
package com.rensabex.xwin.virtual;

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
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class VirtualTicketListTab extends Fragment {
    private View view;
    private String archive;//0- Active ticket, 1- Archived ticket
    /**
     * Read from the "gtyp" argument and passed unchanged to each sub-tab; it is not used otherwise
     * here.
     */
    private String gameTypeParent;
    /**
     * Created lazily in get and set back to null in onStop, so a load after a stop builds a fresh
     * queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set by update and cleared by every response path, by the error listener and by onStop, so a
     * second update while a request is pending does nothing.
     */
    private boolean loading = false;
    /**
     * Starts as "1" so the first onStart does not reload, because onViewCreated handles the first
     * load; onStop sets it to "0", and nothing here sets it back, so every later onStart reloads.
     */
    private String resume = "1";
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Assigned only when a response arrives, so a null value means no load has finished yet;
     * setMenuVisibility and Adapter rely on that.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.virtual_ticket_list_tab, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.view = view;
        try {
            // The "f" argument decides whether this tab loads at once and shows its title; with
            // any value other than "1" the load waits for setMenuVisibility.
            String f = "1";
            Bundle args = this.getArguments();
            if (args != null && args.containsKey("f"))
                f = args.getString("f");
            // Missing arguments default to "0" for both archive and gameTypeParent; a non-null
            // args without the key gets the same default.
            archive = args != null && args.containsKey("ar") ? args.getString("ar") : "0";
            gameTypeParent = args != null && args.containsKey("gtyp") ? args.getString("gtyp") : "0";

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView ti = view.findViewById(R.id.ti);
            // Any archive value other than "0" gets the archived title, not only "1".
            ti.setText(getString((archive.equals("0")) ? R.string.ticketList : R.string.archivedTicketList));
            ti.setTypeface(typeface);
            // INVISIBLE rather than GONE keeps the title's space in the layout when the tab loads
            // later.
            ti.setVisibility((f.equals("1")) ? View.VISIBLE : View.INVISIBLE);

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // The retry button reruns the whole load, including after the "no case" message, which
            // reuses this button.
            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    update();
                }
            });

            if (f.equals("1"))
                update();
        } catch (Exception ex) {
            // Any failure while setting up shows a generic error toast and records the message
            // through DBHelper.addTrack; failures inside this handler are dropped.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs when this fragment becomes the visible page. If no response has ever arrived, tabLayout
     * is still null, so a load is posted 100 ms later; if a response came back with no tabs, it
     * loads again at once; a loaded tab with tabs is left alone.
     */
    public void setMenuVisibility(final boolean bvi) {
        super.setMenuVisibility(bvi);
        if (bvi) {
            try {
                if (this.tabLayout == null) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            VirtualTicketListTab.this.update();
                        }
                    }, 100L);
                } else if (this.tabLayout.getTabCount() == 0)
                    this.update();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reloads only after an earlier onStop. The 100 ms delay matches the other entry points, so
     * the view is laid out before update touches it.
     */
    public void onStart() {
        super.onStart();
        try {
            if (this.resume.equals("0"))
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        VirtualTicketListTab.this.update();
                    }
                }, 100L);
        } catch (Exception ignored) {
        }
    }

    public void onStop() {
        super.onStop();
        try {
            this.resume = "0";
            if (this.requestQueue != null) {
                // The filter accepts every request, so all pending requests on this queue are
                // cancelled; Volley delivers no callback for a cancelled request, which is why
                // loading is cleared here and not left to a listener.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                this.requestQueue = null;
            }
            this.loading = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the spinner and hides retry at once, then runs get after 100 ms. If loading is already
     * true the call is ignored, so taps on retry during a load add no request.
     */
    private void update() {
        try {
            if (!this.loading) {
                this.loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        VirtualTicketListTab.this.get();
                    }
                }, 100L);
            }
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a JSON body with "on" = "2" and the archive flag, which getParams hands to
     * Network.getParameters when Volley sends the request.
     */
    private void get() {
        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("on", "2");
            jsonObj.put("ar", archive);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.1/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        // An empty response, an HTML page (one containing "DOCTYPE") or a bare "0"
                        // counts as a failure; Network.isOnline then decides between the network
                        // and server messages, and both paths clear loading and return before the
                        // common cleanup below.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(VirtualTicketListTab.this.getContext())) {
                                VirtualTicketListTab.this.retry.setText(R.string.error_network);
                                VirtualTicketListTab.this.retry.setVisibility(View.VISIBLE);
                                VirtualTicketListTab.this.progressBar.setVisibility(View.GONE);
                                VirtualTicketListTab.this.loading = false;
                                new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error Network");
                                return;
                            } else {
                                VirtualTicketListTab.this.retry.setText(R.string.error_server);
                                VirtualTicketListTab.this.retry.setVisibility(View.VISIBLE);
                                VirtualTicketListTab.this.progressBar.setVisibility(View.GONE);
                                VirtualTicketListTab.this.loading = false;
                                new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error Server");
                                return;
                            }
                        }
                        // The reply must hold numeric fields ty0, ty1 and ty2; a missing or
                        // non-numeric field throws JSONException, which the catch below turns into
                        // the retry message.
                        JSONObject jsonObj = new JSONObject(response.trim());

                        // A new adapter is made on every response, so the pager rebuilds its pages
                        // from the current tabs.
                        Adapter adapter = new Adapter(getChildFragmentManager());
                        tabLayout = (TabLayout) view.findViewById(R.id.tl);
                        // Tabs and the tab listener are built only on the first response with any
                        // counts; a later reload with tabs already present keeps them. For
                        // example, ty0 = 0, ty1 = 3, ty2 = 5 gives "running" at position 0 and
                        // "finished" at position 1.
                        if (tabLayout.getTabCount() == 0) {
                            if (jsonObj.getLong("ty0") > 0)
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.upcoming)));
                            if (jsonObj.getLong("ty1") > 0)
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.running)));
                            if (jsonObj.getLong("ty2") > 0)
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.finished)));
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                public void onTabSelected(TabLayout.Tab tab) {
                                    try {
                                        viewPager.setCurrentItem(tab.getPosition());
                                    } catch (Exception ignored) {
                                    }
                                }

                                public void onTabUnselected(TabLayout.Tab tab) {
                                }

                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });
                        }
                        viewPager = (ViewPager) view.findViewById(R.id.vp);
                        viewPager.setAdapter(adapter);
                        // Links pager swipes back to the tab strip, while the tab listener above
                        // links tab taps to the pager, so the two stay in step in both directions.
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        // With every count at zero no tab is added, so the content area is shown
                        // with the retry button relabelled as the "no case" message, and a tap on
                        // it loads again.
                        if (tabLayout.getTabCount() > 0) {
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setText(R.string.noCase);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - No Case");
                        }
                        // The title is hidden after any parsed response, whether or not any tab
                        // was added.
                        view.findViewById(R.id.ti).setVisibility(View.GONE);
                    } catch (Exception ex) {
                        try {
                            // Parse or layout failures show the generic retry label; the spinner
                            // and loading flag are reset by the two lines after this block.
                            VirtualTicketListTab.this.retry.setText(R.string.retry);
                            VirtualTicketListTab.this.retry.setVisibility(View.VISIBLE);
                            new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error: " + ex.getMessage());
                        } catch (Exception ignored1) {
                        }
                    }
                    // Reached after a parsed response and after the catch above, but not after the
                    // early returns, which reset these themselves.
                    VirtualTicketListTab.this.progressBar.setVisibility(View.GONE);
                    VirtualTicketListTab.this.loading = false;
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // Volley reported a failure; Network.isOnline again chooses between the
                        // network and server messages, and both branches clear loading so retry
                        // works.
                        if (!Network.isOnline(VirtualTicketListTab.this.getContext())) {
                            VirtualTicketListTab.this.retry.setText(R.string.error_network);
                            VirtualTicketListTab.this.retry.setVisibility(View.VISIBLE);
                            VirtualTicketListTab.this.progressBar.setVisibility(View.GONE);
                            VirtualTicketListTab.this.loading = false;
                            new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error Network");
                        } else {
                            VirtualTicketListTab.this.retry.setText(R.string.error_server);
                            VirtualTicketListTab.this.retry.setVisibility(View.VISIBLE);
                            VirtualTicketListTab.this.progressBar.setVisibility(View.GONE);
                            VirtualTicketListTab.this.loading = false;
                            new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error Server");
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(VirtualTicketListTab.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error: " + ex.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // Called by Volley when it builds the POST body; it reads jsonObj captured from
                // get, so the archive value is the one set when the request was made.
                protected Map<String, String> getParams() {
                    return Network.getParameters(VirtualTicketListTab.this.getContext(), jsonObj);
                }
            };

            if (this.requestQueue == null)
                this.requestQueue = Volley.newRequestQueue(getContext());
            // A negative maximum retry count means Volley's DefaultRetryPolicy sends no second
            // attempt, so each failure reaches the error listener after one try.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            this.requestQueue.add(stringRequest);
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pages follow the tab strip: getCount is the number of tabs, and getItem picks the sub-tab
     * type from the tab's text, not its position, because positions shift when some states have no
     * tabs.
     */
    class Adapter extends FragmentStatePagerAdapter {
        Adapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            try {
                // Each branch passes the archive flag, the state code ("0" upcoming, "1" running,
                // "2" finished) and gameTypeParent to a new VirtualTicketListSubTab. In the
                // example above, position 0 reads "running" and gets "1".
                String title = tabLayout.getTabAt(position).getText().toString();
                Bundle bundle;
                if (title.equals(getResources().getString(R.string.upcoming))) {
                    bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "0");
                    bundle.putString("gtyp", gameTypeParent);
                    VirtualTicketListSubTab fragment = new VirtualTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (title.equals(getResources().getString(R.string.running))) {
                    bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "1");
                    bundle.putString("gtyp", gameTypeParent);
                    VirtualTicketListSubTab fragment = new VirtualTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (title.equals(getResources().getString(R.string.finished))) {
                    bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "2");
                    bundle.putString("gtyp", gameTypeParent);
                    VirtualTicketListSubTab fragment = new VirtualTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } catch (Exception ex) {
                try {
                    new DBHelper(VirtualTicketListTab.this.getContext()).addTrack(VirtualTicketListTab.this.getContext(), "90", "Tab - Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }
            // Reached when the tab text matches none of the three strings or reading the tab
            // threw; the pager then gets null for that position.
            return null;
        }

        public int getCount() {
            // Returns 0 before any response so the pager shows no pages until tabLayout is
            // assigned.
            return (tabLayout != null) ? tabLayout.getTabCount() : 0;
        }
    }
}
