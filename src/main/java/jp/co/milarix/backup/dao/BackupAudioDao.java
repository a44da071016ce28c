package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.backup.schema.MusicItem;
import jp.co.milarix.common.CursorUtils;

/**
 * オーディオコントローラ
 */
public class BackupAudioDao {
	/**
	 * オーディオ情報を登録します。
	 * 
	 * @param db データベース
	 * @param backupId バックアップID
	 * @param volumeName ボリューム名
	 * @param recordId レコードID
	 * @param selectedFlag 選択状況
	 * @param displayName 表示名
	 * @param size サイズ
	 * @param title タイトル
	 * @param album アルバム名
	 * @param artist アーティスト
	 * @param mediaData パス
	 * @return IDの値。
	 */
	public static long insert(SQLiteDatabase db, long backupId,
			String volumeName, long recordId, int selectedFlag,
			String displayName, Long size, String title, String album,
			String artist, String mediaData) {
		// size is a boxed Long. A null size is stored as SQL NULL.
		ContentValues values = new ContentValues();
		values.put(MusicItem.backupId.name, backupId);
		values.put(MusicItem.volumeName.name, volumeName);
		values.put(MusicItem.recordId.name, recordId);
		values.put(MusicItem.selectedFlag.name, selectedFlag);
		values.put(MusicItem.displayName.name, displayName);
		values.put(MusicItem.size.name, size);
		values.put(MusicItem.title.name, title);
		values.put(MusicItem.album.name, album);
		values.put(MusicItem.artist.name, artist);
		values.put(MusicItem.audioPath.name, mediaData);

		// insertOrThrow raises SQLException when the insert fails, so callers see the failure as
		// an exception.
		long id = db.insertOrThrow("t_backup_audio", null, values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * 指定したバックアップIDのオーディオ情報を取得します。
	 * 
	 * @param db データベース
	 * @param backupId バックアップID
	 * @return 取得したオーディオ情報を返します。
	 */
	public static List<BackupAudioDto> queryByParent(SQLiteDatabase db,
			long backupId) {
		// Only rows belonging to the given backup are returned, in no set order.
		Cursor cursor = db.query("t_backup_audio", new String[] {
				MusicItem.rowId.name,
				MusicItem.backupId.name,
				MusicItem.volumeName.name,
				MusicItem.recordId.name,
				MusicItem.selectedFlag.name,
				MusicItem.displayName.name,
				MusicItem.size.name,
				MusicItem.title.name,
				MusicItem.album.name,
				MusicItem.artist.name,
				MusicItem.audioPath.name, },
				MusicItem.backupId.name + "=?",
				new String[] { Long.toString(backupId) }, null, null, null);
		// A backup with no audio rows gives an empty list, never null.
		List<BackupAudioDto> results = new ArrayList<BackupAudioDto>();
		try {
			while (cursor.moveToNext()) {
				BackupAudioDto dto = new BackupAudioDto();
				// Indices follow the column array above, eleven columns from rowId at 0 to
				// audioPath at 10. Keep both in the same order.
				dto.id = cursor.getLong(0);
				dto.backupId = cursor.getLong(1);
				dto.volumeName = cursor.getString(2);
				dto.recordId = cursor.getLong(3);
				dto.selectedFlag = cursor.getInt(4);
				dto.displayName = cursor.getString(5);
				// size is read through CursorUtils.getLongOrNull into a Long field, matching the
				// nullable Long taken by insert and update.
				dto.size = CursorUtils.getLongOrNull(cursor, 6);
				dto.title = cursor.getString(7);
				dto.album = cursor.getString(8);
				dto.artist = cursor.getString(9);
				dto.audioPath = cursor.getString(10);

				results.add(dto);
			}
		} finally {
			cursor.close();
		}

		return results;
	}

	/**
	 * オーディオ情報を更新します。
	 * 
	 * @param db データベース
	 * @param rowId ID
	 * @param backupId バックアップID
	 * @param volumeName ボリューム名
	 * @param recordId レコードID
	 * @param selectedFlag 選択状況
	 * @param displayName 表示名
	 * @param size サイズ
	 * @param title タイトル
	 * @param album アルバム名
	 * @param artist アーティスト
	 * @param mediaData パス
	 * @return DBに更新されたレコード数。
	 */
	public static int update(SQLiteDatabase db, long rowId, long backupId,
			String volumeName, long recordId, int selectedFlag,
			String displayName, Long size, String title, String album,
			String artist, String mediaData) {
		// Every column is written, including backupId, so this can move a row to another backup. A
		// null size overwrites the stored size with NULL.
		ContentValues values = new ContentValues();
		values.put(MusicItem.backupId.name, backupId);
		values.put(MusicItem.volumeName.name, volumeName);
		values.put(MusicItem.recordId.name, recordId);
		values.put(MusicItem.selectedFlag.name, selectedFlag);
		values.put(MusicItem.displayName.name, displayName);
		values.put(MusicItem.size.name, size);
		values.put(MusicItem.title.name, title);
		values.put(MusicItem.album.name, album);
		values.put(MusicItem.artist.name, artist);
		values.put(MusicItem.audioPath.name, mediaData);

		// Matched by rowId. An unknown rowId updates nothing and returns 0.
		return db.update("t_backup_audio", values, MusicItem.rowId.name
				+ "=?", new String[] { String.valueOf(rowId) });
	}

	/**
	 * オーディオ情報を削除します。
	 * 
	 * @param db データベース。
	 * @param rowId ID
	 * @return 削除されたレコード数。
	 */
	public static int deleteById(SQLiteDatabase db, long rowId) {
		// Removes at most the one row with this rowId.
		return db.delete("t_backup_audio", MusicItem.rowId.name + "=?",
				new String[] { Long.toString(rowId) });
	}

	/**
	 * オーディオ情報を削除
	 * 
	 * @param db データベース。
	 * @param parentId 親ID
	 * @return 削除されたレコード数。
	 */
	public static int deleteByParent(SQLiteDatabase db, long parentId) {
		// Removes every audio row whose backupId equals parentId. Rows of other backups are kept.
		return db.delete("t_backup_audio",
				MusicItem.backupId.name + "=?",
				new String[] { Long.toString(parentId) });
	}
}
