/*
 * Fetches the signed-in user's data from the server, keeps part of it in static status fields and
 * shared preferences, and shows it in MainActivity's drawer; it also shows or hides the menus
 * around a screen and marks the selected quick-menu button. init runs get and then
 * getFirebaseToken, and both send their call through post, which reuses one Volley queue made on
 * first use. get sets gemStatus before it calls MainActivity.setItems, which reads that field to
 * decide whether withdrawal is listed. Failures are never shown to the user; each is written as a
 * track through DBHelper.
 */
package com.rensabex.xwin.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rensabex.xwin.R;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;

import org.json.JSONObject;

import java.util.Map;

/**
 * The navigation drawer and the quick menu of MainActivity, and the signed-in user's data they show
 */
public class Drawer {
    // "0" = activated
    public static String userActivationStatus = "0";
    // "0" = no gems, "1" = gems, "2" = gems and withdrawal
    public static String gemStatus = "0";

    /**
     * Ids of the four quick-menu buttons: setMenu selects among them, MainActivity gives each the
     * same click listener, and MainActivity.open has a case for each.
     */
    static final int[] quickMenu = {R.id.qme_sp_ga_ja, R.id.qme_sp_ga_mi, R.id.qme_sp_tl, R.id.qme_vi_ga_ja};

    /**
     * Shared by every post and made from the application context on first use, so it does not hold
     * on to an activity.
     */
    private static RequestQueue requestQueue;

    // Shows the drawer and the menus around a screen again
    public static void show(FragmentActivity activity) {
        activity.findViewById(R.id.tb).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.qme).setVisibility(View.VISIBLE);
        ((DrawerLayout) activity.findViewById(R.id.dl)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    // Hides the drawer and the menus for a full-screen screen
    public static void hide(FragmentActivity activity) {
        activity.findViewById(R.id.tb).setVisibility(View.GONE);
        activity.findViewById(R.id.qme).setVisibility(View.GONE);
        ((DrawerLayout) activity.findViewById(R.id.dl)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // Marks a quick-menu item; the caller opens its screen
    public static void setMenu(FragmentActivity activity, int id) {
        // Selects the button whose id matches and deselects the other three; an id outside the
        // array leaves all four deselected.
        for (int item : quickMenu) {
            activity.findViewById(item).setSelected(item == id);
        }
    }

    // Opens the home screen
    public static void setDefault(Context context, FragmentActivity activity) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the home screen is not
        // stacked above whatever was open.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setMenu(activity, R.id.qme_sp_ga_ja);
        ((MainActivity) activity).open(R.id.qme_sp_ga_ja);
    }

    // Loads the user's data again after log-in, register or a change of currency
    public static void init(Context context, FragmentActivity activity) {
        get(context, activity != null ? activity : context instanceof FragmentActivity ? (FragmentActivity) context : null);
        getFirebaseToken(context);
    }

    // Fetches the signed-in user's data, keeps it and shows it in the drawer
    public static void get(final Context context, final FragmentActivity activity) {
        try {
            final JSONObject parameters = new JSONObject();
            // Operation "1" of user.jsp; what Network.getParameters builds from these parameters
            // becomes the posted form.
            parameters.put("on", "1");
            post(context, parameters, "Get", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty reply (per Util.isNull), a reply of "0" or one containing
                        // "DOCTYPE", such as an HTML page, counts as failure; stored values and
                        // the drawer stay as they were.
                        if (Util.isNull(response) || response.trim().equals("0") || response.contains("DOCTYPE")) {
                            new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Get - Error");
                            return;
                        }
                        JSONObject data = new JSONObject(response);
                        // Both statuses change before setItems below runs, so the drawer list
                        // built there reflects the new gemStatus.
                        userActivationStatus = data.getString("ast");
                        gemStatus = data.getString("gst");
                        SharedPreferences.Editor editor = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit();
                        // getString throws when any of these seven keys is missing; the catch then
                        // skips apply, so none of them is saved although both statuses above were
                        // already changed.
                        for (String key : new String[]{"geam", "geamd", "defi", "cu", "cus", "cud", "cuds"}) {
                            editor.putString(key, data.getString(key));
                        }
                        editor.apply();
                        // With no activity, as when init gets a context that is not a
                        // FragmentActivity, the data is only stored and nothing is shown.
                        if (activity != null) {
                            if (activity instanceof MainActivity) ((MainActivity) activity).setItems();
                            ((TextView) activity.findViewById(R.id.dr_un)).setText(data.getString("un"));
                            ((TextView) activity.findViewById(R.id.dr_co)).setText(Util.format(data.getDouble("co")) + " " + context.getResources().getString(R.string.coin));
                            TextView gem = activity.findViewById(R.id.dr_ge);
                            gem.setText(Util.format(data.getDouble("ge")) + " " + context.getResources().getString(R.string.gem));
                            // The gem count is hidden only for status "0"; "1" and "2" both show
                            // it.
                            gem.setVisibility(gemStatus.equals("0") ? View.GONE : View.VISIBLE);
                            TextView alert = activity.findViewById(R.id.dl_al);
                            alert.setText(data.getString("al"));
                            // An empty "al" hides the view, so a later reply without alert text
                            // clears one shown before.
                            alert.setVisibility(Util.isNull(data.getString("al")) ? View.GONE : View.VISIBLE);
                        }
                        new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Get - Success");
                    } catch (Exception e) {
                        new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Get - Error: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Get - Error: " + e.getMessage());
        }
    }

    // Sends the messaging token to the server
    public static void getFirebaseToken(final Context context) {
        // Only success is handled: if no token can be fetched, nothing is sent and no track is
        // written.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                try {
                    JSONObject parameters = new JSONObject();
                    parameters.put("on", "17");
                    parameters.put("to", token);
                    post(context, parameters, "Token", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only a reply of exactly "1", after trimming, counts as success.
                            new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Token - " + (response.trim().equals("1") ? "Success" : "Error"));
                        }
                    });
                } catch (Exception e) {
                    new DBHelper(context).addTrack(context, Util.trackTypeDrawer, "Token - Error: " + e.getMessage());
                }
            }
        });
    }

    // Posts one call to user.jsp
    private static void post(final Context context, final JSONObject parameters, final String track, Response.Listener<String> listener) {
        // Network failures and error status codes come here and are tracked under the call's
        // label, e.g. "Get - Error: " followed by Volley's message.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/android16/user.jsp", listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new DBHelper(context).addTrack(context, Util.trackTypeDrawer, track + " - Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return Network.getParameters(context, parameters);
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Volley never retries because the retry count is negative, and with its default
        // HttpURLConnection stack a timeout of 0 puts no time limit on connecting or reading.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        requestQueue.add(stringRequest);
    }
}
