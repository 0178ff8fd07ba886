/*
 * Shows a dialog that lists the stake amounts in Dice.amounts, each next to its payout: the amount
 * times the "odds" of a reward JSON passed as the "re" argument. onViewCreated parses that
 * argument, wires the close and retry buttons, then calls update. update builds the items and grid
 * adapter after a short delay, guarded by the loading flag. Tapping an item saves its cost type
 * and amount to shared preferences and, only when that save commits, passes them to Dice.setAmount
 * and dismisses the dialog. Errors show a toast and add a track entry under "146", and setup
 * failures also dismiss the dialog.
 */
package com.rensabex.xwin.game.dice;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Callers must supply a "re" argument holding a JSON string with a numeric "odds" field, or
 * onViewCreated fails and the dialog closes itself.
 */
public class DiceAmountListDialogFragment extends DialogFragment {

    /**
     * Parsed from the "re" argument in onViewCreated and read by update for its "odds" multiplier.
     */
    private JSONObject reward;
    /**
     * Called from onDismiss after the fragment's own handling; while null, nobody is notified.
     */
    private DialogInterface.OnDismissListener listener;
    private View view;
    /**
     * Set while a delayed load is pending, so a retry tapped again before the runnable runs does
     * not post a second load; the runnable clears it when done.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    private DiceAmountListAdapter adapter;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is removed and the window made transparent so only the inflated layout is
        // drawn; requestFeature must come before the dialog's content is set, which DialogFragment
        // does later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_dice_amount_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept because the delayed runnable in update looks up the grid and its container after
        // this method has returned.
        this.view = view;

        try {

            new DBHelper(getContext()).addTrack(getContext(), "146", "Enter");

            Bundle bundle = getArguments();

            // A missing bundle or "re" string throws here, and the outer catch turns that into an
            // error toast followed by dismissal.
            reward = new JSONObject(bundle.getString("re"));

            ((ImageView) view.findViewById(R.id.cl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        new DBHelper(getContext()).addTrack(getContext(), "146", "Close");

                        dismiss();

                    } catch (Exception e) {

                        // Nested so that a failure while showing the toast or tracking cannot
                        // escape the click handler.
                        try {

                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "146", "Close - Error: " + e.getMessage());

                        } catch (Exception ignored) {

                        }

                    }

                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    update();
                }
            });

            // First load on opening; the retry button calls the same method after a failed load.
            update();

        } catch (Exception e) {

            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "146", "Error: " + e.getMessage());

            } catch (Exception ignored) {

            }

            try {

                dismiss();

            } catch (Exception ignored) {

            }

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(dialog);
    }

    private void update() {

        try {

            // While a load is pending this call does nothing, not even toggling the progress bar.
            if (!loading) {

                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                // Retry stays hidden during loading and reappears only if the runnable fails.
                retry.setVisibility(View.GONE);

                // The Handler binds to the calling thread's looper, the main thread here, so the
                // runnable can touch views; the 100 ms delay lets the progress bar appear first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            ArrayList<DiceAmountListItem> records = new ArrayList<>();

                            // Example: an entry with "am" 50 and reward "odds" 1.9 gives cost "50"
                            // and reward Double.toString(95.0), which is "95.0"; cost type and
                            // amount stay as the JSON's string forms.
                            for (int i = 0; i < Dice.amounts.length(); i++) {

                                JSONObject record = Dice.amounts.getJSONObject(i);

                                records.add(new DiceAmountListItem(
                                        record.getString("cty"),
                                        record.getString("am"),
                                        Double.toString(record.getDouble("am") * reward.getDouble("odds"))));

                            }

                            // A fresh adapter replaces any earlier one on each successful load;
                            // the click handler reads items from this field.
                            adapter = new DiceAmountListAdapter(getContext(), records);
                            CustomGridView list = view.findViewById(R.id.li);
                            list.setExpanded(true);
                            list.setAdapter(adapter);
                            // Single choice only; the highlighted row comes from Dice.amount in
                            // getView, not from the checked position.
                            list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    try {

                                        SharedPreferences.Editor spe = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                        // Both values are stored as strings, the same form the
                                        // list items carry.
                                        spe.putString("lo_cty", adapter.getItem(position).getCostType());
                                        spe.putString("lo_am", adapter.getItem(position).getAmount());

                                        // commit writes synchronously and reports success, so Dice
                                        // is updated only when the choice was saved, keeping
                                        // stored and in-memory selections in step.
                                        if (spe.commit()) {

                                            Dice.setAmount(adapter.getItem(position).getCostType(), adapter.getItem(position).getAmount());

                                            new DBHelper(getContext()).addTrack(getContext(), "146", "Set");

                                            // The dialog is found by tag rather than closed with
                                            // dismiss(), so it must have been shown under exactly
                                            // this tag for the selection to close it.
                                            DialogFragment fragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DiceAmountListDialogFragment");

                                            fragment.dismiss();

                                        } else {

                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "146", "Set - Error Shared Preferences");

                                        }

                                    } catch (Exception e) {

                                        try {

                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "146", "Set - Error: " + e.getMessage());

                                        } catch (Exception ignored) {

                                        }

                                    }

                                }
                            });

                            // The list container is revealed only once the adapter is attached, so
                            // a failed load leaves it hidden behind the retry button.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

                            retry.setVisibility(View.GONE);

                        } catch (Exception e) {

                            // Reached when Dice.amounts or reward cannot be read, for example a
                            // missing "odds" or a non-numeric "am"; the user can then retry.
                            try {

                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "146", "Error: " + e.getMessage());

                            } catch (Exception ignored) {

                            }

                        }

                        // Runs after both the success and error paths, so the spinner always hides
                        // and loading resets, letting retry start a new load.
                        progressBar.setVisibility(View.GONE);

                        loading = false;

                    }
                }, 100);

            }

        } catch (Exception e) {

            // Covers failures before the runnable is posted; unlike a failed load, this closes the
            // dialog instead of offering retry.
            try {

                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "146", "Error: " + e.getMessage());

            } catch (Exception ignored) {

            }

            try {

                dismiss();

            } catch (Exception ignored) {

            }

        }

    }

    /**
     * Binds each item into a row showing the cost and the payout, each with an icon chosen by cost
     * type.
     */
    class DiceAmountListAdapter extends ArrayAdapter<DiceAmountListItem> {

