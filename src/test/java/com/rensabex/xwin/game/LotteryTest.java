/*
 * Robolectric tests play the lottery screens through the app's views and check them against the
 * GamePage draws and tickets and the User balance. A test signs in, opens a lottery by its index
 * in the list, picks numbers in the grid and places a ticket. GamePage.pass with an idle of the
 * same length then moves both the server and the app past the countdown, so the draw shows. Other
 * tests cover the limit on picks, the history with past draws and the user's tickets, and a
 * history request that is in flight while the app is left and restored.
 */
package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.lottery.LotteryAmountListDialogFragment;
import com.rensabex.xwin.game.lottery.LotteryList;
import com.rensabex.xwin.game.lottery.LotteryListTab;
import com.rensabex.xwin.game.lottery.LotteryTicketList;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.GamePage;
import standin.User;

public class LotteryTest extends GameTest {
    @Test
    public void playLottery() throws Exception {
        User user = signIn("lottery@example.com");
        user.co = 1000;
        View lottery = openLottery(0); // Lotto 3/20
        assertEquals("Lotto 3/20", text(lottery, R.id.ty));
        assertSecure("lottery.jsp 1");

        // The stake list dialog: position 2 of its five entries is 100 coins, for which the screen
        // shows a 50,000 return, 500 times the stake.
        lottery.findViewById(R.id.am).performClick(); // the stake: 100 coins
        idle(10);
        LotteryAmountListDialogFragment amounts = (LotteryAmountListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LotteryAmountListDialogFragment");
        waitFor(() -> count(amounts.getView(), R.id.li) == 5);
        tap(amounts.getView().findViewById(R.id.li), 2);
        assertEquals("100", text(lottery, R.id.am_am));
        assertEquals("50,000", text(lottery, R.id.am_re));

        placeLottery(lottery, 4, 9, 15);
        // "l1" is the draw key of the first lottery, which drawOf reads next.
        waitForTicket(lottery, "l1", user, R.id.ltc);
        GamePage.Draw draw = drawOf("l1", user);
        GamePage.Ticket ticket = ticketOf(draw, user);
        assertEquals(List.of("4", "9", "15"), ticket.nus);
        assertEquals("100", ticket.am);
        // 1000 coins less the 100-coin stake.
        assertEquals(900, user.co, 0);

        GamePage.pass(GamePage.LOTTERY_TIME); // the countdown runs out: the draw
        idle(GamePage.LOTTERY_TIME);
        // Done once the server holds the drawn keys and the shown ticket carries its win (wi) or
        // loss (lo) marker.
        waitFor(() -> draw.ke != null && shownTicket(lottery) != null
                && (shownTicket(lottery).findViewById(R.id.wi).getVisibility() == View.VISIBLE || shownTicket(lottery).findViewById(R.id.lo).getVisibility() == View.VISIBLE));
        // Extra time for the screen to open the next draw, whose code must be one above the drawn
        // one.
        idle(5000);
        assertEquals("#" + (Integer.parseInt(draw.code) + 1), text(lottery, R.id.lc)); // the next draw is open
        // Status 3 is a win and 4 a loss, matching the wi and lo markers below.
        assertTrue(ticket.st == 3 || ticket.st == 4);
        // The balance after the draw is 900 plus the ticket's return.
        assertEquals(900 + ticket.re, user.co, 0);
        View shown = item(lottery.findViewById(R.id.li1), 0);
        assertEquals("#" + draw.code, text(shown, R.id.lc));
        // Lotto 3/20 shows three drawn keys.
        assertEquals(3, ((ViewGroup) shown.findViewById(R.id.ke)).getChildCount());
        View shownTicket = item(shown.findViewById(R.id.li), 0);
        if (ticket.st == 3) assertEquals(Util.format(ticket.re), text(shownTicket, R.id.wi_re));
        assertEquals(ticket.st == 3 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.wi).getVisibility());
        assertEquals(ticket.st == 4 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.lo).getVisibility());
    }

    @Test
    public void aNumberTooManyOffersToClearThePicks() throws Exception {
        signIn("lottery-picks@example.com");
        View lottery = openLottery(0); // 3 numbers out of 20
        GridView grid = lottery.findViewById(R.id.li);
        // Grid positions start at 0, so number n sits at position n − 1; the fourth number is one
        // more pick than the three allowed.
        for (int number : new int[]{2, 4, 6, 8}) tap(grid, number - 1);
        ViewGroup picks = lottery.findViewById(R.id.nus);
        // The picks row keeps the first three numbers, with 6 in the third slot; the fourth tap
        // only raises the dialog.
        assertEquals("6", ((TextView) picks.getChildAt(2)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.lotteryMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog empties all three pick slots.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        for (int i = 0; i < 3; i++) assertEquals("", ((TextView) picks.getChildAt(i)).getText().toString());
    }

    @Test
    public void history() throws Exception {
        User user = signIn("lottery-history@example.com");
        user.co = 1000;
        View lottery = openLottery(1); // Lotto 5/40
        // Lotto 5/40 takes five numbers, and its drawn keys show as five children in the history.
        placeLottery(lottery, 1, 2, 3, 4, 5);
        waitForTicket(lottery, "l2", user, R.id.ltc);
        GamePage.Draw draw = drawOf("l2", user);
        // Passed before the history opens, so the draw is listed as past.
        GamePage.pass(GamePage.LOTTERY_TIME);

        lottery.findViewById(R.id.hi).performClick(); // past draws
        waitFor(() -> screen() instanceof LotteryListTab && screen().getView() != null);
        LotteryListTab tab = screen();
        // Waits for both child lists, past draws and the user's tickets.
        waitFor(() -> tab.getChildFragmentManager().getFragments().size() == 2);
        View draws = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LotteryList).findFirst().get().getView();
        waitFor(() -> count(draws, R.id.li) > 0);
        assertSecure("lottery.jsp 5");
        View shown = item(draws.findViewById(R.id.li), 0);
        assertEquals("#" + draw.code, text(shown, R.id.lc));
        assertEquals(5, ((ViewGroup) shown.findViewById(R.id.ke)).getChildCount());

        ((TabLayout) tab.getView().findViewById(R.id.tl)).getTabAt(1).select(); // my tickets
        View tickets = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LotteryTicketList).findFirst().get().getView();
        waitFor(() -> count(tickets, R.id.li) > 0);
        View mine = item(tickets.findViewById(R.id.li), 0);
        assertEquals("Lotto 5/40", text(mine, R.id.ty));
        assertEquals("#" + draw.code, text(mine, R.id.lc));
        assertEquals("#" + ticketOf(draw, user).code, text(item(mine.findViewById(R.id.li), 0), R.id.ltc));
        assertSecure("lottery.jsp 4");
    }

    @Test
    public void pastDrawsLoadWhenTheAppComesBackDuringTheirRequest() throws Exception {
        signIn("lottery-away@example.com");
        // The activity is built through a controller so leaveAndComeBack can stop and restart it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View lottery = openLottery(1);
        // Drawing the open draw gives the history a past draw to load.
        GamePage.pass(GamePage.LOTTERY_TIME); // its open draw is drawn
        lottery.findViewById(R.id.hi).performClick();
        // Dropping the label from server.secure makes runUntilTheServerHas wait for the entry this
        // history request makes, so the app is left while that request is in flight.
        server.secure.remove("lottery.jsp 5");
        runUntilTheServerHas("lottery.jsp 5");
        leaveAndComeBack(controller);
        LotteryListTab tab = screen();
        View draws = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LotteryList).findFirst().get().getView();
        // After the return, the past draws must still arrive.
        waitFor(() -> count(draws, R.id.li) > 0);
    }
}
