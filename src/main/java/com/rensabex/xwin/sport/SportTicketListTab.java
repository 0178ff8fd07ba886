/*
 * Loads a ticket list from a server and shows it as up to three tabs, each tab a pager page that
 * hosts a SportTicketListSubTab. onViewCreated reads the arguments, and update() starts a load
 * only when none is pending: it shows the progress bar, then runs get() after 100 ms. get() posts
 * a Volley request, and its response decides which tabs exist. Adapter then turns each tab label
 * back into a "ty" code for its subtab. The loading, resume and requestQueue fields tie together
 * update(), onStop, onStart and setMenuVisibility, so a stopped load is cancelled and repeated on
 * the next start or when the fragment becomes visible.
 */
package com.rensabex.xwin.sport;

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

/**
 * Holds one fetch at a time, and keeps tabs, pager and retry button in step with its outcome.
 */
public class SportTicketListTab extends Fragment {
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Defaults to "0" unless the "ar" argument is given. It picks the title text, is sent to the
     * server and is forwarded to every subtab.
     */
    private String archive;
    /**
     * Comes from the "gtyp" argument; it is never read here except to forward it to subtabs.
     */
    private String gameTypeParent;

    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * Created lazily in get(), reused by later calls, and set to null in onStop after cancelling,
     * so the next get() builds a fresh queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Guards update() against starting a second request; every response path and onStop set it
     * back to false.
     */
    private boolean loading = false;
    /**
     * Stays "1" until the first onStop sets it to "0"; from then on each onStart reloads.
     */
    private String resume = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_ticket_list_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        try {
            // With "1" the title is visible and the load starts at once; any other value hides the
            // title and leaves loading to setMenuVisibility or the retry button.
            String first = "1";
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("f")) {
                first = bundle.getString("f");
            }

            archive = "0";
            if (bundle != null && bundle.containsKey("ar")) {
                archive = bundle.getString("ar");
            }

