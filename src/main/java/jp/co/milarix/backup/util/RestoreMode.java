/*
 * Holds three restore options as public booleans and stores them in the default shared preferences
 * under fixed keys. load builds an instance and fills it through reload, save writes the fields
 * back, and resetMode writes false to all three keys. Every access locks RestoreMode.class, which
 * is the same monitor the static synchronized methods use.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

public class RestoreMode implements Serializable {
	private static final long serialVersionUID = -1139730503586077865L;
	public boolean restoreSyncData;
	public boolean deleteBeforeRestore;
	public boolean restoreSettings;

	protected RestoreMode() {
	}

	public static synchronized RestoreMode load(Context context) {
		RestoreMode m = new RestoreMode();
		m.reload(context);
		return m;
	}
	
	/**
	 * A key that is missing reads as false.
	 */
	public void reload(Context context) {
		synchronized(RestoreMode.class) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			restoreSyncData = pref.getBoolean("restore_mode_restore_sync_data", false);
			deleteBeforeRestore = pref.getBoolean("restore_mode_delete_before_restore", false);
			restoreSettings = pref.getBoolean("restore_mode_restore_settings", false);
		}
	}
	
	public void save(Context context) {
		synchronized(RestoreMode.class) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("restore_mode_restore_sync_data", restoreSyncData)
				.putBoolean("restore_mode_delete_before_restore", deleteBeforeRestore)
				.putBoolean("restore_mode_restore_settings", restoreSettings).commit();
		}
	}
	
	/**
	 * Only the stored values are reset. Instances that are already loaded keep their fields until
	 * reload runs, and a later save from one of them writes its old values back.
	 */
	public static synchronized void resetMode(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("restore_mode_restore_sync_data", false)
			.putBoolean("restore_mode_delete_before_restore", false)
			.putBoolean("restore_mode_restore_settings", false).commit();
	}
}
