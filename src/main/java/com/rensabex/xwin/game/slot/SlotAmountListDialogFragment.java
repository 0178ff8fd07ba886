/*
 * Shows a borderless, transparent dialog that lists the slot's bet amounts, each with the payout
 * it would give at the odds passed in. onViewCreated parses the "re" argument into `reward`, wires
 * the close and retry buttons, then calls update. update posts a short delayed task that builds
 * one SlotAmountListItem per entry of Slot.amounts and binds them to a grid. Tapping a row saves
 * its cost type and amount to shared preferences, applies them through Slot.setAmount, and closes
 * the dialog. The `loading` flag stops builds from overlapping, and each failure shows an error
 * toast and records a track through DBHelper.
 */
package com.rensabex.xwin.game.slot;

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
import android.widget.ListView;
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

public class SlotAmountListDialogFragment extends DialogFragment {

    /**
     * Set when update schedules a build and cleared at the end of that build, whether it succeeded
     * or failed, so extra retry taps while a build is pending do nothing.
     */
    private boolean loading = false;

    /**
     * Kept so the delayed task in update can still find the grid and its container after
     * onViewCreated has returned.
     */
    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;

    /**
     * Called from onDismiss after the fragment's own dismissal work, so the host can react however
     * the dialog was closed.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Parsed from the "re" argument; its "odds" value multiplies every amount, e.g. an amount of
     * 50 with odds 2.5 gives a reward string of "125.0".
     */
    private JSONObject reward;

    /**
     * Held in a field so the item click listener can read the item at the tapped position.
     */
    private SlotAmountListAdapter adapter;

