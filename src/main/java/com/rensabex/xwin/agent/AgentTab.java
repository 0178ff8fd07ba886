/*
 * Builds a two-tab screen whose tab order depends on the "ty" argument, and links a TabLayout with
 * a ViewPager so that each follows the other. The pager's adapter picks each page's fragment by
 * matching the tab's visible text against string resources, so the pages follow whatever order the
 * tabs were added in. Setup errors show a centered toast and are logged through DBHelper.addTrack.
 */
package com.rensabex.xwin.agent;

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

public class AgentTab extends Fragment {
	private TabLayout tabLayout;
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			String type = getArguments().getString("ty");

			tabLayout = view.findViewById(R.id.tl);

			// "1" puts the enter-code tab first, and any other value puts it second; a missing
			// "ty" makes the switch throw, which the outer catch turns into the error toast.
			switch (type) {
				case "1":
					tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.enterPCode)));
					tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.yourPCode)));
					break;
				default:
					tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.yourPCode)));
					tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.enterPCode)));
					break;
			}

			// The pager is assigned only after this listener is added, so the inner try absorbs a
			// selection that fires while viewPager is still null.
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

			viewPager = view.findViewById(R.id.vp);
			viewPager.setAdapter(new AgentTabAdapter(getChildFragmentManager()));
			// Swipes update the selected tab, and the listener above turns tab taps into page
			// changes.
			viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "36", "Tab - Error: " + e.getMessage());
			} catch (Exception ee) {
			}
		}
	}

	class AgentTabAdapter extends FragmentStatePagerAdapter {
		AgentTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			try {
				// With "ty" set to "1", position 0 reads the enter-code label and yields
				// AgentCode, and position 1 yields Agent; with any other value the two swap.
				String title = tabLayout.getTabAt(position).getText().toString();

				if (title.equals(getResources().getString(R.string.enterPCode))) {
					return new AgentCode();
				} else if (title.equals(getResources().getString(R.string.yourPCode))) {
					return new Agent();
				} else if (title.equals(getResources().getString(R.string.banners))) {
					return new AgentBannerListTab();
				} else if (title.equals(getResources().getString(R.string.link))) {
					return new AgentLink();
				}
			} catch (Exception e) {
				try {
					new DBHelper(getContext()).addTrack(getContext(), "36", "Tab - Error: " + e.getMessage());
				} catch (Exception ee) {
				}
			}

			return null;
		}

		@Override
		public int getCount() {
			// Once setup succeeds, the tabs added above make this two.
			return tabLayout != null ? tabLayout.getTabCount() : 0;
		}
	}
}
