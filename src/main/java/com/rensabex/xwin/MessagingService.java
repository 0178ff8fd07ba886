/*
 * Turns incoming Firebase data messages into Android notifications. It picks one of six builders
 * from the "ty" value and from which of "url1" and "url2" are present. Every builder follows the
 * same steps: register the channel on Android O and later, draw a random id, and wrap MainActivity
 * or MessagingBroadcastReceiver intents in PendingIntents. It then fetches and scales the large
 * icon over the network and posts with notify(tag, id). The tag is also the group key, so messages
 * sharing a tag stack together. Any exception in a builder or the dispatcher goes to
 * Util.sendTrack, and a failure of that report is swallowed.
 */
package com.rensabex.xwin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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

import java.net.URL;
import java.util.Map;
import java.util.Random;

/**
 * Firebase Message Class
 *
 */

public class MessagingService extends FirebaseMessagingService {

    /**
     * Only the data payload is read, so a message whose data map is empty posts nothing. Example:
     * ty "7" with url1 and url2 goes to the two-action builder, ty "7" with only url1 goes to the
     * one-action builder, and ty "7" with neither goes to the plain builder, which reads the "url"
     * key instead. Missing keys are passed on as null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                // A message with no "ty" key makes this switch on a null string throw
                // NullPointerException, which the catch below reports instead of posting anything.
                switch (data.get("ty")) {
                    case "4":
                        // For ty "4", url2 selects the follow layout and url1 alone selects the
                        // one-action layout; with neither key nothing is posted for this type,
                        // unlike the default branch.
                        if (data.containsKey("url2")) {
                            sendFollow(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("title2"), data.get("url2"), data.get("uco"));
                        } else if (data.containsKey("url1")) {
                            sendWithOneAction(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("url1"));
                        }
                        break;
                    // Types "9" and "10" ignore any url keys; their buttons go to the broadcast
                    // receiver rather than opening the app.
                    case "9":
                        sendAdminReview(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("title2"), data.get("rid"));
                        break;
                    case "10":
                        sendAdminFeedback(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("fid"));
                        break;
                    default:
                        if (data.containsKey("url2")) {
                            // The raw ty value is forwarded so sendWithTwoAction can treat type
                            // "2" specially; it cannot be null here because the switch has already
                            // dereferenced it.
                            sendWithTwoAction(data.get("ty"), data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("url1"), data.get("title2"), data.get("url2"));
                        } else if (data.containsKey("url1")) {
                            sendWithOneAction(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("title1"), data.get("url1"));
                        } else {
                            sendWithNoAction(data.get("channelId"), data.get("channelName"), data.get("channelDescription"), data.get("tag"), data.get("largeIcon"), data.get("title"), data.get("text"), data.get("url"));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // The report is wrapped in its own try so that a failing report cannot escape the
            // service callback.
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - onMessageReceived - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs when Firebase issues a new registration token. The token argument is only handed to
     * super, and Drawer.getFirebaseToken is given just the application context. Any exception from
     * it is dropped.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            Drawer.getFirebaseToken(getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a notification with no action buttons; tapping its body opens MainActivity with url as
     * the "url" extra.
     */
    private void sendWithNoAction(String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String url) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26. Creating a channel whose id is already registered
            // only updates its name and description and keeps the user's settings, so repeating
            // this on every message does not reset them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The random int serves as the notification id and as the base request code for the
            // PendingIntents; it can be any int, negative included.
            int mid = new Random().nextInt();
            // FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on top receive the intent
            // instead of a second copy being stacked. The nta and nid extras repeat the tag and id
            // passed to notify below.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", url);
            // The icon path is appended to a fixed https origin, downloaded, decoded and scaled to
            // 128 by 128 pixels with filtering off. If the download fails, the exception skips
            // notify and no notification appears. Text is parsed as HTML for both the collapsed
            // line and the expanded BigTextStyle. FLAG_IMMUTABLE exists only from API 23, hence
            // the version check. FLAG_UPDATE_CURRENT replaces the extras of a matching earlier
            // PendingIntent.
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(getApplicationContext(), mid, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendWithNoAction - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the same notification as sendWithNoAction plus one button labelled title1; the body
     * and the button both open MainActivity with url1.
     */
    private void sendWithOneAction(String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String title1, String url1) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            int mid = new Random().nextInt();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", url1);
            // The body and the button share one Intent, so only their request codes tell them
            // apart, since PendingIntents match on intent and request code but not on extras. With
            // mid 5 the body uses 5 and the button 6. With mid Integer.MAX_VALUE the button's code
            // wraps to Integer.MIN_VALUE and still differs. The button's version test is written
            // the other way round but picks the same flags.
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(getApplicationContext(), mid, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).addAction(new NotificationCompat.Action.Builder(0, title1, PendingIntent.getActivity(getApplicationContext(), mid + 1, intent, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT)).build()).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendWithOneAction - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts a notification with two buttons. The body always opens the "/home/" route, the first
     * button opens url1 or the store page, and the second opens url2.
     */
    private void sendWithTwoAction(String type, String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String title1, String url1, String title2, String url2) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            int mid = new Random().nextInt();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", "/home/");
            Intent intent1;
            if (type.equals("2")) {
                intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() + "&r=" + Math.round(Math.random() * 1000)));
            } else {
                // Otherwise intent1 differs from intent only in its "url" extra.
                intent1 = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", url1);
            }
            Intent intent2 = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", url2);
            // Request codes mid, mid + 1 and mid + 2 keep the three PendingIntents apart. All
            // three target MainActivity with equal flags, and extras are ignored when matching.
            // With equal codes, FLAG_UPDATE_CURRENT would make each one overwrite the others' url.
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(getApplicationContext(), mid, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).addAction(new NotificationCompat.Action.Builder(0, title1, PendingIntent.getActivity(getApplicationContext(), mid + 1, intent1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).build()).addAction(new NotificationCompat.Action.Builder(0, title2, PendingIntent.getActivity(getApplicationContext(), mid + 2, intent2, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT)).build()).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendWithTwoAction - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts a notification whose two buttons broadcast to MessagingBroadcastReceiver with ty "9"
     * and the rid. No content intent is set, so tapping the body fires no PendingIntent.
     */
    private void sendAdminReview(String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String title1, String title2, String rid) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            int mid = new Random().nextInt();
            // The two intents differ only in the "st" extra: "1" for the title1 button and "2" for
            // the title2 button.
            Intent intent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", tag).putExtra("nid", mid).putExtra("ty", "9").putExtra("rid", rid).putExtra("st", "1");
            Intent intent2 = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", tag).putExtra("nid", mid).putExtra("ty", "9").putExtra("rid", rid).putExtra("st", "2");
            // The broadcast PendingIntents use mid + 1 and mid + 2 because extras do not count
            // when matching. With one shared code, the second getBroadcast would update the first,
            // and both buttons would send st "2".
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).addAction(new NotificationCompat.Action.Builder(0, title1, PendingIntent.getBroadcast(getApplicationContext(), mid + 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).build()).addAction(new NotificationCompat.Action.Builder(0, title2, PendingIntent.getBroadcast(getApplicationContext(), mid + 2, intent2, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT)).build()).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendAdminReview - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts a notification with one button that takes typed input labelled with R.string.amount,
     * and broadcasts it to MessagingBroadcastReceiver with ty "10" and the fid.
     */
    private void sendAdminFeedback(String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String title1, String fid) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            int mid = new Random().nextInt();
            Intent intent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", tag).putExtra("nid", mid).putExtra("ty", "10").putExtra("fid", fid);
            // The RemoteInput result key and label are both getString(R.string.amount), so the
            // receiver finds the reply under that localized string. From API 31 the PendingIntent
            // is marked FLAG_MUTABLE because the system must add the typed reply to the intent.
            // Below API 31 a PendingIntent is mutable unless FLAG_IMMUTABLE is set, so only
            // FLAG_UPDATE_CURRENT is passed there.
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).addAction(new NotificationCompat.Action.Builder(0, title1, PendingIntent.getBroadcast(getApplicationContext(), mid + 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).addRemoteInput(new RemoteInput.Builder(getString(R.string.amount)).setLabel(getString(R.string.amount)).build()).build()).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendAdminFeedback - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reached for ty "4" when url2 is present. The first button broadcasts ty "4" with uco to
     * MessagingBroadcastReceiver, and the second opens MainActivity with url2. No content intent
     * is set.
     */
    private void sendFollow(String channelId, String channelName, String channelDescription, String tag, String largeIcon, String title, String text, String title1, String title2, String url2, String uco) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                if (!Util.isNull(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            int mid = new Random().nextInt();
            Intent intent = new Intent(getApplicationContext(), MessagingBroadcastReceiver.class).putExtra("nta", tag).putExtra("nid", mid).putExtra("ty", "4").putExtra("uco", uco);
            Intent intent2 = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("nta", tag).putExtra("nid", mid).putExtra("url", url2);
            // title1 labels the broadcast button and title2 the app-opening one. Their request
            // codes follow the same mid + 1, mid + 2 pattern as the other builders, including the
            // wrap-around when mid is near Integer.MAX_VALUE.
            notificationManager.notify(tag, mid, new NotificationCompat.Builder(getApplicationContext(), channelId).setSmallIcon(R.drawable.logo_v2).setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL("https://www.app-site.example" + largeIcon).openConnection().getInputStream()), 128, 128, false)).setContentTitle(title).setContentText(Html.fromHtml(text)).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(text))).setAutoCancel(true).addAction(new NotificationCompat.Action.Builder(0, title1, PendingIntent.getBroadcast(getApplicationContext(), mid + 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)).build()).addAction(new NotificationCompat.Action.Builder(0, title2, PendingIntent.getActivity(getApplicationContext(), mid + 2, intent2, Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT)).build()).setGroup(tag).build());
        } catch (Exception e) {
            try {
                Util.sendTrack(getApplicationContext(), "MessagingService - sendFollow - Error: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }
}