    public SlotAmountListDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before the dialog gets its content, which is why the window is
        // set up here rather than in onViewCreated.
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view in the dialog
        // itself.
        return layoutInflater.inflate(R.layout.game_slot_amount_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        try {
            new DBHelper(getContext()).addTrack(getContext(), "151", "Enter");

            Bundle arguments = getArguments();
            // A missing argument bundle or malformed JSON throws here and falls to the catch
            // below, which shows the error and dismisses.
            reward = new JSONObject(arguments.getString("re"));

            view.findViewById(R.id.cl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The close is tracked before dismiss, so it is recorded even though the
                        // fragment is torn down right after.
                        new DBHelper(getContext()).addTrack(getContext(), "151", "Close");

                        dismiss();
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "151", "Close - Error: " + e.getMessage());
                        } catch (Exception exception) {
                        }
                    }
                }
            });

            progressBar = view.findViewById(R.id.pb);

            retry = view.findViewById(R.id.re);
            // Retry just reruns update; taps made while a build is still pending are ignored
            // through `loading`.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            update();
        } catch (Exception e) {
            // Any setup failure closes the dialog so that it is not left half wired.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "151", "Error: " + e.getMessage());
            } catch (Exception exception) {
            }

            try {
                dismiss();
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass handles the dismissal first; the optional listener is called after it.
        super.onDismiss(dialog);

        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Shows the progress bar and hides retry, then builds the list after a 100 ms delay. On
     * success the list container is shown; on failure retry is shown so the user can call this
     * again.
     */
    private void update() {
        try {
            if (!loading) {
                loading = true;

                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The Handler is created on the calling main thread, so the runnable runs on that
                // thread and may touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<SlotAmountListItem> arrayList = new ArrayList<>();

                            for (int i = 0; i < Slot.amounts.length(); i++) {
                                JSONObject jsonObject = Slot.amounts.getJSONObject(i);

                                // "am" is read twice: once as the string kept for saving, and once
                                // as a double for the product. Double.toString always adds a
                                // decimal part, so 50 × 2 becomes "100.0"; the adapter parses it
                                // back before formatting.
                                arrayList.add(new SlotAmountListItem(jsonObject.getString("cty"), jsonObject.getString("am"), Double.toString(jsonObject.getDouble("am") * reward.getDouble("odds"))));
                            }

                            adapter = new SlotAmountListAdapter(getContext(), arrayList);

                            CustomGridView listView = view.findViewById(R.id.li);
                            listView.setExpanded(true);
                            listView.setAdapter(adapter);
                            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        // Both keys go into one editor. commit is synchronous and
                                        // returns whether the write succeeded, so Slot.setAmount
                                        // runs only after the choice has been saved.
                                        SharedPreferences.Editor editor = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                        editor.putString("sl_cty", adapter.getItem(i).getCostType());
                                        editor.putString("sl_am", adapter.getItem(i).getAmount());

                                        if (editor.commit()) {
                                            Slot.setAmount(adapter.getItem(i).getCostType(), adapter.getItem(i).getAmount());
                                            new DBHelper(getContext()).addTrack(getContext(), "151", "Set");

                                            // The host must show this dialog under the tag
                                            // "SlotAmountListDialogFragment". Otherwise the lookup
                                            // gives null, and the exception ends up in the catch
                                            // below as an error toast.
                                            DialogFragment dialogFragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SlotAmountListDialogFragment");
                                            dialogFragment.dismiss();
                                        } else {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "151", "Set - Error Shared Preferences");
                                        }
                                    } catch (Exception e) {
                                        try {
                                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                            toast.getView().setBackgroundResource(R.drawable.toast);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            new DBHelper(getContext()).addTrack(getContext(), "151", "Set - Error: " + e.getMessage());
                                        } catch (Exception exception) {
                                        }
                                    }
                                }
                            });

                            // The list container is made visible only after the adapter has been
                            // bound.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                            retry.setVisibility(View.GONE);
                        } catch (Exception e) {
                            try {
                                // On failure the button is labelled with the retry string and
                                // shown, so the user can start a new build.
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "151", "Error: " + e.getMessage());
                            } catch (Exception exception) {
                            }
                        }

                        // These two steps run whether the build succeeded or failed, so a later
                        // retry can always start again.
                        progressBar.setVisibility(View.GONE);

                        loading = false;
                    }
                }, 100L);
            }
        } catch (Exception e) {
            // This catch covers only failures while scheduling; failures inside the delayed task
            // are handled there.
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "151", "Error: " + e.getMessage());
            } catch (Exception exception) {
            }

            try {
                dismiss();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Binds each amount row, highlighting the one that matches the amount currently set in Slot.
     */
    class SlotAmountListAdapter extends ArrayAdapter<SlotAmountListItem> {

        private ArrayList<SlotAmountListItem> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        SlotAmountListAdapter(Context context, ArrayList<SlotAmountListItem> arrayList) {
            super(context, R.layout.game_slot_amount_list_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.arrayList = arrayList;

            // The font is loaded once per adapter instead of once for each row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;

                // A new row is inflated only when there is no recycled view to reuse; its child
                // lookups are cached in a ViewHolder stored as the view's tag.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.game_slot_amount_list_item, null);

                    viewHolder = new ViewHolder();

                    viewHolder.relativeLayout = convertView.findViewById(R.id.rl);
                    viewHolder.costText = convertView.findViewById(R.id.cot);
                    viewHolder.costImage = convertView.findViewById(R.id.coi);
                    viewHolder.cost = convertView.findViewById(R.id.co);
                    viewHolder.rewardText = convertView.findViewById(R.id.ret);
                    viewHolder.rewardImage = convertView.findViewById(R.id.rei);
                    viewHolder.reward = convertView.findViewById(R.id.re);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // The row is yellow (#FFCC00) only when both its cost type and its amount string
                // equal Slot.amount's "cty" and "am"; otherwise it is white. This is a string
                // comparison, so "50" and "50.0" count as different.
                viewHolder.relativeLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getCostType().equals(Slot.amount.getString("cty")) && arrayList.get(position).getAmount().equals(Slot.amount.getString("am")) ? "#FFCC00" : "#FFFFFF"));

                viewHolder.costText.setTypeface(typeface);

                // Cost type 2 shows the coin_v1 image and type 3 the gem_v1 image; any other type
                // sets no image. A non-numeric type throws and goes to the catch below.
                switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                    case 2:
                        viewHolder.costImage.setImageResource(R.drawable.coin_v1);

                        break;
                    case 3:
                        viewHolder.costImage.setImageResource(R.drawable.gem_v1);

                        break;
                }

                // The amount is parsed back to a double so that Util.format controls how it is
                // displayed.
                viewHolder.cost.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                viewHolder.cost.setTypeface(typeface);

                viewHolder.rewardText.setTypeface(typeface);

                // The reward is shown with the same image as the cost, since it is paid in the
                // same type.
                switch (Integer.parseInt(arrayList.get(position).getCostType())) {
                    case 2:
                        viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);

                        break;
                    case 3:
                        viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);

                        break;
                }

                viewHolder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
                viewHolder.reward.setTypeface(typeface);
            } catch (Exception e) {
                // A binding failure is only tracked; the row view is still returned as far as it
                // was bound.
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "151", "Get View - Error: " + e.getMessage());
                } catch (Exception exception) {
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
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
     * Holds every value as a string: the type and amount as read from Slot.amounts, and the reward
     * as the text of the computed product.
     */
    class SlotAmountListItem {
        private String costType;
        private String amount;
        private String reward;

        SlotAmountListItem(String costType, String amount, String reward) {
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
