/*
 * A screen with a heading, a back button and a two-page pager of lotteries and tickets, filtered
 * by a type passed in its arguments. onViewCreated reads the type and its label, builds two tabs
 * and attaches a pager whose adapter passes the same two values to each page. Tab taps move the
 * pager, and page swipes move the tab indicator, so both stay in step. Any failure shows a
 * centered error toast and records a track entry under code "136".
 */
package com.rensabex.xwin.game.lottery;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;

public class LotteryListTab extends Fragment
{
	private String type;
	private String typeText;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.game_lottery_list_tab, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		try {
			//get bundle
			Bundle bundle = getArguments();
			// If the fragment was created without arguments, the bundle is null and this throws,
			// landing in the outer catch with the error toast.
			type = bundle.getString("ty");
			typeText = bundle.getString("tyt");

			//font
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

			//type
			TextView ty = view.findViewById(R.id.ty);
			ty.setText(typeText);
			ty.setTypeface(typeface);

			//back
			ImageView ba = view.findViewById(R.id.ba);
			ba.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The pop runs before the track entry, so if it throws, the success entry
						// is skipped and the error path logs instead.
						getActivity().getSupportFragmentManager().popBackStack();
						new DBHelper(getContext()).addTrack(getContext(), "136", "Tab - Back");
					}
					catch (Exception e) {
						try {
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.getView().setBackgroundResource(R.drawable.toast);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new DBHelper(getContext()).addTrack(getContext(), "136", "Tab - Back - Error: " + e.getMessage());
						}
						catch (Exception e2) {
						}
					}
				}
			});

			//tab layout
			tabLayout = view.findViewById(R.id.tl);
			// Tabs are added before the adapter is set, because getCount reads the tab count; this
			// tab order matches positions 0 and 1 in getItem.
			tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.lotteryList)));
			tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.lotteryTicketList)));
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				//tab selected
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					try {
						// If viewPager has not yet been assigned, the resulting exception is
						// swallowed and nothing happens.
						viewPager.setCurrentItem(tab.getPosition());
					}
					catch (Exception e) {
					}
				}

				//tab reselected
				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}

				//tab unselected
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}
			});

			//view pager
			viewPager = view.findViewById(R.id.vp);
			viewPager.setAdapter(new LotteryListTabAdapter(getChildFragmentManager()));
			// This listener is the other half of the sync, moving the selected tab when the user
			// swipes pages.
			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		}
		catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "136", "Tab - Error: " + e.getMessage());
			}
			catch (Exception e2) {
			}
		}
	}

	//adapter
	class LotteryListTabAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * The child fragment manager is passed in, so the pages are owned by this fragment rather
		 * than the activity.
		 */
		LotteryListTabAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		//get item
		@Override
		public Fragment getItem(int position)
		{
			// Stays null for any position other than 0 or 1, or when building the page throws, and
			// that null is returned.
			Fragment fragment = null;
			switch (position) {
				//list
				case 0:
					try {
						Bundle bundle = new Bundle();
						// Both pages get the same "ty" and "tyt" values this fragment received.
						bundle.putString("ty", type);
						bundle.putString("tyt", typeText);
						fragment = new LotteryList();
						fragment.setArguments(bundle);
					}
					catch (Exception e) {
						try {
							new DBHelper(getContext()).addTrack(getContext(), "136", "Tab - Error: " + e.getMessage());
						}
						catch (Exception e2) {
						}
					}
					break;
				//ticket list
				case 1:
					try {
						Bundle bundle = new Bundle();
						bundle.putString("ty", type);
						bundle.putString("tyt", typeText);
						fragment = new LotteryTicketList();
						fragment.setArguments(bundle);
					}
					catch (Exception e) {
						try {
							new DBHelper(getContext()).addTrack(getContext(), "136", "Tab - Error: " + e.getMessage());
						}
						catch (Exception e2) {
						}
					}
					break;
			}
			return fragment;
		}

		//get count
		@Override
		public int getCount() {
			// Returns 0 while tabLayout is unassigned, and the tab count (two once onViewCreated
			// has run) afterward.
			return tabLayout != null ? tabLayout.getTabCount() : 0;
		}
	}
}
