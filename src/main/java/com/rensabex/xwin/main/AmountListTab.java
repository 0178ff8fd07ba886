/*
 * Shows a tabbed screen whose tabs come from a server reply. Once the view exists, update() shows
 * a spinner and schedules get(). get() posts a JSON body with Volley, and the reply's flags decide
 * which tabs are added. A pager adapter then makes one AmountList page per tab, picking its type
 * from the tab title. The loading flag stops requests from overlapping, and the retry button both
 * reloads and shows status or error text. onStop cancels pending requests and resets the button,
 * since their callbacks will never run.
 */
package com.rensabex.xwin.main;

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
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class AmountListTab extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private View view;
    /**
     * Stays null until the first get() and is reset to null in onStop, so a later load builds a
     * new queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * True from the start of update() until a response, an error or onStop; while set, update()
     * does nothing, so repeated retry clicks cannot queue a second request.
     */
    private boolean loading = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amount_list_tab, container, false);
    }

    /**
     * The root view is kept because the TabLayout and ViewPager are looked up only later, inside
     * the response callback.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
            retry = (Button) view.findViewById(R.id.re);
            // Clicks go through update(), which ignores them while a load is in progress.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });
            update();
        } catch (Exception e) {
            // Reporting is wrapped in its own try so that a failure while showing the toast or
            // logging is swallowed instead of crashing the fragment.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The filter accepts every request, so all pending requests on this queue are cancelled, and
     * Volley does not deliver their listeners.
     */
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                // Only an in-flight load needs resetting here, because its callback would
                // otherwise have cleared the spinner and the flag; an earlier error message on the
                // button is left alone.
                if (loading) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    retry.setText(R.string.retry);
                    retry.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The flag is set before anything else, so a second call that arrives before get() runs is
     * ignored.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // A Handler created without a looper uses the current thread's looper, so get()
                // runs 100 ms later on that same thread.
                new Handler().postDelayed(new Runnable() {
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
                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The body holds "on" and the installed app's versionCode as a string; getParams hands it to
     * Network.getParameters to build the POST form fields.
     */
    private void get() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("on", "35");
            jsonObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                public void onResponse(String _response) {
                    try {
                        String response = _response;
                        // A null or empty reply (by Util.isNull), an HTML page containing DOCTYPE,
                        // or exactly "0" counts as a failure; Network.isOnline then chooses
                        // between the network and server messages.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error Server");
                            }
                        } else {
                            // Four flags each add a tab, in a fixed order, when equal to "1";
                            // getString throws if a key is missing, which jumps to the catch
                            // below. Example: co=1, ge=0, coge=1, geco=0 gives two tabs, getCoin
                            // at position 0 and coinToGem at position 1.
                            JSONObject jsonObject = new JSONObject(response.trim());
                            tabLayout = (TabLayout) view.findViewById(R.id.tl);
                            if (jsonObject.getString("co").equals("1")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.getCoin)));
                            }
                            if (jsonObject.getString("ge").equals("1")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.getGem)));
                            }
                            if (jsonObject.getString("coge").equals("1")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.coinToGem)));
                            }
                            if (jsonObject.getString("geco").equals("1")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.gemToCoin)));
                            }
                            // The listener is registered before viewPager is assigned at 175, so
                            // the catch also covers a selection that happens while viewPager is
                            // still null.
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    try {
                                        viewPager.setCurrentItem(tab.getPosition());
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            });
                            viewPager = (ViewPager) view.findViewById(R.id.vp);
                            // The adapter is set only after all tabs are added, so getCount sees
                            // the final tab count; the child fragment manager makes the pages
                            // children of this fragment.
                            viewPager.setAdapter(new AmountListTabAdapter(getChildFragmentManager()));
                            // Swipes select the matching tab, and together with the tab listener
                            // above this keeps pager and tabs in step both ways.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            // With no flag equal to "1" the pager is empty, so the retry button
                            // carries the noCase text instead of being hidden.
                            if (tabLayout.getTabCount() > 0) {
                                retry.setVisibility(View.GONE);
                            } else {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - No Case");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                    // These run after both the success and the failure paths, so every path
                    // through onResponse leaves loading false.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                // Transport failures use the same online check as an empty reply to pick between
                // the network and server messages.
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error Server");
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }) {
                // The request is sent as form fields built from the JSON object, not as a raw JSON
                // body.
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), jsonObject);
                }
            };
            // The queue is reused across retries and recreated only after onStop has nulled it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // With maxNumRetries of -1, the first retry check already fails (1 is not <= -1), so
            // Volley makes exactly one attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each page is built on demand from the current tabs; a tab's title, not its position, decides
     * what the page shows.
     */
    class AmountListTabAdapter extends FragmentStatePagerAdapter {
        AmountListTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The title is compared against the four tab strings. getCoin sends ty "2", getGem "4",
         * coinToGem "5" and gemToCoin "3" to a new AmountList. In the earlier example, position 1
         * (coinToGem) gets ty "5". A title that matches none, or an exception, gives null.
         */
        public Fragment getItem(int position) {
            try {
                // Tabs are identified by their title; each maps to an amount list type
                String tab = tabLayout.getTabAt(position).getText().toString();
                if (tab.equals(getResources().getString(R.string.getCoin))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", "2");
                    AmountList fragment = new AmountList();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (tab.equals(getResources().getString(R.string.getGem))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", "4");
                    AmountList fragment = new AmountList();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (tab.equals(getResources().getString(R.string.coinToGem))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", "5");
                    AmountList fragment = new AmountList();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                if (tab.equals(getResources().getString(R.string.gemToCoin))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", "3");
                    AmountList fragment = new AmountList();
                    fragment.setArguments(bundle);
                    return fragment;
                }
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "71", "Tab - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        /**
         * tabLayout is assigned only inside onResponse, so the pager reports zero pages until a
         * reply has been handled.
         */
        public int getCount() {
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
