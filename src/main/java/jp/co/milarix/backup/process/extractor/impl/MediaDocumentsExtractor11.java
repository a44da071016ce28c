/*
 * Backs up document metadata from MediaStore.Files for volume mVolumeName into the media_documents
 * table. queryTargetPath yields a one-column cursor of paths, built by DocumentEnumerator over the
 * storage directories for a full backup or read from the selected rows of t_backup_document
 * otherwise. saveMediaRecord turns one path into a stored row and returns its values. Availability
 * depends on the SDK level alone.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.binding.FilesMappedCursor;
import jp.co.milarix.backup.process.media.columns.FilesColumns;
import jp.co.milarix.backup.process.extractor.MediaDocumentsExtractor;
import jp.co.milarix.backup.schema.DocumentItem;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.DocumentEnumerator;

/**
 * 個別処理”メディア：ドキュメント”のバックアップ処理です。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MediaDocumentsExtractor11 extends AbstractMediaExtractor implements MediaDocumentsExtractor {

	@Override
	protected Cursor queryTargetPath(BackupContext backup) {
        Cursor cursor;
        if (isFullBackup(backup)) {
        	// A full backup enumerates documents under every storage directory that BackupUtils
        	// returns; only the map's values are passed on.
        	Map<Integer, String> mapStorageDir = BackupUtils.getStorageDirs();
        	
        	cursor = DocumentEnumerator.create().getDocumentsFull(
        			backup, mVolumeName, mapStorageDir.values());
        	
        } else {
            // A selective backup reads the paths from t_backup_document rows with this backup id
            // and volume whose selected flag is 1, in row id order.
            cursor = backup.getInternalDatabase().query("t_backup_document",
                    new String[] { DocumentItem.documentPath.name },
                    DocumentItem.backupId.name + " = ? AND " +
                    		DocumentItem.volumeName.name + " = ? AND " +
                    		DocumentItem.selectedFlag.name + " = ?",
                    new String[] { backup.getBackupId().toString(), mVolumeName,
                    		String.valueOf(1) },
                    null, null, DocumentItem.rowId.name);
        }
        
        return cursor;
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext backup, String path) {
        // MediaStore.Files is queried with all columns for the exact path; only the first match is
        // used.
        Cursor cursor = backup.getContentResolver().query(MediaStore.Files.getContentUri(mVolumeName), null,
                "_data = ?", new String[] { path }, null);
        try {
        	FilesMappedCursor bindingCursor = new FilesMappedCursor(cursor, 1);
        	if (!bindingCursor.moveToNext()) {
        		// When no file row matches, null is returned and nothing is inserted.
        		return null;
        	}
        	
        	ContentValues values = bindingCursor.toContentValues();
            // The backup id and volume name are added so each stored row records which backup and
            // volume it came from.
            values.put(FilesColumns.BACKUP_ID.name, backup.getBackupId());
            values.put(FilesColumns.volumeName.name, mVolumeName);
            backup.getTemporaryDatabase().insertOrThrow("media_documents", null,
                    values);
            
            return values;
        } finally {
        	// Unlike the other media extractors, the cursor here is null-checked before it is
        	// closed.
        	if (cursor != null) {
        		cursor.close();
        	}
        }
	}

	@Override
	public boolean isAvailable(Context context) {
        // Returns true on SDK level 8 and later, without querying any provider.
        return 8 <= Build.VERSION.SDK_INT;
	}

	@Override
	protected String getMediaTypeName() {
		return "document";
	}
}
