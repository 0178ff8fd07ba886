/*
 * Shows one pager page per period with a positive "co" count, under a tab strip labelled by each
 * period's "pet" text; each page is a SportGameMultipleMatchList built for that period.
 * onViewCreated only parses the arguments, including the periods JSON text in "pes". The tabs and
 * pager are built later by update, which runs either when the fragment becomes the visible page
 * (setMenuVisibility) or when it starts again after having been stopped. The Adapter finds a
 * page's period by matching the tab label back to the periods array, so labels and "pet" values
 * must agree.
 */
package com.rensabex.xwin.sport;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMultiplePeriodListTab extends Fragment {

    private String sport;
    private String sportText;
    private String formType;
    private String formTypeText;
    private JSONArray periods;
    private String date;
    private View view;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds "1" until the first onStop sets it to "0". onStart uses it to rebuild the pager only
     * when returning from a stop, not on the first start.
     */
    private String resume = "1";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_multiple_period_list_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        try {
            Bundle bundle = getArguments();
            sport = bundle.getString("sp");
            sportText = bundle.getString("spt");
            formType = bundle.getString("fty");
            formTypeText = bundle.getString("ftyt");
            // If "pes" is missing or is not a JSON array, the exception leaves periods and date
            // null; update then fails and shows an error toast.
            periods = new JSONArray(bundle.getString("pes"));
            date = bundle.getString("da");
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        // Builds the pager the first time this fragment becomes the visible page. If update has
        // never run, tabLayout is still null and the call is deferred 100 ms; if the strip was
        // looked up but got no tabs, the call is retried at once. Once tabs exist, nothing happens
        // here.
        if (menuVisibility) {
            try {
                if (tabLayout == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    }, 100);
                } else if (tabLayout.getTabCount() == 0) {
                    update();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // After a restart, rebuilds the pager 100 ms later with a fresh adapter; the tabs are
            // kept because update adds tabs only to an empty strip.
            if (resume.equals("0")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            update();
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that a stop happened, so the next onStart rebuilds.
        resume = "0";
    }

    private void update() {
        try {
            tabLayout = view.findViewById(R.id.tl);
            // Tabs are added only while the strip is empty, so repeated update calls don't
            // duplicate them. Example: periods [{"pet":"A","co":0},{"pet":"B","co":3}] give a
            // single tab "B".
            if (tabLayout.getTabCount() == 0) {
                for (int i = 0; i < periods.length(); i++) {
                    JSONObject period = periods.getJSONObject(i);
                    // getLong throws if "co" is absent, which aborts the loop and reports the
                    // error. A zero or negative count skips the period.
                    if (period.getLong("co") > 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(period.getString("pet")));
                    }
                }
                tabLayout.addOnTabSelectedListener
                        (new TabLayout.OnTabSelectedListener() {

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
                         }
                        );
            }
            // A new adapter is set on every call, even when the tabs already existed; its getCount
            // follows the current tab count.
            viewPager = view.findViewById(R.id.vp);
            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "131", "Tab - Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    class Adapter extends FragmentStatePagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            try {
                JSONObject period = null;
                for (int i = 0; i < periods.length(); i++) {
                    // Matches the page to a period by comparing the tab label at this position
                    // with each "pet", and the first match wins. Two periods with the same label
                    // therefore both resolve to the earlier one. In the example above, position 0
                    // has label "B" and resolves to the second period.
                    if (periods.getJSONObject(i).getString("pet").equals(tabLayout.getTabAt(position).getText().toString())) {
                        period = periods.getJSONObject(i);
                        break;
                    }
                }
                if (period != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sp", sport);
                    bundle.putString("spt", sportText);
                    bundle.putString("fty", formType);
                    bundle.putString("ftyt", formTypeText);
                    // The child page gets this period's "pe" and "pet" instead of the whole "pes"
                    // array, along with the sport, form type and date fields.
                    bundle.putString("pe", period.getString("pe"));
                    bundle.putString("pet", period.getString("pet"));
                    bundle.putString("da", date);
                    SportGameMultipleMatchList sportGameMultipleMatchList = new SportGameMultipleMatchList();
                    sportGameMultipleMatchList.setArguments(bundle);
                    return sportGameMultipleMatchList;
                }
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "131", "Tab - Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }
            // Returned when no period label matches the tab, or after an exception was reported.
            return null;
        }

        @Override
        public int getCount() {
            // Zero until update has looked up the tab strip; after that, one page per tab.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
