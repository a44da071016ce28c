/*
 * Downloads a backup history's app archive, and its media archive when one exists and is flagged
 * for download, into local files. It then checks that each archive opens and contains "result" and
 * "result_detail" entries, loads their CSV contents into the t_tmp_* tables, and copies rows whose
 * UID is not yet present into the permanent history and index tables inside one transaction.
 * Subclasses supply the transfer itself, the storage type used to compute local paths, and
 * cancellation. The temporaries are cleared before and after loading, so insertHistory only sees
 * rows from the current call. On failure the local files are deleted unless the failure is a
 * ZipException, and the exception is rethrown.
 */
package jp.co.milarix.backup.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.IndexAppColumns;
import jp.co.milarix.backup.columns.IndexBookmarkColumns;
import jp.co.milarix.backup.columns.IndexLogColumns;
import jp.co.milarix.backup.columns.IndexMusicColumns;
import jp.co.milarix.backup.columns.TmpHistoryColumns;
import jp.co.milarix.backup.columns.TmpHistoryDetailColumns;
import jp.co.milarix.backup.columns.TmpHistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.TmpIndexAppColumns;
import jp.co.milarix.backup.columns.TmpIndexBookmarkColumns;
import jp.co.milarix.backup.columns.TmpIndexLogColumns;
import jp.co.milarix.backup.columns.TmpIndexMusicColumns;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.process.indexserver.IndexLogExtractor;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.Pair;

import org.apache.http.HttpException;
import jp.co.milarix.backup.util.HtmlDataOutput;

/**
 * オンラインストレージをダウンロードするためのユーティリティ
 * 本処理はブロックするため、スレッドコンテキストから呼び出すこと。
 */
public abstract class OnlineStorageDownload {

	private static final String TAG = "OnlineStorageDownload";

	/** バックアップDBヘルパー */
	private BackupDbOpenHelper mDbHelper = 
		BackupDbOpenHelper.getInstance("internal");