            gameTypeParent = "0";
            if (bundle != null && bundle.containsKey("gtyp")) {
                gameTypeParent = bundle.getString("gtyp");
            }

            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            TextView te = view.findViewById(R.id.ti);
            if (archive.equals("0")) {
                te.setText(getString(R.string.ticketList));
            } else {
                te.setText(getString(R.string.archivedTicketList));
            }
            te.setTypeface(font);
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            te.setVisibility(first.equals("1") ? View.VISIBLE : View.INVISIBLE);

            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // The retry button doubles as the message area for network, server, empty and parse
            // failures, so pressing it always runs a new load.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            if (first.equals("1")) {
                update();
            }
        } catch (Exception e) {
            // Any failure above, such as a missing view or font asset, ends here; the inner catch
            // keeps a detached fragment from crashing while reporting.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // tabLayout is null until a response has been parsed, so the load runs after 100 ms to let
        // onViewCreated finish first. A strip with no tabs means the last answer had nothing to
        // show, so asking again is allowed.
        if (menuVisible) {
            try {
                if ((null == tabLayout)) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            update();
                        }
                    }, 100);
                } else {
                    if (tabLayout.getTabCount() == 0) {
                        update();
                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The first onStart finds "1" and does nothing. After a stop, whose pending request
            // was cancelled, each restart loads again.
            if (resume.equals("0")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        update();
                    }
                }, 100);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            resume = "0";
            if (requestQueue != null) {
                // A filter that accepts every request cancels the whole queue. Volley delivers no
                // callback for cancelled requests, so loading must be reset here or update() would
                // stay blocked.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                loading = false;
            }

        } catch (Exception e) {}
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                // The progress bar shows before the delayed call, so the user sees feedback during
                // the 100 ms wait.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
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

                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    private void get() {
        try {
            JSONObject postParam = new JSONObject();
            postParam.put("on", "9");
            postParam.put("ar", archive);

            String url = "https://203.0.113.10/android16/form.jsp";
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty reply, an HTML page containing DOCTYPE, or a bare "0" counts as
                        // failure. Network.isOnline then chooses between the network and the
                        // server message.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE")
                                || response.trim().equals("0")) {

                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error Network");

                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error Server");
                            }

                            // Returning skips the shared cleanup at the end of onResponse, which
                            // is why each branch hides the progress bar and resets loading itself.
                            return;
                        }

                        // A reply that is not JSON, or lacks ty0, ty1 or ty2, throws into the
                        // catch below, which shows the retry label.
                        JSONObject json = new JSONObject(response.trim());
                        Adapter adapter = new Adapter(getChildFragmentManager());

                        tabLayout = view.findViewById(R.id.tl);
                        // Tabs and the selection listener are added only while the strip is empty,
                        // so a later reload does not duplicate them. For example, ty0=3, ty1=0,
                        // ty2=5 gives two tabs: upcoming at position 0 and finished at position 1.
                        if (tabLayout.getTabCount() == 0) {
                            if (json.getLong("ty0") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.upcoming)));
                            }
                            if (json.getLong("ty1") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.running)));
                            }
                            if (json.getLong("ty2") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.finished)));
                            }

                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    try {
                                        viewPager.setCurrentItem(tab.getPosition());
                                    } catch (Exception e) {}
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {}

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {}
                            });
                        }

                        // The adapter is attached only after the tabs exist, because getCount
                        // reads the tab count.
                        viewPager = view.findViewById(R.id.vp);
                        viewPager.setAdapter(adapter);
                        // This listener moves the tab highlight when the user swipes, while the
                        // tab listener above moves the pager when a tab is tapped.
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                        // With no tabs, the content area still shows, and the retry button carries
                        // the no-case text so the user can ask again.
                        if (tabLayout.getTabCount() > 0) {
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setText(R.string.noCase);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - No Case");
                        }
                        // The title is hidden after any reply that parsed, whether or not it
                        // produced tabs.
                        view.findViewById(R.id.ti).setVisibility(View.GONE);
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);

                            new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
                        } catch (Exception e2) {}
                    }

                    // This runs after both the success path and a parse failure, so the progress
                    // bar always hides and a new load can start.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Volley errors get the same network or server choice as a bad reply, so a
                        // failure looks the same to the user either way.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error Network");

                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error Server");
                        }

                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
                        } catch (Exception e2) {}
                    }
                }
            }) {
                // Volley sends the map returned here as form fields. Network.getParameters builds
                // it from postParam, so postParam itself is never sent as a JSON body.
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), postParam);
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // With a retry count below zero, Volley's retry check fails on the first error, so a
            // failed request goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    /**
     * Builds one page per tab. Pages follow the tabs in whatever order and number they were added,
     * so each page reads its tab's label to decide its "ty" code.
     */
    class Adapter extends FragmentStatePagerAdapter {
        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Matching on the label text keeps positions right when some tabs are missing,
                // such as finished sitting at position 1.
                String tabName = tabLayout.getTabAt(position).getText().toString();

                // Each branch passes on the same "ar" and "gtyp" values and differs only in "ty":
                // 0, 1 or 2.
                if (tabName.equals(getResources().getString(R.string.upcoming))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "0");
                    bundle.putString("gtyp", gameTypeParent);

                    SportTicketListSubTab fragment = new SportTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                } else if (tabName.equals(getResources().getString(R.string.running))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "1");
                    bundle.putString("gtyp", gameTypeParent);

                    SportTicketListSubTab fragment = new SportTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                } else if (tabName.equals(getResources().getString(R.string.finished))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ar", archive);
                    bundle.putString("ty", "2");
                    bundle.putString("gtyp", gameTypeParent);

                    SportTicketListSubTab fragment = new SportTicketListSubTab();
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "90", "Tab - Error: " + e.getMessage());
                } catch (Exception e2) {}
            }
            // Reached when the label matches none of the three strings or the lookup throws.
            return null;
        }

        @Override
        public int getCount() {
            // The count is 0 until a reply has created tabLayout, so the pager stays empty before
            // the first load.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
