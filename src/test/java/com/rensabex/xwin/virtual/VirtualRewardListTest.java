/*
 * Follows a finished game from the game list to its ticket, then to the rewards of that game, the
 * tickets behind one reward, and finally one of those tickets. Tickets for two users are created
 * through VirtualPage before the activity starts. The second sign-in leaves the second user as the
 * one using the app, so the winner's ticket is seen as another user's. The helpers return null
 * until the dialog they look for has a view, so settle can poll them.
 */
package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.User;
import standin.VirtualPage;

public class VirtualRewardListTest extends VirtualAppTest {
    @Test
    public void theRewardsOfAFinishedGameLeadToItsWinnersAndTheirTickets() throws Exception {
        // VirtualPage.tickets is static and shared by all tests. Tickets on game 203 left by other
        // tests are removed first, so the counts below see only the two tickets added here.
        VirtualPage.tickets.values().removeIf(ticket -> ticket.gid.equals("203"));
        User winner = signIn("vwinner@example.com");
        // Set after sign-in so that the winner's row in the ticket dialog shows this name.
        winner.un = "vwinner";
        VirtualPage.Ticket won = VirtualPage.addTicket(winner, "203", "421", "1");
        User me = signIn("vsecond@example.com");
        VirtualPage.addTicket(me, "203", "424", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.qme_vi_ga_ja).performClick();
        settle(() -> ((CustomGridView) activity.findViewById(R.id.li2)).getChildCount() > 0);
        ((CustomGridView) activity.findViewById(R.id.li2)).getChildAt(0).findViewById(R.id.vi).performClick();
        // Waits for the ticket screen with its three rows. The gid argument then proves the tapped
        // row opened game 203.
        settle(() -> screen(activity) instanceof VirtualTicket && screen(activity).getView() != null && rows(screen(activity).getView()).getChildCount() == 3);
        assertEquals("203", screen(activity).getArguments().getString("gid"));

        screen(activity).getView().findViewById(R.id.bu_re).performClick();
        // Two reward rows are expected. The first shows score 3 and the earning 1,000, written
        // with a grouping comma.
        settle(() -> rewards(activity) != null && rows(rewards(activity).getView()).getChildCount() == 2);
        View first = rows(rewards(activity).getView()).getChildAt(0);
        assertEquals("3", text(first, R.id.sc));
        assertEquals("1,000", text(first, R.id.ea_co));

        first.findViewById(R.id.vip).performClick();
        // Only one row is expected, although game 203 holds two tickets. The dialog therefore
        // lists only the tickets of the reward that was tapped.
        settle(() -> dialog(activity, "VirtualAllTicketListDialogFragment") != null && dialog(activity, "VirtualAllTicketListDialogFragment").getView() != null
                && rows(dialog(activity, "VirtualAllTicketListDialogFragment").getView()).getChildCount() == 1);
        View ticket = rows(dialog(activity, "VirtualAllTicketListDialogFragment").getView()).getChildAt(0);
        assertEquals("vwinner", text(ticket, R.id.una));
        assertEquals("#" + won.tc, text(ticket, R.id.co));
        assertEquals("3/3", text(ticket, R.id.sc));
        assertSecure("virtual_soccer.jsp 5");

        ticket.findViewById(R.id.co).performClick();
        settle(() -> shown(activity) != null && shown(activity).getView() != null && text(shown(activity).getView(), R.id.tc).equals("#" + won.tc));
        // Opened from this list, the ticket gets "1" as its di argument and shows no edit button.
        assertEquals("1", shown(activity).getArguments().getString("di"));
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.bu_ed).getVisibility());
    }

    static VirtualRewardList rewards(MainActivity activity) {
        VirtualRewardListDialogFragment dialog = (VirtualRewardListDialogFragment) dialog(activity, "VirtualRewardListDialogFragment");
        // Casts the tagged dialog before any null check. Returns null until that dialog has a
        // view.
        return dialog == null || dialog.getView() == null ? null : (VirtualRewardList) dialog.getChildFragmentManager().findFragmentById(R.id.fl);
    }

    /** The ticket shown in the ticket dialog. */
    static VirtualTicket shown(MainActivity activity) {
        VirtualTicketDialogFragment dialog = (VirtualTicketDialogFragment) dialog(activity, "VirtualTicketDialogFragment");
        return dialog == null || dialog.getView() == null ? null : (VirtualTicket) dialog.getChildFragmentManager().findFragmentById(R.id.fl);
    }
}
