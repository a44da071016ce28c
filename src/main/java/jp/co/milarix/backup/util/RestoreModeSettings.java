/*
 * Holds three restore options as public booleans and stores them in the default SharedPreferences
 * under fixed keys, each false when absent. load builds an instance and fills it; reads and writes
 * lock on the class object, the same lock the static synchronized load takes, so they never
 * interleave. writePreferences commits synchronously and throws PreferenceCommitFailedException
 * when the commit reports failure.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

public class RestoreModeSettings implements Serializable {
	public boolean restoreSyncData;
	
	public boolean deleteBeforeRestore;
	
	public boolean restoreSettings;
	
	/**
	 * Protected, so instances come from load or from a subclass.
	 */
	protected RestoreModeSettings() {
	}
	
    public static synchronized RestoreModeSettings load(Context context) {
        RestoreModeSettings settings = new RestoreModeSettings();
        
        settings.readPreferences(context);
        return settings;
	}
	
	public void readPreferences(Context context) {
		synchronized (RestoreModeSettings.class) {
			final SharedPreferences preference = 
					PreferenceManager.getDefaultSharedPreferences(context);
			restoreSyncData = preference.getBoolean(
					"restore_mode_restore_sync_data", false);
			deleteBeforeRestore = preference.getBoolean(
					"restore_mode_delete_before_restore", false);
			restoreSettings = preference.getBoolean(
					"restore_mode_restore_settings", false);
        }        
	}
	
	public void writePreferences(Context context) {
		synchronized (RestoreModeSettings.class) {
			final SharedPreferences preference
					= PreferenceManager.getDefaultSharedPreferences(context);
			if (!preference.edit()
					.putBoolean("restore_mode_restore_sync_data", restoreSyncData)
					.putBoolean("restore_mode_delete_before_restore", deleteBeforeRestore)
					.putBoolean("restore_mode_restore_settings", restoreSettings)
					.commit()) {
				throw new PreferenceCommitFailedException();
			}
        }
	}
	
}