        private LayoutInflater layoutInflater;
        private Typeface typeface;
        private ArrayList<DiceAmountListItem> arrayList;

        DiceAmountListAdapter(Context context, ArrayList<DiceAmountListItem> arrayList) {
            super(context, R.layout.game_dice_amount_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // Loaded once per adapter rather than per row; a missing font asset throws here,
            // inside update's try, which then shows retry.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

            try {

                ViewHolder viewHolder;

                // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a
                // row is first inflated.
                if (view == null) {

                    // Inflated without a parent, so layout params from the item's root are not
                    // applied against the grid.
                    view = layoutInflater.inflate(R.layout.game_dice_amount_list_item, null);

                    viewHolder = new ViewHolder();
                    viewHolder.relativeLayout = view.findViewById(R.id.rl);
                    viewHolder.costText = view.findViewById(R.id.cot);
                    viewHolder.costImage = view.findViewById(R.id.coi);
                    viewHolder.cost = view.findViewById(R.id.co);
                    viewHolder.rewardText = view.findViewById(R.id.ret);
                    viewHolder.rewardImage = view.findViewById(R.id.rei);
                    viewHolder.reward = view.findViewById(R.id.re);

                    view.setTag(viewHolder);

                } else {

                    viewHolder = (ViewHolder) view.getTag();

                }

                // Relative Layout //

                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getCostType().equals(Dice.amount.getString("cty")) && arrayList.get(position).getAmount().equals(Dice.amount.getString("am")) ? "#FFCC00" : "#FFFFFF"));

                // Tá quanto //

                viewHolder.costText.setTypeface(typeface);

                // Cost type "2" shows a coin and "3" a gem; any other number sets no image, so a
                // recycled row keeps its previous icon, and a non-numeric type throws into the
                // catch below.
                switch (Integer.parseInt(arrayList.get(position).getCostType())) {

                    case 2:
                        viewHolder.costImage.setImageResource(R.drawable.coin_v1);
                        break;

                    case 3:
                        viewHolder.costImage.setImageResource(R.drawable.gem_v1);
                        break;

                }

                // The stored amount string is parsed back to a double so Util.format controls how
                // it is displayed.
                viewHolder.cost.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                viewHolder.cost.setTypeface(typeface);

                // Ganha quanto //

                viewHolder.rewardText.setTypeface(typeface);

                // The payout uses the same icon as the cost, since it is computed in the same cost
                // type.
                switch (Integer.parseInt(arrayList.get(position).getCostType())) {

                    case 2:
                        viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                        break;

                    case 3:
                        viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                        break;

                }

                // Parses the Double.toString text built in update, for example "95.0", before
                // formatting.
                viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
                viewHolder.reward.setTypeface(typeface);

            } catch (Exception e) {

                // Errors are only tracked here; the row is still returned with whatever fields
                // were set before the failure.
                try {

                    new DBHelper(getContext()).addTrack(getContext(), "146", "Get View - Error: " + e.getMessage());

                } catch (Exception ignored) {

                }

            }

            return view;
        }

        /**
         * Caches the row's views, stored as the row's tag on first inflation.
         */
        class ViewHolder {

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
     * Holds one row's cost type, amount and computed payout, all as strings that getView and the
     * click handler parse or save as needed.
     */
    class DiceAmountListItem {

        private String costType;
        private String amount;
        private String reward;

        DiceAmountListItem(String costType, String amount, String reward) {
            this.costType = costType;
            this.amount = amount;
            this.reward = reward;
        }

        public String getCostType() {
            return costType;
        }

        public String getAmount() {
            return amount;
        }

        public String getReward() {
            return reward;
        }

    }

}
