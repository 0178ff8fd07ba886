package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;

import standin.VirtualPage;
import standin.User;

public class VirtualGameJackpotTest extends VirtualAppTest {
    @Test
    public void picksAreSubmittedAndPaidFromTheBalanceThenListed() throws Exception {
        User user = signIn("vbet@example.com");
        user.co = 500;
        MainActivity activity = open("15", "201", VirtualGameJackpot.class);
        View form = screen(activity).getView();
        // Each row's digit in ph sums its picks, with ph1 as 4, ph2 as 2 and ph3 as 1. These
        // clicks give 4, 2 and 4+1=5, hence "425".
        rows(form).getChildAt(0).findViewById(R.id.ph1).performClick();
        rows(form).getChildAt(1).findViewById(R.id.ph2).performClick();
        rows(form).getChildAt(2).findViewById(R.id.ph1).performClick();
        rows(form).getChildAt(2).findViewById(R.id.ph3).performClick();
        // With one row holding two picks, the cost is 20, the same as in the edit test.
        assertEquals("20", text(form, R.id.am_co));

        form.findViewById(R.id.bu).performClick();
        AlertDialog success = alert(context.getString(R.string.sport_ticket_successMessage));
        VirtualPage.Ticket ticket = ticketOf(user);
        assertEquals("425", ticket.ph);
        assertEquals("1", ticket.st);
        // Paid from the balance: 500 - 20 = 480.
        assertEquals(480, user.co, 0.001);

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the user's virtual ticket list shows; it has only the upcoming tab because the
        // ticket is upcoming.
        settle(() -> screen(activity) instanceof VirtualTicketListTab && ((TabLayout) screen(activity).getView().findViewById(R.id.tl)).getTabCount() == 1);
        assertEquals(context.getString(R.string.upcoming), ((TabLayout) screen(activity).getView().findViewById(R.id.tl)).getTabAt(0).getText().toString());
    }

    @Test
    public void withoutCoinsTheTicketIsSavedInactive() throws Exception {
        User user = signIn("vsave@example.com");
        MainActivity activity = open("15", "201", VirtualGameJackpot.class);
        for (int row = 0; row < 3; row++) rows(screen(activity).getView()).getChildAt(row).findViewById(R.id.ph2).performClick();
        screen(activity).getView().findViewById(R.id.bu).performClick();
        // The message's "costType" is replaced with the name of amount type "2". The neutral
        // button saves the ticket without paying.
        alert(context.getString(R.string.sport_ticket_gatewayMessage).replaceAll("costType", Util.getAmountType(context, "2")))
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(() -> screen(activity) instanceof VirtualTicketListTab);
        assertEquals("222", ticketOf(user).ph);
        // Saved in state "2", shown elsewhere as inactive, with the empty balance left at 0.
        assertEquals("2", ticketOf(user).st);
        assertEquals(0, user.co, 0.001);
    }

    @Test
    public void missingPicksAreRefusedAndRandomPickFillsEveryRow() throws Exception {
        User user = signIn("vrandom@example.com");
        MainActivity activity = open("15", "201", VirtualGameJackpot.class);
        screen(activity).getView().findViewById(R.id.bu).performClick();
        settle(() -> dialog(activity, "VirtualGameErrorDialogFragment") != null);
        assertEquals("1", dialog(activity, "VirtualGameErrorDialogFragment").getArguments().getString("ty"));
        assertEquals(0, VirtualPage.tickets.values().stream().filter(t -> t.uc.equals(user.uc)).count());

        screen(activity).getView().findViewById(R.id.rs).performClick();
        alert(context.getString(R.string.randomSelectionMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the random picks get drawn into the rows before they are read back.
        shadowOf(getMainLooper()).idle();
        // Whatever the random picks are, the shown cost must equal Util's amount for the picks
        // read back from the rows.
        String ph = Util.getPhotocol(rows(screen(activity).getView()), "#79b93f");
        assertEquals(3, Util.getRowCount(ph));
        assertEquals(Util.format(Double.parseDouble(Util.getAmount(ph, false, 10))), text(screen(activity).getView(), R.id.am_co));
    }
}
