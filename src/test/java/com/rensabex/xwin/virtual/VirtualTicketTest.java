/*
 * Tests the single ticket screen, opened with the in extra "17" and a ticket id. It covers the
 * live scores of a running ticket, activating and then deleting an inactive ticket, and editing
 * the picks. After each action the user's balance co and the Ticket fields kept by VirtualPage are
 * read, to show what the server side recorded.
 */
package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;


import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Test;

import standin.User;
import standin.VirtualPage;

public class VirtualTicketTest extends VirtualAppTest {
    @Test
    public void aRunningTicketShowsLiveScores() throws Exception {
        User user = signIn("vlive@example.com");
        VirtualPage.Ticket ticket = VirtualPage.addTicket(user, "202", "425", "1");
        MainActivity activity = open("17", ticket.tid, VirtualTicket.class);
        View screen = screen(activity).getView();
        // The game is shown as "V" followed by its id, 202.
        assertEquals("V202", text(screen, R.id.nap_co));
        assertEquals("#" + ticket.tc, text(screen, R.id.tc));
        assertEquals(context.getString(R.string.active), text(screen, R.id.st));
        assertSecure("virtual_soccer.jsp 2");
        assertSecure("virtual_soccer_form.jsp 8");

        // Row 1 holds the running match. The test waits for minute 60' before reading its 1 and 1
        // scores, then waits for lsc to read "2".
        settle(() -> text(rows(screen).getChildAt(1), R.id.mi).equals("60'"));
        assertEquals("1", text(rows(screen).getChildAt(1), R.id.sc_p0_t1));
        assertEquals("1", text(rows(screen).getChildAt(1), R.id.sc_p0_t2));
        settle(() -> text(screen, R.id.lsc).equals("2"));
    }

    @Test
    public void anInactiveTicketIsActivatedThenDeleted() throws Exception {
        User user = signIn("vactivate@example.com");
        user.co = 100;
        // Added with "2", the ticket starts inactive, which the next assertion checks.
        VirtualPage.Ticket ticket = VirtualPage.addTicket(user, "201", "544", "2");
        MainActivity activity = open("17", ticket.tid, VirtualTicket.class);
        assertEquals(context.getString(R.string.inactive), text(screen(activity).getView(), R.id.st));

        screen(activity).getView().findViewById(R.id.bu_ac).performClick();
        alert(context.getString(R.string.sport_ticket_activeMessage1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> text(screen(activity).getView(), R.id.st).equals(context.getString(R.string.active)));
        assertEquals("1", ticket.st);
        // Activation costs 20: the balance goes from 100 to 80 and st becomes "1".
        assertEquals(80, user.co, 0.001);
        assertSecure("virtual_soccer_form.jsp 6");

        screen(activity).getView().findViewById(R.id.bu_de).performClick();
        alert(context.getString(R.string.sport_ticket_deleteMessage1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> !(screen(activity) instanceof VirtualTicket));
        assertFalse(VirtualPage.tickets.containsKey(ticket.tid));
        // Deleting hands the 20 back: the balance returns to 100 and the ticket is gone from
        // VirtualPage.tickets.
        assertEquals(100, user.co, 0.001);
        assertSecure("virtual_soccer_form.jsp 7");
    }

    @Test
    public void editOpensTheFormOfTheTicketAndSavesTheNewPicks() throws Exception {
        User user = signIn("vedit@example.com");
        user.co = 100;
        VirtualPage.Ticket ticket = VirtualPage.addTicket(user, "201", "444", "1");
        MainActivity activity = open("17", ticket.tid, VirtualTicket.class);
        screen(activity).getView().findViewById(R.id.bu_ed).performClick();
        // The edit button opens the jackpot form in edit mode. The settle recognises it by the
        // button's edit text, and the tid argument is checked next.
        settle(() -> screen(activity) instanceof VirtualGameJackpot && screen(activity).getView() != null
                && rows(screen(activity).getView()).getChildCount() == 3 && text(screen(activity).getView(), R.id.bu).equals(context.getString(R.string.edit)));
        assertEquals(ticket.tid, screen(activity).getArguments().getString("tid"));

        rows(screen(activity).getView()).getChildAt(0).findViewById(R.id.ph3).performClick();
        // Tapping ph3 in the first row sets the amount field to 20.
        assertEquals("20", text(screen(activity).getView(), R.id.am_co));
        screen(activity).getView().findViewById(R.id.bu).performClick();
        alert(context.getString(R.string.sport_ticket_successMessage));
        assertEquals("544", ticket.ph);
        assertEquals(20, ticket.am, 0.001);
        // The saved ticket has picks "544" and amount 20. The balance drops from 100 to 90, which
        // is 10 less than the new amount.
        assertEquals(90, user.co, 0.001);
    }
}
