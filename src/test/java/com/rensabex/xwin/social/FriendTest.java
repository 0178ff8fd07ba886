/*
 * Exercises the friends screen from the drawer: its friend list, the request tab (index 1), the
 * find tab (index 2) and a friend's profile dialog. Relations live in SocialPage's static maps
 * friends and requests, which map a user code to a LinkedHashMap keyed by the other user's code.
 * Tests fill these maps, drive the UI, then check the maps and call assertSecure for each expected
 * server call. Several tests remove one entry from server.secure and call runUntilTheServerHas to
 * reach the moment a particular request is sent. They then scroll the list, or pause and resume
 * the activity, to cover an answer that arrives late. text is static and shared with FollowTest
 * and RankTest.
 */
package com.rensabex.xwin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.user.FindFriendList;
import com.rensabex.xwin.user.Friend;
import com.rensabex.xwin.user.FriendRequestList;
import com.rensabex.xwin.utils.CustomGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

import standin.SocialPage;
import standin.User;

public class FriendTest extends SocialTest {
    /**
     * The user gets password secret1 and the given name as un, which is what the rows display.
     */
    private User user(String name) {
        User user = server.addUser(name + "@example.com", "secret1");
        user.un = name;
        return user;
    }

    /**
     * The cast fails if the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void findAUserByNameAskToBeFriendsAndUnfriendAFriend() throws Exception {
        User me = signIn("friends@example.com");
        User erin = user("erin5"), bob = user("bob5");
        // A friendship is stored on both sides, and the unfriend checks below expect both entries
        // removed.
        SocialPage.friends.computeIfAbsent(me.uc, c -> new LinkedHashMap<>()).put(erin.uc, 1L);
        SocialPage.friends.computeIfAbsent(erin.uc, c -> new LinkedHashMap<>()).put(me.uc, 1L);
        start();
        openDrawerItem(R.string.dr_friend);
        assertTrue(screen() instanceof Friend);

        CustomGridView list = screen().getView().findViewById(R.id.li);
        View row = row(list, 0);
        assertEquals("erin5", text(row, R.id.una));
        row.findViewById(R.id.bu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(row, R.id.bu).equals(context.getString(R.string.unfriended)));
        assertFalse(SocialPage.friends.get(me.uc).containsKey(erin.uc));
        assertFalse(SocialPage.friends.get(erin.uc).containsKey(me.uc));
        assertSecure("friend.jsp 4");
        assertSecure("friend.jsp 2");

        ((SearchView) screen().getView().findViewById(R.id.sv)).setQuery("BOB5", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View found = row(list, 0);
        assertEquals("bob5", text(found, R.id.una));
        assertEquals(context.getString(R.string.addAsFriend), text(found, R.id.bu));
        found.findViewById(R.id.bu).performClick();
        waitFor(() -> text(found, R.id.bu).equals(context.getString(R.string.requested)));
        // The request is stored in the receiver's map, bob's, keyed by the sender's code.
        assertTrue(SocialPage.requests.get(bob.uc).containsKey(me.uc));
        assertSecure("friend.jsp 1");
    }

    @Test
    public void acceptOneFriendRequestAndRejectAnother() throws Exception {
        User me = signIn("requests@example.com");
        User carol = user("carol5"), dave = user("dave5");
        CustomGridView list = requestList(me, carol, dave);
        // Rows follow insertion order, so carol, added first, is row 0.
        View first = row(list, 0), second = row(list, 1);
        assertEquals("carol5", text(first, R.id.una));
        assertEquals("dave5", text(second, R.id.una));
        first.findViewById(R.id.bu_ac).performClick();
        waitFor(() -> text(first, R.id.bu_ac).equals(context.getString(R.string.accepted)));
        second.findViewById(R.id.bu_re).performClick();
        waitFor(() -> text(second, R.id.bu_re).equals(context.getString(R.string.rejected)));

        assertTrue(SocialPage.friends.get(me.uc).containsKey(carol.uc));
        assertTrue(SocialPage.friends.get(carol.uc).containsKey(me.uc));
        // My request map ends up empty whether a request was accepted or rejected, but only carol
        // becomes a friend.
        assertTrue(SocialPage.requests.get(me.uc).isEmpty());
        assertFalse(SocialPage.friends.get(me.uc).containsKey(dave.uc));
        assertSecure("friend.jsp 3");
        assertSecure("friend.jsp 1");
        assertSecure("friend.jsp 2");
    }

    @Test
    public void aRequestRowShowingAnotherUserWhenTheAnswerComesKeepsThatUser() throws Exception {
        User me = signIn("request-rows@example.com");
        User carol = user("carol8"), dave = user("dave8");
        CustomGridView list = requestList(me, carol, dave);
        View first = row(list, 0);
        first.findViewById(R.id.bu_ac).performClick();
        // The condition is that a freshly built row 0 has bu_ac gone, meaning carol's request was
        // handled. The reused row must then show dave8 with an enabled accept button.
        scrollAsTheAnswerComes(list, () -> list.getAdapter().getView(0, null, list).findViewById(R.id.bu_ac).getVisibility() == View.GONE, R.id.bu_ac, R.string.accept);
        assertEquals("dave8", text(first, R.id.una));
        assertTrue(first.findViewById(R.id.bu_ac).isEnabled());
        assertTrue(SocialPage.friends.get(me.uc).containsKey(carol.uc));
    }

    @Test
    public void aFriendRowShowingAnotherFriendWhenTheAnswerComesKeepsThatFriend() throws Exception {
        User me = signIn("friend-rows@example.com");
        for (User friend : new User[]{user("erin8"), user("fred8")}) {
            SocialPage.friends.computeIfAbsent(me.uc, c -> new LinkedHashMap<>()).put(friend.uc, 1L);
            SocialPage.friends.computeIfAbsent(friend.uc, c -> new LinkedHashMap<>()).put(me.uc, 1L);
        }
        start();
        openDrawerItem(R.string.dr_friend);
        CustomGridView list = screen().getView().findViewById(R.id.li);
        row(list, 0).findViewById(R.id.bu).performClick();
        // Removing "friend.jsp 2" means the wait below can only be met by the request that the
        // dialog's button sends.
        server.secure.remove("friend.jsp 2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntilTheServerHas("friend.jsp 2"); // the dialog's button sends the request
        scrollAsTheAnswerComes(list, () -> SocialPage.friends.get(me.uc).size() == 1, R.id.bu, R.string.unfriend);
    }

    @Test
    public void aFoundRowShowingAnotherUserWhenTheAnswerComesKeepsThatUser() throws Exception {
        User me = signIn("find-rows@example.com");
        user("gil8a");
        user("gil8b");
        // The tapped user is one of two hits for "gil8", so another hit can take over the row.
        CustomGridView list = foundList("gil8", 2);
        row(list, 0).findViewById(R.id.bu).performClick();
        // A found user's button follows, so the answer is marked by me following exactly one user.
        scrollAsTheAnswerComes(list, () -> me.follows.size() == 1, R.id.bu, R.string.follow);
    }

    /** The find tab of the friends screen, once its search for this name lists that many users. */
    private CustomGridView foundList(String name, int found) throws InterruptedException {
        start();
        openDrawerItem(R.string.dr_friend);
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(2).select();
        // get() throws if the find tab has no FindFriendList.
        Fragment find = screen().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FindFriendList).findFirst().get();
        CustomGridView list = find.getView().findViewById(R.id.li);
        // The list's first load (more than one user) is awaited before searching, so the count of
        // search hits below isn't met by that load.
        waitFor(() -> list.getAdapter().getCount() > 1);
        ((SearchView) find.getView().findViewById(R.id.sv)).setQuery(name, true);
        waitFor(() -> list.getAdapter().getCount() == found);
        return list;
    }

    /** The friend requests' tab of the friends screen, once the requests to me from these users are sent, oldest first. */
    private CustomGridView requestList(User me, User... from) {
        // Values i + 1 give carol 1 and dave 2, and the LinkedHashMap keeps that insertion order,
        // oldest first.
        for (int i = 0; i < from.length; i++) SocialPage.requests.computeIfAbsent(me.uc, c -> new LinkedHashMap<>()).put(from[i].uc, i + 1L);
        start();
        openDrawerItem(R.string.dr_friend);
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(1).select();
        Fragment requests = null;
        for (Fragment tab : screen().getChildFragmentManager().getFragments()) {
            // The last FriendRequestList found is used. If none is found, requests stays null and
            // the return line throws.
            if (tab instanceof FriendRequestList) requests = tab;
        }
        return requests.getView().findViewById(R.id.li);
    }

    @Test
    public void findAUserByNameAndFollow() throws Exception {
        User me = signIn("find@example.com");
        User dan = user("dan5");
        CustomGridView list = foundList("dan5", 1);
        View found = row(list, 0);
        assertEquals("dan5", text(found, R.id.una));
        found.findViewById(R.id.bu).performClick();
        waitFor(() -> text(found, R.id.bu).equals(context.getString(R.string.followed)));
        assertTrue(me.follows.contains(dan.uc));
        assertSecure("user.jsp 5");
        assertSecure("follow.jsp 1");
    }

    @Test
    public void followAFriendFromHisProfileWithHisRanks() throws Exception {
        User me = signIn("friendprofile@example.com");
        User fay = user("fay5");
        SocialPage.friends.computeIfAbsent(me.uc, c -> new LinkedHashMap<>()).put(fay.uc, 1L);
        // A sty "1" result of 300 stamped now gives fay the rank 1 that the profile is expected to
        // show.
        SocialPage.results.add(new JSONObject().put("uc", fay.uc).put("sty", "1").put("am", 300).put("cr", System.currentTimeMillis()));
        start();
        View profile = firstFriendsProfile();
        assertEquals("fay5", text(profile, R.id.una));
        assertSecure("user.jsp 2");
        // The rank line is the rank label followed by ": 1".
        assertEquals(context.getString(R.string.rank) + ": 1", text(profile, R.id.ra_sc_mo));
        profile.findViewById(R.id.fo).performClick();
        waitFor(() -> me.follows.contains(fay.uc));
        assertSecure("follow.jsp 1");
    }

    @Test
    public void aFollowSentAsTheAppIsLeftIsDoneOnReturn() throws Exception {
        User me = signIn("follow-away@example.com");
        User gus = user("gus7");
        SocialPage.friends.computeIfAbsent(me.uc, c -> new LinkedHashMap<>()).put(gus.uc, 1L);
        // An own controller is built instead of calling start() so that leaveAndComeBack can pause
        // and resume this activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View follow = firstFriendsProfile().findViewById(R.id.fo);
        // Clearing "follow.jsp 1" means the next line waits for this tap's request, and the app is
        // left while that request is out.
        server.secure.remove("follow.jsp 1");
        follow.performClick();
        runUntilTheServerHas("follow.jsp 1");
        leaveAndComeBack(controller);
        // After returning, the button must be enabled and have no click listener, and the server
        // must hold the follow.
        waitFor(() -> follow.isEnabled() && !follow.hasOnClickListeners());
        assertTrue(me.follows.contains(gus.uc));
    }

    /** Opens the profile of the first friend in the friend list, waiting until it can be followed. */
    private View firstFriendsProfile() throws Exception {
        openDrawerItem(R.string.dr_friend);
        row(screen().getView().findViewById(R.id.li), 0).findViewById(R.id.una).performClick();
        View[] profile = new View[1];
        // The profile is a child fragment in container fl of UserDialogFragment. Each step is
        // null-checked because the dialog and its child may not exist yet.
        waitFor(() -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UserDialogFragment");
            Fragment shown = dialog == null ? null : dialog.getChildFragmentManager().findFragmentById(R.id.fl);
            profile[0] = shown == null ? null : shown.getView();
            return profile[0] != null && profile[0].findViewById(R.id.fo).hasOnClickListeners();
        });
        return profile[0];
    }

    @Test
    public void findListLoadsWhenTheAppComesBackDuringItsRequest() throws Exception {
        signIn("find-away@example.com");
        user("erin7");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openDrawerItem(R.string.dr_friend);
        // The find tab's request is the one waited for, so the app is left while the list is
        // loading.
        server.secure.remove("user.jsp 5");
        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(2).select();
        runUntilTheServerHas("user.jsp 5");
        leaveAndComeBack(controller);
        Fragment find = screen().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FindFriendList).findFirst().get();
        CustomGridView list = find.getView().findViewById(R.id.li);
        // The list must still fill with more than one user after returning.
        waitFor(() -> list.getAdapter().getCount() > 1);
    }
}
