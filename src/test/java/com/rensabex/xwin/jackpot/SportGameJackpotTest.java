package com.rensabex.xwin.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportGameJackpot;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        assertEquals("20", text(activity, R.id.am_co));
        assertEquals("Submit", text(activity, R.id.bu));

        screen(activity).getView().findViewById(R.id.bu).performClick();
        AlertDialog dialog = dialog(context.getString(R.string.sport_ticket_successMessage));
        JackpotPage.Ticket ticket = ticketOf(user);
        assertEquals("425", ticket.ph);
        assertEquals("1", ticket.st);
        assertEquals(480, user.co, 0.001);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        assertEquals("/sport/ticket/list/", screen(activity).getArguments().getString("url"));
    }

    static MainActivity openGame(String gid) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "7").putExtra("da", gid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(() -> screen(activity) instanceof SportGameJackpot && screen(activity).getView() != null
                && ((CustomGridView) screen(activity).getView().findViewById(R.id.li)).getChildCount() > 0);
        return activity;
    }

    static CustomGridView rows(MainActivity activity) {
        return screen(activity).getView().findViewById(R.id.li);
    }

    static void pick(CustomGridView rows, int row, int option) {
        rows.getChildAt(row).findViewById(option).performClick();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
    }

    /** The latest dialog once it shows the message. */
    static AlertDialog dialog(String message) throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static JackpotPage.Ticket ticketOf(User user) {
        JackpotPage.Ticket found = null;
        for (JackpotPage.Ticket ticket : JackpotPage.tickets.values()) if (ticket.uc.equals(user.uc)) found = ticket;
        assertTrue("no ticket", found != null);
        return found;
    }
}
