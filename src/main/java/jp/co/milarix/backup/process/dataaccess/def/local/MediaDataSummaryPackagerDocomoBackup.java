/*
 * Summary packager variant whose target map drops the documents entry. Its pack writes nothing and
 * returns an empty map, so the summary step produces no output here.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager.PackagingTarget;
import jp.co.milarix.backup.util.BackupDestination;

public class MediaDataSummaryPackagerDocomoBackup extends MediaDataSummaryPackager{

	/**
	 * This field hides the parent's static field rather than overriding it.
	 * MediaDataSummaryPackager.PACKAGING_TARGETS keeps its five entries, so callers must use
	 * getPackagingTargets to get these four.
	 */
	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static{
		
		Map<String, PackagingTarget> map = new HashMap<String, PackagingTarget>();
		
		map.put("media_audios", 
				new PackagingTarget(16, Integer.MIN_VALUE, 
						MediaAudiosBackupColumns.SUMMARY_COLUMNS, MediaAudiosBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put(MediaImagesBackupColumns.BACKUP_NAME, 
				new PackagingTarget(8, Integer.MIN_VALUE, 
						MediaImagesBackupColumns.SUMMARY_COLUMNS, MediaImagesBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put("media_videos", 
				new PackagingTarget(32, Integer.MIN_VALUE, 
						MediaVideosBackupColumns.SUMMARY_COLUMNS, MediaVideosBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put("apk", 
				new PackagingTarget(4, Integer.MIN_VALUE, 
						ApkBackupColumns.SUMMARY_COLUMNS, ApkBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		
		PACKAGING_TARGETS = Collections.unmodifiableMap(map);
	}
	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}
	
	/**
	 * Unlike the non-summary variant, this does not call storeMetadata, and none of its four
	 * arguments are used.
	 */
	@Override
	public Map<Integer, Long> pack(Context context, SQLiteDatabase db,
			Long backupId, BackupDestination dst) throws IOException {
		// nothing is packed
		return new HashMap<Integer, Long>();
	}
}
