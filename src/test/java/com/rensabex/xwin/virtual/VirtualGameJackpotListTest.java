/*
 * Opens the virtual jackpot list from the quick menu and checks that each of its three grids, li0,
 * li1 and li2, shows a game code, with the first game also showing a formatted amount. It then
 * checks that the list response was saved to vi_ga_ja_li.json. Clicking the first game's vi button
 * must open VirtualGameJackpot for game id 201, with three rows and the home team in the first
 * one. settle polls each condition before the assertions run.
 */
package com.rensabex.xwin.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VirtualGameJackpotListTest extends VirtualAppTest {
    @Test
    public void quickMenuListsTheGamesAndAGameOpensItsForm() throws Exception {
        signIn("vlist@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.qme_vi_ga_ja).performClick();
        settle(() -> screen(activity) instanceof VirtualGameJackpotList && ((CustomGridView) activity.findViewById(R.id.li0)).getChildCount() > 0);

        View open = ((CustomGridView) activity.findViewById(R.id.li0)).getChildAt(0);
        assertEquals("V201", text(open, R.id.co));
        assertEquals("1,000", text(open, R.id.re_co));
        assertEquals("V202", text(((CustomGridView) activity.findViewById(R.id.li1)).getChildAt(0), R.id.co));
        assertEquals("V203", text(((CustomGridView) activity.findViewById(R.id.li2)).getChildAt(0), R.id.co));
        // The saved file keeps the raw game id 201, while the grid shows it as V201.
        assertTrue(Util.readFile(context, "vi_ga_ja_li.json").contains("\"gid\":\"201\""));
        assertSecure("virtual_soccer.jsp 1");

        open.findViewById(R.id.vi).performClick();
        // The form is ready once its rows list has all three matches.
        settle(() -> screen(activity) instanceof VirtualGameJackpot && screen(activity).getView() != null
                && rows(screen(activity).getView()).getChildCount() == 3);
        assertEquals("201", screen(activity).getArguments().getString("gid"));
        assertEquals("Lions", text(rows(screen(activity).getView()).getChildAt(0), R.id.ho));
    }
}
