/*
 * Robolectric tests play the dice screens through the app's views and check each result against
 * the GamePage draws and tickets and the User balance. Each playing test signs a user in with a
 * set coin balance, opens a dice game by its index in the game list, picks faces and waits for the
 * ticket to appear. GamePage.pass then moves the server's clock, and an idle of the same length
 * runs the app's timers, so the draw happens and shows on screen. Assertions pair what a view
 * shows with the server's record: stake and return, balance, ticket status and draw code.
 */
package com.rensabex.xwin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.game.dice.DiceAmountListDialogFragment;
import com.rensabex.xwin.game.dice.DiceList;
import com.rensabex.xwin.game.dice.DiceListTab;
import com.rensabex.xwin.game.dice.DiceTicketList;
import com.rensabex.xwin.game.dice.DiceTypeList;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.GamePage;
import standin.User;

public class DiceTest extends GameTest {
    @Test
    public void playDice() throws Exception {
        User user = signIn("dice@example.com");
        user.co = 1000;
        View dice = openDice(1); // Dice 2: two dice
        assertEquals("Dice 2", text(dice, R.id.ty));
        assertSecure("dice.jsp 1");

        // The stake list is a dialog fragment found by its tag. Position 1 of its five entries is
        // the 50-coin stake, for which the screen shows a 1,500 return, thirty times the stake.
        dice.findViewById(R.id.am).performClick(); // the stake: 50 coins
        idle(10);
        DiceAmountListDialogFragment amounts = (DiceAmountListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DiceAmountListDialogFragment");
        // waitFor polls until all five stakes are listed, so the tap below never lands on an empty
        // list.
        waitFor(() -> count(amounts.getView(), R.id.li) == 5);
        tap(amounts.getView().findViewById(R.id.li), 1);
        assertEquals("50", text(dice, R.id.am_am));
        assertEquals("1,500", text(dice, R.id.am_re));

        placeDice(dice, 3, 5);
        // "d2" is the key of the draw the ticket joins, the same key drawOf reads next.
        waitForTicket(dice, "d2", user, R.id.dtc);

        GamePage.Draw draw = drawOf("d2", user);
        GamePage.Ticket ticket = ticketOf(draw, user);
        assertEquals(List.of("3", "5"), ticket.nus);
        assertEquals("50", ticket.am);
        // 1000 coins less the 50-coin stake.
        assertEquals(950, user.co, 0);
        assertSecure("dice.jsp 2");
        assertSecure("dice.jsp 3");

        GamePage.pass(GamePage.DICE_TIME); // the countdown runs out: the draw
        idle(GamePage.DICE_TIME);
        // The draw is done once the server holds the drawn keys (ke) and the shown ticket carries
        // either its win (wi) or its loss (lo) marker.
        waitFor(() -> draw.ke != null && shownTicket(dice) != null
                && (shownTicket(dice).findViewById(R.id.wi).getVisibility() == View.VISIBLE || shownTicket(dice).findViewById(R.id.lo).getVisibility() == View.VISIBLE));
        // Extra time for the screen to open the next draw, whose code must be one above the drawn
        // one.
        idle(3000);
        assertEquals("#" + (Integer.parseInt(draw.code) + 1), text(dice, R.id.dc)); // the next draw is open
        // Status 3 is a win and 4 a loss, matching the wi and lo markers checked at the end.
        assertTrue(ticket.st == 3 || ticket.st == 4);
        // The balance after the draw is 950 plus whatever the ticket returned.
        assertEquals(950 + ticket.re, user.co, 0);
        assertSecure("dice.jsp 6");
        // The first row of the past-draws list (li1) is the draw just played.
        View shown = item(dice.findViewById(R.id.li1), 0);
        assertEquals("#" + draw.code, text(shown, R.id.dc));
        assertEquals(4, ((ViewGroup) shown.findViewById(R.id.ke)).getChildCount()); // the drawn face of each die, with its number
        View shownTicket = item(shown.findViewById(R.id.li), 0);
        // Only a winning ticket's return is compared, formatted by Util.format as the view shows
        // it.
        if (ticket.st == 3) assertEquals(Util.format(ticket.re), text(shownTicket, R.id.wi_re));
        assertEquals(ticket.st == 3 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.wi).getVisibility());
        assertEquals(ticket.st == 4 ? View.VISIBLE : View.GONE, shownTicket.findViewById(R.id.lo).getVisibility());
    }

