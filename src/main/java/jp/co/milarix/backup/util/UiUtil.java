/*
 * Carries the selection state of a previous backup over to a new backup in the local database, on
 * a background thread. One task reads rows saved under the previous backup id and writes their
 * flags onto the rows of the current id, table by table: standard app data, user app data, group
 * states, then images, audio, video and documents. The group states are copied before the media
 * steps because each media step reads the current backup's group rows to clear the flags of files
 * inside certain folders. Every read and write runs inside one database transaction, opened at the
 * start and committed at the end.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;

/**
 * Holds the merge task as a static nested class, so it can be created without an enclosing
 * instance.
 */
public class UiUtil {

	/**
	 * Built with the two backup ids. When the task is executed, doInBackground does all the work
	 * and returns nothing.
	 */
	public static class MergePrevSelectionTask extends
			AsyncTask<Void, Void, Void> {
		private static final String TAG = "MergePrevSelectionTask";

		/**
		 * Backup whose saved flags are read; only rows under this id are used as the source. The
		 * next field is the backup whose rows receive the flags and the copied group states.
		 */
		private final Long mPrevBackupId;
		private final Long mBackupId;

		public MergePrevSelectionTask(Long prevBackupId, Long backupId) {
			mPrevBackupId = prevBackupId;
			mBackupId = backupId;
		}

		/**
		 * Each step closes its cursor before the variable is reused for the next table, so at most
		 * two cursors are open at once.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "MergePrevSelectionTask()-start");
			SQLiteDatabase db = BackupDbOpenHelper.getInstance(
					"internal").getWritableDatabase();

			// 前回アプリ選択状態の設定
			// 標準アプリデータ(t_backup_standard_app_data)
			// 前回の標準アプリデータで、結果フラグが0のものを取得
			ContentValues cv = new ContentValues();
			// Everything below runs in this one transaction, so the many single-row updates and
			// inserts are committed together by the two calls at the end.
			db.beginTransaction();
			//標準アプリデータ取得(前回分)
			Cursor cursor = db.query("t_backup_standard_app_data",
					null,
					BackupStandardAppDataColumns.BACKUP_ID.name + " = ? and "
							+ BackupStandardAppDataColumns.RESULT_FLAG.name
							+ " = ? ",
					new String[] { String.valueOf(mPrevBackupId),
							String.valueOf(0) }, null, null, null);
			// The query passes no column list, so every column comes back in table order. Index 2
			// is read as the data type key and index 3 as the previous selected flag. Only
			// previous rows whose result flag is 0 are used, so a current row whose counterpart
			// had any other result keeps its own flag.
			while (cursor.moveToNext()) {
				//標準アプリデータに前回選択状態を設定
				cv.clear();
				// 前回のアプリ選択状態を設定
				cv.put(BackupStandardAppDataColumns.SELECTED_FLAG.name,
						cursor.getInt(3));
				// Updates every current-backup row with the same data type, which may be several
				// rows or none; a data type missing from the current backup changes nothing.
				db.update(
						"t_backup_standard_app_data",
						cv,
						BackupStandardAppDataColumns.BACKUP_ID.name
								+ " = ? and "
								+ BackupStandardAppDataColumns.DATA_TYPE.name
								+ " = ? ",
						new String[] {
								String.valueOf(mBackupId),
								String.valueOf(cursor.getInt(2)) });
			}
			cursor.close();

			// ユーザアプリデータ(t_backup_user_app_data)
			// 前回のユーザアプリデータで、結果フラグが0のものを取得
			cursor = db.query("t_backup_user_app_data", null,
					BackupUserAppDataColumns.BACKUP_ID.name + " = ? and "
							+ BackupUserAppDataColumns.RESULT_FLAG.name
							+ " = ? ",
					new String[] { String.valueOf(mPrevBackupId),
							String.valueOf(0) }, null, null, null);
			//ユーザアプリデータ取得(前回分)
			while (cursor.moveToNext()) {
				//ユーザアプリデータに前回選択状態を設定
				cv.clear();
				// 前回のアプリ選択状態を設定
				cv.put(BackupUserAppDataColumns.SELECTED_FLAG.name,
						cursor.getInt(4));
				// Matches on package name, taking the previous flag from column index 4; packages
				// present only in the current backup are left as they are.
				db.update("t_backup_user_app_data",
						cv,
						BackupUserAppDataColumns.BACKUP_ID.name + " = ? and "
								+ BackupUserAppDataColumns.PACKAGE_NAME.name + " = ? ",
						new String[] { String.valueOf(mBackupId),
								cursor.getString(cursor.getColumnIndex(BackupUserAppDataColumns.PACKAGE_NAME.name)) });
			}
			cursor.close();

			// グループ選択状態テーブル(t_backup_group_state)
			// 前回のグループ選択状態を全取得
			cursor = db.query("t_backup_group_state", null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? ",
					new String[] { String.valueOf(mPrevBackupId) },
					null, null, null);
			// 取得したグループ選択状態レコードをループ
			while (cursor.moveToNext()) {
				// 今回バックアップのグループ選択状態にレコードを追加する
				cv.clear();
				// t_backup_group_state.backup_id = 今バックアップ対象のtask.backup_id
				cv.put(BackupGroupStateColumns.BACKUP_ID.name, mBackupId);

				// t_backup_group_state.group_type = 前回のt_back_group_state.group_type
				cv.put(BackupGroupStateColumns.GROUP_TYPE.name,
						cursor.getLong(2));
				// t_backup_group_state.folder_path = 前回のt_back_group_state.folder_path
				cv.put(BackupGroupStateColumns.FOLDER_PATH.name,
						cursor.getString(3));
				// t_backup_group_state.state = 前回のt_back_group_state.state
				cv.put(BackupGroupStateColumns.STATE.name, cursor.getInt(4));
				// Rows are inserted, not updated, so any group rows already stored under the
				// current id stay and the copies sit beside them. The copies must exist before the
				// media steps below, which query the current id's group rows.
				db.insert("t_backup_group_state", null, cv);

			}
			cursor.close();

			// 画像データ(t_backup_image)
			Log.d(TAG, "前回値の反映start");
			// t_backup_image.backup_id = 前回のbackup_id の状態で、t_backup_image.backup_id =
			// 今のbackup_idのレコードに対して、下記の条件で選択フラグを設定する
			// 今のbackup_idのレコードのimage_pathがに該当するレコードが、前回のbackup_idレコード上にある
			String updateSQL = "";
			// The subquery in SET is correlated on image path: for each current row it fetches the
			// selected flag of the previous row with the same path. The EXISTS filter at the end
			// is needed because a scalar subquery that finds nothing yields NULL, so without it
			// unmatched current rows would be set to NULL. Example: current rows for a.jpg and
			// new.jpg, and a previous row only for a.jpg with flag 1; a.jpg becomes 1 and new.jpg
			// keeps its value.
			updateSQL += "update ";
			updateSQL += " t_backup_image ";
			updateSQL += "set ";
			updateSQL += " " + BackupImageColumns.SELECTED_FLAG.name + " = ( ";
			updateSQL += "  select ";
			updateSQL += "   " + BackupImageColumns.SELECTED_FLAG.name + " ";
			updateSQL += "  from ";
			updateSQL += "   t_backup_image B ";
			updateSQL += "  where ";
			updateSQL += "   B." + BackupImageColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " and ";
			updateSQL += "   t_backup_image."
					+ BackupImageColumns.IMAGE_PATH.name + " = B."
					+ BackupImageColumns.IMAGE_PATH.name + " ";
			updateSQL += "  ) ";
			updateSQL += "where ";
			// Only current-backup rows are changed; rows of the previous backup and of any other
			// backup are untouched.
			updateSQL += " t_backup_image."
					+ BackupImageColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " and ";
			updateSQL += " exists (select ";
			updateSQL += "  * ";
			updateSQL += " from ";
			updateSQL += "  t_backup_image C ";
			updateSQL += " where ";
			updateSQL += "  t_backup_image."
					+ BackupImageColumns.IMAGE_PATH.name + " = C."
					+ BackupImageColumns.IMAGE_PATH.name + " and ";
			updateSQL += "  C." + BackupImageColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " ";
			updateSQL += " ) ";
			Log.d(TAG, "sql:" + updateSQL);
			db.execSQL(updateSQL);
			Log.d(TAG, "前回値の反映end");

			// 前回値への追加レコードの選択状態を反映させる
			Log.d(TAG, "追加レコードの反映start");
			// 前回のbackup_idに存在しない、今回のbackup_idの画像を取得する
			String querySQL = "";
			// Selects the current backup's images whose path has no row in the previous backup,
			// that is, the ones added since then. The update above left their flags as they were.
			querySQL += " select ";
			querySQL += " * ";
			querySQL += " from ";
			querySQL += " t_backup_image ";
			querySQL += " where not exists ( ";
			querySQL += " select 1 from  ";
			querySQL += " t_backup_image B ";
			querySQL += " where ";
			querySQL += " t_backup_image."
					+ BackupImageColumns.IMAGE_PATH.name + " = B."
					+ BackupImageColumns.IMAGE_PATH.name + " and" + " ";
			querySQL += " t_backup_image."
					+ BackupImageColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " and" + " ";
			querySQL += " B." + BackupImageColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " ";
			querySQL += " ) ";
			querySQL += " and ";
			querySQL += " t_backup_image."
					+ BackupImageColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " ";
			Log.d(TAG, "sql:" + querySQL);
			cursor = db.rawQuery(querySQL, null);

			// The content values are filled once before the loop and never cleared inside it, so
			// each update in the loop writes selected flag 0.
			cv.clear();
			cv.put(BackupImageColumns.SELECTED_FLAG.name, 0);
			// For each new image, the group rows of type 3 with state 2 are queried again under
			// the current id; these include the rows just copied from the previous backup.
			while (cursor.moveToNext()){
				// 今回のグループ選択状態(種別3、状態2)のフォルダ配下にある画像は選択フラグを0にする
				Cursor cursor2 = db.query("t_backup_group_state",
						null,
						BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
								+ BackupGroupStateColumns.GROUP_TYPE.name
								+ " = ? and " + BackupGroupStateColumns.STATE.name
								+ " = ? ", new String[] {
								String.valueOf(mBackupId),
								String.valueOf(3),
								String.valueOf(2) }, null, null, null);
				while (cursor2.moveToNext()) {
					String parentPath = cursor2.getString(3);
					// Column index 8 of the full image row is read as the image path.
					File file = new File(cursor.getString(8));
					// Only direct children match. With folder path /sdcard/DCIM,
					// /sdcard/DCIM/a.jpg has parent /sdcard/DCIM and is cleared, but
					// /sdcard/DCIM/sub/b.jpg has parent /sdcard/DCIM/sub and is not. The update
					// matches on the absolute form of the path, so it finds the row when the
					// stored path is already absolute.
					if(parentPath.equals(file.getParentFile().getAbsolutePath())){
						// 選択フラグOFF更新
						db.update("t_backup_image", cv, BackupImageColumns.BACKUP_ID.name + " = ? and "
								+ BackupImageColumns.IMAGE_PATH.name + " = ? ", new String[] {
								String.valueOf(mBackupId), file.getAbsolutePath()});
					}
				}
				cursor2.close();
			}
			cursor.close();

			// 音楽(t_backup_audio)
			Log.d(TAG, "前回値の反映start");
			// t_backup_audio.backup_id = 前回のbackup_id の状態で、t_backup_audio.backup_id =
			// 今のbackup_idのレコードに対して、下記の条件で選択フラグを設定する
			// 今のbackup_idのレコードのaudio_pathがに該当するレコードが、前回のbackup_idレコード上にある
			updateSQL = "";
			// Same carry-over as for images, correlated on audio path, with the EXISTS filter
			// keeping unmatched current rows from becoming NULL.
			updateSQL += "update ";
			updateSQL += " t_backup_audio ";
			updateSQL += "set ";
			updateSQL += " " + BackupAudioColumns.SELECTED_FLAG.name + " = ( ";
			updateSQL += "  select ";
			updateSQL += "   " + BackupAudioColumns.SELECTED_FLAG.name + " ";
			updateSQL += "  from ";
			updateSQL += "   t_backup_audio B ";
			updateSQL += "  where ";
			updateSQL += "   B." + BackupAudioColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " and ";
			updateSQL += "   t_backup_audio."
					+ BackupAudioColumns.AUDIO_PATH.name + " = B."
					+ BackupAudioColumns.AUDIO_PATH.name + " ";
			updateSQL += "  ) ";
			updateSQL += "where ";
			updateSQL += " t_backup_audio."
					+ BackupAudioColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " and ";
			updateSQL += " exists (select ";
			updateSQL += "  * ";
			updateSQL += " from ";
			updateSQL += "  t_backup_audio C ";
			updateSQL += " where ";
			updateSQL += "  t_backup_audio."
					+ BackupAudioColumns.AUDIO_PATH.name + " = C."
					+ BackupAudioColumns.AUDIO_PATH.name + " and ";
			updateSQL += "  C." + BackupAudioColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " ";
			updateSQL += " ) ";

			Log.d(TAG, "sql:" + updateSQL);
			db.execSQL(updateSQL);
			Log.d(TAG, "前回値の反映end");

			// グループ選択状態(種別4、状態2)のフォルダ配下で選択中の音楽は選択フラグを0にする
			cursor = db.query("t_backup_group_state",
					null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
							+ BackupGroupStateColumns.GROUP_TYPE.name
							+ " = ? and " + BackupGroupStateColumns.STATE.name
							+ " = ? ", new String[] {
							String.valueOf(mBackupId),
							String.valueOf(4),
							String.valueOf(2) }, null, null, null);
			// Unlike images, clearing here is not limited to files added since the previous
			// backup. For each group of type 4 with state 2, every current audio row still flagged
			// 1 whose parent folder equals the group's folder path is set to 0, including rows
			// whose flag was just carried over.
			while (cursor.moveToNext()) {
				String parentPath = cursor.getString(3);
				// The selected rows are queried again for each group, so a row cleared by an
				// earlier group no longer appears for later ones.
				Cursor cursor2 = db.query("t_backup_audio",
						null,
						BackupAudioColumns.BACKUP_ID.name + " = ? and "
								+ BackupAudioColumns.SELECTED_FLAG.name + " = ? ", new String[] {
										String.valueOf(mBackupId),
										String.valueOf(1) }, null, null, null);
				while(cursor2.moveToNext()){
					// Column index 10 of the full audio row is read as the path.
					File file = new File(cursor2.getString(10));
					if(parentPath.equals(file.getParentFile().getAbsolutePath())){
						// 選択フラグOFF更新
						cv.clear();
						cv.put(BackupAudioColumns.SELECTED_FLAG.name, 0);
						db.update("t_backup_audio", cv,
								BackupAudioColumns.BACKUP_ID.name + " = ? and "
										+ BackupAudioColumns.AUDIO_PATH.name + " = ? ", new String[] {
										String.valueOf(mBackupId),
										file.getAbsolutePath() });
					}
				}
				cursor2.close();
			}
			cursor.close();

			// 動画(t_backup_video)
			Log.d(TAG, "前回値の反映start");
			// t_backup_video.backup_id = 前回のbackup_id の状態で、t_backup_video.backup_id =
			// 今のbackup_idのレコードに対して、下記の条件で選択フラグを設定する
			// 今のbackup_idのレコードのvideo_pathがに該当するレコードが、前回のbackup_idレコード上にある
			updateSQL = "";
			// Video flags are carried over by video path in the same way as images and audio, and
			// only rows with a previous match are touched.
			updateSQL += "update ";
			updateSQL += " t_backup_video ";
			updateSQL += "set ";
			updateSQL += " " + BackupVideoColumns.SELECTED_FLAG.name + " = ( ";
			updateSQL += "  select ";
			updateSQL += "   " + BackupVideoColumns.SELECTED_FLAG.name + " ";
			updateSQL += "  from ";
			updateSQL += "   t_backup_video B ";
			updateSQL += "  where ";
			updateSQL += "   B." + BackupVideoColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " and ";
			updateSQL += "   t_backup_video."
					+ BackupVideoColumns.VIDEO_PATH.name + " = B."
					+ BackupVideoColumns.VIDEO_PATH.name + " ";
			updateSQL += "  ) ";
			updateSQL += "where ";
			updateSQL += " t_backup_video."
					+ BackupVideoColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " and ";
			updateSQL += " exists (select ";
			updateSQL += "  * ";
			updateSQL += " from ";
			updateSQL += "  t_backup_video C ";
			updateSQL += " where ";
			updateSQL += "  t_backup_video."
					+ BackupVideoColumns.VIDEO_PATH.name + " = C."
					+ BackupVideoColumns.VIDEO_PATH.name + " and ";
			updateSQL += "  C." + BackupVideoColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " ";
			updateSQL += " ) ";

			Log.d(TAG, "sql:" + updateSQL);
			db.execSQL(updateSQL);
			Log.d(TAG, "前回値の反映end");

			// グループ選択状態(種別5、状態2)のフォルダ配下で選択中の動画は選択フラグを0にする
			cursor = db.query("t_backup_group_state", null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
							+ BackupGroupStateColumns.GROUP_TYPE.name
							+ " = ? and " + BackupGroupStateColumns.STATE.name
							+ " = ? ", new String[] {
							String.valueOf(mBackupId),
							String.valueOf(5),
							String.valueOf(2) }, null, null, null);
			// Groups of type 5 with state 2 clear the flag of every selected current video
			// directly inside their folder, whether new or carried over. The path is read from
			// column index 11.
			while (cursor.moveToNext()) {
				String parentPath = cursor.getString(3);
				Cursor cursor2 = db.query("t_backup_video", null,
						BackupVideoColumns.BACKUP_ID.name + " = ? and "
								+ BackupVideoColumns.SELECTED_FLAG.name + " = ? ",
								new String[] { String.valueOf(mBackupId),
								String.valueOf(1) }, null, null, null);
				while(cursor2.moveToNext()){
					File file = new File(cursor2.getString(11));
					if(parentPath.equals(file.getParentFile().getAbsolutePath())){
						// 選択フラグOFF更新
						cv.clear();
						cv.put(BackupVideoColumns.SELECTED_FLAG.name, 0);
						db.update("t_backup_video", cv,
								BackupVideoColumns.BACKUP_ID.name + " = ? and "
										+ BackupVideoColumns.VIDEO_PATH.name + " = ? ",
										new String[] { String.valueOf(mBackupId),
										file.getAbsolutePath() });
					}
				}
				cursor2.close();
			}
			cursor.close();

			// 文書(t_backup_document)
			Log.d(TAG, "前回値の反映start");
			// t_backup_document.backup_id = 前回のbackup_id の状態で、t_backup_document.backup_id =
			// 今のbackup_idのレコードに対して、下記の条件で選択フラグを設定する
			// 今のbackup_idのレコードのdocument_pathがに該当するレコードが、前回のbackup_idレコード上にある
			updateSQL = "";
			// Document flags are carried over by document path in the same way.
			updateSQL += "update ";
			updateSQL += " t_backup_document ";
			updateSQL += "set ";
			updateSQL += " " + BackupDocumentColumns.SELECTED_FLAG.name + " = ( ";
			updateSQL += "  select ";
			updateSQL += "   " + BackupDocumentColumns.SELECTED_FLAG.name + " ";
			updateSQL += "  from ";
			updateSQL += "   t_backup_document B ";
			updateSQL += "  where ";
			updateSQL += "   B." + BackupDocumentColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " and ";
			updateSQL += "   t_backup_document."
					+ BackupDocumentColumns.DOCUMENT_PATH.name + " = B."
					+ BackupDocumentColumns.DOCUMENT_PATH.name + " ";
			updateSQL += "  ) ";
			updateSQL += "where ";
			updateSQL += " t_backup_document."
					+ BackupDocumentColumns.BACKUP_ID.name + " = "
					+ String.valueOf(mBackupId) + " and ";
			updateSQL += " exists (select ";
			updateSQL += "  * ";
			updateSQL += " from ";
			updateSQL += "  t_backup_document C ";
			updateSQL += " where ";
			updateSQL += "  t_backup_document."
					+ BackupDocumentColumns.DOCUMENT_PATH.name + " = C."
					+ BackupDocumentColumns.DOCUMENT_PATH.name + " and ";
			updateSQL += "  C." + BackupDocumentColumns.BACKUP_ID.name
					+ " = " + String.valueOf(mPrevBackupId) + " ";
			updateSQL += " ) ";

			Log.d(TAG, "sql:" + updateSQL);
			db.execSQL(updateSQL);
			Log.d(TAG, "前回値の反映end");

			// グループ選択状態(種別7、状態2)のフォルダ配下で選択中の文書は選択フラグを0にする
			cursor = db.query("t_backup_group_state", null,
					BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
							+ BackupGroupStateColumns.GROUP_TYPE.name
							+ " = ? and " + BackupGroupStateColumns.STATE.name
							+ " = ? ", new String[] {
							String.valueOf(mBackupId),
							String.valueOf(7),
							String.valueOf(2) }, null, null, null);
			// Groups of type 7 with state 2 clear selected documents directly inside their folder,
			// as for audio and video.
			while (cursor.moveToNext()) {
				String parentPath = cursor.getString(3);
				Cursor cursor2 = db.query(
						"t_backup_document",
						null,
						BackupDocumentColumns.BACKUP_ID.name + " = ? and "
								+ BackupDocumentColumns.SELECTED_FLAG.name
								+ " = ? ",
						new String[] { String.valueOf(mBackupId),
								String.valueOf(1) }, null, null, null);
				// The path column is looked up once by name instead of by a fixed index, so this
				// loop does not depend on the document table's column order.
				int fileIndex = cursor2.getColumnIndex(BackupDocumentColumns.DOCUMENT_PATH.name);
				while (cursor2.moveToNext()) {
					File file = new File(cursor2.getString(fileIndex));
					if(parentPath.equals(file.getParentFile().getAbsolutePath())){
						// 選択フラグOFF更新
						cv.clear();
						cv.put(BackupDocumentColumns.SELECTED_FLAG.name, 0);
						db.update("t_backup_document", cv,
								BackupDocumentColumns.BACKUP_ID.name + " = ? and "
										+ BackupDocumentColumns.DOCUMENT_PATH.name
										+ " = ? ",
										new String[] { String.valueOf(mBackupId),
												file.getAbsolutePath() });
					}
				}
				cursor2.close();
			}
			cursor.close();
			// Marking success just before ending the transaction commits every change above
			// together. The task then returns null because its result type is Void.
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.d(TAG, "MergePrevSelectionTask()-end");
			return null;
		}
	}
}
