/*
 * Tests the follows screen, reached from the profile: tab 0 lists followers (argument ty "2") and
 * tab 1 lists followings (ty "1"). Each test sets up follow relations on users held by server,
 * opens the screen with openFollows, and taps row buttons. It then checks both the button label
 * and the server-side follows list. The second test covers a row that is reused for another
 * follower before the server answers.
 */
package com.rensabex.xwin.social;

import static com.rensabex.xwin.social.FriendTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.user.Follow;
import com.rensabex.xwin.user.FollowList;
import com.rensabex.xwin.utils.CustomGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.User;

public class FollowTest extends SocialTest {
    /**
     * Selects the tab, then looks among the child fragments for the FollowList whose "ty" argument
     * matches and returns its grid li. If none matches it returns null, and the caller's row
     * lookup fails.
     */
    private CustomGridView tab(int position, String type) {
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(position).select();
        for (Fragment tab : screen().getChildFragmentManager().getFragments()) {
            if (tab instanceof FollowList && tab.getArguments().getString("ty").equals(type)) return tab.getView().findViewById(R.id.li);
        }
        return null;
    }

    @Test
    public void followBackAFollowerAndUnfollowAFollowing() throws Exception {
        User me = signIn("follows@example.com");
        User bob = server.addUser("bob5f@example.com", "secret1"), carol = server.addUser("carol5f@example.com", "secret1");
        bob.un = "bob5f";
        carol.un = "carol5f";
        me.follows.add(bob.uc);
        carol.follows.add(me.uc);
        openFollows();

        View follower = row(tab(0, "2"), 0);
        assertEquals("carol5f", text(follower, R.id.una));
        assertEquals(context.getString(R.string.follow), text(follower, R.id.bu));
        follower.findViewById(R.id.bu).performClick();
        // The button switching to the followed label is the sign that the server answered.
        waitFor(() -> text(follower, R.id.bu).equals(context.getString(R.string.followed)));
        assertTrue(me.follows.contains(carol.uc));
        assertSecure("follow.jsp 4");
        assertSecure("follow.jsp 1");

        View following = row(tab(1, "1"), 0);
        assertEquals("bob5f", text(following, R.id.una));
        following.findViewById(R.id.bu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(following, R.id.bu).equals(context.getString(R.string.unfollowed)));
        assertFalse(me.follows.contains(bob.uc));
        assertSecure("follow.jsp 3");
        assertSecure("follow.jsp 2");
    }

    @Test
    public void aFollowerRowShowingAnotherFollowerWhenTheAnswerComesKeepsThatFollower() throws Exception {
        User me = signIn("follow-rows@example.com");
        // Two followers give the list more than one row, so scrollAsTheAnswerComes can show the
        // other follower in the tapped row.
        for (String name : new String[]{"hal8a", "hal8b"}) {
            User follower = server.addUser(name + "@example.com", "secret1");
            follower.un = name;
            follower.follows.add(me.uc);
        }
        openFollows();
        CustomGridView list = tab(0, "2");
        row(list, 0).findViewById(R.id.bu).performClick();
        // The condition marks the server's answer (me following exactly one user). R.id.bu with
        // R.string.follow is the label the reused row is expected to keep.
        scrollAsTheAnswerComes(list, () -> me.follows.size() == 1, R.id.bu, R.string.follow);
    }

    /** The follows screen, opened from my profile in the drawer. */
    private void openFollows() throws InterruptedException {
        start();
        openDrawerItem(R.string.dr_user);
        View follows = screen().getView().findViewById(R.id.fos);
        // The fos view is tapped only once it has a click listener.
        waitFor(follows::hasOnClickListeners);
        follows.performClick();
        waitFor(() -> screen() instanceof Follow);
    }
}
