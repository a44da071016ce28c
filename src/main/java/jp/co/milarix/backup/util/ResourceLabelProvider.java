/*
 * Turns integer codes for storage types, system data types and data types into display labels read
 * from string resources through the Resources captured at construction. Each method maps its codes
 * with a switch and throws RuntimeException for a code it does not list, so callers must pass only
 * known codes.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.Resources;

import jp.co.milarix.backup.R;

public class ResourceLabelProvider {
	/**
	 * Taken once from the constructor's context, so every label comes from that context's
	 * resources.
	 */
	private Resources resources;
	
	public ResourceLabelProvider(Context context) {
		resources = context.getResources();
	}
	
	public String getStorageTypeLabel(int storageType) {
		switch (storageType) {
		case 1:
			return resources.getString(R.string.label_storage_type_sdcard);
		case 2:
			return resources.getString(R.string.label_storage_type_internal);
		case 3:
			// Type 3 gets an empty label instead of an exception.
			return "";
		case 6:
		    return resources.getString(R.string.label_storage_type_external_no_removable);
		case 9:
			return resources.getString(R.string.label_storage_type_sdcard_foma);
		case 8:
			return resources.getString(R.string.label_storage_type_sdcard_docomo_backup);
		case 10:
			return resources.getString(R.string.label_storage_type_data_save_box_jsbackup_format);
		case 4:
			return resources.getString(R.string.label_storage_type_dropbox);
		case 5:
			return resources.getString(R.string.label_storage_type_sugarsync);
        case 7:
            return resources.getString(R.string.label_storage_type_google);
        case 12:
            return resources.getString(R.string.label_storage_type_js3);
        case 14:
            return resources.getString(R.string.label_storage_group_type_cloud);
		default:
			// Codes with no case, such as 11 or 13, throw with a message like invalid storage
			// type. storageType=11.
			throw new RuntimeException(String.format("invalid storage type. storageType=%d", storageType));
		}
	}
	
	public String getSystemAppLabel(int systemDataType) {
		switch (systemDataType) {
        case 2:
            return resources.getString(R.string.label_system_app_call_history);
        case 9:
            return resources.getString(R.string.label_system_app_calendar);
        case 8:
            return resources.getString(R.string.label_system_app_dictionary);
        case 7:
            return resources.getString(R.string.label_system_app_alerm);
        case 3:
            return resources.getString(R.string.label_system_app_sms);
        case 11:
            return resources.getString(R.string.label_system_app_mms);
        case 4:
            return resources.getString(R.string.label_system_app_bookmark);
        case 6:
            return resources.getString(R.string.label_system_app_home_shortcut);
        case 1:
            return resources.getString(R.string.label_system_app_contact);
        case 5:
            return resources.getString(R.string.label_system_app_system);
        case 10:
            return resources.getString(R.string.label_system_app_music_playlist);
        case 12:
            return resources.getString(R.string.lable_system_app_application_list);
        }
		// Reached only when no case returned: 0, negative codes and anything above 12 end here.
		throw new RuntimeException("invalid data type. : " + systemDataType);
	}
	
	/**
	 * The codes are single bits from 2 to 256; a combined value such as 8|16 = 24 matches no case
	 * and throws, so pass one type at a time.
	 */
	public String getDataTypeLabel(int dataType) {
		switch (dataType) {
        case 8:
            return resources.getString(R.string.label_image_data);
        case 16:
            return resources.getString(R.string.label_audio_data);
        case 32:
            return resources.getString(R.string.label_video_data);
        case 128:
            return resources.getString(R.string.label_document_data);
        case 4:
            return resources.getString(R.string.label_user_application);
        case 64:
            return resources.getString(R.string.label_user_app_data);
        case 2:
            return resources.getString(R.string.label_system_app_data);
        case 256:
            return resources.getString(R.string.label_line_talk_history);
		}
		throw new RuntimeException("invalid data type. : " + dataType);
	}
	

}
