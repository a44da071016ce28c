/*
 * Runs one configured backup on a background thread for an activity. It reads the backup settings
 * row by id, runs extractors for each selected data kind into a temporary database, and packs that
 * data into an app-data zip and a media zip. It then records history rows in the internal database
 * and copies the history, detail, user-app-data history and index tables into both zips. The class
 * is also the extractors' progress callback: started/processed/skipped/errored/finished update the
 * shared counters and write CSV log lines, and each backup step clears those counters before
 * extracting and reads mProcessed afterwards, so steps must run one after another on the worker
 * thread started by onStart.
 */
package jp.co.milarix.backup.test;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.BackupResultActivity;
import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.HistoryAccountColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.columns.IndexAppColumns;
import jp.co.milarix.backup.columns.IndexMusicColumns;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetailDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDataSummaryPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataCursorPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataFilePackager;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaAudiosExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MediaImagesExtractor;
import jp.co.milarix.backup.process.extractor.MediaVideosExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSecureExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.indexserver.IndexClient;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.test.util.BackupLog;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.LocalZipDestination;
import jp.co.milarix.store.StoreException;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

import org.apache.http.HttpException;

/**
 * バックアップ処理を行うサービス。
 *
 *
 */
public class TestBackupService implements OperationContext.ProgressCallback {
	
	/**
	 * Tag for android.util.Log output from this class.
	 */
	private static final String TAG = TestBackupService.class.getSimpleName();
	



	
	/**
	 * Resources of the starting activity, cached at construction; getResources returns it for
	 * every label and message lookup.
	 */
	private Resources resources;
	
	/** バックアップID。 */
	private Long mBackupId;
	
	/** 内部データベース。 */
	private BackupDbOpenHelper mDbHelper =
        BackupDbOpenHelper.getInstance("internal");
	

	
	/**
	 * Context of the current run; null until processBackup builds it, and putLog drops log lines
	 * while it is null.
	 */
	private MyBackupContext mBackupContext;
	
	/**
	 * Supplies the item count per media kind and for user applications; a kind whose count is 0 is
	 * not extracted and gets no history detail.
	 */
	private CountSizeHelper mCountSizeHelper;
	/**
	 * Activity that started the backup; used for strings, notifications and the PendingIntent, and
	 * finished when the worker thread ends.
	 */
	private Activity context;
	
	/**
	 * Only caches collaborators; nothing runs until onStart is called.
	 */
	public TestBackupService(Activity context) {
		this.context = context;
		resources = context.getResources();
		mCountSizeHelper = new CountSizeHelper(context);
	}
	
	public Resources getResources() {
		return resources;
	}
	
