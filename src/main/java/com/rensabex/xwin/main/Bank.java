/*
 * Shows a bank screen whose tabs depend on a server reply. update() shows the spinner and, after a
 * short delay, calls get(), which posts a form request with Volley. On success, get() adds tabs
 * according to the reply fields and the app's version name, then attaches a ViewPager whose
 * adapter builds one child page for each tab by matching the tab's text. The loading and
 * resumeUpdate flags, together with the lazily created requestQueue, tie onStop and onStart
 * together, so a request cancelled by stopping is sent again once the fragment restarts.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Bank extends Fragment {
    /**
     * Created on first use in get() and set back to null in onStop, so each start cycle gets a
     * fresh queue.
     */
    private RequestQueue requestQueue = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View view;

    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * True from the moment update() starts until the reply or the error is handled; it stops
     * repeated retry clicks from sending parallel requests.
     */
    private boolean loading = false;
    /**
     * Set only when onStop cancels a request that was still loading, so onStart knows to reload.
     */
    private boolean resumeUpdate = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that the reply callback in get() can look up the tab layout and pager after this
        // method has returned.
        this.view = view;
        try {
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });
            // The first load starts here; the retry button calls update() again after a failure.
            update();
        } catch (Exception e) {
            // Any failure while showing the toast or recording the track is swallowed, so the
            // error handling itself never throws.
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View vi = toast.getView();
                vi.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
            }catch (Exception ee){
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the flag before calling update(), so a restart reloads only once for each
        // cancelled request.
        if (resumeUpdate) {
            resumeUpdate = false;
            update();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // The filter accepts every request, so everything still queued or in flight is
                // cancelled. Volley delivers no callback for a cancelled request, so loading would
                // otherwise stay true forever.
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                requestQueue = null;
                // Clears loading so that the update() called from onStart is not blocked by its
                // own guard.
                if (loading) {
                    loading = false;
                    resumeUpdate = true;
                }
            }
        } catch (Exception e) {
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // The Handler is bound to the calling thread's looper, so get() runs 100 ms later
                // on that same thread rather than inside the current call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        get();
                    }
                }, 100);
            }
        } catch (Exception e) {
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View vi = toast.getView();
                vi.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
            }catch (Exception ee){
            }
        }
    }

    private void get() {
        try {
            final JSONObject parameters = new JSONObject();
            // The app's version code and version name are sent along with the fixed "on" field;
            // Network.getParameters later turns this object into the form parameters.
            parameters.put("on", "26");
            parameters.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));
            parameters.put("vna", getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
            StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/account.jsp", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A null reply, an HTML page (one containing "DOCTYPE") or the bare text
                        // "0" counts as a failure rather than JSON. Whether the device is online
                        // then decides between the network message and the server message.
                        if (Util.isNull(response) || response.trim().contains("DOCTYPE") || response.trim().equals("0")) {
                            if (!Network.isOnline(getContext())) {
                                retry.setText(R.string.error_network);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "104", "Error Network");
                            } else {
                                retry.setText(R.string.error_server);
                                retry.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                                new DBHelper(getContext()).addTrack(getContext(), "104", "Error Server");
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            tabLayout = view.findViewById(R.id.tl);
                            // The tabs are added in a fixed order, and that order is the page
                            // order. For example, with acco=3, cu="0", a version name without "-S"
                            // and Drawer.gemStatus "1", the tabs are account list and log list
                            // only, so page 1 is the log list.
                            if (jsonObject.getLong("acco") > 0) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.accountList)));
                            }
                            // A version name ending in "-S" always shows the withdrawal and
                            // currency tabs; otherwise they depend on Drawer.gemStatus and on the
                            // reply's "cu" field.
                            if(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S")||Drawer.gemStatus.equals("2")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.withdrawal)));
                            }
                            if(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S")||!jsonObject.getString("cu").equals("0")) {
                                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.currency)));
                            }
                            // The log list tab is added unconditionally, last.
                            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.accountLogList)));

                            // This listener is registered after the tabs are added, so adding the
                            // first tab, which selects it, does not trigger a page change.
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    try {
                                        // The tab index is used directly as the page index; this
                                        // works because getCount returns the tab count and getItem
                                        // reads the tab at that same position.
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
                            viewPager = view.findViewById(R.id.vp);
                            viewPager.setAdapter(new BankAdapter(getChildFragmentManager()));
                            // Together with the tab listener above, this keeps tabs and pages in
                            // step in both directions.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                            if (tabLayout.getTabCount() > 0) {
                                retry.setVisibility(View.GONE);
                            } else {
                                retry.setText(R.string.noCase);
                                retry.setVisibility(View.VISIBLE);
                                new DBHelper(getContext()).addTrack(getContext(), "104", "No Case");
                            }
                        }
                    } catch (Exception e) {
                        try {
                            // A reply that cannot be parsed, or is missing "acco" or "cu", lands
                            // here and falls back to the plain retry label.
                            retry.setText(R.string.retry);
                            retry.setVisibility(View.VISIBLE);
                            new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
                        } catch (Exception ee){}
                    }
                    // Runs after both the success branch and the catch, so the spinner is hidden
                    // and new loads are allowed in either case.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The same online check as in the reply handler decides which message the
                        // retry button shows.
                        if (!Network.isOnline(getContext())) {
                            retry.setText(R.string.error_network);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "104", "Error Network");
                        } else {
                            retry.setText(R.string.error_server);
                            retry.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                            new DBHelper(getContext()).addTrack(getContext(), "104", "Error Server");
                        }
                    }catch (Exception e){
                        try{
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            View v = toast.getView();
                            v.setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
                        }catch (Exception ee){
                        }
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(getContext(), parameters);
                }
            };
            // If onStop ran earlier, the queue is null and a new one is created here.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            // This replaces Volley's default retry policy with one built from a zero initial
            // timeout and a retry count of -1.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View v = toast.getView();
                v.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
            }catch (Exception ee){
            }
        }
    }

    /**
     * Creates one page for each tab. Pages are looked up by tab text rather than by position,
     * because which tabs exist depends on the reply.
     */
    class BankAdapter extends FragmentStatePagerAdapter {
        BankAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // This text comparison relies on the same string resources used when the tabs were
                // added. Three of the tabs open SiteWebView with a path in the "url" argument; the
                // currency tab opens Currency.
                String t = tabLayout.getTabAt(position).getText().toString();
                if (t.equals(getResources().getString(R.string.accountList))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/account/list/");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                } else if (t.equals(getResources().getString(R.string.withdrawal))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/withdrawal/");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                } else if (t.equals(getResources().getString(R.string.currency))) {
                    return new Currency();
                } else if (t.equals(getResources().getString(R.string.accountLogList))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/account/log/list/");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                }
            } catch (Exception e) {
                try{
                    new DBHelper(getContext()).addTrack(getContext(), "104", "Error: "+e.getMessage());
                }catch (Exception ee){
                }
            }
            // Reached when the text matches no known tab or a lookup throws; the failure is
            // recorded and no fragment is returned.
            return null;
        }

        @Override
        public int getCount() {
            // Before any reply has arrived, tabLayout is still null, so the pager reports zero
            // pages.
            if (tabLayout != null) {
                return tabLayout.getTabCount();
            }
            return 0;
        }
    }
}
