/*
 * Shows archived tickets on a two-tab screen. A tab strip with sport and virtual entries drives a
 * pager whose pages are the sport and virtual ticket lists, each created with arguments "f" = "0"
 * and "ar" = "1". Selecting a tab moves the pager, and a page-change listener moves the tab
 * selection back, so the two stay in step. Any setup failure shows a centered error toast and
 * records a track entry with code "161" through DBHelper.
 */
package com.rensabex.xwin.main;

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
import com.rensabex.xwin.sport.SportTicketListTab;
import com.rensabex.xwin.virtual.VirtualTicketListTab;

public class ArchivedTab extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab2, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            tabLayout = (TabLayout) view.findViewById(R.id.tl);
            // Tabs are added in order, sport then virtual, so their positions 0 and 1 match the
            // page positions the adapter handles.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sport)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.virtual)));
            // The listener reads the viewPager field only when a tab is selected, because the
            // field is assigned further down; the inner catch swallows any error from that call.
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
            // Pages are created through the child fragment manager, so this fragment owns them.
            viewPager.setAdapter(new ArchivedTabAdapter(getChildFragmentManager()));
            // When the user swipes the pager, this listener updates the selected tab.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Logs the exception message as a track entry; a failure while showing the toast
                // or logging is ignored.
                new DBHelper(getContext()).addTrack(getContext(), "161", "Tab - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    class ArchivedTabAdapter extends FragmentStatePagerAdapter {
        ArchivedTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returns the sport list for position 0 and the virtual list for position 1; any other
         * position, or an exception while building a page, gives null.
         */
        public Fragment getItem(int position) {
            if (position == 0) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("f", "0");
                    bundle.putString("ar", "1");
                    SportTicketListTab fragment = new SportTicketListTab();
                    fragment.setArguments(bundle);
                    return fragment;
                } catch (Exception e) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "161", "Tab - Error: " + e.getMessage());
                    } catch (Exception ignored2) {
                    }
                }
            } else if (position == 1) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("f", "0");
                    bundle.putString("ar", "1");
                    VirtualTicketListTab fragment = new VirtualTicketListTab();
                    fragment.setArguments(bundle);
                    return fragment;
                } catch (Exception e) {
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "161", "Tab - Error: " + e.getMessage());
                    } catch (Exception ignored2) {
                    }
                }
            }
            return null;
        }

        public int getCount() {
            // The page count follows the tab count, which is 2 after setup, or 0 if the tab layout
            // was never assigned.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
