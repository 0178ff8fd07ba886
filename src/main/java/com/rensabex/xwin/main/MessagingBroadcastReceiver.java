/*
 * Handles broadcasts fired from notification actions and turns each one into a single POST to the
 * app's server. onReceive reads the "ty" extra and routes to follow, review or feedback. Each
 * handler builds a JSONObject of fields, turns it into form parameters through
 * Network.getParameters, and queues a Volley StringRequest on the shared requestQueue, which is
 * created on first use. A trimmed reply of "1" cancels the notification identified by the "nta"
 * tag and "nid" id. Other replies, network errors and thrown exceptions show a centred toast and
 * record a track entry with code "137" through DBHelper, and no exception leaves the receiver.
 */
package com.rensabex.xwin.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Network;

import java.util.Map;

import org.json.JSONObject;

/**
 * Besides the request queue it keeps no state: all request data comes from the intent extras and
 * is captured by the anonymous listeners.
 */
public class MessagingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stays null until the first request. Follow, review and feedback each create it from the
     * context when needed, so later requests handled by this same instance reuse one queue.
     */
    RequestQueue requestQueue = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // getExtras returns null when the intent carries no extras, and the check below then
            // skips all work.
            final Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("ty")) {
                // Switching on a null string throws NullPointerException, so a "ty" key whose
                // value is null ends in the catch below and is logged. Any value other than "4",
                // "9" or "10" does nothing.
                switch (extras.getString("ty")) {
                    case "4":
                        // getInt returns 0 when "nid" is missing, and the later cancel then
                        // targets id 0 with the given tag.
                        follow(context, extras.getString("nta"),
                                extras.getInt("nid"), extras.getString("uco"));
                        break;

                    // The "rid" and "st" extras are passed to review unchanged.
                    case "9":
                        review(context, extras.getString("nta"),
                                extras.getInt("nid"), extras.getString("rid"),
                                extras.getString("st"));
                        break;

                    case "10":
                        // Reads the text the user typed into the notification's inline reply,
                        // keyed by the R.string.amount text, which must match the key the
                        // notification's RemoteInput was built with. When the intent holds no
                        // reply results this is null and the next statement throws, which the
                        // outer catch logs.
                        Bundle remoteInputExtras = RemoteInput.getResultsFromIntent(intent);

                        // The cast needs the typed CharSequence to be a String. Any other type
                        // throws ClassCastException, which goes to the catch below.
                        feedback(context, extras.getString("nta"),
                                extras.getInt("nid"), extras.getString("fid"),
                                (String) remoteInputExtras.getCharSequence(context.getString(R.string.amount)));
                        break;
                }
            }
        } catch (Exception e) {
            try {
                // Last-resort handler for anything thrown while reading extras or dispatching; the
                // exception message is appended to the track text. A failure while logging is
                // swallowed, so onReceive always returns normally.
                new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends operation "1" with the "uco" value to the follow endpoint. It returns as soon as the
     * request is queued, and the listeners later decide whether the notification is dismissed.
     */
    private void follow(final Context context, final String notificationTag,
                        final int notificationId, final String uco) {
        try {
            // Captured by getParams, so these values are read only when Volley asks for the
            // request body.
            final JSONObject requestParameters = new JSONObject();
            requestParameters.put("on", "1");
            requestParameters.put("uco", uco);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://203.0.113.10/android16/follow.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Trimming lets a reply such as "1" followed by a newline still
                                // count as success.
                                switch (response.trim()) {
                                    case "1":
                                        NotificationManager notificationManager =
                                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Removes the notification posted with this tag and id,
                                        // which are the "nta" and "nid" extras passed in by
                                        // onReceive.
                                        notificationManager.cancel(notificationTag, notificationId);
                                        break;

                                    // Any other reply, including an empty body, counts as failure:
                                    // a short centred toast with the generic error text and a
                                    // track entry with a fixed message.
                                    default:
                                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Follow - Error");
                                        break;
                                }
                            } catch (Exception e) {
                                // Reached if the branch above throws, for example in
                                // getSystemService or a toast call. It repeats the error toast and
                                // adds the exception message to the track text.
                                try {
                                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Follow - Error: " + e.getMessage());
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                // Volley calls this for network failures, timeouts and HTTP error statuses. Only a
                // fixed track text is recorded, not the VolleyError details.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Follow - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Follow - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this while building the POST body, so the form fields are
                    // whatever Network.getParameters derives from the context and the JSON fields
                    // set above.
                    return Network.getParameters(context, requestParameters);
                }
            };

            // The queue is built from the context of whichever call first gets here.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            // The arguments are initial timeout in milliseconds, maximum retries and backoff
            // multiplier. With a retry count of -1 Volley has no attempt left after the first
            // failure, so each action is sent once and any failure goes straight to the error
            // listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Catches failures while building or queuing the request, such as JSONObject.put or
            // queue creation, before any network call is made.
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Follow - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends operation "33" with the "rid" and "st" extras to the account endpoint. Reply handling
     * matches follow, plus one extra reply code.
     */
    private void review(final Context context, final String notificationTag,
                        final int notificationId, final String rid, final String st) {
        try {
            final JSONObject requestParameters = new JSONObject();
            requestParameters.put("on", "33");
            requestParameters.put("rid", rid);
            requestParameters.put("st", st);

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                switch (response.trim()) {
                                    case "1":
                                        NotificationManager notificationManager =
                                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(notificationTag, notificationId);
                                        break;

                                    // A "4" reply shows the reviewErrorActive text as a long toast
                                    // instead of the generic error. As with every reply other than
                                    // "1", the notification is not cancelled.
                                    case "4":
                                        Toast message = Toast.makeText(context, R.string.reviewErrorActive, Toast.LENGTH_LONG);
                                        message.getView().setBackgroundResource(R.drawable.toast);
                                        message.setGravity(Gravity.CENTER, 0, 0);
                                        message.show();
                                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error Active");
                                        break;

                                    default:
                                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error");
                                        break;
                                }
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error: " + e.getMessage());
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return Network.getParameters(context, requestParameters);
                }
            };

            // Same lazy creation as in follow: whichever of the three handlers runs first creates
            // the queue the others reuse.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            // Same single-attempt policy as in follow.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Review - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends operation "34" with the "fid" extra and the amount typed into the notification to the
     * same account endpoint as review.
     */
    private void feedback(final Context context, final String notificationTag,
                          final int notificationId, final String fid, final String am) {
        try {
            final JSONObject requestParameters = new JSONObject();
            requestParameters.put("on", "34");
            requestParameters.put("fid", fid);
            // The raw text is sent exactly as typed, not the parsed number, so "15.0" goes out as
            // "15.0".
            requestParameters.put("am", am);
            // Derives "st" from the typed amount: "0" or "0.00" parse to 0 and send "2", while
            // "15" or "-3" send "1". A null amount throws NullPointerException and text like "abc"
            // throws NumberFormatException. Both land in this method's final catch before anything
            // is queued.
            requestParameters.put("st", Double.parseDouble(am) == 0 ? "2" : "1");

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://203.0.113.10/android16/account.jsp",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                switch (response.trim()) {
                                    case "1":
                                        NotificationManager notificationManager =
                                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(notificationTag, notificationId);
                                        break;

                                    // A "4" reply shows the feedbackErrorAmount text as a long
                                    // toast, and the notification is left in place.
                                    case "4":
                                        Toast message = Toast.makeText(context, R.string.feedbackErrorAmount, Toast.LENGTH_LONG);
                                        message.getView().setBackgroundResource(R.drawable.toast);
                                        message.setGravity(Gravity.CENTER, 0, 0);
                                        message.show();
                                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error Amount");
                                        break;

                                    default:
                                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                        toast.getView().setBackgroundResource(R.drawable.toast);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error");
                                        break;
                                }
                            } catch (Exception e) {
                                try {
                                    Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                    toast.getView().setBackgroundResource(R.drawable.toast);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error: " + e.getMessage());
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network or HTTP failure for feedback, handled the same way as the error
                // listeners in follow and review.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.getView().setBackgroundResource(R.drawable.toast);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.getView().setBackgroundResource(R.drawable.toast);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The fields passed here include the "st" value derived from the amount above.
                    return Network.getParameters(context, requestParameters);
                }
            };

            // Reuses the queue if follow or review already created it on this instance.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }

            // Same single-attempt policy as the other two handlers.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            // Also receives the parse failure from the "st" line, so an unparsable or missing
            // amount shows the generic error toast and records a track entry that includes the
            // exception message.
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundResource(R.drawable.toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new DBHelper(context).addTrack(context, "137", "BroadcastReceiver - Feedback - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
