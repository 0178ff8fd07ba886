/*
 * Shows a dialog where the player picks a lottery stake from the entries in Lottery.amounts, with
 * the cost of each stake and its payout, computed as the amount times the "odds" value from the
 * "re" argument. onViewCreated parses that argument, wires the close and retry buttons, then calls
 * update. After a 100 ms delay, update builds LotteryAmountListItem rows, gives them to the nested
 * adapter and reveals the grid. Tapping a row saves its cost type and amount to shared
 * preferences. Only if that commit succeeds does the choice go to Lottery.setAmount and the dialog
 * close. Entry, close, selection and errors are logged through DBHelper under "139", and failures
 * show a centered error toast.
 */
package com.rensabex.xwin.game.lottery;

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

public class LotteryAmountListDialogFragment extends DialogFragment {
    /**
     * Set by the host and called from onDismiss; when it is null, nothing outside the fragment is
     * notified.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    private View view;
    private AVLoadingIndicatorView progressBar;
    private Button retry;
    /**
     * True from the moment update schedules a build until the posted runnable finishes, so retry
     * taps in that window schedule nothing extra.
     */
    private boolean loading = false;
    /**
     * Parsed from the "re" argument; its "odds" field multiplies every stake amount to give the
     * displayed reward.
     */
    private JSONObject reward;

