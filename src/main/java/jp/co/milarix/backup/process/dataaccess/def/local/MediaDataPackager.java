/*
 * Maps each backup name to a PackagingTarget for CSV packaging in the base class. Each target is
 * built from that data set's full column list and its unique sort order, and the five data sets
 * are audios, images, videos, documents and apk. The map is filled once in a static block and then
 * frozen.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager;

public class MediaDataPackager extends AbstractCsvPackager {

	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static {
		// This is a HashMap, so iterating over the targets follows no set order.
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
		
		map.put(MediaDocumentsBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						Integer.MIN_VALUE,
						MediaDocumentsBackupColumns.COLUMNS,
						MediaDocumentsBackupColumns.UNIQUE_SORT_ORDER));
		
		map.put("apk",
				new PackagingTarget(
						Integer.MIN_VALUE,
						ApkBackupColumns.COLUMNS,
						ApkBackupColumns.UNIQUE_SORT_ORDER));
		
		// Wrapping makes the public map read-only, and put or remove on it throws
		// UnsupportedOperationException.
		PACKAGING_TARGETS = Collections.unmodifiableMap(map);
	}
	
	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}
}
