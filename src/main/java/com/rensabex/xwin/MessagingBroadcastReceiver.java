/*
 * Handles the action buttons and inline replies of app notifications. onReceive reads an action
 * code from the "ty" extra and sends one of three POST requests to the same server endpoint. Each
 * request carries a JSON payload whose "on" field picks the server operation, and Volley builds
 * the form body from it through Network.getParameters. A reply of "1" cancels the notification
 * named by the "nta" tag and "nid" id extras. Any other reply, a Volley error or a thrown
 * exception shows a centred error toast and reports the failure with Util.sendTrack.
 */
package com.rensabex.xwin;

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

import java.util.Map;

import org.json.JSONObject;

/**
 * Receiver whose instance holds one Volley queue, which follow, review and feedback all share.
 */
public class MessagingBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stays null until the first request is sent, then is reused for later requests made by this
     * same instance.
     */
    RequestQueue requestQueue = null;
    /**
     * Nothing runs when the extras or the "ty" key are missing, or when "ty" is not one of the
     * three handled codes. Any exception is reported instead of leaving the receiver.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("ty")) {
                    // Switching on a String throws NullPointerException if "ty" holds null, and
                    // the catch below handles it. In every case "nta" and "nid" pass through
                    // unchanged as the tag and id of the notification to cancel later.
                    switch (extras.getString("ty")) {
                        case "4":
                            follow(context, extras.getString("nta"), extras.getInt("nid"), extras.getString("uco"));
                            break;
                        case "9":
                            review(context, extras.getString("nta"), extras.getInt("nid"), extras.getString("rid"), extras.getString("st"));
                            break;
                        case "10":
                            // Code "10" comes from an inline reply, so the typed text sits in the
                            // RemoteInput results and not in the plain extras.
                            Bundle results = RemoteInput.getResultsFromIntent(intent);
                            // Reads the reply under the key stored in the amount string resource,
                            // so the reply action must register its input under the same key.
                            CharSequence keyword = results.getCharSequence(context.getString(R.string.amount));
                            feedback(context, extras.getString("nta"), extras.getInt("nid"), extras.getString("fid"), (String)keyword);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // The nested try keeps a failure inside Util.sendTrack from escaping onReceive.
            try {
                Util.sendTrack(context, "MessagingBroadcastReceiver - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Sends operation 13 with the "uco" value. It only queues the request and returns, and the
     * outcome is handled later in the listeners.
     */
    private void follow(final Context context, final String nta, final int nid, String uco) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("on", "13");
            requestData.put("uco", uco);
            // Volley calls the listeners on the main thread after the request finishes. That is
            // why they can show toasts directly.
            final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/android16/main.jsp",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Trimming lets a reply such as "1\n" still count as success.
                        switch (response.trim()) {
                            // Success removes the notification with the same tag and id that came
                            // in the broadcast.
                            case "1":
                                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nta, nid);
                                break;
                            // Any other body keeps the notification visible, so the user can press
                            // the action again.
                            default:
                                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Util.sendTrack(context, "MessagingBroadcastReceiver - Follow - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Follow - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
                },new Response.ErrorListener(){
                // Runs on network failures and error HTTP statuses. The error's details are not
                // included in the report.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Util.sendTrack(context, "MessagingBroadcastReceiver - Follow - Error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Follow - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
                }){
                @Override
                protected Map<String,String> getParams(){
                    // Volley calls this while building the POST body, so the JSON prepared above
                    // becomes the form parameters through Network.getParameters.
                    return Network.getParameters(context, requestData);
                }};
            // Creates the queue lazily, so a broadcast with no handled code never starts one.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            // A maximum retry count of -1 means Volley's DefaultRetryPolicy has no attempt left
            // after the first failure. The request is sent once, and any failure goes straight to
            // the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            // Reached when building the JSON or the request throws, before anything is queued.
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Util.sendTrack(context, "MessagingBroadcastReceiver - Follow - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Sends operation 14 with the "rid" and "st" extras as they arrived. It follows the same flow
     * as follow, with one extra reply code.
     */
    private void review(final Context context, final String nta, final int nid, String rid, String st) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("on", "14");
            requestData.put("rid", rid);
            requestData.put("st", st);
            final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/android16/main.jsp",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        switch (response.trim()) {
                            case "1":
                                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nta, nid);
                                break;
                            // Reply "4" gets its own long toast from reviewErrorActive instead of
                            // the generic error. The notification stays visible here too.
                            case "4":
                                Toast message = Toast.makeText(context, R.string.reviewErrorActive, Toast.LENGTH_LONG);
                                message.setGravity(Gravity.CENTER, 0, 0);
                                message.show();
                                Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error Active");
                                break;
                            default:
                                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            },new Response.ErrorListener(){
                // Same generic handling as follow's error listener, reported under the Review
                // label.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error");
                    }catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }){
                @Override
                protected Map<String,String> getParams(){
                    return Network.getParameters(context, requestData);
                }};
            // Shares the queue that follow may already have created on this instance.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Util.sendTrack(context, "MessagingBroadcastReceiver - Review - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Sends operation 15 for the amount typed into the inline reply. A missing or non-numeric
     * amount fails before any request is made.
     */
    private void feedback(final Context context, final String nta, final int nid, String fid, final String am) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("on", "15");
            requestData.put("fid", fid);
            requestData.put("am", am);
            // Derives "st" from the amount: "0" or "0.00" gives "2", while "25.5" gives "1". Text
            // such as "abc" makes parseDouble throw NumberFormatException, and a null amount makes
            // it throw NullPointerException. Either one jumps to the outer catch, which shows the
            // error toast, and nothing is sent.
            requestData.put("st", (Double.parseDouble(am) == 0.0D) ? "2" : "1");
            // Same endpoint as the other two operations. Only the "on" value and the payload
            // fields differ.
            final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/android16/main.jsp",
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        switch (response.trim()) {
                            // An accepted amount removes the notification, which ends the inline
                            // reply.
                            case "1":
                                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nta, nid);
                                break;
                            // Reply "4" shows the feedbackErrorAmount message for a long time and
                            // leaves the notification in place, so another amount can be typed.
                            case "4":
                                Toast message = Toast.makeText(context, R.string.feedbackErrorAmount, Toast.LENGTH_LONG);
                                message.setGravity(Gravity.CENTER, 0, 0);
                                message.show();
                                Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error Amount");
                                break;
                            default:
                                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error");
                                break;
                        }
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error: "+e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            },new Response.ErrorListener(){
                // Same generic handling as the other error listeners, reported under the Feedback
                // label.
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error");
                    }catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error: " + e.getMessage());
                        } catch (Exception ex) {
                        }
                    }
                }
            }){
                @Override
                protected Map<String,String> getParams(){
                    // Returns the parameters built from requestData, including the "st" value
                    // derived above.
                    return Network.getParameters(context, requestData);
                }};
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            // Same one-attempt policy as the other two requests.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            // Catches failures from parsing the amount and from building or queuing the request.
            // It shows the generic error toast and reports the exception message.
            try {
                Toast toast = Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Util.sendTrack(context, "MessagingBroadcastReceiver - Feedback - Error: " + e.getMessage());
            } catch (Exception ex) {
            }
        }
    }
}