    /**
     * Replaced on each successful build; the item click listener reads the tapped row back through
     * this field rather than through the list.
     */
    private LotteryAmountListAdapter adapter;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Drops the title bar and clears the window background so only the inflated layout is drawn.
     * requestFeature must run before the dialog gets its content view, which DialogFragment sets
     * after this method returns.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if(window != null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_lottery_amount_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        view = v;

        try {
            new DBHelper(getContext()).addTrack(getContext(), "139", "Enter");

            // A missing arguments bundle or a missing or malformed "re" string throws here. The
            // catch below then reports it and dismisses the dialog before any list is built.
            Bundle bundle = getArguments();
            reward = new JSONObject(bundle.getString("re"));

            ImageView close = v.findViewById(R.id.cl);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close attempt is logged before dismiss. If either step throws, the error
                    // is shown and logged instead.
                    try {
                        new DBHelper(getContext()).addTrack(getContext(), "139", "Close");

                        dismiss();
                    }
                    catch(Exception e){
                        try {
                            Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            new DBHelper(getContext()).addTrack(getContext(), "139", "Close - Error: " + e.getMessage());
                        }
                        catch(Exception err){

                        }
                    }
                }
            });

            progressBar = v.findViewById(R.id.pb);
            retry = v.findViewById(R.id.re);
            // Retry simply reruns update. The loading flag makes repeated taps harmless while a
            // build is pending.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update();
                }
            });

            update();
        }
        catch(Exception e){
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "139", "Error: " + e.getMessage());
            }
            catch(Exception err){

            }

            try {
                dismiss();
            }
            catch(Exception e2){

            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The superclass runs first so the dialog is fully torn down before the host's listener
        // reacts.
        super.onDismiss(dialog);

        if(onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Rebuilds the stake grid from Lottery.amounts. A call made while a build is still pending
     * does nothing.
     */
    private void update(){
        try {
            if(!loading) {
                loading = true;

                // The spinner is shown and retry hidden until the posted runnable decides which
                // one the user should see.
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // The Handler posts to the current thread's looper, here the main thread. The 100
                // ms delay lets the spinner be drawn before the list work runs on that same
                // thread.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ArrayList<LotteryAmountListItem> arrayList = new ArrayList<>();

                                    // Each entry needs a "cty" string and a numeric "am". For
                                    // example, am 50 with odds 2.5 gives the reward string "125.0"
                                    // via Double.toString. A bad entry throws and sends the whole
                                    // build to the retry path.
                                    for(int i = 0; i < Lottery.amounts.length(); i++){
                                        JSONObject amount = Lottery.amounts.getJSONObject(i);

                                        arrayList.add(new LotteryAmountListItem(amount.getString("cty"), amount.getString("am"), Double.toString(amount.getDouble("am") * reward.getDouble("odds"))));
                                    }

                                    adapter = new LotteryAmountListAdapter(getContext(), arrayList);
                                    CustomGridView listView = view.findViewById(R.id.li);
                                    listView.setExpanded(true);
                                    listView.setAdapter(adapter);
                                    // Single choice lets the grid mark one row as the selection.
                                    listView.setChoiceMode(CustomGridView.CHOICE_MODE_SINGLE);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                // The choice goes to the "com.rensabex.xwin"
                                                // preferences under lo_cty and lo_am, so it survives
                                                // a restart.
                                                SharedPreferences.Editor edit = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                                                edit.putString("lo_cty", adapter.getItem(position).getCostType());
                                                edit.putString("lo_am", adapter.getItem(position).getAmount());

                                                // commit writes synchronously and reports success.
                                                // Lottery's in-memory stake is changed only when the
                                                // stored copy was written, so the two stay in step.
                                                if(edit.commit()) {
                                                    Lottery.setAmount(adapter.getItem(position).getCostType(), adapter.getItem(position).getAmount());

                                                    new DBHelper(getContext()).addTrack(getContext(), "139", "Set");

                                                    // The dialog is found by its tag rather than through
                                                    // dismiss(), which requires it to have been shown
                                                    // with exactly this tag. A null lookup throws into
                                                    // the catch below, and the user sees the error
                                                    // toast.
                                                    DialogFragment dialogFragment = (DialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag("LotteryAmountListDialogFragment");
                                                    dialogFragment.dismiss();
                                                }
                                                else{
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "139", "Set - Error Shared Preferences");
                                                }
                                            }
                                            catch(Exception e) {
                                                try {
                                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();

                                                    new DBHelper(getContext()).addTrack(getContext(), "139", "Set - Error: " + e.getMessage());
                                                }
                                                catch(Exception err){

                                                }
                                            }
                                        }
                                    });

                                    // The grid container is revealed only after adapter and
                                    // listener are in place.
                                    view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                }
                                catch(Exception e){
                                    try {
                                        retry.setText(R.string.retry);
                                        retry.setVisibility(View.VISIBLE);

                                        new DBHelper(getContext()).addTrack(getContext(), "139", "Error: " + e.getMessage());
                                    }
                                    catch(Exception err){

                                    }
                                }

                                // This runs after both success and failure, so the spinner always
                                // disappears and loading is cleared for the next update.
                                progressBar.setVisibility(View.GONE);

                                loading = false;
                            }
                        }, 100);
            }
        }
        catch(Exception e){
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "139", "Error: " + e.getMessage());
            }
            catch(Exception err){

            }

            try {
                dismiss();
            }
            catch(Exception e2){

            }
        }
    }

    /**
     * Binds each LotteryAmountListItem to a grid cell, recycling cells through a ViewHolder kept
     * in the view tag.
     */
    class LotteryAmountListAdapter extends ArrayAdapter<LotteryAmountListItem> {
        private LayoutInflater layoutInflater;
        private ArrayList<LotteryAmountListItem> arrayList;
        private Typeface typeface;

        LotteryAmountListAdapter(Context context, ArrayList<LotteryAmountListItem> arrayList) {
            super(context, R.layout.game_lottery_amount_list_item, arrayList);

            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded from assets once per adapter and reused for every cell, not
            // reloaded in getView.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // A fresh cell looks up its child views once and stores them in the holder.
                // Recycled cells reuse that holder from the tag.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.game_lottery_amount_list_item, null);

                    holder = new ViewHolder();
                    holder.relativeLayout = convertView.findViewById(R.id.rl);
                    holder.costText = convertView.findViewById(R.id.cot);
                    holder.costImage = convertView.findViewById(R.id.coi);
                    holder.cost = convertView.findViewById(R.id.co);
                    holder.rewardText = convertView.findViewById(R.id.ret);
                    holder.rewardImage = convertView.findViewById(R.id.rei);
                    holder.reward = convertView.findViewById(R.id.re);

                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder)convertView.getTag();
                }

                // Highlight the amount that is currently selected
                holder.relativeLayout.setBackgroundColor(Color.parseColor((arrayList.get(position).getCostType().equals(Lottery.amount.getString("cty")) && arrayList.get(position).getAmount().equals(Lottery.amount.getString("am")) ? "#FFCC00" : "#FFFFFF")));

                holder.costText.setTypeface(typeface);

                // Cost type 2 shows a coin and 3 shows a gem; other types set no image here. A
                // non-numeric type throws, and the cell is returned as bound so far.
                switch(Integer.parseInt(arrayList.get(position).getCostType())){
                    case 2:
                        holder.costImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        holder.costImage.setImageResource(R.drawable.gem_v1);
                        break;
                }

                // The stored amount string is parsed back to a double so Util.format controls how
                // it is shown.
                holder.cost.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
                holder.cost.setTypeface(typeface);

                holder.rewardText.setTypeface(typeface);

                // The reward is paid in the same currency as the cost, so the same type decides
                // the reward icon.
                switch(Integer.parseInt(arrayList.get(position).getCostType())){
                    case 2:
                        holder.rewardImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        holder.rewardImage.setImageResource(R.drawable.gem_v1);
                        break;
                }

                // The reward text comes from Double.toString in update, for example "125.0", and
                // is parsed again for formatting.
                holder.reward.setText(Util.format(Double.parseDouble(arrayList.get(position).getReward())));
                holder.reward.setTypeface(typeface);
            }
            catch(Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "139", "Get View - Error: " + e.getMessage());
                }
                catch(Exception err){

                }
            }

            return convertView;
        }

        /**
         * Holds a cell's child views so findViewById runs only when the cell is first inflated.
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
     * Holds one row as strings: the cost type code, the stake amount as given in Lottery.amounts,
     * and the computed reward. It is set once in the constructor and only read afterward.
     */
    class LotteryAmountListItem {
        private String costType;
        private String amount;
        private String reward;

        LotteryAmountListItem(String costType, String amount, String reward) {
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