	/**
	 * Returns at once; the whole backup runs on a thread named BackupService. The outer
	 * transaction on the internal database spans all of processBackup, so it commits only if
	 * processBackup returns normally; any exception rolls back what was written inside it and
	 * becomes the ParcelableException that selects the error notification.
	 */
	public void onStart(long backupId) {
		mBackupId = backupId;

        Thread th = new Thread(null, new Runnable() {
			@Override
            public void run() {
				Log.d(TAG, "バックアップを開始しました。");
				ParcelableException pe = null;
                SQLiteDatabase db = null;
				try {
	            	// 内部データベース取得
	                db = mDbHelper.getWritableDatabase();
	                // Opened before processBackup so that the history inserts made there nest
	                // inside this transaction.
	                db.beginTransaction();
	            	// ログ出力
	            	File logPath = new File(Environment.getExternalStorageDirectory(), "jsbackup/temp/backup.log");
					// The log goes to jsbackup/temp/backup.log on external storage; truncate
					// empties it so each run starts with a fresh log.
					Logger logger = LogManager.getLogger(logPath);
					logger.truncate();	// ログクリア
	                // バックアップ処理を開始する。
	                processBackup(db, logger);
	                db.setTransactionSuccessful();
	            } catch (Exception ex) {
	            	BackupLog.getInstance().backupProcessEndWrite(ex);
					
	            	Log.e(TAG, "error occured...", ex);
	                // A non-null pe switches the notification below to the error text.
	                pe = new ParcelableException(ex);
	            } finally {
	                if (db != null) {
	                	// Ends the outer transaction in every case; without
	                	// setTransactionSuccessful it rolls back.
	                	db.endTransaction();
	                }
	                BackupLog.getInstance().backupProcessEndWrite(null);
	            }
				
	            // mUid is set only at the end of a successful processBackup, so after a failure it
	            // keeps its earlier value, which is null on a first run.
	            sendCompleted(mUid, false, pe);
	            
	            // A failing notification is only logged, so finish() below still runs.
	            try {
					if (pe == null) {
						// Id 1 is used for both outcomes, so each new notification replaces the
						// previous one.
						showNotification(1, "バックアップが完了しました。",
								"データのバックアップが完了しました。", BackupResultActivity.class);
						Log.d(TAG, "バックアップが完了しました。");
					} else {
						showNotification(1, "エラー", "バックアップにエラーが発生しました。", BackupResultActivity.class);
						Log.d(TAG, "バックアップにエラーが発生しました。");
					}
				} catch (Exception e) {
					Log.d(TAG, "error upload file", e);
				}
	            
	            // The activity is closed whether the backup succeeded or failed.
	            context.finish();
			}
        }, "BackupService");
        
        // Any throwable escaping run() reaches this empty handler and is not logged.
        th.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
			}
		});
        
        th.start();
	}
	
	//----------------------------------------------------------------
	// 進行状況報告関連
	//----------------------------------------------------------------
	private String mUid;
	
	private void sendProgress(int processed, int total, String processingDataName) {
		
	}
	
	/**
	 * バックアップ1種別の完了をログに書き出す。
	 * @param historyDetailDto 履歴詳細データ
	 */
	private void sendProgress(int processed, int total, String processingDataName, HistoryDetailDto historyDetailDto) {
		// A null detail writes nothing. Otherwise the log section of the finished data kind is
		// closed, its status is written, and a new section is opened for the next kind, so
		// end/start calls stay paired across kinds; backupSystemAppData opens the first section.
		if (historyDetailDto != null) {
			BackupLog.getInstance().end();
			BackupLog.getInstance().backupProcessStatusWrite(historyDetailDto);
			BackupLog.getInstance().start();
		}
	}
	
	private void sendCompleted(String uid, boolean isCanceled,
			ParcelableException exception) {
	}
	
	/**
	 * Builds a status-bar notification whose tap opens clazz with the run's uid as the extra
	 * "uid".
	 */
	private void showNotification(int id, String trickerText, String contentText, Class<?> clazz) {
		// Get notification manager
		NotificationManager notificationManager =
			(NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
 
		// Get notification
		Notification notification = new Notification(
				R.drawable.icon, trickerText,
				System.currentTimeMillis());
 
		// Get pending intent
		Intent intent = new Intent(context.getApplication(), clazz);
		// mUid is read here, so after a successful run it holds the uid set at the end of
		// processBackup.
		intent.putExtra("uid", mUid);
		// REORDER_TO_FRONT and SINGLE_TOP bring an existing instance of the target activity
		// forward instead of stacking another one.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so the uid attached is the latest one.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
 
		// The title is the app name and contentText is the body; trickerText appears only as the
		// ticker.
		notification.setLatestEventInfo(
				context.getApplicationContext(), 
				getResources().getText(R.string.app_name),
				contentText, 
				pendingIntent);
		notificationManager.notify(id, notification);
	}
	
	//----------------------------------------------------------------
	// バックアップ関連
	//----------------------------------------------------------------
	/**
	 * バックアップ処理を開始する。
	 * @param db 内部データーベース
	 * @param logger ログ出力先
	 * @throws IOException I/Oエラーが発生した場合
	 * @throws HttpException Http関連のエラーが発生した場合
	 * @throws StoreException ストア関連のエラーが発生した場合
	 */
	private void processBackup(SQLiteDatabase db, Logger logger)
			throws IOException, HttpException, StoreException {
		// The start time feeds the scheduled file name, the history start time and the elapsed
		// time.
		long startTime = System.currentTimeMillis();
		
		// バックアップ種別の取得
		BackupDto backupDto = loadBackup(db, mBackupId);
		if (backupDto == null) {
			throw new RuntimeException("バックアップ情報が存在しません。 : " + mBackupId);
		}
		
		// パッケージャの生成
        AppDataPackager appPackager = new AppDataPackager();
        AppDataSummaryPackager appSummaryPackager = new AppDataSummaryPackager();
        MediaDataPackager mediaPackager = new MediaDataPackager();
        MediaDataSummaryPackager mediaSummaryPackager = new MediaDataSummaryPackager();
        // Each packager later reads its own rows from the temporary database; the two user-app
        // packagers are initialized only when user app data produced details.
        UserAppDataCursorPackager usrAppCursorPackager = new UserAppDataCursorPackager();
        UserAppDataFilePackager usrAppFilePackager = new UserAppDataFilePackager();
        
        
        // スケジュールフラグが立っている場合、時刻をファイル名とする。
        if (backupDto.scheduleFlag == 1) {
        	// Scheduled runs get a 10-digit name from the start time (two-digit year, month, day,
        	// hour, minute); a manual run keeps the name stored in t_backup.
        	backupDto.fileName = new SimpleDateFormat("yyMMddHHmm")
        			.format(new Date(startTime));
        }
        
        // ファイルの切り替え
        File appFile = AppUtil.getLocalAppFile(backupDto.storageType, backupDto.fileName);
		// Both archive paths come from the same storage type and file name, so the app zip and
		// media zip of one run share the name.
		File mediaFile = AppUtil.getLocalMediaFile(backupDto.storageType, backupDto.fileName);
		
        // データ格納先を親ディレクトリが存在しなければ作成
        File parent = appFile.getParentFile();
        // Parent folders are created when absent, before the zip destinations open files inside
        // them.
        if (!parent.exists()) {
			parent.mkdirs();
        }
        
        // データ格納先を親ディレクトリが存在しなければ作成
        parent = mediaFile.getParentFile();
        if (!parent.exists()) {
			parent.mkdirs();
        }
        
        // Both destinations are open from here on; the outer finally terminates both even when a
        // step in between throws.
        BackupDestination appDestination =
	    	LocalZipDestination.create(context, appFile);
        
        BackupDestination mediaDestination =
        	LocalZipDestination.create(context, mediaFile);
        try {
        
		
		// バックアップコンテキストの生成
		mBackupContext = new MyBackupContext(context, mBackupId, db, logger, mediaDestination);
		
		// インデックスデータを取得する。
		if (backupDto.useIndexServer == 1) {
			// With the index server enabled, index data is fetched before the temporary tables are
			// cleared and before any extractor runs.
			IndexClient indexClient = new IndexClient();
			indexClient.extractIndexData(mBackupContext, true);
		}
		
		// Collects one detail per data kind or user app in run order; they are written to
		// t_history_detail only after packing.
		List<HistoryDetailDto> historyDetailList = new ArrayList<HistoryDetailDto>();
		
		// 一時データベースを削除
		appPackager.deleteTemporary(mBackupContext.getTemporaryDatabase());
        // Temporary tables of the app, media and both user-app packagers are cleared before any
        // extractor writes to the temporary database.
        mediaPackager.deleteTemporary(mBackupContext.getTemporaryDatabase());
        usrAppCursorPackager.deleteTemporary(mBackupContext.getTemporaryDatabase());
        usrAppFilePackager.deleteTemporary(mBackupContext.getTemporaryDatabase());
		
		// 対象となるシステムのアプリデータを抽出する。
        List<HistoryDetailDto> dtoList = backupSystemAppData(db, mBackupContext);
		// An empty list adds nothing; backupSystemAppData also opens the first BackupLog section,
		// which later steps rely on.
		if (dtoList != null && dtoList.size() > 0) {
			historyDetailList.addAll(dtoList);
		}
		
		// 指定されたユーザーのアプリデータを抽出する。
		dtoList = backupUserAppData(db, mBackupContext);
		// The user-app packagers are initialized only when at least one user app produced a
		// detail; pack is still called for them below.
		if (dtoList != null && dtoList.size() > 0) {
			historyDetailList.addAll(dtoList);
			usrAppCursorPackager.initialize(mBackupContext);
			usrAppFilePackager.initialize(mBackupContext);
		}
		
		// 画像データの抽出
		HistoryDetailDto dto = backupImage(db, mBackupContext, backupDto.backupType);
		// Each media step returns null when its count is zero, and a null adds no detail.
		if (dto != null) historyDetailList.add(dto);
		
		// 動画データの抽出
		dto = backupVideo(db, mBackupContext, backupDto.backupType);
		if (dto != null) historyDetailList.add(dto);
		
		// 音楽データの抽出
		dto = backupAudio(db, mBackupContext, backupDto.backupType);
		if (dto != null) historyDetailList.add(dto);
		
		// ユーザーアプリケーションの抽出
		dto = backupUserApplication(db, mBackupContext, backupDto.backupType);
		if (dto != null) historyDetailList.add(dto);
		
		// データの圧縮
		sendProgress(0, 0, "標準アプリデータを圧縮しています。");
		// Only this result is kept: it maps a standard app data type to its packed size, used
		// below to fill dataSize of group 2 details.
		Map<Integer,Long> appPackResult = appPackager.pack(mBackupContext.getTemporaryDatabase(), mBackupContext.getBackupId(),
		                                                   appDestination, mBackupContext.getMetadata());
		usrAppCursorPackager.pack(mBackupContext.getTemporaryDatabase(), mBackupContext.getBackupId(),
		                          appDestination, mBackupContext.getMetadata());
		// User app file data goes to the media zip, while user app cursor data goes to the app
		// zip.
		usrAppFilePackager.pack(mBackupContext.getTemporaryDatabase(), mBackupContext.getBackupId(),
				 				mediaDestination, mBackupContext.getMetadata());
		// Each summary is packed after the data packers that write to the same zip.
		appSummaryPackager.pack(context, mBackupContext.getTemporaryDatabase(),
		                        mBackupContext.getBackupId(), appDestination);
		
		sendProgress(0, 0, "メディアデータを圧縮しています。");
		mediaPackager.pack(mBackupContext.getTemporaryDatabase(), mBackupContext.getBackupId(),
				mediaDestination, mBackupContext.getMetadata());
		mediaSummaryPackager.pack(context, mBackupContext.getTemporaryDatabase(),
                        mBackupContext.getBackupId(), mediaDestination);
		
		// History rows are written in a second transaction on the same helper; it nests inside the
		// one opened in onStart, so these rows become durable only when that outer transaction
		// commits.
		try {
	        // 処理結果の書き出し
	        db = mDbHelper.getWritableDatabase();
	        db.beginTransaction();
	        int errorCount = 0;
	        // 履歴詳細の書き込み
			for (HistoryDetailDto hdd : historyDetailList) {
				hdd.uid = mBackupContext.getMetadata().getUid();
				// Only system app details (group 2) take a packed size, keyed by dataType;
				// contacts, dataType 1, gets appPackResult.get(1). A missing key leaves dataSize
				// unchanged.
				Long packedSize = hdd.dataGroupType == 2 ? appPackResult.get(hdd.dataType) : null;
				if (packedSize != null) hdd.dataSize = packedSize;
				// Any nonzero resultFlag counts as an error; one failed kind out of three gives
				// errorCount 1 and a history resultFlag of 1.
				if (hdd.resultFlag != 0) {
					errorCount++;
				}
				this.insertHistoryDetail(db, hdd);
			}
			
			// 履歴の書き込み
			HistoryDto historyDto = new HistoryDto();
			historyDto.uid = mBackupContext.getMetadata().getUid();
			historyDto.storageType = backupDto.storageType;
            historyDto.backupType = backupDto.backupType;
            historyDto.scheduleFlag = backupDto.scheduleFlag;
            historyDto.fileName = backupDto.fileName;
            // The size is the sum of both zip files as they stand at this point, before terminate
            // runs in the outer finally.
            historyDto.fileSize = appFile.length() + mediaFile.length();
            historyDto.startDatetime = startTime;
            historyDto.elapsedTime = System.currentTimeMillis() - startTime;
			historyDto.resultFlag = (errorCount == 0 ? 0 : 1);
			historyDto.fileExistFlag = 0;
			historyDto.useIndexServer = backupDto.useIndexServer;
			this.insertHistory(db, historyDto);
			// Written after insertHistory, so a failed insert throws before this log line.
			BackupLog.getInstance().backupHistoryWrite(historyDto);
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				// If an insert threw, this ends without success, which also marks the enclosing
				// transaction from onStart to roll back.
				db.endTransaction();
			}
			// The result line is written whether or not the history inserts succeeded.
			BackupLog.getInstance().backupProcessStatusResultWrite(
					startTime, new Date());
		}
		
		String uid = mBackupContext.getMetadata().getUid();
		
		// These read the rows just inserted; they are visible because the queries run on the same
		// database handle that holds the still-open transaction.
		addHistoryToZip(db, uid, appDestination, mediaDestination);
	    addHistoryDetailToZip(db, uid, appDestination, mediaDestination);
		addHistoryUserAppDataToZip(db, uid, appDestination, mediaDestination);
	    addIndexDataToZip(db, uid, appDestination, mediaDestination);
		
        } finally {
			// Zip圧縮を確定
			try {
				// terminate finalizes each zip; the nested finally still terminates the media zip
				// when terminating the app zip throws.
				appDestination.terminate();
			} finally {
				mediaDestination.terminate();
			}
        }
		
		// Set only after both zips are finalized, so onStart's notification carries this uid only
		// for a completed run.
		mUid = mBackupContext.getMetadata().getUid();
	}

	/**
     * インデックスデータをZIPファイルに書き込む。
     * @param db データベース
     * @param uid ユーザーID
     * @param appDestination アプリデータの保存先
     * @param mediaDestination メディアデータの保存先
	 * @throws IOException ファイルの出力先を閉じることができなかった場合
     */
    private void addIndexDataToZip(SQLiteDatabase db, String uid,
			BackupDestination appDestination, BackupDestination mediaDestination) throws IOException {
    	Cursor c = null;
		try {
			// Rows for this uid from t_index_app go into app_index.csv in both zips; an empty
			// result passes a cursor with no rows.
			c = db.query("t_index_app", null, IndexAppColumns.UID.name + " = ?",
					new String[] {uid}, null, null, null);
			IndexAppColumns columns = new IndexAppColumns(c);
			
			if (appDestination != null) {
				// moveToFirst then moveToPrevious puts the cursor before the first row; repeating
				// it before the media write rewinds the same cursor after the app write has moved
				// it.
				columns.moveToFirst();
				columns.moveToPrevious();
				AppDataPackager.writeRecords(appDestination, "app_index.csv", columns);
			}
			
			if (mediaDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDestination, "app_index.csv", columns);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		// c is reused; the first cursor was already closed by the previous finally.
		try {
			// Same pattern for t_index_music, written as music_index.csv to both zips.
			c = db.query("t_index_music", null, IndexMusicColumns.UID.name + " = ?",
					new String[] {uid}, null, null, null);
			IndexMusicColumns columns = new IndexMusicColumns(c);
			
			if (appDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				AppDataPackager.writeRecords(appDestination, "music_index.csv", columns);
			}
			
			if (mediaDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDestination, "music_index.csv", columns);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

    /**
     * Copies the t_history_user_app_data rows for uid into an entry named result_user_app_data in
     * both zips, rewinding the cursor between the two writes.
     */
    private void addHistoryUserAppDataToZip(SQLiteDatabase db, String uid,
			BackupDestination appDestination,
			BackupDestination mediaDestination) throws IOException {
		Cursor c = null;

		try {
			c = db.query("t_history_user_app_data", null,
					HistoryUserAppDataColumns.UID.name + " = ?",
					new String[] { uid }, null, null, null);
			HistoryUserAppDataColumns columns = new HistoryUserAppDataColumns(c);
			
			if (appDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				AppDataPackager.writeRecords(appDestination, "result_user_app_data", columns);
			}
			
			if (mediaDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDestination, "result_user_app_data", columns);
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

    /**
     * 指定されたユーザーのアプリデータをバックアップする。
     * @param db データベース。
     * @param backupContext バックアップコンテキスト
     * @return 履歴詳細データ
     */
    private List<HistoryDetailDto> backupUserAppData(SQLiteDatabase db, MyBackupContext backupContext) {
    	Cursor c = null;
    	List<HistoryDetailDto> list = new ArrayList<HistoryDetailDto>();
    	// Columns are read by position below: 1 package name, 2 display name, 3 count.
    	String[] projection = { BackupUserAppDataColumns._ID.name,
    			BackupUserAppDataColumns.PACKAGE_NAME.name,
    			BackupUserAppDataColumns.DISPLAY_NAME.name,
    			BackupUserAppDataColumns.COUNT.name };
        try {
        	// Only rows of this backup with SELECTED_FLAG 1 are considered.
        	c = db.query("t_backup_user_app_data", projection,
        		BackupUserAppDataColumns.BACKUP_ID.name + " = ? AND " + BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? ",
				new String[] { Long.toString(mBackupId), Integer.toString(1)},
				null, null, null);
        	
        	// 対象アプリごとに連番のデータ種別を割り当てる。
        	int dataType = 1;
        	for (boolean iterator = c.moveToFirst(); iterator; iterator = c.moveToNext()) {
        		String packageName = c.getString(1);
        		String displayName = c.getString(2);
        		int count = c.getInt(3);
        		// Apps with count 0 are skipped and do not take a data type number.
        		if (count > 0) {
        			// When no extractor exists, the app still uses up a data type number but gets
        			// no detail; with apps A (no extractor) and B, B is numbered 2.
        			Extractor extractor = ExtractorManager.getExtractor(backupContext,
        					UserAppDataExtractor.class, packageName);
        			UserAppDataHistoryDetailDto dto = new UserAppDataHistoryDetailDto();
        			// 64 marks user app data; system app data uses 2, user applications 4, images
        			// 8, audio 16 and video 32.
        			dto.dataGroupType = 64;
        			dto.dataType = dataType++;
        			dto.packageName = packageName;
        			dto.displayName = displayName;
        			// Set before extraction so that skip and error log lines name this app.
        			mProcessingDataName = context.getString(R.string.format_data, displayName);
        			sendProgress(0, count, mProcessingDataName);
        			// Counters are cleared after the start report, so dataCount counts only this
        			// app's items.
        			clearProgress();
        			
        			if (extractor != null) {
        				// Each app runs in its own transaction on the temporary database; if
        				// extract throws, that app's rows are rolled back, its detail gets
        				// resultFlag 1, and the loop continues with the next app.
        				backupContext.getTemporaryDatabase().beginTransaction();
        				try {
        					Log.d(TAG, "Extract " + packageName);
        					extractor.extract(backupContext);
        					backupContext.getTemporaryDatabase().setTransactionSuccessful();
        					// mProcessed was advanced by the processed() callbacks during extract.
        					dto.dataCount = mProcessed;
        					dto.resultFlag = 0;
        				} catch (Exception ex) {
        					dto.resultFlag = 1;
        				} finally {
        					backupContext.getTemporaryDatabase().endTransaction();
        				}
        				// Unlike standard app data, no sendProgress with a detail runs here, so
        				// user app kinds get no BackupLog status line.
        				list.add(dto);
        			}
        		}
        	}
        } finally {
            if (c != null) {
    			c.close();
    		}
        }
        
        return list;
    }

	/**
	 * 履歴データをZIPファイルに書き込む。
	 * @param db SQLiteデータベース
	 * @param uid ユーザーID
	 * @param appDestination アプリ用データコピー先
	 * @param mediaDestination メディア用データコピー先
	 * @throws IOException ファイルに書き込めなかった場合
	 */
	private void addHistoryToZip(SQLiteDatabase db, String uid,
			BackupDestination appDestination, BackupDestination mediaDestination) throws IOException {
    	Cursor c = null;
		try {
			// All t_history rows for the uid go to an entry named result in both zips.
			c = db.query("t_history", null, HistoryColumns.UID.name + " = ?",
					new String[] {uid}, null, null, null);
			HistoryColumns columns = new HistoryColumns(c);
			
			if (appDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				AppDataPackager.writeRecords(appDestination, "result", columns);
			}
			
			if (mediaDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDestination, "result", columns);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 履歴詳細データをZIPファイルに書き込む。
	 * @param db SQLiteデータベース
	 * @param uid ユーザーID
	 * @param appDestination アプリ用データコピー先
	 * @param mediaDestination メディア用データコピー先
	 * @throws IOException ファイルに書き込めなかった場合
	 */
	private void addHistoryDetailToZip(SQLiteDatabase db, String uid,
			BackupDestination appDestination, BackupDestination mediaDestination) throws IOException {
    	Cursor c = null;
		try {
			// All t_history_detail rows for the uid go to an entry named result_detail in both
			// zips.
			c = db.query("t_history_detail", null, HistoryDetailColumns.UID
					.name
					+ " = ?", new String[] { uid }, null, null, null);
			HistoryDetailColumns columns = new HistoryDetailColumns(c);

			if (appDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				AppDataPackager.writeRecords(appDestination, "result_detail", columns);
			}
			
			if (mediaDestination != null) {
				columns.moveToFirst();
				columns.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDestination, "result_detail", columns);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * バックアップ種別を読み込む。
	 * @param db データベース。
	 * @param backupId バックアップID。
	 * @return バックアップ種別
	 */
	private BackupDto loadBackup(SQLiteDatabase db, long backupId) {
		Cursor c = null;
		BackupDto dto = new BackupDto();
		try {
			c = db.query("t_backup", new String[] { BackupColumns._ID.name,
			                BackupColumns.STORAGE_TYPE.name,
			                BackupColumns.BAKCKUP_TYPE.name,
			                BackupColumns.FILE_NAME.name,
			                BackupColumns.SCHEDULE_FLAG.name,
			                BackupColumns.USE_INDEX_SERVER.name },
			        BackupColumns._ID.name + "=?",
			        new String[] { Long.toString(backupId) }, null, null, null);
			// A missing row throws, which aborts processBackup and ends in the error notification.
			if (!c.moveToFirst()) {
				throw new RuntimeException("backup info not found. ["
				        + backupId + "]");
			}
			// Read by position in the projection above; reordering the projection requires
			// changing these indexes.
			dto._id = c.getInt(0);
			dto.storageType = c.getInt(1);
			dto.backupType = c.getInt(2);
			dto.fileName = c.getString(3);
			dto.scheduleFlag = c.getInt(4);
			dto.useIndexServer = c.getInt(5);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return dto;
	}

    /**
     * 指定されたシステムのアプリデータをバックアップする。
     * @param db データベース。
     * @param backupContext バックアップコンテキスト
     * @return 履歴詳細データ
     * @throws IOException
     */
    private List<HistoryDetailDto> backupSystemAppData(SQLiteDatabase db, MyBackupContext backupContext) throws IOException {
    	// Opens the first BackupLog section; each completed kind then closes it and opens the next
    	// one in sendProgress.
    	BackupLog.getInstance().start();
    	Cursor c = null;
    	List<HistoryDetailDto> list = new ArrayList<HistoryDetailDto>();
        try {
        	c = db.query("t_backup_standard_app_data",
        		new String[] { BackupStandardAppDataColumns._ID.name, BackupStandardAppDataColumns.DATA_TYPE.name },
        		BackupStandardAppDataColumns.BACKUP_ID.name + " = ? AND " + BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ? ",
				new String[] { Long.toString(mBackupId), Integer.toString(1)},
				null, null, null);
        	
        	Resources res = getResources();
        	for (boolean iterator = c.moveToFirst(); iterator; iterator = c.moveToNext()) {
        		// Two slots because system settings (type 5) uses two extractors; every other type
        		// fills slot 0 and leaves slot 1 null.
        		Extractor[] extractors = new Extractor[2];
        		Extractor extractor = null;
        		HistoryDetailDto dto = null;
        		int dataType = c.getInt(1);
        		
        		// Types 1 to 10 map to a fixed extractor, a dataGroupType of 2 and a label; any
        		// other value throws and aborts the whole backup.
        		switch (dataType) {
    				// 連絡先
    				case 1:
    					extractor = ExtractorManager.getExtractor(backupContext, ContactsExtractor.class);
    					extractors[0] = extractor;
    					extractors[1] = null;
    					dto = new HistoryDetailDto();
    					dto.dataGroupType = 2;
    					dto.dataType = dataType;
    					mProcessingDataName = res.getString(R.string.label_system_app_contact);
    					break;
    					
    				// 通話履歴
    				case 2:
    					extractor = ExtractorManager.getExtractor(backupContext, CallLogsExtractor.class);
    					extractors[0] = extractor;
    					extractors[1] = null;
    					dto = new HistoryDetailDto();
    					dto.dataGroupType = 2;
    					dto.dataType = dataType;
    					mProcessingDataName = res.getString(R.string.label_system_app_call_history);
    					break;
    					
    				// ＳＭＳ
    				case 3:
    					extractor = ExtractorManager.getExtractor(backupContext, SmsExtractor.class);
    					extractors[0] = extractor;
    					extractors[1] = null;
    					dto = new HistoryDetailDto();
    					dto.dataGroupType = 2;
    					dto.dataType = dataType;
    					mProcessingDataName = res.getString(R.string.label_system_app_sms);
    					break;
    					
    				// ブックマーク
    				case 4:
    					extractor = ExtractorManager.getExtractor(backupContext, BookmarksExtractor.class);
    					extractors[0] = extractor;
    					extractors[1] = null;
    					dto = new HistoryDetailDto();
    					dto.dataGroupType = 2;
    					dto.dataType = dataType;
    					mProcessingDataName = res.getString(R.string.label_system_app_bookmark);
    					break;
    					
                    // システム設定
    				case 5:
    					extractors[0] = ExtractorManager.getExtractor(backupContext, SettingsSystemExtractor.class);
    					extractors[1] = ExtractorManager.getExtractor(backupContext, SettingsSecureExtractor.class);
    					dto = new HistoryDetailDto();
    					dto.dataGroupType = 2;
    					dto.dataType = dataType;
    					mProcessingDataName = res.getString(R.string.label_system_app_system);
    					break;
    					
    				// ホームショートカット
    				case 6:
    					extractor = ExtractorManager.getExtractor(backupContext, HomeShortcutsExtractor.class);
						extractors[0] = extractor;
						extractors[1] = null;
						dto = new HistoryDetailDto();
						dto.dataGroupType = 2;
						dto.dataType = dataType;
						mProcessingDataName = res.getString(R.string.label_system_app_home_shortcut);
						break;
    					
    				// アラーム
    				case 7:
    					extractor = ExtractorManager.getExtractor(backupContext, AlarmsExtractor.class);
						extractors[0] = extractor;
						extractors[1] = null;
						dto = new HistoryDetailDto();
						dto.dataGroupType = 2;
						dto.dataType = dataType;
						mProcessingDataName = res.getString(R.string.label_system_app_alerm);
						break;
    					
    				// ユーザー辞書
    				case 8:
						extractor = ExtractorManager.getExtractor(backupContext, UserDictionaryExtractor.class);
						extractors[0] = extractor;
						extractors[1] = null;
						dto = new HistoryDetailDto();
						dto.dataGroupType = 2;
						dto.dataType = dataType;
						mProcessingDataName = res.getString(R.string.label_system_app_dictionary);
						break;
					
					// カレンダー
					case 9:
						extractor = ExtractorManager.getExtractor(backupContext, CalendarsExtractor.class);
						extractors[0] = extractor;
						extractors[1] = null;
						dto = new HistoryDetailDto();
						dto.dataGroupType = 2;
						dto.dataType = dataType;
						mProcessingDataName = res.getString(R.string.label_system_app_calendar);
						break;
						
					// 音楽プレイリスト
					case 10:
						extractor = ExtractorManager.getExtractor(backupContext, MusicPlaylistsExtractor.class);
						// Playlists are read from the external volume; the cast is guarded because
						// the lookup can return null.
						if (extractor != null) ( ( MusicPlaylistsExtractor ) extractor ).setVolume( "external" );
						extractors[0] = extractor;
						extractors[1] = null;
						dto = new HistoryDetailDto();
						dto.dataGroupType = 2;
						dto.dataType = dataType;
						mProcessingDataName = res.getString(R.string.label_system_app_music_playlist);
						break;
				
    				default:
    					throw new RuntimeException("invalid dataType . [" + dataType + "]");
        		}
        		
        		// 進捗率・件数をクリアする。
        		boolean isExistExtractor = false;
        		// Cleared once per kind, not per extractor, so for type 5 the counts of both
        		// settings extractors add up.
        		clearProgress();
        		
        		// Both extractors of one kind share this transaction: if the secure settings
        		// extractor throws, the system settings rows of the same kind are rolled back too.
        		backupContext.getTemporaryDatabase().beginTransaction();
				try {
	        		for (Extractor e : extractors) {
	        			if (e != null) {
	        				Log.d(TAG, dataType + "");
	        				e.extract(backupContext);
	        				isExistExtractor = true;
	        			}
	        		}
	        		
					backupContext.getTemporaryDatabase().setTransactionSuccessful();
					dto.resultFlag = 0;
				} catch(Exception ex){
					// Extractor exceptions stay within this kind: resultFlag becomes 1 and the
					// loop goes on with the next selected row.
					dto.resultFlag = 1;
				} finally {
					backupContext.getTemporaryDatabase().endTransaction();
				}
        		
				// isExistExtractor becomes true only after an extract returns, so when every slot
				// is null, or the first extract throws, dataCount is left unset.
				if (isExistExtractor) dto.dataCount = this.mProcessed;
				
				// 処理中の進捗率を送信する。
				sendProgress(0, 0, mProcessingDataName, dto);
				list.add(dto);
        	}
        } finally {
            if (c != null) {
    			c.close();
    		}
        }
        
        return list;
    }

	/**
	 * Label of the data kind in progress; set by each backup step and read by the log callbacks.
	 */
	private String mProcessingDataName;

	
	
    
    /**
     * ユーザーアプリケーションをバックアップする。
     */
    private HistoryDetailDto backupUserApplication(
            SQLiteDatabase db, MyBackupContext backupContext,
            int backupType) throws IOException
    {
        Resources res = getResources();
        mProcessingDataName = res.getString(R.string.label_user_application);
        HistoryDetailDto dto = null;

        // ユーザーアプリケーションの対象件数、サイズを取得
        CountSizeHelper.CountSizeDto countSize =
            mCountSizeHelper.getUserApplicationCountSize(
                    backupContext.getBackupId(), backupType);
        
        // With no user applications no detail is built and the method returns null.
        if (countSize.count > 0) {
            // ユーザーアプリケーションの抽出
            Extractor extractor = ExtractorManager
                    .getExtractor(backupContext, ApkExtractor.class);
            
            dto = new HistoryDetailDto();
            dto.dataGroupType = 4;
            dto.dataType = 0;
            // A missing ApkExtractor gives resultFlag 1 with the not-supported message instead of
            // an exception.
            if (extractor != null) {
                clearProgress();
                try {
                	// A ZipException is rethrown as IOException, which is not caught in this class
                	// before onStart and ends the whole backup, unlike standard app data failures.
                	extractor.extract(backupContext);
                } catch (net.lingala.zip4j.exception.ZipException e) {
                	throw new IOException(e);
                }
                
                dto.dataCount = mProcessed;
                dto.resultFlag = 0;
            } else {
                dto.resultFlag = 1;
                dto.resultMessage = res.getString(R.string.message_uncorrespondence);
            }
        }
        
        // 処理中の進捗率を送信する。
        if (dto != null) {
            // dataType is 14 only while the status line is written, then back to 0, so the history
            // detail stored later has dataType 0.
            dto.dataType = 14;
            sendProgress(0, countSize.count, mProcessingDataName, dto);
            dto.dataType = 0;
        }
        
        return dto;
    }
    
    /**
     * 画像データをバックアップする。
     */
    private HistoryDetailDto backupImage(
            SQLiteDatabase db, MyBackupContext backupContext,
            int backupType) throws IOException
    {
        Resources res = getResources();
        mProcessingDataName = res.getString(R.string.label_image_data);
        HistoryDetailDto dto = null;

        // 画像データの対象件数、サイズを取得
        CountSizeHelper.CountSizeDto countSize =
            mCountSizeHelper.getImageCountSize(
                    backupContext.getBackupId(), backupType);
        
        if (countSize.count > 0) {
            // 画像データの抽出
            sendProgress(0, countSize.count, mProcessingDataName);
            // The start is reported with the counted total first, then counters are cleared so
            // dataCount covers only images.
            clearProgress();
            
            // ret is false only when no extractor exists; an extraction failure throws instead.
            boolean ret = execMediaExtractor(backupContext, MediaImagesExtractor.class);
            
            dto = new HistoryDetailDto();
            dto.dataGroupType = 8;
            dto.dataType = 0;
            // Media details keep a null dataSize, since only group 2 details take a packed size.
            dto.dataSize = null;
            if (ret) {
                dto.dataCount = mProcessed;
                dto.resultFlag = 0;
            } else {
                dto.resultFlag = 1;
                dto.resultMessage = res.getString(R.string.message_uncorrespondence);
            }
        }
        
        // 処理中の進捗率を送信する。
        if (dto != null) {
            // dataType 11 is used only for the image status line and reset to 0 before the detail
            // is stored.
            dto.dataType = 11;
            sendProgress(0, countSize.count, mProcessingDataName, dto);
            dto.dataType = 0;
        }
        
        return dto;
    }
    
    /**
     * 音楽データをバックアップする。
     */
    private HistoryDetailDto backupAudio(
            SQLiteDatabase db, MyBackupContext backupContext,
            int backupType) throws IOException
    {
        Resources res = getResources();
        mProcessingDataName = res.getString(R.string.label_audio_data);
        HistoryDetailDto dto = null;

        // 音楽データの対象件数、サイズを取得
        CountSizeHelper.CountSizeDto countSize =
            mCountSizeHelper.getAudioCountSize(
                    backupContext.getBackupId(), backupType);
        
        if (countSize.count > 0) {
            // 音楽データの抽出
            sendProgress(0, countSize.count, mProcessingDataName);
            clearProgress();
            
            boolean ret = execMediaExtractor(backupContext, MediaAudiosExtractor.class);
            
            dto = new HistoryDetailDto();
            dto.dataGroupType = 16;
            dto.dataType = 0;
            dto.dataSize = null;
            if (ret) {
                dto.dataCount = mProcessed;
                dto.resultFlag = 0;
            } else {
                dto.resultFlag = 1;
                dto.resultMessage = res.getString(R.string.message_uncorrespondence);
            }
        }
        
        // 処理中の進捗率を送信する。
        if (dto != null) {
            // dataType 13 is used only for the audio status line and reset to 0 before the detail
            // is stored.
            dto.dataType = 13;
            sendProgress(0, countSize.count, mProcessingDataName, dto);
            dto.dataType = 0;
        }
        
        return dto;
    }
    
    /**
     * 動画データをバックアップする。
     */
    private HistoryDetailDto backupVideo(
            SQLiteDatabase db, MyBackupContext backupContext,
            int backupType) throws IOException
    {
        Resources res = getResources();
        mProcessingDataName = res.getString(R.string.label_video_data);
        HistoryDetailDto dto = null;

        // 動画データの対象件数、サイズを取得
        CountSizeHelper.CountSizeDto countSize =
            mCountSizeHelper.getVideoCountSize(
                    backupContext.getBackupId(), backupType);
        
        if (countSize.count > 0) {
            // 動画データの抽出
            sendProgress(0, countSize.count, mProcessingDataName);
            clearProgress();
            
            boolean ret = execMediaExtractor(backupContext, MediaVideosExtractor.class);
            
            dto = new HistoryDetailDto();
            dto.dataGroupType = 32;
            dto.dataType = 0;
            dto.dataSize = null;
            if (ret) {
                dto.dataCount = mProcessed;
                dto.resultFlag = 0;
            } else {
                dto.resultFlag = 1;
                dto.resultMessage = res.getString(R.string.message_uncorrespondence);
            }
        }
        
        // 処理中の進捗率を送信する。
        if (dto != null) {
            // dataType 12 is used only for the video status line and reset to 0 before the detail
            // is stored.
            dto.dataType = 12;
            sendProgress(0, countSize.count, mProcessingDataName, dto);
            dto.dataType = 0;
        }
        
        return dto;
    }
    
    /**
     * Looks up the extractor for the class, points it at the external volume and runs it; returns
     * false when none is available, true after a normal extract, and rethrows a ZipException as
     * IOException.
     */
    private <T extends MediaExtractor> boolean execMediaExtractor(
            MyBackupContext backupContext, Class<T> extractorClass)
            throws IOException
    {
        boolean result = false;

        Extractor extractor = ExtractorManager.getExtractor(backupContext,
                extractorClass);
        if (extractor != null) {
        	( ( MediaExtractor ) extractor ).setVolume( "external" );
            try {
            	extractor.extract(backupContext);
            } catch (net.lingala.zip4j.exception.ZipException e) {
            	throw new IOException(e);
            }
            result = true;
        }
        return result;
    }
    
    /**
     * 履歴を登録する。
     * @param db データベース。
     * @param dto 履歴データ
     * @return IDを返す。
     */
    private long insertHistory(SQLiteDatabase db, HistoryDto dto) {
    	ContentValues cv = new ContentValues();
		cv.put(HistoryColumns.UID.name, dto.uid);
		cv.put(HistoryColumns.STORAGE_TYPE.name, dto.storageType);
		cv.put(HistoryColumns.BACKUP_TYPE.name, dto.backupType);
		cv.put(HistoryColumns.SCHEDULE_FLAG.name, dto.scheduleFlag);
		cv.put(HistoryColumns.FILE_NAME.name, dto.fileName);
		cv.put(HistoryColumns.FILE_SIZE.name, dto.fileSize);
		cv.put(HistoryColumns.START_DATETIME.name, dto.startDatetime);
		cv.put(HistoryColumns.ELAPSED_TIME.name, dto.elapsedTime);
		cv.put(HistoryColumns.RESULT_FLAG.name, dto.resultFlag);
		cv.put(HistoryColumns.RESULT_MESSAGE.name, dto.resultMessage);
		cv.put(HistoryColumns.FILE_EXIST_FLAG.name, dto.fileExistFlag);
		cv.put(HistoryColumns.USE_INDEX_SERVER.name, dto.useIndexServer);

		// insert returns -1 on failure; any id below 1 throws, which leaves the history
		// transaction unsuccessful.
		long id = db.insert("t_history", null, cv);
		if (id < 1) {
			throw new RuntimeException("履歴テーブルの登録に失敗しました。");
		}
    	
		return id;
	}
	
	/**
     * 履歴詳細を登録する。
     * @param db データベース。
     * @param dto 履歴詳細データ
     * @return IDを返す。
     */
    public long insertHistoryDetail(SQLiteDatabase db, HistoryDetailDto dto) {
    	ContentValues cv = new ContentValues();
		cv.put(HistoryDetailColumns.UID.name, dto.uid);
        cv.put(HistoryDetailColumns.DATA_GROUP_TYPE.name, dto.dataGroupType);
		cv.put(HistoryDetailColumns.DATA_TYPE.name, dto.dataType);
		cv.put(HistoryDetailColumns.DATA_COUNT.name, dto.dataCount);
		cv.put(HistoryDetailColumns.DATA_SIZE.name, dto.dataSize);
		cv.put(HistoryDetailColumns.RESULT_FLAG.name, dto.resultFlag);
		cv.put(HistoryDetailColumns.RESULT_MESSAGE.name, dto.resultMessage);

		// Any id below 1 throws, which leaves the history transaction unsuccessful and rolls back
		// the whole run.
		long id = db.insert("t_history_detail", null, cv);
		if (id < 1) {
			throw new RuntimeException("履歴詳細テーブルの登録に失敗しました。");
		}
    	
		return id;
	}
    
    /**
     * 履歴アカウントを登録する。
     * @param uid UID
     * @param account アカウント
     * @return ID
     */
    private long insertHistoryAccount(
    		SQLiteDatabase db, String uid, Pair<String, String> account) {
    	ContentValues values = new ContentValues();
    	values.put(HistoryAccountColumns.UID.name, uid);
    	values.put(HistoryAccountColumns.LOGIN_ID.name, account.first);
    	values.put(HistoryAccountColumns.PASSWD.name, account.second);
    	// Stores the pair's first value as the login id and its second as the password for the
    	// uid.
    	long id = db.insert("t_history_account", null, values);
    	if (id < 1) {
    		throw new RuntimeException("履歴詳細テーブルの登録に失敗しました。");
    	}
    	
    	return id;
    }

	/**
	 * Restore-side callbacks of the progress interface; a backup run does nothing on them.
	 */
	@Override
	public void startedDeletionBeforeRestore() {}

	@Override
	public void deletedBeforeRestore() {}

	/** 進行状況：処理済みの件数 */
	int mProcessed;
    /** 進行状況：処理総数 */
	int mTotal;
    /** 進行状況：スキップ件数 */
	int mSkipped;
    /** 進行状況：エラー件数 */
	int mErrored;

	/**
	 * Sets the total only. Callers reset the counters before each data set, so counts from
	 * several extractors of one data set add up.
	 */
	@Override
	public void started(int total) {
		mTotal = total;
		sendCurrentProgress();
	}

	@Override
	public void processed() {
		// x % 1 is always 0, so every processed item sends a progress update.
		mProcessed++;
		if (mProcessed % 1 == 0) {
			sendCurrentProgress();
		}
	}

	@Override
	public void skipped(String skippedContent) {
	    // The log line is written before mSkipped is incremented; skippedContent is not used in
	    // the message.
	    putSkipLog(mProcessed, mTotal, this.mProcessingDataName);
		mSkipped++;
		sendCurrentProgress();
	}

	@Override
	public void errored(Exception thrown) {
	    // The thrown exception does not go into the line; only the data name and total do.
	    putErrorLog(mProcessed, mTotal, this.mProcessingDataName);
		mErrored++;
		sendCurrentProgress();
	}

	@Override
	public void finished() {
        // Writes a SUCCESS line with the current data name and total, then reports progress.
        putSuccessLog(mProcessed, mTotal, this.mProcessingDataName);
		sendProgress(mProcessed, mTotal, mProcessingDataName);
	}

    @Override
    public void canceled() {
        putCancelLog();
        sendProgress(mProcessed, mTotal, mProcessingDataName);
    }
    
    /**
     * キャンセルされたときのログを出力する。
     */
    private void putCancelLog() {
        String message = context.getString(R.string.word_cancel);
        putLog("CANCEL", message);
    }
    
    /**
     * エラー発生時のログを出力する。
     * @param processed 処理済み件数
     * @param total 対象件数
     * @param processingDataName エラーが発生したデータの名称
     */
    private void putErrorLog(int processed, int total, String processingDataName) {
        // format_backup_log gets the name, the total and the failure word; processed is not part
        // of the message.
        String message = context.getString(R.string.format_backup_log, processingDataName,
                total, context.getString(R.string.word_failure));
        putLog("FAILURE", message);
    }
    
    /**
     * 成功時のログを出力する。
     * @param processed 処理済み件数
     * @param total 対象件数
     * @param processingDataName 処理したデータの名称
     */
    private void putSuccessLog(int processed, int total, String processingDataName) {
        String message = context.getString(R.string.format_backup_log, processingDataName,
                total, context.getString(R.string.word_success));
        putLog("SUCCESS", message);
    }
    
    /**
     * スキップ時のログを出力する。
     * @param processed 処理済み件数
     * @param total 対象件数
     * @param processingDataName スキップしたデータの名称
     */
    private void putSkipLog(int processed, int total, String processingDataName) {
        String message = context.getString(R.string.format_backup_skip_filenotfound_log,
                        processingDataName, "ウソのファイル名");
        putLog("SKIP", message);
    }
    
    /**
     * ログを書き込む。
     * @param kind 種別
     * @param message メッセージ
     */
    private void putLog(String kind, String message) {
        // Callbacks arriving before processBackup builds the context are dropped with a warning.
        if (mBackupContext == null) {
            Log.w(TAG, "BackupContext is null. can't write backup log.");
            return;
        }
        
        Logger logger = mBackupContext.getLogger();
        if (logger == null) {
            Log.w(TAG, "LogDatabase is null. can't write backup log.");
            return;
        }
        
        // 現在時刻
        long currentTime = System.currentTimeMillis();
        
        // ログレコード作成
        StringBuffer sb = new StringBuffer(10);
        // One CSV record: epoch milliseconds, the kind such as SUCCESS or SKIP, and the formatted
        // message.
        String[] values = new String[] {
            String.valueOf(currentTime),
            String.valueOf(kind),
            message };
        
        try {
            // A LogException is logged and dropped, so a failing log write does not stop the
            // extraction.
            logger.append(Util.toCsv(values, sb));
        } catch (LogException e) {
            Log.e(TAG, e.toString(), e);
        }
    }
    
    /**
	 * 現在の進行状況を送信する。
	 */
	void sendCurrentProgress() {
		sendProgress(mProcessed, mTotal, mProcessingDataName);
	}
	
	
    /**
	 * 処理進行状況を初期化する。
	 */
	void clearProgress() {
		// Resets all four counters; backup steps call this right before their extractors run.
		mTotal = 0;
		mProcessed = 0;
		mSkipped = 0;
		mErrored = 0;
	}
	
	/**
	 * バックアップ処理用コンテキスト。
	 *
	 */
	class MyBackupContext extends BackupContext {
		private Long mBackupId;
		private SQLiteDatabase mInternalDb;
		private SQLiteDatabase mTemporaryDb;
		private Logger mLogger;
		private BackupDestination mDestination;
		private final BackupMetadata mMetadata;
		
		public MyBackupContext(Context context, long backupId, SQLiteDatabase db,
				Logger logger, BackupDestination mediaDestination) {
			// Passes this service as the second argument, so the base context holds the outer
			// instance, which implements the progress callbacks.
			super(context, TestBackupService.this);
			mBackupId = backupId;
			mInternalDb = db;
			mLogger = logger;
			// Temporary data lives in the separate backupdata database, distinct from the internal
			// database passed in.
			mTemporaryDb = BackupDbOpenHelper.getInstance("backupdata")
					.getWritableDatabase();
			// Only the media zip is held; getAppDestination returns null.
			mDestination = mediaDestination;
			// Metadata is read once from the internal database when the context is built; its uid
			// labels every history row of this run.
			mMetadata = BackupMetadata.createFromDatabase(context, BackupDbOpenHelper.getInstance("internal").getReadableDatabase());
		}
		
		@Override
		public Long getBackupId() {
			return mBackupId;
		}
		
		@Override
		public BackupDestination getMediaDestination() {
			return mDestination;
		}

		@Override
		public SQLiteDatabase getInternalDatabase() {
			return mInternalDb;
		}

		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return mTemporaryDb;
		}
		
		public Logger getLogger() {
			return mLogger;
		}

		@Override
		public BackupMetadata getMetadata() {
			return mMetadata;
		}
		@Override
		public BackupDestination getAppDestination() {
			// The app zip is not exposed through the context; app data reaches it only through the
			// packagers called in processBackup.
			return null;
		}
		@Override
		public int getOperationType() {
			// Integer.MIN_VALUE is returned both for the operation type and for the destination.
			return Integer.MIN_VALUE;
		}
		@Override
		public int getDestination() {
			return Integer.MIN_VALUE;
		}
	}
}
