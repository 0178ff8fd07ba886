/*
 * Covers the multiple and single bet screen that openMultiple opens. Picks are ticked in match
 * rows, the slip type is chosen on the bs_tl tabs, and a stake can be taken from the stake grid.
 * The slip button first lists the picks and, pressed again, places them. Each test then checks
 * what SportPage.tickets recorded and the user's coins: a paid multiple, two singles sharing one
 * package, a multiple refused for two picks of one match, and a bet beyond the balance that is
 * offered the gateway and then deleted. The static helpers at the end are shared with the mix
 * test.
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.SportPage;
import standin.User;

public class SportGameMultipleTest extends SportAppTest {
    @Test
    public void multipleBetOnPickedSportDayAndStakeIsPlacedAndPaid() throws Exception {
        User user = signIn("multiple@example.com");
        // 1000 coins, so the 50 stake leaves the 950 asserted at the end.
        user.co = 1000;
        MainActivity activity = openMultiple();

        // the sport, then the day (tomorrow) from the filter menu
        activity.findViewById(R.id.spp).performClick();
        // The first sport is clicked only once the sport list dialog and its list are shown.
        waitFor(() -> dialog(activity, "SportGameMultipleSportListDialogFragment") != null && dialog(activity, "SportGameMultipleSportListDialogFragment").getView().findViewById(R.id.li).isShown());
        clickItem(dialog(activity, "SportGameMultipleSportListDialogFragment").getView().findViewById(R.id.li), 0);
        // Choosing a sport closes the dialog and reloads the games; the wait needs the progress
        // bar hidden and Arsenal listed, so the day filter acts on loaded games.
        waitFor(() -> dialog(activity, "SportGameMultipleSportListDialogFragment") == null && !screen(activity).findViewById(R.id.pb).isShown()
                && withText(activity.findViewById(R.id.vp), "Arsenal").size() > 0);
        screen(activity).findViewById(R.id.me).performClick();
        ((Spinner) activity.findViewById(R.id.fi_da)).setSelection(2);
        // Index 2 of fi_da is the day chosen; afterwards the list must still show Arsenal and no
        // longer show Real Madrid.
        waitFor(() -> withText(activity.findViewById(R.id.fl), "Arsenal").size() > 0 && withText(activity.findViewById(R.id.fl), "Real Madrid").isEmpty());

        tick(activity, "Arsenal", R.id.ra1p);
        tick(activity, "Barcelona", R.id.ra3p);
        TabLayout slipType = activity.findViewById(R.id.bs_tl);
        // With tab 1 of bs_tl selected the ticket is recorded with gtyp "3"; the singles test
        // keeps the default tab and gets gtyp "4".
        slipType.getTabAt(1).select();

        // the stake: 50 coins
        activity.findViewById(R.id.bs_am).performClick();
        waitFor(() -> dialog(activity, "SportGameMultipleAmountListDialogFragment") != null && dialog(activity, "SportGameMultipleAmountListDialogFragment").getView().findViewById(R.id.rl).isShown());
        GridView stakes = dialog(activity, "SportGameMultipleAmountListDialogFragment").getView().findViewById(R.id.li);
        // position picks the item with cost type "2" and form ratio "50", so the click lands on
        // the coin stake of 50 and not on another item reading 50.
        clickItem(stakes, position(stakes, "50"));
        waitFor(() -> dialog(activity, "SportGameMultipleAmountListDialogFragment") == null);
        assertEquals("50", ((TextView) activity.findViewById(R.id.bs_am_fr)).getText().toString());
        // 546 is the reward shown for 50 coins on these two picks; the ticket's re must carry the
        // same value.
        assertEquals("546", ((TextView) activity.findViewById(R.id.bs_am_re)).getText().toString());

        // the slip, then place it
        activity.findViewById(R.id.bs_bu).performClick();
        waitFor(() -> withText(activity.findViewById(R.id.bs_vp), "Sevilla").size() > 0);
        // After the first press the button reads as submit, so the second press places the slip.
        assertEquals(context.getString(R.string.submit), ((TextView) activity.findViewById(R.id.bs_bu)).getText().toString());
        activity.findViewById(R.id.bs_bu).performClick();
        waitFor(() -> message().equals(context.getString(R.string.sport_ticket_successMessage)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work after the success dialog's positive button runs before the landing
        // screen is asserted.
        idle(500);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SiteWebView);
        assertTrue(activity.findViewById(R.id.qme_sp_tl).isSelected());
        JSONObject ticket = ticketOf(user);
        assertEquals("3", ticket.getString("gtyp"));
        assertEquals("1", ticket.getString("st"));
        assertEquals(50, ticket.getDouble("am"), 0);
        assertEquals(546.0, ticket.getDouble("re"), 0);
        // fo holds the picks: the first must carry mid 101 and the second mid 103, one for each
        // ticked match.
        JSONArray fo = ticket.getJSONArray("fo");
        assertEquals("101", fo.getJSONObject(0).getString("mid"));
        assertEquals("103", fo.getJSONObject(1).getString("mid"));
        // 1000 less the 50 stake gives 950.
        assertEquals(950, user.co, 0);
        assertSecure("game.jsp 15");
        assertSecure("game.jsp 16");
    }

    @Test
    public void singleBetsAreTicketsOfOnePackage() throws Exception {
        User user = signIn("singles@example.com");
        // With no stake chosen, the two singles take 20 coins between them: 100 less 20 leaves the
        // 80 asserted below.
        user.co = 100;
        MainActivity activity = openMultiple();
        tick(activity, "Arsenal", R.id.ra1p);
        tick(activity, "Barcelona", R.id.ra3p);
        // The first press lists the picks in bs_vp, where Sevilla appears; the second press places
        // them.
        activity.findViewById(R.id.bs_bu).performClick();
        waitFor(() -> withText(activity.findViewById(R.id.bs_vp), "Sevilla").size() > 0);
        activity.findViewById(R.id.bs_bu).performClick();
        waitFor(() -> message().equals(context.getString(R.string.sport_ticket_successMessage)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);

        assertTrue(activity.findViewById(R.id.qme_sp_tl).isSelected());
        int singles = 0;
        // Every ticket of this user must be a single (gtyp "4") and share the pid of the last one
        // that ticketOf returns, so all of them belong to one package; there must be two of them,
        // one per pick.
        for (JSONObject ticket : SportPage.tickets) {
            if (ticket.getString("uc").equals(user.uc)) {
                singles++;
                assertEquals("4", ticket.getString("gtyp"));
                assertEquals(ticketOf(user).getString("pid"), ticket.getString("pid"));
            }
        }
        assertEquals(2, singles);
        assertEquals(80, user.co, 0);
        assertSecure("game.jsp 17");
    }

    @Test
    public void multipleWithTwoPicksOfOneMatchIsRefused() throws Exception {
        User user = signIn("refused@example.com");
        user.co = 1000;
        MainActivity activity = openMultiple();
        tick(activity, "Arsenal", R.id.ra1p);
        // the same match's first half, on the period's tab
        TabLayout periods = inRowOf(activity.findViewById(R.id.vp), "1st Half", R.id.tl);
        periods.getTabAt(1).select();
        waitFor(() -> withText(activity.findViewById(R.id.vp), "Arsenal").size() > 1);
        inRowOf(activity.findViewById(R.id.vp), "Arsenal", R.id.ra1p, 1).performClick();
        ((TabLayout) activity.findViewById(R.id.bs_tl)).getTabAt(1).select();

        activity.findViewById(R.id.bs_bu).performClick();
        // The slip is waited on until Chelsea is listed twice, once for each pick of the same
        // match.
        waitFor(() -> withText(activity.findViewById(R.id.bs_vp), "Chelsea").size() > 1);
        activity.findViewById(R.id.bs_bu).performClick();
        // The refusal comes as SportGameErrorDialogFragment, not as an alert, so its text is read
        // from te2 through the tag.
        waitFor(() -> dialog(activity, "SportGameErrorDialogFragment") != null && dialog(activity, "SportGameErrorDialogFragment").getView() != null);

        assertEquals("You should predict all matches in form.",
                ((TextView) dialog(activity, "SportGameErrorDialogFragment").getView().findViewById(R.id.te2)).getText().toString());
        // ticketOf gives null when no ticket has the user's code, so the refused slip left none
        // and the 1000 coins stay.
        assertEquals(null, ticketOf(user));
        assertEquals(1000, user.co, 0);
    }

    @Test
    public void betBeyondTheBalanceOffersTheGatewayAndIsDeleted() throws Exception {
        // No balance is set for this user, and the last checks expect 0 coins.
        User user = signIn("poor@example.com");
        MainActivity activity = openMultiple();
        tick(activity, "Arsenal", R.id.ra1p);
        tick(activity, "Liverpool", R.id.ra2p);
        ((TabLayout) activity.findViewById(R.id.bs_tl)).getTabAt(1).select();
        activity.findViewById(R.id.bs_bu).performClick();
        waitFor(() -> withText(activity.findViewById(R.id.bs_vp), "Everton").size() > 0);
        activity.findViewById(R.id.bs_bu).performClick();
        // The expected text is the gateway resource with its costType placeholder replaced by the
        // coin name.
        String gateway = context.getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", context.getString(R.string.coin));
        waitFor(() -> message().equals(gateway));
        // While the gateway is offered the ticket is already recorded, with st "2" where the
        // placed tickets above have "1".
        assertEquals("2", ticketOf(user).getString("st"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the neutral button the wait ends once SportGameMultiple.matches is empty;
        // freshSlips also empties it before each test.
        waitFor(() -> SportGameMultiple.matches.length() == 0);
        assertEquals(null, ticketOf(user));
        assertSecure("form.jsp 7");
        assertEquals(0, user.co, 0);
        assertTrue(!(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SportGameMultiple));
    }

    /**
     * Gives null when no fragment has this tag, which the waits use to tell a shown dialog from a
     * dismissed one; the cast fails if the tag belongs to a fragment that is not a DialogFragment.
     */
    static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * getChildAt counts only the grid's shown children, so the position must be one of the items
     * on screen; the position also serves as the item id.
     */
    static void clickItem(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Returns the first adapter item with cost type "2" and a form ratio equal to fr, and fails
     * the test when none matches.
     */
    static int position(GridView grid, String fr) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SportGameMultipleAmountListDialogFragment.Item item = (SportGameMultipleAmountListDialogFragment.Item) grid.getAdapter().getItem(i);
            if (item.getCostType().equals("2") && item.getFormRatio().equals(fr)) return i;
        }
        throw new AssertionError("no stake " + fr);
    }

    /** Ticks an odd (R.id.ra1p / ra2p / ra3p) of the listed match whose host is the given team. */
    static void tick(MainActivity activity, String host, int odd) {
        inRowOf(activity.findViewById(R.id.vp), host, odd).performClick();
    }

    /**
     * Keeps the last matching ticket in the order of SportPage.tickets, and gives null when the
     * user has none.
     */
    static JSONObject ticketOf(User user) throws Exception {
        JSONObject found = null;
        for (JSONObject ticket : SportPage.tickets) {
            if (ticket.getString("uc").equals(user.uc)) found = ticket;
        }
        return found;
    }
}
