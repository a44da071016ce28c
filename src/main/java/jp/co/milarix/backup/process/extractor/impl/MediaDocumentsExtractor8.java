/*
 * Supplies document paths and records for backup. For a full backup, queryTargetPath enumerates
 * documents either through every registered filter or only in the public Downloads directory,
 * depending on a stored preference. Otherwise it reads the paths selected for this backup id and
 * volume from the internal database. saveMediaRecord builds a row from the file at each path and
 * inserts it into the temporary media_documents table. mVolumeName is inherited and is used by
 * both methods.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.FilesColumns;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.backup.util.DocumentEnumerator;
import jp.co.milarix.backup.util.DocumentFilters;
import jp.co.milarix.util.PreferenceUtil;

public class MediaDocumentsExtractor8 extends MediaDocumentsExtractor4 {

	@Override
	protected Cursor queryTargetPath(BackupContext context) {
		boolean snapshotMode = isFullBackup(context);
		boolean mediaScan = isMediaScan(context);
		
		if (snapshotMode) {
			if (mediaScan) {
				return DocumentEnumerator.create().getDocumentsFull(
						context, null, DocumentFilters.getFilters().values());
			} else {
				return DocumentEnumerator.create().getDocumentsFull(
						context, null, new String[] { getDownloadDirectory() });
			}
		} else {
			// Returns only the documentPath column of rows with selectedFlag 1 for this backup id
			// and volume, ordered by row id.
			return context
					.getInternalDatabase()
					.query(
						"t_backup_document",
						new String[] { DocumentItem.documentPath.name },
						DocumentItem.backupId.name + " = ? AND "
								+ DocumentItem.volumeName.name + " = ? AND "
								+ DocumentItem.selectedFlag.name + " = ?",
						new String[] { context.getBackupId().toString(), mVolumeName, String.valueOf(1) },
						null,
						null,
						DocumentItem.rowId.name
					);
		}
	}
	
	private String getDownloadDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath();
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String path) {
		File file = new File(path);
		
		// getAbsolutePath only puts the working directory in front of a relative path. It does not
		// resolve links or "..".
		String canonicalPath = file.getAbsolutePath();
		ContentValues values = new ContentValues();

		values.put(FilesColumns.volumeName.name, mVolumeName);
		values.put(FilesColumns.data.name, canonicalPath);
		// For a file that no longer exists, length() and lastModified() both return 0, so the row
		// is still inserted with size 0 and date 0.
		values.put(FilesColumns.size.name, file.length());
		values.put(FilesColumns.mimeType.name, DocumentEnumerator.getMimeType(canonicalPath));
		// Converts milliseconds to seconds, for example 1500000000123 becomes 1500000000.
		values.put(FilesColumns.dateModified.name, file.lastModified() / 1000);
		values.put(FilesColumns.title.name, DocumentEnumerator.getTitle(file));
		values.put(FilesColumns.mediaType.name, 0);

		values.put(FilesColumns.BACKUP_ID.name, context.getBackupId());

		context.getTemporaryDatabase().insertOrThrow(
				"media_documents", null, values);
		
		return values;
	}
	
	/**
	 * Defaults to false when the preference was never set, so a full backup then scans only the
	 * Downloads directory.
	 */
	protected boolean isMediaScan(BackupContext context) {
		SharedPreferences pref = PreferenceUtil.getPreferences(context);
		return pref.getBoolean("pref_do_media_scan", false);
	}
	
}