    @Test
    public void typesLoadAgainWhenTheAppComesBackDuringTheirRequest() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The activity is built through a controller so leaveAndComeBack can stop and restart it;
        // no user is signed in here.
        openFromDrawer(R.string.dr_diceTypeList);
        waitFor(() -> screen() instanceof DiceTypeList && screen().getView() != null);
        idle(150); // the types' request is on its way
        // The app is left while the request is pending, and the list must still reach all three
        // types afterwards.
        leaveAndComeBack(controller);
        DiceTypeList types = screen();
        waitFor(() -> count(types.getView(), R.id.li) == 3);
    }

    @Test
    public void stakeAboveTheBalanceLeadsToTheDeposit() throws Exception {
        User user = signIn("dice-poor@example.com");
        // Five coins are below the first stake of 10, so placing a ticket must end in the gateway
        // dialog rather than a ticket.
        user.co = 5;
        View dice = openDice(0);
        placeDice(dice, 6); // the first stake: 10 coins
        // ShadowDialog gives the last dialog created, so the checks pass over any earlier one and
        // wait for a showing dialog with its positive button visible.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() // not the loading one
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected message is the resource text with its costType placeholder replaced by the
        // amount type Util returns for "2", the same text the app shows.
        assertEquals(context.getString(R.string.diceTicketGatewayMessage).replaceAll("costType", Util.getAmountType(context, "2")), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button opens the deposit page in a SiteWebView; the balance stays at 5 and
        // drawOf finds no d1 draw for this user.
        assertTrue(screen() instanceof SiteWebView);
        assertEquals("/amount/list/", screen().getArguments().getString("url"));
        assertEquals(5, user.co, 0);
        assertEquals(null, drawOf("d1", user));
    }

    @Test
    public void history() throws Exception {
        User user = signIn("dice-history@example.com");
        user.co = 1000;
        View dice = openDice(0);
        placeDice(dice, 4);
        waitForTicket(dice, "d1", user, R.id.dtc);
        GamePage.Draw draw = drawOf("d1", user);
        // The draw is passed before the history opens, so it is listed as a past draw.
        GamePage.pass(GamePage.DICE_TIME);

        dice.findViewById(R.id.hi).performClick(); // past draws
        waitFor(() -> screen() instanceof DiceListTab && screen().getView() != null);
        DiceListTab tab = screen();
        // The tab holds two child lists, past draws and the user's tickets, and both must exist
        // before either is read.
        waitFor(() -> tab.getChildFragmentManager().getFragments().size() == 2);
        View draws = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DiceList).findFirst().get().getView();
        waitFor(() -> count(draws, R.id.li) > 0);
        View shown = item(draws.findViewById(R.id.li), 0);
        assertEquals("#" + draw.code, text(shown, R.id.dc));
        // Dice 1 shows two children for its drawn keys, where Dice 2 above shows four.
        assertEquals(2, ((ViewGroup) shown.findViewById(R.id.ke)).getChildCount());
        assertSecure("dice.jsp 5");

        ((TabLayout) tab.getView().findViewById(R.id.tl)).getTabAt(1).select(); // my tickets
        View tickets = tab.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DiceTicketList).findFirst().get().getView();
        waitFor(() -> count(tickets, R.id.li) > 0);
        View mine = item(tickets.findViewById(R.id.li), 0);
        assertEquals("Dice 1", text(mine, R.id.ty));
        assertEquals("#" + draw.code, text(mine, R.id.dc));
        // One ticket was placed, so exactly one ticket row sits under this draw.
        assertEquals(1, count(mine, R.id.li));
        assertEquals("#" + ticketOf(draw, user).code, text(item(mine.findViewById(R.id.li), 0), R.id.dtc));
        assertSecure("dice.jsp 4");
    }
}
