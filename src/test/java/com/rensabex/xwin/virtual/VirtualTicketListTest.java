/*
 * Tests the ticket lists grouped by state. It covers the two-tab screen opened with the in extra
 * "16", archiving one or all finished tickets, and the list of the user's tickets on one game,
 * opened from a ticket. Each test adds its tickets through VirtualPage and then starts
 * MainActivity. list() searches the fragment tree for the VirtualTicketList whose ty argument
 * matches: "0" holds the upcoming tab's tickets and "2" the finished tab's. rows() turns a missing
 * list into an empty grid, so settle conditions read a count of zero instead of failing.
 */
package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import standin.User;
import standin.VirtualPage;

public class VirtualTicketListTest extends VirtualAppTest {
    @Test
    public void myTicketsByStateAreListedArchivedAndOpened() throws Exception {
        User user = signIn("vtickets@example.com");
        VirtualPage.Ticket upcoming = VirtualPage.addTicket(user, "201", "444", "1");
        VirtualPage.Ticket finished = VirtualPage.addTicket(user, "203", "421", "1");
        VirtualPage.Ticket other = VirtualPage.addTicket(user, "203", "111", "2");
        // The "in" extra makes the activity start on the ticket list screen, as the settle
        // condition below checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("in", "16")).setup().get();
        settle(() -> screen(activity) instanceof VirtualTicketListTab && ((TabLayout) screen(activity).getView().findViewById(R.id.tl)).getTabCount() == 2);
        TabLayout states = screen(activity).getView().findViewById(R.id.tl);
        assertEquals(context.getString(R.string.upcoming), states.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.finished), states.getTabAt(1).getText().toString());
        // Only the ticket on game 201 is expected here. The two tickets on game 203 appear in the
        // finished list.
        settle(() -> rows(list(screen(activity), "0")).getChildCount() == 1);
        assertEquals("#" + upcoming.tc, text(rows(list(screen(activity), "0")).getChildAt(0), R.id.co));
        assertSecure("virtual_soccer_form.jsp 2");
        assertSecure("virtual_soccer_form.jsp 3");
        assertSecure("virtual_soccer_form.jsp 4");

        states.getTabAt(1).select();
        // getCount counts the adapter's tickets, while getChildCount > 0 waits until a row view is
        // laid out, which getChildAt(0) below needs.
        settle(() -> list(screen(activity), "2") != null && rows(list(screen(activity), "2")).getCount() == 2 && rows(list(screen(activity), "2")).getChildCount() > 0);
        View first = rows(list(screen(activity), "2")).getChildAt(0);
        assertEquals("#" + finished.tc, text(first, R.id.co));
        assertEquals("3/3", text(first, R.id.sc));

        first.findViewById(R.id.arp).performClick();
        // Archiving asks for confirmation first. The positive button sends the request, and the
        // settle then waits for the ticket's ar field in VirtualPage to become "1".
        alert(context.getString(R.string.archiveMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> finished.ar.equals("1"));
        assertSecure("virtual_soccer_form.jsp 9");
        // The arp1 button on the list archives every ticket in it, which reaches the other
        // finished ticket. The upcoming ticket keeps ar "0", so archiving all is limited to this
        // list.
        list(screen(activity), "2").getView().findViewById(R.id.arp1).performClick();
        alert(context.getString(R.string.archiveAllMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> other.ar.equals("1"));
        assertSecure("virtual_soccer_form.jsp 10");
        assertEquals("0", upcoming.ar);

        rows(list(screen(activity), "0")).getChildAt(0).findViewById(R.id.vip).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        // An upcoming ticket opens as a SiteWebView whose url argument carries the ticket id and
        // ac=0.
        assertEquals("/virtual/ticket/?tid=" + upcoming.tid + "&ac=0", screen(activity).getArguments().getString("url"));
    }

    @Test
    public void anArchivedTicketLeavesTheList() throws Exception {
        User user = signIn("varchive@example.com");
        VirtualPage.addTicket(user, "203", "421", "1");
        VirtualPage.Ticket kept = VirtualPage.addTicket(user, "203", "111", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("in", "16")).setup().get();
        settle(() -> screen(activity) instanceof VirtualTicketListTab && rows(list(screen(activity), "2")).getCount() == 2
                && rows(list(screen(activity), "2")).getChildCount() > 0);
        // The grid is fetched once. The checks below then show this same grid dropping from 2 rows
        // to 1, rather than a new list taking its place.
        CustomGridView rows = rows(list(screen(activity), "2"));

        rows.getChildAt(0).findViewById(R.id.arp).performClick();
        alert(context.getString(R.string.archiveMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> rows.getCount() == 1 && rows.getChildCount() == 1);
        // The ticket added second is the one left, now as row 0.
        assertEquals("#" + kept.tc, text(rows.getChildAt(0), R.id.co));
    }

    @Test
    public void myTicketsOfAGameOpenOneOfThem() throws Exception {
        User user = signIn("vgame@example.com");
        VirtualPage.Ticket ticket = VirtualPage.addTicket(user, "202", "425", "1");
        VirtualPage.Ticket second = VirtualPage.addTicket(user, "202", "111", "2");
        MainActivity activity = open("17", ticket.tid, VirtualTicket.class);
        settle(() -> screen(activity).getView().findViewById(R.id.bu_tl).getVisibility() == View.VISIBLE);
        // The call is removed from server.secure before the tap, so the assertSecure below proves
        // the list made it again, not only the ticket screen earlier.
        server.secure.remove("virtual_soccer_form.jsp 4");
        screen(activity).getView().findViewById(R.id.bu_tl).performClick();
        settle(() -> dialog(activity, "VirtualTicketListDialogFragment") != null && dialog(activity, "VirtualTicketListDialogFragment").getView() != null
                && rows(dialog(activity, "VirtualTicketListDialogFragment").getView()).getChildCount() == 2);
        // Two rows are listed; the second shows the ticket added second.
        View row = rows(dialog(activity, "VirtualTicketListDialogFragment").getView()).getChildAt(1);
        assertEquals("#" + second.tc, text(row, R.id.co));
        assertSecure("virtual_soccer_form.jsp 4");

        row.findViewById(R.id.vip).performClick();
        // Waits on the tid argument and the shown code, because the tapped row replaces the screen
        // with a VirtualTicket for that ticket.
        settle(() -> screen(activity) instanceof VirtualTicket && second.tid.equals(screen(activity).getArguments().getString("tid"))
                && screen(activity).getView() != null && text(screen(activity).getView(), R.id.tc).equals("#" + second.tc));
        // Added with "2", this ticket is shown as inactive.
        assertEquals(context.getString(R.string.inactive), text(screen(activity).getView(), R.id.st));
    }

    /** The ticket list of a state (ty) somewhere under the screen, or null. */
    static VirtualTicketList list(Fragment parent, String type) {
        return find(parent.getChildFragmentManager(), type);
    }

    private static VirtualTicketList find(FragmentManager manager, String type) {
        // Depth-first search over every child fragment manager. A VirtualTicketList with another
        // ty, or with no view yet, is passed over, but its own children are still searched. The
        // first match wins, and null means none was found.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof VirtualTicketList && type.equals(fragment.getArguments().getString("ty")) && fragment.getView() != null) {
                return (VirtualTicketList) fragment;
            }
            VirtualTicketList found = find(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    static CustomGridView rows(VirtualTicketList list) {
        // A fresh empty grid stands in when there is no list, so getCount and getChildCount return
        // 0 in settle conditions.
        return list == null ? new CustomGridView(org.robolectric.RuntimeEnvironment.getApplication()) : rows(list.getView());
    }
}
