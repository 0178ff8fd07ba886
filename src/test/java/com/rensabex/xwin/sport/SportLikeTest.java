/*
 * Likes a league from the multiple screen and checks that the second entry of the fi_sh filter
 * then lists only that league's games. It then unlikes the league, after which the user's likes
 * are empty and SportGameMultiple.show holds "1".
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Test;

import standin.SportPage;
import standin.User;

public class SportLikeTest extends SportAppTest {
    @Test
    public void likedLeagueIsKeptAndListedAloneInMyLeaguesThenUnliked() throws Exception {
        User user = signIn("like@example.com");
        MainActivity activity = openMultiple();

        inRowOf(activity.findViewById(R.id.vp), "England - Premier League", R.id.lip).performClick();
        waitFor(() -> SportPage.likes.getOrDefault(user.uc, java.util.Set.of()).contains("1:11"));
        screen(activity).findViewById(R.id.me).performClick();
        ((Spinner) activity.findViewById(R.id.fi_sh)).setSelection(1);
        // With fi_sh at index 1 the list keeps Arsenal and drops Barcelona, although both were
        // listed before.
        waitFor(() -> withText(activity.findViewById(R.id.vp), "Arsenal").size() > 0 && withText(activity.findViewById(R.id.vp), "Barcelona").isEmpty());

        inRowOf(activity.findViewById(R.id.vp), "England - Premier League", R.id.lip).performClick();
        // The same lip button toggles the like: the second click must remove "1:11" from the
        // user's set.
        waitFor(() -> !SportPage.likes.get(user.uc).contains("1:11"));
        assertTrue(SportPage.likes.get(user.uc).isEmpty());
        assertEquals("1", SportGameMultiple.show);
        assertSecure("game.jsp 9");
        assertSecure("game.jsp 10");
        assertSecure("like.jsp 1");
        assertSecure("like.jsp 2");
    }
}
