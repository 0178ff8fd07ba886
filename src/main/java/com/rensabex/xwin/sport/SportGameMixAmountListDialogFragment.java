/*
 * Lets the user choose a game type and a cost/reward amount for the mix match list, reading the
 * shared static JSON held by SportGameMixMatchListTab (games, game, amount) and writing the choice
 * back. onViewCreated wires the close and retry buttons and calls update, which posts a short
 * delayed job that fills a spinner of game types and a grid of amounts. The selected game index,
 * cost type and form ratio live in fields shared by the spinner listener, the grid's click
 * handlers and the Set button. Set saves the choice to SharedPreferences, then either rebuilds the
 * match list tab when the game type changed or pushes the new amount to it and dismisses. The
 * loading flag keeps update runs from overlapping.
 */
package com.rensabex.xwin.sport;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SportGameMixAmountListDialogFragment extends DialogFragment
{

    /**
     * Kept so the delayed job posted by update can still look up widgets after onViewCreated has
     * returned.
     */
    private View                                view;
    /**
     * Set to true by update just before it posts its job and cleared at the end of that job, so a
     * retry tap while a load is pending does nothing.
     */
    private boolean                             loading      = false;
    /**
     * The current amount choice; together the pair identifies one entry of a game's "am" array and
     * is compared with equals to decide which grid cell is highlighted and what Set saves.
     */
    private String                              costType,formRatio;
    /**
     * Index into SportGameMixMatchListTab.games of the spinner's choice; Set reads the "ty" of
     * that entry and compares it with the current game to decide how to apply the choice.
     */
    private int                                 gameTypeIndex;
    /**
     * Created inside update's delayed job; the spinner listener replaces its contents when another
     * game type is picked.
     */
    private Adapter                             adapter;
    private CustomGridView                      gridView;
    private Button                              retry;
    private AVLoadingIndicatorView              progressBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // The title feature has to be requested before any content is set, so it is done here,
        // before onCreateView supplies the layout; the transparent background removes the default
        // window frame behind that layout.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if(window != null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {

        // attachToRoot is false because the DialogFragment places the returned view in its window
        // itself.
        return inflater.inflate(R.layout.sport_game_mix_amount_list,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {

        super.onViewCreated(view,savedInstanceState);
        this.view = view;
        try
        {
            // Every track call in this dialog uses the same code "120" and differs only by the
            // event text.
            new DBHelper(this.getContext()).addTrack(this.getContext(),"120","Enter");
            ImageView closeButton = view.findViewById(R.id.cl);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    try
                    {
                        // Logs the close before dismissing, so the event is recorded while the
                        // fragment still has a context.
                        new DBHelper(SportGameMixAmountListDialogFragment.this.getContext()).addTrack(
                                SportGameMixAmountListDialogFragment.this.getContext(),"120","Close");
                        SportGameMixAmountListDialogFragment.this.dismiss();
                    }
                    catch(Exception e)
                    {
                        // Any failure shows the generic error toast and logs the message; the
                        // inner catch swallows errors from the toast or log themselves so the
                        // click handler never throws.
                        try
                        {
                            Toast toast = Toast.makeText(SportGameMixAmountListDialogFragment.this.getContext(),
                                                         R.string.error,Toast.LENGTH_SHORT);

                            View customToast = toast.getView();
                            customToast.setBackgroundResource(R.drawable.toast);

                            toast.setGravity(Gravity.CENTER,0,0);

                            toast.show();

                            new DBHelper(SportGameMixAmountListDialogFragment.this.getContext()).addTrack(
                                    SportGameMixAmountListDialogFragment.this.getContext(),"120",
                                    "Close - Error: " + e.getMessage());
                        }
                        catch(Exception e1)
                        {}
                    }
                }
            });

            // The progress indicator and the retry button are toggled by update and by its delayed
            // job.
            progressBar = view.findViewById(R.id.pb);
            retry = view.findViewById(R.id.re);
            // Retry simply reruns update, which ignores the tap while a load is still running.
            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    update();
                }
            });

            // First load of the game types and amounts.
            update();
        }
        catch(Exception e)
        {
            // If setup fails, the user sees the error toast, the message is logged, and the dialog
            // is dismissed rather than left half built.
            try
            {
                Toast toast = Toast.makeText(this.getContext(),R.string.error,Toast.LENGTH_SHORT);

                View customToast = toast.getView();
                customToast.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER,0,0);

                toast.show();

                new DBHelper(this.getContext()).addTrack(this.getContext(),"120","Error: " + e.getMessage());
            }
            catch(Exception e1)
            {}
            try
            {
                this.dismiss();
            }
            catch(Exception e1)
            {}
        }
    }

    /**
     * Shows the progress indicator, then after 100 ms builds the game type spinner, the amount
     * grid and the Set button from the static data in SportGameMixMatchListTab. On success the
     * content container is shown; on failure the retry button appears. Either way the progress
     * indicator is hidden and loading is cleared so another run can start.
     */
    private void update()
    {

        try
        {
            // Guard against a second run while one is queued or running.
            if(!loading)
            {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                // new Handler() uses the looper of the calling thread, the main thread here, so
                // the job below runs on the UI thread about 100 ms after update returns.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {

                        try
                        {
                            // Both fonts are loaded from assets on each run.
                            Typeface typefaceBebas = Typeface.createFromAsset(
                                    SportGameMixAmountListDialogFragment.this.getContext().getAssets(),
                                    "fonts/BebasNeue.ttf");
                            Typeface typefaceAller = Typeface.createFromAsset(
                                    SportGameMixAmountListDialogFragment.this.getContext().getAssets(),
                                    "fonts/Aller_RG.TTF");

                            // Reset to 0 so that, when no game matches the current game's "ty",
                            // the spinner starts on the first entry.
                            SportGameMixAmountListDialogFragment.this.gameTypeIndex = 0;
                            ArrayList<SportGameMixGameTypeItem> arrayList = new ArrayList<>();
                            JSONObject game;
                            // Builds one spinner item per game: its title "tyt" and the sum of ten
                            // counters. For example, ty2=1, ty3=0, ty5=2, ty12=3 and the rest 0
                            // give "6". A missing key makes getLong throw, which ends the job in
                            // the catch that shows retry.
                            for(int i = 0; i < SportGameMixMatchListTab.games.length(); i++)
                            {
                                game = SportGameMixMatchListTab.games.getJSONObject(i);
                                long matches = game.getLong("ty2") + game.getLong("ty3") +
                                               game.getLong("ty5") + game.getLong("ty6") + game.getLong("ty7") +
                                               game.getLong("ty8") + game.getLong("ty9") + game.getLong("ty10") +
                                               game.getLong("ty11") + game.getLong("ty12");
                                arrayList.add(new SportGameMixAmountListDialogFragment.SportGameMixGameTypeItem(
                                        game.getString("tyt"),Long.toString(matches)));
                                // If several games share the current "ty", the last one found is
                                // the one selected.
                                if(game.getInt("ty") == SportGameMixMatchListTab.game.getInt("ty"))
                                    SportGameMixAmountListDialogFragment.this.gameTypeIndex = i;
                            }

                            SportGameMixGameTypeAdapter gameTypeAdapter = new SportGameMixGameTypeAdapter(
                                    SportGameMixAmountListDialogFragment.this.getContext(),arrayList);

                            // The listener is attached after setSelection; when the spinner later
                            // reports its initial selection, the position equals gameTypeIndex and
                            // the listener does nothing.
                            Spinner gameTypeSpinner = SportGameMixAmountListDialogFragment.this.view.findViewById(R.id.gty);
                            gameTypeSpinner.setAdapter(gameTypeAdapter);
                            gameTypeSpinner
                                    .setSelection(SportGameMixAmountListDialogFragment.this.gameTypeIndex,true);
                            gameTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> adapterView,View view,int i,long l)
                                {

                                    try
                                    {
                                        // Acts only on a real change of game type, so repeated or
                                        // initial callbacks do not reload the grid.
                                        if(SportGameMixAmountListDialogFragment.this.gameTypeIndex != i)
                                        {
                                            SportGameMixAmountListDialogFragment.this.gameTypeIndex = i;
                                            JSONObject game = SportGameMixMatchListTab.games
                                                    .getJSONObject(SportGameMixAmountListDialogFragment.this.gameTypeIndex);
                                            // Rebuilds the amount list from the newly chosen
                                            // game's "am" array and checks whether the current
                                            // cost type and form ratio pair also exists there.
                                            ArrayList<Item> arrayList = new ArrayList<>();
                                            boolean amExist = false;
                                            JSONObject amount;
                                            for(int j = 0; j < game.getJSONArray("am").length(); j++)
                                            {
                                                amount = game.getJSONArray("am").getJSONObject(j);
                                                arrayList.add(new SportGameMixAmountListDialogFragment.Item(
                                                        amount.getString("cty"),amount.getString("fr"),
                                                        amount.getString("re")));
                                                if(amount.getString("cty").equals(
                                                        SportGameMixAmountListDialogFragment.this.costType) &&
                                                   amount.getString("fr").equals(
                                                           SportGameMixAmountListDialogFragment.this.formRatio))
                                                    amExist = true;
                                            }
                                            // When the previous amount is not offered by the new
                                            // game, the choice falls back to that game's own
                                            // "amcty" and "amfr" values so the highlight and Set
                                            // refer to the new game.
                                            if(!amExist)
                                            {
                                                SportGameMixAmountListDialogFragment.this.costType = game
                                                        .getString("amcty");
                                                SportGameMixAmountListDialogFragment.this.formRatio = game
                                                        .getString("amfr");
                                            }

                                            // Adapter passes its own list to ArrayAdapter, so
                                            // clear and addAll change the same list that getView
                                            // reads by position.
                                            SportGameMixAmountListDialogFragment.this.adapter.clear();
                                            SportGameMixAmountListDialogFragment.this.adapter.addAll(arrayList);
                                            SportGameMixAmountListDialogFragment.this.adapter.notifyDataSetChanged();
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        // Errors while switching game type show the toast and are
                                        // logged; the previous grid contents stay in place.
                                        try
                                        {
                                            Toast toast = Toast
                                                    .makeText(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),R.string.error,
                                                              Toast.LENGTH_SHORT);

                                            View customToast = toast.getView();
                                            customToast.setBackgroundResource(R.drawable.toast);

                                            toast.setGravity(Gravity.CENTER,0,0);

                                            toast.show();

                                            new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                                                    .addTrack(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),"120",
                                                              "Select Game Type - Error: " + e.getMessage());
                                        }
                                        catch(Exception e1)
                                        {}
                                    }
                                }

                                // Nothing to do; the spinner always keeps a selection.
                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {

                                }
                            });

                            TextView gameTypeTextView = SportGameMixAmountListDialogFragment.this.view
                                    .findViewById(R.id.gtyt);
                            gameTypeTextView.setTypeface(typefaceAller);

                            // The initial amount comes from the tab's current amount and must be
                            // set before the grid adapter draws, because getView compares each
                            // cell against these fields.
                            SportGameMixAmountListDialogFragment.this.costType = SportGameMixMatchListTab.amount
                                    .getString("cty");
                            SportGameMixAmountListDialogFragment.this.formRatio = SportGameMixMatchListTab.amount
                                    .getString("fr");
                            // The initial grid lists the "am" entries of the tab's current game,
                            // which is the same game the spinner starts on when its "ty" was
                            // found.
                            ArrayList<Item> amountList = new ArrayList<>();
                            for(int i = 0; i < SportGameMixMatchListTab.game.getJSONArray("am").length(); i++)
                            {
                                JSONObject amount = SportGameMixMatchListTab.game.getJSONArray("am").getJSONObject(i);
                                amountList.add(new SportGameMixAmountListDialogFragment.Item(amount.getString("cty"),
                                                                                             amount.getString("fr"),
                                                                                             amount.getString("re")));
                            }
                            SportGameMixAmountListDialogFragment.this.adapter =
                                    new SportGameMixAmountListDialogFragment.Adapter(
                                            SportGameMixAmountListDialogFragment.this.getContext(),amountList);
                            // The grid is looked up once and kept in a field because the cell
                            // click handlers repaint its children directly.
                            SportGameMixAmountListDialogFragment.this.gridView = SportGameMixAmountListDialogFragment.this.view
                                    .findViewById(R.id.li);
                            SportGameMixAmountListDialogFragment.this.gridView.setExpanded(true);
                            SportGameMixAmountListDialogFragment.this.gridView
                                    .setAdapter(SportGameMixAmountListDialogFragment.this.adapter);

                            // Set applies the current choice; it reads the fields at click time,
                            // so any spinner or grid changes made before the tap are included.
                            Button set = SportGameMixAmountListDialogFragment.this.view.findViewById(R.id.bu);
                            set.setTypeface(typefaceBebas);
                            set.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {

                                    try
                                    {
                                        // The choice is stored in the private preferences file
                                        // under three keys: the selected game's "ty" as a string,
                                        // the cost type, and the form ratio.
                                        SharedPreferences sharedPreferences = SportGameMixAmountListDialogFragment.this
                                                .getContext().getSharedPreferences("com.rensabex.xwin",
                                                                                   Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("mi_ml_gty",
                                                         SportGameMixMatchListTab.games
                                                                 .getJSONObject(SportGameMixAmountListDialogFragment.this.gameTypeIndex)
                                                                 .getString("ty"));
                                        editor.putString("mi_ml_cty",
                                                         SportGameMixAmountListDialogFragment.this.costType);
                                        editor.putString("mi_ml_fr",
                                                         SportGameMixAmountListDialogFragment.this.formRatio);
                                        // commit writes synchronously and returns whether it
                                        // succeeded; on false only the error toast and log are
                                        // shown and the dialog stays open.
                                        if(editor.commit())
                                        {
                                            new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                                                    .addTrack(SportGameMixAmountListDialogFragment.this.getContext(),
                                                              "120","Set");

                                            // A different game type needs a fresh match list,
                                            // while the same game type only needs its amount
                                            // updated.
                                            if(SportGameMixMatchListTab.games
                                                       .getJSONObject(SportGameMixAmountListDialogFragment.this.gameTypeIndex)
                                                       .getInt("ty") != SportGameMixMatchListTab.game.getInt("ty"))
                                            {
                                                ((DialogFragment) SportGameMixAmountListDialogFragment.this
                                                        .getActivity().getSupportFragmentManager()
                                                        .findFragmentByTag("SportGameMixAmountListDialogFragment"))
                                                        .dismiss();
                                                // Popping inclusively removes the existing match
                                                // list tab entry and everything above it;
                                                // popBackStack is queued, so the replace below runs
                                                // after the pop.
                                                SportGameMixAmountListDialogFragment.this.getActivity()
                                                        .getSupportFragmentManager()
                                                        .popBackStack("SportGameMixMatchListTab",
                                                                      FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                // Marks the mix game menu entry in the drawer as the
                                                // current one.
                                                Drawer.setMenu(
                                                        SportGameMixAmountListDialogFragment.this.getActivity(),
                                                        R.id.qme_sp_ga_mi);
                                                // Clearing the shared matches array makes the new
                                                // tab start with no matches from the previous game
                                                // type.
                                                SportGameMixMatchListTab.matches = new JSONArray();
                                                // commitAllowingStateLoss lets the transaction go
                                                // through even if the activity state has already
                                                // been saved, instead of throwing.
                                                SportGameMixAmountListDialogFragment.this.getActivity()
                                                        .getSupportFragmentManager().beginTransaction()
                                                        .replace(R.id.fl,new SportGameMixMatchListTab())
                                                        .addToBackStack("SportGameMixMatchListTab")
                                                        .commitAllowingStateLoss();
                                            }
                                            else
                                            {
                                                // Both setAmount overloads are called in this order:
                                                // first with the new cost type and form ratio, then
                                                // with the context and activity.
                                                SportGameMixMatchListTab.setAmount(
                                                        SportGameMixAmountListDialogFragment.this.costType,
                                                        SportGameMixAmountListDialogFragment.this.formRatio);
                                                SportGameMixMatchListTab.setAmount(
                                                        SportGameMixAmountListDialogFragment.this.getContext(),
                                                        SportGameMixAmountListDialogFragment.this
                                                                .getActivity());
                                                ((DialogFragment) SportGameMixAmountListDialogFragment.this
                                                        .getActivity().getSupportFragmentManager()
                                                        .findFragmentByTag("SportGameMixAmountListDialogFragment"))
                                                        .dismiss();
                                            }
                                        }
                                        else
                                        {
                                            // Shown when commit returned false; the failure is
                                            // logged as a preferences error.
                                            Toast toast = Toast
                                                    .makeText(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),R.string.error,
                                                              Toast.LENGTH_SHORT);

                                            View customToast = toast.getView();
                                            customToast.setBackgroundResource(R.drawable.toast);

                                            toast.setGravity(Gravity.CENTER,0,0);

                                            toast.show();

                                            new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                                                    .addTrack(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),"120",
                                                              "Set - Error Shared Preferences");
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        // Any exception while applying the choice, such as a
                                        // failed JSON lookup, shows the toast and logs its
                                        // message.
                                        try
                                        {
                                            Toast toast = Toast
                                                    .makeText(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),R.string.error,
                                                              Toast.LENGTH_SHORT);

                                            View customToast = toast.getView();
                                            customToast.setBackgroundResource(R.drawable.toast);

                                            toast.setGravity(Gravity.CENTER,0,0);

                                            toast.show();

                                            new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                                                    .addTrack(SportGameMixAmountListDialogFragment.this
                                                                      .getContext(),"120",
                                                              "Set - Error: " + e.getMessage());
                                        }
                                        catch(Exception e1)
                                        {}
                                    }
                                }
                            });

                            // The content container becomes visible only after every widget has
                            // been built, and retry is hidden again after an earlier failure.
                            SportGameMixAmountListDialogFragment.this.view.findViewById(R.id.rl)
                                    .setVisibility(View.VISIBLE);
                            SportGameMixAmountListDialogFragment.this.retry.setVisibility(View.GONE);
                        }
                        catch(Exception e)
                        {
                            // On failure the retry button is shown with its retry text so the user
                            // can run update again.
                            try
                            {
                                SportGameMixAmountListDialogFragment.this.retry.setText(R.string.retry);
                                SportGameMixAmountListDialogFragment.this.retry.setVisibility(View.VISIBLE);

                                new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                                        .addTrack(SportGameMixAmountListDialogFragment.this.getContext(),"120",
                                                  "Error: " + e.getMessage());
                            }
                            catch(Exception e1)
                            {}
                        }
                        // Runs after both success and failure, so the indicator is always hidden
                        // and loading is always cleared.
                        SportGameMixAmountListDialogFragment.this.progressBar.setVisibility(View.GONE);
                        SportGameMixAmountListDialogFragment.this.loading = false;
                    }
                },100);
            }
        }
        catch(Exception e)
        {
            // Reached only if something fails before the job is posted; the dialog shows the error
            // and is dismissed.
            try
            {
                Toast toast = Toast.makeText(this.getContext(),R.string.error,Toast.LENGTH_SHORT);

                View customToast = toast.getView();
                customToast.setBackgroundResource(R.drawable.toast);

                toast.setGravity(Gravity.CENTER,0,0);

                toast.show();

                new DBHelper(this.getContext()).addTrack(this.getContext(),"120","Error: " + e.getMessage());
            }
            catch(Exception e1)
            {}
            try
            {
                this.dismiss();
            }
            catch(Exception e1)
            {}
        }
    }

    /**
     * Feeds the game type spinner. getItem returns null and getItemId 0, so the spinner listener
     * relies only on the position, which matches the index into SportGameMixMatchListTab.games.
     * BaseAdapter uses getView for the drop-down rows too.
     */
    class SportGameMixGameTypeAdapter extends BaseAdapter
    {

        private LayoutInflater                                     layoutInflater;
        private ArrayList<SportGameMixAmountListDialogFragment.SportGameMixGameTypeItem> arrayList;
        private Typeface                                           typeface;

        SportGameMixGameTypeAdapter(Context context,ArrayList<SportGameMixAmountListDialogFragment.SportGameMixGameTypeItem> arrayList)
        {

            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded once per adapter instead of once per row.
            this.typeface = Typeface.createFromAsset(
                    SportGameMixAmountListDialogFragment.this.getContext().getAssets(),"fonts/Aller_RG.TTF");
        }

        @Override
        public int getCount()
        {

            return arrayList.size();
        }

        @Override
        public Object getItem(int i)
        {

            return null;
        }

        @Override
        public long getItemId(int i)
        {

            return 0;
        }

        @Override
        public View getView(int i,View view,ViewGroup viewGroup)
        {

            try
            {
                // A row is inflated only when no recycled view is offered; its text views are
                // cached in a holder stored as the view's tag and reused on later calls.
                if(view == null)
                {
                    view = this.layoutInflater
                            .inflate(R.layout.sport_game_mix_amount_list_game_type_item,null);
                    ViewHolder holder = new ViewHolder();
                    holder.gameType = view.findViewById(R.id.gty);
                    holder.matches = view.findViewById(R.id.ma);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.gameType.setText(this.arrayList.get(i).getGameType());
                holder.gameType.setTypeface(this.typeface);
                // Every occurrence of the token matchesValue in the string resource is replaced by
                // the match count, for example "6"; the token has no regex metacharacters, so
                // replaceAll treats it literally.
                holder.matches.setText(SportGameMixAmountListDialogFragment.this.getResources()
                                               .getString(R.string.sport_game_mix_gameTypeText1)
                                               .replaceAll("matchesValue",this.arrayList.get(i).getMatches()));
                holder.matches.setTypeface(this.typeface);
            }
            catch(Exception e)
            {
                // Row errors are only logged; the view is returned as far as it was filled.
                try
                {
                    new DBHelper(SportGameMixAmountListDialogFragment.this.getContext())
                            .addTrack(SportGameMixAmountListDialogFragment.this.getContext(),"120",
                                      "Game Type - Get View - Error: " + e.getMessage());
                }
                catch(Exception e1)
                {}
            }

            return view;
        }

        class ViewHolder
        {

            TextView gameType;
            TextView matches;

        }
    }

    /**
     * One spinner row: the game's title and its total match count, already converted to a string.
     */
    class SportGameMixGameTypeItem
    {

        private String gameType;
        private String matches;

        SportGameMixGameTypeItem(String gameType,String matches)
        {

            this.gameType = gameType;
            this.matches = matches;
        }

        public String getGameType()
        {

            return this.gameType;
        }

        public String getMatches()
        {

            return this.matches;
        }
    }

    /**
     * Feeds the amount grid from a list of Item built from "am" entries. Each cell shows cost and
     * reward with an icon chosen by cost type, and is highlighted when it equals the dialog's
     * current costType and formRatio.
     */
    class Adapter extends ArrayAdapter<SportGameMixAmountListDialogFragment.Item>
    {

        private LayoutInflater                          layoutInflater;
        private ArrayList<SportGameMixAmountListDialogFragment.Item> arrayList;
        private Typeface                                typeface;

        Adapter(Context context,ArrayList<SportGameMixAmountListDialogFragment.Item> arrayList)
        {

            super(context,R.layout.sport_game_mix_amount_list_item,arrayList);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // getContext here is the context passed to the ArrayAdapter constructor.
            this.typeface = Typeface
                    .createFromAsset(getContext().getAssets(),
                                     "fonts/BebasNeue.ttf");
        }

        @Override
        public View getView(final int position,View view,ViewGroup viewGroup)
        {

            try
            {
                ViewHolder holder;
                // Same holder pattern as the spinner rows: the seven views are found once per
                // inflated cell and reused when the cell is recycled.
                if(view == null)
                {
                    view = this.layoutInflater.inflate(R.layout.sport_game_mix_amount_list_item,null);
                    holder = new ViewHolder();
                    holder.relativeLayout = view.findViewById(R.id.rl);
                    holder.costText = view.findViewById(R.id.cot);
                    holder.costImage = view.findViewById(R.id.coi);
                    holder.cost = view.findViewById(R.id.co);
                    holder.rewardText = view.findViewById(R.id.ret);
                    holder.rewardImage = view.findViewById(R.id.rei);
                    holder.reward = view.findViewById(R.id.re);
                    view.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) view.getTag();
                }
                // Cells matching both the current cost type and form ratio get #FFCC00, all others
                // #FFFFFF, so a redraw always shows the current choice.
                holder.relativeLayout.setBackgroundColor(Color.parseColor(
                        this.arrayList.get(position).getCostType()
                                .equals(SportGameMixAmountListDialogFragment.this.costType) &&
                        this.arrayList.get(position).getFormRatio()
                                .equals(SportGameMixAmountListDialogFragment.this.formRatio) ? "#FFCC00" : "#FFFFFF"));
                // A new listener is attached on every getView call, so a recycled cell always
                // carries the position it currently shows.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {

                        try
                        {
                            // Updates the shared choice, then repaints right away: every attached
                            // cell white, then the tapped cell yellow. getChildAt counts attached
                            // child views, so its index equals the adapter position while the
                            // grid's first child is item 0.
                            SportGameMixAmountListDialogFragment.this.costType = SportGameMixAmountListDialogFragment.Adapter.this
                                    .arrayList.get(position).getCostType();
                            SportGameMixAmountListDialogFragment.this.formRatio = SportGameMixAmountListDialogFragment.Adapter.this
                                    .arrayList.get(position).getFormRatio();
                            for(int i = 0; i < SportGameMixAmountListDialogFragment.this.gridView
                                    .getChildCount(); i++)
                                SportGameMixAmountListDialogFragment.this.gridView.getChildAt(i)
                                        .findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#FFFFFF"));
                            SportGameMixAmountListDialogFragment.this.gridView.getChildAt(position)
                                    .findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#FFCC00"));
                        }
                        catch(Exception e)
                        {
                            // A failed selection shows the toast and is logged; the fields may
                            // already hold the new values.
                            try
                            {
                                Toast toast = Toast
                                        .makeText(SportGameMixAmountListDialogFragment.Adapter.this
                                                          .getContext(),R.string.error,
                                                  Toast.LENGTH_SHORT);

                                View customToast = toast.getView();
                                customToast.setBackgroundResource(R.drawable.toast);

                                toast.setGravity(Gravity.CENTER,0,0);

                                toast.show();

                                new DBHelper(SportGameMixAmountListDialogFragment.Adapter.this.getContext())
                                        .addTrack(
                                                SportGameMixAmountListDialogFragment.Adapter.this.getContext(),
                                                "120",
                                                "Amount List - Get View - Select - Error: " + e.getMessage());
                            }
                            catch(Exception e1)
                            {}
                        }
                    }
                });
                holder.costText.setTypeface(this.typeface);
                // The cost type string is parsed as an integer: 2 shows the coin drawable and 3
                // the gem drawable; any other value leaves the image unchanged. A non-numeric
                // value throws and is logged by the catch below.
                switch(Integer.parseInt(this.arrayList.get(position).getCostType()))
                {
                    case 2:
                        holder.costImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        holder.costImage.setImageResource(R.drawable.gem_v1);
                        break;
                }
                // The form ratio is parsed as a double and shown through Util.format; a
                // non-numeric value throws and is logged.
                holder.cost
                        .setText(Util.format(Double.
                                                     parseDouble(this.arrayList.get(position).getFormRatio())));
                holder.cost.setTypeface(this.typeface);
                holder.rewardText.setTypeface(this.typeface);
                // The reward icon is chosen from the same cost type as the cost icon, so cost and
                // reward always show the same icon.
                switch(Integer.parseInt(this.arrayList.get(position).getCostType()))
                {
                    case 2:
                        holder.rewardImage.setImageResource(R.drawable.coin_v1);
                        break;
                    case 3:
                        holder.rewardImage.setImageResource(R.drawable.gem_v1);
                        break;
                }
                // The reward string is parsed and formatted the same way as the cost.
                holder.reward
                        .setText(Util.format(Double.parseDouble(this.arrayList.get(position).getReward())));
                holder.reward.setTypeface(this.typeface);
            }
            catch(Exception e)
            {
                // Cell errors are only logged; the partly filled view is still returned to the
                // grid.
                try
                {
                    new DBHelper(getContext())
                            .addTrack(getContext(),"120",
                                      "Amount List - Get View - Error: " + e.getMessage());
                }
                catch(Exception e1)
                {}
            }

            return view;
        }

        class ViewHolder
        {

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
     * One amount option, holding the "cty", "fr" and "re" strings of an "am" entry as they came
     * from the JSON.
     */
    class Item
    {

        private String costType;
        private String formRatio;
        private String reward;

        Item(String costType,String formRatio,String reward)
        {

            this.costType = costType;
            this.formRatio = formRatio;
            this.reward = reward;
        }

        public String getCostType()
        {

            return this.costType;
        }

        public String getFormRatio()
        {

            return this.formRatio;
        }

        public String getReward()
        {

            return this.reward;
        }
    }
}
