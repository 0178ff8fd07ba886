/*
 * Shows one ranking category as two swipeable pages, reward gems and score, each a RankList
 * fragment given the category code "ty" from this fragment's arguments plus its own sub-type code
 * "sty". The tabs and pager are filled lazily in update, not when the view is created. update runs
 * when the fragment becomes the visible menu page, or when it starts again after being stopped.
 * Tab taps and page swipes are linked both ways, and failures show a toast and are logged through
 * DBHelper.addTrack.
 */
package com.rensabex.xwin.user;

import android.os.Bundle;
import android.os.Handler;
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
import com.rensabex.xwin.main.DBHelper;

public class RankListSubTab extends Fragment {

    /**
     * Root view kept from onViewCreated so update, which can run later from a posted Runnable, can
     * look up the tab layout and pager.
     */
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Passed unchanged to both RankList pages; stays null if the arguments could not be read.
     */
    private String type;
    /**
     * Stays "1" until the first onStop sets it to "0"; from then on every onStart refreshes the
     * pages.
     */
    private String resume = "1"; //resume when changing between activities

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rank_list_sub_tab,container,false);

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View w, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(w, savedInstanceState);

        view = w;

        try {

            // With no arguments set, getArguments returns null and the next line throws into the
            // catch below.
            Bundle b = getArguments();
            type = b.getString("ty");

        } catch (Exception e) {

            try {

                Toast to = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                to.getView().setBackgroundResource(R.drawable.toast);
                to.setGravity(Gravity.CENTER, 0, 0);
                to.show();

                DBHelper d = new DBHelper(getContext());
                d.addTrack(getContext(), "37", "Sub Tab - Error: " + e.getMessage());

            } catch (Exception e1) {

            }

        }

    }

    //when changing between fragments (fragment gets visibility) || when changing between bottom icons
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        //check if user is currently in this fragment and has selected the tab
        if (menuVisible) {

            try {

                // A null tabLayout means update has never run, so the call is posted 100 ms later
                // instead of run at once; if the view is still missing then, update's lookup
                // throws and its own catch reports it.
                if (tabLayout == null) {

                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                    update();

                                }
                            }, 100);

                } else if (tabLayout.getTabCount() == 0) {

                    // The layout was found but holds no tabs, so fill it now; with tabs already
                    // present nothing is rebuilt here.
                    update();

                }

            } catch (Exception e) {

            }

        }

    }

    //when switching from activity with some other fragment active
    @Override
    public void onStart() {
        super.onStart();

        try {

            // The first start after creation skips this and relies on setMenuVisibility; later
            // restarts rebuild the pager after 100 ms.
            if (resume.equals("0")) {

                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {

                                //refresh
                                update();

                            }
                        }, 100);

            }

        } catch (Exception e) {

        }

    }

    //when switching activities
    @Override
    public void onStop() {
        super.onStop();

        resume = "0";

    }

    /**
     * Adds the tabs only once but installs a fresh adapter on every call. Tabs must exist before
     * setAdapter, because the adapter's getCount reads the tab count, and with no tabs the pager
     * would show no pages.
     */
    private void update() {

        try {

            tabLayout = view.findViewById(R.id.tl);

            if (tabLayout.getTabCount() == 0) {

                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rewardGem)));
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.score)));

                // viewPager is only assigned further down, so a selection before that throws and
                // is ignored by the catch.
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

            }

            viewPager = ((ViewPager)view.findViewById(R.id.vp));
            viewPager.setAdapter(new RankListSubTabAdapter(getChildFragmentManager()));

            // Swiping the pager moves the tab selection, the reverse of the tab listener above.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        } catch (Exception e) {

            try {

                Toast to = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                to.getView().setBackgroundResource(R.drawable.toast);
                to.setGravity(Gravity.CENTER, 0, 0);
                to.show();

                DBHelper d = new DBHelper(getContext());
                d.addTrack(getContext(), "37", "Sub Tab - Error: " + e.getMessage());

            } catch (Exception e1) {

            }

        }

    }

    class RankListSubTabAdapter extends FragmentStatePagerAdapter {

        RankListSubTabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // Position 0 gives "sty" "3" and position 1 gives "1", matching the order the tabs
            // were added in update.
            if (position == 0) {

                try {

                    Bundle bun = new Bundle();
                    bun.putString("ty", type);
                    bun.putString("sty", "3"); //reward gem

                    RankList gift = new RankList();
                    gift.setArguments(bun);

                    return gift;

                } catch (Exception e) {

                    try {

                        DBHelper d = new DBHelper(getContext());
                        d.addTrack(getContext(), "37", "Sub Tab - Error: " + e.getMessage());

                    } catch (Exception e1) {

                    }

                }

            } else if (position == 1) {

                try {

                    Bundle bun = new Bundle();
                    bun.putString("ty", type);
                    bun.putString("sty", "1"); //score

                    RankList rate = new RankList();
                    rate.setArguments(bun);

                    return rate;

                } catch (Exception e) {

                    try {

                        DBHelper d = new DBHelper(getContext());
                        d.addTrack(getContext(), "37", "Sub Tab - Error: " + e.getMessage());

                    } catch (Exception e1) {

                    }

                }

            }

            return null;

        }

        @Override
        public int getCount() {

            // Returns 0 before update adds tabs and 2 after, so the pager stays empty until the
            // tabs exist.
            if (tabLayout != null) {

                return tabLayout.getTabCount();

            } else {

                return 0;

            }

        }

    }

}
