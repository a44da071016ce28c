/*
 * Backs up video metadata from the MediaStore of volume mVolumeName into the media_videos table.
 * queryTargetPath yields a one-column cursor of video paths, either every video on the volume or
 * the paths picked for this backup. saveMediaRecord turns one path into a stored row through
 * VideoMappedCursor and returns the values it inserted.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.binding.VideoMappedCursor;
import jp.co.milarix.backup.process.media.columns.VideoColumns;
import jp.co.milarix.backup.process.extractor.MediaVideosExtractor;
import jp.co.milarix.backup.schema.MediaBackupItems;
import jp.co.milarix.common.CursorHelper;

/**
 * 個別処理”メディア：動画”のバックアップ処理です。
 */
public class MediaVideosExtractor4 extends AbstractMediaExtractor implements MediaVideosExtractor {

	@Override
	protected Cursor queryTargetPath(BackupContext backup) {
        // A full backup lists the _data path of every video row on the volume in _id order;
        // otherwise the paths come from the t_backup_video rows with this backup id and volume
        // whose selected flag is 1, ordered by the ID column.
        if (isFullBackup(backup)) {
            Cursor cursor = backup.getContentResolver().query(
                    MediaStore.Video.Media.getContentUri(mVolumeName),
                    new String[] { MediaStore.Video.Media.DATA}, null, null, "_id");
            
            return cursor;
        } else {
            Cursor cursor = backup.getInternalDatabase().query("t_backup_video",
                    new String[] { MediaBackupItems.VIDEO_PATH.name },
                    MediaBackupItems.BACKUP_ID.name + " = ? AND " +
                    		MediaBackupItems.VOLUME_NAME.name + " = ? AND " +
                    		MediaBackupItems.SELECTED_FLAG.name + " = ?",
                    new String[] { backup.getBackupId().toString(), mVolumeName,
                    		String.valueOf(1) },
                    null, null, MediaBackupItems.ID.name);
            
            return cursor;
        }
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext backup, String path) {
		// All video columns are read for the exact path; only the first match is used.
		Cursor cursor = backup.getContentResolver().query(MediaStore.Video.Media.getContentUri(mVolumeName), null,
                "_data = ?", new String[] { path }, null);
        try {
            VideoMappedCursor bindingCursor = new VideoMappedCursor(cursor, 1);
        	// When no video row matches, null is returned and nothing is inserted.
        	if (!bindingCursor.moveToNext()) {
        		return null;
        	}
        	
        	ContentValues values = bindingCursor.toContentValues();
            // The backup id and volume name are added so each stored row records which backup and
            // volume it came from.
            values.put(VideoColumns.BACKUP_ID.name, backup.getBackupId());
            values.put(VideoColumns.volumeName.name, mVolumeName);
            backup.getTemporaryDatabase().insertOrThrow("media_videos", null,
                    values);
            
            return values;
        } finally {
            cursor.close();
        }
	}

	@Override
	public boolean isAvailable(Context context) {
        // Probes the external video URI with the default projection, not the URI for mVolumeName.
        return CursorHelper.isQueryable(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	protected String getMediaTypeName() {
		return "video";
	}
}
