/*
 * Shows a grid of dice reward rows parsed from a JSON array passed in the fragment arguments under
 * "res". Each row shows one circle per score point and the stake multiplied by that row's odds.
 * onViewCreated parses the array, then update posts a delayed pass that builds the items, binds
 * them to the grid through the adapter, and may show a gem-earning line. Both the pass and the
 * adapter read the stake and currency type from the shared Dice.amount object, so that object must
 * be filled before this fragment renders. Errors show a centred toast and record a track entry
 * tagged "147".
 */
package com.rensabex.xwin.game.dice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiceRewardList extends Fragment {

    private View view;
    private JSONArray rewards;
    /**
     * Guards update so at most one delayed rendering pass is pending at a time; the runnable
     * clears it when it finishes.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        return i.inflate(R.layout.game_dice_reward_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        view = v;
        try {
            Bundle parameters = this.getArguments();
            // Any failure here, such as a missing argument bundle or text that is not a JSON
            // array, falls to the catch below and the grid is never filled.
            rewards = new JSONArray(parameters.getString("res"));
            update();
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                // The inner try swallows any failure while reporting the error, so error handling
                // itself cannot throw out of the lifecycle callback.
                new DBHelper(getContext()).addTrack(getContext(), "147", "Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;
                // The no-argument Handler posts to the current thread's looper, so the pass runs
                // on the UI thread about 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            TextView re = view.findViewById(R.id.ret);
                            re.setTypeface(tf);
                            ArrayList<DiceRewardListItem> list = new ArrayList<DiceRewardListItem>();
                            // Every element must have "sc" and "odds" keys; getString also accepts
                            // numeric values and returns their text form.
                            for (int i = 0; i < rewards.length(); i++) {
                                JSONObject item = (JSONObject) rewards.getJSONObject(i);
                                DiceRewardListItem listItem = new DiceRewardListItem(item.getString("sc"), item.getString("odds"));
                                list.add(listItem);
                            }
                            DiceRewardList.DiceRewardListAdapter adapter = new DiceRewardList.DiceRewardListAdapter(getContext(), list);
                            CustomGridView gridView = view.findViewById(R.id.li);
                            gridView.setExpanded(true);
                            gridView.setAdapter(adapter);
                            String geam = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geam", "");
                            String cu = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cu", "");
                            String cus = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cus", "");
                            String geamd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geamd", "");
                            String cud = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cud", "");
                            String cuds = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cuds", "");
                            // Only the first reward feeds the gem line. An empty array throws here
                            // after the grid is already bound, so the catch runs and rl stays
                            // hidden.
                            JSONObject reward = (JSONObject) rewards.getJSONObject(0);
                            PackageManager pm = getContext().getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
                            // The gem line appears only when the version name ends in "-S" or
                            // Drawer.gemStatus is not "0", the currency type "cty" is 3, and
                            // neither geam nor geamd counts as null for Util.isNull.
                            if ((((pi.versionName.endsWith("-S")) || (!Drawer.gemStatus.equals("0"))) && (Dice.amount.getInt("cty") == 3) && (!Util.isNull(geam)) && (!Util.isNull(geamd)))) {
                                TextView gemEarn = view.findViewById(R.id.get);
                                // With am 10 and odds 2.5, "gemValue" becomes Util.format(25).
                                // "amount" becomes 25 times geamd, rounded half-down for cud and
                                // formatted with cud and cuds, in yellow. replaceAll treats both
                                // placeholders as regex patterns, which match literally here.
                                gemEarn.setText(Html.fromHtml(getResources().getString(R.string.gemText).replaceAll("gemValue", Util.format(Dice.amount.getDouble("am") * reward.getDouble("odds"))).replaceAll("amount", "<font color='#FFCC00'>" + Util.getAmountForReplace(Util.formatHalfDown(Dice.amount.getDouble("am") * reward.getDouble("odds") * Double.parseDouble(geamd), cud), cud, cuds) + "</font>")));
                                gemEarn.setTypeface(tf);
                                view.findViewById(R.id.gep).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.gep).setVisibility(View.GONE);
                            }
                            // The container is revealed only after every step above succeeds.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            try {
                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                t.getView().setBackgroundResource(R.drawable.toast);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                                new DBHelper(getContext()).addTrack(getContext(), "147", "Error: " + e.getMessage());
                            } catch (Exception e2) {}
                        }
                        // This reset sits outside the inner try, so a failed pass does not block
                        // later calls to update.
                        loading = false;
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                new DBHelper(getContext()).addTrack(getContext(), "147", "Error: " + e.getMessage());
            } catch (Exception e2) {}
        }
    }

    /**
     * Holds the raw strings. The score must parse as an int and the odds as a double when a row is
     * bound, or that row's getView fails.
     */
    class DiceRewardListItem {

        private String score;
        private String odds;

        DiceRewardListItem(String score, String odds) {
            this.score = score;
            this.odds = odds;
        }

        public String getScore() {
            return score;
        }

        public String getOdds() {
            return odds;
        }
    }

    /**
     * Keeps its own reference to the list handed to super; getView reads items from that reference
     * by position.
     */
    class DiceRewardListAdapter extends ArrayAdapter<DiceRewardListItem> {

        private LayoutInflater layoutInflater;
        private ArrayList<DiceRewardListItem> arrayList;
        private Typeface tf;

        DiceRewardListAdapter(Context context, ArrayList<DiceRewardListItem> arrayList) {
            super(context, R.layout.game_dice_reward_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter and shared by every row it binds.
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                DiceRewardList.DiceRewardListAdapter.ViewHolder holder;
                // A new row is inflated only when there is no recycled view; its child views are
                // cached in a ViewHolder stored as the tag.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.game_dice_reward_list_item, null);
                    holder = new DiceRewardList.DiceRewardListAdapter.ViewHolder();
                    holder.score = convertView.findViewById(R.id.sc);
                    holder.rewardImage = convertView.findViewById(R.id.rei);
                    holder.reward = convertView.findViewById(R.id.re);
                    convertView.setTag(holder);
                } else {
                    holder = (DiceRewardList.DiceRewardListAdapter.ViewHolder) convertView.getTag();
                }
                float dipValue = getContext().getResources().getDisplayMetrics().density;
                // Recycled rows still hold circles from their previous position, so they are
                // cleared first; otherwise circles would pile up on each rebind.
                holder.score.removeAllViews();
                for (int i = 0; i < Integer.parseInt(arrayList.get(position).getScore()); i++) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(R.drawable.circle_1);
                    // Converts 12 dp to pixels with rounding: at density 2.0 this gives 12 × 2 +
                    // 0.5 = 24.5, truncated to 24 px. The 3 margin below is raw pixels.
                    int pixel = (int) (12 * dipValue + 0.5f);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pixel, pixel);
                    param.setMargins(0, 0, 3, 0);
                    icon.setLayoutParams(param);
                    holder.score.addView(icon);
                }
                // Type 2 shows a coin and type 3 a gem. Any other value leaves whatever image the
                // recycled view or the layout already had.
                switch (Dice.amount.getInt("cty")) {
                    case 2:
                        holder.rewardImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        holder.rewardImage.setImageResource(R.drawable.gem_v1);
                        break;
                }
                // Shows the stake times this row's odds, e.g. am 10 with odds "1.5" shows
                // Util.format(15).
                holder.reward.setText(Util.format(Dice.amount.getDouble("am") * Double.parseDouble(arrayList.get(position).getOdds())));
                holder.reward.setTypeface(tf);
            } catch (Exception e) {
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "147", "Get View - Error: " + e.getMessage());
                } catch (Exception e2) {}
            }
            return convertView;
        }

        /**
         * Caches the three child views of a row so a recycled row skips repeated findViewById
         * lookups.
         */
        class ViewHolder {

            LinearLayout score;
            ImageView rewardImage;
            TextView reward;
        }
    }
}
