/*
 * Builds a three-tab screen in which each tab shows a banner list page, keeping a TabLayout and a
 * ViewPager in step. onViewCreated adds the tabs first, then links tab selection to the pager and
 * pager swipes back to the tabs. The pager adapter takes its page count from the tabs, so the tabs
 * must exist before the adapter is set. Each page is a new AgentBannerList given a "ty" argument.
 * Setup failures show a centered error toast and record a track entry through DBHelper.
 */
package com.rensabex.xwin.agent;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class AgentBannerListTab extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.agent_banner_list_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            tabLayout = (TabLayout) view.findViewById(R.id.tl);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.banners_horizontal)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.banners_square)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.banners_vertical)));
            // The listener reads viewPager, which is assigned only further down, so a selection
            // arriving before then fails inside its try and is ignored.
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
            viewPager = (ViewPager) view.findViewById(R.id.vp);
            viewPager.setAdapter(new AgentBannerListTabAdapter(getChildFragmentManager()));
            // Swipes update the selected tab, and the tab listener above moves the pager, so the
            // two stay in step in both directions.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Any error while reporting is swallowed, so the fragment still shows even if the
                // toast or the track write fails.
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "36", "Banner List Tab - Error: " + e.getMessage());
            } catch (Exception inE) {
            }
        }
    }

    /**
     * Built with the child fragment manager, so the pages are nested under this fragment.
     */
    class AgentBannerListTabAdapter extends FragmentStatePagerAdapter {
        AgentBannerListTabAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                Bundle bundle = new Bundle();
                // "ty" is the position plus one, so tabs 0, 1 and 2 (horizontal, square, vertical)
                // pass "1", "2" and "3".
                bundle.putString("ty", Integer.toString(position + 1));
                fragment = new AgentBannerList();
                fragment.setArguments(bundle);
            } catch (Exception e) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "36", "Banner List Tab - Error: " + e.getMessage());
                } catch (Exception inE) {
                }
            }
            // This is null if building the page threw.
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is 0 until tabLayout is assigned, and 3 once the tabs have been added.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
