/*
 * Robolectric tests fill in a sport jackpot ticket on the SportGameJackpot screen and check the
 * stored JackpotPage ticket and the user's balance. openGame starts MainActivity with an intent
 * naming the game and keeps its controller in a static field for leaveAndComeBack. rows, pick and
 * text read and click inside the screen's row grid. In ticket.ph each row is one digit that sums
 * its picks, with ph1 as 4, ph2 as 2 and ph3 as 1, as the asserted 425, 444, 222 and 544 show. The
 * tests cover payment from the balance, a submit while the app is left, and a ticket that waits
 * for coins in state "2" and is then edited or paid through the deposit page. They also cover a
 * submit with missing picks, random picks and clearing.
 */
package com.rensabex.xwin.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportGameJackpot;
import com.rensabex.xwin.sport.SportGameJackpotInfo;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.JackpotPage;
import standin.User;

public class SportGameJackpotTest extends JackpotAppTest {
    @Test
    public void picksAreSubmittedAndPaidFromTheBalance() throws Exception {
        User user = signIn("bet@example.com");
        user.co = 500;
        MainActivity activity = openGame("101");
        CustomGridView rows = rows(activity);
        pick(rows, 0, R.id.ph1);
        pick(rows, 1, R.id.ph2);
        pick(rows, 2, R.id.ph1);
        pick(rows, 2, R.id.ph3);
        // With one row holding two picks the amount is 20, and the button reads "Submit" before
        // sending.
        assertEquals("20", text(activity, R.id.am_co));
        assertEquals("Submit", text(activity, R.id.bu));

        screen(activity).getView().findViewById(R.id.bu).performClick();
        AlertDialog dialog = dialog(context.getString(R.string.sport_ticket_successMessage));
        JackpotPage.Ticket ticket = ticketOf(user);
        // Row 0 ph1 gives 4, row 1 ph2 gives 2, and row 2 with ph1 and ph3 gives 5.
        assertEquals("425", ticket.ph);
        assertEquals("1", ticket.st);
        // 500 − 20 = 480; a ticket paid from the balance is in state "1".
        assertEquals(480, user.co, 0.001);
        assertSecure("game.jsp 2");
        assertSecure("form.jsp 1");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog opens the ticket list page.
        settle(() -> screen(activity) instanceof SiteWebView);
        assertEquals("/sport/ticket/list/", screen(activity).getArguments().getString("url"));
    }

    @Test
    public void aTicketSubmittedAsTheAppIsLeftIsConfirmedOnReturn() throws Exception {
        User user = signIn("bet-away@example.com");
        user.co = 500;
        MainActivity activity = openGame("101");
        for (int row = 0; row < 3; row++) pick(rows(activity), row, R.id.ph1);
        // Dropping the label from server.secure makes runUntilTheServerHas wait for this submit's
        // own entry, so the app is left while the submit is in flight.
        server.secure.remove("form.jsp 1");
        screen(activity).getView().findViewById(R.id.bu).performClick();
        runUntilTheServerHas("form.jsp 1");
        leaveAndComeBack(controller);
        // The success dialog must still appear after the return, with the ticket in state "1".
        dialog(context.getString(R.string.sport_ticket_successMessage));
        assertEquals("1", ticketOf(user).st);
    }

    @Test
    public void withoutCoinsTheTicketWaitsAndCanBeEdited() throws Exception {
        User user = signIn("edit@example.com");
        // No balance is set for this user, so submitting leads to the gateway dialog instead of
        // payment.
        MainActivity activity = openGame("101");
        for (int row = 0; row < 3; row++) pick(rows(activity), row, R.id.ph1);
        screen(activity).getView().findViewById(R.id.bu).performClick();
        AlertDialog gateway = dialog(context.getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(context, "2")));
        JackpotPage.Ticket ticket = ticketOf(user);
        // The ticket is stored anyway, in state "2", with every row on ph1.
        assertEquals("2", ticket.st);
        assertEquals("444", ticket.ph);

