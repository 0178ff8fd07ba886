/*
 * Checks the gem rankings (sty "3") in the global tab (ty "1") and the followings tab (ty "2") of
 * the rank screen, opened from the profile. earned adds a result for a user to SocialPage.results,
 * stamped a number of days back. gems finds the nested RankList fragment for a tab. The data
 * includes a large result from 40 days ago, and the expected ranks show that it is not counted.
 */
package com.rensabex.xwin.social;

import static com.rensabex.xwin.social.FriendTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.user.RankList;
import com.rensabex.xwin.user.RankListSubTab;
import com.rensabex.xwin.user.RankListTab;
import com.rensabex.xwin.utils.CustomGridView;

import org.json.JSONObject;
import org.junit.Test;

import standin.SocialPage;
import standin.User;

public class RankTest extends SocialTest {
    private void earned(User user, String kind, double amount, long daysAgo) throws Exception {
        // daysAgo is a long, so the product is computed in long arithmetic. For 40 days it is
        // 3,456,000,000 ms, which is more than an int can hold.
        SocialPage.results.add(new JSONObject().put("uc", user.uc).put("sty", kind).put("am", amount)
                .put("cr", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000));
    }

    /** The gem ranking of the global (ty "1") or followings (ty "2") tab. */
    private CustomGridView gems(String type) throws Exception {
        // The RankList sits two levels down: inside the RankListSubTab with the matching ty, as
        // the child whose sty is "3". The wait lasts until that list has a view.
        Fragment[] list = new Fragment[1];
        waitFor(() -> {
            for (Fragment sub : screen().getChildFragmentManager().getFragments()) {
                if (sub instanceof RankListSubTab && sub.getArguments().getString("ty").equals(type)) {
                    for (Fragment tab : sub.getChildFragmentManager().getFragments()) {
                        if (tab instanceof RankList && tab.getArguments().getString("sty").equals("3")) list[0] = tab;
                    }
                }
            }
            return list[0] != null && list[0].getView() != null;
        });
        return list[0].getView().findViewById(R.id.li);
    }

    @Test
    public void rankingsOfTheLast30DaysGlobalAndAmongFollowings() throws Exception {
        User me = signIn("ranks@example.com");
        User bob = server.addUser("bob5r@example.com", "secret1"), carol = server.addUser("carol5r@example.com", "secret1");
        me.un = "me5r";
        bob.un = "bob5r";
        carol.un = "carol5r";
        me.follows.add(bob.uc);
        earned(carol, "3", 8000, 1);
        earned(bob, "3", 5000, 2);
        earned(me, "3", 2000, 3);
        // If this 9000 from 40 days ago were counted, me would rank first. The expected third
        // place with "2,000" shows that only the last 30 days count.
        earned(me, "3", 9000, 40);
        start();
        openDrawerItem(R.string.dr_user);
        View ranks = screen().getView().findViewById(R.id.rl);
        waitFor(ranks::hasOnClickListeners);
        ranks.performClick();
        waitFor(() -> screen() instanceof RankListTab);

        CustomGridView global = gems("1");
        View third = row(global, 2);
        assertEquals("carol5r", text(row(global, 0), R.id.una));
        assertEquals("bob5r", text(row(global, 1), R.id.una));
        assertEquals("3", text(third, R.id.ra));
        assertEquals("me5r", text(third, R.id.una));
        // The amount is shown with a grouping comma.
        assertEquals("2,000", text(third, R.id.am));
        assertSecure("game.jsp 14");

        ((TabLayout) screen().getView().findViewById(R.id.tl)).getTabAt(1).select();
        // The followings ranking holds bob, whom me follows, and me, but not carol, so me ranks
        // second.
        CustomGridView followings = gems("2");
        View second = row(followings, 1);
        assertEquals("bob5r", text(row(followings, 0), R.id.una));
        assertEquals("2", text(second, R.id.ra));
        assertEquals("me5r", text(second, R.id.una));
    }
}
