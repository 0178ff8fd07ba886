/*
 * Shows an untitled dialog with a transparent background, holding two tabs (the male and female
 * strings) over a swipeable pager whose pages are AvatarList fragments. onCreateDialog prepares
 * the window, onCreateView inflates the layout, and onViewCreated wires the views so tab taps move
 * the pager and pager swipes select the tab. The inner adapter builds one page per tab, passing
 * "1" or "2" under the "se" argument. A setup exception shows an error toast, passes a message
 * with code "81" to DBHelper.addTrack and dismisses the dialog.
 */
package com.rensabex.xwin.user;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class AvatarListTabDialogFragment extends DialogFragment
{
    /**
     * Kept as fields because the tab listener reads viewPager and the adapter's getCount reads
     * tabLayout after onViewCreated has returned.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();

        if(window != null)
        {
            // The title feature has to be requested before the dialog's content is set, which is
            // why it is done here and not in onViewCreated; the transparent background leaves only
            // the inflated layout visible.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the dialog framework; the parent only
        // supplies layout parameters.
        return inflater.inflate(R.layout.avatar_list_tab, parent, false);
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState)
    {
        super.onViewCreated(itemView, savedInstanceState);

        try
        {
            ImageView cl = (ImageView) itemView.findViewById(R.id.cl);
            cl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // The track call runs before dismiss, so if it throws, the dialog stays
                        // open and the error toast is shown instead.
                        new DBHelper(getContext()).addTrack(getContext(), "81", "Tab - Close");
                        dismiss();
                    }
                    catch(Exception ex)
                    {
                        // Exceptions raised while reporting the error are swallowed so they do not
                        // propagate out of the click handler.
                        try
                        {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "81", "Tab - Close - Error: " + ex.getMessage());
                        }
                        catch(Exception e)
                        {
                        }
                    }
                }
            });

            tabLayout = (TabLayout) itemView.findViewById(R.id.tl);
            // Tabs are added before the adapter is set below, because getCount returns the tab
            // count; if the adapter were set first, the pager would start with zero pages.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.male)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.female)));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    try
                    {
                        // viewPager is read only when a tab is selected, after the assignment
                        // further down has run; tab positions 0 and 1 map directly to the same
                        // page indexes.
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                    catch(Exception ex)
                    {
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }
            });
            viewPager = (ViewPager) itemView.findViewById(R.id.vp);
            viewPager.setAdapter(new AvatarListTabAdapter(getChildFragmentManager()));
            // Swiping the pager selects the matching tab, completing the two-way link with the tab
            // listener above.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }
        catch (Exception ex)
        {
            // Any failure in the wiring above ends here: the error is shown and reported, and the
            // dialog is then dismissed in its own try so a reporting failure does not prevent
            // closing.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "81", "Tab - Error: " + ex.getMessage());
            }
            catch(Exception e)
            {
            }

            try
            {
                dismiss();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * FragmentStatePagerAdapter asks getItem for pages on demand and may destroy and restore
     * off-screen ones; built on the child fragment manager, the pages belong to this dialog.
     */
    class AvatarListTabAdapter extends FragmentStatePagerAdapter
    {
        AvatarListTabAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Position 0 yields an AvatarList with "se" set to "1" and position 1 one with "2";
            // any other position, or an exception while building, returns null.
            switch (position)
            {
                case 0:
                    try
                    {
                        Bundle arguments = new Bundle();
                        arguments.putString("se", "1");
                        AvatarList avatarList = new AvatarList();
                        avatarList.setArguments(arguments);
                        return avatarList;
                    }
                    catch(Exception ex)
                    {
                        try
                        {
                            new DBHelper(getContext()).addTrack(getContext(), "81", "Tab - Error: " + ex.getMessage());
                        }
                        catch(Exception e)
                        {
                        }
                        return null;
                    }
                case 1:
                    try
                    {
                        Bundle arguments = new Bundle();
                        arguments.putString("se", "2");
                        AvatarList avatarList = new AvatarList();
                        avatarList.setArguments(arguments);
                        return avatarList;
                    }
                    catch(Exception ex)
                    {
                        try
                        {
                            new DBHelper(getContext()).addTrack(getContext(), "81", "Tab - Error: " + ex.getMessage());
                        }
                        catch(Exception e)
                        {
                        }
                        return null;
                    }
                default:
                    return null;
            }
        }

        @Override
        public int getCount()
        {
            // After the two tabs are added in onViewCreated this returns 2; while tabLayout is
            // still unassigned the pager reports no pages.
            if(tabLayout != null)
                return tabLayout.getTabCount();
            else
                return 0;
        }
    }
}
