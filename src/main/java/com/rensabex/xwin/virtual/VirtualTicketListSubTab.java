/*
 * Shows a tab strip over a swipeable pager of ticket lists, and builds its tabs from a server
 * reply rather than from the layout. A load runs through update, which shows the spinner and posts
 * get 100 ms later. get sends a form POST carrying the archive and type arguments; on a usable
 * JSON reply it adds one tab for each game type whose count is positive, in an order chosen by the
 * parent game type argument. The inner Adapter then maps each tab back to a child
 * VirtualTicketList fragment by comparing the tab text with string resources. The loading flag,
 * the request queue and the resume marker are shared by the lifecycle callbacks, so only one
 * request runs at a time, pending requests are cancelled on stop, and a restart after a stop
 * reloads the list.
 */
package com.rensabex.xwin.virtual;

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

/**
 * Needs an arguments Bundle with the string keys ar, ty and gtyp. Without it, onViewCreated throws
 * before the spinner and retry button are looked up, and its error toast is shown instead.
 */
public class VirtualTicketListSubTab extends Fragment {

    /**
     * Kept so the response handler can look up the tab layout and the pager after the view has
     * been created.
     */
    private View view;
    /**
     * resume holds "1" until the first onStop and "0" after it. archive and type are passed on
     * both to the request and to every child fragment. gameTypeParent is parsed as an int to pick
     * the tab order.
     */
    private String resume, archive, type, gameTypeParent;
    private RequestQueue requestQueue;
    /**
     * Set in update and cleared on each response path or in onStop. It stops the retry button,
     * menu visibility and onStart from starting overlapping requests.
     */
    private boolean loading;
    /**
     * Stays null until the first reply is parsed, and setMenuVisibility takes null to mean nothing
     * has loaded yet.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    public VirtualTicketListSubTab() {
        this.requestQueue = null;
        this.loading = false;
        // Starting at "1" keeps the first onStart from loading, so the first load comes from
        // setMenuVisibility instead.
        this.resume = "1";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        // The layout must hold the ids pb, re, tl and vp, which the later lookups use.
        return inflater.inflate(R.layout.virtual_ticket_list_sub_tab, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        this.view = view;
        try {
            // getArguments returning null throws here, which sends control to the toast below.
            final Bundle extra = getArguments();
            this.archive = extra.getString("ar");
            this.type = extra.getString("ty");
            this.gameTypeParent = extra.getString("gtyp");
            this.progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            this.retry = (Button) view.findViewById(R.id.re);
            // A tap calls update, and update ignores the tap while a load is still running.
            this.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    update();
                }
            });
        } catch (Exception error) {
            // Reporting is wrapped in its own try, so a failure while building the toast or
            // writing the track entry is swallowed.
            try {
                final Toast toast = Toast.makeText(VirtualTicketListSubTab.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                db.addTrack(getContext(), "90", "Sub Tab - Error: " + error.getMessage());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Used as the trigger for the first load when this fragment becomes visible. A page that
     * already has tabs does nothing.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            try {
                // A null tab layout means no reply has been parsed yet. update is posted 100 ms
                // later on the current thread's looper instead of being called directly.
                if (this.tabLayout == null) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            update();
                        }
                    }, 100);
                } else if (tabLayout.getTabCount() == 0) {
                    update();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // "0" is only set by onStop. Nothing in this class sets it back to "1", so every start
            // after the first stop posts a reload.
            if (this.resume.equals("0")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        update();
                    }
                }, 100);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Marks that the fragment has been stopped, so the next onStart reloads.
            this.resume = "0";
            if (this.requestQueue != null) {
                // A filter that always returns true cancels every request in this queue, and
                // Volley delivers no response for a cancelled request, so no handler touches the
                // views after a stop.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Dropping the queue makes get create a new one on the next load. Clearing loading
                // lets that load start even though its request never answered.
                this.requestQueue = null;
                this.loading = false;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Starts a load unless one is already running. The spinner replaces the retry button until a
     * response handler swaps them back.
     */
    private void update() {
        try {
            if (!this.loading) {
                this.loading = true;
                this.progressBar.setVisibility(View.VISIBLE);
                this.retry.setVisibility(View.GONE);
                // get runs 100 ms later on the main looper, not inside the caller's frame.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception error) {
            try {
                final Toast toast = Toast.makeText(VirtualTicketListSubTab.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                db.addTrack(getContext(), "90", "Sub Tab - Error: " + error.getMessage());
            } catch (Exception ignore) {
            }
        }
    }

    private void get() {
        try {
            // The body sends a fixed "on" value of "3" together with the archive and type
            // arguments this fragment received.
            final JSONObject parameters = new JSONObject();
            parameters.put("on", "3");
            parameters.put("ar", this.archive);
            parameters.put("ty", this.type);
            // Volley calls both listeners on the main thread, which lets them update the views
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/virtual_soccer_form.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply counts as a failure when Util.isNull accepts it, when it holds
                        // an HTML DOCTYPE page instead of JSON, or when it is a bare 0.
                        // Network.isOnline then chooses between the network and the server
                        // message.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(VirtualTicketListSubTab.this.getContext())) {
                                VirtualTicketListSubTab.this.retry.setText(R.string.error_network);
                                VirtualTicketListSubTab.this.retry.setVisibility(View.VISIBLE);
                                VirtualTicketListSubTab.this.progressBar.setVisibility(View.GONE);
                                VirtualTicketListSubTab.this.loading = false;
                                final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                                db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error Network");
                                return;
                            } else {
                                VirtualTicketListSubTab.this.retry.setText(R.string.error_server);
                                VirtualTicketListSubTab.this.retry.setVisibility(View.VISIBLE);
                                VirtualTicketListSubTab.this.progressBar.setVisibility(View.GONE);
                                VirtualTicketListSubTab.this.loading = false;
                                final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                                db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error Server");
                                return;
                            }
                        }
                        // Text that is not a JSON object throws JSONException here, which leads to
                        // the generic retry message further down.
                        final JSONObject json = new JSONObject(response.trim());
                        // First place tabLayout is assigned. setMenuVisibility and
                        // Adapter.getCount rely on it from now on.
                        VirtualTicketListSubTab.this.tabLayout = (TabLayout) VirtualTicketListSubTab.this.view.findViewById(R.id.tl);
                        // Tabs and their listener are built only once. A later reload keeps the
                        // existing tabs and only replaces the pager adapter.
                        if (VirtualTicketListSubTab.this.tabLayout.getTabCount() == 0) {
                            // The parent game type decides which tab comes first
                            switch (Integer.parseInt(VirtualTicketListSubTab.this.gameTypeParent)) {
                                case 1:
                                    // A tab appears only when its key exists and its count is
                                    // above zero. A missing key or a zero hides the tab, and a
                                    // value that is not a number throws.
                                    if (json.has("gtyp1") && json.getLong("gtyp1") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_jackpot)));
                                    }
                                    if (json.has("gtyp4") && json.getLong("gtyp4") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_single)));
                                    }
                                    if (json.has("gtyp3") && json.getLong("gtyp3") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_multiple)));
                                    }
                                    if (json.has("gtyp2") && json.getLong("gtyp2") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_mix)));
                                    }
                                    break;
                                // Order for parent 2 is mix, single, multiple, jackpot.
                                case 2:
                                    if (json.has("gtyp2") && json.getLong("gtyp2") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_mix)));
                                    }
                                    if (json.has("gtyp4") && json.getLong("gtyp4") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_single)));
                                    }
                                    if (json.has("gtyp3") && json.getLong("gtyp3") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_multiple)));
                                    }
                                    if (json.has("gtyp1") && json.getLong("gtyp1") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_jackpot)));
                                    }
                                    break;
                                // Order for parent 3 is multiple, single, mix, jackpot.
                                case 3:
                                    if (json.has("gtyp3") && json.getLong("gtyp3") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_multiple)));
                                    }
                                    if (json.has("gtyp4") && json.getLong("gtyp4") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_single)));
                                    }
                                    if (json.has("gtyp2") && json.getLong("gtyp2") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_mix)));
                                    }
                                    if (json.has("gtyp1") && json.getLong("gtyp1") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_jackpot)));
                                    }
                                    break;
                                // Order for parent 4 and any other number is single, multiple,
                                // mix, jackpot.
                                case 4:
                                default:
                                    if (json.has("gtyp4") && json.getLong("gtyp4") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_single)));
                                    }
                                    if (json.has("gtyp3") && json.getLong("gtyp3") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_multiple)));
                                    }
                                    if (json.has("gtyp2") && json.getLong("gtyp2") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_mix)));
                                    }
                                    if (json.has("gtyp1") && json.getLong("gtyp1") > 0) {
                                        VirtualTicketListSubTab.this.tabLayout.addTab(VirtualTicketListSubTab.this.tabLayout.newTab().setText(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_jackpot)));
                                    }
                                    break;
                            }
                            // Selecting a tab moves the pager to the same position. viewPager is
                            // assigned a few lines down, before the user can tap, and the catch
                            // covers the case where it is still null.
                            VirtualTicketListSubTab.this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(final TabLayout.Tab tab) {
                                    try {
                                        VirtualTicketListSubTab.this.viewPager.setCurrentItem(tab.getPosition());
                                    } catch (Exception ignore) {
                                    }
                                }

                                @Override
                                public void onTabUnselected(final TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(final TabLayout.Tab tab) {
                                }
                            });
                        }
                        // The adapter is attached only after the tabs exist, because getCount
                        // reads the tab count when the pager first asks for it.
                        VirtualTicketListSubTab.this.viewPager = (ViewPager) VirtualTicketListSubTab.this.view.findViewById(R.id.vp);
                        VirtualTicketListSubTab.this.viewPager.setAdapter(new Adapter(VirtualTicketListSubTab.this.getChildFragmentManager()));
                        // Sends swipes back to the tab strip, which together with the tab listener
                        // keeps the tabs and the pages in step both ways.
                        VirtualTicketListSubTab.this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(VirtualTicketListSubTab.this.tabLayout));
                        VirtualTicketListSubTab.this.retry.setVisibility(View.GONE);
                    } catch (Exception error) {
                        try {
                            // Parse or tab-building errors show the generic retry text instead of
                            // a network or server message.
                            VirtualTicketListSubTab.this.retry.setText(R.string.retry);
                            VirtualTicketListSubTab.this.retry.setVisibility(View.VISIBLE);
                            final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                            db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error: " + error.getMessage());
                        } catch (Exception ignore) {
                        }
                    }
                    // Runs after both success and a caught failure. The early returns above have
                    // already done the same work themselves.
                    VirtualTicketListSubTab.this.progressBar.setVisibility(View.GONE);
                    VirtualTicketListSubTab.this.loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    try {
                        if (!Network.isOnline(VirtualTicketListSubTab.this.getContext())) {
                            VirtualTicketListSubTab.this.retry.setText(R.string.error_network);
                            VirtualTicketListSubTab.this.retry.setVisibility(View.VISIBLE);
                            VirtualTicketListSubTab.this.progressBar.setVisibility(View.GONE);
                            VirtualTicketListSubTab.this.loading = false;
                            final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                            db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error Network");
                        } else {
                            VirtualTicketListSubTab.this.retry.setText(R.string.error_server);
                            VirtualTicketListSubTab.this.retry.setVisibility(View.VISIBLE);
                            VirtualTicketListSubTab.this.progressBar.setVisibility(View.GONE);
                            VirtualTicketListSubTab.this.loading = false;
                            final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                            db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error Server");
                        }
                    } catch (Exception error1) {
                        // Reached only if updating the views or writing the track entry fails. In
                        // that case an error toast is shown.
                        try {
                            final Toast toast = Toast.makeText(VirtualTicketListSubTab.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                            db.addTrack(VirtualTicketListSubTab.this.getContext(), "90", "Sub Tab - Error: " + error1.getMessage());
                        } catch (Exception ignore) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(VirtualTicketListSubTab.this.getContext(), parameters);
                }
            };

            // The queue is created lazily and reused by later loads until onStop cancels it and
            // sets it to null.
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(getContext());
            }
            // With a negative retry count, DefaultRetryPolicy allows no attempt after the first
            // failure, so errors go straight to onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
            this.requestQueue.add(stringRequest);
        } catch (Exception error) {
            try {
                final Toast toast = Toast.makeText(VirtualTicketListSubTab.this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                db.addTrack(getContext(), "90", "Sub Tab - Error: " + error.getMessage());
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Builds the child pages with the child fragment manager, one page for each tab.
     */
    class Adapter extends FragmentStatePagerAdapter {
        Adapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Resolves a page by reading its tab's text rather than its position. In the parent 3
         * example, position 1 is single and gets gtyp "4".
         */
        @Override
        public Fragment getItem(final int position) {
            try {
                // Tab text maps to the gtyp code of its reply key: jackpot 1, mix 2, multiple 3,
                // single 4. ar and ty are passed on unchanged.
                String title = VirtualTicketListSubTab.this.tabLayout.getTabAt(position).getText().toString();
                if (title.equals(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_jackpot))) {
                    final Bundle extras = new Bundle();
                    extras.putString("ar", VirtualTicketListSubTab.this.archive);
                    extras.putString("ty", VirtualTicketListSubTab.this.type);
                    extras.putString("gtyp", Integer.toString(1));
                    final VirtualTicketList virtualTicketList = new VirtualTicketList();
                    virtualTicketList.setArguments(extras);
                    return virtualTicketList;
                } else if (title.equals(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_mix))) {
                    final Bundle extras = new Bundle();
                    extras.putString("ar", VirtualTicketListSubTab.this.archive);
                    extras.putString("ty", VirtualTicketListSubTab.this.type);
                    extras.putString("gtyp", Integer.toString(2));
                    final VirtualTicketList virtualTicketList = new VirtualTicketList();
                    virtualTicketList.setArguments(extras);
                    return virtualTicketList;
                } else if (title.equals(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_single))) {
                    final Bundle extras = new Bundle();
                    extras.putString("ar", VirtualTicketListSubTab.this.archive);
                    extras.putString("ty", VirtualTicketListSubTab.this.type);
                    extras.putString("gtyp", Integer.toString(4));
                    final VirtualTicketList virtualTicketList = new VirtualTicketList();
                    virtualTicketList.setArguments(extras);
                    return virtualTicketList;
                } else if (title.equals(VirtualTicketListSubTab.this.getResources().getString(R.string.sport_game_multiple))) {
                    final Bundle extras = new Bundle();
                    extras.putString("ar", VirtualTicketListSubTab.this.archive);
                    extras.putString("ty", VirtualTicketListSubTab.this.type);
                    extras.putString("gtyp", Integer.toString(3));
                    final VirtualTicketList virtualTicketList = new VirtualTicketList();
                    virtualTicketList.setArguments(extras);
                    return virtualTicketList;
                } else {
                    // A tab text that matches none of the four resources gives null.
                    return null;
                }
            } catch (Exception error) {
                try {
                    final DBHelper db = new DBHelper(VirtualTicketListSubTab.this.getContext());
                    db.addTrack(getContext(), "90", "Sub Tab - Error: " + error.getMessage());
                } catch (Exception ignore) {
                }
                return null;
            }
        }

        @Override
        public int getCount() {
            // Reports zero pages until the first reply has created the tab layout, and then
            // reports exactly as many pages as there are tabs.
            return VirtualTicketListSubTab.this.tabLayout != null ? VirtualTicketListSubTab.this.tabLayout.getTabCount() : 0;
        }
    }
}
