/*
 * Builds the ranking screen: a header set in a bundled font and two tabs, global and followings,
 * each backed by a RankListSubTab page. The tabs are created before the pager's adapter is
 * attached, because the adapter reads its page count from the tab count. Tab taps move the pager
 * and pager swipes move the tab selection, and any setup failure shows a toast and is logged
 * through DBHelper.addTrack.
 */
package com.rensabex.xwin.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class RankListTab extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rank_list_tab,container,false);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            //header
            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeue.ttf");
            TextView header = view.findViewById(R.id.ti);
            header.setTypeface(typeface);

            tabLayout = view.findViewById(R.id.tl);

            // Tab order sets the page indices: 0 is global and 1 is followings, matching the
            // branches in getItem.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.global)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.followings)));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    try {

                        // viewPager is assigned after this listener is registered; a selection
                        // before then throws and is ignored.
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
            // Set after both tabs exist, so getCount already returns 2 when the pager first asks
            // for pages.
            viewPager.setAdapter(new RankListTabAdapter(getChildFragmentManager()));

            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        } catch (Exception e) {

            try {

                Toast to = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                to.getView().setBackgroundResource(R.drawable.toast);
                to.setGravity(Gravity.CENTER, 0, 0);
                to.show();

                DBHelper d = new DBHelper(getContext());
                d.addTrack(getContext(), "37", "Tab - Error: " + e.getMessage());

            } catch (Exception e1) {

            }

        }

    }

    /**
     * Creates a new RankListSubTab for each page, with category code "ty" of "1" or "2"; that
     * sub-tab fills its own tabs later, when it becomes the visible page.
     */
    class RankListTabAdapter extends FragmentStatePagerAdapter {

        RankListTabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            if (position == 0) {

                try {

                    Bundle bun = new Bundle();
                    bun.putString("ty", "1"); //global

                    RankListSubTab tab1 = new RankListSubTab();
                    tab1.setArguments(bun);

                    return tab1;

                } catch (Exception e) {

                    try {

                        DBHelper d = new DBHelper(getContext());
                        d.addTrack(getContext(), "37", "Tab - Error: " + e.getMessage());

                    } catch (Exception e1) {

                    }

                }

            } else if (position == 1) {

                try {

                    Bundle bun = new Bundle();
                    bun.putString("ty", "2"); //followings

                    RankListSubTab tab2 = new RankListSubTab();
                    tab2.setArguments(bun);

                    return tab2;

                } catch (Exception e) {

                    try {

                        DBHelper d = new DBHelper(getContext());
                        d.addTrack(getContext(), "37", "Tab - Error: " + e.getMessage());

                    } catch (Exception e1) {

                    }

                }

            }

            // Reached only for an index outside 0 and 1, or when building the page threw.
            return null;

        }

        @Override
        public int getCount() {

            // The pager shows as many pages as there are tabs: 2 after setup, 0 if onViewCreated
            // failed before the tab layout was found.
            if (tabLayout != null) {

                return tabLayout.getTabCount();

            } else {

                return 0;

            }

        }

    }

}
