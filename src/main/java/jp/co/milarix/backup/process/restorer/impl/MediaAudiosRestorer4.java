/*
 * Restores audio entries through AbstractMediaRestorer4 and, for each restored file, records in
 * media_data_map how its media id at backup time maps to the id MediaStore holds for the restored
 * file. The backup side comes from media_audios in the temporary database, matched on backup id
 * and entry name. The restore side comes from a MediaStore audio query on the volume that
 * getVolumeByPath derives from the restored path. The entries to restore are the selected rows of
 * t_restore_audio in the internal database.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.schema.MediaEntryTable;
import jp.co.milarix.backup.process.media.columns.AudioColumns;
import jp.co.milarix.backup.process.media.columns.MediaMappingColumns;
import jp.co.milarix.backup.process.dataaccess.def.MediaKey;
import jp.co.milarix.backup.process.restorer.MediaAudiosRestorer;
import jp.co.milarix.common.CursorHelper;

public class MediaAudiosRestorer4 extends AbstractMediaRestorer4 implements MediaAudiosRestorer {

	@Override
	protected void saveRestoringMapping(RestoreContext task, String entryName, String restoreFilePath) {
		MediaKey backupKey;
		MediaKey restoreKey;
		String volayeName;
		// バックアップ時のIDを取得
		Cursor cursor = task.getTemporaryDatabase().query(
				"media_audios",
				new String[] {
						AudioColumns.id.name,
						AudioColumns.volumeName.name, },
				AudioColumns.BACKUP_ID.name + " = ? AND " + AudioColumns.data.name + " = ?",
				new String[] {
						task.getBackupId().toString(),
						entryName }, null, null, null);
		try {
			// With no matching backup row, no mapping is written; only the first match is used,
			// where column 1 is the volume and column 0 the id, in projection order.
			if (!cursor.moveToNext()) {
				return;
			}
			backupKey = new MediaKey(cursor.getString(1), cursor.getLong(0));
		} finally {
			cursor.close();
		}
		// 復元時のIDを取得
		volayeName = getVolumeByPath(restoreFilePath);
		cursor = task.getContentResolver().query(
				MediaStore.Audio.Media.getContentUri(volayeName),
				new String[] { jp.co.milarix.backup.process.launcher.shortcut.AudioColumns.ID.name },
				jp.co.milarix.backup.process.launcher.shortcut.AudioColumns.DATA.name + " = ?",
				new String[] { restoreFilePath }, null);
		try {
			// If MediaStore has no row for the restored path, the method returns without a
			// mapping.
			if (!cursor.moveToNext()) {
				return;
			}
			restoreKey = new MediaKey(volayeName, cursor.getLong(0));
		} finally {
			cursor.close();
		}
		// 登録
		ContentValues values = new ContentValues();
		values.put(MediaMappingColumns.BACKUP_ID.name, task.getBackupId());
		values.put(MediaMappingColumns.mediaType.name, MediaMappingColumns.TYPE_AUDIO);
		values.put(MediaMappingColumns.backupVolume.name, backupKey.volumeName);
		values.put(MediaMappingColumns.backupMediaId.name, backupKey.id);
		values.put(MediaMappingColumns.backupLocation.name, entryName);
		values.put(MediaMappingColumns.restoreVolume.name, restoreKey.volumeName);
		values.put(MediaMappingColumns.restoreMediaId.name, restoreKey.id);
		values.put(MediaMappingColumns.restoreLocation.name, restoreFilePath);
		// insertOrThrow raises an SQLException when the row cannot be stored, so the failure
		// propagates to the caller.
		task.getTemporaryDatabase().insertOrThrow("media_data_map", null, values);
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		// Audio restore is offered only when the external audio content URI can be queried.
		return CursorHelper.isQueryable(task, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	protected Cursor querySelectedEntry(RestoreContext task) {
		SQLiteDatabase db = task.getInternalDatabase();
		// Only rows whose selectedFlag is 1 are returned, with entry name, display name and size.
		return db.query(
				"t_restore_audio",
				new String[] {
						MediaEntryTable.entryName.name,
						MediaEntryTable.displayName.name,
						MediaEntryTable.size.name },
				MediaEntryTable.selectedFlag.name + " = ?",
				new String[] { String.valueOf(1) },
				null, null, null);
	}

	@Override
	protected String getMediaTypeName() {
		return "audio";
	}
}
