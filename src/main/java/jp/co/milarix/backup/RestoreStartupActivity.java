/*
 * Restores the user applications selected for a backup before any other restore work runs. On
 * start it resets its counters. In one database transaction it then clears earlier restore history
 * for the given uid, copies the backup's history row into t_history2 and loads the selected
 * package names into a queue. Each queued package is extracted from the backup archive to a
 * temporary APK and handed to the system installer; if it is newly installed, its store page is
 * opened next. Results from those screens, or a resume without a result, move the queue forward.
 * When the queue is empty, a final task writes a detail row and a log entry, then opens either the
 * progress screen for the remaining data or the result screen, and finishes.
 */
package jp.co.milarix.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryColumns2;
import jp.co.milarix.backup.columns.HistoryDetailColumns2;
import jp.co.milarix.backup.columns.HistoryUserAppData2Columns;
import jp.co.milarix.backup.columns.RestoreUserApplicationColumns;
import jp.co.milarix.backup.columns.SelectableColumns;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.util.DataAccessUtil;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Util;

/**
 * アプリデータ復元を開始するActivity。
 * すぐ終了して復元の結果画面を表示したり進捗表示を開始したりすること。
 */
public class RestoreStartupActivity extends Activity {
	
	private static final String tag = RestoreStartupActivity.class.getSimpleName();
	/** 復元対象の履歴UIDを受け取るエクストラ名 */
	public static final String EXTRA_UID = "jp.co.milarix.backup.ApkRestoreActivity_uid";
	/** 
	 * パッケージインストーラの実行から復帰するためのリクエストコード。
	 * このリクエストコードによってこのActivityに戻ったら次の復元対象へ進む
	 */
	protected static final int REQUEST_PACKAGE_MANAGER = 1;
	/** 
	 * Android Marketの実行から復帰するためのリクエストコード。
	 * このリクエストコードによってこのActivityに戻ったら次の復元対象へ進む
	 */
	protected static final int REQUEST_MARKET = 2;
	/**
	 * アプリケーション設定の実行から復帰するためのリクエストコード。
	 */
	protected static final int REQUEST_APP_SETTING = 3;
	/**
	 * セキュリティ設定の実行から復帰するためのリクエストコード。
	 */
	protected static final int REQUEST_SECURITY_SETTINGS = 4;
	
	protected static final int DIALOG_PROGRESS_RESTORING_FILE = 1;
	protected static final int DIALOG_ALLOW_NON_MARKET_APPS = 2;
	/** ICSのSDKバージョン */
	public static final int SDK_VERSION_ICS = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	/**
	 * Restore pattern taken from the launching Intent; it is only passed on unchanged to the
	 * progress screen.
	 */
	private RestorePatternListDto mRestorePatternList;

	/**
	 * ApplicationInfo captured just before the installer is launched, keyed by package; a null
	 * value means the package was not installed at that moment. The entry is removed when the
	 * installer returns.
	 */
	protected final Map<String, ApplicationInfo> mApplicationInfos = new HashMap<String, ApplicationInfo>();
	/**
	 * Packages still to process, with the one in progress at the head. processCurrent only peeks.
	 * The head is removed when its installer result arrives, on a skip in onResume, or together
	 * with all others on cancel.
	 */
	protected Queue<String> mIndicatedPackages;
	/**
	 * History row of the backup being restored; after onCreate's transaction its id holds the new
	 * t_history2 row id, not the t_history id.
	 */
	protected HistoryDto mHistory;
	protected String mUid;
	/**
	 * Set by every launch through startActivityForResult and cleared in onActivityResult; if it is
	 * still set when the activity resumes, onResume treats the current package as skipped.
	 */
	protected boolean mWaitingActivity;
	/**
	 * Created with the activity, so posted work runs on the thread that created it; used to defer
	 * handling of sub-activity results.
	 */
	protected final Handler mHandler = new Handler();
	/** 
	 * 動作ログ出力クラス。
	 */
	protected Logger mLogger;
	/** 復元対象数 */
	protected int mIndicatedCount;
	/** 復元実行済数 */
	protected int mRestoredCount;
	/** 復元スキップ数 */
	protected int mSkippedCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mUid = intent.getStringExtra(EXTRA_UID);
        mRestorePatternList = intent.getParcelableExtra("jp.co.milarix.backup.CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN");
		
