/*
 * Shows a screen with a title, a back button and two swipeable pages, DiceList and DiceTicketList,
 * each given the "ty" and "tyt" strings this fragment received as arguments. onViewCreated reads
 * those arguments into fields, builds the header, adds two tabs, then attaches a pager whose
 * adapter reads the same fields and takes its page count from the tab count. Selecting a tab moves
 * the pager and swiping a page moves the tabs, so both stay in step. Any exception during setup
 * shows an error toast and writes a track entry through DBHelper under "145".
 */
package com.rensabex.xwin.game.dice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.Objects;

public class DiceListTab extends Fragment {

    /**
     * The adapter's getCount reads this field, so its tabs must exist before the adapter is set.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * getItem copies this into each page's arguments; it is null if the bundle lacks the key.
     */
    private String type;
    private String typeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.game_dice_list_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle bundle = getArguments();
            // The assert only runs when assertions are enabled; otherwise a null bundle throws at
            // getString and lands in the outer catch.
            assert bundle != null;
            type = bundle.getString("ty");
            typeText = bundle.getString("tyt");

            // The font is loaded from assets each time the view is created; getContext is non-null
            // here because the fragment is attached.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

            TextView ty = view.findViewById(R.id.ty);
            ty.setText(typeText);
            ty.setTypeface(typeface);

            ImageView ba = view.findViewById(R.id.ba);
            ba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The back stack is popped first, so the track entry is written only if
                        // popping did not throw.
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                        new DBHelper(getContext()).addTrack(getContext(), "145", "Tab - Back");
                    } catch (Exception e) {
                        // This inner catch swallows a failure in the toast or tracking call, so
                        // the click cannot crash.
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            Objects.requireNonNull(toast.getView()).setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "145", "Tab - Back - Error: " + e.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // Both tabs are added before the listener is registered, so adding them cannot call
            // onTabSelected while viewPager is still null.
            tabLayout = view.findViewById(R.id.tl);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.diceList)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.diceTicketList)));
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

            // The adapter is set after both tabs exist, so getCount returns 2 and the pager builds
            // two pages.
            viewPager = view.findViewById(R.id.vp);
            viewPager.setAdapter(new DiceListTabAdapter(getChildFragmentManager()));
            // Page swipes are mirrored back onto the tab strip, the reverse direction of the tab
            // listener above.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                Objects.requireNonNull(toast.getView()).setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "145", "Tab - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The adapter is an inner, non-static class so it can read type, typeText and tabLayout from
     * the enclosing fragment.
     */
    class DiceListTabAdapter extends FragmentStatePagerAdapter {

        DiceListTabAdapter(@NonNull FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Position 0 maps to the first tab and builds a DiceList, position 1 builds a
                // DiceTicketList, and any other position returns null.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", type);
                    bundle.putString("tyt", typeText);
                    DiceList diceList = new DiceList();
                    diceList.setArguments(bundle);
                    return diceList;
                } else if (position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ty", type);
                    bundle.putString("tyt", typeText);
                    DiceTicketList diceTicketList = new DiceTicketList();
                    diceTicketList.setArguments(bundle);
                    return diceTicketList;
                }
                return null;
            } catch (Exception e) {
                // A failure while building a page is logged, and null is returned instead of a
                // page.
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "145", "Tab - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
                return null;
            }
        }

        @Override
        public int getCount() {
            // The count stays at zero until tabLayout is assigned; after setup it follows the tab
            // count, which is 2.
            int count = 0;
            if (tabLayout != null) {
                count = tabLayout.getTabCount();
            }
            return count;
        }

    }

}
