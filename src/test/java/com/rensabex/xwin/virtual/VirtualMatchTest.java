/*
 * Opens a match from the jackpot game screen and checks the match dialog and the two fragments
 * nested in it, the league table and the head-to-head list. The static helpers walk the fragment
 * tree from the activity downward. Each helper returns null until its parent has a view, so the
 * settle conditions can call them again and again while the screens load. A condition therefore
 * reads false, rather than throwing, until the data it checks is on screen.
 */
package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

public class VirtualMatchTest extends VirtualAppTest {
    @Test
    public void aMatchShowsItsOddsLeagueTableAndHeadToHead() throws Exception {
        signIn("vmatch@example.com");
        MainActivity activity = open("15", "201", VirtualGameJackpot.class);
        rows(screen(activity).getView()).getChildAt(0).findViewById(R.id.in).performClick();
        // All three null checks come before the text read, so the condition stays false until the
        // match view exists and shows the home name.
        settle(() -> match(activity) != null && match(activity).getView() != null && text(match(activity).getView(), R.id.ho).equals("Lions"));
        View match = match(activity).getView();
        assertEquals("Tigers", text(match, R.id.gu));
        // Lions 0 points, Tigers 6: the odds the stand-in computes from the table
        assertEquals("10.67", text(match, R.id.ra1));
        assertEquals("1.52", text(match, R.id.ra3));
        assertSecure("virtual_soccer.jsp 6");

        // Six league rows are expected. The top row must carry the same 6 points the odds above
        // are computed from.
        settle(() -> league(activity) != null && ((CustomGridView) league(activity).getView().findViewById(R.id.li)).getChildCount() == 6);
        View top = ((CustomGridView) league(activity).getView().findViewById(R.id.li)).getChildAt(0);
        assertEquals("Tigers", text(top, R.id.tna));
        assertEquals("6", text(top, R.id.po));

        settle(() -> h2h(activity) != null && ((CustomGridView) h2h(activity).getView().findViewById(R.id.li1)).getChildCount() == 1);
        View met = ((CustomGridView) h2h(activity).getView().findViewById(R.id.li1)).getChildAt(0);
        assertEquals("Tigers", text(met, R.id.ho));
        assertEquals("1", text(met, R.id.hos));
        assertEquals("0", text(met, R.id.gus));
        // Only the shape of the date is checked (four digits, two, two), so the test holds for
        // whatever day the meeting is stored with.
        assertTrue(text(met, R.id.da).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    static VirtualMatch match(MainActivity activity) {
        // Finds the dialog by its tag and takes the fragment in its R.id.fl container. Returns
        // null while the dialog is absent or has no view yet.
        DialogFragment dialog = dialog(activity, "VirtualMatchDialogFragment");
        return dialog == null || dialog.getView() == null ? null : (VirtualMatch) dialog.getChildFragmentManager().findFragmentById(R.id.fl);
    }

    static VirtualLeague league(MainActivity activity) {
        // Reads VirtualMatch's own child fragment manager, so this stays null until
        // match(activity) returns a VirtualMatch that has a view.
        VirtualMatch match = match(activity);
        return match == null || match.getView() == null ? null : (VirtualLeague) match.getChildFragmentManager().findFragmentById(R.id.le);
    }

    static VirtualH2H h2h(MainActivity activity) {
        // Same chain as league(), but takes the fragment in the R.id.h2h container.
        VirtualMatch match = match(activity);
        return match == null || match.getView() == null ? null : (VirtualH2H) match.getChildFragmentManager().findFragmentById(R.id.h2h);
    }
}
