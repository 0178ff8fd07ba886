/*
 * Builds a three-tab screen in which a tab strip and a swipeable pager stay in step. Tapping a tab
 * moves the pager, and swiping a page moves the selected tab. The pager's adapter creates one
 * fragment per position, passing a "ty" argument to tell the first two list pages apart. If setup
 * fails, a centered error toast is shown and the failure is recorded through DBHelper with code
 * "108".
 */
package com.rensabex.xwin.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class Follow extends Fragment {
    /**
     * Shared with the adapter, which takes its page count from this field's tab count, so the tabs
     * must be added before the adapter is set.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            tabLayout = (TabLayout)view.findViewById(R.id.tl);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.followerList1)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.followingList)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.findFriendList)));
            // The listener reads the viewPager field only when a tab is selected, by which time
            // the field is normally assigned below.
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
            viewPager = (ViewPager) view.findViewById(R.id.vp);
            // Child fragment manager ties the page fragments to this fragment's lifecycle; with
            // the three tabs added above, the adapter reports three pages.
            viewPager.setAdapter(new FollowAdapter(getChildFragmentManager()));
            // Feeds page swipes back to the tab strip, so the highlighted tab follows the visible
            // page.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(),"108","Error: "+e.getMessage());
            } catch (Exception ee) {}
        }
    }

    class FollowAdapter extends FragmentStatePagerAdapter {
        FollowAdapter (FragmentManager supportFragmentManager) {super(supportFragmentManager);}
        @Override
        public Fragment getItem(int position) {
            try {
                switch (position) {
                    case 0:
                        Bundle bundle0 = new Bundle();
                        bundle0.putString("ty", "2");
                        FollowList tab10 = new FollowList();
                        tab10.setArguments(bundle0);
                        return tab10;
                    case 1:
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("ty", "1");
                        FollowList tab1 = new FollowList();
                        tab1.setArguments(bundle1);
                        return tab1;
                    case 2:
                        FindFriendList tab2 = new FindFriendList();
                        return tab2;
                }
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(),"108","Error: "+e.getMessage());
                } catch (Exception ee) {}
            }
            return null;
        }

        @Override
        public int getCount() {
            // Yields 0 while tabLayout is still unassigned, and otherwise the number of tabs,
            // which is 3 after onViewCreated.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
