/*
 * Turns Firebase Cloud Messaging data payloads into Android system notifications.
 * onMessageReceived reads the payload's "ty" key and passes the other short keys to one builder
 * method per kind. Each builder first makes sure its notification channel exists, then picks a
 * random id, builds a NotificationCompat notification from the HTML body in "bo", and posts it
 * with the channel name as tag. Taps and action buttons lead back through PendingIntents, either
 * to MainActivity with extras naming the tag, id and target screen, or to
 * MessagingBroadcastReceiver for actions handled without opening the app. Any exception in the
 * dispatcher or a builder is caught and recorded through DBHelper.addTrack, so a bad payload
 * produces no notification instead of a crash.
 */
package com.rensabex.xwin.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Util;

import java.net.URL;
import java.util.Map;
import java.util.Random;

/**
 * The service holds no fields, so each message is handled with fresh locals and a fresh Random.
 * The only thing shared between calls is the set of system notification channels, and every
 * builder re-registers its channel before posting.
 */
public class MessagingService extends FirebaseMessagingService {
    /**
     * Only data payloads are handled; a message with an empty data map does nothing. Keys are
     * looked up by exact name, and any missing key comes through as null. A null "ty" makes the
     * string switch throw a NullPointerException, which the outer catch logs, so no notification
     * appears. An unknown "ty" such as "99" falls to the default and posts a plain general
     * notification with only the body.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // The data map is fetched once for the size check and again for use; both calls read
            // the same message.
            if (message.getData().size() > 0) {
                Map<String, String> data = message.getData();
                String type = data.get("ty");

                // "ty" selects the kind of notification to show
                switch (type) {
                    // Chat message: only the body is needed, and the builder adds a reply button
                    // that opens the app.
                    case "1":
                        sendMessage(data.get("bo"));

                        break;
                    // Review: "st" chooses between the variant with a store prompt and the plain
                    // one.
                    case "2":
                        sendReview(data.get("st"), data.get("bo"));

                        break;
                    // Feedback: "st" only chooses between two large icons.
                    case "3":
                        sendFeedback(data.get("st"), data.get("bo"));

                        break;
                    // Follow: "uco" is passed on as uc and is used only by the follow-back
                    // broadcast, which is built only when "st" isn't "1". "ph" is an optional
                    // picture path.
                    case "4":
                        sendFollow(data.get("uco"), data.get("st"), data.get("ph"), data.get("bo"));

                        break;
                    // Sport reward: "tid" becomes the ticket extra, and "gtyp" with "ra" choose
                    // the title and icon.
                    case "5":
                        sendSportGameReward(data.get("tid"), data.get("gtyp"), data.get("ra"), data.get("bo"));

                        break;
                    // Sport deadline: "gid" goes into the game intent's "da" extra.
                    case "6":
                        sendSportGameDeadline(data.get("gid"), data.get("bo"));

                        break;
                    // Update notice: body only, with one fixed tap target.
                    case "7":
                        sendUpdate(data.get("bo"));

                        break;
                    // Admin message: "ph" is an optional picture path, and "bo" is the body.
                    case "8":
                        sendAdminMessage(data.get("ph"), data.get("bo"));

                        break;
                    // Admin review: "rid" is carried on both the active and the inactive broadcast
                    // intents.
                    case "9":
                        sendAdminReview(data.get("rid"), data.get("ph"), data.get("bo"));

                        break;
                    // Admin feedback: "fid" is carried on the confirm broadcast, which also
                    // receives typed input.
                    case "10":
                        sendAdminFeedback(data.get("fid"), data.get("ph"), data.get("bo"));

                        break;
                    // Admin withdrawal: picture and body only, with no tap target.
                    case "11":
                        sendAdminWithdrawal(data.get("ph"), data.get("bo"));

                        break;
                    // Admin account: picture and body only, with no tap target.
                    case "12":
                        sendAdminAccount(data.get("ph"), data.get("bo"));

                        break;
                    // Lottery reward: the "ltid" key is passed into the parameter named tid.
                    case "13":
                        sendGameLotteryReward(data.get("ltid"), data.get("bo"));

                        break;
                    // Dice reward: the "dtid" key is passed into the parameter named tid.
                    case "14":
                        sendGameDiceReward(data.get("dtid"), data.get("bo"));

                        break;
                    // Virtual reward: the "styp" key, not "gtyp", is passed into the gtyp
                    // parameter.
                    case "15":
                        sendVirtualGameReward(data.get("tid"), data.get("styp"), data.get("ra"), data.get("bo"));

                        break;
                    // Virtual deadline: "gid" becomes the game extra, as in the sport deadline.
                    case "16":
                        sendVirtualGameDeadline(data.get("gid"), data.get("bo"));

                        break;
                    // Agent bonus: body only, with one fixed tap target.
                    case "17":
                        sendAgentBonus(data.get("bo"));

                        break;
                    // Slot reward: the "ssid" key is passed into the parameter named tid.
                    case "18":
                        sendGameSlotReward(data.get("ssid"), data.get("bo"));

                        break;
                    // Covers unknown type codes and posts a general notification built from the
                    // body alone.
                    default:
                        send(data.get("bo"));

                        break;
                }
            }
        } catch (Exception e) {
            // Logging sits in its own try, so a failure while recording the error can't escape the
            // service. The text uses e.getMessage(); when that is null, string concatenation
            // writes the word "null".
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "onMessageReceived - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs when Firebase issues a new registration token. The token argument is used only by the
     * superclass call, and Drawer.getFirebaseToken receives just the application context.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            // Any exception here is dropped without logging, unlike message errors, which go to
            // DBHelper.
            Drawer.getFirebaseToken(getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    /**
     * Fallback for unknown type codes. It posts to the "General" channel with the default icon,
     * and a tap opens MainActivity with only the tag and id extras and no "in" target.
     */
    private void send(String bo) {
        try {
            // The NotificationManager is fetched from the system on each call; nothing is cached
            // between messages.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is a fixed key. The name "General" is a literal rather than a string
            // resource, so it isn't localized, and the same text also serves as the notify tag and
            // the group key.
            String notificationChannelId = "com.rensabex.xwin.general";
            String notificationChannelName = "General";

            // Channels exist only from API 26 (O); below that, NotificationCompat ignores the
            // channel id given to the builder. Registering an id that already exists doesn't
            // create a duplicate: the system keeps the channel and the user's settings for it,
            // updating only the name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            // nextInt() spans the whole int range, negatives included. Each post therefore gets
            // its own slot instead of replacing an earlier notification, and two can collide only
            // if the same value comes up twice.
            int notificationId = new Random().nextInt();
            // The tag and id together identify the notification, and the same pair goes into the
            // "nta" and "nid" extras. The id is also the PendingIntent request code. Intents that
            // differ only in extras count as matching, so without distinct codes
            // FLAG_UPDATE_CURRENT would let a later notification overwrite an earlier one's
            // extras. The large icon is scaled to 128 by 128 pixels without filtering. The body is
            // parsed from HTML for both the collapsed text and the expanded BigTextStyle.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_default_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            // Same logging pattern as the dispatcher. The "Error:" prefix without a kind name
            // marks this fallback builder.
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Chat message notification on its own channel, whose visible name comes from
     * R.string.message. The tap and the reply button open MainActivity with the same intent, with
     * "in" set to "3". There is no inline text field; the reply button just opens the app.
     */
    private void sendMessage(String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.message";
            // Unlike the general channel, this name is a string resource, so the tag and group key
            // follow the device language. A notification posted under one language carries a
            // different tag from one posted under another.
            String notificationChannelName = getString(R.string.message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel object is built first so its description can be set before it is
                // registered.
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingMessage));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            // One intent serves two PendingIntents, which stay separate because their request
            // codes differ by one. For example, id 500 gives code 500 for the tap and 501 for the
            // reply button. At Integer.MAX_VALUE the +1 wraps to Integer.MIN_VALUE, which is still
            // a distinct code.
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "3");
            // The title joins the app name and the message label with " - ". The same pattern is
            // used by every builder except the fallback.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.message))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_message_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.reply), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Message - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Review notification on the shared general channel. When st equals "2" it uses the v2 icon
     * and adds two buttons: one opens the store listing, the other opens MainActivity just like a
     * tap. Any other non-null st gives the v1 icon and no buttons. A null st throws from
     * st.equals, is caught and logged, and nothing is posted.
     */
    private void sendReview(String st, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Uses the same literal id and name as the fallback builder, so review notifications
            // share the "General" channel, tag and group.
            String notificationChannelId = "com.rensabex.xwin.general";
            String notificationChannelName = "General";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            int notificationId = new Random().nextInt();
            // This intent has no "in" extra, so MainActivity receives only the tag and id.
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId);
            notificationManager.notify(notificationChannelName, notificationId, st.equals("2") ? new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.review))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_review_v2), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.reviewGoToGooglePlay), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() + "&r=" + Math.round(Math.random() * 1000))), PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.reviewGoToApp), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build() : new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.review))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_review_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            // A failure anywhere above, including a null st, ends here, and nothing is posted.
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Review - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Feedback notification on its own channel. An st equal to "2" selects the feedback_v2 icon
     * and anything else the v1 icon; nothing else differs. Neither branch has action buttons, and
     * the tap intent carries only the tag and id.
     */
    private void sendFeedback(String st, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.feedback";
            String notificationChannelName = getString(R.string.feedback);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                // The description is set before registering, so on API 26 and later the channel's
                // text in the system settings comes from R.string.messagingFeedback.
                notificationChannel.setDescription(getString(R.string.messagingFeedback));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId);
            // As in sendReview, a null st throws from equals, and the catch below logs it.
            notificationManager.notify(notificationChannelName, notificationId, st.equals("2") ? new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.feedback))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_feedback_v2), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build() : new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.feedback))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_feedback_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Feedback - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Follow notification. The large icon is the follower's picture, downloaded from the server
     * path in ph when Util.isNull(ph) is false, and otherwise the bundled follow icon. When st is
     * "1" there is one button, which opens the follower list. Any other value also adds a
     * follow-back button, which sends a broadcast to MessagingBroadcastReceiver carrying uc
     * instead of opening the app.
     */
    private void sendFollow(String uc, String st, String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.follow";
            String notificationChannelName = getString(R.string.follow);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingFollow));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            // Shared by the tap and the follower-list button, with "in" set to "5". Reusing one
            // intent works because each PendingIntent gets its own request code.
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "5");
            Notification notification;
            // st is compared with "1" here, while the review and feedback builders test for "2". A
            // null st throws and is logged.
            if (st.equals("1")) {
                // The picture is fetched synchronously while the notification is built. The URL is
                // the fixed host followed by ph, and the stream is decoded in place. A failed
                // connection, or a stream that decodes to null, ends in an exception before
                // notify, so no notification appears rather than one with the default icon.
                notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                        .setSmallIcon(R.drawable.logo_v4)
                        .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.follow))
                        .setContentText(Html.fromHtml(bo))
                        .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_follow_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.followerList2), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                        .setGroup(notificationChannelName)
                        .build();
            } else {
                // The broadcast intent carries the tag, the id, "ty" set to "4" (the same code as
                // the incoming follow message), and the follower's "uco" value.
                Intent broadcastIntent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("ty", "4").putExtra("uco", uc);
                // Request codes: id for the tap, id + 1 for the follow-back broadcast, and id + 2
                // for the list button. This keeps the two activity PendingIntents, which share one
                // intent, from overwriting each other.
                notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                        .setSmallIcon(R.drawable.logo_v4)
                        .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.follow))
                        .setContentText(Html.fromHtml(bo))
                        .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_follow_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.followBack), PendingIntent.getBroadcast(getApplicationContext(), notificationId + 1, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                        .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.followerList2), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                        .setGroup(notificationChannelName)
                        .build();
            }

            // Either branch leaves its notification in the local variable, so one notify call
            // posts both variants under the same tag and id.
            notificationManager.notify(notificationChannelName, notificationId, notification);
        } catch (Exception e) {
            try {
                // Download failures in either branch are logged here with the "Follow" prefix.
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Follow - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reward notification for sport tickets on the shared reward channel. gtyp is parsed as an
     * integer and, together with ra, picks the title and icon. A tap and the first button open the
     * ticket itself; the second button opens the ticket list.
     */
    private void sendSportGameReward(String tid, String gtyp, String ra, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Four other reward builders use this same channel id. Each one sets its own
            // description when it re-registers the channel, so on API 26 and later the description
            // shown is whichever reward builder ran last.
            String notificationChannelId = "com.rensabex.xwin.reward";
            String notificationChannelName = getString(R.string.reward);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingSportGameReward));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            String title = getString(R.string.reward);
            // These defaults stay in place when no case below overrides them: the generic reward
            // title and the sport reward icon.
            int drawableRes = R.drawable.notification_sport_reward_v1;

            // Integer.parseInt throws NumberFormatException for a null or non-numeric gtyp; the
            // catch logs it and nothing is posted. For example, gtyp "1" with ra "2" gives title
            // reward2 and the jackpot_v2 icon, while gtyp "1" with ra "7" keeps both defaults.
            // gtyp "3" swaps only the icon, to the multiple icon, and gtyp "2" or "5" keeps both
            // defaults.
            switch (Integer.parseInt(gtyp)) {
                case 1:
                    // Within type 1 a null ra makes the string switch throw, and the catch logs
                    // it.
                    switch (ra) {
                        case "1":
                            title = getString(R.string.reward1);
                            drawableRes = R.drawable.notification_sport_reward_jackpot_v1;

                            break;
                        case "2":
                            title = getString(R.string.reward2);
                            drawableRes = R.drawable.notification_sport_reward_jackpot_v2;

                            break;
                        case "3":
                            title = getString(R.string.reward3);
                            drawableRes = R.drawable.notification_sport_reward_jackpot_v3;

                            break;
                    }

                    break;
                // Types 3 and 4 change only the icon; the title stays the generic reward text.
                case 3:
                    drawableRes = R.drawable.notification_sport_reward_multiple_v1;

                    break;
                case 4:
                    drawableRes = R.drawable.notification_sport_reward_single_v1;

                    break;
            }

            // The ticket intent adds "in" set to "9" and the ticket id in "da". The list intent
            // uses "in" set to "8" with no id. Both repeat the same tag and id.
            Intent ticketIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "9").putExtra("da", tid);
            Intent ticketListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "8");
            // The tap and the view-ticket button both use the ticket intent, but with request
            // codes id and id + 1, so they are two PendingIntents. The list button uses id + 2.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + title)
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), drawableRes), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewTicket), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.ticketList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, ticketListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Sport Game Reward - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deadline notification for a sport game on the deadline channel. The game intent, with "in"
     * set to "7" and gid in "da", serves both the tap and the view-game button. The list intent,
     * with "in" set to "6", serves the game-list button.
     */
    private void sendSportGameDeadline(String gid, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.deadline";
            // The virtual deadline builder shares this channel id and localized name but registers
            // a different description. The last builder to run decides the description shown in
            // the system settings.
            String notificationChannelName = getString(R.string.deadline);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingSportGameDeadline));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent gameIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "7").putExtra("da", gid);
            Intent gameListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "6");
            // Request codes follow the same scheme as the reward builders: id, id + 1 and id + 2.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.deadline))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_deadline_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewGame), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.gameList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, gameListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Sport Game Deadline - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Update notice on its own channel. It has a single tap target, MainActivity with "in" set to
     * "19", and no action buttons, so only one request code, the id, is used.
     */
    private void sendUpdate(String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.update";
            String notificationChannelName = getString(R.string.update);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                // The description comes from R.string.messagingUpdate and is set before
                // registration, as in the other channel builders.
                notificationChannel.setDescription(getString(R.string.messagingUpdate));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.update))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_update_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "19"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Update - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Admin message on the shared "Admin" channel. Unlike the user-facing builders it sets no
     * content intent and no actions, so the id is generated inline and never kept. The large icon
     * is the picture at ph when one is given, otherwise the message icon.
     */
    private void sendAdminMessage(String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // All five admin builders use this same literal id and the unlocalized name "Admin",
            // so they share one channel, tag and group.
            String notificationChannelId = "com.rensabex.xwin.admin";
            String notificationChannelName = "Admin";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            // The picture download blocks this call until the stream has been read. Any failure
            // skips the notification and is logged below.
            notificationManager.notify(notificationChannelName, new Random().nextInt(), new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.message))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_message_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Admin - Message - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Admin review notification with two buttons. Both send a broadcast to
     * MessagingBroadcastReceiver with "ty" set to "9" and the review id. They differ only in "st":
     * "1" for the active button and "2" for the inactive one.
     */
    private void sendAdminReview(String rid, String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.admin";
            String notificationChannelName = "Admin";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            int notificationId = new Random().nextInt();
            // This intent matches the one on the next line apart from its extras. Their distinct
            // request codes, id + 1 and id + 2, are what stop the second PendingIntent from
            // replacing the first one's extras under FLAG_UPDATE_CURRENT. With one shared code,
            // both buttons would send "st" as "2".
            Intent activeIntent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("ty", "9").putExtra("rid", rid).putExtra("st", "1");
            Intent inactiveIntent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("ty", "9").putExtra("rid", rid).putExtra("st", "2");
            // No content intent is set, so the two buttons are the only targets. The picture falls
            // back to the review_v1 icon when ph is empty.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.review))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_review_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.active), PendingIntent.getBroadcast(getApplicationContext(), notificationId + 1, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.inactive), PendingIntent.getBroadcast(getApplicationContext(), notificationId + 2, inactiveIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Admin - Review - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Admin feedback notification whose single confirm button takes typed input. The RemoteInput
     * result key is the localized R.string.amount text, which is also the label, so the reply has
     * to be read back under that same string. The broadcast carries "ty" set to "10" and the
     * feedback id in "fid".
     */
    private void sendAdminFeedback(String fid, String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.admin";
            String notificationChannelName = "Admin";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            int notificationId = new Random().nextInt();
            Intent confirmIntent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("ty", "10").putExtra("fid", fid);
            // With a RemoteInput attached, the system shows an inline text field for the confirm
            // action and sends the entered text along with the broadcast.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.feedback))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_feedback_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.confirm), PendingIntent.getBroadcast(getApplicationContext(), notificationId + 1, confirmIntent, PendingIntent.FLAG_UPDATE_CURRENT)).addRemoteInput(new RemoteInput.Builder(getString(R.string.amount)).setLabel(getString(R.string.amount)).build()).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Admin - Feedback - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Admin withdrawal notice. It has the same structure as sendAdminMessage, with the withdrawal
     * title and a fallback to the default icon, and it has no tap or action targets.
     */
    private void sendAdminWithdrawal(String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.admin";
            String notificationChannelName = "Admin";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            // The id is generated inline and not kept, because no intent here needs it.
            notificationManager.notify(notificationChannelName, new Random().nextInt(), new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.withdrawal))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_default_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Admin - Withdrawal - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Admin account notice. The title uses R.string.accountList; otherwise it matches the
     * withdrawal builder, including the fallback to the default icon.
     */
    private void sendAdminAccount(String ph, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.admin";
            String notificationChannelName = "Admin";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            notificationManager.notify(notificationChannelName, new Random().nextInt(), new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.accountList))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(Util.isNull(ph) ? BitmapFactory.decodeResource(getResources(), R.drawable.notification_default_v1) : BitmapFactory.decodeStream(new URL("http://203.0.113.10" + ph).openConnection().getInputStream()), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Admin - Account - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Lottery reward notification on the reward channel, with a fixed title and the lottery icon.
     * The incoming "ltid" value arrives here as tid and goes into the ticket intent's "da" extra,
     * with "in" set to "11". The list intent uses "in" set to "10".
     */
    private void sendGameLotteryReward(String tid, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.reward";
            String notificationChannelName = getString(R.string.reward);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                // Replaces whatever description a previous reward builder gave this shared
                // channel.
                notificationChannel.setDescription(getString(R.string.messagingGameLotteryReward));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent ticketIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "11").putExtra("da", tid);
            Intent ticketListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "10");
            // The tap and the view button share the ticket intent through request codes id and id
            // + 1; the list button uses id + 2.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.reward))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_game_lottery_reward_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewLottery), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.lotteryTicketList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, ticketListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Game Lottery Reward - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dice counterpart of the lottery builder. "dtid" becomes the "da" extra with "in" set to
     * "13", and the list target uses "in" set to "12". It shows the dice icon and labels.
     */
    private void sendGameDiceReward(String tid, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.reward";
            String notificationChannelName = getString(R.string.reward);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingGameDiceReward));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent ticketIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "13").putExtra("da", tid);
            Intent ticketListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "12");
            // The title is the generic reward text; only the icon and button labels set dice
            // rewards apart from the other reward kinds.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.reward))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_game_dice_reward_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewDice), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.diceTicketList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, ticketListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Game Dice Reward - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Virtual game reward. It works like the sport builder, except that only type 1 changes
     * anything: ra "1" to "3" picks jackpot titles and icons shared with the sport rewards. Any
     * other numeric type keeps the generic title and the sport reward icon. A non-numeric type
     * throws from parseInt, and the catch logs it.
     */
    private void sendVirtualGameReward(String tid, String gtyp, String ra, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.reward";
            String notificationChannelName = getString(R.string.reward);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingVirtualGameReward));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            String title = getString(R.string.reward);
            // The default icon is the same sport reward drawable the sport builder uses, so
            // virtual and sport rewards look the same unless a jackpot case applies.
            int drawableRes = R.drawable.notification_sport_reward_v1;

            if (Integer.parseInt(gtyp) == 1) {
                // As in the sport builder, a null ra throws here, and the catch logs it.
                switch (ra) {
                    case "1":
                        title = getString(R.string.reward1);
                        drawableRes = R.drawable.notification_sport_reward_jackpot_v1;

                        break;
                    case "2":
                        title = getString(R.string.reward2);
                        drawableRes = R.drawable.notification_sport_reward_jackpot_v2;

                        break;
                    case "3":
                        title = getString(R.string.reward3);
                        drawableRes = R.drawable.notification_sport_reward_jackpot_v3;

                        break;
                }
            }

            // The ticket target uses "in" set to "17" with tid in "da"; the list target uses "in"
            // set to "16".
            Intent ticketIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "17").putExtra("da", tid);
            Intent ticketListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "16");
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + title)
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), drawableRes), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewTicket), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, ticketIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.ticketList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, ticketListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Virtual Game Reward - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same structure as the sport deadline builder on the shared deadline channel. It uses "in"
     * set to "15" plus gid for the game, and "in" set to "14" for the list.
     */
    private void sendVirtualGameDeadline(String gid, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.deadline";
            String notificationChannelName = getString(R.string.deadline);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                // Registering with this description replaces the one the sport deadline builder
                // set on the shared channel, and the reverse is also true.
                notificationChannel.setDescription(getString(R.string.messagingVirtualGameDeadline));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent gameIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "15").putExtra("da", gid);
            Intent gameListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "14");
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.deadline))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_deadline_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewGame), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.gameList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, gameListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Virtual Game Deadline - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Agent bonus notice on its own channel. It has a single tap target, MainActivity with "in"
     * set to "18", and no buttons.
     */
    private void sendAgentBonus(String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.agent";
            String notificationChannelName = getString(R.string.agent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingAgentBonus));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent bonusIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "18");
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.agentBonus))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_agent_bonus_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, bonusIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Agent Bonus - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Slot reward on the reward channel. "ssid" arrives as tid and goes into "da" with "in" set to
     * "21"; the spin-list target uses "in" set to "20".
     */
    private void sendGameSlotReward(String tid, String bo) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String notificationChannelId = "com.rensabex.xwin.reward";
            String notificationChannelName = getString(R.string.reward);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.messagingGameSlotReward));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            int notificationId = new Random().nextInt();
            Intent slotSpinIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "21").putExtra("da", tid);
            Intent slotSpinListIntent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", notificationChannelName).putExtra("nid", notificationId).putExtra("in", "20");
            // Request codes id, id + 1 and id + 2 keep the tap, the view-slot button and the list
            // button from overwriting each other.
            notificationManager.notify(notificationChannelName, notificationId, new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                    .setSmallIcon(R.drawable.logo_v4)
                    .setContentTitle(getString(R.string.app_name) + " - " + getString(R.string.reward))
                    .setContentText(Html.fromHtml(bo))
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notification_game_slot_reward_v1), 128, 128, false))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(bo)))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationId, slotSpinIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.viewSlot), PendingIntent.getActivity(getApplicationContext(), notificationId + 1, slotSpinIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .addAction(new NotificationCompat.Action.Builder(0, getString(R.string.slotSpinList), PendingIntent.getActivity(getApplicationContext(), notificationId + 2, slotSpinListIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build())
                    .setGroup(notificationChannelName)
                    .build());
        } catch (Exception e) {
            // Each builder labels its log text with its own prefix, such as this one, while the
            // code passed to addTrack is always "137". The prefix is therefore what tells the
            // sources of an error apart.
            try {
                new DBHelper(getApplicationContext()).addTrack(getApplicationContext(), "137", "Game Slot Reward - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