	/**
	 * オンラインストレージからファイルをダウンロードして展開する。
	 * @param context
	 */
	public DownloadInfo download(Context context, OnlineStorageHistory history) 
			throws FileExistsException, NoAccountException, 
			OnlineStorageException, InvalidFileException, HttpException,
			IOException, Exception {
		
		// The result is filled step by step, and the catch block deletes its appFile and
		// mediaFile, so those fields are set before any transfer starts.
		DownloadInfo downloadInfo = new DownloadInfo();
		final SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		// Holds one UID per loaded archive in list order. The app pair is added first, so when it
		// loads, its UID becomes the result.
		final List<String> uid = new ArrayList<String>();
		try {
			// ダウンロード対象リスト
			List<Pair<File,OnlineStorageHistory.BaseFileInfo>> files =
				new ArrayList<Pair<File,OnlineStorageHistory.BaseFileInfo>>();
			
			// APP/USERデータのファイルを対象に加える
			downloadInfo.appFile = AppUtil.getLocalAppFile(
				getStorageType(), history.fileName);
			// The parent directory is created only when the local file is missing, so the subclass
			// transfer has a directory to write into.
			if (downloadInfo.appFile != null) {
				if (!downloadInfo.appFile.exists()) {
					if (!downloadInfo.appFile.getParentFile().exists()) {
						// ファイルがない
						downloadInfo.appFile.getParentFile().mkdirs();
					}
				}
			}
			// The app pair is added even when history.appFile is null; both loops below skip a
			// pair with null remote info.
			files.add(new Pair<File,OnlineStorageHistory.BaseFileInfo>(
				downloadInfo.appFile, history.appFile));
			
			// Mediaデータがある場合のみ、ダウンロードと展開を行う
			if (history.mediaFile != null) {
				downloadInfo.mediaFile = AppUtil.getLocalMediaFile(
					getStorageType(), history.fileName);
				if (downloadInfo.mediaFile != null) {
					if (!downloadInfo.mediaFile.exists()) {
						if (!downloadInfo.mediaFile.getParentFile().exists()) {
							// ファイルがない
							downloadInfo.mediaFile.getParentFile().mkdirs();
						}
					}
				}
				// ダウンローフラグがONの場合のみ、ダウンロード対象とする
				if (history.isMediaFileDownload) {
					// When media exists but the flag is off, mediaFile is still set on the result
					// (and deleted on failure), but it is not downloaded, checked or loaded.
					files.add(new Pair<File,OnlineStorageHistory.BaseFileInfo>(
						downloadInfo.mediaFile, history.mediaFile));
				}
			}
			
			// テンポラリ関連初期化
			clearTemporaries(db);
			
			// 対象ファイルのダウンロード＆展開
			for (Pair<File,OnlineStorageHistory.BaseFileInfo> file : files) {
				// A pair with no remote file info is ignored here and in the loading loop.
				if (file == null || file.second == null) {
					continue;
				}
				// SDカードにファイルがない場合のみダウンロード
				if (!file.first.exists()) {
					// An existing local file is reused without transfer, but it is still checked
					// below.
					onlineDownload(context, file.first, file.second);
				}
				
				// ファイルの検証
				if (!InspectionFile(context, file.first, file.second)) {
					// Every file is checked before any is loaded, so a bad media archive stops the
					// run before the temporaries receive rows from either archive.
					throw new InvalidFileException();
				}
			}
			
			// ZIPを解析してtmpに展開
			for (Pair<File,OnlineStorageHistory.BaseFileInfo> file : files) {
				if (file == null || file.second == null) {
					continue;
				}
				// When both archives carry the same UID, the second call finds it already in
				// t_tmp_history and returns it without loading again, so the list can hold
				// duplicates.
				uid.add(insertHistoryTmp(context, db, file.first, file.second));
			}
			
			// Runs after all archives are loaded, because it copies and counts everything
			// currently in the temporaries in one pass.
			downloadInfo.insertResult = insertHistory(context, db);
			
			clearTemporaries(db);
			
			// 戻り値の設定
			if(uid.size()>0){
				downloadInfo.uid = uid.get(0);
			}else{
				// The list is empty when no pair had remote info, for example when history.appFile
				// is null and media is absent or not flagged.
				throw new OnlineStorageException();
			}
			
		} catch (Exception e) {
			Log.d(TAG, "", e);
			// Only ZipException keeps the files. Every other exception, including
			// InvalidFileException, deletes both files if present, even ones that existed before
			// this call and were not downloaded by it.
			if (e instanceof ZipException == false) {
				// ダウンロードしたファイルを削除
				if (downloadInfo.appFile != null && downloadInfo.appFile.exists()) {
					downloadInfo.appFile.delete();
				}
				if (downloadInfo.mediaFile != null && downloadInfo.mediaFile.exists()) {
					downloadInfo.mediaFile.delete();
				}
			}
			// The temporaries are not cleared on this path; the next call clears them before
			// loading.
			throw e;
		}
		return downloadInfo;
	}

	/** オンラインストレージのダウンロードを行う。 */
	protected abstract void onlineDownload(Context context, File localFile,
			OnlineStorageHistory.BaseFileInfo fileInfo)
	 throws HttpException, IOException,
	FileNotFoundException;

	/** ダウンロードのキャンセルを行う。 */
	public abstract void setDownloadCancel(boolean ikancel);
	
	/**
	 * ストレージのタイプを取得する。
	 * @return ストレージタイプ
	 */
	protected abstract int getStorageType();

