/*
 * Checks that a jackpot match opened through a launch intent shows its match dialog with team
 * names, a league table and head-to-head results. The test starts MainActivity with the intent
 * extras and waits for the screen's grid to fill. It then clicks a row's info button and polls the
 * dialog, found by tag, until the league name and a meeting date appear. Last, it reads the match
 * file from app storage to confirm the league id and head-to-head flag that came with it.
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SportMatchDialogTest extends SportAppTest {
    @Test
    public void jackpotMatchInfoShowsTheMatchLeagueTableAndHeadToHead() throws Exception {
        signIn("details@example.com");
        // the jackpot game 101 as its notification opens it
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("in", "7").putExtra("da", "101");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // inRowOf can only search li once it is a CustomGridView with children, and it is neither
        // until the jackpot's games have loaded.
        waitFor(() -> screen(activity) != null && screen(activity).findViewById(R.id.li) instanceof CustomGridView
                && ((CustomGridView) screen(activity).findViewById(R.id.li)).getChildCount() > 0);
        inRowOf(screen(activity).findViewById(R.id.li), "Arsenal", R.id.in).performClick();

        waitFor(() -> dialog(activity) != null && withText(dialog(activity), "England Premier League").size() > 0
                && withText(dialog(activity), "2026-11-23").size() > 0);
        View match = dialog(activity);
        assertSecure("game.jsp 18");
        assertEquals("Arsenal", ((TextView) match.findViewById(R.id.ho)).getText().toString());
        assertEquals("Chelsea", ((TextView) match.findViewById(R.id.gu)).getText().toString());
        assertEquals("8", ((TextView) inRowOf(match.findViewById(R.id.le), "Arsenal", R.id.po)).getText().toString());
        assertEquals("1", ((TextView) inRowOf(match, "2026-11-23", R.id.gus)).getText().toString());
        // the stand-in answered the jackpot's match (1010) as the league's fixture of the same teams
        JSONObject answered = new JSONObject(Util.readFile(context, "sp_ma_1_1010.json"));
        assertEquals("11", answered.getString("lid"));
        assertEquals("1", answered.getString("h2h"));
    }

    /**
     * Returns null until the tagged fragment exists and has created its view, so the waitFor
     * conditions can poll it without a null pointer.
     */
    private static View dialog(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SportMatchDialogFragment");
        return dialog != null ? dialog.getView() : null;
    }
}
