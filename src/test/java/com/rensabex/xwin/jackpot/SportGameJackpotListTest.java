package com.rensabex.xwin.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.SiteWebView;
import com.rensabex.xwin.sport.SportGameJackpotList;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SportGameJackpotListTest extends JackpotAppTest {
    @Test
    public void quickMenuListsTheGamesAndAGameOpensItsPage() throws Exception {
        signIn("list@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.qme_sp_ga_ja).performClick();
        // Waits until the first grid has a laid-out child, so getChildAt(0) below is not null.
        settle(() -> screen(activity) instanceof SportGameJackpotList && ((CustomGridView) activity.findViewById(R.id.li0)).getChildCount() > 0);

        View open = ((CustomGridView) activity.findViewById(R.id.li0)).getChildAt(0);
        assertEquals("J101", ((TextView) open.findViewById(R.id.co)).getText().toString());
        assertEquals("1,000", ((TextView) open.findViewById(R.id.re_co)).getText().toString());
        // Each of the three grids lists its own game on top: J101, J102 and J103.
        assertEquals("J102", ((TextView) ((CustomGridView) activity.findViewById(R.id.li1)).getChildAt(0).findViewById(R.id.co)).getText().toString());
        assertEquals("J103", ((TextView) ((CustomGridView) activity.findViewById(R.id.li2)).getChildAt(0).findViewById(R.id.co)).getText().toString());
        // The loaded list is also written to sp_ga_ja_li.json, which holds game 101.
        assertTrue(Util.readFile(context, "sp_ga_ja_li.json").contains("\"gid\":\"101\""));

        open.findViewById(R.id.vi).performClick();
        settle(() -> screen(activity) instanceof SiteWebView);
        // The game opens on the site page carrying its gid: 101 for J101.
        assertEquals("/sport/game/?gid=101", screen(activity).getArguments().getString("url"));
    }
}
