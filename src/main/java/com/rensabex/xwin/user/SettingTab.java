/*
 * Builds a two-page settings screen: a tab strip whose tabs pick pages in a swipeable pager, with
 * the first page a web view opened on a settings path and the second a messaging settings
 * fragment. onViewCreated wires the strip and pager both ways, so selecting a tab moves the pager
 * and swiping the pager moves the tab. The adapter takes its page count from the tab strip. Any
 * failure shows an error toast and records a track entry through DBHelper.
 */
package com.rensabex.xwin.user;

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
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.MessagingSetting;
import com.rensabex.xwin.main.SiteWebView;

public class SettingTab extends Fragment {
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
            tabLayout = (TabLayout) view.findViewById(R.id.tl);
            // Both tabs are added before the adapter is set at the end, because getCount reads the
            // tab count; with no tabs the pager would have zero pages.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.messagingSetting)));
            // The listener uses viewPager, which is only assigned below. It is registered after
            // both tabs exist, so adding them does not call it.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        viewPager.setCurrentItem(tab.getPosition());
                    }catch(Exception ex){}
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            viewPager = (ViewPager) view.findViewById(R.id.vp);
            viewPager.setAdapter(new SettingTabAdapter(getChildFragmentManager()));
            // Syncs the tab strip with swipes, the reverse of the tab listener above.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }catch(Exception ex){
            // Any setup failure lands here. The inner try keeps a failing toast or track write
            // from escaping onViewCreated.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "80", "Tab - Error: " + ex.getMessage());
            }catch(Exception exx){}
        }
    }

    /**
     * Uses the child fragment manager, so the page fragments belong to this fragment rather than
     * the activity.
     */
    class SettingTabAdapter extends FragmentStatePagerAdapter {
        SettingTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            try {
                switch (position) {
                    case 0:
                        Bundle data=new Bundle();
                        // SiteWebView reads the page path from the "url" argument.
                        data.putString("url", "/settings/");
                        SiteWebView siteWebView=new SiteWebView();
                        siteWebView.setArguments(data);
                        return siteWebView;
                    case 1:
                        MessagingSetting messagingSetting = new MessagingSetting();
                        return messagingSetting;
                }
            }catch(Exception ex){
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "80", "Tab - Error: " + ex.getMessage());
                }catch(Exception exx){}
            }

            // Reached for any position other than 0 or 1, or after an exception while building a
            // page.
            return null;
        }

        @Override
        public int getCount() {
            // Gives 2 once onViewCreated has added both tabs, and 0 while tabLayout is still
            // unset.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
