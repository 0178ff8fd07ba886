/*
 * Shows a tab strip above a swipeable pager, where each page is a SiteWebView fragment opened on a
 * site path. onViewCreated builds the tabs from string resources, adding the withdrawal tab only
 * under a condition. The adapter then looks up each page's tab label to pick its path, so the tabs
 * must exist before the adapter is set. Listeners in both directions keep the selected tab and the
 * visible page in step. Any failure shows a centered error toast and records a track entry through
 * DBHelper.
 */
package com.rensabex.xwin.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;

/**
 * The adapter reads tabLayout, which onViewCreated fills in before the adapter is attached.
 */
public class CoinTab extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            tabLayout = view.findViewById(R.id.tl);
            // Tab order sets page order: coins, gems, optional withdrawal, then the account log.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.getCoin)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.getGem)));
            // The withdrawal tab is added if the app's version name ends with "-S" or
            // Drawer.gemStatus equals "2". Without it there are three tabs, and position 2 is the
            // account log.
            if(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S")||Drawer.gemStatus.equals("2")) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.withdrawal)));
            }
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.accountLogList)));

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
            viewPager = view.findViewById(R.id.vp);
            viewPager.setAdapter(new CoinTabAdapter(getChildFragmentManager()));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            // The handler is wrapped in its own try because the toast view or the context may be
            // unavailable.
            try{
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View v = toast.getView();
                v.setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "159", "Tab - Error: "+e.getMessage());
            }catch (Exception ee){
            }
        }
    }

    /**
     * The state adapter may destroy and recreate pages, so getItem can run again long after the
     * tabs were built.
     */
    class CoinTabAdapter extends FragmentStatePagerAdapter {
        CoinTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Pages are matched by label text rather than by index. Because of this, the
                // optional withdrawal tab does not shift the other tabs' URLs.
                String t = tabLayout.getTabAt(position).getText().toString();
                if (t.equals(getResources().getString(R.string.getCoin))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/amount/list/?ty=2");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                } else if (t.equals(getResources().getString(R.string.getGem))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/amount/list/?ty=4");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                } else if (t.equals(getResources().getString(R.string.withdrawal))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/withdrawal/");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                } else if (t.equals(getResources().getString(R.string.accountLogList))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "/account/log/list/");
                    SiteWebView f = new SiteWebView();
                    f.setArguments(bundle);
                    return f;
                }
            } catch (Exception e) {
                try{
                    new DBHelper(getContext()).addTrack(getContext(), "159", "Tab - Error: "+e.getMessage());
                }catch (Exception ee){
                }
            }
            // Reached when the label matches none of the four strings or a lookup throws. The
            // pager then receives null for that position.
            return null;
        }

        @Override
        public int getCount() {
            if (tabLayout != null) {
                return tabLayout.getTabCount();
            }
            return 0;
        }

    }

}
