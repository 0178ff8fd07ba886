/*
 * Shows a grid of lottery reward rows, built from a JSON array passed in the fragment arguments
 * under "res". The argument is parsed in onViewCreated, and update then posts a 100 ms delayed
 * task that fills the grid and the extra "get" text. Each element's "sc" and "odds" strings become
 * LotteryRewardListItem objects. LotteryRewardListAdapter renders each item, multiplying the odds
 * by Lottery.amount's "am" and picking the icon from its "cty". Failures show an error toast where
 * one is shown, and are recorded through DBHelper.addTrack with code "140".
 */
package com.rensabex.xwin.game.lottery;

import android.app.Activity;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryRewardList extends Fragment {
    private View view;
    /**
     * Parsed from the "res" argument; each element must hold string-readable "sc" and "odds" keys,
     * and element 0 also drives the "get" text.
     */
    private JSONArray rewards;
    /**
     * Set while a delayed render is pending, so repeated update calls post at most one task until
     * that task finishes.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_lottery_reward_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so the delayed runnable in update can look up child views after this method
        // returns.
        this.view = view;

        try {
            Bundle bundle = this.getArguments();
            // A missing bundle, missing key or malformed JSON throws here, skips update entirely
            // and goes to the error path below.
            rewards = new JSONArray(bundle.getString("res"));
            update();
        } catch (Exception ex) {
            // The inner try swallows any failure of the error reporting itself, so a failed toast
            // or track write never escapes onViewCreated.
            try {
                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                dmessage.getView().setBackgroundResource(R.drawable.toast);
                dmessage.setGravity(Gravity.CENTER, 0, 0);
                dmessage.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "140", "Error: " + ex.getMessage());
            } catch (Exception ex1) {}
        }
    }

    private void update() {
        try {
            if (!loading) {
                loading = true;

                // The no-argument Handler binds to the calling thread's Looper, so the posted
                // runnable runs on the same thread that called update.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Typeface typefaceBebas = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

                            TextView ret = view.findViewById(R.id.ret);
                            ret.setTypeface(typefaceBebas);

                            ArrayList<LotteryRewardListItem> arrayList = new ArrayList<>();

                            // Any element without "sc" or "odds" makes getString throw, which
                            // abandons the whole render, not just that row.
                            for (int i = 0; i < rewards.length(); i++) {
                                JSONObject jsonObject = rewards.getJSONObject(i);
                                arrayList.add(new LotteryRewardListItem(jsonObject.getString("sc"), jsonObject.getString("odds")));
                            }

                            LotteryRewardListAdapter lotteryRewardListAdapter = new LotteryRewardListAdapter(getContext(), arrayList);
                            CustomGridView lotteryRewardListView = view.findViewById(R.id.li);
                            lotteryRewardListView.setExpanded(true);
                            lotteryRewardListView.setAdapter(lotteryRewardListAdapter);

                            // The values read here are all from one SharedPreferences file, each
                            // defaulting to the empty string; only geam, geamd, cud and cuds feed
                            // the text below.
                            String geam = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geam", "");
                            String cu = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cu", "");
                            String cus = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cus", "");
                            String geamd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geamd", "");
                            String cud = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cud", "");
                            String cuds = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cuds", "");

                            // Only the first reward is used for the "get" text; an empty array
                            // throws here, so the code that makes R.id.rl visible is skipped.
                            JSONObject jsonObject = rewards.getJSONObject(0);

                            // The "gep" block is shown only when the version name ends in "-S" or
                            // Drawer.gemStatus is not "0", and also "cty" is 3 and both geam and
                            // geamd pass Util.isNull.
                            if ((getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") ||
                                    !Drawer.gemStatus.equals("0")) && Lottery.amount.getInt("cty") == 3 && !Util.isNull(geam) && !Util.isNull(geamd)) {
                                TextView get = view.findViewById(R.id.get);
                                // The "gemValue" and "amount" tokens in R.string.gemText are
                                // replaced. For example, am 10, odds 3 and geamd "0.5" give 30 for
                                // gemValue and 15 before formatting with cud and cuds for amount,
                                // wrapped in a colored font tag that Html.fromHtml renders.
                                get.setText(Html.fromHtml(getResources().getString(R.string.gemText).replaceAll("gemValue", Util.format(Lottery.amount.getDouble("am") * jsonObject.getDouble("odds")))
                                        .replaceAll("amount", "<font color='#FFCC00'>" + Util.getAmountForReplace(Util.formatHalfDown(Lottery.amount.getDouble("am") * jsonObject.getDouble("odds") * Double.parseDouble(geamd), cud), cud, cuds) + "</font>")));
                                get.setTypeface(typefaceBebas);

                                view.findViewById(R.id.gep).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.gep).setVisibility(View.GONE);
                            }

                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            try {
                                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                dmessage.getView().setBackgroundResource(R.drawable.toast);
                                dmessage.setGravity(Gravity.CENTER, 0, 0);
                                dmessage.show();
                                DBHelper dbHelper = new DBHelper(getContext());
                                dbHelper.addTrack(getContext(), "140", "Error: " + ex.getMessage());
                            } catch (Exception ex1) {}
                        }
                        // Cleared after both the success and error paths, so a later update call
                        // can schedule another render.
                        loading = false;
                    }
                }, 100);
            }
        } catch (Exception ex) {
            try {
                Toast dmessage = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                dmessage.getView().setBackgroundResource(R.drawable.toast);
                dmessage.setGravity(Gravity.CENTER, 0, 0);
                dmessage.show();
                DBHelper dbHelper = new DBHelper(getContext());
                dbHelper.addTrack(getContext(), "140", "Error: " + ex.getMessage());
            } catch (Exception ex1) {}
        }
    }

    /**
     * Keeps score and odds as the raw JSON strings; the adapter parses them each time a row is
     * bound.
     */
    class LotteryRewardListItem {
        private String score;
        private String odds;

        LotteryRewardListItem(String score, String odds) {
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
     * Binds each LotteryRewardListItem to a row, showing one dot per score point, a currency icon
     * and the computed reward.
     */
    class LotteryRewardListAdapter extends ArrayAdapter<LotteryRewardListItem> {
        private LayoutInflater inflater;
        private ArrayList<LotteryRewardListItem> arrayList;
        private Typeface typeface;

        LotteryRewardListAdapter(Context context, ArrayList<LotteryRewardListItem> arrayList) {
            super(context, R.layout.game_lottery_reward_list_item, arrayList);
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter instead of once per row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder viewHolder;
                // A new row view is inflated and its children cached in a ViewHolder tag; a
                // recycled row reuses the cached children.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.game_lottery_reward_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.score = convertView.findViewById(R.id.sc);
                    viewHolder.rewardImage = convertView.findViewById(R.id.rei);
                    viewHolder.reward = convertView.findViewById(R.id.re);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                float scale = getContext().getResources().getDisplayMetrics().density;

                // A recycled row may still hold the dots of a different score, so they are cleared
                // before adding the new count.
                viewHolder.score.removeAllViews();

                // The score must parse as an integer; for example, "3" adds three circle images,
                // and a non-numeric value throws into the catch below.
                for (int i = 0; i < Integer.parseInt(arrayList.get(position).getScore()); i++) {
                    ImageView scoreImageView = new ImageView(getContext());
                    scoreImageView.setImageResource(R.drawable.circle_1);
                    // Converts 12 dp to pixels, rounding to nearest: density 2.0 gives 24.5,
                    // truncated to 24 px; density 1.5 gives 18.
                    int size = (int) (12 * scale + 0.5f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.setMargins(0, 0, 3, 0);
                    scoreImageView.setLayoutParams(layoutParams);
                    viewHolder.score.addView(scoreImageView);
                }

                // "cty" 2 selects the coin image and 3 the gem image; any other value leaves the
                // image view unchanged.
                switch (Lottery.amount.getInt("cty")) {
                    case 2:
                        viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                        break;
                }

                // The displayed reward is am times the row's odds; for example, am 50 and odds
                // "2.5" give 125 before Util.format.
                viewHolder.reward.setText(Util.format(Lottery.amount.getDouble("am") * Double.parseDouble(arrayList.get(position).getOdds())));
                viewHolder.reward.setTypeface(typeface);
            } catch (Exception ex) {
                try {
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.addTrack(getContext(), "140", "Get View - Error: " + ex.getMessage());
                } catch (Exception ex1) {}
            }
            return convertView;
        }

        /**
         * Caches the three child views of a row so findViewById runs only when the row is first
         * inflated.
         */
        class ViewHolder {
            LinearLayout score;
            ImageView rewardImage;
            TextView reward;
        }
    }
}
