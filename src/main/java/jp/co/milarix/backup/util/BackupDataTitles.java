package jp.co.milarix.backup.util;

import android.content.Context;

/**
 * The titles of storages, data groups and data types, under the names the v3 screens ask for
 * them: {@link ResourceHelper}'s; the data types' as the current backups name them ({@link ResourceLabelProvider}).
 */
public class BackupDataTitles extends ResourceHelper {

	private final ResourceLabelProvider labels;

	public BackupDataTitles(Context context) {
		super(context);
		labels = new ResourceLabelProvider(context);
	}

	/** The title of a standard app's data type (contacts, call log ... the app list the backups hold). */
	public String getTypeTitle(int dataType) {
		return labels.getSystemAppLabel(dataType);
	}

	/** The title of a data group (standard apps, user apps, images ...). */
	public String getFlagTitle(int dataGroupType) {
		return getDataGroupTypeName(dataGroupType);
	}

	/** The name of a storage type (1 the SD card ...). */
	public String getStorageLabel(int storageType) {
		return getStorageName(storageType);
	}

	/** The name of a storage the v3 menus show; the feature phone's data on the SD card (9) and the cloud (14) too. */
	@Override
	public String getStorageName(int storageType) {
		return storageType == 9 || storageType == 14 ? labels.getStorageTypeLabel(storageType) : super.getStorageName(storageType);
	}

	public String getTitle(int storageType) {
		return getStorageName(storageType);
	}
}
