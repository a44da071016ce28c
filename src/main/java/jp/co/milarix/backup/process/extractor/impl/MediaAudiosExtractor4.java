/*
 * Backs up audio metadata from the MediaStore of volume mVolumeName into the media_audios table.
 * queryTargetPath yields a one-column cursor of file paths, either every audio file on the volume
 * or only the paths picked for this backup. saveMediaRecord turns one path into a stored row and
 * returns its values. getAudioMediaFullProjection decides which MediaStore columns are read, and
 * null means all of them.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.media.columns.binding.AudioMappedCursor;
import jp.co.milarix.backup.process.media.columns.AudioColumns;
import jp.co.milarix.backup.process.extractor.MediaAudiosExtractor;
import jp.co.milarix.backup.schema.MusicItem;
import jp.co.milarix.common.CursorHelper;

/**
 * 個別処理”メディア：音声”のバックアップ処理です。
 */
public class MediaAudiosExtractor4 extends AbstractMediaExtractor implements MediaAudiosExtractor {

	@Override
	protected Cursor queryTargetPath(BackupContext backup) {
        // A full backup lists the _data path of every audio row on the volume in _id order;
        // otherwise the paths come from the t_backup_audio rows with this backup id and volume
        // whose selected flag is 1, in row id order.
        if (isFullBackup(backup)) {
            Cursor cursor = backup.getContentResolver().query(
                    MediaStore.Audio.Media.getContentUri(mVolumeName),
                    new String[] { MediaStore.Audio.Media.DATA}, null, null, "_id");
            
            return cursor;
        } else {
            Cursor cursor = backup.getInternalDatabase().query("t_backup_audio",
                    new String[] { MusicItem.audioPath.name },
                    MusicItem.backupId.name + " = ? AND " +
                    		MusicItem.volumeName.name + " = ? AND " +
                    		MusicItem.selectedFlag.name + " = ?",
                    new String[] { backup.getBackupId().toString(), mVolumeName,
                    		String.valueOf(1) },
                    null, null, MusicItem.rowId.name);
            
            return cursor;
        }
	}

	@Override
	protected ContentValues saveMediaRecord(BackupContext backup, String path) {
        // Looks up the MediaStore row by its exact path; if several match only the first is used,
        // and if none match null is returned with nothing inserted.
        Cursor cursor = backup.getContentResolver().query(MediaStore.Audio.Media.getContentUri(mVolumeName), getAudioMediaFullProjection(),
                "_data = ?", new String[] { path }, null);
        try {
        	AudioMappedCursor bindingCursor = new AudioMappedCursor(cursor, 1);
        	if (!bindingCursor.moveToNext()) {
        		return null;
        	}
        	
        	ContentValues values = bindingCursor.toContentValues();
            // The backup id and volume name are added to the copied columns so each stored row
            // records which backup and volume it came from.
            values.put(AudioColumns.BACKUP_ID.name, backup.getBackupId());
            values.put(AudioColumns.volumeName.name, mVolumeName);
            backup.getTemporaryDatabase().insertOrThrow("media_audios", null,
                    values);
            
            return values;
        } finally {
            cursor.close();
        }
	}

	@Override
	public boolean isAvailable(Context context) {
        // Probes the external audio URI, not the one for mVolumeName, with the same projection
        // saveMediaRecord uses.
        return CursorHelper.isQueryable(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.getAudioMediaFullProjection());
	}

	/**
	 * 取得するカラムです。null の場合は全カラムを取得します。
	 */
	protected String[] getAudioMediaFullProjection() {
		return null;
	}

	@Override
	protected String getMediaTypeName() {
		return "audio";
	}
}
