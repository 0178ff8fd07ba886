/*
 * Shows the matches picked for a multiple bet as an editable list, where each row lets the user
 * switch the chosen outcome, open match details, delete the match and, for form type "1", open an
 * amount dialog. All of it reads and writes the static SportGameMultiple.matches array. setForm
 * turns that array into Item objects and a fresh Adapter, and each change (picking an outcome,
 * deleting, closing the amount dialog) first writes the array and then rebuilds the list from it.
 * After a rebuild or successful edit, SportGameMultiple.setAmount and setButton are called so the
 * parent screen reflects the new selection. update runs setForm after a short delay and starts a
 * once-per-second handler that counts down each row's deadline, which onDestroyView stops.
 */
package com.rensabex.xwin.sport;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a "ty" argument, and reads SportGameMultiple.matches, SportGameMultiple.game and, when an
 * entry lacks "cty" or "fr", SportGameMultiple.amount without null checks. If one of them is
 * missing, the failure lands in the catch blocks, which show the error toast and write a track
 * entry.
 */
public class SportGameMultipleForm extends Fragment
{
    /**
     * Form type from the "ty" argument. With "1", every match in SportGameMultiple.matches is
     * listed and each row shows its amount section. With any other value, matches whose "ty" is 4
     * are dropped and the amount section is hidden.
     */
    private String type;
    /**
     * Filled by setForm with a new Adapter on every rebuild; the countdown also reaches its row
     * views by child index.
     */
    private CustomGridView gridView;
    /**
     * Visible only from the moment update posts its work until that posted runnable has finished.
     */
    private AVLoadingIndicatorView progressBar;
    /**
     * Shown, with the retry text, when the delayed block in update throws; pressing it calls
     * update again.
     */
    private Button retry;
    /**
     * Set to true by update before its runnable is posted and cleared when the runnable ends, so
     * calls arriving within that window (retry taps, visibility changes, dialog dismissals) are
     * ignored instead of stacking a second rebuild.
     */
    private boolean loading = false;
    /**
     * Stays null until the first setForm succeeds; setMenuVisibility uses null, empty and filled
     * as three different cases.
     */
    private Adapter adapter;
    /**
     * Replaced by every setForm and shared with the adapter built from it. The countdown reads
     * this field on each tick, so after a rebuild it counts down the new list, and because the
     * adapter holds the same list, decremented deadlines also appear when getView redraws a row.
     */
    private ArrayList<Item> items;
    /**
     * Handler that runs the countdown; null means no countdown is active. Setting it to null also
     * stops a tick that is already running from posting the next one, since each tick checks this
     * field before reposting.
     */
    private Handler deadlineHandler = null;

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sport_game_multiple_form, container, false);
    }

    /**
     * Only caches the views and the form type; the list is not loaded here but when
     * setMenuVisibility reports the fragment as visible.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        try
        {
            // getArguments() returns null when the fragment was created without a bundle, and the
            // resulting exception goes to the catch block below.
            type = getArguments().getString("ty");

            gridView = (CustomGridView) view.findViewById(R.id.li);

            progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.pb);

            retry = (Button) view.findViewById(R.id.re);
            // Retrying goes through update, so a tap while a load is pending does nothing.
            retry.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    update();
                }
            });
        }
        catch (Exception e)
        {
            // The inner try keeps a failure while showing the toast or writing the track entry
            // from escaping the error handler; such failures are dropped silently.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Writes an error track entry through DBHelper.addTrack with the exception
                // message; the other handlers in this class use the same call with their own
                // message prefix.
                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Stops the countdown before the view goes away, since every tick touches gridView and its
     * children.
     */
    @Override public void onDestroyView()
    {
        if (deadlineHandler != null)
        {
            // Passing null removes every pending tick and message on this handler, not just one
            // runnable.
            deadlineHandler.removeCallbacksAndMessages(null);
            // Clearing the field also stops a tick already in progress from posting itself again,
            // because the tick checks it before reposting.
            deadlineHandler = null;
        }

        super.onDestroyView();
    }

    /**
     * Called with true when this fragment becomes the visible one and with false when it is
     * hidden; only the true case does work, choosing between a first load, a reload of an empty
     * list, and a direct rebuild.
     */
    @Override public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);

        if (menuVisible)
        {
            try
            {
                // No adapter means setForm has never run here, so the first load goes through
                // update (progress indicator, countdown), posted 100 ms later rather than called
                // directly.
                if (adapter == null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            update();
                        }
                    }, 100);
                }
                else if (adapter.getCount() == 0)
                {
                    // An adapter with zero rows, for example after the last match was deleted, is
                    // reloaded through update so the progress indicator and countdown setup run
                    // again.
                    update();
                }
                else
                {
                    // With rows present, the list is rebuilt at once without the progress
                    // indicator, and no new countdown is started; a countdown already running
                    // keeps ticking over the new items list.
                    setForm();

                    // Same pair of SportGameMultiple refresh calls used after every rebuild, so
                    // the parent screen follows the current matches.
                    SportGameMultiple.setAmount(getContext(), getActivity());
                    SportGameMultiple.setButton(getContext(), getActivity());
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Reloads the list asynchronously: shows the progress indicator, then after 100 ms rebuilds
     * through setForm, restarts the one-second countdown and refreshes the parent screen. If that
     * block throws, the retry button is shown, and either way the progress indicator is hidden and
     * the loading flag cleared.
     */
    private void update()
    {
        try
        {
            // Guard against overlapping loads; a second call before the posted runnable ends is
            // ignored without feedback.
            if (loading == false)
            {
                progressBar.setVisibility(View.VISIBLE);
                // Retry is hidden during the load and shown again only by the failure branch of
                // the posted runnable.
                retry.setVisibility(View.GONE);

                // Set before posting, so a call arriving during the 100 ms delay already sees it.
                loading = true;

                // The Handler is created on the calling thread, which here is the main thread, so
                // the rebuild and the countdown both run on the UI thread and share items and
                // gridView without locking.
                new Handler().postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        try
                        {
                            // setForm catches its own errors with a toast, so a failed rebuild
                            // still continues into the countdown setup below.
                            setForm();

                            // Only one countdown may run: without removing the old handler's
                            // callbacks, each update would add another ticker and every deadline
                            // would drop by two or more seconds per real second.
                            if (deadlineHandler != null)
                            {
                                deadlineHandler.removeCallbacksAndMessages(null);
                                deadlineHandler = null;
                            }
                            deadlineHandler = new Handler();
                            // First tick one second after the rebuild; each tick then schedules
                            // the next on the same handler.
                            deadlineHandler.postDelayed(new Runnable()
                            {
                                @Override public void run()
                                {
                                    // Each tick subtracts 1000 ms from every item's deadline and
                                    // rewrites the deadline text of the grid child with the same
                                    // index.
                                    for (int i = 0; i < items.size(); i++)
                                    {
                                        try
                                        {
                                            // Deadlines keep going down past zero, for example 500
                                            // becomes -500, and only the display treats zero or
                                            // less as expired.
                                            items.get(i).setDeadline(items.get(i).getDeadline() - 1000);
                                            // getChildAt returns null where no child view exists
                                            // at that index; the item is still decremented, and
                                            // getView formats the same value when that row is
                                            // drawn.
                                            if (gridView.getChildAt(i) != null)
                                            {
                                                TextView deadline = (TextView) gridView.getChildAt(i).findViewById(R.id.dl);
                                                if (items.get(i).getDeadline() > 0)
                                                {
                                                    // Milliseconds to whole seconds, truncating, so 4999
                                                    // ms shows as 4 seconds.
                                                    long remainSecond = items.get(i).getDeadline() / 1000;
                                                    // From one whole day up, only days are shown: 90061
                                                    // s gives 90061 / 86400 = 1, shown "01 day", and
                                                    // 200000 s gives 2, shown "02 days". Below a day a
                                                    // clock is shown: 3725 s gives hours 3725 % 86400 /
                                                    // 3600 = 1, minutes (3725 % 3600) / 60 = 2 and
                                                    // seconds 3725 % 60 = 5, shown "01:02:05". getView
                                                    // uses the same formula.
                                                    deadline.setText(remainSecond / 86400 == 1 ? String.format("%02d day", remainSecond / 86400) : remainSecond / 86400 > 0 ? String.format("%02d days", remainSecond / 86400) : String.format("%02d:%02d:%02d", remainSecond % 86400 / 3600, (remainSecond % 3600) / 60, remainSecond % 60));
                                                }
                                                else
                                                {
                                                    // An expired deadline (zero or below) shows as empty
                                                    // text.
                                                    deadline.setText("");
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            // Any exception ends this tick's loop, so the
                                            // remaining items miss this one-second decrement, but
                                            // the tick still schedules the next one below.
                                            break;
                                        }
                                    }

                                    // Rescheduling depends on the field, so onDestroyView, which
                                    // clears it, ends the chain.
                                    if (deadlineHandler != null)
                                    {
                                        deadlineHandler.postDelayed(this, 1000);
                                    }
                                }
                            }, 1000);

                            // Refreshes the parent screen after the rebuild; this runs only if the
                            // countdown setup above did not throw.
                            SportGameMultiple.setAmount(getContext(), getActivity());
                            SportGameMultiple.setButton(getContext(), getActivity());
                        }
                        catch (Exception e)
                        {
                            // Failure path of the delayed block: the progress indicator is hidden
                            // below and the user gets the retry button instead of a toast.
                            try
                            {
                                retry.setText(R.string.retry);
                                retry.setVisibility(View.VISIBLE);

                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }

                        // Runs after both the success and the failure path, so the loading flag is
                        // always cleared once the posted block has started.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }, 100);
            }
        }
        catch (Exception e)
        {
            // Covers failures before anything is posted, for example views that were never found
            // because onViewCreated failed.
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Rebuilds items from SportGameMultiple.matches and installs a new Adapter over them. This is
     * the only place the list contents come from, so every edit path changes matches first and
     * then calls this method. On any error the toast is shown and the grid keeps its previous
     * adapter.
     */
    private void setForm()
    {
        try
        {
            // A new list each time, so the previous adapter's list is never changed under it; the
            // field and the new adapter then share this list.
            items = new ArrayList<>();
            for (int i = 0; i < SportGameMultiple.matches.length(); i++)
            {
                JSONObject match = SportGameMultiple.matches.getJSONObject(i);

                // Entries whose "ty" is 4 are kept only for form type "1"; a "ty" that is not
                // numeric throws and aborts the whole rebuild.
                if (type.equals("1") || match.getInt("ty") != 4)
                {
                    // row is the 1-based index in matches, not in items, so with filtering the
                    // numbering has gaps: if entry two has "ty" 4 and the form type is not "1",
                    // the rows are 1 and 3. The deadline is "dat" minus the current epoch time in
                    // milliseconds, so "dat" must be in the same unit; a "dat" one hour ahead
                    // gives 3600000 ms, shown "01:00:00". "cty" and "fr" fall back to
                    // SportGameMultiple.amount when the entry lacks them. Any other missing key
                    // makes getString throw and aborts the rebuild.
                    items.add(new Item(i + 1, match.getString("sp"), match.getString("spt"), match.getString("mid"), match.getString("ty"), match.getString("tyt"), match.getString("pe"), match.getString("pet"), match.getString("exty"),
                                       match.getString("extyt"), match.getString("exva"), match.getString("ho"), match.getString("gu"), match.getString("dat"), match.getLong("dat") - new Date().getTime(), match.getJSONObject("ras"), match.getString("ph1"),
                                       match.getString("ph2"), match.getString("ph3"), match.has("cty") ? match.getString("cty") : SportGameMultiple.amount.getString("cty"), match.has("fr") ? match.getString("fr") : SportGameMultiple.amount.getString("fr")));
                }
            }

            // The adapter is created from the same list object held in items, which is how
            // countdown decrements reach rows drawn later.
            adapter = new Adapter(getContext(), items);
            gridView.setExpanded(true);
            gridView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Set Form - Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Records that the user chose outcome button photo ("1", "2" or "3" for the first, second or
     * third button) on the item's row. It finds or creates the matching entry in
     * SportGameMultiple.matches, highlights the chosen button, copies the item's data and the
     * chosen rate "ra" into the entry, fills in default cost type and form ratio, and rebuilds the
     * list. Adding a new entry is refused once the array holds as many entries as the game's "mac"
     * value.
     */
    private void editMatches(String photo, Item item, TextView textView1, TextView textView2, TextView textView3)
    {
        try
        {
            // Stays an empty object when the item has no entry yet; the missing "mid" is what
            // marks it as new in the two checks below.
            JSONObject selectedMatch = new JSONObject();
            for (int i = 0; i < SportGameMultiple.matches.length(); i++)
            {
                JSONObject match = SportGameMultiple.matches.getJSONObject(i);
                // An entry is identified by sport, match id, type and period only; extra type and
                // extra value are not compared, so different lines of the same match, type and
                // period share one entry.
                if (match.getString("sp").equals(item.getSport()) && match.getString("mid").equals(item.getMatchId()) && match.getString("ty").equals(item.getType()) && match.getString("pe").equals(item.getPeriod()))
                {
                    selectedMatch = match;
                    break;
                }
            }

            // Only a new entry counts against the limit; changing the outcome of an existing entry
            // is still allowed at the cap. With "mac" 10 and ten entries, picking a new match
            // shows the max-count toast and changes nothing.
            if (selectedMatch.has("mid") == false && SportGameMultiple.matches.length() >= SportGameMultiple.game.getInt("mac"))
            {
                Toast toast = Toast.makeText(getContext(), R.string.sport_game_multiple_errorMaxCount, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return;
            }

            if (selectedMatch.has("mid") == false)
            {
                // The still-empty object is appended now, and the puts below fill it through the
                // same reference, since a JSONArray keeps the object itself.
                SportGameMultiple.matches.put(SportGameMultiple.matches.length(), selectedMatch);
            }

            // Exactly one flag becomes "1" and its button gets the selected style, while the other
            // two are reset; a photo value outside "1" to "3" leaves flags and views unchanged.
            switch (photo)
            {
                case "1":
                    item.setPhoto1("1");
                    textView1.setTextColor(Color.parseColor("#FFCC00"));
                    textView1.setBackgroundResource(R.drawable.round_5);
                    item.setPhoto2("0");
                    textView2.setTextColor(Color.parseColor("#50000000"));
                    textView2.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto3("0");
                    textView3.setTextColor(Color.parseColor("#50000000"));
                    textView3.setBackgroundResource(R.drawable.round_4);
                    break;

                case "2":
                    item.setPhoto1("0");
                    textView1.setTextColor(Color.parseColor("#50000000"));
                    textView1.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto2("1");
                    textView2.setTextColor(Color.parseColor("#FFCC00"));
                    textView2.setBackgroundResource(R.drawable.round_5);
                    item.setPhoto3("0");
                    textView3.setTextColor(Color.parseColor("#50000000"));
                    textView3.setBackgroundResource(R.drawable.round_4);
                    break;

                case "3":
                    item.setPhoto1("0");
                    textView1.setTextColor(Color.parseColor("#50000000"));
                    textView1.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto2("0");
                    textView2.setTextColor(Color.parseColor("#50000000"));
                    textView2.setBackgroundResource(R.drawable.round_4);
                    item.setPhoto3("1");
                    textView3.setTextColor(Color.parseColor("#FFCC00"));
                    textView3.setBackgroundResource(R.drawable.round_5);
                    break;
            }

            // Every item field is written over the entry, so an existing entry takes the item's
            // current values, including its rates object under "ras".
            selectedMatch.put("sp", item.getSport());
            selectedMatch.put("spt", item.getSportText());
            selectedMatch.put("mid", item.getMatchId());
            selectedMatch.put("ty", item.getType());
            selectedMatch.put("tyt", item.getTypeText());
            selectedMatch.put("pe", item.getPeriod());
            selectedMatch.put("pet", item.getPeriodText());
            selectedMatch.put("exty", item.getExtraType());
            selectedMatch.put("extyt", item.getExtraTypeText());
            selectedMatch.put("exva", item.getExtraValue());
            selectedMatch.put("ho", item.getHost());
            selectedMatch.put("gu", item.getGuest());
            selectedMatch.put("dat", item.getDateTime());
            selectedMatch.put("ras", item.getRates());
            selectedMatch.put("ph1", item.getPhoto1());
            selectedMatch.put("ph2", item.getPhoto2());
            selectedMatch.put("ph3", item.getPhoto3());

            // Rate keys are built from a type prefix, the period and an outcome suffix; for
            // example type 2, period "1" and the third button read rates key "ox2_p1_2". A key
            // missing from rates makes getString throw, and the whole edit goes to the catch
            // block.
            JSONObject rates = item.getRates();

            // A photo and type pair with no case here writes no "ra", so the entry keeps any
            // earlier value or has none.
            switch (photo)
            {
                // The first button is only shown for types 2, 5 and 8
                case "1":
                    // parseInt on the item's type throws for a non-numeric value, which aborts the
                    // edit through the catch block.
                    switch (Integer.parseInt(item.getType()))
                    {
                        // 1X2
                        case 2: // ox2_p%s_%s | 1: 1 | X: x | 2: 2
                            selectedMatch.put("ra", rates.getString(String.format("ox2_p%s_%s", item.getPeriod(), "1")));
                            break;

                        // DC
                        case 5:  // dc_p%s_%s | 1x: 1x | 12: 12 | 2x: 2x
                            selectedMatch.put("ra", rates.getString(String.format("dc_p%s_%s", item.getPeriod(), "1x")));
                            break;

                        // Total Scored Fall
                        case 8: // tsf_p%s_%s | 1: 1 | 'n': no | 2: 2
                            selectedMatch.put("ra", rates.getString(String.format("tsf_p%s_%s", item.getPeriod(), "1")));
                            break;
                    }
                    break;

                case "2":
                    switch (Integer.parseInt(item.getType()))
                    {
                        // 1X2
                        case 2:
                            selectedMatch.put("ra", rates.getString(String.format("ox2_p%s_%s", item.getPeriod(), "x")));
                            break;

                        // Over/Under
                        case 3:
                            // Over/under rates are a list of lines under "ou_p" plus the period;
                            // getRate picks the line matching the item's extra type and value, and
                            // the second button takes its "ov" rate. When no line matches, "ra" is
                            // not written.
                            JSONObject over = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray(String.format("ou_p%s", item.getPeriod())));
                            if (over != null && over.has("ty"))
                            {
                                selectedMatch.put("ra", over.getString("ov"));
                            }
                            break;

                        // DNB
                        case 4: // dnb_p%s_%s | 1: 1 | 2: 2
                            // For draw no bet the second button maps to outcome "1" and the third
                            // to "2", matching the 1 and 2 labels getView gives those buttons.
                            selectedMatch.put("ra", rates.getString(String.format("dnb_p%s_%s", item.getPeriod(), "1")));
                            break;

                        // DC
                        case 5:
                            selectedMatch.put("ra", rates.getString(String.format("dc_p%s_%s", item.getPeriod(), "12")));
                            break;

                        // Both Teams To Score
                        case 6:
                            selectedMatch.put("ra", rates.getString(String.format("bts_p%s_%s", item.getPeriod(), "ye")));
                            break;

                        // Asian Handicap
                        case 7:
                            // Asian handicap lines come from "ah_p" plus the period, matched the
                            // same way; the second button takes "on".
                            JSONObject asian = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray(String.format("ah_p%s", item.getPeriod())));
                            if (asian != null && asian.has("ty"))
                            {
                                selectedMatch.put("ra", asian.getString("on"));
                            }
                            break;

                        // Total Scored Fall
                        case 8:
                            selectedMatch.put("ra", rates.getString(String.format("tsf_p%s_%s", item.getPeriod(), "no")));
                            break;

                        // Penalty
                        case 9:
                            selectedMatch.put("ra", rates.getString(String.format("pe_p%s_%s", item.getPeriod(), "ye")));
                            break;

                        // Score on Own Goal
                        case 10:
                            selectedMatch.put("ra", rates.getString(String.format("so_p%s_%s", item.getPeriod(), "ye")));
                            break;

                        // Even Odd
                        case 11:
                            selectedMatch.put("ra", rates.getString(String.format("eo_p%s_%s", item.getPeriod(), "ev")));
                            break;

                        // Odd Even
                        case 12:
                            selectedMatch.put("ra", rates.getString(String.format("o2_p%s_%s", item.getPeriod(), "1")));
                            break;
                    }
                    break;

                case "3":
                    switch (Integer.parseInt(item.getType()))
                    {
                        // 1X2
                        case 2:
                            selectedMatch.put("ra", rates.getString(String.format("ox2_p%s_%s", item.getPeriod(), "2")));
                            break;

                        // Over/Under
                        case 3: // ou_p%s | ov: over | un: under
                            // The third over/under button takes the "un" rate of the same matched
                            // line.
                            JSONObject under = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray(String.format("ou_p%s", item.getPeriod())));
                            if (under != null && under.has("ty"))
                            {
                                selectedMatch.put("ra", under.getString("un"));
                            }
                            break;

                        // DNB
                        case 4: // dnb_p%s_%s | 1: 1 | 2: 2
                            selectedMatch.put("ra", rates.getString(String.format("dnb_p%s_%s", item.getPeriod(), "2")));
                            break;

                        // DC
                        case 5:
                            selectedMatch.put("ra", rates.getString(String.format("dc_p%s_%s", item.getPeriod(), "2x")));
                            break;

                        // Both Teams To Score
                        case 6: // bts_p%s_%s | ye: 1 | 'n': no
                            selectedMatch.put("ra", rates.getString(String.format("bts_p%s_%s", item.getPeriod(), "no")));
                            break;

                        // Asian Handicap
                        case 7: // ah_p%s | on: 1 | tw: 2
                            // The third Asian handicap button takes the "tw" rate of the matched
                            // line.
                            JSONObject asian = getRate(item.getExtraType(), item.getExtraValue(), rates.getJSONArray(String.format("ah_p%s", item.getPeriod())));
                            if (asian != null && asian.has("ty"))
                            {
                                selectedMatch.put("ra", asian.getString("tw"));
                            }
                            break;

                        // Total Scored Fall
                        case 8: // tsf_p%s_%s | 1: 1 | 'n': no | 2: 2
                            selectedMatch.put("ra", rates.getString(String.format("tsf_p%s_%s", item.getPeriod(), "2")));
                            break;

                        // Penalty
                        case 9: // pe_p%s_%s | ye: 1 | 'n': no
                            selectedMatch.put("ra", rates.getString(String.format("pe_p%s_%s", item.getPeriod(), "no")));
                            break;

                        // Score on Own Goal
                        case 10: // so_p%s_%s | ye: 1 | 'n': no
                            selectedMatch.put("ra", rates.getString(String.format("so_p%s_%s", item.getPeriod(), "no")));
                            break;

                        // Even Odd
                        case 11: // eo_p%s_%s | ev: E | od: O
                            selectedMatch.put("ra", rates.getString(String.format("eo_p%s_%s", item.getPeriod(), "od")));
                            break;

                        // Odd Even
                        case 12: // o2_p%s_%s | 1: 1 | 2: 2
                            selectedMatch.put("ra", rates.getString(String.format("o2_p%s_%s", item.getPeriod(), "2")));
                            break;
                    }
                    break;
            }

            // If either value is missing, both are overwritten from SportGameMultiple.amount, so
            // an entry that had only "cty" also gets the default "cty" again along with "fr".
            if (selectedMatch.has("cty") == false || selectedMatch.has("fr") == false)
            {
                selectedMatch.put("cty", SportGameMultiple.amount.getString("cty"));
                selectedMatch.put("fr", SportGameMultiple.amount.getString("fr"));
            }

            // The rebuild replaces the rows styled above; getView then derives the highlight from
            // the stored ph1 to ph3 flags.
            setForm();

            SportGameMultiple.setAmount(getContext(), getActivity());
            SportGameMultiple.setButton(getContext(), getActivity());
        }
        catch (Exception e)
        {
            try
            {
                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Edit Matches - Error: " + e.getMessage());
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Returns the first record in data whose "ty" equals type and whose "va" equals value, both
     * compared as numbers. It returns null when Util.isNull reports type or value, when data is
     * null, when no record matches, or when parsing or a missing key throws, which also stops the
     * search. Because values are parsed, "2.50" matches a record with "va" 2.5; equality on
     * doubles is exact.
     */
    private static JSONObject getRate(String type, String value, JSONArray data)
    {
        if (Util.isNull(type) == false && Util.isNull(value) == false && data != null)
        {
            try
            {
                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject records = data.getJSONObject(i);
                    // Integer.parseInt and Double.parseDouble run on every pass; a non-numeric
                    // type or value throws on the first record and the method returns null.
                    if (records.getInt("ty") == Integer.parseInt(type) && records.getDouble("va") == Double.parseDouble(value))
                    {
                        return records;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        // Callers check for null and for "ty" before reading a rate from the result.
        return null;
    }

    /**
     * One row's data, copied from a matches entry by setForm. Only the deadline and the three
     * photo flags can change after construction: the countdown lowers the deadline, and
     * editMatches sets the flags before writing them back to the entry.
     */
    class Item
    {
        /**
         * 1-based position of the entry in SportGameMultiple.matches; getView uses its parity for
         * the row colour.
         */
        private int row;
        private String sport;
        private String sportText;
        private String matchId;
        private String type;
        private String typeText;
        private String period;
        private String periodText;
        private String extraType;
        private String extraTypeText;
        private String extraValue;
        private String host;
        private String guest;
        private String dateTime;
        /**
         * Milliseconds left until "dat" at the time setForm ran, lowered by 1000 on each countdown
         * tick; it can become negative.
         */
        private long deadline;
        /**
         * The entry's "ras" object, read directly from the match; editMatches builds rate keys
         * from it and stores it back under "ras".
         */
        private JSONObject rates;
        /**
         * Outcome flags for the three buttons, "1" for the chosen one and "0" otherwise as set by
         * editMatches; getView concatenates them and passes them to Util.getPhoto.
         */
        private String photo1;
        private String photo2;
        private String photo3;
        /**
         * Entry's "cty" or, when absent, SportGameMultiple.amount's; used to pick the amount
         * option and passed to the amount dialog.
         */
        private String costType;
        /**
         * Entry's "fr" or the default from SportGameMultiple.amount, matched against the "fr" of
         * the game's amount options.
         */
        private String formRatio;

        /**
         * Stores each argument as given; no value is checked or converted.
         */
        Item(int row, String sport, String sportText, String matchId, String type, String typeText, String period, String periodText, String extraType, String extraTypeText, String extraValue, String host, String guest, String dateTime, long deadline, JSONObject rates, String photo1, String photo2, String photo3, String costType, String formRatio)
        {
            this.row = row;
            this.sport = sport;
            this.sportText = sportText;
            this.matchId = matchId;
            this.type = type;
            this.typeText = typeText;
            this.period = period;
            this.periodText = periodText;
            this.extraType = extraType;
            this.extraTypeText = extraTypeText;
            this.extraValue = extraValue;
            this.host = host;
            this.guest = guest;
            this.dateTime = dateTime;
            this.deadline = deadline;
            this.rates = rates;
            this.photo1 = photo1;
            this.photo2 = photo2;
            this.photo3 = photo3;
            this.costType = costType;
            this.formRatio = formRatio;
        }

        public int getRow()
        {
            return row;
        }

        public String getSport()
        {
            return sport;
        }

        public String getSportText()
        {
            return sportText;
        }

        public String getMatchId()
        {
            return matchId;
        }

        public String getType()
        {
            return type;
        }

        public String getTypeText()
        {
            return typeText;
        }

        public String getPeriod()
        {
            return period;
        }

        public String getPeriodText()
        {
            return periodText;
        }

        public String getExtraType()
        {
            return extraType;
        }

        public String getExtraTypeText()
        {
            return extraTypeText;
        }

        public String getExtraValue()
        {
            return extraValue;
        }

        public String getHost()
        {
            return host;
        }

        public String getGuest()
        {
            return guest;
        }

        public String getDateTime()
        {
            return dateTime;
        }

        public long getDeadline()
        {
            return deadline;
        }

        public void setDeadline(long deadline)
        {
            this.deadline = deadline;
        }

        public JSONObject getRates()
        {
            return rates;
        }

        public String getPhoto1()
        {
            return photo1;
        }

        public void setPhoto1(String photo1)
        {
            this.photo1 = photo1;
        }

        public String getPhoto2()
        {
            return photo2;
        }

        public void setPhoto2(String photo2)
        {
            this.photo2 = photo2;
        }

        public String getPhoto3()
        {
            return photo3;
        }

        public void setPhoto3(String photo3)
        {
            this.photo3 = photo3;
        }

        public String getCostType()
        {
            return costType;
        }

        public String getFormRatio()
        {
            return formRatio;
        }
    }

    /**
     * Binds Items to grid rows and wires each row's buttons to editMatches, the info dialog,
     * deletion and the amount dialog. A new Adapter is created on every setForm, so each instance
     * lives only until the next rebuild.
     */
    class Adapter extends ArrayAdapter<Item>
    {
        /**
         * Same list object as the fragment's items field at the time of creation.
         */
        private ArrayList<Item> arrayList;
        private LayoutInflater layoutInflater;
        private Typeface typeface;

        Adapter(Context context, ArrayList<Item> arrayList)
        {
            super(context, R.layout.sport_game_multiple_form_item, arrayList);

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arrayList = arrayList;
            // The font is loaded from assets once per adapter, which means once per setForm, and
            // then applied to every text view in every row.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
        }

        /**
         * Rows are recycled, so every visible property is reset to its default before the
         * type-specific part applies labels, visibility and highlight. Any exception is logged and
         * the row is returned as far as it was bound.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            try
            {
                if (convertView != null)
                {
                    // A recycled row already carries its ViewHolder in the tag, so the lookups
                    // below are skipped.
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                else
                {
                    convertView = layoutInflater.inflate(R.layout.sport_game_multiple_form_item, null);

                    viewHolder = new ViewHolder();

                    viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll);
                    viewHolder.deadline = (TextView) convertView.findViewById(R.id.dl);
                    viewHolder.host = (TextView) convertView.findViewById(R.id.ho);
                    viewHolder.type = (TextView) convertView.findViewById(R.id.ty);
                    viewHolder.extra = (TextView) convertView.findViewById(R.id.ex);
                    viewHolder.photo1 = (TextView) convertView.findViewById(R.id.ph1);
                    viewHolder.photo2 = (TextView) convertView.findViewById(R.id.ph2);
                    viewHolder.photo3 = (TextView) convertView.findViewById(R.id.ph3);
                    viewHolder.guest = (TextView) convertView.findViewById(R.id.gu);
                    viewHolder.infoParent = (RelativeLayout) convertView.findViewById(R.id.inp);
                    viewHolder.info = (ImageView) convertView.findViewById(R.id.in);
                    viewHolder.deleteParent = (RelativeLayout) convertView.findViewById(R.id.dep);
                    viewHolder.delete = (ImageView) convertView.findViewById(R.id.de);
                    viewHolder.buttonParent = (LinearLayout) convertView.findViewById(R.id.bup);
                    viewHolder.amount = (RelativeLayout) convertView.findViewById(R.id.am);
                    viewHolder.formRatioText = (TextView) convertView.findViewById(R.id.am_frt);
                    viewHolder.formRatioImage = (ImageView) convertView.findViewById(R.id.am_fri);
                    viewHolder.formRatio = (TextView) convertView.findViewById(R.id.am_fr);
                    viewHolder.rewardText = (TextView) convertView.findViewById(R.id.am_ret);
                    viewHolder.rewardImage = (ImageView) convertView.findViewById(R.id.am_rei);
                    viewHolder.reward = (TextView) convertView.findViewById(R.id.am_re);

                    // Storing the holder in the tag is what lets the branch above reuse it.
                    convertView.setTag(viewHolder);
                }

                // Odd rows get "#FFCC00" and even rows "#DCB000"; since row follows matches order,
                // filtered entries still affect the alternation.
                viewHolder.linearLayout.setBackgroundColor(Color.parseColor(arrayList.get(position).getRow() % 2 == 0 ? "#DCB000" : "#FFCC00"));

                // Same deadline formatting as the countdown tick, so the text does not change
                // style when the first tick lands.
                if (arrayList.get(position).getDeadline() > 0)
                {
                    long remainSecond = arrayList.get(position).getDeadline() / 1000;

                    String deadline = remainSecond / 86400 == 1 ? String.format("%02d day", remainSecond / 86400) : remainSecond / 86400 > 0 ? String.format("%02d days", remainSecond / 86400) : String.format("%02d:%02d:%02d", remainSecond % 86400 / 3600, (remainSecond % 3600) / 60, remainSecond % 60);

                    viewHolder.deadline.setText(deadline);
                }
                else
                {
                    viewHolder.deadline.setText("");
                }
                viewHolder.deadline.setTypeface(typeface);
                viewHolder.host.setText(arrayList.get(position).getHost());
                viewHolder.host.setTypeface(typeface);
                viewHolder.guest.setText(arrayList.get(position).getGuest());
                viewHolder.guest.setTypeface(typeface);
                viewHolder.type.setText(arrayList.get(position).getSportText() + " | " + arrayList.get(position).getTypeText() + " | " + arrayList.get(position).getPeriodText());
                viewHolder.type.setTypeface(typeface);
                // Extra value above the extra type text, parsed as HTML so the line break takes
                // effect; the view is hidden next and shown only for over/under and Asian
                // handicap.
                viewHolder.extra.setText(Html.fromHtml(arrayList.get(position).getExtraValue() + "<br>" + arrayList.get(position).getExtraTypeText()));
                viewHolder.extra.setTypeface(typeface);
                viewHolder.extra.setVisibility(View.GONE);
                viewHolder.photo1.setTypeface(typeface);
                // Each button is reset to the unselected style and made visible, clearing any
                // highlight or hiding left from the row's previous item.
                viewHolder.photo1.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo1.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo1.setVisibility(View.VISIBLE);
                viewHolder.photo2.setTypeface(typeface);
                viewHolder.photo2.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo2.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo2.setVisibility(View.VISIBLE);
                viewHolder.photo3.setTypeface(typeface);
                viewHolder.photo3.setTextColor(Color.parseColor("#50000000"));
                viewHolder.photo3.setBackgroundResource(R.drawable.round_4);
                viewHolder.photo3.setVisibility(View.VISIBLE);

                // The highlight below depends only on this result: "4" highlights the first
                // button, "2" the second and "1" the third; any other result leaves all three
                // unselected.
                String photo = Util.getPhoto(arrayList.get(position).getPhoto1() + arrayList.get(position).getPhoto2() + arrayList.get(position).getPhoto3());

                // Sets labels per market type; types 2, 5 and 8 show three buttons, the others
                // hide the first one. A type with no case keeps the default styles and whatever
                // labels the row view already had.
                switch (Integer.parseInt(arrayList.get(position).getType()))
                {
                    // 1X2
                    case 2:

                        viewHolder.photo1.setText("1");
                        viewHolder.photo2.setText("X");
                        viewHolder.photo3.setText("2");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Over/Under
                    case 3:

                        // Over/under shows the extra text so the user sees which line the O and U
                        // buttons refer to.
                        viewHolder.extra.setVisibility(View.VISIBLE);
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("O");
                        viewHolder.photo3.setText("U");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // DNB --> Draw No Bet
                    case 4:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // DC --> Double Chance
                    case 5:

                        viewHolder.photo1.setText("1X");
                        viewHolder.photo2.setText("12");
                        viewHolder.photo3.setText("2X");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Both Teams To Score
                    case 6:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Asian Handicap
                    case 7:

                        // Asian handicap also shows the extra text with the handicap line next to
                        // the 1 and 2 buttons.
                        viewHolder.extra.setVisibility(View.VISIBLE);
                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Total Scored Fall
                    case 8:

                        viewHolder.photo1.setText("1");
                        viewHolder.photo2.setText("N");
                        viewHolder.photo3.setText("2");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "4":
                                viewHolder.photo1.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo1.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Penalty
                    case 9:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Score on Own Goal
                    case 10:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("Y");
                        viewHolder.photo3.setText("N");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Even Odd
                    case 11:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("E");
                        viewHolder.photo3.setText("O");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;

                    // Odd Even
                    case 12:

                        viewHolder.photo1.setVisibility(View.GONE);
                        viewHolder.photo2.setText("1");
                        viewHolder.photo3.setText("2");

                        switch (photo)
                        {
                            case "1":
                                viewHolder.photo3.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo3.setBackgroundResource(R.drawable.round_5);
                                break;

                            case "2":
                                viewHolder.photo2.setTextColor(Color.parseColor("#FFCC00"));
                                viewHolder.photo2.setBackgroundResource(R.drawable.round_5);
                                break;
                        }

                        break;
                }

                // Listeners are set on every bind, so a recycled row acts on its current
                // position's Item. The holder's three buttons are passed so editMatches can
                // restyle them before the rebuild.
                viewHolder.photo1.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        try
                        {
                            // Exceptions inside editMatches are already caught there; this handler
                            // only logs what escapes, without a toast.
                            editMatches("1", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Form Click - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                });

                viewHolder.photo2.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        try
                        {
                            editMatches("2", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Form Click - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                });

                viewHolder.photo3.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        try
                        {
                            editMatches("3", arrayList.get(position), viewHolder.photo1, viewHolder.photo2, viewHolder.photo3);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Form Click - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                });

                // Opens the match detail dialog for this row; the type travels under "fty" and
                // "ftyt", not "ty".
                viewHolder.info.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        try
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("sp", arrayList.get(position).getSport());
                            bundle.putString("mid", arrayList.get(position).getMatchId());
                            bundle.putString("fty", arrayList.get(position).getType());
                            bundle.putString("ftyt", arrayList.get(position).getTypeText());
                            bundle.putString("pe", arrayList.get(position).getPeriod());
                            bundle.putString("pet", arrayList.get(position).getPeriodText());

                            SportGameMixMultipleMatchDialogFragment sportGameMixMultipleMatchDialogFragment = new SportGameMixMultipleMatchDialogFragment();
                            sportGameMixMultipleMatchDialogFragment.setArguments(bundle);
                            sportGameMixMultipleMatchDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameMixMultipleMatchDialogFragment");

                            new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Match");
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Match - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                });

                // Deletes by rebuilding SportGameMultiple.matches without every entry whose sport,
                // match id, type and period all equal this row's, so duplicates of that key go
                // too, and then rebuilds the list.
                viewHolder.delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        try
                        {
                            JSONArray selectedMatches = new JSONArray();
                            for (int i = 0; i < SportGameMultiple.matches.length(); i++)
                            {
                                JSONObject selectedMatch = SportGameMultiple.matches.getJSONObject(i);
                                // An entry is kept when any of the four identifying fields differs
                                // from this row's item.
                                if (selectedMatch.getString("sp").equals(arrayList.get(position).getSport()) == false || selectedMatch.getString("mid").equals(arrayList.get(position).getMatchId()) == false || selectedMatch.getString("ty").equals(arrayList.get(position).getType()) == false || selectedMatch.getString("pe").equals(arrayList.get(position).getPeriod()) == false)
                                {
                                    selectedMatches.put(selectedMatches.length(), selectedMatch);
                                }
                            }
                            // The static field is replaced by the new array rather than the old
                            // one being changed in place.
                            SportGameMultiple.matches = selectedMatches;

                            setForm();

                            SportGameMultiple.setAmount(getContext(), getActivity());
                            SportGameMultiple.setButton(getContext(), getActivity());

                            new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Delete");
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                toast.getView().setBackgroundResource(R.drawable.toast);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Delete - Error: " + e.getMessage());
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                });

                // The amount section exists only for form type "1"; for other types it is hidden
                // in the else branch and no amount listener is set.
                if (type.equals("1"))
                {
                    // Same alternating colour as the row, so the amount section blends with it.
                    viewHolder.amount.setBackgroundColor(Color.parseColor(arrayList.get(position).getRow() % 2 == 0 ? "#DCB000" : "#FFCC00"));
                    viewHolder.amount.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            try
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("sp", arrayList.get(position).getSport());
                                bundle.putString("mid", arrayList.get(position).getMatchId());
                                bundle.putString("fty", arrayList.get(position).getType());
                                bundle.putString("pe", arrayList.get(position).getPeriod());
                                bundle.putString("cty", arrayList.get(position).getCostType());
                                bundle.putString("fr", arrayList.get(position).getFormRatio());

                                SportGameMultipleAmountListDialogFragment sportGameMultipleAmountListDialogFragment = new SportGameMultipleAmountListDialogFragment();
                                sportGameMultipleAmountListDialogFragment.setArguments(bundle);
                                // Closing the amount dialog always triggers update, so the list
                                // and the parent screen are rebuilt from matches whether or not
                                // anything changed; the call is ignored if a load is already
                                // pending.
                                sportGameMultipleAmountListDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        update();
                                    }
                                });
                                sportGameMultipleAmountListDialogFragment.show(getActivity().getSupportFragmentManager(), "SportGameMultipleAmountListDialogFragment");

                                new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Amount");
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Click Amount - Error: " + e.getMessage());
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        }
                    });

                    // Looks up the game's amount option with the same cost type and form ratio as
                    // the item, comparing both as strings, so "1.5" and "1.50" do not match.
                    // Without a match the first option is used, and an empty "am" array makes
                    // getJSONObject(0) throw, leaving the row partly bound.
                    JSONObject game = null;
                    for (int i = 0; i < SportGameMultiple.game.getJSONArray("am").length(); i++)
                    {
                        if (SportGameMultiple.game.getJSONArray("am").getJSONObject(i).getString("cty").equals(arrayList.get(position).getCostType()) && SportGameMultiple.game.getJSONArray("am").getJSONObject(i).getString("fr").equals(arrayList.get(position).getFormRatio()))
                        {
                            game = SportGameMultiple.game.getJSONArray("am").getJSONObject(i);
                            break;
                        }
                    }
                    if (game == null)
                    {
                        game = SportGameMultiple.game.getJSONArray("am").getJSONObject(0);
                    }

                    viewHolder.formRatioText.setTypeface(typeface);
                    // Cost type 2 shows the coin image and 3 the gem image; any other value sets
                    // no image here.
                    switch (game.getInt("cty"))
                    {
                        case 2:
                            viewHolder.formRatioImage.setImageResource(R.drawable.coin_v1);
                            break;

                        case 3:
                            viewHolder.formRatioImage.setImageResource(R.drawable.gem_v1);
                            break;
                    }
                    // Shows the matched option's form ratio, which may be the first option's
                    // rather than the item's own when no option matched.
                    viewHolder.formRatio.setText(Util.format(game.getDouble("fr")));
                    viewHolder.formRatio.setTypeface(typeface);

                    viewHolder.rewardText.setTypeface(typeface);
                    switch (game.getInt("cty"))
                    {
                        case 2:
                            viewHolder.rewardImage.setImageResource(R.drawable.coin_v1);
                            break;

                        case 3:
                            viewHolder.rewardImage.setImageResource(R.drawable.gem_v1);
                            break;
                    }
                    // The reward comes from SportGameMultiple.getRewardMatch with this row's
                    // sport, match id, type, period and the option's form ratio; its string result
                    // is parsed as a double, and a non-numeric result throws into the catch block.
                    viewHolder.reward.setText(Util.format(Double.parseDouble(SportGameMultiple.getRewardMatch(getContext(), arrayList.get(position).getSport(), arrayList.get(position).getMatchId(), arrayList.get(position).getType(), arrayList.get(position).getPeriod(), game.getString("fr")))));
                    viewHolder.reward.setTypeface(typeface);
                    viewHolder.buttonParent.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Hides the whole button area, including the amount section, for form types
                    // other than "1".
                    viewHolder.buttonParent.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                try
                {
                    // Binding errors are only logged, with no toast; the partly bound row is still
                    // returned.
                    new DBHelper(getContext()).addTrack(getContext(), "131", "Form - Get View - Error: " + e.getMessage());
                }
                catch (Exception ex)
                {
                }
            }

            return convertView;
        }

        /**
         * Child views of one row, looked up once when the row is inflated and reused on every
         * rebind through the row's tag.
         */
        class ViewHolder
        {
            LinearLayout linearLayout;
            TextView deadline;
            TextView host;
            TextView type;
            TextView extra;
            TextView photo1;
            TextView photo2;
            TextView photo3;
            TextView guest;
            RelativeLayout infoParent;
            ImageView info;
            RelativeLayout deleteParent;
            ImageView delete;
            LinearLayout buttonParent;
            RelativeLayout amount;
            TextView formRatioText;
            ImageView formRatioImage;
            TextView formRatio;
            TextView rewardText;
            ImageView rewardImage;
            TextView reward;
        }
    }
}