	/**
	 * バックアップファイルが正常か判断するする。
	 * 
	 * @return true：正常、　false：エラーの場合、
	 */
	protected boolean InspectionFile(Context context, File file,
			OnlineStorageHistory.BaseFileInfo fileinfo) throws ZipException, IOException {
		RestoreSource source = null;
		
		// The shared archive password is passed unchanged, unlike insertHistoryTmp, which passes
		// null when it is empty.
		final String password = BackupApplication.archivePassword;
		
		// A missing file or one larger than Integer.MAX_VALUE bytes is reported invalid without
		// being opened.
		if (file.exists() && file.length() <= Integer.MAX_VALUE) {
			source = HtmlDataOutput.openZip(context, file, password);

		}
		
		// Both entries must be present; a file that does not yield a source counts as invalid
		// rather than throwing here.
		if (source == null
				|| source.getEntry("result") == null
				|| source.getEntry("result_detail") == null) {

			return false;
		}
		return true;
	}

	/**
	 * テンポラリのクリア
	 * @param db
	 */
	private void clearTemporaries(SQLiteDatabase db) {
		
		// Empties all seven temporary tables. Leftover rows would otherwise be copied into the
		// permanent tables and counted by insertHistory.
		db.delete("t_tmp_history", null, null);
		db.delete("t_tmp_history_detail", null, null);
		db.delete("t_tmp_history_user_app_data", null, null);
		db.delete("t_tmp_index_log", null, null);
		db.delete("t_tmp_index_app", null, null);
		db.delete("t_tmp_index_music", null, null);
		db.delete("t_tmp_index_bookmark", null, null);
		
	}
	
