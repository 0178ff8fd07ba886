/*
 * Provides static helpers for building request data and checking connectivity. The connectivity
 * checks ask ConnectivityManager for the active network and turn any exception into false.
 * getParameters reads the stored uc and ek values from the app's private shared preferences and
 * encrypts the JSON payload with ek through Util.encrypt, returning a map or null on failure. The
 * request methods return "0" without using their arguments.
 */
package com.rensabex.xwin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network helpers: connectivity checks and request parameters 
 */
public class Network {
	
	// Add parameters to JSON Array
	public static JSONArray addParameter(String key, String value) throws Exception {
		// The result is a two-element pair with the key at index 0 and the value at index 1, so
		// ("id","7") gives ["id","7"].
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(0, key);
		jsonArray.put(1, value);
		return jsonArray;
	}
	
	// Check whether network connection is available 
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// The device counts as online only when an active network exists, is available and is
			// connected or connecting, so a null NetworkInfo gives false.
			return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting());
		} catch (Exception ex){
		}
		return false;
	}
	
	// Check whether network connection is available and also if connection is through WiFi
	public static boolean isOnlineAndWifi(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			boolean isAvailableAndConnected = (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting());
			// When no network is active, networkInfo is null here, so getType throws and the catch
			// makes the method return false.
			boolean isWiFi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
			return isAvailableAndConnected && isWiFi;
		} catch (Exception ex){
		}
		return false;
	}
	
	// Get hex HMAC-MD5 of a value, keyed with the device id
	private static String getHmacMD5(Context context, String value) throws Exception {
		String key = DeviceIdGenerator.getDeviceId(context);
		// When Util.isNull judges the key null, no hashing is done and the caller gets an empty
		// string.
		if (Util.isNull(key)) return "";
		String type = "HmacMD5";
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
		Mac mac = Mac.getInstance(type);
		mac.init(secret);
		byte[] bytes = mac.doFinal(value.getBytes());
		StringBuilder hash = new StringBuilder(bytes.length * 2);
		String hex;
		for (byte aByte : bytes) {
			// Masking with 0xff makes the byte unsigned before hex conversion, so -1 becomes 255,
			// which prints as "ff".
			hex = Long.toString((int) (aByte) & 0xff, 16);
			// Single-digit values get a leading zero, so 10 gives "0a" and each byte yields
			// exactly two characters.
			if (hex.length() < 2) {
				hash.append("0");
			}
			hash.append(hex);
		}
		return hash.toString();
	}

	// Get JSON formatted parameters 
	public static Map<String, String> getParameters(Context context, JSONObject pa) {
		try {
			// Device configuration
			String uc = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc","");
			String ek = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("ek", "");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("uc", uc);
			// The payload is serialized to JSON text and encrypted with ek. A null pa or a failure
			// in encryption lands in the catch, and the method returns null.
			params.put("pa", Util.encrypt(pa.toString(), ek));
	     	return params;
		} catch (Exception ex){
		}
		return null;
	}	
	
	// Request stub; always answers "0"
	public static String get(Context context, String method) {
		return "0";
	}
	
	// Request stub; always answers "0"
	public static String get(Context context, String method, JSONObject pa) {
		return "0";
	}
	
	// Request stub; always answers "0"
	public static String getJSON(Context context, String method, JSONArray pa) {
		return "0";
	}

}
