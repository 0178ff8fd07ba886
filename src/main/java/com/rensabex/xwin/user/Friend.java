/*
 * Builds a three-tab friends screen by inflating a layout, adding three labelled tabs and binding
 * them to a ViewPager. The pager's adapter creates the friend list, request list and find-friend
 * pages on demand. Tab taps move the pager, and swipes move the tab selection, so the two stay in
 * step. The adapter takes its page count from tabLayout. Setup errors show a centered toast and
 * are recorded through DBHelper.addTrack.
 */
package com.rensabex.xwin.user;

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

public class Friend extends Fragment
{
    /**
     * Shared with the inner adapter, whose getCount reads it, so the number of pages follows the
     * number of tabs added here.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.tab1,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        try
        {
            tabLayout = view.findViewById(R.id.tl);

            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.friendList)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.friendRequestList)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.findFriendList)));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    // The listener is registered before viewPager is assigned below, so a
                    // selection arriving earlier would find it null; the catch absorbs that case.
                    try
                    {viewPager.setCurrentItem(tab.getPosition());}
                    catch(Exception e)
                    {}
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {}

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {}
            });

            viewPager = view.findViewById(R.id.vp);

            // Set only after the three tabs exist, because the adapter's getCount reads tabLayout.
            // The child fragment manager keeps the pages owned by this fragment.
            viewPager.setAdapter(new FriendAdapter(getChildFragmentManager()));

            // Swiping to a page selects the matching tab, while the tab listener above does the
            // reverse.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }
        catch(Exception e)
        {
            try
            {
                // On failure, shows a centered error toast and then records the exception message
                // under code "105"; any failure while reporting is ignored.
                Toast toast = Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT);

                toast.getView().setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);

                toast.show();

                new DBHelper(getContext()).addTrack(getContext(),"105","Error: " + e.getMessage());
            }
            catch(Exception exception)
            {}
        }
    }

    class FriendAdapter extends FragmentStatePagerAdapter
    {
        FriendAdapter(FragmentManager fragmentManager)
        {super(fragmentManager);}

        @Override
        public Fragment getItem(int i)
        {
            try
            {
                // Positions follow tab order: 0 is the friend list, 1 the requests and 2 find
                // friends. Once the three tabs are added, getCount is 3, so paging does not reach
                // the default null.
                switch(i)
                {
                    case 0:
                        return new FriendList();

                    case 1:
                        return new FriendRequestList();

                    case 2:
                        return new FindFriendList();

                    default:
                        return null;
                }
            }
            catch(Exception e)
            {
                try
                {new DBHelper(getContext()).addTrack(getContext(),"105","Error: " + e.getMessage());}
                catch(Exception exception)
                {}
            }

            return null;
        }

        @Override
        public int getCount()
        {return tabLayout != null ? tabLayout.getTabCount() : 0;}
    }
}
