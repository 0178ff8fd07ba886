/*
 * Robolectric tests for the sport ticket screen. Each test opens MainActivity with an intent whose
 * "in" extra is "9" and whose "da" extra is a ticket id. Users and tickets are set up through
 * signIn and JackpotPage before the activity is built, so the screen's first load already sees
 * them. A test then clicks a screen button, confirms the AlertDialog found by its message text,
 * and waits with settle until the view or the JackpotPage record changes. Afterwards it checks the
 * request names, such as "form.jsp 5", with assertSecure. The last test pauses and resumes the
 * activity while an activation answer is still pending.
 */
package com.rensabex.xwin.jackpot;

import static com.rensabex.xwin.jackpot.SportGameJackpotTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportTicket;
import com.rensabex.xwin.sport.SportTicketListDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.JackpotPage;
import standin.User;

public class SportTicketTest extends JackpotAppTest {
    @Test
    public void aRunningTicketShowsLiveScoresAndMyTicketsOfTheGame() throws Exception {
        User user = signIn("live@example.com");
        // The same user gets two tickets on game 102, so the ticket list opened later through
        // bu_tl must hold exactly two rows.
        JackpotPage.Ticket ticket = JackpotPage.addTicket(user, "102", "425", "1");
        JackpotPage.addTicket(user, "102", "111", "2");
        MainActivity activity = openTicket(ticket.tid);
        View screen = screen(activity).getView();
        // The game label is "J" followed by the game id, so game "102" reads "J102".
        assertEquals("J102", text(screen, R.id.nap_co));
        assertEquals("#" + ticket.tc, text(screen, R.id.tc));
        assertEquals(context.getString(R.string.active), text(screen, R.id.st));

        CustomGridView rows = screen.findViewById(R.id.li);
        // The score fields of the second row are asserted only once that row shows the minute
        // "60'".
        settle(() -> text(rows.getChildAt(1), R.id.mi).equals("60'"));
        assertEquals("1", text(rows.getChildAt(1), R.id.sc_p0_t1));
        assertEquals("1", text(rows.getChildAt(1), R.id.sc_p0_t2));
        settle(() -> text(screen, R.id.lsc).equals("2"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lscp).getVisibility());

        settle(() -> screen.findViewById(R.id.bu_tl).getVisibility() == View.VISIBLE);
        // The earlier "form.jsp 2" entry is dropped here, so the check at the end of the test
        // refers to a request sent after the list button is clicked.
        server.secure.remove("form.jsp 2");
        screen.findViewById(R.id.bu_tl).performClick();
        // The condition needs both the fragment tagged SportTicketListDialogFragment and a grid
        // holding two children, one for each ticket of the user.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("SportTicketListDialogFragment") != null
                && ((CustomGridView) activity.getSupportFragmentManager().findFragmentByTag("SportTicketListDialogFragment").getView().findViewById(R.id.li)).getChildCount() == 2);
        SportTicketListDialogFragment mine = (SportTicketListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SportTicketListDialogFragment");
        assertEquals("#" + ticket.tc, text(((CustomGridView) mine.getView().findViewById(R.id.li)).getChildAt(0), R.id.co));
        assertSecure("form.jsp 10");
        assertSecure("form.jsp 2");
    }

    @Test
    public void anInactiveTicketIsActivatedThenDeleted() throws Exception {
        User user = signIn("activate@example.com");
        // The balance starts at 100. Activation takes it to 80, a cost of 20, and deleting the
        // ticket brings it back to 100.
        user.co = 100;
        JackpotPage.Ticket ticket = JackpotPage.addTicket(user, "101", "544", "2");
        MainActivity activity = openTicket(ticket.tid);
        View screen = screen(activity).getView();
        assertEquals(context.getString(R.string.inactive), text(screen, R.id.st));

        screen.findViewById(R.id.bu_ac).performClick();
        // The static dialog helper finds the confirmation by its message text. Its positive button
        // sends the activation.
        dialog(context.getString(R.string.sport_ticket_activeMessage1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> text(screen(activity).getView(), R.id.st).equals(context.getString(R.string.active)));
        // The JackpotPage record switches to "1" together with the screen's active label.
        assertEquals("1", ticket.st);
        assertEquals(80, user.co, 0.001);
        assertSecure("game.jsp 2");
        assertSecure("form.jsp 5");
        assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.bu_ac).getVisibility());

        screen(activity).getView().findViewById(R.id.bu_de).performClick();
        dialog(context.getString(R.string.sport_ticket_deleteMessage1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving the SportTicket screen is the only sign the test waits for that the delete has
        // finished.
        settle(() -> !(screen(activity) instanceof SportTicket));
        assertFalse(JackpotPage.tickets.containsKey(ticket.tid));
        assertEquals(100, user.co, 0.001);
        assertSecure("form.jsp 7");
    }

    @Test
    public void editOpensTheGamePageOfAnOpenTicket() throws Exception {
        User user = signIn("editticket@example.com");
        JackpotPage.Ticket ticket = JackpotPage.addTicket(user, "101", "444", "1");
        MainActivity activity = openTicket(ticket.tid);
        // Created with "1" as its last argument, like the running ticket above, this ticket shows
        // no activate button.
        assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.bu_ac).getVisibility());
        screen(activity).getView().findViewById(R.id.bu_ed).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        // The edit button opens SiteWebView on the site's game path, with the ticket id passed as
        // the tid query parameter.
        assertEquals("/sport/game/?tid=" + ticket.tid, screen(activity).getArguments().getString("url"));
    }

    @Test
    public void anActivationSentAsTheAppIsLeftShowsTheTicketActiveOnReturn() throws Exception {
        User user = signIn("activate-away@example.com");
        user.co = 100;
        JackpotPage.Ticket ticket = JackpotPage.addTicket(user, "101", "544", "2");
        // This intent is the same as the one openTicket builds. It is built here so the test keeps
        // the controller for the pause and resume below.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "9").putExtra("da", ticket.tid);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        settle(() -> screen(activity) instanceof SportTicket && screen(activity).getView() != null
                && ((CustomGridView) screen(activity).getView().findViewById(R.id.li)).getChildCount() > 0);

        screen(activity).getView().findViewById(R.id.bu_ac).performClick();
        AlertDialog confirm = dialog(context.getString(R.string.sport_ticket_activeMessage1));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // one task at a time until the loading dialog is up and the activation sent, so that its answer waits
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == confirm; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // This polls the JackpotPage record for at most 200 times 50 ms, which is 10 seconds,
        // until the activation has reached it.
        for (int i = 0; i < 200 && !ticket.st.equals("1"); i++) Thread.sleep(50);
        Thread.sleep(300); // the answer is on its way back
        // The activity is stopped and restarted while the answer is pending. The final condition
        // then needs the active label and a dialog that is no longer showing, so the answer must
        // still be applied after the return.
        controller.pause().stop();
        controller.start().resume();
        settle(() -> text(screen(activity).getView(), R.id.st).equals(context.getString(R.string.active)) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds MainActivity for the ticket and waits until a SportTicket screen has a view whose
     * grid holds at least one row. It then asserts that the screen received a "tid" argument.
     */
    static MainActivity openTicket(String tid) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "9").putExtra("da", tid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(() -> screen(activity) instanceof SportTicket && screen(activity).getView() != null
                && ((CustomGridView) screen(activity).getView().findViewById(R.id.li)).getChildCount() > 0);
        assertTrue(screen(activity).getArguments().containsKey("tid"));
        return activity;
    }

    /**
     * The id must name a TextView inside parent. Otherwise the cast fails, or the call throws on a
     * missing view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
