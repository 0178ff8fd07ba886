/*
 * Shows a dialog listing amount options, each a cost type and ratio taken from
 * SportGameMultiple.game's "am" array, together with the reward computed for it, and applies the
 * one the user taps. update() builds the list on a short delayed post, guarded by the loading
 * flag, and the retry button calls it again after a failure. Tapping an option writes its cost
 * type and ratio into the shared SportGameMultiple.matches entries: into the entries for one match
 * when a match id was given, otherwise into every entry and into shared preferences. The dialog
 * then dismisses itself, and onDismiss relays that event to any listener set through
 * setOnDismissListener.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SportGameMultipleAmountListDialogFragment extends DialogFragment{
	/**
	 * Optional callback, relayed from onDismiss so the caller can react once an amount has been
	 * applied or the dialog is closed.
	 */
	private DialogInterface.OnDismissListener onDismissListener;
	/**
	 * Kept because the delayed runnable in update() needs the root view to find the grid and the
	 * list container.
	 */
	private View view;
	private String type;
	private String sport;
	private String matchId;
	private String formType;
	private String period;
	/**
	 * costType and formRatio are the currently selected pair; the adapter highlights the row
	 * matching both.
	 */
	private String costType;
	private String formRatio;
	private AVLoadingIndicatorView progressBar;
	private Button retry;
	/**
	 * True while an update() post is pending, so repeated retry taps cannot queue a second build.
	 */
	private boolean loading = false;
	private Adapter adapter;

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
		this.onDismissListener = onDismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		if(null != window){
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.sport_game_multiple_amount_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		try{
			new DBHelper(getContext()).addTrack(getContext(), "132", "Enter");

			Bundle arguments = getArguments();
			// Missing keys default to "" so later equals calls on these fields cannot hit null;
			// costType and formRatio have no default, and a null there simply matches no row.
			type = (arguments.containsKey("ty")) ? arguments.getString("ty") : "";
			sport = (arguments.containsKey("sp")) ? arguments.getString("sp") : "";
			matchId = (arguments.containsKey("mid")) ? arguments.getString("mid") : "";
			formType = (arguments.containsKey("fty")) ? arguments.getString("fty") : "";
			period = (arguments.containsKey("pe")) ? arguments.getString("pe") : "";
			costType = arguments.getString("cty");
			formRatio = arguments.getString("fr");

			ImageView close = (ImageView) view.findViewById(R.id.cl);
			close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					try{
						new DBHelper(getContext()).addTrack(getContext(), "132", "Close");

						dismiss();
					} catch (Exception e){
						try{
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.getView().setBackgroundResource(R.drawable.toast);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							new DBHelper(getContext()).addTrack(getContext(), "132", "Close - Error: " + e.getMessage());
						} catch (Exception ex){}
					}
				}
			});

			progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);
			retry = (Button) view.findViewById(R.id.re);
			retry.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					update();
				}
			});

			update();
		} catch (Exception e) {
			try{
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				new DBHelper(getContext()).addTrack(getContext(), "132", "Error: " + e.getMessage());
			} catch (Exception ex) {}

			try{
				dismiss();
			} catch (Exception ex) {}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface)
	{
		super.onDismiss(dialogInterface);

		if(onDismissListener != null)
			onDismissListener.onDismiss(dialogInterface);
	}

	private void update(){
		try{
			// A call made while a build is pending does nothing; loading is cleared at the end of
			// the runnable on both success and failure.
			if(!loading){
				loading = true;

				progressBar.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);

				// The Handler binds to the calling (UI) thread's looper, so the list is built and
				// bound on that thread 100 ms later, after the spinner has been shown.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run(){
						try{
							ArrayList<Item> arrayList = new ArrayList<>();

							String reward = "";
							for(int i=0; i<SportGameMultiple.game.getJSONArray("am").length(); i++){
								JSONObject jsonObject = SportGameMultiple.game.getJSONArray("am").getJSONObject(i);

								// With a match id, every amount is listed with its per-match
								// reward from getRewardMatch.
								if(!Util.isNull(matchId)){
									reward = SportGameMultiple.getRewardMatch(getContext(), sport, matchId, formType, period, jsonObject.getString("fr"));
									arrayList.add(new Item(jsonObject.getString("cty"), jsonObject.getString("fr"), reward));
								} else {
									// For type "1" every amount is listed; for other types an
									// entry is listed only if its reward is "0" or differs from
									// the last listed reward. For example, rewards
									// "10","10","20","0","0" list 10, 20, 0, 0. Because reward
									// starts as "", the first entry is listed whenever its reward
									// is non-empty.
									if(type.equals("1")){
										reward = SportGameMultiple.getReward(getContext(), type, jsonObject.getString("cty"), jsonObject.getString("fr"));
										arrayList.add(new Item(jsonObject.getString("cty"), jsonObject.getString("fr"), reward));
									}else{
										String nR = SportGameMultiple.getReward(getContext(), type, jsonObject.getString("cty"), jsonObject.getString("fr"));
										if(nR.equals("0") || !nR.equals(reward)){
											arrayList.add(new Item(jsonObject.getString("cty"), jsonObject.getString("fr"), nR));
											reward = nR;
										}
									}
								}
							}

							adapter = new Adapter(getContext(), arrayList);
							CustomGridView customGridView = (CustomGridView) view.findViewById(R.id.li);
							customGridView.setExpanded(true);
							customGridView.setAdapter(adapter);
							customGridView.setChoiceMode(CustomGridView.CHOICE_MODE_SINGLE);
							customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
									try{
										// Single-match mode: only entries whose sp, mid, ty and pe
										// equal sport, matchId, formType and period get the chosen
										// cost type and ratio; entries for other matches keep
										// their amounts.
										if(!Util.isNull(matchId)){
											for (int i = 0; i < SportGameMultiple.matches.length(); i++) {
												JSONObject jsonObject = SportGameMultiple.matches.getJSONObject(i);

												if (jsonObject.getString("sp").equals(sport) && jsonObject.getString("mid").equals(matchId) && jsonObject.getString("ty").equals(formType) && jsonObject.getString("pe").equals(period)) {
													jsonObject.put("cty", ((Item) adapter.getItem(position)).getCostType());
													jsonObject.put("fr", ((Item) adapter.getItem(position)).getFormRatio());
												}
											}

											new DBHelper(getContext()).addTrack(getContext(), "132", "Set");

											((DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SportGameMultipleAmountListDialogFragment")).dismiss();
										}else{
											// Default-amount mode: the choice is first saved under
											// "mu_ml_cty" and "mu_ml_fr", and commit() writes it
											// synchronously and reports success.
											SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
											editor.putString("mu_ml_cty", ((Item) adapter.getItem(position)).getCostType());
											editor.putString("mu_ml_fr", ((Item) adapter.getItem(position)).getFormRatio());

											// The matches are overwritten and setAmount is called
											// only after the preferences were saved, so the stored
											// default and the in-memory entries stay in step; if
											// saving fails, nothing is changed and an error toast
											// is shown.
											if(editor.commit()){
												for(int i=0; i<SportGameMultiple.matches.length(); i++){
													JSONObject jsonObject = SportGameMultiple.matches.getJSONObject(i);
													jsonObject.put("cty", ((Item) adapter.getItem(position)).getCostType());
													jsonObject.put("fr", ((Item) adapter.getItem(position)).getFormRatio());
												}

												SportGameMultiple.setAmount(((Item) adapter.getItem(position)).getCostType(), ((Item) adapter.getItem(position)).getFormRatio());

												new DBHelper(getContext()).addTrack(getContext(), "132", "Set");

												((DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SportGameMultipleAmountListDialogFragment")).dismiss();
											} else {
												Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
												toast.getView().setBackgroundResource(R.drawable.toast);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();

												new DBHelper(getContext()).addTrack(getContext(), "132", "Set - Error Shared Preferences");
											}
										}
									} catch (Exception e) {
										try {
											Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
											toast.getView().setBackgroundResource(R.drawable.toast);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();

											new DBHelper(getContext()).addTrack(getContext(), "132", "Set - Error: " + e.getMessage());
										} catch (Exception ex) {}
									}
								}

							});

							// The list container is revealed only once the grid is fully bound; on
							// failure it stays hidden and the retry button is shown instead.
							view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
							retry.setVisibility(View.GONE);
						} catch (Exception e) {
							try{
								retry.setText(R.string.retry);
								retry.setVisibility(View.VISIBLE);

								new DBHelper(getContext()).addTrack(getContext(), "132", "Error: " + e.getMessage());
							} catch (Exception ex) {}
						}

						progressBar.setVisibility(View.GONE);

						loading = false;
					}
				}, 100);
			}
		} catch (Exception e) {
			try{
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0 , 0);
				toast.show();

				new DBHelper(getContext()).addTrack(getContext(), "132", "Error: " + e.getMessage());
			} catch (Exception ex) {}

			try{
				dismiss();
			} catch (Exception ex) {}
		}
	}

	class Adapter extends ArrayAdapter<Item> {
		private LayoutInflater layoutInflater;
		private ArrayList<Item> arrayList;
		private Typeface typeface;

		/**
		 * The typeface is loaded from assets once per adapter and reused for every row.
		 */
		Adapter(Context context, ArrayList<Item> list){
			super(context, R.layout.sport_game_multiple_amount_list_item, list);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrayList = list;
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
		}

		@Override
		public View getView(int position, View view, ViewGroup parent){
			try{
				ViewHolder holder;
				// Rows are recycled through the ViewHolder, so every binding below is applied on
				// each call rather than only when the row is first inflated.
				if(view == null){
					view = layoutInflater.inflate(R.layout.sport_game_multiple_amount_list_item, null);
					holder = new ViewHolder();
					holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.rl);
					holder.costText = (TextView) view.findViewById(R.id.cot);
					holder.costImage = (ImageView) view.findViewById(R.id.coi);
					holder.cost = (TextView) view.findViewById(R.id.co);
					holder.rewardText = (TextView) view.findViewById(R.id.ret);
					holder.rewardImage = (ImageView) view.findViewById(R.id.rei);
					holder.reward = (TextView) view.findViewById(R.id.re);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Both colours are set explicitly so a recycled row does not keep the highlight of
				// the row it last showed.
				holder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getCostType().equals(costType) && arrayList.get(position).getFormRatio().equals(formRatio) ? "#FFCC00" : "#FFFFFF"));
				holder.costText.setTypeface(typeface);
				// Cost type 2 shows the coin icon and 3 the gem icon; any other value sets no
				// icon, and a non-numeric value throws and is logged by the catch below.
				switch (Integer.parseInt(arrayList.get(position).getCostType())){
					case 2:
						holder.costImage.setImageResource(R.drawable.coin_v1);
						break;
					case 3:
						holder.costImage.setImageResource(R.drawable.gem_v1);
						break;
				}
				// The ratio and reward strings must parse as doubles; if parsing fails, the row is
				// returned only partly bound and the error is passed to addTrack.
				holder.cost.setText(Util.format(Double.parseDouble(arrayList.get(position).getFormRatio())));
				holder.cost.setTypeface(typeface);
				holder.rewardText.setTypeface(typeface);
				switch (Integer.parseInt(arrayList.get(position).getCostType())){
					case 2:
						holder.rewardImage.setImageResource(R.drawable.coin_v1);
						break;
					case 3:
						holder.rewardImage.setImageResource(R.drawable.gem_v1);
						break;
				}
				holder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
				holder.reward.setTypeface(typeface);
			} catch (Exception e){
				try{
					new DBHelper(getContext()).addTrack(getContext(), "132", "Get View - Error: " + e.getMessage());
				} catch (Exception ex){}
			}

			return view;
		}

		class ViewHolder{
			RelativeLayout relativeLayout;
			TextView costText;
			ImageView costImage;
			TextView cost;
			TextView rewardText;
			ImageView rewardImage;
			TextView reward;
		}
	}

	/**
	 * Holds one listed option: the cost type and ratio copied from the "am" entry and the reward
	 * string returned by the reward helpers.
	 */
	class Item{
		private String costType;
		private String formRatio;
		private String reward;

		Item(String costType, String formRatio, String reward){
			this.costType = costType;
			this.formRatio = formRatio;
			this.reward = reward;
		}

		public String getCostType(){
			return costType;
		}

		public String getFormRatio(){
			return formRatio;
		}

		public String getReward(){
			return reward;
		}
	}
}