		File logPath = AppUtil.getProgressLogFile(this, "recovery.log");
		try {
			mLogger = LogManager.getLogger(logPath);
		} catch (LogException e) {
			Log.e(tag,"failed to get logger.", e);
		}
		if(mLogger != null){
			// Truncated so the progress log only holds entries from this restore run.
			mLogger.truncate();//ログをトランケート
		}

		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				// Counters are reset here, before doInBackground, because getIndicatedPackages
				// increments mSkippedCount while it reads the selection.
				mIndicatedCount = 0;
				mRestoredCount = 0;
				mSkippedCount = 0;
			};
			
			@Override
			protected Void doInBackground(Void... params) {
		        SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
		        // Clearing, inserting and reading run in one transaction; if any step throws,
		        // endTransaction runs without setTransactionSuccessful and the deletes and the
		        // insert are rolled back.
		        db.beginTransaction();
		        
		        try {
			        clearRestoreHistories(db, mUid);//履歴のクリア
			        mHistory = getHistory(db, mUid);
			        mHistory.id = insertRestoreHistory(db, mHistory);
			        mIndicatedPackages = new LinkedList<String>(getIndicatedPackages(db));
			        // The total includes packages already counted as skipped. Example: three
			        // selected rows, one of them this app itself, leave two queued and
			        // mSkippedCount at 1, so mIndicatedCount is 3.
			        mIndicatedCount = mIndicatedPackages.size() + mSkippedCount;
			        
			        db.setTransactionSuccessful();
		        } finally{
		        	db.endTransaction();
		        }
		        
		        return null;
			}
			
			protected void onPostExecute(Void result) {
		        // Processing starts on the main thread only after the queue has been built.
		        processCurrent();
			};
			
		}.execute((Void) null);
	}
	
	/**
	 * 復元対象のパッケージを処理する。
	 * @return 処理したパッケージ名。処理がない等で処理しなかった場合はnull。
	 */
	protected String processCurrent() {
		String packageName = mIndicatedPackages.peek();
		if (packageName != null) {
			// The setting is checked again for each call, so after returning from the settings
			// screen the same head package is retried, and the dialog appears again while installs
			// stay disallowed.
			if(isNonMarketAppsInstallable()){
				RestoreApkTask asyncTask = new RestoreApkTask(packageName);
				asyncTask.execute((Void) null);
			} else{
			    showDialog(DIALOG_ALLOW_NON_MARKET_APPS);
			}
		} else{
			// Empty queue: finish with no error message.
			new FinishRestoreApkTask(null).execute((Void) null);
		}
		
		return packageName;
	}
	
	/**
	 * 提供元不明のアプリを許可する設定画面を表示する。
	 * ICS未満ではアプリケーション設定、ICS以降ではセキュリティ設定を開く。
	 */
	protected void startApplicationSetting(){
		Intent intent;
		// Below ICS the unknown-sources switch is reached through application settings; from ICS
		// on, through security settings. Each uses its own request code.
		if(Util.getSDKVersion()< SDK_VERSION_ICS){
			intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			startActivityForResult(intent, REQUEST_APP_SETTING);
		} else{
			intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivityForResult(intent, REQUEST_SECURITY_SETTINGS);
		}
	}
	
	/**
	 * パッケージインストーラを起動する。
	 * @param packageName 対象パッケージ名
	 * @param apk APKファイル
	 */
	protected void startPackageManager(String packageName, File apk){
		// Captured before the install so doOnActivityResult can tell a fresh install (null before,
		// non-null after) from a package that was already present.
		mApplicationInfos.put(packageName, getApplicationInfo(packageName));

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apk.getAbsolutePath()), 
				"application/vnd.android.package-archive");//起動するIntent
		startActivityForResult(intent, REQUEST_PACKAGE_MANAGER);
	}
	
	/**
	 * Android Marketを起動する。
	 * @param packageName 対象パッケージ名
	 */
	protected void startMarket(String packageName) {
        // Opens the store's detail page for the package; returning from it is handled under
        // REQUEST_MARKET.
        String url = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
        startActivityForResult(intent, REQUEST_MARKET);
	}
	
	/**
	 * 復元進捗表示ダイアログを表示する。
	 */
    protected void startRestoreProgress() {
        Intent intent = new Intent(getApplication(), CommonRestoreProgressDialogActivity.class);
        intent.putExtra("uid", mUid);
        // Forwards uid and pattern so the progress screen can continue with the non-APK data.
        intent.putExtra("jp.co.milarix.backup.CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN", mRestorePatternList);
        startActivity(intent);
	}

    protected void startRestoreResult() {
        Intent intent = new Intent(getApplication(), CsRestoreCompleteActivity.class);
        intent.putExtra("uid", mUid);
        // Brings an existing instance of the result screen to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
	}
    
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch through this override, including the settings and store screens, marks the
		// activity as waiting.
		mWaitingActivity = true;
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * パッケージインストーラ、マーケット起動から復帰して処理を継続する。
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cleared before the result is handled so that onResume, which runs after result delivery,
		// does not also count a skip.
		mWaitingActivity = false;
		// Posting moves the handling to a later turn of the handler's message queue instead of
		// running it inside this callback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				doOnActivityResult(requestCode, resultCode, data);
			}
			
		});
	}
	
	/**
	 * パッケージインストーラ、マーケット起動から復帰して処理を実行する。onActivityResult内でpostして呼び出す。
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void doOnActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		// The temporary APK is deleted and the head package removed whatever resultCode the
		// installer returns; success is judged only from the installed state.
		case REQUEST_PACKAGE_MANAGER:
			// get temporary file.
			getTemporaryFile().delete();//インストールしたので消す
			
			// process next package.
			String packageName = mIndicatedPackages.poll();
			// Example: an app absent before (null) and present after counts as restored. One
			// already installed before, or still absent after, is counted as skipped, and the next
			// package starts without opening the store.
			ApplicationInfo beforeApplicationInfo = mApplicationInfos.remove(packageName);
			ApplicationInfo afterApplicationInfo = getApplicationInfo(packageName);
			
			if(beforeApplicationInfo != null || afterApplicationInfo == null) {
				// インストール完了したものではないか、APK自体がinvalidであるため、次へ
				mSkippedCount++;
				processCurrent();
				
				return;
			}

			// The restored package has already left the queue, so the later REQUEST_MARKET return
			// only needs processCurrent.
			mRestoredCount++;
			// マーケット起動
			startMarket(packageName);
			
			break;
		case REQUEST_MARKET:
			// マーケット起動後は次の処理へ進む
			processCurrent();
			break;
        // Both settings returns call processCurrent, which checks the install setting again for
        // the same head package.
        case REQUEST_APP_SETTING:
            processCurrent();
			break;
        case REQUEST_SECURITY_SETTINGS:
            processCurrent();
			break;
		}
	}
	
	/**
	 * この画面に戻った時の処理。
	 * この画面に戻るのはパッケージインストーラorマーケットから戻ってきた時で、
	 * それらが正常に復帰した場合と、そうでない場合（キャンセルした場合等）を判断する。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Also false on the first resume after onCreate, so nothing happens then.
		if(!mWaitingActivity){
			//何もしない (上記サブアクティビティのハンドル内で次を実行するため)
		} else{
			// ここに来るのはインストール動作をキャンセルしたか、マーケットから戻ってきた場合
			mWaitingActivity = false;
			// Reached when a launched screen returns without onActivityResult clearing the flag;
			// the head package is counted as skipped and dropped, and the next one starts.
			mSkippedCount++;
			
			mIndicatedPackages.poll();
			processCurrent();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// For the back key super is not called, so the activity's default back handling does not
		// run from here.
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_PROGRESS_RESTORING_FILE:
			// Spinner shown by RestoreApkTask while an APK is extracted; it cannot be cancelled
			// and is dismissed in that task's onPostExecute.
			ProgressDialog pments = new ProgressDialog(this);
			dialog = pments;
			pments.setMessage(getString(R.string.message_extracting_packages));
			pments.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pments.setCancelable(false);
			break;
		case DIALOG_ALLOW_NON_MARKET_APPS:
		    // Not cancellable, so the user must choose between opening settings and abandoning
		    // every remaining package.
		    dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.title_confirm)
		    .setMessage(R.string.message_allow_non_market_app)
		    .setCancelable(false)
		    .setPositiveButton(R.string.button_settle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startApplicationSetting();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Example: four packages still queued with mSkippedCount at 1 gives 5; the
                    // queue is emptied and processCurrent then finishes with no error.
                    mSkippedCount += mIndicatedPackages.size();
                    mIndicatedPackages.clear();
                    processCurrent();
                }
            })
            .create();
		    break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * uidに対応する復元履歴を削除する。
	 * @param db
	 * @param uid
	 */
    protected void clearRestoreHistories(SQLiteDatabase db, String uid) {
        // Removes the detail, history and per-app rows for this uid; it runs inside onCreate's
        // transaction.
        db.delete("t_history_detail2", HistoryDetailColumns2.UID + " = ?", new String[]{ uid });//詳細
        db.delete("t_history2", HistoryColumns2.UID + " = ?", new String[]{ uid });//履歴
        db.delete("t_history_user_app_data2", HistoryUserAppData2Columns.UID + " = ?", new String[]{ uid }); //APK
	}

    /**
     * uidに対応する履歴を取得する。
     * 
     * @param db
     * @param uid
     * @return 履歴。存在しない場合はnull
     */
    protected HistoryDto getHistory(SQLiteDatabase db, String uid) {
        // Reads the backup record from t_history; the projection order must match the cursor
        // indices 0 to 10 used below.
        Cursor c = db.query("t_history", 
                new String[] { HistoryColumns._ID.name, 
                        HistoryColumns.UID.name,
                        HistoryColumns.STORAGE_TYPE.name,
                        HistoryColumns.BACKUP_TYPE.name,
                        HistoryColumns.FILE_NAME.name,
                        HistoryColumns.FILE_SIZE.name,
                        HistoryColumns.START_DATETIME.name,
                        HistoryColumns.ELAPSED_TIME.name,
                        HistoryColumns.RESULT_FLAG.name,
                        HistoryColumns.RESULT_MESSAGE.name,
                        HistoryColumns.FILE_EXIST_FLAG.name,
                }, 
                HistoryColumns.UID.name + " = ?", new String[] { uid }, null, null, null);
        try {
            // No matching row returns null; the cursor is still closed by the finally block.
            if (!c.moveToFirst())
                return null;
            HistoryDto dto = new HistoryDto();
            dto.id = c.getLong(0);
            dto.uid = c.getString(1);
            dto.storageType = c.getInt(2);
            dto.backupType = c.getInt(3);
            dto.fileName = c.getString(4);
            dto.fileSize = c.getLong(5);
            dto.startDatetime = c.getLong(6);
            dto.elapsedTime = c.getLong(7);
            dto.resultFlag = c.getInt(8);
            dto.resultMessage = c.getString(9);
            dto.fileExistFlag = c.getInt(10);
            return dto;
            
        } finally {
            c.close();
        }
	}

	/**
	 * 復元対象のアプリケーションのパッケージ名一覧を返す。
	 * 自パッケージはスキップ数に数えて一覧から除く。
	 * @param db
	 * @return パッケージ名一覧
	 */
	protected List<String> getIndicatedPackages(SQLiteDatabase db) {
		// Only rows whose selected flag equals "1" are read; the package name is taken from column
		// index 1.
		Cursor cursor = db.query("t_restore_user_application", new String[]{
				RestoreUserApplicationColumns._ID.name, RestoreUserApplicationColumns.PACKAGE_NAME.name,
		},RestoreUserApplicationColumns.SELECTED_FLAG + " = ?", new String[]{ Integer.toString(1) },
		null, null, null);
		
		try{
		    ArrayList<String> packages = new ArrayList<String>();
		    
		    while (cursor.moveToNext()) {
	            String packageName = cursor.getString(1);
                // This app's own package is never queued; instead it increments the shared skip
                // counter.
                if (packageName.equals(getPackageName())) {
                    Log.i(tag, String.format("skip my package - %s", packageName));
                    mSkippedCount++;
                    continue;
                }
                
                packages.add(packageName);
            }
            return packages;
		} finally{
			cursor.close();
		}
	}
	
    /**
     * Copies the backup history into t_history2 as a new restore record, with the start time set
     * to now and the elapsed time fixed at 0. scheduleFlag is taken from the dto, and getHistory
     * does not set that field.
     */
    protected long insertRestoreHistory(SQLiteDatabase db, HistoryDto dto) {
        ContentValues cv;
        cv = new ContentValues();
        {
            cv.put(HistoryColumns2.UID.name, dto.uid);
            cv.put(HistoryColumns2.STORAGE_TYPE.name, dto.storageType);
            cv.put(HistoryColumns2.BACKUP_TYPE.name, dto.backupType);
            cv.put(HistoryColumns2.SCHEDULE_FLAG.name, dto.scheduleFlag);
            cv.put(HistoryColumns2.FILE_NAME.name, dto.fileName);
            cv.put(HistoryColumns2.FILE_SIZE.name, dto.fileSize);
            cv.put(HistoryColumns2.START_DATETIME.name, System.currentTimeMillis());//実行日時
            cv.put(HistoryColumns2.ELAPSED_TIME.name, 0);//バックアップ／復元処理処理所要時間を無視
            cv.put(HistoryColumns2.RESULT_FLAG.name, dto.resultFlag);
            cv.put(HistoryColumns2.RESULT_MESSAGE.name, dto.resultMessage);
            cv.put(HistoryColumns2.FILE_EXIST_FLAG.name, dto.fileExistFlag);
        }
        
        long id = db.insert("t_history2", null, cv);
		// insert returns -1 on failure; throwing here ends onCreate's transaction without success,
		// so it is rolled back.
		if (id < 0) {
			throw new RuntimeException(getString(R.string.message_failed_to_create_history));
        }
        return id;
    }
	
	/**
	 * Stores the final counters as one detail row. RESULT_FLAG is 1 when an error message is given
	 * and 0 otherwise; insertOrThrow throws if the row cannot be written.
	 */
	protected void insertApkRestoreHistoryDetail(SQLiteDatabase db, String errorMessage) {
        ContentValues cv = new ContentValues();
		cv.put(HistoryDetailColumns2.UID.name, mUid);
		cv.put(HistoryDetailColumns2.DATA_GROUP_TYPE.name, 4);
		cv.put(HistoryDetailColumns2.DATA_TYPE.name, 2);
		cv.put(HistoryDetailColumns2.DATA_COUNT.name, mIndicatedCount);
        cv.put(HistoryDetailColumns2.RESTORED_COUNT.name, mRestoredCount);
        cv.put(HistoryDetailColumns2.SKIPPED_COUNT.name, mSkippedCount);
		cv.put(HistoryDetailColumns2.RESULT_FLAG.name, errorMessage != null ? 1 : 0);
		cv.put(HistoryDetailColumns2.RESULT_MESSAGE.name, errorMessage);
		
		db.insertOrThrow("t_history_detail2", null, cv);
	}
	
    /**
     * APK以外に復元対象のデータが存在するかを判定する。
     * 
     * @param db
     * @return 存在する場合true
     */
    protected boolean isIndicatedExceptApk(SQLiteDatabase db) {
        // Other restore selections whose selected flag decides whether the progress screen follows
        // the APK restore.
        final String[] targetTables = new String[] {
            "t_restore_standard_app_data",
            "t_restore_audio",
            "t_restore_image",
            "t_restore_video",
            "t_restore_user_app_data",
        };
        
        final String selection = SelectableColumns.SELECTED_FLAG + " = ?";
        final String[] selectionArgs = new String[] {
            String.valueOf(1)
        };
        
        for (String table : targetTables) {
            // Stops at the first table holding any selected row.
            if (DataAccessUtil.count(db, table, selection, selectionArgs) > 0) {
                return true;
            }
        }
        
        return false;
    }
	
	/**
	 * 抽出したapkを一時的に展開するファイルを示す。
	 *
	 * @return 一時ファイルを示すFile
	 */
	protected File getTemporaryFile() {
		// Fixed location under external storage; mkdirs creates the directory chain, and every
		// extraction reuses the single apk.temp file.
		File parent = new File(Environment.getExternalStorageDirectory(), "jsbackup/temp/.apk");
		parent.mkdirs();
		return new File(parent, "apk.temp");
	}

	/**
	 * ApplicationInfoを取得する。
	 * @param packageName
	 * @return ApplicationInfo。インストールされていない場合はnull
	 */
	protected ApplicationInfo getApplicationInfo(String packageName) {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // Flags 0; NameNotFoundException means the package is not installed, so null is
            // returned.
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
		return appInfo;
	}

	/**
	 * ユーザーアプリケーション復元の成功ログを出力する。
	 * @return boolean 
	 */
	protected boolean putSuccessLog(){
		// Returns false when no logger exists; otherwise returns whatever AppUtil.putLog reports.
		boolean isSuccess = false;
		if(mLogger != null){
			String logBody = getString(R.string.format_backup_log, 
					getString(R.string.label_user_application), mIndicatedCount, getString(R.string.word_success));//XXXは成功しました。
			isSuccess = AppUtil.putLog(mLogger, "SUCCESS", logBody);
		}
		return isSuccess;
	}
	
	/**
	 * ユーザーアプリケーション復元の失敗ログを出力する。
	 * @return
	 */
	protected boolean putFailureLog(){
		boolean isSuccess = false;
		if(mLogger != null){
			String logBody = getString(R.string.format_backup_log, 
					getString(R.string.label_user_application), 
					mIndicatedCount, getString(R.string.word_failure));//XXXは失敗しました。
			isSuccess = AppUtil.putLog(mLogger, "FAILURE", logBody);
		}
		return isSuccess;
	}
	
	protected boolean isNonMarketAppsInstallable(){
	    boolean enabled = false;
	    
	    try {//Secure領域から取得
	        // The setting is read from Settings.Secure first; if it is not found there, it is read
	        // from Settings.System with a default of 1, so a value missing from both counts as
	        // allowed.
	        enabled = 1 == Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
        } catch (Settings.SettingNotFoundException e) {
            //System領域から取得
            enabled = 1 == Settings.System.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 
                    1);//デフォルトをtrueとする
        }
        
        return enabled;
	}
	
    /**
     * バックアップファイルから指定のAPKを取得し、中身をパッケージインストーラで起動するタスク。
     * 
     */
    protected class RestoreApkTask extends AsyncTask<Void, Void, File> {
        /**
         * Package whose APK this task extracts; it is fixed per task instance.
         */
        final String mPackageName;
        
        RestoreApkTask(String packageName) {
            
            mPackageName = packageName;
        }

        protected void onPreExecute() {
            showDialog(DIALOG_PROGRESS_RESTORING_FILE);
        };

        @Override
        protected File doInBackground(Void... arg0) {
            // The archive is found from the history's storage type and file name; the password
            // comes from preferences and may be null.
            File file = AppUtil.getLocalMediaFile(mHistory.storageType, mHistory.fileName);
            String password = Util.getPref(RestoreStartupActivity.this).getString("restore_password", null);
            
            try {
                LocalZipSource zipSource = LocalZipSource.open(RestoreStartupActivity.this, file, password);
                String entryName = AppUtil.toApkEntry(mPackageName);
			    InputStream in = zipSource.openStreamFor(entryName);
			    try {
			        File dest = getTemporaryFile();
			        // Removes any stale APK before writing the new one.
			        dest.delete();//既存の一時ファイルを削除
				
			        OutputStream out = new FileOutputStream(dest);
			        try {
			            IOUtil.copy(in, out);
			        } finally {
			            out.close();
			        }
			        
			        return dest;
			    } finally {
			        in.close();
			    }
			    
            } catch (Exception e) {
                // Any failure while opening, reading or copying returns null, which ends the whole
                // APK restore with an error.
                Log.e(tag, String.format("failed to restore apk file - %s", file.getAbsolutePath()), e);
                return null;
            }
        }

        protected void onPostExecute(File result) {
            dismissDialog(DIALOG_PROGRESS_RESTORING_FILE);
            
            // On failure the remaining queued packages are not processed; the finish task records
            // the error instead.
            if (result != null) {
                startPackageManager(mPackageName, result);
                
            } else {
                new FinishRestoreApkTask(getString(R.string.message_error))
                    .execute((Void) null);
            }
        };
        
    }
    
    /**
     * APKの復元が完了したときの処理を含むタスク。
     * 
     */
    protected class FinishRestoreApkTask extends AsyncTask<Void, Void, Boolean> {
    	
    	/**
    	 * Null means the APK restore ended without error.
    	 */
    	final String mErrorMessage;
    	
    	FinishRestoreApkTask(String errorMessage) {
    		
    		mErrorMessage = errorMessage;
    	}

        @Override
        protected Boolean doInBackground(Void... arg0) {
            SQLiteDatabase db = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
            // A detail row is written only when at least one package was counted, skipped ones
            // included.
            if (mIndicatedCount > 0) {
                insertApkRestoreHistoryDetail(db, mErrorMessage);
            }

            // An error logs a failure and returns false, which leads to the result screen.
            if (mErrorMessage != null) {
                putFailureLog();
                
                return false;
                
            } else {//インストールの完了を持って終了
                // True only when non-APK data is also selected, which leads to the progress
                // screen.
                boolean handleNextActivity = isIndicatedExceptApk(db);
                
                /* 
                 * APK以外の復元対象があり、APKの復元対象もあった場合は
                 * 成功ログを出力してから以後のActivityへ進む
                 */
                if (handleNextActivity && mIndicatedCount > 0) {
                    putSuccessLog();
                }
                
                return handleNextActivity;
            }
        }
        
        protected void onPostExecute(Boolean result) {
            // Either branch opens the next screen and then finishes this activity.
            if (result) {//次に進む
            	startRestoreProgress();
                
            } else {//終了
                startRestoreResult();
            }
            finish();
        };
        
    };
    
}
