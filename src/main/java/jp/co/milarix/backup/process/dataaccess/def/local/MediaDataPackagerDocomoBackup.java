/*
 * Packages media in a variant whose target map leaves out documents. Its pack writes only the
 * backup metadata to the destination and returns an empty map, so no media rows reach the output.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.util.BackupDestination;

public class MediaDataPackagerDocomoBackup extends MediaDataPackager {

	/**
	 * This static field hides the parent's PACKAGING_TARGETS rather than replacing it. Code that
	 * reads MediaDataPackager.PACKAGING_TARGETS directly still sees the five-entry map, so go
	 * through getPackagingTargets to get these four entries.
	 */
	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static {
		Map<String, PackagingTarget> map = new HashMap<String, PackagingTarget>();
		
		map.put("media_audios",
				new PackagingTarget(
						Integer.MIN_VALUE,
						MediaAudiosBackupColumns.COLUMNS,
						MediaAudiosBackupColumns.UNIQUE_SORT_ORDER));
		
		map.put(MediaImagesBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						Integer.MIN_VALUE,
						MediaImagesBackupColumns.COLUMNS,
						MediaImagesBackupColumns.UNIQUE_SORT_ORDER));
		
		map.put("media_videos",
				new PackagingTarget(
						Integer.MIN_VALUE,
						MediaVideosBackupColumns.COLUMNS,
						MediaVideosBackupColumns.UNIQUE_SORT_ORDER));
		
		map.put("apk",
				new PackagingTarget(
						Integer.MIN_VALUE,
						ApkBackupColumns.COLUMNS,
						ApkBackupColumns.UNIQUE_SORT_ORDER));
		
		PACKAGING_TARGETS = Collections.unmodifiableMap(map);
	}
	
	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}

	/**
	 * The db and backupId arguments go unused. Any IOException from storeMetadata propagates to
	 * the caller, and then no map is returned.
	 */
	@Override
	public Map<Integer, Long> pack(SQLiteDatabase db, Long backupId,
			BackupDestination dst, BackupMetadata metadata) throws IOException {
		storeMetadata(dst, metadata);
		
		// only the metadata is written; no CSV entries are packed
		return new HashMap<Integer, Long>();
	}
}
