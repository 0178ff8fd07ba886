/*
 * Shows the reward tiers of one game inside a fragment. onViewCreated reads a game id, type text,
 * game code, total score and a JSON array of reward rows from the arguments. update then posts a
 * short delayed task that styles the header, fills a grid of Item rows through Adapter, and
 * decides whether to show a gem line worked out from the first reward. Adapter binds each Item to
 * a recycled row, and rows with winners open VirtualAllTicketListDialogFragment for that score.
 * Failures are caught at each stage and logged through DBHelper.addTrack under "84"; most stages
 * also show an error toast.
 */
package com.rensabex.xwin.virtual;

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

public class VirtualRewardList extends Fragment
{
    /**
     * Set while a delayed update task is pending, so a second update call in that window schedules
     * nothing. It is cleared at the very end of the task, after its catch, so a failed run does
     * not block later updates.
     */
    private boolean loading = false;
    /**
     * Root view kept from onViewCreated; the delayed task looks up every widget through this
     * field, not through the callback parameter.
     */
    private View view;
    private String gameId;
    private String typeText;
    private String gameCode;
    /**
     * Passed unchanged into every Item and shown after a slash on each row.
     */
    private String totalScore;
    /**
     * Parsed from the "res" argument. Each element must carry the keys sc, ge, co, wco, ege and
     * eco as read below, and element 0 also feeds the gem line.
     */
    private JSONArray rewards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.virtual_reward_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Stored before update is called because the posted task reads this field.
        this.view = view;

