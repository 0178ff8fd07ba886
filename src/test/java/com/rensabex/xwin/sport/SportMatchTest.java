/*
 * Exercises the info tab of the multiple-game dialog in three ways: the league table and
 * head-to-head built from the server's results, the live stream page loaded into a WebView, and a
 * match request that must still complete after the activity is left and resumed. openMatchInfo is
 * the shared path. It clicks a row's info button in the pager, waits for
 * SportGameMultipleDialogFragment to have a view, selects the second tab, and waits for the league
 * name and a meeting date. Fragments are found by tag through SportGameMultipleTest.dialog, and
 * openMultiple supplies the starting activity.
 */
package com.rensabex.xwin.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;

import org.junit.Test;

public class SportMatchTest extends SportAppTest {
    /** Opens the info tab of Arsenal - Chelsea from the match list and waits for its league table and head-to-head. */
    private View openMatchInfo(MainActivity activity) throws Exception {
        inRowOf(activity.findViewById(R.id.vp), "Arsenal", R.id.in).performClick();
        waitFor(() -> SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment") != null
                && SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment").getView() != null);
        View dialog = SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment").getView();
        ((TabLayout) dialog.findViewById(R.id.tl)).getTabAt(1).select();
        // Both texts are awaited because the table and the head-to-head list can fill at different
        // times.
        waitFor(() -> withText(dialog, "England Premier League").size() > 0 && withText(dialog, "2026-11-23").size() > 0);
        return dialog;
    }

    @Test
    public void matchInfoShowsTheLeagueTableAndHeadToHead() throws Exception {
        signIn("match@example.com");
        View info = openMatchInfo(openMultiple());

        // table from the league's results: Arsenal 2 wins 2 draws = 8 points, first
        assertSecure("game.jsp 18");
        View table = info.findViewById(R.id.le);
        assertEquals("8", ((TextView) inRowOf(table, "Arsenal", R.id.po)).getText().toString());
        // R.id.ra is the rank column, so the 8-point team must rank 1, above the other team's 4
        // points.
        assertEquals("1", ((TextView) inRowOf(table, "Arsenal", R.id.ra)).getText().toString());
        assertEquals("4", ((TextView) inRowOf(table, "Chelsea", R.id.po)).getText().toString());
        // head-to-head: the two meetings
        assertEquals("2", ((TextView) inRowOf(info, "2026-09-14", R.id.hos)).getText().toString());
        assertEquals("1", ((TextView) inRowOf(info, "2026-09-14", R.id.gus)).getText().toString());
    }

    @Test
    public void liveStreamPlaysTheUrlTheServerSends() throws Exception {
        signIn("stream@example.com");
        MainActivity activity = openMultiple();
        View info = openMatchInfo(activity);

        info.findViewById(R.id.str).performClick();
        // Three steps are awaited in order: the stream dialog is added, its view exists, and its
        // WebView has been given a URL, which stays null until the fragment loads one.
        waitFor(() -> SportGameMultipleTest.dialog(activity, "SportLiveStreamDialogFragment") != null
                && SportGameMultipleTest.dialog(activity, "SportLiveStreamDialogFragment").getView() != null
                && shadowOf((WebView) SportGameMultipleTest.dialog(activity, "SportLiveStreamDialogFragment").getView().findViewById(R.id.wv)).getLastLoadedUrl() != null);
        View stream = SportGameMultipleTest.dialog(activity, "SportLiveStreamDialogFragment").getView();
        WebView webView = stream.findViewById(R.id.wv);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL comes from the server and carries the sport and the match id as query
        // parameters, sp=1 and mid=101.
        assertEquals("http://203.0.113.10/android16/stream.jsp?sp=1&mid=101", url);
        // Robolectric's WebView does not run page callbacks, so onPageFinished is called by hand;
        // the layout rl is expected to be shown only after that.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

        assertTrue(stream.findViewById(R.id.rl).isShown());
        // Fetching the same URL checks that the page served there names both teams in its heading.
        assertTrue(fetch(url).contains("<h1>Arsenal - Chelsea</h1>"));
    }

    @Test
    public void theMatchLoadsWhenTheAppComesBackDuringItsRequest() throws Exception {
        signIn("match-away@example.com");
        MainActivity activity = openMultiple();
        inRowOf(activity.findViewById(R.id.vp), "Arsenal", R.id.in).performClick();
        waitFor(() -> SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment") != null
                && SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment").getView() != null);
        idle(250); // the match's request is on its way
        // The activity leaves and returns while the match request is pending; afterwards the match
        // fragment must still fill in the home team.
        leaveAndComeBack(controller);
        // The match content is a SportGameMultipleMatch child of the dialog, and findFirst().get()
        // fails the test if there is none.
        Fragment match = SportGameMultipleTest.dialog(activity, "SportGameMultipleDialogFragment").getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SportGameMultipleMatch).findFirst().get();
        waitFor(() -> ((TextView) match.getView().findViewById(R.id.ho)).getText().toString().equals("Arsenal"));
    }
}
