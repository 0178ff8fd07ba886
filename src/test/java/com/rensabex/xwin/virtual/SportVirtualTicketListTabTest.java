package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.ArchivedTab;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SportVirtualTicketListTab;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.User;
import standin.VirtualPage;

public class SportVirtualTicketListTabTest extends VirtualAppTest {
    @Test
    public void theDrawerShowsMyVirtualTicketsBesideTheSportOnesAndTheArchivedOnes() throws Exception {
        User user = signIn("vboth@example.com");
        VirtualPage.Ticket upcoming = VirtualPage.addTicket(user, "201", "444", "1");
        VirtualPage.Ticket archived = VirtualPage.addTicket(user, "203", "421", "1");
        archived.ar = "1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItem(activity, R.string.dr_sportVirtualTicketListTab);
        settle(() -> screen(activity) instanceof SportVirtualTicketListTab && screen(activity).getView() != null);
        TabLayout areas = screen(activity).getView().findViewById(R.id.tl);
        // The second tab of this screen must be the virtual one.
        assertEquals(context.getString(R.string.virtual), areas.getTabAt(1).getText().toString());
        areas.getTabAt(1).select();
        // The list of type "0" holds upcoming tickets; the archived ticket must not add a second
        // row.
        settle(() -> VirtualTicketListTest.rows(VirtualTicketListTest.list(screen(activity), "0")).getChildCount() == 1);
        assertEquals("#" + upcoming.tc, text(VirtualTicketListTest.rows(VirtualTicketListTest.list(screen(activity), "0")).getChildAt(0), R.id.co));

        drawerItem(activity, R.string.dr_archivedTab);
        settle(() -> screen(activity) instanceof ArchivedTab && screen(activity).getView() != null);
        ((TabLayout) screen(activity).getView().findViewById(R.id.tl)).getTabAt(1).select();
        // On the archived screen, the virtual tab's tickets are in the list of type "2".
        settle(() -> VirtualTicketListTest.rows(VirtualTicketListTest.list(screen(activity), "2")).getChildCount() == 1);
        assertEquals("#" + archived.tc, text(VirtualTicketListTest.rows(VirtualTicketListTest.list(screen(activity), "2")).getChildAt(0), R.id.co));
    }

    /** Clicks the drawer's item of that title. */
    static void drawerItem(MainActivity activity, int title) {
        ListView items = activity.findViewById(R.id.dr_li);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compares each adapter item with the title string and clicks every match. No row view
            // is passed, and the position doubles as the id.
            if (activity.getString(title).equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
        }
    }

}
