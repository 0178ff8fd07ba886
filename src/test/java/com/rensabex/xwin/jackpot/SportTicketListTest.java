/*
 * A Robolectric test stores three tickets for one user in JackpotPage, opens the sport ticket list
 * from the main screen and checks the upcoming and finished tabs. It archives one finished ticket
 * and then all of them, and opens an upcoming ticket on the site. list and find search the
 * fragment tree for the SportTicketList of a state, given by its ty argument. rows returns that
 * list's grid, or an empty one when there is no list yet, so waiting conditions can poll before
 * the list exists.
 */
package com.rensabex.xwin.jackpot;

import static com.rensabex.xwin.jackpot.SportGameJackpotTest.dialog;
import static com.rensabex.xwin.jackpot.SportTicketTest.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportTicketList;
import com.rensabex.xwin.sport.SportTicketListTab;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.JackpotPage;
import standin.User;

public class SportTicketListTest extends JackpotAppTest {
    @Test
    public void myTicketsByStateAreListedArchivedAndOpened() throws Exception {
        User user = signIn("tickets@example.com");
        // The game 101 ticket becomes the one upcoming ticket, and both tickets of game 103 end up
        // in the finished list.
        JackpotPage.Ticket upcoming = JackpotPage.addTicket(user, "101", "444", "1");
        JackpotPage.Ticket finished = JackpotPage.addTicket(user, "103", "421", "1");
        JackpotPage.Ticket other = JackpotPage.addTicket(user, "103", "111", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.qme_sp_tl).performClick();
        settle(() -> screen(activity) instanceof SportTicketListTab && ((TabLayout) activity.findViewById(R.id.tl)).getTabCount() == 2);
        TabLayout states = activity.findViewById(R.id.tl);
        assertEquals(context.getString(R.string.upcoming), states.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.finished), states.getTabAt(1).getText().toString());
        // The upcoming tab's list has ty "0" and the finished tab's list has ty "2".
        settle(() -> rows(list(activity, "0")).getChildCount() == 1);
        assertEquals("#" + upcoming.tc, text(rows(list(activity, "0")).getChildAt(0), R.id.co));
        assertSecure("form.jsp 9");
        assertSecure("form.jsp 11");

        states.getTabAt(1).select();
        // Both the item count and the drawn rows are awaited, since getChildAt below needs a row
        // view.
        settle(() -> list(activity, "2") != null && rows(list(activity, "2")).getCount() == 2 && rows(list(activity, "2")).getChildCount() > 0);
        View first = rows(list(activity, "2")).getChildAt(0);
        assertEquals("#" + finished.tc, text(first, R.id.co));
        // The first finished ticket, 421, shows 3/3 in its sc view.
        assertEquals("3/3", text(first, R.id.sc));

        // arp archives this one ticket after confirmation; arp1 on the list then archives the
        // rest, while the upcoming ticket keeps ar "0".
        first.findViewById(R.id.arp).performClick();
        dialog(context.getString(R.string.archiveMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> finished.ar.equals("1"));
        list(activity, "2").getView().findViewById(R.id.arp1).performClick();
        dialog(context.getString(R.string.archiveAllMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> other.ar.equals("1"));
        assertEquals("0", upcoming.ar);
        assertSecure("form.jsp 2");
        assertSecure("form.jsp 12");
        assertSecure("form.jsp 13");

        rows(list(activity, "0")).getChildAt(0).findViewById(R.id.vip).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        // The ticket opens as a site page addressed by its tid, with ac=0.
        assertEquals("/sport/ticket/?tid=" + upcoming.tid + "&ac=0", screen(activity).getArguments().getString("url"));
    }

    /** The ticket list of a state (ty) somewhere under the screen, or null. */
    static SportTicketList list(MainActivity activity, String type) {
        return find(screen(activity).getChildFragmentManager(), type);
    }

    /**
     * Searches depth first, checking each fragment and then its own child fragments, so a list
     * nested at any depth is found; only a list that already has a view counts.
     */
    private static SportTicketList find(FragmentManager manager, String type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof SportTicketList && type.equals(fragment.getArguments().getString("ty")) && fragment.getView() != null) {
                return (SportTicketList) fragment;
            }
            SportTicketList found = find(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    static CustomGridView rows(SportTicketList list) {
        // With no list, a new empty grid is returned, whose counts are 0, so the waiting
        // conditions keep polling instead of failing on null.
        return list == null ? new CustomGridView(org.robolectric.RuntimeEnvironment.getApplication()) : list.getView().findViewById(R.id.li);
    }
}
