/*
 * Returns a persistent id of 32 hex digits for the device, cached in the com.rensabex.xwin
 * preferences under "did". On the first call it tries the hardware serial, then the Android ID,
 * then a random id kept in an app-private file, then a fresh UUID, moving on whenever a source is
 * rejected. The chosen value is hashed, saved and flagged for backup, and any failure yields an
 * empty string.
 */
package com.rensabex.xwin.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Generates a persistent device id used in query parameters 
 */
public class DeviceIdGenerator {

    public static String getDeviceId(Context context) {
    	try {
	
	    	// Return the stored id if there is one
    		String deviceID = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("did", "");
	    	// A stored id that Util.isNull accepts is returned unchanged, so later calls skip
	    	// generation and the id stays stable.
	    	if(!Util.isNull(deviceID)) return deviceID;
	    	
	        try {
	        	// If the field is missing at runtime, deviceID keeps the stored value just
	        	// rejected, and the next check rejects it again.
	        	deviceID = Build.SERIAL;
	        } catch (NoSuchFieldError ignored) {}	    	
	    	 
	        // if serial is missing or a known placeholder value
	        if(Util.isNull(deviceID) || TextUtils.isEmpty(deviceID) || deviceID.equalsIgnoreCase("unknown") || isBadSerial(deviceID)) {
		        // try to get the android id
		        deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		        // The Android ID is rejected when it is empty, made only of '0' and '-'
		        // characters, equal to EMULATOR_ANDROID_ID ignoring case, or not exactly 16
		        // characters long. For example, "0000-0000" becomes blanks and trims to empty.
		        if(Util.isNull(deviceID) || TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(deviceID.replace('0', ' ').replace('-', ' ').trim()) || (deviceID.equalsIgnoreCase(EMULATOR_ANDROID_ID)) || deviceID.length() != 16) {
			        // ok try to fetch a random set of bytes from the app data
			        deviceID = SoftInstallationId.id(context);		        
			        // SoftInstallationId throws RuntimeException on I/O failure, which the outer
			        // catch turns into an empty result rather than reaching this fallback.
			        if (Util.isNull(deviceID) || TextUtils.isEmpty(deviceID)) deviceID = UUID.randomUUID().toString().replaceAll("-", "");
		        }
	        }
	
	        // create uuid from the string
	        deviceID = UUID.nameUUIDFromBytes(deviceID.getBytes()).toString().replaceAll("-", "");
	        
	        // save
	        boolean success = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).edit().putString("did", deviceID).commit();
	        if (success) {
	            BackupManager backupManager = new BackupManager(context);
	            // Notifies the backup service that the preferences changed, so BackupAgent's
	            // helper for the same file can copy the new id.
	            backupManager.dataChanged();
	            return deviceID;
	        }      
	        
		} catch (Exception ex){
		}
    	
    	// Reached when commit() fails or any step throws. Nothing is cached, so the next call
    	// generates again.
    	return "";
    }
    
    private static boolean isBadSerial(String serial) {
    	try {
	        if(TextUtils.isEmpty(serial)) return true;    	
	        String serial1 = serial.toLowerCase();
	        // Matching is by substring on the lowercased serial, so "ABCDEF99" is bad because it
	        // contains "abcdef".
	        for (String pSerial : BAD_SERIAL_PATTERNS) {
	            if (serial1.contains(pSerial)) {
	                return true;
	            }
	        }
	        return false;
    	} catch (Exception ex){
    	}
    	return false;
    }

    private static class SoftInstallationId {

        private static String softInstallationId = null;

        public synchronized static String id(Context context) {
            // The file is read once per process and the result is cached statically. Because the
            // method is synchronized, concurrent first calls cannot both create the file.
            if(softInstallationId == null) {
                try {
                	// create the file if it doesn't exist yet, then read it
                    final File installation = new File(context.getFilesDir(), "INSTALLATION");
                    if(!installation.exists())
                        writeInstallationFile(installation);
                    softInstallationId = readInstallationFile(installation);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return softInstallationId;
        }

        private static String readInstallationFile(File installation) throws IOException {
        	// read only the single uid
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            try {
	            byte[] bytes = new byte[(int) f.length()];
	            f.readFully(bytes);
	            f.close();
	            return new String(bytes);
            } finally {
            	f.close();
            }
        }

        private static void writeInstallationFile(File installation) throws IOException {
        	// if file not found then create unique one and save it for ever
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(installation);
                String id = UUID.randomUUID().toString().replaceAll("-", "");
                out.write(id.getBytes());
            } finally {
                if(out != null) out.close();                
            }
        }
    }    
    
    private static final String[] BAD_SERIAL_PATTERNS = new String[] {
        "1234567",
        "abcdef",
        "dead00beef"
    };    
    private static final String EMULATOR_ANDROID_ID = "9774d56d682e549c";
}