        try
        {
            // The arguments are expected under the same five keys that
            // VirtualRewardListDialogFragment writes. A missing bundle or a "res" that is not a
            // JSON array throws into the catch below, and then no update is scheduled.
            Bundle b = getArguments();
            gameId = b.getString("gid");
            typeText = b.getString("tyt");
            gameCode = b.getString("gc");
            totalScore = b.getString("tsc");
            rewards = new JSONArray(b.getString("res"));

            update();
        }
        catch (Exception e)
        {
            // The inner try swallows anything the toast or the logging itself throws, so reporting
            // an error never breaks view setup.
            try
            {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Returns at once; the real work runs about 100 ms later in the posted Runnable.
     */
    private void update()
    {
        try
        {
            if (!loading)
            {
                loading = true;

                // The no-argument Handler binds to the calling thread's Looper, which is the main
                // thread here because update is reached from onViewCreated.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // BebasNeue is used for the header texts and the gem line, and Aller
                            // for the column captions.
                            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
                            Typeface typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

                            TextView ret = view.findViewById(R.id.ret);
                            ret.setTypeface(typeface);

                            TextView ty = view.findViewById(R.id.ty);
                            ty.setText(typeText);
                            ty.setTypeface(typeface);

                            TextView co = view.findViewById(R.id.co);
                            co.setText(gameCode);
                            co.setTypeface(typeface);

                            TextView sc = view.findViewById(R.id.sc);
                            sc.setTypeface(typeface1);

                            TextView tre = view.findViewById(R.id.tre);
                            tre.setTypeface(typeface1);

                            TextView wco = view.findViewById(R.id.wco);
                            wco.setTypeface(typeface1);

                            TextView ere = view.findViewById(R.id.ere);
                            ere.setTypeface(typeface1);

                            Adapter adapter;
                            ArrayList<Item> arrayList = new ArrayList<>();

                            // One Item is built per reward element, in array order. A missing key
                            // makes getString throw, which abandons the whole task before the grid
                            // or the rl container is shown.
                            for (int i = 0; i < rewards.length(); i++)
                            {
                                JSONObject data = rewards.getJSONObject(i);
                                // Argument order: sc is the score, then the fragment's totalScore,
                                // ge and co are the total gem and coin rewards, wco is the winner
                                // count, and ege and eco are the per-winner gem and coin rewards.
                                Item item = new Item(data.getString("sc"), totalScore, data.getString("ge"), data.getString("co"), data.getString("wco"), data.getString("ege"), data.getString("eco"));
                                arrayList.add(item);
                            }

                            adapter = new Adapter(getContext(), arrayList);

                            CustomGridView li = view.findViewById(R.id.li);
                            li.setExpanded(true);
                            li.setAdapter(adapter);

                            // All six values come from the "com.rensabex.xwin" shared preferences
                            // file, and a missing key defaults to an empty string.
                            String geam = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geam", "");
                            String cu = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cu", "");
                            String cus = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cus", "");
                            String geamd = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("geamd", "");
                            String cud = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cud", "");
                            String cuds = getContext().getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("cuds", "");

                            // The gem line uses only the first reward. With an empty rewards array
                            // this call throws, and the catch shows the error toast instead of the
                            // content.
                            JSONObject data = rewards.getJSONObject(0);

                            // The gem row is shown only when three conditions hold: the app
                            // version name ends in "-S" or Drawer.gemStatus is not "0"; the first
                            // reward's ge is above zero; and neither geam nor geamd is null
                            // according to Util.isNull. In every other case it is hidden.
                            if (!(!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.endsWith("-S") && Drawer.gemStatus.equals("0")) && data.getDouble("ge") > 0 && !Util.isNull(geam) && !Util.isNull(geamd))
                            {
                                TextView get = view.findViewById(R.id.get);
                                // The "gemValue" placeholder in the gemText resource becomes the
                                // formatted ge. The "amount" placeholder becomes ge times geamd,
                                // rounded by Util.formatHalfDown with cud and rendered by
                                // Util.getAmountForReplace with cud and cuds, inside a green font
                                // tag that Html.fromHtml applies. For example, ge 5 and geamd "2"
                                // pass 10.0 to formatHalfDown. A non-numeric geamd makes
                                // parseDouble throw, which leads to the error toast.
                                get.setText(Html.fromHtml(getResources().getString(R.string.gemText).replaceAll("gemValue", Util.format(data.getDouble("ge"))).replaceAll("amount", "<font color='#79b93f'>" + Util.getAmountForReplace(Util.formatHalfDown(data.getDouble("ge") * Double.parseDouble(geamd), cud), cud, cuds) + "</font>")));
                                get.setTypeface(typeface);

                                view.findViewById(R.id.gep).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                view.findViewById(R.id.gep).setVisibility(View.GONE);
                            }

                            // The rl container is made visible only here, at the end of a run in
                            // which every step above succeeded.
                            view.findViewById(R.id.rl).setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                t.getView().setBackgroundResource(R.drawable.toast);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();

                                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }

                        loading = false;
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            try
            {
                Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                t.getView().setBackgroundResource(R.drawable.toast);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                new DBHelper(getContext()).addTrack(getContext(), "84", "Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Holds one reward row. Every value stays as the raw string from the JSON and is parsed only
     * when the row is bound.
     */
    class Item
    {
        private String score;
        private String totalScore;
        private String totalRewardGem;
        private String totalRewardCoin;
        private String winnerCount;
        private String eachRewardGem;
        private String eachRewardCoin;

        Item(String score, String totalScore, String totalRewardGem, String totalRewardCoin, String winnerCount, String eachRewardGem, String eachRewardCoin)
        {
            this.score = score;
            this.totalScore = totalScore;
            this.totalRewardGem = totalRewardGem;
            this.totalRewardCoin = totalRewardCoin;
            this.winnerCount = winnerCount;
            this.eachRewardGem = eachRewardGem;
            this.eachRewardCoin = eachRewardCoin;
        }

        public String getScore()
        {
            return score;
        }

        public String getTotalScore()
        {
            return totalScore;
        }

        public String getTotalRewardGem()
        {
            return totalRewardGem;
        }

        public String getTotalRewardCoin()
        {
            return totalRewardCoin;
        }

        public String getWinnerCount()
        {
            return winnerCount;
        }

        public String getEachRewardGem()
        {
            return eachRewardGem;
        }

        public String getEachRewardCoin()
        {
            return eachRewardCoin;
        }
    }

    /**
     * Binds Items to rows of virtual_reward_list_item and reuses inflated rows through ViewHolder
     * tags.
     */
    class Adapter extends ArrayAdapter<Item>
    {
        private LayoutInflater layoutInflater;
        private ArrayList<Item> arrayList;
        /**
         * Holds BebasNeue, loaded once in the constructor and applied to every number on every
         * row.
         */
        private Typeface typeface1;

        Adapter(Context context, ArrayList<Item> arrayList)
        {
            super(context, R.layout.virtual_reward_list_item, arrayList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            typeface1 = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            try
            {
                ViewHolder holder;

                // A new row is inflated and its child views are looked up once. A recycled
                // convertView brings its holder back from the tag, so every branch below sets
                // visibility both ways to clear what the previous item left.
                if (convertView == null)
                {
                    convertView = layoutInflater.inflate(R.layout.virtual_reward_list_item, null);

                    holder = new ViewHolder();
                    holder.score = convertView.findViewById(R.id.sc);
                    holder.totalScore = convertView.findViewById(R.id.tsc);
                    holder.totalRewardGemParent = convertView.findViewById(R.id.to_gep);
                    holder.totalRewardGem = convertView.findViewById(R.id.to_ge);
                    holder.totalRewardPlus = convertView.findViewById(R.id.to_pl);
                    holder.totalRewardCoinParent = convertView.findViewById(R.id.to_cop);
                    holder.totalRewardCoin = convertView.findViewById(R.id.to_co);
                    holder.winnerCount = convertView.findViewById(R.id.wco);
                    holder.eachRewardGemParent = convertView.findViewById(R.id.ea_gep);
                    holder.eachRewardGem = convertView.findViewById(R.id.ea_ge);
                    holder.eachRewardPlus = convertView.findViewById(R.id.ea_pl);
                    holder.eachRewardCoinParent = convertView.findViewById(R.id.ea_cop);
                    holder.eachRewardCoin = convertView.findViewById(R.id.ea_co);
                    holder.share = convertView.findViewById(R.id.sh);
                    holder.viewParent = convertView.findViewById(R.id.vip);
                    holder.view = convertView.findViewById(R.id.vi);

                    convertView.setTag(holder);
                }
                else
                    holder = (ViewHolder) convertView.getTag();

                holder.score.setText(arrayList.get(position).getScore());
                holder.score.setTypeface(typeface1);
                // Rendered as "/" plus the shared total, for example "/150" beside the row's
                // score.
                String totalScore = "/" + arrayList.get(position).getTotalScore();
                holder.totalScore.setText(totalScore);
                holder.totalScore.setTypeface(typeface1);

                // The gem total shows only when ge is above zero, the coin total only when co is,
                // and the plus sign only when both are. For example, ge "0" with co "50" hides the
                // gem part and the plus and shows Util.format(50.0). These strings are parsed with
                // no null check, so a missing or non-numeric value jumps to the outer catch and
                // leaves the row partly bound.
                if (Double.parseDouble(arrayList.get(position).getTotalRewardGem()) > 0)
                {
                    holder.totalRewardGem.setText(Util.format(Double.parseDouble(arrayList.get(position).getTotalRewardGem())));
                    holder.totalRewardGem.setTypeface(typeface1);
                    holder.totalRewardGemParent.setVisibility(View.VISIBLE);
                }
                else
                    holder.totalRewardGemParent.setVisibility(View.GONE);

                if (Double.parseDouble(arrayList.get(position).getTotalRewardGem()) > 0 && Double.parseDouble(arrayList.get(position).getTotalRewardCoin()) > 0)
                {
                    holder.totalRewardPlus.setTypeface(typeface1);
                    holder.totalRewardPlus.setVisibility(View.VISIBLE);
                }
                else
                    holder.totalRewardPlus.setVisibility(View.GONE);

                if (Double.parseDouble(arrayList.get(position).getTotalRewardCoin()) > 0)
                {
                    holder.totalRewardCoin.setText(Util.format(Double.parseDouble(arrayList.get(position).getTotalRewardCoin())));
                    holder.totalRewardCoin.setTypeface(typeface1);
                    holder.totalRewardCoinParent.setVisibility(View.VISIBLE);
                }
                else
                    holder.totalRewardCoinParent.setVisibility(View.GONE);

                // A winner count that Util.isNull flags shows "-". Otherwise it is parsed as a
                // long, so a decimal string such as "2.0" throws into the outer catch.
                holder.winnerCount.setText(!Util.isNull(arrayList.get(position).getWinnerCount()) ? Util.format(Long.parseLong(arrayList.get(position).getWinnerCount())) : "-");
                holder.winnerCount.setTypeface(typeface1);

                // The per-winner rewards follow the same show-or-hide rules as the totals, but
                // they check Util.isNull first, so an absent ege or eco simply hides its part.
                if (!Util.isNull(arrayList.get(position).getEachRewardGem()) && Double.parseDouble(arrayList.get(position).getEachRewardGem()) > 0)
                {
                    holder.eachRewardGem.setText(Util.format(Double.parseDouble(arrayList.get(position).getEachRewardGem())));
                    holder.eachRewardGem.setTypeface(typeface1);
                    holder.eachRewardGemParent.setVisibility(View.VISIBLE);
                }
                else
                    holder.eachRewardGemParent.setVisibility(View.GONE);

                if (!Util.isNull(arrayList.get(position).getEachRewardGem()) && Double.parseDouble(arrayList.get(position).getEachRewardGem()) > 0 && !Util.isNull(arrayList.get(position).getEachRewardCoin()) && Double.parseDouble(arrayList.get(position).getEachRewardCoin()) > 0)
                {
                    holder.eachRewardPlus.setTypeface(typeface1);
                    holder.eachRewardPlus.setVisibility(View.VISIBLE);
                }
                else
                    holder.eachRewardPlus.setVisibility(View.GONE);

                if (!Util.isNull(arrayList.get(position).getEachRewardCoin()) && Double.parseDouble(arrayList.get(position).getEachRewardCoin()) > 0)
                {
                    holder.eachRewardCoin.setText(Util.format(Double.parseDouble(arrayList.get(position).getEachRewardCoin())));
                    holder.eachRewardCoin.setTypeface(typeface1);
                    holder.eachRewardCoinParent.setVisibility(View.VISIBLE);
                }
                else
                    holder.eachRewardCoinParent.setVisibility(View.GONE);

                // The share view is hidden on every row.
                holder.share.setVisibility(View.GONE);

                // Only rows with at least one winner get the view icon and a click handler. Other
                // rows clear both, so a recycled row cannot keep the handler of an earlier
                // position.
                if (!Util.isNull(arrayList.get(position).getWinnerCount()) && Long.parseLong(arrayList.get(position).getWinnerCount()) > 0)
                {
                    holder.view.setVisibility(View.VISIBLE);
                    holder.viewParent.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                // The dialog receives the fragment's game id under gid and this
                                // row's score under sc. position is final, so the handler reads
                                // the item it was bound for.
                                Bundle b = new Bundle();
                                b.putString("gid", gameId);
                                b.putString("sc", arrayList.get(position).getScore());

                                VirtualAllTicketListDialogFragment virtualAllTicketListDialogFragment = new VirtualAllTicketListDialogFragment();
                                virtualAllTicketListDialogFragment.setArguments(b);
                                // The dialog is shown through the activity's fragment manager, not
                                // through this fragment's child manager.
                                virtualAllTicketListDialogFragment.show(getActivity().getSupportFragmentManager(), "VirtualAllTicketListDialogFragment");

                                new DBHelper(getContext()).addTrack(getContext(), "84", "Click All Ticket List");
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    Toast t = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    t.getView().setBackgroundResource(R.drawable.toast);
                                    t.setGravity(Gravity.CENTER, 0, 0);
                                    t.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "84", "Click All Ticket List - Error: " + e.getMessage());
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        }
                    });
                }
                else
                {
                    holder.view.setVisibility(View.GONE);
                    holder.viewParent.setOnClickListener(null);
                }
            }
            catch (Exception e)
            {
                // Binding errors are only logged, without a toast, and the convertView is still
                // returned even if it is half filled.
                try
                {
                    new DBHelper(getContext()).addTrack(getContext(), "84", "Get View - Error: " + e.getMessage());
                }
                catch (Exception ex)
                {
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so that findViewById runs only once per inflated row.
         */
        class ViewHolder
        {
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
            RelativeLayout viewParent;
            ImageView view;
        }
    }
}
