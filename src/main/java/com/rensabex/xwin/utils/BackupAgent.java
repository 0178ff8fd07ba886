/*
 * Registers the com.rensabex.xwin shared preferences file with Android key/value backup, so values
 * stored there, such as the device id, can be restored.
 */
package com.rensabex.xwin.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backups preference to Backup server.
 */
public class BackupAgent extends BackupAgentHelper {
	
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "com.rensabex.xwin");
		addHelper("com.rensabex.xwin", helper);
    }
}
