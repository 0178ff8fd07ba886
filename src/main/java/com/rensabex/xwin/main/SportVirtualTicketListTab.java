/*
 * Hosts two pages, a sport ticket list and a virtual ticket list, in a ViewPager with a TabLayout
 * above it. onViewCreated adds the two tabs and links both directions: selecting a tab moves the
 * pager, and swiping the pager moves the tab indicator. The inner adapter builds each page with
 * argument "f" = "0" and takes its page count from the tab count. Errors show a toast and are
 * logged through DBHelper with code "162".
 */
package com.rensabex.xwin.main;

import android.os.Bundle;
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

public class SportVirtualTicketListTab extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.tab2, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        try {
            this.tabLayout = (TabLayout) view.findViewById(R.id.tl);
            // Tabs must be added before the adapter is set, because getCount reads the tab count.
            // Their order (sport at 0, virtual at 1) must match the positions in getItem.
            this.tabLayout.addTab(this.tabLayout.newTab().setText(this.getResources().getString(R.string.sport)));
            this.tabLayout.addTab(this.tabLayout.newTab().setText(this.getResources().getString(R.string.virtual)));
            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabReselected(final TabLayout.Tab tab) {
                }

                public void onTabSelected(final TabLayout.Tab tab) {
                    try {
                        // Tab position and page index are the same number, so no mapping is
                        // needed.
                        SportVirtualTicketListTab.this.viewPager.setCurrentItem(tab.getPosition());
                    } catch (Exception ex) {
                    }
                }

                public void onTabUnselected(final TabLayout.Tab tab) {
                }
            });
            (this.viewPager = (ViewPager) view.findViewById(R.id.vp)).setAdapter(new SportVirtualTicketListTabAdapter(this.getChildFragmentManager()));
            // Swipes select the matching tab, which fires onTabSelected with the page already
            // current, so the two listeners do not loop.
            this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        } catch (Exception e) {
            try {
                final Toast display = Toast.makeText(this.getContext(), R.string.error, Toast.LENGTH_SHORT);
                display.getView().setBackgroundResource(R.drawable.toast);
                display.setGravity(17, 0, 0);
                display.show();
                final DBHelper dbHelper = new DBHelper(this.getContext());
                dbHelper.addTrack(this.getContext(), "162", "Tab - Error: " + e.getMessage());
            } catch (Exception ex2) {
            }
        }
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen pages and keep only their saved state, so
     * getItem may be called again for a position it already served.
     */
    class SportVirtualTicketListTabAdapter extends FragmentStatePagerAdapter {
        SportVirtualTicketListTabAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int n) {
            if (n == 0) {
                try {
                    final Bundle arguments = new Bundle();
                    arguments.putString("f", "0");
                    final SportTicketListTab sportTicketListTab = new SportTicketListTab();
                    sportTicketListTab.setArguments(arguments);
                    return sportTicketListTab;
                } catch (Exception e) {
                    try {
                        final DBHelper dbHelper = new DBHelper(SportVirtualTicketListTab.this.getContext());
                        dbHelper.addTrack(SportVirtualTicketListTab.this.getContext(), "162", "Tab - Error: " + e.getMessage());
                    } catch (Exception ex) {
                    }
                    return null;
                }
            }
            // Any position other than 0 or 1 yields null; with two tabs getCount never asks for
            // one.
            if (n != 1) {
                return null;
            }
            try {
                final Bundle arguments2 = new Bundle();
                arguments2.putString("f", "0");
                final VirtualTicketListTab virtualTicketListTab = new VirtualTicketListTab();
                virtualTicketListTab.setArguments(arguments2);
                return virtualTicketListTab;
            } catch (Exception e2) {
                try {
                    final DBHelper dbHelper2 = new DBHelper(SportVirtualTicketListTab.this.getContext());
                    dbHelper2.addTrack(SportVirtualTicketListTab.this.getContext(), "162", "Tab - Error: " + e2.getMessage());
                } catch (Exception ex2) {
                }
                return null;
            }
        }

        @Override
        public int getCount() {
            // Returns 0 while tabLayout is still null. In onViewCreated the tabs exist before the
            // adapter is attached, so this reports 2.
            return (SportVirtualTicketListTab.this.tabLayout != null) ? SportVirtualTicketListTab.this.tabLayout.getTabCount() : 0;
        }
    }
}
