/*
 * Displays a slot game's reward table. The fragment's arguments supply a slot id, an item path and
 * a JSON array of rewards, each with a "ke" array of symbol ids and an "odds" string. update()
 * builds the rows on a 100 ms delay and, under several conditions, shows a gem exchange line.
 * SlotRewardListAdapter draws each row as symbol icons plus a payout of Slot.amount "am" times the
 * row's odds. Every failure shows an error toast and records a track under code "152".
 */
package com.rensabex.xwin.game.slot;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlotRewardList extends Fragment {

	/**
	 * Root view kept from onViewCreated so the delayed runnable in update() can find child views.
	 */
	private View view;

	/**
	 * Used in the adapter to build file names for symbol images.
	 */
	private String slotId;
	/**
	 * Passed to Util.getPostfix to pick the suffix of each symbol image file name.
	 */
	private String itemPath;
	private JSONArray rewards;

	/**
	 * Guards update() so only one delayed build is pending at a time; the runnable clears it when
	 * it finishes, whether or not it failed.
	 */
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_slot_reward_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.view = view;

		try {
			// A missing argument bundle or a "res" string that is not a JSON array throws here and
			// lands in the catch, so update() never runs and the list stays unbuilt.
			Bundle args = getArguments();

			slotId = args.getString("sid");
			itemPath = args.getString("itpa");
			rewards = new JSONArray(args.getString("res"));

			update();
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "152", "Error: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
	}

	private void update() {
		try {
			if (!loading) {
				loading = true;

				// The build runs 100 ms later on a Handler made on the calling thread, not inline
				// in onViewCreated.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Typeface abBebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

							((TextView) view.findViewById(R.id.ret)).setTypeface(abBebasNeue);

							ArrayList<SlotRewardListItem> arrayList = new ArrayList<>();
							// The bound is the upper half of the count: rewards.length() / 2 is
							// integer division, so Math.ceil changes nothing, and the remainder
							// adds one for odd counts. With 5 rewards it is 2 + 1 = 3.
							for (int i = 0; i < (int) Math.ceil(rewards.length() / 2) + (rewards.length() % 2); i++) {
								JSONObject rewardFirst = rewards.getJSONObject(i);

								arrayList.add(new SlotRewardListItem(
										rewardFirst.getJSONArray("ke"),
										rewardFirst.getString("odds")
								));

								// Pairs each entry of the first half with the one at the same
								// offset in the second half. With 5 rewards the list order becomes
								// 0, 3, 1, 4, 2, and the missing partner at index 5 is skipped.
								int index = i + (int) Math.ceil(rewards.length() / 2) + (rewards.length() % 2);

								if (index < rewards.length()) {
									JSONObject rewardSecond = rewards.getJSONObject(index);

									arrayList.add(new SlotRewardListItem(
											rewardSecond.getJSONArray("ke"),
											rewardSecond.getString("odds")
									));
								}
							}
							SlotRewardListAdapter stringListAdapter = new SlotRewardListAdapter(getContext(), arrayList);

							CustomGridView mainListView = view.findViewById(R.id.li);
							// setExpanded is called before the adapter is attached.
							mainListView.setExpanded(true);
							mainListView.setAdapter(stringListAdapter);

							String gemExchangeAvailable = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geam", "");
							String currency = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cu", "");
							String currencySign = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cus", "");
							String gemExchangePrice = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geamd", "");
							String gemCurrency = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cud", "");
							String gemCurrencySign = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cuds", "");

							// The exchange text is worked out from the odds of the first reward in
							// the argument array. An empty array throws here, after the list has
							// been filled, so the gem line and the "rl" container stay in whatever
							// state the layout gives them.
							JSONObject reward = rewards.getJSONObject(0);

							// The gem line needs one of these: the app's version name ends in
							// "-S", or Drawer.gemStatus is not "0". It also needs Slot.amount
							// "cty" to be 3 and both "geam" and "geamd" preferences to be set.
							// Each failing branch hides "gep".
							if (getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !Drawer.gemStatus.equals("0")) {
								if (Slot.amount.getInt("cty") == 3) {
									if (!Util.isNull(gemExchangeAvailable) && !Util.isNull(gemExchangePrice)) {
										TextView gemExchangePriceText = (TextView) view.findViewById(R.id.get);
										// In gemText, "gemValue" becomes am × odds, and "amount"
										// becomes am × odds × the "geamd" price, rounded half down
										// and wrapped in a yellow font tag. For example, am 10,
										// odds 2 and price 0.5 give 20 and 10. Both are replaceAll
										// calls, so the placeholders are read as regular
										// expressions.
										gemExchangePriceText.setText(Html.fromHtml(getResources().getString(R.string.gemText).replaceAll(("gemValue"), Util.format((Slot.amount.getDouble("am") * reward.getDouble("odds")))).replaceAll(("amount"), "<font color='#FFCC00'>" + Util.getAmountForReplace(Util.formatHalfDown((Slot.amount.getDouble("am") * reward.getDouble("odds") * Double.parseDouble(gemExchangePrice)), gemCurrency), gemCurrency, gemCurrencySign) + "</font>")));
										gemExchangePriceText.setTypeface(abBebasNeue);

										view.findViewById(R.id.gep).setVisibility(View.VISIBLE);
									} else {
										view.findViewById(R.id.gep).setVisibility(View.GONE);
									}
								} else {
									view.findViewById(R.id.gep).setVisibility(View.GONE);
								}
							} else {
								view.findViewById(R.id.gep).setVisibility(View.GONE);
							}

							// The "rl" container is only shown after the list and the gem line are
							// ready.
							view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
						} catch (Exception e) {
							try {
								Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
								toast.getView().setBackgroundResource(R.drawable.toast);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								DBHelper dbHelper = new DBHelper(getContext());
								dbHelper.addTrack(getContext(), "152", "Error: " + e.getMessage());
							} catch (Exception ignored) {
							}
						}

						loading = false;
					}
				}, 100);
			}
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "152", "Error: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Immutable pair of a reward's symbol id array and its odds, kept as the raw string and parsed
	 * by the adapter.
	 */
	class SlotRewardListItem {

		private JSONArray key;
		private String odds;

		SlotRewardListItem(JSONArray key, String odds) {
			this.key = key;
			this.odds = odds;
		}

		public JSONArray getKey() {
			return key;
		}

		public String getOdds() {
			return odds;
		}

	}

	/**
	 * Row adapter using the view holder pattern. It reads the enclosing fragment's slotId and
	 * itemPath to find symbol images.
	 */
	class SlotRewardListAdapter extends ArrayAdapter<SlotRewardListItem> {

		class ViewHolder {
			LinearLayout key;
			ImageView rewardImage;
			TextView reward;
		}

		private LayoutInflater layoutInflater;

		private ArrayList<SlotRewardListItem> arrayList;

		private Typeface typeface;

		SlotRewardListAdapter(Context context, ArrayList<SlotRewardListItem> arrayList) {
			super(context, R.layout.game_slot_reward_list_item, arrayList);

			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.arrayList = arrayList;

			// The font is loaded once per adapter, not once per row.
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder;

				// A new row is inflated only when there is no recycled view; recycled views bring
				// their holder back through the tag.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.game_slot_reward_list_item, null);

					viewHolder = new ViewHolder();

					viewHolder.key = convertView.findViewById(R.id.ke);
					viewHolder.rewardImage = convertView.findViewById(R.id.rei);
					viewHolder.reward = convertView.findViewById(R.id.re);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				final float scale = getContext().getResources().getDisplayMetrics().density;

				// Recycled rows still hold the previous row's icons, so they are cleared before
				// new ones are added.
				viewHolder.key.removeAllViews();
				for (int i = 0; i < arrayList.get(position).getKey().length(); i++) {
					ImageView imageView = new ImageView(getContext());
					// The symbol id "0" shows the built-in question image. Any other id loads
					// "sl-<slotId>-<id><postfix>" from the app's private "com.rensabex.xwin"
					// directory.
					if (!arrayList.get(position).getKey().getString(i).equals("0")) {
						imageView.setImageURI(Uri.fromFile(new File(new ContextWrapper(getContext()).getDir("com.rensabex.xwin", Context.MODE_PRIVATE), "sl-" + slotId + "-" + arrayList.get(position).getKey().getString(i) + Util.getPostfix(itemPath))));
					} else {
						imageView.setImageResource(R.drawable.slot_question_v1);
					}
					// Icons are 16 dp rounded to pixels. At density 2.0 this gives 16 × 2 + 0.5 =
					// 32.5, truncated to 32 px. The 3 right margin is raw pixels.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (16 * scale + 0.5f), (int) (16 * scale + 0.5f));
					layoutParams.setMargins(0, 0, 3, 0);
					imageView.setLayoutParams(layoutParams);
					viewHolder.key.addView(imageView);
				}

				// A "cty" of 2 shows a coin and 3 shows a gem; any other value leaves the image
				// view as it was.
				switch (Slot.amount.getInt("cty")) {
					case 2:
						viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
						break;
					case 3:
						viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
						break;
					default:
						break;
				}

				// The payout is the stake times this row's odds. For example, am 10 and odds "2.5"
				// give 25, passed to Util.format.
				viewHolder.reward.setText(Util.format((Slot.amount.getDouble("am") * Double.parseDouble(arrayList.get(position).getOdds()))));
				viewHolder.reward.setTypeface(typeface);
			} catch (Exception e) {
				// Row errors are only tracked, with no toast, and the row view is still returned.
				try {
					DBHelper dbHelper = new DBHelper(getContext());
					dbHelper.addTrack(getContext(), "152", "Get View - Error: " + e.getMessage());
				} catch (Exception ignored) {
				}
			}

			return convertView;
		}

	}

}