	/**
	 * テンポラリ領域にZIPの内容を展開する
	 * @return 履歴のUID
	 */
	private String insertHistoryTmp(Context context, final SQLiteDatabase db, File file,
			OnlineStorageHistory.BaseFileInfo fileinfo) throws IOException {
		LocalZipSource source = null;
		Cursor cursor = null;
		
		final String password = BackupApplication.archivePassword;
		
		// ZIPの展開
		final Integer storage_type = AppUtil.getStorageTypeOf(file);
		// The storage type is derived from the local file path, and an unknown type fails before
		// the archive is opened.
		if (storage_type == null) {
			throw new IOException(String.format(
				"cannot detect storage type of %s", file.getAbsolutePath()));
		}
		// An empty or null password opens the archive without one.
		if (TextUtils.isEmpty(password)) {
			source = HtmlDataOutput.openZip(context, file, null);
		} else {
			source = HtmlDataOutput.openZip(context, file, password);
		}
		
		try {
			// DBとの整合性チェック
			final BackupMetadata metadata =
				AbstractCsvPackager.doLoadMetadata(source);
			// Looks up the archive's metadata UID to see whether an earlier archive in this
			// download already loaded it.
			cursor = db.query("t_tmp_history",null,TmpHistoryColumns.UID
					+" = ?",new String [] {metadata.getUid()},null,null,null);
			
			try{
				// 既にテンポラリに取り込み済みの場合はそのUIDを返す
				if(cursor.moveToNext()){
					return metadata.getUid();
				}
				int recordCount =0;
				// 履歴情報に書き込み
				recordCount = AbstractCsvPackager.readRecords(
					source.openStreamFor("result"),
					db, null, "t_tmp_history", HistoryColumns.COLUMNS, true,null);
				// A "result" entry with no rows fails the load; the other entries may be empty.
				if (recordCount == 0) {
					throw new IOException(String.format("missing results in %s",
						file.getAbsolutePath()));
				}

				// ストレージタイプの情報を補完
				Cursor typeCursor = db.query("t_tmp_history",
					new String[]{TmpHistoryColumns.STORAGE_TYPE.name},
					TmpHistoryColumns.UID+" = ? ", new String[]{metadata.getUid()},null,null,null);
				try{

					// The row read here was just inserted from "result" for this UID, and its
					// stored type decides whether the path-derived type replaces it.
					typeCursor.moveToFirst();
					// storage_typeが4,5,7以外の時のみ、ファイルのストレージタイプで更新を行う。
					switch(typeCursor.getInt(0)){
					case 4:
					case 5:
					case 7:
						break;
					default:
						ContentValues values = new ContentValues();
						values.put(TmpHistoryColumns.STORAGE_TYPE.name, storage_type);
						db.update("t_tmp_history", values,
								TmpHistoryColumns.UID+" = ? ", new String[]{metadata.getUid()});
						
						break;
					}

				}finally{
					typeCursor.close();
				}
					
				// 履歴詳細に書き込み
				AbstractCsvPackager.readRecords(source,
					"result_detail", db, null,
					"t_tmp_history_detail", HistoryDetailColumns.COLUMNS);
				// USERアプリデータに書き込み
				AbstractCsvPackager.readRecords(source,
					"result_user_app_data", db, null,
					"t_tmp_history_user_app_data",
					HistoryUserAppDataColumns.COLUMNS);
				
				// インデックス情報に書き込み
				AbstractCsvPackager.readRecords(source,
					"app_index.csv", db, null,
					"t_tmp_index_app", IndexAppColumns.COLUMNS);
				AbstractCsvPackager.readRecords(source,
					"music_index.csv", db, null,
					"t_tmp_index_music", IndexMusicColumns.COLUMNS);
				AbstractCsvPackager.readRecords(source,
					"bookmark_index.csv", db, null,
					"t_tmp_index_bookmark", IndexBookmarkColumns.COLUMNS);
				
				// ログインデクサーを呼び出し、リテンションログに書き込み
				IndexLogExtractor logExt =
					IndexClient.getExtractor(IndexLogExtractor.class);
				// Temporary mode is set before extract runs, so this call matches the other loads,
				// which go to the t_tmp_* tables.
				logExt.setTemporary(true);
				// The context exposes only the writable internal database and the loaded metadata.
				// Every other getter returns null, setBackupMmsPartSize ignores its value, and
				// operation type and destination are Integer.MIN_VALUE.
				logExt.extract(new BackupContext(context) {
					@Override
					public SQLiteDatabase getTemporaryDatabase() {
						return null;
					}

					@Override
					public SQLiteDatabase getInternalDatabase() {
						return db;
					}

					@Override
					public Long getBackupId() {
						return null;
					}

					@Override
					public BackupMetadata getMetadata() {
						return metadata;
					}

					@Override
					public BackupDestination getAppDestination() {
						return null;
					}
					
					@Override
					public BackupDestination getMediaDestination() {
						return null;
					}

					@Override
					public Long getBackupMmsPartSize() {
						return null;
					}

					@Override
					public void setBackupMmsPartSize(long size) {
					}
			@Override
			public int getOperationType() {
				return Integer.MIN_VALUE;
			}
			@Override
			public int getDestination() {
				return Integer.MIN_VALUE;
			}
				});
				
				// The UID is returned only after every entry and the log extraction have
				// succeeded; any exception before this leaves partial rows in the temporaries.
				return metadata.getUid();
			}finally{
				// The cursor is closed before the source is terminated in the outer finally.
				cursor.close();
			}
			
		} finally {
			source.terminate();
		}
		
		
	}

