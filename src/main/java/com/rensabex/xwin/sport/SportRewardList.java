/*
 * Shows the reward tiers for one game as a grid of rows, plus an optional banner that converts the
 * first tier's gem reward into an amount. onViewCreated reads the game fields and a JSON array of
 * rewards from the arguments into fields, then calls update, which posts a Runnable that fills
 * headers, builds one Item per JSON element and hands them to the inner Adapter. The loading flag
 * is shared by update and its Runnable, so only one pending fill exists at a time. Adapter binds
 * each Item to a row through a cached ViewHolder and, for rows with winners, opens
 * SportAllTicketListDialogFragment on tap.
 */
package com.rensabex.xwin.sport;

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
import android.widget.RelativeLayout;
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

public class SportRewardList extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sport_reward_list, container, false);
    }

    /**
     * Kept so the delayed Runnable in update can look up widgets after onViewCreated has returned.
     */
    private View view;

    /**
     * True from the moment update posts its Runnable until that Runnable ends; a second update
     * call in that window does nothing.
     */
    private boolean loading = false;

    /**
     * Set once from the arguments and read later by the Runnable and the row click handler;
     * totalScore is copied into every Item.
     */
    private String gameId;
    private String typeText;
    private String gameCode;
    private String totalScore;
    private JSONArray rewards;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            this.view = view;

            Bundle bd = this.getArguments();
            gameId = bd.getString("gid");
            typeText = bd.getString("tyt");
            gameCode = bd.getString("gc");
            totalScore = bd.getString("tsc");
            // "res" must hold a JSON array string; a malformed value throws here, update is never
            // called, and the catch shows the error toast and logs.
            rewards = new JSONArray(bd.getString("res"));

            update();
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    private void update() {
        try {
            // Checking and setting the flag happen on the calling thread before the post, so
            // repeated calls cannot queue a second fill.
            if (!loading) {
                loading = true;

                // new Handler() binds to the looper of the calling thread; called from
                // onViewCreated, the Runnable runs on the main thread about 100 ms later, when
                // widgets can be touched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Headers use the BebasNeue face and the column labels use Aller; only
                            // ty and co get text here, the rest keep their layout text.
                            Typeface bt = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface rt = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            TextView re = view.findViewById(R.id.ret);
                            re.setTypeface(bt);

                            TextView ty = view.findViewById(R.id.ty);
                            ty.setText(typeText);
                            ty.setTypeface(bt);

                            TextView co = view.findViewById(R.id.co);
                            co.setText(gameCode);
                            co.setTypeface(bt);

                            TextView sc = view.findViewById(R.id.sc);
                            sc.setTypeface(rt);

                            TextView tre = view.findViewById(R.id.tre);
                            tre.setTypeface(rt);

                            TextView wco = view.findViewById(R.id.wco);
                            wco.setTypeface(rt);

                            TextView ere = view.findViewById(R.id.ere);
                            ere.setTypeface(rt);

                            ArrayList<Item> rl = new ArrayList<>();

                            // Each JSON element becomes one Item; getString throws if any of the
                            // eight keys is absent, which aborts the whole fill and leaves rl
                            // hidden.
                            for (int i = 0; i < rewards.length(); i++) {
                                JSONObject reward = rewards.getJSONObject(i);

                                Item item = new Item(
                                        reward.getString("sc"),
                                        totalScore,
                                        reward.getString("ge"),
                                        reward.getString("co"),
                                        reward.getString("wco"),
                                        reward.getString("sh"),
                                        reward.getString("ege"),
                                        reward.getString("eco")
                                );

                                rl.add(item);
                            }

                            Adapter adapter = new Adapter(getContext(), rl);

                            CustomGridView li = view.findViewById(R.id.li);
                            li.setExpanded(true);
                            li.setAdapter(adapter);

                            // Each preference falls back to an empty string, so an unset key
                            // reaches the Util.isNull checks below as "" rather than null.
                            String geam = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geam", "");
                            String cu = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cu", "");
                            String cus = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cus", "");
                            String geamrd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geamd", "");
                            String casd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cud", "");
                            String cusd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cuds", "");

                            // Only the first reward drives the banner. An empty array throws here,
                            // after the grid was already given its adapter, so rl stays hidden and
                            // the error toast shows.
                            JSONObject reward = rewards.getJSONObject(0);

                            // The banner shows only when all hold: the app version name ends with
                            // "-S" or Drawer.gemStatus is not "0"; the first reward's ge is above
                            // zero; and geam and geamrd both pass Util.isNull. In every other case
                            // gep is hidden.
                            if ((getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") || !Drawer.gemStatus.equals("0")) && reward.getDouble("ge") > Double.valueOf("0") && !Util.isNull(geam) && !Util.isNull(geamrd)) {
                                TextView get = view.findViewById(R.id.get);
                                // Two placeholders in gemText are replaced: "gemValue" by the
                                // formatted ge, and "amount" by ge times geamrd, formatted with
                                // casd and cusd and wrapped in a font tag that Html.fromHtml
                                // renders in colour. For example ge 3 and geamrd "0.5" give 1.5 to
                                // Util.formatHalfDown.
                                get.setText(Html.fromHtml(getResources().getString(R.string.gemText).replaceAll("gemValue", Util.format(reward.getDouble("ge"))).replaceAll("amount", "<font color='#FFCC00'>" + Util.getAmountForReplace(Util.formatHalfDown((reward.getDouble("ge") * Double.parseDouble(geamrd)), casd), casd, cusd) + "</font>")));
                                get.setTypeface(bt);

                                view.findViewById(R.id.gep).setVisibility(View.VISIBLE);
                            } else {
                                view.findViewById(R.id.gep).setVisibility(View.GONE);
                            }

                            // Shown last, so any exception above leaves the whole block hidden
                            // instead of half filled.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            try {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                View view = toast.getView();
                                view.setBackgroundResource(R.drawable.toast);

                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
                            } catch (Exception ignored) {
                            }
                        }

                        // Reached after both success and failure, since the catch does not
                        // rethrow, so later update calls can run again.
                        loading = false;
                    }
                }, 100);
            }
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                View view1 = toast.getView();
                view1.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds Items to sport_reward_list_item rows. Both typefaces are loaded once here and reused
     * for every row instead of per bind.
     */
    class Adapter extends ArrayAdapter<Item> {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        private Typeface typeface1;
        private Typeface typeface2;

        Adapter(Context context, ArrayList<Item> arrayList) {
            super(context, R.layout.sport_reward_list_item, arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            this.typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
            this.typeface2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            try {
                ViewHolder holder = null;

                // A new row is inflated and its widgets cached in a ViewHolder tag; a recycled row
                // reads the holder back and skips findViewById. A recycled row keeps the
                // visibility and listener of its last Item, so every branch below sets both the
                // shown and the hidden case.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.sport_reward_list_item, null);

                    holder = new ViewHolder();
                    holder.score = view.findViewById(R.id.sc);
                    holder.totalScore = view.findViewById(R.id.tsc);
                    holder.totalRewardGemParent = view.findViewById(R.id.to_gep);
                    holder.totalRewardGem = view.findViewById(R.id.to_ge);
                    holder.totalRewardPlus = view.findViewById(R.id.to_pl);
                    holder.totalRewardCoinParent = view.findViewById(R.id.to_cop);
                    holder.totalRewardCoin = view.findViewById(R.id.to_co);
                    holder.winnerCount = view.findViewById(R.id.wco);
                    holder.eachRewardGemParent = view.findViewById(R.id.ea_gep);
                    holder.eachRewardGem = view.findViewById(R.id.ea_ge);
                    holder.eachRewardPlus = view.findViewById(R.id.ea_pl);
                    holder.eachRewardCoinParent = view.findViewById(R.id.ea_cop);
                    holder.eachRewardCoin = view.findViewById(R.id.ea_co);
                    holder.share = view.findViewById(R.id.sh);
                    holder.viewParent = view.findViewById(R.id.vip);
                    holder.view = view.findViewById(R.id.vi);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                holder.score.setText(arrayList.get(position).getScore());
                holder.score.setTypeface(typeface1);

                holder.totalScore.setText("/" + arrayList.get(position).getTotalScore());
                holder.totalScore.setTypeface(typeface1);

                // The total amounts are parsed without a null check; a value that does not parse
                // throws, the catch at the end logs it, and the row is returned partly bound.
                if (Double.parseDouble(arrayList.get(position).getTotalRewardGem()) > Double.valueOf("0")) {
                    holder.totalRewardGem.setText(Util.format(Double.parseDouble(arrayList.get(position).getTotalRewardGem())));
                    holder.totalRewardGem.setTypeface(typeface1);

                    holder.totalRewardGemParent.setVisibility(View.VISIBLE);
                } else {
                    holder.totalRewardGemParent.setVisibility(View.GONE);
                }

                // The plus sign appears only between two visible totals: gem "5" with coin "0"
                // shows the gem alone, while "5" with "10" shows gem, plus and coin.
                if (Double.parseDouble(arrayList.get(position).getTotalRewardGem()) > Double.valueOf("0") && Double.parseDouble(arrayList.get(position).getTotalRewardCoin()) > Double.valueOf("0")) {
                    holder.totalRewardPlus.setTypeface(typeface1);

                    holder.totalRewardPlus.setVisibility(View.VISIBLE);
                } else {
                    holder.totalRewardPlus.setVisibility(View.GONE);
                }

                if (Double.parseDouble(arrayList.get(position).getTotalRewardCoin()) > Double.valueOf("0")) {
                    holder.totalRewardCoin.setText(Util.format(Double.parseDouble(arrayList.get(position).getTotalRewardCoin())));
                    holder.totalRewardCoin.setTypeface(typeface1);

                    holder.totalRewardCoinParent.setVisibility(View.VISIBLE);
                } else {
                    holder.totalRewardCoinParent.setVisibility(View.GONE);
                }

                // When Util.isNull reports no winner count the cell shows "-"; otherwise the count
                // is parsed as a long and formatted.
                holder.winnerCount.setText(!Util.isNull(arrayList.get(position).getWinnerCount()) ? Util.format(Long.parseLong(arrayList.get(position).getWinnerCount())) : "-");
                holder.winnerCount.setTypeface(typeface1);

                // Per-winner amounts are checked with Util.isNull before parsing, so a missing
                // value hides that part instead of throwing.
                if (!Util.isNull(arrayList.get(position).getEachRewardGem()) && Double.parseDouble(arrayList.get(position).getEachRewardGem()) > Double.valueOf("0")) {
                    holder.eachRewardGem.setText(Util.format(Double.parseDouble(arrayList.get(position).getEachRewardGem())));
                    holder.eachRewardGem.setTypeface(typeface1);

                    holder.eachRewardGemParent.setVisibility(View.VISIBLE);
                } else {
                    holder.eachRewardGemParent.setVisibility(View.GONE);
                }

                if (!Util.isNull(arrayList.get(position).getEachRewardGem()) && Double.parseDouble(arrayList.get(position).getEachRewardGem()) > Double.valueOf("0") && !Util.isNull(arrayList.get(position).getEachRewardCoin()) && Double.parseDouble(arrayList.get(position).getEachRewardCoin()) > Double.valueOf("0")) {
                    holder.eachRewardPlus.setTypeface(typeface1);

                    holder.eachRewardPlus.setVisibility(View.VISIBLE);
                } else {
                    holder.eachRewardPlus.setVisibility(View.GONE);
                }

                if (!Util.isNull(arrayList.get(position).getEachRewardCoin()) && Double.parseDouble(arrayList.get(position).getEachRewardCoin()) > Double.valueOf("0")) {
                    holder.eachRewardCoin.setText(Util.format(Double.parseDouble(arrayList.get(position).getEachRewardCoin())));
                    holder.eachRewardCoin.setTypeface(typeface1);

                    holder.eachRewardCoinParent.setVisibility(View.VISIBLE);
                } else {
                    holder.eachRewardCoinParent.setVisibility(View.GONE);
                }

                // The share line needs at least one positive per-winner amount and a share count
                // above zero; its text joins R.string.with, the formatted count and R.string.share
                // with spaces.
                if (((!Util.isNull(arrayList.get(position).getEachRewardGem()) && Double.parseDouble(arrayList.get(position).getEachRewardGem()) > Double.valueOf("0")) || (!Util.isNull(arrayList.get(position).getEachRewardCoin()) && Double.parseDouble(arrayList.get(position).getEachRewardCoin()) > Double.valueOf("0"))) && !Util.isNull(arrayList.get(position).getShare()) && Long.parseLong(arrayList.get(position).getShare()) > Long.valueOf("0")) {
                    String with = getResources().getString(R.string.with);
                    String share = getResources().getString(R.string.share);
                    String s = with + " " + Util.format(Long.parseLong(arrayList.get(position).getShare())) + " " + share;

                    holder.share.setText(s);
                    holder.share.setTypeface(typeface2);

                    holder.share.setVisibility(View.VISIBLE);
                } else {
                    holder.share.setVisibility(View.GONE);
                }

                // With a positive winner count the view icon shows and tapping the row opens the
                // ticket list for this game and this row's score. position is final and captured
                // per bind, so the listener reads the Item currently shown.
                if (!Util.isNull(arrayList.get(position).getWinnerCount()) && Long.parseLong(arrayList.get(position).getWinnerCount()) > Long.valueOf("0")) {
                    holder.view.setVisibility(View.VISIBLE);

                    holder.viewParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle args = new Bundle();
                                args.putString("gid", gameId);
                                args.putString("sc", arrayList.get(position).getScore());
                                SportAllTicketListDialogFragment dialogFragment = new SportAllTicketListDialogFragment();
                                dialogFragment.setArguments(args);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "SportAllTicketListDialogFragment");

                                new DBHelper(getContext()).addTrack(getContext(), "84", "Click All Ticket List");
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    View view1 = toast.getView();
                                    view1.setBackgroundResource(R.drawable.toast);

                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "84", "Click All Ticket List - Error: " + e.getMessage());
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
                } else {
                    holder.view.setVisibility(View.GONE);
                    // Cleared so a recycled row does not keep a listener that opens the ticket
                    // list of an earlier Item.
                    holder.viewParent.setOnClickListener(null);
                }
            } catch (Exception e) {
                // Binding errors are only logged, with no toast, so one bad row does not interrupt
                // the grid.
                try {
                    new DBHelper(getContext()).addTrack(getContext(), "84", "Get View - Error: " + e.getMessage());
                } catch (Exception ignored) {
                }
            }

            return view;
        }

        /**
         * Widget references for one row, looked up once when the row is inflated. The Parent
         * containers are what gets shown or hidden, while the TextViews inside them get the
         * amounts.
         */
        class ViewHolder {
            TextView score;
            TextView totalScore;
            LinearLayout totalRewardGemParent;
            TextView totalRewardGem;
            TextView totalRewardPlus;
            LinearLayout totalRewardCoinParent;
            TextView totalRewardCoin;
            TextView winnerCount;
            LinearLayout eachRewardGemParent;
            TextView eachRewardGem;
            TextView eachRewardPlus;
            LinearLayout eachRewardCoinParent;
            TextView eachRewardCoin;
            TextView share;
            ImageView view;
            RelativeLayout viewParent;
        }
    }

    /**
     * One reward tier as raw strings from JSON. Nothing is parsed here, so a bad number surfaces
     * in getView when the row is bound.
     */
    class Item {
        private String score;
        private String totalScore;
        private String totalRewardGem;
        private String totalRewardCoin;
        private String winnerCount;
        private String share;
        private String eachRewardGem;
        private String eachRewardCoin;

        Item(String score, String totalScore, String totalRewardGem, String totalRewardCoin, String winnerCount, String share, String eachRewardGem, String eachRewardCoin) {
            this.score = score;
            this.totalScore = totalScore;
            this.totalRewardGem = totalRewardGem;
            this.totalRewardCoin = totalRewardCoin;
            this.winnerCount = winnerCount;
            this.share = share;
            this.eachRewardGem = eachRewardGem;
            this.eachRewardCoin = eachRewardCoin;
        }

        public String getScore() {
            return score;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getTotalRewardGem() {
            return totalRewardGem;
        }

        public String getTotalRewardCoin() {
            return totalRewardCoin;
        }

        public String getWinnerCount() {
            return winnerCount;
        }

        public String getShare() {
            return share;
        }

        public String getEachRewardGem() {
            return eachRewardGem;
        }

        public String getEachRewardCoin() {
            return eachRewardCoin;
        }
    }
}
