/*
 * Robolectric tests for the MessageList chat screen, reached through the contact button cu on the
 * user screen, with support answers created through SitePage.reply. The first test checks several
 * steps: the newest ten of twelve messages load first, scrolling to the top puts the older two in
 * front, and a sent message is appended while the input is cleared. It also checks that a later
 * reply appears after the main looper is advanced fifteen seconds. The second test checks that
 * blank input sends nothing.
 */
package com.rensabex.xwin.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;

import java.time.Duration;

import standin.SitePage;
import standin.User;

public class MessageListTest extends SiteTest {
    /**
     * Builds a fresh row view for the position instead of reading a child of the grid, so rows
     * that are off screen can be read too.
     */
    private String body(CustomGridView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.bo)).getText().toString();
    }

    @Test
    public void contactUsReadsOlderAndNewerPagesAndSends() throws Exception {
        User user = signIn("messages@example.com");
        for (int i = 1; i <= 12; i++) SitePage.reply(user, "Answer " + i);

        start(R.string.dr_user);
        waitUntil(() -> view(R.id.cu).hasOnClickListeners());
        view(R.id.cu).performClick();
        assertTrue(screen() instanceof MessageList);
        later();
        CustomGridView list = view(R.id.li);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // The first page holds "Answer 3" to "Answer 12", the newest ten, with the oldest at the
        // top.
        assertEquals("Answer 3", body(list, 0));
        assertEquals("Answer 12", body(list, 9));

        // scrolled to the top: the older page
        list.setSelection(0);
        later();
        // The older page is requested only after the progress bar pb is gone.
        waitUntil(() -> view(R.id.pb).getVisibility() == android.view.View.GONE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        later();
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("Answer 1", body(list, 0));

        // the user writes; the answer of support comes with the next poll
        ((EditText) view(R.id.bo)).setText("Where is my withdrawal?");
        ((Button) view(R.id.bu)).performClick();
        waitLater(() -> list.getAdapter().getCount() == 13);
        assertEquals("Where is my withdrawal?", body(list, 12));
        // The sent text is stored as the thirteenth message, at index 12, with its me flag set.
        assertEquals("Where is my withdrawal?", SitePage.messages.get(user.uc).get(12).bo);
        assertTrue(SitePage.messages.get(user.uc).get(12).me);
        assertEquals("", ((EditText) view(R.id.bo)).getText().toString());
        SitePage.reply(user, "It is on its way");
        // This advances the main looper clock by 15 seconds so a delayed poll can run and fetch
        // the reply, which lands at index 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        later();
        waitUntil(() -> list.getAdapter().getCount() == 14);
        assertEquals("It is on its way", body(list, 13));
        assertSecure("message.jsp 1");
        assertSecure("message.jsp 2");
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        User user = signIn("empty@example.com");
        SitePage.reply(user, "Hello");
        start(R.string.dr_user);
        waitUntil(() -> view(R.id.cu).hasOnClickListeners());
        view(R.id.cu).performClick();
        later();
        CustomGridView list = view(R.id.li);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        ((EditText) view(R.id.bo)).setText("   ");
        ((Button) view(R.id.bu)).performClick();
        later();
        // Blank text leaves the send button enabled. Nothing is stored or shown beyond the single
        // reply.
        assertTrue(((Button) view(R.id.bu)).isEnabled());
        assertEquals(1, SitePage.messages.get(user.uc).size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
