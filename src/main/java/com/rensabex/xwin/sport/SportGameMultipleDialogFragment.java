/*
 * Shows an untitled dialog with a transparent window background, holding two swipeable pages
 * driven by a two-tab strip; both pages are built from the same three string arguments "sp", "spt"
 * and "mid". onViewCreated reads the arguments, wires the close icon and creates the tabs, and
 * only then attaches the pager adapter, whose page count is read from the tab strip. Selecting a
 * tab moves the pager, and swiping the pager moves the tab selection. Any failure during setup
 * shows an error toast, reports through DBHelper.addTrack and dismisses the dialog. A dismiss
 * listener set from outside is forwarded from onDismiss.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class SportGameMultipleDialogFragment extends DialogFragment {

    private String sport;
    private String sportText;
    private String matchId;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Optional callback forwarded from onDismiss; while it is null, nobody outside is notified.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The no-title feature has to be requested before the dialog's content is installed,
            // which is why it happens here. A ColorDrawable of 0 is fully transparent, so only the
            // inflated layout's own background shows.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_game_multiple_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing argument bundle makes getString throw, which lands in the outer catch and
            // dismisses the dialog. A missing key only leaves its field null, and that null is
            // passed on to both pages.
            Bundle bundle = getArguments();
            sport = bundle.getString("sp");
            sportText = bundle.getString("spt");
            matchId = bundle.getString("mid");
            ImageView close = view.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        {
                            // The tap is reported through DBHelper.addTrack before dismissing. If
                            // either call throws, the user sees an error toast, the failure
                            // message is reported instead, and the dialog stays open.
                            new DBHelper(getContext()).addTrack(getContext(), "134", "Close");
                            dismiss();
                        }
                    } catch (Exception ex) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(getContext()).addTrack(getContext(), "134",
                                    "Close - Error: " + ex.getMessage());
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            tabLayout = view.findViewById(R.id.tl);
            // Exactly two tabs are added here, and Adapter.getCount returns the tab count, so the
            // pager offers positions 0 and 1.
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.match)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.info)));
            tabLayout.addOnTabSelectedListener
                    (new TabLayout.OnTabSelectedListener() {

                         @Override
                         public void onTabSelected(TabLayout.Tab tab) {
                             try {
                                 // viewPager is assigned further down; a selection arriving before
                                 // that would throw a NullPointerException, which is swallowed
                                 // here.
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

            viewPager = view.findViewById(R.id.vp);
            // The tabs must already exist when the adapter is set, because getCount reads them.
            // The child fragment manager ties the pages to this dialog's lifecycle.
            viewPager.setAdapter(new Adapter(getChildFragmentManager()));
            // Keeps the tab indicator in step with swipes, while the tab listener above handles
            // the opposite direction.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception ex) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(getContext()).addTrack(getContext(), "134", "Error: " + ex.getMessage());
            } catch (Exception ignored) {
            }
            // Dismiss is attempted in its own try, so a failing toast or report cannot keep open a
            // dialog whose setup failed.
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Calls super first so the DialogFragment finishes its own dismissal before the outside
        // listener runs.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Builds pages for the pager on request. Each call creates a fresh fragment with a new Bundle
     * copied from the current sport, sportText and matchId fields, so those fields must be set
     * before the pager asks for pages.
     */
    class Adapter extends FragmentStatePagerAdapter {

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            try {
                // Position 0 gets SportGameMultipleMatch and position 1 gets
                // SportGameMixMultipleMatch; both receive identical arguments under the same keys
                // this dialog read.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sp", sport);
                    bundle.putString("spt", sportText);
                    bundle.putString("mid", matchId);
                    SportGameMultipleMatch sportGameMultipleMatch = new SportGameMultipleMatch();
                    sportGameMultipleMatch.setArguments(bundle);
                    return sportGameMultipleMatch;
                } else if (position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sp", sport);
                    bundle.putString("spt", sportText);
                    bundle.putString("mid", matchId);
                    SportGameMixMultipleMatch sportGameMixMultipleMatch = new SportGameMixMultipleMatch();
                    sportGameMixMultipleMatch.setArguments(bundle);
                    return sportGameMixMultipleMatch;
                }
            } catch (Exception ex) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "134", "Error: " + ex.getMessage());
                } catch (Exception ignored) {
                }
            }
            // Reached for any position other than 0 or 1, or after an exception was reported.
            return null;
        }

        @Override
        public int getCount() {
            // Returns 0 while tabLayout is unassigned, so a pager bound that early shows no pages.
            return tabLayout != null ? tabLayout.getTabCount() : 0;
        }
    }
}
