/*
 * Covers the reward offers of the amount list's first tab: position 0 opens the advert, 1 the
 * review and 2 the feedback. The in-app review is opened from the drawer. tapOffer starts the app,
 * opens the amount list, waits until the grid has a row at that position and taps its button.
 * offer also waits until the expected fragment shows rl. Results are checked in SocialPage's
 * feedbacks and reviews lists through last, and in the user's coins. The image-advert test sets
 * RewardedAd's no-fill flag and clears it in a finally block.
 */
package com.rensabex.xwin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rensabex.xwin.R;
import com.rensabex.xwin.main.AmountListTab;
import com.rensabex.xwin.user.Feedback;
import com.rensabex.xwin.user.Review;
import com.rensabex.xwin.user.ReviewInApp;
import com.rensabex.xwin.user.WatchAdvertise;
import com.rensabex.xwin.user.WatchAdvertiseImage;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SocialPage;
import standin.User;

/** Feedback, review and adverts: the offers of the drawer's amount list (main.AmountList) open them; the in-app review is a drawer item. */
public class RewardTest extends SocialTest {
    /** Starts the app and taps the offer at this position of the amount list's first tab. */
    private void tapOffer(int position) throws Exception {
        start();
        openDrawerItem(R.string.dr_amountListTab);
        // The count must exceed position, or the row lookup for that offer would fail.
        waitFor(() -> screen() instanceof AmountListTab && screen().getView().findViewById(R.id.li) instanceof GridView
                && ((GridView) screen().getView().findViewById(R.id.li)).getCount() > position);
        row(screen().getView().findViewById(R.id.li), position).findViewById(R.id.bu).performClick();
    }

    private View offer(int position, Class<? extends Fragment> opened) throws Exception {
        tapOffer(position);
        waitFor(() -> opened.isInstance(screen()) && screen().getView() != null && screen().getView().findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        return screen().getView();
    }

    /**
     * Scans from the end, so it returns the user's most recent entry, or null when there is none.
     */
    private JSONObject last(java.util.List<JSONObject> list, User user) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).optString("uc").equals(user.uc)) return list.get(i);
        }
        return null;
    }

    @Test
    public void sendAFeedback() throws Exception {
        User me = signIn("feedback@example.com");
        View view = offer(2, Feedback.class);
        ((EditText) view.findViewById(R.id.bo)).setText("More dice games, please");
        view.findViewById(R.id.se).performClick();
        waitFor(() -> view.findViewById(R.id.su).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.rl).getVisibility());
        assertEquals("More dice games, please", last(SocialPage.feedbacks, me).getString("bo"));
        assertSecure("account.jsp 14");
    }

    @Test
    public void anEmptyFeedbackIsRefused() throws Exception {
        User me = signIn("emptyfeedback@example.com");
        View view = offer(2, Feedback.class);
        ((EditText) view.findViewById(R.id.bo)).setText("   ");
        view.findViewById(R.id.se).performClick();
        // The send button becoming enabled again marks the end of the refused attempt.
        waitFor(() -> view.findViewById(R.id.se).isEnabled());
        assertEquals(context.getString(R.string.errorFeedbackBody), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view.findViewById(R.id.su).getVisibility());
        assertEquals(null, last(SocialPage.feedbacks, me));
    }

    @Test
    public void reviewTheAppOnThePlayStoreForAReward() throws Exception {
        User me = signIn("review@example.com");
        View view = offer(1, Review.class);
        view.findViewById(R.id.ra).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getData().toString().startsWith("market://details?id=com.rensabex.xwin"));

        ((EditText) view.findViewById(R.id.na)).setText("Amy Reviewer");
        view.findViewById(R.id.se).performClick();
        waitFor(() -> view.findViewById(R.id.su).getVisibility() == View.VISIBLE);
        assertEquals("Amy Reviewer", last(SocialPage.reviews, me).getString("na"));
        assertSecure("account.jsp 13");
    }

    @Test
    public void inAppReviewClaimsTheReward() throws Exception {
        User me = signIn("reviewinapp@example.com");
        start();
        openDrawerItem(R.string.dr_reviewInApp);
        assertTrue(screen() instanceof ReviewInApp);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.reviewSuccessMessage), message.getText().toString());
        // The in-app review is stored with an empty name.
        assertEquals("", last(SocialPage.reviews, me).getString("na"));
    }

    @Test
    public void watchAnAdvertForCoinsThenWait() throws Exception {
        User me = signIn("advert@example.com");
        me.co = 100;
        View view = offer(0, WatchAdvertise.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // 100 becomes 150, so the advert adds 50 coins on the server side before the dialog is
        // closed.
        assertEquals(150, me.co, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView drawerCoins = activity.findViewById(R.id.dr_co);
        waitFor(() -> drawerCoins.getText().toString().equals("150 Coins"));
        assertSecure("user.jsp 10");
        assertSecure("account.jsp 10");
        TextView text = view.findViewById(R.id.te), deadline = view.findViewById(R.id.dl);
        waitFor(() -> text.getText().toString().equals(context.getString(R.string.waitFor)));
        // The countdown may read 00:59:ss, 00:60:ss or 01:00:00.
        assertTrue(deadline.getText().toString().matches("00:(59|60):\\d\\d|01:00:00"));
        assertTrue(SocialPage.wadl(me) > 0);
    }

    @Test
    public void withoutAVideoAdvertTheImageAdvertIsWatchedForCoins() throws Exception {
        User me = signIn("imageadvert@example.com");
        // No fill makes the video advert unavailable, and the finally block clears the static flag
        // so later tests get video adverts again.
        RewardedAd.setNoFill(true);
        try {
            tapOffer(0);
            waitFor(() -> screen() instanceof WatchAdvertiseImage);
        } finally {
            RewardedAd.setNoFill(false);
        }
        View view = screen().getView();
        WebView page = view.findViewById(R.id.wv);
        waitFor(() -> shadowOf(page).getWebViewClient() != null);
        assertEquals("https://203.0.113.10/android16/ads.jsp", shadowOf(page).getLastLoadedUrl());
        // The test fires onPageFinished itself, then idles the main looper for 8 seconds so that
        // delayed steps run before cl is tapped.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://203.0.113.10/android16/ads.jsp");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        view.findViewById(R.id.cl).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(50, me.co, 0);
        // The advert type the server records for the user must be "86".
        assertEquals("86", SocialPage.adTypes.get(me.uc));
        assertSecure("account.jsp 10");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the app returns to WatchAdvertise, which shows the waitFor text.
        waitFor(() -> screen() instanceof WatchAdvertise && screen().getView() != null
                && ((TextView) screen().getView().findViewById(R.id.te)).getText().toString().equals(context.getString(R.string.waitFor)));
    }
}
