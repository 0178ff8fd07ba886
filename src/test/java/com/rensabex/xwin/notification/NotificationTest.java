/*
 * Robolectric tests for notifications. Push messages are fed to MessagingService.onMessageReceived
 * as data maps whose "ty" entry picks the kind. The resulting notification's content intent or
 * first action is then replayed, into MainActivity for taps and into MessagingBroadcastReceiver
 * for action buttons. Tap tests check the fragment placed in R.id.fl and that the notification was
 * cleared. Action tests wait until the shadow notification manager is empty, then check the server
 * request with assertSecure. Polling by NotificationService, token upload and the manifest's
 * backup agent are covered too.
 */
package com.rensabex.xwin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.rensabex.xwin.AppTest;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.MainActivity;
import com.rensabex.xwin.main.MessageList;
import com.rensabex.xwin.main.MessagingBroadcastReceiver;
import com.rensabex.xwin.main.MessagingService;
import com.rensabex.xwin.main.NotificationService;
import com.rensabex.xwin.game.dice.Dice;
import com.rensabex.xwin.sport.SportTicket;
import com.rensabex.xwin.utils.BackupAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.JackpotPage;
import standin.SitePage;
import standin.User;

public class NotificationTest extends AppTest {
    /**
     * Returns the Robolectric shadow of the system NotificationManager, which records every
     * notification posted in the test.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Each call builds a new service and returns the last posted notification, at index size minus
     * one. If nothing was posted, the get throws.
     */
    private Notification deliver(Map<String, String> data) {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return notifications().getAllNotifications().get(notifications().size() - 1);
    }

    @Test
    public void aPushMessageShowsItsNotificationAndTappingItOpensItsScreen() throws Exception {
        signIn("push@example.com");
        // With ty "1" and a body, the notification text is the body, and a tap leads to
        // MessageList.
        Notification notification = deliver(Map.of("ty", "1", "bo", "An answer from support"));
        assertEquals("An answer from support", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof MessageList);
        // Opening the activity from the tap leaves no notification behind.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aSportRewardShowsItsNotificationAndTappingItOpensTheTicket() throws Exception {
        User user = signIn("sportreward@example.com");
        JackpotPage.Ticket ticket = JackpotPage.addTicket(user, "102", "425", "1");
        // With ty "5" the data carries the ticket id as "tid". A tap opens SportTicket with that
        // id as its argument.
        Notification notification = deliver(Map.of("ty", "5", "tid", ticket.tid, "gtyp", "1", "ra", "1", "bo", "Your ticket won"));
        assertEquals("Your ticket won", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        SportTicket screen = (SportTicket) activity.getSupportFragmentManager().findFragmentById(R.id.fl);
        assertEquals(ticket.tid, screen.getArguments().getString("tid"));
    }

    @Test
    public void aNotificationTappedWhileTheAppRunsOpensItsScreen() throws Exception {
        signIn("reward@example.com");
        // This activity is already running before the push arrives, so the tap reaches it through
        // newIntent rather than a new launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Notification notification = deliver(Map.of("ty", "14", "dtid", "77", "bo", "You won"));
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        // Idling the main looper lets the fragment change queued by newIntent run before R.id.fl
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dice dice = (Dice) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl);
        assertEquals("77", dice.getArguments().getString("dtid"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void followBackFromTheNotificationReachesTheServer() throws Exception {
        User user = signIn("followed@example.com");
        User follower = server.addUser("follower@example.com", "secret1");
        // With ty "4" the notification's first action is "follow back", aimed at the user code
        // given as "uco".
        Notification notification = deliver(Map.of("ty", "4", "uco", follower.uc, "st", "0", "ph", "", "bo", "A new follower"));

        NotificationCompat.Action followBack = NotificationCompat.getAction(notification, 0);
        assertEquals(context.getString(R.string.followBack), followBack.getTitle().toString());
        new MessagingBroadcastReceiver().onReceive(context, shadowOf(followBack.getActionIntent()).getSavedIntent());
        // The notification is removed once the follow request completes, and only then is the
        // follow list checked.
        waitUntil(() -> notifications().size() == 0);
        assertTrue(user.follows.contains(follower.uc));
        assertSecure("follow.jsp 1");
    }

    @Test
    public void theAdminAnswersAReviewAndAFeedbackFromTheirNotifications() throws Exception {
        signIn("admin@example.com");
        // With ty "9" the first action of the review notification answers review "71". The same
        // intent is reused below to answer it a second time.
        Intent activate = shadowOf(NotificationCompat.getAction(deliver(Map.of("ty", "9", "rid", "71", "ph", "", "bo", "A new review")), 0).getActionIntent()).getSavedIntent();
        new MessagingBroadcastReceiver().onReceive(context, activate);
        waitUntil(() -> notifications().size() == 0);
        assertSecure("account.jsp 33");
        new MessagingBroadcastReceiver().onReceive(context, activate);
        waitUntil(() -> context.getString(R.string.reviewErrorActive).equals(ShadowToast.getTextOfLatestToast())); // answered already

        NotificationCompat.Action confirm = NotificationCompat.getAction(deliver(Map.of("ty", "10", "fid", "72", "ph", "", "bo", "A new feedback")), 0);
        Intent answer = shadowOf(confirm.getActionIntent()).getSavedIntent();
        // The amount is keyed by the string resource R.string.amount and set to "50". It is added
        // to the action intent as if it had been typed into the notification's reply field.
        Bundle amount = new Bundle();
        amount.putString(context.getString(R.string.amount), "50");
        RemoteInput.addResultsToIntent(confirm.getRemoteInputs(), answer, amount);
        new MessagingBroadcastReceiver().onReceive(context, answer);
        waitUntil(() -> notifications().size() == 0);
        assertSecure("account.jsp 34");
        new MessagingBroadcastReceiver().onReceive(context, answer);
        waitUntil(() -> context.getString(R.string.feedbackErrorAmount).equals(ShadowToast.getTextOfLatestToast())); // answered already
    }

    @Test
    public void pollingTurnsNewLogEntriesIntoNotifications() throws Exception {
        User user = signIn("poll@example.com");
        // The first log entry is stamped at 1000 ms, long before the reply added next. Polling
        // must therefore turn only the fresh entry into a notification.
        SitePage.log(user, "", "", "", "2", "", "", "Old news", 1000);
        SitePage.reply(user, "Fresh news");

        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        waitUntil(() -> notifications().size() == 1);
        assertSecure("log.jsp 2");
        assertEquals("Support: Fresh news", notifications().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The stored "lo_cr" preference equals the creation time of the entry at index 1, the one
        // added by reply.
        assertEquals(String.valueOf(SitePage.logs.get(user.uc).get(1).cr), context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("lo_cr", ""));
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        User user = signIn("token@example.com");
        // The argument to onNewToken is not what reaches the server. user.token must equal the
        // token that FirebaseMessaging.getToken returns.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("ignored");
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        waitUntil(() -> user.token != null);
        assertEquals(token[0], user.token);
    }

    @Test
    public void preferencesAreBackedUpByTheBackupAgent() {
        // Only the manifest's declared backup agent class is checked here.
        assertEquals(BackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);
    }
}
