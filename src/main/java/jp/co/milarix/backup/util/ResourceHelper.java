/*
 * Turns the app's integer codes for storage, account, backup, system-app, index and data-group
 * types into display strings from the Context's resources, and maps storage codes to account
 * codes. Each lookup is a switch over fixed codes, and all but getIndexName throw on an unknown
 * code. getAccountTypeOf feeds getAccountTypeNameOf, so a storage code becomes an account code
 * whose name can then be looked up.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.Resources;

import jp.co.milarix.backup.R;

public class ResourceHelper {

	/**
	 * Taken once from the Context at construction, and every string lookup reads through it.
	 */
	private Resources resources;
	
	public ResourceHelper(Context context) {
		resources = context.getResources();
	}
	
	/**
	 * Accepts codes 1 through 9. Code 3 returns an empty string without touching resources, and
	 * any other code throws RuntimeException, so callers must check the code first.
	 */
	public String getStorageTypeName(int storageType) {
		switch(storageType) {
		case 1:
			return resources.getString(R.string.label_storage_type_sdcard);
		case 8:
			return resources.getString(R.string.label_storage_type_sdcard_docomo_backup);	
		case 9:
			return resources.getString(R.string.label_storage_type_sdcard_foma);
		case 6:
			return resources.getString(R.string.label_storage_type_external_no_removable);
		case 2:
			return resources.getString(R.string.label_storage_type_internal);
		case 3:
			return "";
		case 4:
			return resources.getString(R.string.label_storage_type_dropbox);
		case 5:
			return resources.getString(R.string.label_storage_type_sugarsync);
		case 7:
			return resources.getString(R.string.label_storage_type_google);			
		default:
			throw new RuntimeException(
					String.format("invalid storage type. storageType=%d", storageType));
		}
	}
	
	/**
	 * Only storage codes 4, 5 and 7 have accounts (4→201, 5→202, 7→400). Codes that getStorageName
	 * labels local, such as 1, throw IllegalArgumentException.
	 */
	public int getAccountTypeOf(int storageType) {
		switch(storageType) {
		case 4:
			return 201;
		case 5:
			return 202;
		case 7:
			return 400;			
		default:
			throw new IllegalArgumentException(
					String.format("no account type defined. storageType=%d",
							storageType));
		}
	}
	
	/**
	 * Names every account code that getAccountTypeOf returns, plus 300 and 390, which no storage
	 * code maps to. Anything else throws IllegalArgumentException.
	 */
	public String getAccountTypeNameOf(int accountType) {
		switch(accountType) {
		case 201:
			return resources.getString(R.string.account_type_name_dropbox);
		case 202:
			return resources.getString(R.string.account_type_name_sugarsync);
		case 300:
			return resources.getString(R.string.account_type_name_index_sv);
		case 390:
			return resources.getString(R.string.account_type_name_index_sv_temp);
		case 400:
			return resources.getString(R.string.account_type_name_google);
		default:
			throw new IllegalArgumentException(
					String.format("no account type defined. accountType=%d",
							accountType));
		}
	}
	
	/**
	 * Sorts codes into two labels: 1, 2, 6 and 8 give the local label, and 3, 4, 5 and 7 give the
	 * online one. Any other code throws.
	 */
	public String getStorageName(int storageType) {
		switch(storageType) {
		case 1:
		case 8:
			return resources.getString(R.string.label_storage_local);
		case 2:
		case 6:
			return resources.getString(R.string.label_storage_local);
		case 3:
		case 4:
		case 5:
		case 7:
			return resources.getString(R.string.label_storage_online);
		default:
			throw new RuntimeException(
					String.format("invalid storage type. storageType=%d", storageType));
		}
	}
	
	/**
	 * Accepts only codes 1 and 2. getBackupTypeShortName below takes the same codes for the short
	 * labels.
	 */
	public String getBackupTypeName(int backupType) {
		switch(backupType) {
		case 1:
			return resources.getString(R.string.label_backup_type_full);
		case 2:
			return resources.getString(R.string.label_backup_type_selected);
		default:
			throw new RuntimeException(
					String.format("invalid backup type. backupType=%d", backupType));
		}
	}
	
	public String getBackupTypeShortName(int backupType) {
		switch(backupType) {
		case 1:
			return resources.getString(R.string.label_backup_full_short);
		case 2:
			return resources.getString(R.string.label_backup_selected_short);
		default:
			throw new RuntimeException(
					String.format("invalid backup type. backupType=%d", backupType));
		}
	}
	
	/**
	 * Accepts codes 1 through 11. The case order doesn't matter, since each case returns.
	 */
	public String getSystemAppName(int dataType) {
		switch (dataType) {
		case 1 :
			return resources.getString(R.string.label_system_app_contact);
		case 2:
			return resources.getString(R.string.label_system_app_call_history);			
		case 3:
			return resources.getString(R.string.label_system_app_sms);
		case 4 :
			return resources.getString(R.string.label_system_app_bookmark);
		case 5 :
			return resources.getString(R.string.label_system_app_system);
		case 6:
			return resources.getString(R.string.label_system_app_home_shortcut);
		case 7:
			return resources.getString(R.string.label_system_app_alerm);
		case 8:
			return resources.getString(R.string.label_system_app_dictionary);
		case 9:
			return resources.getString(R.string.label_system_app_calendar);
		case 11:
			return resources.getString(R.string.label_system_app_mms);
		case 10:
			return resources.getString(R.string.label_system_app_music_playlist);
		default :
			throw new RuntimeException("invalid data type. : "  + dataType);
		}
	}
	
	/**
	 * Unlike its neighbours, this method keeps the initial empty string for an unmatched code
	 * instead of throwing. Callers therefore get a blank label for an unknown code.
	 */
	public String getIndexName(int dataType){
		String indexName = "";
		switch (dataType) {
		case 1 :
			indexName = resources.getString(R.string.label_index_app_list);
			break;
		case 2 :
			indexName = resources.getString(R.string.label_index_music_list);
			break;
		}
		return indexName;
	}
	
	/**
	 * Each accepted code is a single power of two from 2 to 128. A combined value such as 6 (2
	 * plus 4) matches no case and throws.
	 */
	public String getDataGroupTypeName(int dataGroupType) {
		switch (dataGroupType) {
		case 2 :
			return resources.getString(R.string.label_system_app_data);
		case 4 :
			return resources.getString(R.string.label_user_application);
		case 8 :
			return resources.getString(R.string.label_image_data);
		case 16 :
			return resources.getString(R.string.label_audio_data);	
		case 32 :
			return resources.getString(R.string.label_video_data);	
		case 64 :
			return resources.getString(R.string.label_user_app_data);
		case 128 :
			return resources.getString(R.string.label_document_data);
		default :
			throw new RuntimeException("invalid data type. : "  + dataGroupType);
		}
	}
}
