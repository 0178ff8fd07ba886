/*
 * Drives the mix bet reached from the quick menu. The match list loads, a league is liked, three
 * picks are ticked and a stake is taken from the stake dialog. The slip screen then places the
 * bet, and the test checks the recorded ticket, the coins left and the screen the app lands on. A
 * second test likes a league, leaves the app and returns, and checks that the like is still
 * recorded. Both read the server's state through SportPage and User.
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.SportPage;
import standin.User;

public class SportGameMixTest extends SportAppTest {
    @Test
    public void mixBetFromTheQuickMenuIsPlacedAndPaid() throws Exception {
        User user = signIn("mix@example.com");
        // 500 coins, so the stake of 50 leaves the 450 asserted at the end.
        user.co = 500;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.qme_sp_ga_mi).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SportGameMixMatchListTab
                && withText(screen(activity).findViewById(R.id.vp), "Arsenal").size() > 0);

        assertSecure("game.jsp 11");
        assertSecure("game.jsp 9");
        assertSecure("game.jsp 10");
        inRowOf(screen(activity).findViewById(R.id.vp), "England - Premier League", R.id.lip).performClick();
        // getOrDefault gives an empty set while the user has no likes yet, so the wait simply
        // keeps polling until "1:11" is in the user's set.
        waitFor(() -> SportPage.likes.getOrDefault(user.uc, java.util.Set.of()).contains("1:11"));
        assertSecure("like.jsp 1");
        // Ticks the ra1p odd in the row of each of the three hosts, making three picks for the mix
        // slip.
        for (String host : new String[]{"Arsenal", "Liverpool", "Barcelona"}) {
            inRowOf(screen(activity).findViewById(R.id.vp), host, R.id.ra1p).performClick();
        }
        // the stake: 50 coins for a reward of 300
        screen(activity).findViewById(R.id.am).performClick();
        String stakes = "SportGameMixAmountListDialogFragment";
        // The wait needs the dialog, its view and a shown "50" row, because inRowOf finds only
        // shown views through withText.
        waitFor(() -> SportGameMultipleTest.dialog(activity, stakes) != null && SportGameMultipleTest.dialog(activity, stakes).getView() != null
                && withText(SportGameMultipleTest.dialog(activity, stakes).getView(), "50").size() > 0);
        View dialog = SportGameMultipleTest.dialog(activity, stakes).getView();
        inRowOf(dialog, "50", R.id.rl).performClick();
        dialog.findViewById(R.id.bu).performClick();
        // The tag lookup gives null once the stake dialog is dismissed, so the amounts are read
        // only after the stake is taken.
        waitFor(() -> SportGameMultipleTest.dialog(activity, stakes) == null);
        assertEquals("50", ((TextView) screen(activity).findViewById(R.id.am_fr)).getText().toString());
        assertEquals("300", ((TextView) screen(activity).findViewById(R.id.am_re)).getText().toString());
        screen(activity).findViewById(R.id.bu).performClick();
        // The button moves from the match list tab to SportGameMix; the text "Sevilla" showing
        // there marks its content as loaded.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SportGameMix
                && withText(screen(activity), "Sevilla").size() > 0);

        screen(activity).findViewById(R.id.bu).performClick();
        waitFor(() -> message().equals(context.getString(R.string.sport_ticket_successMessage)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling 500 ms lets the delayed work after the positive button run, so the fragment
        // switch and the quick menu's selection are in place before they are asserted.
        idle(500);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SiteWebView);
        assertTrue(activity.findViewById(R.id.qme_sp_tl).isSelected());
        // ticketOf gives the user's last ticket; its am and re must match the 50 and 300 shown on
        // screen.
        JSONObject ticket = SportGameMultipleTest.ticketOf(user);
        assertEquals("2", ticket.getString("gtyp"));
        assertEquals("1", ticket.getString("st"));
        assertEquals("444", ticket.getString("ph"));
        assertEquals(50, ticket.getDouble("am"), 0);
        assertEquals(300, ticket.getDouble("re"), 0);
        // 500 less the 50 stake gives 450.
        assertEquals(450, user.co, 0);
    }

    @Test
    public void aLikeSentAsTheAppIsLeftIsShownOnReturn() throws Exception {
        User user = signIn("mix-like-away@example.com");
        // controller is set here, not through openMultiple, since this screen is opened from the
        // quick menu; leaveAndComeBack needs it to stop and restart the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.qme_sp_ga_mi).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof SportGameMixMatchListTab
                && withText(screen(activity).findViewById(R.id.vp), "Arsenal").size() > 0);
        // Any "like.jsp 1" entry is dropped first, so the wait that follows is on this like's
        // request.
        server.secure.remove("like.jsp 1");
        inRowOf(screen(activity).findViewById(R.id.vp), "England - Premier League", R.id.lip).performClick();
        runUntilTheServerHas("like.jsp 1");
        leaveAndComeBack(controller);
        // isShowing is called on the latest dialog with no null check, so a dialog must have been
        // shown by then; the wait ends once it is closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SportPage.likes.get(user.uc).contains("1:11"));
    }
}