	/**
	 * テンポラリから履歴テーブルへデータの移行を行う
	 * 
	 * @return 取り込んだアプリ数とメディア数
	 */
	private Pair<Integer, Integer> insertHistory(Context context, SQLiteDatabase db)
			throws IOException {

		// All inserts, the counting and the flag update share one transaction, so they take effect
		// together or not at all.
		db.beginTransaction();
		try {
			String insertColumnsWithoutId;
			StringBuilder sb = null;
			String selectColumnsWithoutId;
			String insertHead;
			String selectHead;
			String whereHead;
			String tailSelect;
			String whereCondition;
			
			// 履歴情報
			insertColumnsWithoutId = TextUtils.join(",", HistoryColumns.COLUMNS);
			sb = null;
			// The select list replaces the _ID column with NULL, so the temporary row's id is not
			// copied. For example, columns _id,uid,x give the insert list (_id,uid,x) and the
			// select list NULL,uid,x.
			for (ColumnDefinition c : HistoryColumns.COLUMNS) {
				if (sb == null) {
					sb = new StringBuilder();
				} else {
					sb.append(",");
				}
				if (c.name.equals(HistoryColumns._ID.name)) {
					sb.append("NULL");
				} else {
					sb.append(c.name);
				}
			}
			selectColumnsWithoutId = sb.toString();
			
			insertHead = " INSERT INTO t_history ("
					+ insertColumnsWithoutId + ") ";
			selectHead = " SELECT "+selectColumnsWithoutId+" FROM t_tmp_history ";
			
			whereHead = " "+ TmpHistoryColumns.UID +" NOT IN ";
			tailSelect = " (SELECT "+HistoryColumns.UID+" FROM t_history) ";
			whereCondition = whereHead + tailSelect;
			// The NOT IN filter skips any UID already in t_history, so loading the same history
			// again adds no duplicate history rows.
			db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);

			// ユーザーアカウント
			{

				insertColumnsWithoutId = TextUtils.join(",", new String[] {
						HistoryAccountColumns.UID.name,
						HistoryAccountColumns.LOGIN_ID.name });
				selectColumnsWithoutId = TextUtils.join(",", new String[] {
						TmpHistoryColumns.UID.name,
						TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name });

				insertHead = " INSERT INTO t_history_account ("
						+ insertColumnsWithoutId + ") ";
				selectHead = " SELECT "+selectColumnsWithoutId+" FROM t_tmp_history ";
				
				// Account rows are copied only when the temporary history has an account name and
				// its UID has no account row yet.
				whereHead = " "+ TmpHistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name +" IS NOT NULL ";
				whereHead += "   AND "+ TmpHistoryColumns.UID +" NOT IN ";
				tailSelect = " (SELECT "+HistoryAccountColumns.UID+" FROM t_history_account) ";
				whereCondition = whereHead + tailSelect; 
				db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
			}

			// 履歴詳細
			{
				insertColumnsWithoutId = TextUtils.join(",", HistoryDetailColumns.COLUMNS);
				sb = null;
				for (ColumnDefinition c : HistoryDetailColumns.COLUMNS) {
					if (sb == null) {
						sb = new StringBuilder();
					} else {
						sb.append(",");
					}
					if (c.name.equals(HistoryDetailColumns._ID.name)) {
						sb.append("NULL");
					} else {
						sb.append(c.name);
					}
				}
				selectColumnsWithoutId = sb.toString();
				
				insertHead = " INSERT INTO t_history_detail ("
						+ insertColumnsWithoutId + ") ";
				selectHead = " SELECT "+selectColumnsWithoutId+" FROM t_tmp_history_detail ";
				
				// The filter works per UID: if t_history_detail already holds any row for a UID,
				// none of that UID's temporary details are copied.
				whereHead = " "+ TmpHistoryDetailColumns.UID +" NOT IN ";
				tailSelect = " (SELECT "+HistoryDetailColumns.UID+" FROM t_history_detail) ";
				whereCondition = whereHead + tailSelect;
				db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
			}

			/*
			 * 取り込んだ履歴詳細のうち、7列目が"0"のものについて
			 * エントリ種別2をアプリ、8/16/32/128をメディアとして数える。
			 */

			{
				// The count covers every t_history_detail row whose UID appears in the temporary
				// details, including rows that existed before this call, not only those inserted
				// just now.
				String selectAppMediaSQL = "select * from t_history_detail where " + "" + HistoryDetailColumns.UID
				+ " IN "
				+ "(SELECT " + TmpHistoryDetailColumns.UID + " FROM t_tmp_history_detail) ";

				Cursor selectCursor = db.rawQuery(selectAppMediaSQL, null);

				int insertAppCount = 0;
				int insertMediaCount = 0;

				while (selectCursor.moveToNext()) {

					// リストア対象を数える。
					if ("0".equals(selectCursor.getString(6))) {
						switch (selectCursor.getInt(2)) {
						case 2:
							insertAppCount++;
							break;
						case 8:
						case 16:
						case 32:
						case 128:
							insertMediaCount++;
							break;
						}
					}
				}

				selectCursor.close();

				// The first value is the app count and the second the media count, as the download
				// result reports them.
				Pair<Integer, Integer> history_detail_insert_count = new Pair<Integer, Integer>(
					insertAppCount, insertMediaCount);

				// ユーザーアプリデータ
				{
					insertColumnsWithoutId = TextUtils.join(",", HistoryUserAppDataColumns.COLUMNS);
					sb = null;
					for (ColumnDefinition c : HistoryUserAppDataColumns.COLUMNS) {
						if (sb == null) {
							sb = new StringBuilder();
						} else {
							sb.append(",");
						}
						if (c.name.equals(HistoryUserAppDataColumns._ID.name)) {
							sb.append("NULL");
						} else {
							sb.append(c.name);
						}
					}
					selectColumnsWithoutId = sb.toString();
					
					insertHead = " INSERT INTO t_history_user_app_data ("
							+ insertColumnsWithoutId + ") ";
					selectHead = " SELECT "+selectColumnsWithoutId+" FROM t_tmp_history_user_app_data ";
					
					whereHead = " "+ TmpHistoryUserAppDataColumns.UID +" NOT IN ";
					tailSelect = " (SELECT "+HistoryUserAppDataColumns.UID+" FROM t_history_user_app_data) ";
					whereCondition = whereHead + tailSelect;
					db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
				}

				// インデックスログ
				{
					insertColumnsWithoutId = TextUtils.join(",", IndexLogColumns.COLUMNS);
					insertHead = " INSERT INTO t_index_log ("
							+ insertColumnsWithoutId + ") ";
					// The index tables reuse one column list for both insert and select, so their
					// _ID values are copied as stored, unlike the history tables.
					selectHead = " SELECT "+insertColumnsWithoutId+" FROM t_tmp_index_log ";
					
					whereHead = " "+ TmpIndexLogColumns.UID +" NOT IN ";
					tailSelect = " (SELECT "+IndexLogColumns.UID+" FROM t_index_log) ";
					whereCondition = whereHead + tailSelect; 
					db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
				}

				// アプリインデックス
				{
					insertColumnsWithoutId = TextUtils.join(",", IndexAppColumns.COLUMNS);
					insertHead = " INSERT INTO t_index_app ("
							+ insertColumnsWithoutId + ") ";
					selectHead = " SELECT "+insertColumnsWithoutId+" FROM t_tmp_index_app ";
					
					whereHead = " "+ TmpIndexAppColumns.UID +" NOT IN ";
					tailSelect = " (SELECT "+IndexAppColumns.UID+" FROM t_index_app) ";
					whereCondition = whereHead + tailSelect; 
					db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
				}

				// ミュージックインデックス
				{
					insertColumnsWithoutId = TextUtils.join(",", IndexMusicColumns.COLUMNS);
					insertHead = " INSERT INTO t_index_music ("
							+ insertColumnsWithoutId + ") ";
					selectHead = " SELECT "+insertColumnsWithoutId+" FROM t_tmp_index_music ";
					
					whereHead = " "+ TmpIndexMusicColumns.UID +" NOT IN ";
					tailSelect = " (SELECT "+IndexMusicColumns.UID+" FROM t_index_music) ";
					whereCondition = whereHead + tailSelect; 
					db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
				}

				// ブックマーククインデックス
				{
					insertColumnsWithoutId = TextUtils.join(",", IndexBookmarkColumns.COLUMNS);
					insertHead = " INSERT INTO t_index_bookmark ("
							+ insertColumnsWithoutId + ") ";
					selectHead = " SELECT "+insertColumnsWithoutId+" FROM t_tmp_index_bookmark ";
					
					whereHead = " "+ TmpIndexBookmarkColumns.UID +" NOT IN ";
					tailSelect = " (SELECT "+IndexBookmarkColumns.UID+" FROM t_index_bookmark) ";
					whereCondition = whereHead + tailSelect; 
					db.execSQL(insertHead + selectHead + " WHERE " + whereCondition);
				}
				
				// historyに存在するファイル判定を書き込み
				StringBuilder sbExistsFlag = new StringBuilder();
				// Rewrites file_exist_flag on every t_history row: 1 when its UID is in
				// t_tmp_history, 0 otherwise. For example, with A and B in t_history and only B
				// loaded now, A becomes 0 and B becomes 1.
				sbExistsFlag.append("UPDATE t_history ");
				sbExistsFlag.append("SET file_exist_flag = ");
				sbExistsFlag.append("  (CASE WHEN EXISTS ");
				sbExistsFlag.append("          (SELECT 'x' FROM t_tmp_history t ");
				sbExistsFlag.append("            WHERE t." + TmpHistoryColumns.UID + " = t_history." + HistoryColumns.UID + ") ");
				sbExistsFlag.append("        THEN 1 ELSE 0 END) ");

				db.execSQL(sbExistsFlag.toString());
				// This is reached only if every statement above succeeded; an exception skips it,
				// and endTransaction then rolls everything back.
				db.setTransactionSuccessful();
				
				return history_detail_insert_count;
			}
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * ダウンロードされたファイル情報クラス
	 */
	public class DownloadInfo {

		/** APPがあればそのファイル */
		public File appFile;

		/** MEDIAがあればそのファイル */
		public File mediaFile;
		
		/** 取り込んだアプリ数とメディア数 */
		public Pair<Integer, Integer> insertResult;
		
		/** 履歴のUID */
		public String uid;
	}
	
	/**
	 * ファイルの存在に関する例外
	 */
	public static class FileExistsException extends RuntimeException {

		/**
		 * These exceptions are unchecked, so listing them on download does not force callers to
		 * catch them.
		 */
		public FileExistsException() {
		}

		public FileExistsException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public FileExistsException(String detailMessage) {
			super(detailMessage);
		}

		public FileExistsException(Throwable throwable) {
			super(throwable);
		}

	}
	
	/**
	 * アカウントに関する例外
	 */
	public static class NoAccountException extends RuntimeException {

		public NoAccountException() {
		}

		public NoAccountException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NoAccountException(String detailMessage) {
			super(detailMessage);
		}

		public NoAccountException(Throwable throwable) {
			super(throwable);
		}

	}
	
	/**
	 * Onlineストレージの例外
	 */
	public static class OnlineStorageException extends RuntimeException {

		/**
		 * This is a separate type from OnlineStorageHistory.OnlineStorageException; download
		 * throws this one when no archive UID was loaded.
		 */
		public OnlineStorageException() {
		}

		public OnlineStorageException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public OnlineStorageException(String detailMessage) {
			super(detailMessage);
		}

		public OnlineStorageException(Throwable throwable) {
			super(throwable);
		}

	}

	/**
	 * ファイルの検証結果の例外
	 */
	public static class InvalidFileException extends RuntimeException {

		/**
		 * This is thrown by download when a file fails the check, which also triggers deletion of
		 * the local files.
		 */
		public InvalidFileException() {
		}

		public InvalidFileException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public InvalidFileException(String detailMessage) {
			super(detailMessage);
		}

		public InvalidFileException(Throwable throwable) {
			super(throwable);
		}

	}
	
	/**
	 * 復元対象がない場合の例外
	 */
	public static class NoRetoreTargetException extends RuntimeException {

		public NoRetoreTargetException() {
		}

		public NoRetoreTargetException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NoRetoreTargetException(String detailMessage) {
			super(detailMessage);
		}

		public NoRetoreTargetException(Throwable throwable) {
			super(throwable);
		}

	}
}
