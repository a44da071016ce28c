/*
 * Maps each backup name to a summary PackagingTarget for the summary CSV packager in the base
 * class. Each target pairs the data set's summary columns with string resources named after those
 * columns. Each entry gets its own integer as the first argument, and all share Integer.MIN_VALUE
 * as the second. The map is built once and frozen.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager.PackagingTarget;

public class MediaDataSummaryPackager extends AbstractSummaryCsvPackager {
	
	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static{
		Map<String, PackagingTarget> map = new HashMap<String, PackagingTarget>();
		
		// Each SUMMARY_COLUMNS array is passed together with its SUMMARY_COLUMN_NAME_RES_ID array,
		// and the two match index by index.
		map.put("media_audios", 
				new PackagingTarget(16, Integer.MIN_VALUE, 
						MediaAudiosBackupColumns.SUMMARY_COLUMNS, MediaAudiosBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put(MediaImagesBackupColumns.BACKUP_NAME, 
				new PackagingTarget(8, Integer.MIN_VALUE, 
						MediaImagesBackupColumns.SUMMARY_COLUMNS, MediaImagesBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put("media_videos", 
				new PackagingTarget(32, Integer.MIN_VALUE, 
						MediaVideosBackupColumns.SUMMARY_COLUMNS, MediaVideosBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put(MediaDocumentsBackupColumns.BACKUP_NAME, 
				new PackagingTarget(128, Integer.MIN_VALUE, 
						MediaDocumentsBackupColumns.SUMMARY_COLUMNS, MediaDocumentsBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		map.put("apk", 
				new PackagingTarget(4, Integer.MIN_VALUE, 
						ApkBackupColumns.SUMMARY_COLUMNS, ApkBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		
		PACKAGING_TARGETS = Collections.unmodifiableMap(map);
	}
	
	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}
}
