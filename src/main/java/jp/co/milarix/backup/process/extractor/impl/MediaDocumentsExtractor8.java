package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.db.BackupDocumentColumns;
import jp.co.milarix.backup.process.model.schema.columns.MediaDocumentsColumns;
import jp.co.milarix.backup.util.BaseDocumentEnumerator;
import jp.co.milarix.backup.util.DocumentFilters;
import jp.co.milarix.util.PreferenceUtil;

public class MediaDocumentsExtractor8 extends MediaDocumentsExtractor4 {

	@Override
	protected Cursor queryTargetPath(BackupContext context) {
		boolean snapshotMode = isFullBackup(context);
		boolean mediaScan = isMediaScan(context);
		
		// A full backup enumerates storage, using every document filter when media scan is on and
		// otherwise only the public Download directory.
		if (snapshotMode) {
			if (mediaScan) {
				return BaseDocumentEnumerator.create().getDocumentsFull(
						context, null, DocumentFilters.getFilters().values());
			} else {
				return BaseDocumentEnumerator.create().getDocumentsFull(
						context, null, getDownloadDirectory());
			}
		} else {
			// Otherwise this reads the selected paths for this backup id and volume in ID order;
			// the cursor carries only the PATH column.
			return context
					.getInternalDatabase()
					.query(
						"t_backup_document",
						new String[] { BackupDocumentColumns.PATH.name },
						BackupDocumentColumns.BACKUP_ID.name + " = ? AND "
								+ BackupDocumentColumns.VOLUME_NAME.name + " = ? AND "
								+ BackupDocumentColumns.IS_SELECTED.name + " = ?",
						new String[] { context.getBackupId().toString(), mVolumeName, String.valueOf(1) },
						null,
						null,
						BackupDocumentColumns.ID.name
					);
		}
	}
	
	private String getDownloadDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath();
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext context, String path) {
		// For a missing file, java.io.File reports a size of 0 and a modification time of 0.
		File file = new File(path);
		
		String canonicalPath = file.getAbsolutePath();
		ContentValues values = new ContentValues();

		values.put(MediaDocumentsColumns.VOLUME_NAME.name, mVolumeName);
		values.put(MediaDocumentsColumns.DATA.name, canonicalPath);
		values.put(MediaDocumentsColumns.SIZE.name, file.length());
		values.put(MediaDocumentsColumns.MIME_TYPE.name, BaseDocumentEnumerator.getMimeType(canonicalPath));
		// Milliseconds are converted to seconds and truncated, so 1500 ms gives 1.
		values.put(MediaDocumentsColumns.DATE_MODIFIED.name, file.lastModified() / 1000);
		values.put(MediaDocumentsColumns.TITLE.name, BaseDocumentEnumerator.getTitle(file));
		values.put(MediaDocumentsColumns.FLAG.name, 0);

		values.put(MediaDocumentsColumns.BACKUP_ID.name, context.getBackupId());

		context.getTemporaryDatabase().insertOrThrow(
				"media_documents", null, values);
		
		return values;
	}
	
	protected boolean isMediaScan(BackupContext context) {
		SharedPreferences pref = PreferenceUtil.getPreferences(context);
		// Media scan stays off unless the preference has been set.
		return pref.getBoolean("pref_do_media_scan", false);
	}
	
}
