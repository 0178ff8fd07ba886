package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.User;
import standin.VirtualPage;

/**
 * The virtual soccer screens against the stand-in: waiting with the clock running, the screen shown, texts and dialogs.
 */
public abstract class VirtualAppTest extends AppTest {
    /** Runs the main looper, moving its clock on, until the condition holds; fails after about ten seconds. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds, each moving the looper clock 50 ms and sleeping 50 ms: about 10 seconds of
        // both posted delays and real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // One last check, so the assertion passes if the condition came true in the final round.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    /**
     * Null when no fragment has that tag.
     */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static CustomGridView rows(View parent) {
        return parent.findViewById(R.id.li);
    }

    /** The app opened on a screen as a tapped notification opens it (in, with the id da), once its rows show. */
    static MainActivity open(String in, String da, Class<? extends Fragment> type) throws Exception {
        // "in" picks the screen and "da" the id it opens; for example, open("15", "201", ...)
        // shows game 201's form.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", in).putExtra("da", da);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for drawn rows, not just the view, because the screen fills its list only after
        // loading.
        settle(() -> type.isInstance(screen(activity)) && screen(activity).getView() != null && rows(screen(activity).getView()).getChildCount() > 0);
        return activity;
    }

    /** The latest alert once it shows the message. */
    static AlertDialog alert(String message) throws Exception {
        // The message view is checked for null before the cast, so an alert without one keeps the
        // wait going instead of throwing.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static VirtualPage.Ticket ticketOf(User user) {
        VirtualPage.Ticket found = null;
        // When the user has several tickets, the last one met in iteration is returned.
        for (VirtualPage.Ticket ticket : VirtualPage.tickets.values()) if (ticket.uc.equals(user.uc)) found = ticket;
        // Fails the test when the user has no ticket at all.
        assertTrue("no ticket", found != null);
        return found;
    }
}
