package com.rensabex.xwin.jackpot;

import static com.rensabex.xwin.jackpot.SportTicketTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportRewardList;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import standin.JackpotPage;
import standin.User;

/**
 * Follows one finished game from its reward rows to the tickets behind a reward, and from there to
 * the ticket page.
 */
public class SportRewardListTest extends JackpotAppTest {
    @Test
    public void theRewardsOfAFinishedGameLeadToItsWinnersAndTheirTickets() throws Exception {
        JackpotPage.tickets.values().removeIf(ticket -> ticket.gid.equals("103")); // other tests' tickets would share its reward
        User winner = signIn("winner@example.com");
        winner.un = "winner";
        JackpotPage.Ticket won = JackpotPage.addTicket(winner, "103", "421", "1");
        User runnerUp = signIn("second@example.com");
        JackpotPage.addTicket(runnerUp, "103", "424", "1");
        MainActivity activity = SportGameJackpotTest.openGame("103");

        screen(activity).getView().findViewById(R.id.bu_re).performClick();
        // Waits until the dialog, its child list and both reward rows exist, because reading rows
        // any earlier finds an empty grid.
        settle(() -> dialog(activity, "SportRewardListDialogFragment") != null && rewards(activity) != null
                && ((CustomGridView) rewards(activity).getView().findViewById(R.id.li)).getChildCount() == 2);
        // Row 0 is the winner's reward: the ticket list it opens holds only the winner's single
        // ticket.
        View first = ((CustomGridView) rewards(activity).getView().findViewById(R.id.li)).getChildAt(0);
        assertEquals("3", text(first, R.id.sc));
        assertEquals("1,000", text(first, R.id.ea_co));

        first.findViewById(R.id.vip).performClick();
        settle(() -> dialog(activity, "SportAllTicketListDialogFragment") != null
                && ((CustomGridView) dialog(activity, "SportAllTicketListDialogFragment").getView().findViewById(R.id.li)).getChildCount() == 1);
        View ticket = ((CustomGridView) dialog(activity, "SportAllTicketListDialogFragment").getView().findViewById(R.id.li)).getChildAt(0);
        assertEquals("winner", text(ticket, R.id.una));
        assertEquals("#" + won.tc, text(ticket, R.id.co));
        assertEquals("3/3", text(ticket, R.id.sc));

        ticket.findViewById(R.id.co).performClick();
        settle(() -> dialog(activity, "SportTicketDialogFragment") != null
                && dialog(activity, "SportTicketDialogFragment").getChildFragmentManager().findFragmentById(R.id.fl) instanceof SiteWebView);
        // The ticket page is a SiteWebView whose url carries the winning tid and di=1.
        assertEquals("/sport/ticket/?tid=" + won.tid + "&di=1",
                dialog(activity, "SportTicketDialogFragment").getChildFragmentManager().findFragmentById(R.id.fl).getArguments().getString("url"));
    }

    static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns null until the dialog has a view, so settle conditions can poll it before it exists.
     */
    static SportRewardList rewards(MainActivity activity) {
        DialogFragment dialog = dialog(activity, "SportRewardListDialogFragment");
        return dialog == null || dialog.getView() == null ? null : (SportRewardList) dialog.getChildFragmentManager().findFragmentById(R.id.fl);
    }
}