        // The negative button keeps the ticket and turns the submit button into edit.
        gateway.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> text(activity, R.id.bu).equals(context.getString(R.string.edit)));
        // Adding ph3 to row 0 changes its digit from 4 to 5 and makes the amount 20.
        pick(rows(activity), 0, R.id.ph3);
        assertEquals("20", text(activity, R.id.am_co));
        screen(activity).getView().findViewById(R.id.bu).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        assertEquals("/sport/ticket/list/", screen(activity).getArguments().getString("url"));
        // The edited ticket holds 544 and amount 20, and is still waiting in state "2".
        assertEquals("544", ticket.ph);
        assertSecure("form.jsp 3");
        assertEquals(20, ticket.am, 0.001);
        assertEquals("2", ticket.st);
    }

    @Test
    public void withoutCoinsTheTicketCanBePaidOnTheDepositPage() throws Exception {
        User user = signIn("deposit@example.com");
        MainActivity activity = openGame("101");
        for (int row = 0; row < 3; row++) pick(rows(activity), row, R.id.ph2);
        screen(activity).getView().findViewById(R.id.bu).performClick();
        // The positive button leads to the deposit page, while the ticket 222 waits in state "2".
        dialog(context.getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(context, "2")))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        assertEquals("/amount/list/", screen(activity).getArguments().getString("url"));
        assertEquals("222", ticketOf(user).ph);
        assertEquals("2", ticketOf(user).st);
    }

    @Test
    public void missingPicksAreRefusedRandomPickFillsEveryRowAndClearEmptiesThem() throws Exception {
        signIn("random@example.com");
        MainActivity activity = openGame("101");
        screen(activity).getView().findViewById(R.id.bu).performClick();
        // Submitting with no picks shows the error dialog fragment with ty "1", and the info pager
        // stays on page 0.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("SportGameErrorDialogFragment") != null);
        assertEquals("1", activity.getSupportFragmentManager().findFragmentByTag("SportGameErrorDialogFragment").getArguments().getString("ty"));
        ViewPager info = screen(activity).getView().findViewById(R.id.ga_in_vp);
        assertEquals(0, info.getCurrentItem());
        SportGameJackpotInfo first = (SportGameJackpotInfo) screen(activity).getChildFragmentManager().getFragments().get(0);
        assertEquals("Select Host win / Draw / Guest win.", ((TextView) first.getView().findViewById(R.id.te2)).getText().toString());

        screen(activity).getView().findViewById(R.id.rs).performClick();
        dialog(context.getString(R.string.randomSelectionMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the random picks fill the rows before they are read.
        shadowOf(getMainLooper()).idle();
        String ph = Util.getPhotocol(rows(activity), "#FFCC00");
        assertEquals(3, Util.getRowCount(ph));
        // The shown amount is the one Util.getAmount gives for the picks, formatted as on screen,
        // and the pager then stands on page 4.
        assertEquals(Util.format(Double.parseDouble(Util.getAmount(ph, true, 10))), text(activity, R.id.am_co));
        assertEquals("Submit", text(activity, R.id.bu));
        assertEquals(4, info.getCurrentItem());

        screen(activity).getView().findViewById(R.id.cs).performClick();
        dialog(context.getString(R.string.clearSelectionMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing empties every row, sets the amount to "0" and returns the pager to page 0.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, Util.getRowCount(Util.getPhotocol(rows(activity), "#FFCC00")));
        assertEquals("0", text(activity, R.id.am_co));
        assertEquals(0, info.getCurrentItem());
    }

    /** The app that openGame started, to stop and start it again. */
    static ActivityController<MainActivity> controller;

    /**
     * Starts the app directly in game gid through the intent's extras and waits until the screen
     * has its first row. Each call overwrites controller, so only the app opened last can be left
     * and restored.
     */
    static MainActivity openGame(String gid) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "7").putExtra("da", gid);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        settle(() -> screen(activity) instanceof SportGameJackpot && screen(activity).getView() != null
                && ((CustomGridView) screen(activity).getView().findViewById(R.id.li)).getChildCount() > 0);
        return activity;
    }

    static CustomGridView rows(MainActivity activity) {
        return screen(activity).getView().findViewById(R.id.li);
    }

    /**
     * option is the id of a pick button inside the row, such as R.id.ph1.
     */
    static void pick(CustomGridView rows, int row, int option) {
        rows.getChildAt(row).findViewById(option).performClick();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
    }

    /** The latest dialog once it shows the message. */
    static AlertDialog dialog(String message) throws Exception {
        // The message must match exactly, so a loading dialog or an earlier dialog is passed over.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static JackpotPage.Ticket ticketOf(User user) {
        JackpotPage.Ticket found = null;
        // Keeps the last ticket of this user that the iteration over JackpotPage.tickets meets,
        // and fails with "no ticket" when there is none.
        for (JackpotPage.Ticket ticket : JackpotPage.tickets.values()) if (ticket.uc.equals(user.uc)) found = ticket;
        assertTrue("no ticket", found != null);
        return found;
    }
}
