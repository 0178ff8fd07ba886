/*
 * Runs as a sticky background service that polls a server over HTTP POST and turns its replies
 * into system notifications that open MainActivity. onStartCommand starts a static Timer that
 * calls log() every 15 minutes and, for one stored user code only, a second Timer that calls
 * admin() every minute; both pollers share one lazily created Volley queue. Each poller sends a
 * saved timestamp cursor (lo_cr or ad_cr in the app's preferences) and stores the cr value from
 * the reply, so the next poll continues from there. onDestroy cancels both timers and every queued
 * request, and failures are recorded through DBHelper.addTrack with tag "99" instead of being
 * thrown.
 */
package com.rensabex.xwin.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends Service {
    /**
     * Last notification id handed out; it is static so ids keep rising across service instances in
     * the same process, and it changes only through getId().
     */
    private static int id = 0;
    /**
     * Static so a repeated onStartCommand on a running service does not schedule a second poller;
     * onDestroy nulls both timers so a later start schedules them again.
     */
    private static Timer timer1 = null;
    private static Timer timer2 = null;
    /**
     * Created on first use by log() or admin() and shared by both; onDestroy cancels its requests
     * and drops it.
     */
    private RequestQueue requestQueue = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    // Next notification id, wrapping back to 1 before overflow.
    private static int getId() {
        // Example: with id at 2147483646, id + 1 equals MAX_VALUE, so id is reset and the
        // increment yields 1; with id at 5 the call yields 6. Ids therefore stay positive and
        // never reach MAX_VALUE.
        if (NotificationService.id + 1 >= Integer.MAX_VALUE) {
            NotificationService.id = 0;
        }
        return ++NotificationService.id;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            if (NotificationService.timer1 == null) {
                NotificationService.timer1 = new Timer();
                // Delay 0 polls at once, then every 900000 ms, which is 15 minutes; the TimerTask
                // runs on the Timer's own thread, not the main thread.
                NotificationService.timer1.schedule(new TimerTask() {
                    public void run() {
                        NotificationService.this.log();
                    }
                }, 0L, 900000L);
            }
            // Only this user code also polls the admin feed, once a minute.
            if (this.getSharedPreferences("com.rensabex.xwin", 0).getString("uc", "").equals("328840") && NotificationService.timer2 == null) {
                // This check runs on every start command, so a code saved later enables the admin
                // poller at the next start, while changing the code away does not stop a running
                // timer2.
                NotificationService.timer2 = new Timer();
                // Starts at once and repeats every 60000 ms, one minute.
                NotificationService.timer2.schedule(new TimerTask() {
                    public void run() {
                        NotificationService.this.admin();
                    }
                }, 0L, 60000L);
            }
        } catch (Exception e) {
            try {
                // A failure while scheduling is recorded rather than thrown, so the start command
                // still returns normally.
                DBHelper dbHelper = new DBHelper(this.getApplicationContext());
                dbHelper.addTrack(this.getApplicationContext(), "99", "Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
        // 1 is START_STICKY: if the system kills the process it recreates the service and calls
        // onStartCommand again, which reschedules the timers because the static fields start out
        // null in a new process.
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (NotificationService.timer1 != null) {
                NotificationService.timer1.cancel();
                NotificationService.timer1 = null;
            }
            if (NotificationService.timer2 != null) {
                NotificationService.timer2.cancel();
                NotificationService.timer2 = null;
            }
            if (this.requestQueue != null) {
                // The filter accepts every request, so all pending log and admin requests are
                // cancelled and their listeners are not called.
                this.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(final Request<?> request) {
                        return true;
                    }
                });
                this.requestQueue = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Skips when no user code is stored. Otherwise posts on=2 with the lo_cr cursor and, for a
     * JSON array reply, shows one notification per element using its tyt as title suffix and bo as
     * text, then saves the last element's cr as the new cursor.
     */
    private void log() {
        try {
            if (Util.isNull(this.getSharedPreferences("com.rensabex.xwin", 0).getString("uc", ""))) {
                return;
            }
            final JSONObject object = new JSONObject();
            object.put("on", "2");
            // Last seen timestamp; defaults to one day ago.
            object.put("cr", this.getSharedPreferences("com.rensabex.xwin", 0).getString("lo_cr", Long.toString(new Date().getTime() - 86400000L)));
            // Method 1 is POST; the body fields come from getParams below when the request is
            // sent.
            final StringRequest stringRequest = new StringRequest(1, "https://203.0.113.10/android16/log.jsp", new Response.Listener<String>() {
                public void onResponse(final String s) {
                    try {
                        // A blank reply, an HTML page (anything containing DOCTYPE) or the literal
                        // 0 means nothing to show, and the cursor is left as it was.
                        if (Util.isNull(s) || s.trim().contains("DOCTYPE") || s.trim().equals("0")) {
                            return;
                        }
                        final JSONArray jsonArray = new JSONArray(s.trim());
                        final NotificationManager notificationManager = (NotificationManager) NotificationService.this.getSystemService("notification");
                        // Channels exist only from API 26; the channel id and name are both the
                        // app name, matching the channel id given to the builder below, and
                        // importance 3 is the default level.
                        if (Build.VERSION.SDK_INT >= 26) {
                            notificationManager.createNotificationChannel(new NotificationChannel(NotificationService.this.getString(R.string.app_name), NotificationService.this.getString(R.string.app_name), 3));
                        }
                        // An empty array shows nothing and leaves the cursor unchanged.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            final Notification build = new NotificationCompat.Builder(NotificationService.this.getApplicationContext(), NotificationService.this.getString(R.string.app_name)).setSmallIcon(R.drawable.logo_v4).setTicker(NotificationService.this.getString(R.string.app_name) + " - " + jsonObject.getString("tyt")).setContentTitle(NotificationService.this.getString(R.string.app_name) + " - " + jsonObject.getString("tyt")).setContentText(jsonObject.getString("bo")).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(NotificationService.this.getApplicationContext(), 0, new Intent(NotificationService.this.getApplicationContext(), MainActivity.class), 0)).setSound(RingtoneManager.getDefaultUri(2)).build();
                            // Each element gets a fresh id so earlier notifications are not
                            // replaced.
                            notificationManager.notify(getId(), build);
                            // Only the last element's cr is saved. If any element lacks tyt, bo or
                            // cr, the exception ends the loop before this point, the notifications
                            // already shown stay, and the next poll sends the old cursor again.
                            if (i == jsonArray.length() - 1) {
                                NotificationService.this.getSharedPreferences("com.rensabex.xwin", 0).edit().putString("lo_cr", jsonObject.getString("cr")).apply();
                            }
                        }
                    } catch (Exception e) {
                        try {
                            final DBHelper dbHelper = new DBHelper(NotificationService.this.getApplicationContext());
                            dbHelper.addTrack(NotificationService.this.getApplicationContext(), "99", "Log - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are dropped; the timer's next tick sends a fresh request.
                public void onErrorResponse(final VolleyError volleyError) {
                }
            }) {
                protected Map<String, String> getParams() {
                    // Network.getParameters turns the prepared JSON payload into the POST form
                    // fields.
                    return Network.getParameters(NotificationService.this.getApplicationContext(), object);
                }
            };
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            }
            // Volley's DefaultRetryPolicy takes the timeout in ms, the maximum retries and the
            // backoff multiplier, given here as 0, -1 and 1.0.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                final DBHelper dbHelper = new DBHelper(this.getApplicationContext());
                dbHelper.addTrack(this.getApplicationContext(), "99", "Log - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same request flow as log() but with on=1 and the ad_cr cursor, and with no user-code check
     * of its own; it expects one JSON object, shows a notification only when bo is non-empty, and
     * stores cr in either case.
     */
    private void admin() {
        try {
            final JSONObject object = new JSONObject();
            object.put("on", "1");
            // Last seen timestamp; defaults to one day ago.
            object.put("cr", this.getSharedPreferences("com.rensabex.xwin", 0).getString("ad_cr", Long.toString(new Date().getTime() - 86400000L)));
            final StringRequest stringRequest = new StringRequest(1, "https://203.0.113.10/android16/admin.jsp", new Response.Listener<String>() {
                public void onResponse(final String s) {
                    try {
                        if (Util.isNull(s) || s.trim().contains("DOCTYPE") || s.trim().equals("0")) {
                            return;
                        }
                        final JSONObject jsonObject = new JSONObject(s.trim());
                        // A reply with an empty bo shows nothing, yet still moves the cursor on at
                        // the save below.
                        if (!Util.isNull(jsonObject.getString("bo"))) {
                            final NotificationManager notificationManager = (NotificationManager) NotificationService.this.getSystemService("notification");
                            if (Build.VERSION.SDK_INT >= 26) {
                                // Importance 4 here and setPriority(1) below are Android's high
                                // levels, used for the admin message.
                                notificationManager.createNotificationChannel(new NotificationChannel(NotificationService.this.getString(R.string.app_name), NotificationService.this.getString(R.string.app_name), 4));
                            }
                            notificationManager.notify(getId(), new NotificationCompat.Builder(NotificationService.this.getApplicationContext(), NotificationService.this.getString(R.string.app_name)).setSmallIcon(R.drawable.logo_v4).setTicker(NotificationService.this.getString(R.string.app_name)).setContentTitle(NotificationService.this.getString(R.string.app_name)).setContentText(jsonObject.getString("bo")).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(NotificationService.this.getApplicationContext(), 0, new Intent(NotificationService.this.getApplicationContext(), MainActivity.class), 0)).setSound(RingtoneManager.getDefaultUri(2)).setPriority(1).build());
                        }
                        // Runs after the notification, so a missing cr throws here, is recorded,
                        // and the old ad_cr is sent again a minute later.
                        NotificationService.this.getSharedPreferences("com.rensabex.xwin", 0).edit().putString("ad_cr", jsonObject.getString("cr")).apply();
                    } catch (Exception e) {
                        try {
                            final DBHelper dbHelper = new DBHelper(NotificationService.this.getApplicationContext());
                            dbHelper.addTrack(NotificationService.this.getApplicationContext(), "99", "Admin - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(final VolleyError volleyError) {
                }
            }) {
                protected Map<String, String> getParams() {
                    return Network.getParameters(NotificationService.this.getApplicationContext(), object);
                }
            };
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            }
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            this.requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                final DBHelper dbHelper = new DBHelper(this.getApplicationContext());
                dbHelper.addTrack(this.getApplicationContext(), "99", "Admin - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
