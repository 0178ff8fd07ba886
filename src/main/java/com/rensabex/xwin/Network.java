/*
 * Holds two static helpers: one reports whether the device has a usable active network, the other
 * builds a request parameter map whose pa entry is the JSON data passed through Util.encrypt with
 * the stored ek value.
 */
package com.rensabex.xwin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Network Services Class
 *
 */

public class Network {

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as offline; otherwise the network must be available and
            // connected or connecting.
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    public static Map<String, String> getParameters(Context context, JSONObject data) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE);
            // Missing uc or ek values become empty strings, so the map is still built.
            String uc = preferences.getString("uc", "");
            String ek = preferences.getString("ek", "");
            Map<String, String> params = new HashMap<String, String>();
            params.put("app", "com.rensabex.xwin");
            params.put("uc", uc);
            params.put("pa", Util.encrypt(data.toString(), ek));
            return params;
        } catch (Exception e) {
            // Callers get null, not an exception, when any step fails, so they must check for it.
            return null;
        }
    }
}
