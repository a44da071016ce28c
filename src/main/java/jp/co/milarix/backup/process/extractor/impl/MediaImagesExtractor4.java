/*
 * Backs up image metadata from the MediaStore of volume mVolumeName into the media_images table.
 * queryTargetPath yields a one-column cursor of image paths, either every image on the volume or
 * the paths picked for this backup. saveMediaRecord turns one path into a stored row through
 * ImageMappedCursor and returns the values it inserted.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.binding.ImageMappedCursor;
import jp.co.milarix.backup.process.media.columns.MediaImageColumns;
import jp.co.milarix.backup.process.extractor.MediaImagesExtractor;
import jp.co.milarix.backup.schema.ImageItem;
import jp.co.milarix.common.CursorHelper;

/**
 * 個別処理”メディア：画像”のバックアップ処理です。
 */
public class MediaImagesExtractor4 extends AbstractMediaExtractor implements MediaImagesExtractor {

	@Override
	protected Cursor queryTargetPath(BackupContext backup) {
        // A full backup lists the _data path of every image row on the volume in _id order;
        // otherwise the paths come from the t_backup_image rows with this backup id and volume
        // whose selected flag is 1, in row id order.
        if (isFullBackup(backup)) {
            Cursor cursor = backup.getContentResolver().query(
                    MediaStore.Images.Media.getContentUri(mVolumeName),
                    new String[] { MediaStore.Images.Media.DATA}, null, null, "_id");
            
            return cursor;
        } else {
            Cursor cursor = backup.getInternalDatabase().query("t_backup_image",
                    new String[] { ImageItem.imagePath.name },
                    ImageItem.backupId.name + " = ? AND " +
                    		ImageItem.volumeName.name + " = ? AND " +
                    		ImageItem.selectedFlag.name + " = ?",
                    new String[] { backup.getBackupId().toString(), mVolumeName,
                    		String.valueOf(1) },
                    null, null, ImageItem.rowId.name);
            
            return cursor;
        }
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext backup, String path) {
        // All image columns are read for the exact path; only the first match is used.
        Cursor cursor = backup.getContentResolver().query(MediaStore.Images.Media.getContentUri(mVolumeName), null,
                "_data = ?", new String[] { path }, null);
        try {
        	ImageMappedCursor bindingCursor = new ImageMappedCursor(cursor, 1);
        	if (!bindingCursor.moveToNext()) {
        		// When no image row matches, null is returned and nothing is inserted.
        		return null;
        	}
        	
        	ContentValues values = bindingCursor.toContentValues();
            // The backup id and volume name are added so each stored row records which backup and
            // volume it came from.
            values.put(MediaImageColumns.BACKUP_ID.name, backup.getBackupId());
            values.put(MediaImageColumns.volumeNameColumn.name, mVolumeName);
            backup.getTemporaryDatabase().insertOrThrow("media_images", null,
                    values);
            
            return values;
        } finally {
            cursor.close();
        }
	}
	
	@Override
	public boolean isAvailable(Context context) {
        // Probes the external images URI with the default projection, not the URI for mVolumeName.
        return CursorHelper.isQueryable(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	protected String getMediaTypeName() {
		return "image";
	}
}
