/*
 * Robolectric tests for the LogList screen, opened from the dr_logList drawer entry, with log
 * entries created through SitePage before start. The first test checks the row text, the
 * background colours of a new and an old entry, the "lo_da" preference and the tap into
 * MessageList. The second checks that scrolling to the last of the first ten rows loads the
 * remaining two.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.LogList;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import standin.SitePage;
import standin.User;

public class LogListTest extends SiteTest {
    @Test
    public void logShowsNotificationsWithReadMarksAndOpensTheMessages() throws Exception {
        User user = signIn("log@example.com");
        // Two days back, at 86400000 ms per day.
        long old = System.currentTimeMillis() - 2 * 86400000L;
        SitePage.log(user, "", "", "", "1", "41", "", "Your ticket won", old);
        SitePage.reply(user, "Your deposit arrived");

        start(R.string.dr_logList);
        assertTrue(screen() instanceof LogList);
        CustomGridView list = view(R.id.li);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertSecure("log.jsp 1");

        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Support: Your deposit arrived", ((TextView) newest.findViewById(R.id.bo)).getText().toString());
        // The entry added by reply gets background 0xFF444444, and the two-day-old entry gets
        // 0xFF141414.
        assertEquals(0xFF444444, ((ColorDrawable) newest.findViewById(R.id.rl).getBackground()).getColor());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(0xFF141414, ((ColorDrawable) older.findViewById(R.id.rl).getBackground()).getColor());
        // The list shows the newest entry first at position 0, but in SitePage.logs it sits at
        // index 1 because it was added second. Its time is what "lo_da" must hold.
        long newestTime = SitePage.logs.get(user.uc).get(1).cr;
        assertEquals(Long.toString(newestTime), context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_da", ""));

        newest.findViewById(R.id.rl).performClick();
        assertTrue(screen() instanceof MessageList);
    }

    @Test
    public void scrollingDownLoadsOlderNotifications() throws Exception {
        User user = signIn("log-pages@example.com");
        long time = System.currentTimeMillis() - 3 * 86400000L;
        // The entries are stamped time + 1 through time + 12, so "Ticket 12" is the newest and
        // "Ticket 1" the oldest. The first page holds ten.
        for (int i = 1; i <= 12; i++) SitePage.log(user, "", "", "", "1", Integer.toString(i), "", "Ticket " + i, time + i);

        start(R.string.dr_logList);
        CustomGridView list = view(R.id.li);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // This selects the last loaded row, index 9. The idle scroll state is then reported by
        // hand to trigger the next page.
        list.setSelection(9);
        later();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitLater(() -> list.getAdapter().getCount() == 12);
        // The older page is appended, so the oldest entry, "Ticket 1", ends at index 11.
        assertEquals("Ticket 1", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.bo)).getText().toString());
    }
}
