/*
 * Lets callers run a PC backup, a PC restore, a cancel, an Outlook contacts backup and an Outlook
 * contacts restore, each requested by querying this provider with a content URI. The public static
 * helpers build those URIs, send them through the ContentResolver, and turn the result cursor's
 * column names and values back into files or exceptions. query guards every request with the
 * static isRunning and isCancel flags under SERVICE_LOCK, so only one operation runs at a time,
 * and each handler clears isRunning when its work ends. PC backups and restores run on one shared
 * single-thread executor, while the Outlook paths run on the query thread under
 * BackupApplication's lock.
 */
package jp.co.milarix.backup.pc.provider;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDataDatabase;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.pc.SimultaneousRequestException;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.IBackupService;
import jp.co.milarix.backup.service.IBackupServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreMenuActivity;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.BackupWriter;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.RestoreModeSettings;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.util.ZipArchiveWriter2;
import jp.co.milarix.common.ContextUtils;

import net.lingala.zip4j.exception.ZipException;

/**
 * バックアップ、リストア用フリーウェアのサービスのインターフェース機能を提供する。
 *
 */
public class JsBackupPcProvider extends ContentProvider {
	private static final String TAG = "JsBackupPcProvider";
	
	/**
	 * バックアップ、リストア共通および、連続実行禁止用イベントオブジェクト
	 */
	private static final Object SERVICE_LOCK = new Object();

	/**
	 * 実行中フラグ
	 */
	private static boolean isRunning = false;
	
	/**
	 * キャンセルフラグ
	 */
	private static boolean isCancel = false;
	
	/**
	 * Backupサービス
	 */
	private static IBackupService mBackupService;
	
	/**
	 * 単一スレッド実行プール
	 */
	private static final ExecutorService sSinglePool = Executors.newSingleThreadExecutor();
	
	/**
	 * UriMatcher
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * authority
	 */
	private static final String AUTH =
		"jp.co.milarix.backup.pc.provider.jsbackuppcprovider";
	
	// アップリケーションの内部ファイルのコンテキスト
    private static final String DATA_PATH = 
    	"jp.co.milarix.backup.pc.provider.JsBackupPcProvider";
    
    // アップリケーションの内部ファイルのコンテキスト
    public static final String DATA_TEMP_PATH = 
    	DATA_PATH + ".temp";
    
    /**
     * Codes that sUriMatcher returns for the five paths registered in the static block; query
     * dispatches on them.
     */
    private static final int RESTORE = 1;
    private static final int BACKUP = 2;
    private static final int CANCEL = 3;
    private static final int OUTLOOK_BACKUP = 4;
    private static final int OUTLOOK_RESTORE = 5;
    
    /**
     * Codes written into the one column of an outlook_error row by queryOutlookBackup and
     * queryOutlookRestore; outlookBackup and outlookRestore read them back with getInt(0) and turn
     * them into exceptions.
     */
    private static final int RESULT_FAILED_BACKUP = 1;
    private static final int RESULT_FAILED_RESTORE = 2;
    private static final int RESULT_FAILED_NO_PURCHASE = 3;
    private static final int RESULT_FAILED_GET_CHARGE_CONDITION = 4;
    private static final int RESULT_FAILED_TRY_ACQUIRE_BACKUPDATA_DATABASE = 5;
    
	static {
		// Paths have no wildcards, so only exact paths such as /backup match; any other path gives
		// NO_MATCH, no case in query's switch handles it, and query returns null.
		sUriMatcher.addURI(AUTH, "restore", RESTORE);
		sUriMatcher.addURI(AUTH, "backup", BACKUP);
		sUriMatcher.addURI(AUTH, "cancel", CANCEL);
		sUriMatcher.addURI(AUTH, "outlook_backup", OUTLOOK_BACKUP);
		sUriMatcher.addURI(AUTH, "outlook_restore", OUTLOOK_RESTORE);
	}
    
    /**
     * クエリ。URIに応じた処理を行う
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	// Inside the lock, a request claims the run only when nothing is running; a cancel never
    	// claims it. While a run is active, any request other than cancel gets a one-row error
    	// cursor ("error" = was_already_running), which every client helper turns into an
    	// exception. A cancel during a run only sets isCancel. Example: backup running, second
    	// backup query gets the error row; a cancel query sets isCancel and goes on to
    	// queryCancel.
    	final int match = sUriMatcher.match(uri);
    	synchronized (SERVICE_LOCK) {
			if (!isRunning) {
				//バックアップ、リストアは実行中でない
				isRunning = match != CANCEL;
				isCancel = false;
			} else {
				if(match != CANCEL) {
					MatrixCursor result = new MatrixCursor(new String[] {"error"});
					result.addRow(new String[] {"was_already_running"});
					return result;
				}
				isCancel =  true;
			}
    	}
    	
    	//notify消去を行う
    	deleteNotification();
    	
    	
    	// Each handler below clears isRunning itself when it finishes; for RESTORE that happens
    	// later, on the pool thread, in RestoreTask's finally.
    	final Context context = getContext();
    	switch (match) {
		case RESTORE:
			return queryRestore(context, uri);
		case BACKUP:
			return queryBackup(context, uri);
		case CANCEL:
			return queryCancel();
		case OUTLOOK_BACKUP:
			return queryOutlookBackup(context);
		case OUTLOOK_RESTORE:
			return queryOutlookRestore(context, uri);
    	}
        return null;
    }
    
    /**
     * Submits the work to sSinglePool and blocks this query thread on future.get() until
     * BackupTask.call returns or throws, so the cursor reaches the caller only after the backup
     * finishes.
     */
    private Cursor queryBackup(Context context, Uri uri) {
    	try {
			BackupRequest request = toBackupRequest(uri);
			BackupTask task = new BackupTask(request, context);
			final Future<File[]> future = sSinglePool.submit(task);
			File[] files;
			try {
				// An ExecutionException is unwrapped so the RuntimeException carries the task's
				// own failure; any other failure, such as an interrupt, is wrapped as is.
				files = future.get();
			} catch (ExecutionException e) {
				throw new RuntimeException(e.getCause());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				try {
					// The task binds itself as the ServiceConnection inside call, so it is unbound
					// here on every path; unbindService throws IllegalArgumentException if call
					// failed before bindService ran.
					context.unbindService(task);
				} catch (IllegalArgumentException e) {
					//バインド前にcontext.bind*の呼び出しに失敗した場合
					e.printStackTrace();
				}
			}
			// One row per produced file in column file_path; backup() reads the path back from
			// column index 0.
			MatrixCursor result = new MatrixCursor(new String[] {"file_path"});
			for (File file : files) {
				result.addRow(new String[] {file.getAbsolutePath()});
			}
			return result;
    	} finally {
    		// Clearing isRunning in finally lets the next request start even when the backup
    		// threw.
    		isRunning = false;
    	}
    }
    
    /**
     * Each flag becomes a "true" or "false" query parameter; toBackupRequest reads the same names
     * back.
     */
    private static Uri toBackupUri(BackupRequest request) {
    	Uri.Builder builder = new Uri.Builder();
    	builder.scheme(ContentResolver.SCHEME_CONTENT);
    	builder.authority(AUTH);
    	builder.path("/backup");
    	builder.appendQueryParameter("appData", String.valueOf(request.appData));
    	builder.appendQueryParameter("userAppData", String.valueOf(request.userAppData));
    	builder.appendQueryParameter("audio", String.valueOf(request.audio));
    	builder.appendQueryParameter("image", String.valueOf(request.image));
    	builder.appendQueryParameter("video", String.valueOf(request.video));
    	return builder.build();
    }
    
    private static BackupRequest toBackupRequest(Uri uri) {
    	BackupRequest request = new BackupRequest();
    	// Boolean.valueOf(String) is true only for "true" in any letter case, so a missing
    	// parameter (null) or any other text reads as false.
    	request.appData = Boolean.valueOf(uri.getQueryParameter("appData"));
    	request.userAppData = Boolean.valueOf(uri.getQueryParameter("userAppData"));
    	request.audio = Boolean.valueOf(uri.getQueryParameter("audio"));
    	request.image = Boolean.valueOf(uri.getQueryParameter("image"));
    	request.video = Boolean.valueOf(uri.getQueryParameter("video"));
    	return request;
    }
    
    /**
     * Acts both as the Callable run on sSinglePool and as the ServiceConnection to BackupService.
     * Its observer receives callbacks on binder threads, so the result fields are volatile and the
     * handover between threads goes through mObserver's monitor.
     */
    private class BackupTask implements ServiceConnection,	Callable<File[]> {
    	final BackupRequest mRequest;
		volatile boolean mCompleted;				// バックアップ終了フラグ
		volatile boolean mIsCanceled;				// バックアップキャンセルフラグ
		volatile ParcelableException mParcelableException;	// エラー情報  
		/**
		 * Until call assigns the real id, observer callbacks are compared against this initial
		 * value.
		 */
		volatile long mBackupId = Integer.MIN_VALUE;		// バックアップID
    	private final Context mContext;
    	
    	BackupTask(BackupRequest request, Context context) {
    		mRequest = request;
    		mContext = context;
    	}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If registering the observer fails, the stored service becomes null, and call's wait
			// loop then throws TimeoutException the next time it wakes without a result.
			IBackupService backupService = IBackupService.BackupServiceStub.asInterface(service);
			try {
				backupService.registerObserver(mObserver);
			} catch (RemoteException e) {
				backupService = null;
			}
			// This writes the outer class's static field, which queryCancel also reads to reach
			// the running service.
			mBackupService = backupService;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBackupService = null;
		}
		
		/**
		 * バックアップ作成
		 * 
		 * @return バックアップファイル
		 * @throws RemoteException
		 * @throws InterruptedException
		 * @throws TimeoutException
		 */
		@Override
		public File[] call() throws RemoteException, InterruptedException, TimeoutException {
			// call holds mObserver's monitor for its whole run; mObserver.wait releases it, so
			// completed() can enter, set the result fields and notifyAll.
			synchronized (mObserver) {
				SQLiteDatabase db =
					BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
				
				// The backup record is committed only if createBackup returns; if it throws,
				// endTransaction rolls the insert back.
				db.beginTransaction();
				try {
					// データ作成
					mBackupId = BackupWriter.createBackup(db,
							1, 2,
							null, 0, mContext,
							mRequest.appData, mRequest.userAppData, false);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				
				//バックアップ名の生成と変更
				final String name = new SimpleDateFormat("yyyyMMddHHmmss").
					format(new Date());
				// The backup is renamed to a yyyyMMddHHmmss timestamp, and getBackupFiles later
				// picks the output files by this prefix.
				BackupWriter.renameBackup(db, mBackupId, name);
				
				//キャンセル確認
				if (isCancel) {
					// A cancel that arrived before the service was started is consumed here: the
					// flag is reset so it does not affect the next run, and the exception reaches
					// the caller through queryBackup.
					isCancel = false;				//キャンセルフラグを元に戻す
					throw new RuntimeException();	//キャンセル時の例外処理を呼ぶ
				}
				
				// サービスを起動
				final Intent intent = new Intent(mContext, BackupService.class);
				// BackupService reads these extras for the backup id, the password and the
				// PC-connection flag.
				intent.putExtra("backup_id", mBackupId);
				intent.putExtra("passwd", "");
				//PC接続からの呼び出しを使われていのフラグを立てる
				intent.putExtra("pc_connection", true);
				// The service is started as a foreground service and then bound with this task as
				// the connection, so onServiceConnected can register mObserver.
				ContextCompat.startForegroundService(mContext, intent);
				mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);

				// 途中で異常終了や終了時にObserver経由で何か返ってくるはずだが。
				// なんらかの問題が発生して処理が結果が返ってくることがない場合に障害となるので、
				// ここのObserverの待ち受けは60秒とする。
				while (true) {
					// Each wake-up, whether from completed()'s notifyAll or from the 60-second
					// timeout, checks in this order: cancel or error, normal completion, lost
					// connection, service status. Example: a timeout while the service is still
					// connected and reports status 1 just loops again; completed() with
					// canceled=false and no exception returns the files.
					mObserver.wait(60000);

					if ((mIsCanceled)
							|| (mParcelableException != null)) {
						throw new RuntimeException();	//バックアップ中により例外処理を呼ぶ
					}
					if (mCompleted) {	//バックアップが正常終了したならば
						return getBackupFiles(name, mContext);	//作成したファイルを返す
					}
					if (mBackupService == null) {
						throw new TimeoutException();		//サービスとの接続がないため
					}
					
					//バックアップが実行中のステータス以外の状態になっているとき
					if ((mBackupService.getBackupStatus() != 1)) {
						// The service is connected but reports a status other than 1 while no
						// completion has arrived, so the run ends with an exception.
						throw new IllegalStateException();	//より例外処理を呼ぶ
					}
				}	
			}
		}
    	
    	/**
    	 * Observer registered with BackupService. Every callback first drops events whose
    	 * backup_id is not this task's mBackupId.
    	 */
    	final IBackupServiceObserver mObserver
		= new IBackupServiceObserver.BackupServiceObserverStub() {

			/**
			 * 進捗通知
			 */
			@Override
			public void progress(long backup_id, int id, int skiped, int total,
					String current_target, int status) {
				if (backup_id != mBackupId) return;

				// 通知領域
				final int progress = id + skiped;
				// The notification is refreshed at progress 0, at every multiple of 20 and at the
				// last item. Example: with total 45, id+skiped values 0, 20, 40 and 45 update it,
				// and the values in between do not.
				if (progress <= 0) {
					showNotify(total, progress, current_target, getContext());
				}

				// 全体進捗画面
				if (progress > 0) {
					if (((progress % 20) == 0) || (progress == total)) {
						showNotify(total, progress, current_target, getContext());
					}
				}
			}

			/**
			 * 完了通知
			 */
			@Override
			public void completed(long backup_id, String current_target,
					boolean canceled, ParcelableException parcelable_exception) {
				if (backup_id != mBackupId) return;

				// Setting the result fields while holding mObserver makes them visible together to
				// call, which is waiting on the same monitor, before notifyAll wakes it; the
				// progress notification (id 2) is removed first.
				synchronized (mObserver) {
					// バックアップ結果を保持
					mIsCanceled = canceled;
					mParcelableException = parcelable_exception;
					mCompleted = true;
					removeNotify(getContext());
					// waitを解除
					mObserver.notifyAll();
				}
			}

			@Override
			public void totalProgress(long backup_id, int video_progress,
					String current_target, int video_total, int chats_progress,
					int chats_total, int rcs_progress, boolean executing) {
				// Totals are only filtered by backup id here; nothing else is done with them.
				if (backup_id != mBackupId) return;

			}

		};
    }

    /**
     * Queues the restore and returns isFinish=true at once, before the restore has run; isRunning
     * stays true until RestoreTask's finally clears it on the pool thread.
     */
    private Cursor queryRestore(Context context, Uri uri) {
    	RestoreRequest request = toRestoreRequest(uri);
		RestoreTask task = new RestoreTask(request, context);
		sSinglePool.execute(task);
		MatrixCursor result = new MatrixCursor(new String[] {"isFinish"});
		result.addRow(new String[] {"true"});
		return result;
    }

    private class RestoreTask implements Runnable {
		final RestoreRequest mRequest;
		/**
		 * Per-task monitor that no code here notifies, so LOCK.wait in run acts only as a timed
		 * pause.
		 */
		final Object LOCK = new Object();
		private final Context mContext;
		
		RestoreTask(RestoreRequest request, Context context) {
			mRequest = request;
			mContext = context;
		}
		
		@Override
		public void run() {
			synchronized (LOCK) {
				try {
					// The request's three restore options are saved into RestoreModeSettings
					// before the restore activity is launched.
					RestoreModeSettings settings =
						RestoreModeSettings.load(mContext);
					settings.restoreSyncData = mRequest.restoreSyncData;
					settings.restoreSettings = mRequest.restoreSettings;
					settings.deleteBeforeRestore = mRequest.deleteBeforeRestore;
					settings.writePreferences(mContext);
					
					final Intent intent = new Intent(mContext, PcRestoreMenuActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
					// context such as a provider's.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("pc_connection", true);
					intent.putExtra("pc_app_path", mRequest.appPath);
					intent.putExtra("pc_media_path", mRequest.mediaPath);
					intent.putExtra("pc_restore_app_data", mRequest.appData);
					intent.putExtra("pc_restore_user_app_data", mRequest.userAppData);
					mContext.startActivity(intent);
					// The first check comes after 30 seconds, later ones every 10 seconds, until
					// RestoreService is no longer running. Example: if the service stops 45
					// seconds in, the checks at 30 and 40 see it running and the check at 50 ends
					// the loop.
					long waitMs = 30000L;
					while (true) {
						LOCK.wait(waitMs);
						// This local isRunning exists only inside the loop; the assignment in
						// finally sets the outer class's static flag.
						boolean isRunning = ContextUtils.isServiceRunning(mContext, RestoreService.class);
						if (!isRunning) {
							break;
						}
						waitMs = 10000L;
					}
				} catch (Exception e) {
					// Any failure is rethrown on the pool thread after the finally has cleared the
					// static isRunning.
					throw new RuntimeException(e);
				} finally {
					isRunning = false;
				}
			}
		}
    	
    }
    
    /**
     * Mirrors toBackupUri and adds the three restore options and both archive paths as query
     * parameters.
     */
    private static Uri toRestoreUri(RestoreRequest request) {
    	Uri.Builder builder = new Uri.Builder();
    	builder.scheme(ContentResolver.SCHEME_CONTENT);
    	builder.authority(AUTH);
    	builder.path("/restore");
    	builder.appendQueryParameter("appData", String.valueOf(request.appData));
    	builder.appendQueryParameter("userAppData", String.valueOf(request.userAppData));
    	builder.appendQueryParameter("audio", String.valueOf(request.audio));
    	builder.appendQueryParameter("image", String.valueOf(request.image));
    	builder.appendQueryParameter("video", String.valueOf(request.video));
    	builder.appendQueryParameter("restoreSyncData",
    			String.valueOf(request.restoreSyncData));
    	builder.appendQueryParameter("restoreSettings",
    			String.valueOf(request.restoreSettings));
    	builder.appendQueryParameter("deleteBeforeRestore",
    			String.valueOf(request.deleteBeforeRestore));
    	builder.appendQueryParameter("appPath", request.appPath);
    	builder.appendQueryParameter("mediaPath", request.mediaPath);
    	return builder.build();
    }

    /**
     * The boolean parameters follow the Boolean.valueOf rule, so missing ones read as false; a
     * missing path reads as null.
     */
    private static RestoreRequest toRestoreRequest(Uri uri) {
    	RestoreRequest request = new RestoreRequest();
    	request.appData = Boolean.valueOf(uri.getQueryParameter("appData"));
    	request.userAppData = Boolean.valueOf(uri.getQueryParameter("userAppData"));
    	request.audio = Boolean.valueOf(uri.getQueryParameter("audio"));
    	request.image = Boolean.valueOf(uri.getQueryParameter("image"));
    	request.video = Boolean.valueOf(uri.getQueryParameter("video"));
    	request.restoreSyncData =
    		Boolean.valueOf(uri.getQueryParameter("restoreSyncData"));
    	request.deleteBeforeRestore =
    		Boolean.valueOf(uri.getQueryParameter("deleteBeforeRestore"));
    	request.restoreSettings =
        		Boolean.valueOf(uri.getQueryParameter("restoreSettings"));
    	request.appPath = uri.getQueryParameter("appPath");
    	request.mediaPath = uri.getQueryParameter("mediaPath");
    	return request;
    }
    
    /**
     * Sets isCancel so that a BackupTask which has not yet started the service throws at its
     * cancel check. If the service is connected and reports status 1, this calls its startBackup
     * method and clears both flags. Every path returns null except a RemoteException, which
     * returns the error row that cancelBackup turns into a RemoteException.
     */
    private Cursor queryCancel() {
		try {
			isCancel = true;
			if (mBackupService != null &&
					mBackupService.getBackupStatus() == 1) {
				mBackupService.startBackup();
				isRunning = false;
				isCancel = false;
				return null;
			}
		} catch (RemoteException e1) {
			MatrixCursor result = new MatrixCursor(new String[] {"error"});
			result.addRow(new String[] {"was_already_running"});
			return result;
		}
		// When nothing is running, the pending cancel is withdrawn so a later backup does not see
		// it.
		if (!isRunning) {
			isCancel = false;
			return null;
		}
		return null;
    }
    
    /**
   	 * Notification表示を行う
   	 * 
   	 * @param max Notificationのバーの最大状態
   	 * @param progress Notificationのバーの現在状態
   	 * @param text Notificationの項目名
   	 * @param ctx アクティビティのコンテキスト
   	 */
        private static void showNotify(
    		int max, int progress, String text, Context ctx) {
	// Tapping the notification opens the main menu activity; SINGLE_TOP reuses it if it is already
	// on top of the stack.
	Intent intent =
		new Intent(ctx, BackupAndRestoreMainMenuActivity.class);
	//前に起動したTOPのアクティビティを参照させるように変更中
	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	PendingIntent pendingIntent = PendingIntent.getActivity(
		ctx, 0, intent, 0);
	// The bar shows progress out of max, with text as the current item's name.
	final NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "channel_id_default")
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setProgress(max, progress, false)
            .setContentText(text)
            .setWhen(0L);
	Notification notify = builder.build();
	// A fixed id 2 means each call replaces the previous progress notification, and removeNotify's
	// cancel(2) removes it.
	NotificationManagerCompat.from(ctx).notify(
		2, notify);
    }
    
    /**
	 * Outlook同期用のNotification表示を行う
	 * 
	 * @param ctx アクティビティのコンテキスト
	 * @param text 内容
	 * @param onGoing フラグ
	 */
    private static void showOutlookNotification(
    		Context ctx, String text, boolean onGoing) {
        // The text is used as both ticker and body; when onGoing is true the user cannot swipe the
        // notification away.
        Intent intent =
	new Intent(ctx, BackupAndRestoreMainMenuActivity.class);
        // 前に起動したTOPのアクティビティを参照させるように変更中
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
	PendingIntent.getActivity(ctx, 0, intent, 0);
        final NotificationCompat.Builder builder =
            new NotificationCompat.Builder(ctx, "channel_id_default")
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setContentTitle(
    	ctx.getString(R.string.app_name))
            .setTicker(
    	text)
            .setContentText(
    	text)
            .setContentIntent(pendingIntent)
            .setOngoing(onGoing).setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // The same id is cancelled by deleteOutlookNotification, so each call replaces the
        // previous Outlook message.
        NotificationManagerCompat.from(ctx).notify(
    	20000005, notification);
    }
    
    //notify消去用メソッド
    private static void removeNotify(Context context) {
    	NotificationManagerCompat.from(context).cancel(2);
    }
    
    /**
     * Backupの結果のファイル一覧を取得する
     * 
     * @param name ファイル名
     * @param context コンテキスト
     * @return ファイルの配列
     */
    private File[] getBackupFiles(String name, Context context) {
    	// Collects the files in the private data directory whose names start with name. Example:
    	// name N matches N_app_data.zip and N_media.zip. Returns null when listFiles returns null,
    	// and an empty array when nothing matches.
    	ArrayList<File> fileList = new ArrayList<>();
    	File dir = context.getDir(DATA_PATH, Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        if (files == null) {
        	return null;
        }
    	for (File file : files) {
    		if (file.getName().startsWith(name)) {
    			fileList.add(file);
    		}
    	}
    	return fileList.toArray(new File[fileList.size()]);
    }
    
    /**
     * Modeのアプリファイルの取得
     * 
     * @param context コンテキスト
     * @param date ファイルに付ける日付
     * @return ファイル
     */
    public static  File getModePrivateAppFile(Context context, String date) {
    	// Example: date D gives D_app_data.zip inside the private data directory.
    	final String name = date + "_app_data.zip";
    	final File dir = 
    	    context.getDir(DATA_PATH, Context.MODE_PRIVATE);
    	return new File(dir.getAbsolutePath(), name);
    }
    
    /**
     * Modeのメディアファイルの取得
     * 
     * @param context コンテキスト
     * @param date ファイルに付ける日付
     * @return ファイル
     */
    public static File getModePrivateMediaFile(Context context, String date) {
    	final String name = date + "_media.zip";
    	final File dir = 
    	    context.getDir(DATA_PATH, Context.MODE_PRIVATE);
    	return new File(dir.getAbsolutePath(), name);
    }
    
    /**
     * Insert, update, delete and getType change nothing and return 0 or null; every operation goes
     * through query.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    /**
	 * 通知の消去を行う
	 */
    private void deleteNotification() {
		// Runs before every dispatched request and clears notification ids 5 and 4.
		final NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
		nm.cancel(5);
		nm.cancel(4);
}
    
    /**
	 * OutLookの通知を消去する
	 * 
	 * @param context コンテキスト
	 */
    private static void deleteOutlookNotification(Context context) {
		final NotificationManagerCompat nm =
	    	NotificationManagerCompat.from(context);
		nm.cancel(20000005);
   }
    
    /**
     * PCと同期した時のファイルを削除する
     * 
     * @param context コンテキスト
     */
    public static void deleteFiles(Context context) {
    	// 古いファイルの削除
    	File file = context.getDir(DATA_PATH, Context.MODE_PRIVATE);
        // Deletes each entry directly inside the private data directory and ignores the result of
        // each delete; a null listing ends the call quietly.
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File strFile : files) {
                strFile.delete();
            }
        }
    }
    
    @Override
    public boolean onCreate() {
        // All state lives in static fields, so there is nothing to set up here.
        return true;
    }

    /**
     * リストア時のアプリデータの一時ファイルを生成する
     * 
     * @param context コンテキスト
     * @return リストア時のアプリデータの一時ファイル
     * @throws IOException ファイルの作成に失敗
     */
    public static File getRestoreAppTempFile(Context context) throws IOException {
        // File.createTempFile puts a generated part between the timestamp prefix and the suffix,
        // so two calls within the same second still get different files.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final File dir = context.getDir(DATA_PATH, Context.MODE_PRIVATE);
        return File.createTempFile(date, "_app_data.zip", dir);    
    }
    
    /**
     * リストア時のメディアデータの一時ファイルを生成する
     * 
     * @param context コンテキスト
     * @return リストア時のメディアデータの一時ファイル
     * @throws IOException ファイルの作成に失敗
     */
    public static File getRestoreMediaTempFile(Context context) throws IOException {
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final File dir = context.getDir(DATA_PATH, Context.MODE_PRIVATE);
        return File.createTempFile(date, "_media.zip", dir);
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    
    /**
     * Options for backup(); toBackupUri sends each one as a query parameter.
     */
    public static class BackupRequest {
    	public boolean appData;
    	public boolean userAppData;
    	public boolean audio;
    	public boolean image;
    	public boolean video;
    }
    
    /**
     * バックアップを行う。
     * 
     * @throws SimultaneousRequestException 二重起動を行った時
     */
	public static File[] backup(Context context, BackupRequest req)
			throws SimultaneousRequestException{
		// The request goes through the ContentResolver, so it passes query's one-run-at-a-time
		// check; the call blocks until queryBackup returns.
		Uri uri = toBackupUri(req);
    	Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		try {
    		ArrayList<File> files =  new ArrayList<>();
    		// A null cursor gives an empty array. Any row from a cursor with an "error" column
    		// means another run was active; otherwise column 0 holds one file path.
    		while (cursor != null && cursor.moveToNext()) {
    			final String[] colNames = cursor.getColumnNames();
            	for (String colName : colNames) {
            		if (colName.equals("error")) {
            			throw new SimultaneousRequestException();
            		}
            	}
    			files.add(new File(cursor.getString(0)));
    		}
    		return files.toArray(new File[files.size()]);
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
	}
	
	public static class RestoreRequest {
    	public boolean appData;
    	public boolean userAppData;
    	public boolean audio;
    	public boolean image;
    	public boolean video;
    	public boolean restoreSyncData;
    	public boolean restoreSettings;
    	public boolean deleteBeforeRestore;
    	public String appPath;
    	public String mediaPath;
    }
	
	/**
     * リストアを行う。
     * 
     * @throws SimultaneousRequestException 二重起動を行った時
     */
	public static void restore(Context context, RestoreRequest req)
		throws SimultaneousRequestException{
		// Returns as soon as queryRestore's isFinish row comes back; the restore itself goes on in
		// the background.
		Uri uri = toRestoreUri(req);
    	Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		try {
    		while (cursor != null && cursor.moveToNext()) {
    			final String[] colNames = cursor.getColumnNames();
            	for (String colName : colNames) {
            		if (colName.equals("error")) {
            			throw new SimultaneousRequestException();
            		}
            	}
    		}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
	}
	/**
     * バックアップを途中で中止する
     * @param context コンテキスト
     * @throws RemoteException リモート例外
     */
	public static void cancelBackup(Context context) throws RemoteException{
		Uri.Builder builder = new Uri.Builder();
    	builder.scheme(ContentResolver.SCHEME_CONTENT);
    	builder.authority(AUTH);
    	builder.path("/cancel");
		Uri uri = builder.build();
		final Cursor cursor = 
			context.getContentResolver().query(uri, null, null, null, null);
		// queryCancel normally returns null, which is taken as success; only an error row raises
		// RemoteException.
		if (cursor == null) {
			return;
		}
		try {
    		while (cursor.moveToNext()) {
    			final String[] colNames = cursor.getColumnNames();
            	for (String colName : colNames) {
            		if (colName.equals("error")) {
            			throw new RemoteException();
            		}
            	}
    		}
    	} finally {
    		cursor.close();
    	}
	}
	
	private static Uri toOutlookBackup() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority(AUTH);
		builder.path("/outlook_backup");
		return builder.build();
	}
	
	/**
	 * Besides the "error" column, an outlook_error row carries a failure code in column 0.
	 * RESULT_FAILED_BACKUP also posts an ongoing failure notification. On success the Outlook
	 * notification posted by queryOutlookBackup is removed.
	 */
	public static File[] outlookBackup(Context context)
			throws SimultaneousRequestException, GetOutlookChargeConditionFailedException,
				OutlookBackupFailedException, OutlookUnpurchasedException,
				TryAcquireBackupdataDatabaseFailedException{
		Uri uri = toOutlookBackup();
    	Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		try {
    		ArrayList<File> files =  new ArrayList<>();
    		while (cursor != null && cursor.moveToNext()) {
    			final String[] colNames = cursor.getColumnNames();
            	for (String colName : colNames) {
            		if (colName.equals("error")) {
            			throw new SimultaneousRequestException();
            		}
                    if (colName.equals("outlook_error")) {
                        final int result = cursor.getInt(0);
                        if (result == RESULT_FAILED_BACKUP) {
                            showOutlookNotification(
                                    context,
                                    context.getString(R.string.message_failed_preparing_sync_outlook),
                                    true);
                            throw new OutlookBackupFailedException();
                        } else if (result == RESULT_FAILED_NO_PURCHASE) {
                            throw new OutlookUnpurchasedException();
                        } else if (result == RESULT_FAILED_GET_CHARGE_CONDITION) {
                            throw new GetOutlookChargeConditionFailedException();
                        } else if (result == RESULT_FAILED_TRY_ACQUIRE_BACKUPDATA_DATABASE) {
                            throw new TryAcquireBackupdataDatabaseFailedException();
                        }
                    }
            	}
    			files.add(new File(cursor.getString(0)));
    		}
    		deleteOutlookNotification(context);
    		return files.toArray(new File[files.size()]);
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
	}
	
	
	/**
	 * Steps run in order: take BackupApplication's lock, check the Outlook purchase, post the
	 * preparing notification, then build the backup. Each failure becomes a one-row outlook_error
	 * cursor carrying its code.
	 */
	private Cursor queryOutlookBackup(Context context) {
	    if (!BackupApplication.tryLock()) {
	        // The lock was not acquired, so the finally below (which unlocks) is not entered;
	        // isRunning must be cleared here instead.
	        isRunning = false;
	        MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
	        result.addRow(new Integer[] {RESULT_FAILED_TRY_ACQUIRE_BACKUPDATA_DATABASE});
	        return result;
	    }
	    try {
	        try {
	            // No charge for Outlook sync gives code 3; a failure while reading the charge
	            // state, including any RuntimeException, gives code 4.
	            if (!isAvailableOutlookSync(context)) {
	                MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
	                result.addRow(new Integer[] {RESULT_FAILED_NO_PURCHASE});
	                return result;
	            }
	        } catch (JS3Model.FailedToChargeListException | NetworkIOException | UnexpectedException | RuntimeException e) {
	            MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
	            result.addRow(new Integer[] {RESULT_FAILED_GET_CHARGE_CONDITION});
	            return result;
	        }
	        showOutlookNotification(context,
	                context.getString(R.string.message_preparing_sync_outlook), false);
	        File[] files;
	        try {
	            files = execOutlookBackup();
	        } catch (OutlookBackupFailedException e) {
	            MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
	            result.addRow(new Integer[] {RESULT_FAILED_BACKUP});
	            return result;
	        }
	        MatrixCursor result = new MatrixCursor(new String[] {"file_path"});
	        // A null file list from backupContacts gives a file_path cursor with no rows.
	        if (files != null) {
	            for (File file : files) {
	                result.addRow(new String[] {file.getAbsolutePath()});
	            }
	        }
	        return result;
	    } finally {
	        isRunning = false;
	        BackupApplication.unlock();
	    }
	}

	/**
	 * Same lock handling as queryOutlookBackup. The isFinish cursor returned on success has no
	 * rows, so outlookRestore's loop does not run.
	 */
	private Cursor queryOutlookRestore(Context context, Uri uri) {
	    if (!BackupApplication.tryLock()) {
	        isRunning = false;
	        MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
	        result.addRow(new Integer[] {RESULT_FAILED_TRY_ACQUIRE_BACKUPDATA_DATABASE});
	        return result;
	    }
	    try {
	        showOutlookNotification(context,
	                context.getString(R.string.message_during_sync_outlook), false);
	        // Long.valueOf throws NumberFormatException when backupId is missing or not a number;
	        // it leaves this method after the finally has unlocked.
	        OutlookRestoreRequest request = toOutlookRestoreRequest(uri);
	        try {
	            execOutlookRestore(request);
	        } catch (OutlookRestoreFailedException e) {
                MatrixCursor result = new MatrixCursor(new String[] {"outlook_error"});
                result.addRow(new Integer[] {RESULT_FAILED_RESTORE});
                return result;
	        }
	        MatrixCursor result = new MatrixCursor(new String[] {"isFinish"});
	        showOutlookNotification(context,
	                context.getString(R.string.message_complete_sync_outlook), true);
	        return result;
	    } finally {
	        isRunning = false;
	        BackupApplication.unlock();
	    }
	}

	private File[] execOutlookBackup() throws OutlookBackupFailedException {
	    final Context context = getContext();
	    final InternalBackupDatabase internalDb =
	            BackupDbOpenHelper.getDatabase(false);
	    final BackupDataDatabase backupdataDb =
	            BackupDbOpenHelper.getBackupDatabase();

	    SQLiteDatabase internalDbWrite = internalDb.getWritableDatabase();
	    final SQLiteDatabase backupdataDbWrite =
	            backupdataDb.getWritableDatabase();
	    // The zip_encoding preference is set to UTF-8 before anything is extracted or zipped.
	    setDefaultEncode(context);
	    long backupId = extract(context, internalDbWrite, backupdataDbWrite);
	    return backupContacts(context, backupId, internalDbWrite, backupdataDbWrite);
	}

	private long extract(Context context, SQLiteDatabase internalDb, SQLiteDatabase backupdataDb)
	        throws OutlookBackupFailedException {
	    long backupId;
	    try {
	        backupId = createContactBackupCondition(context, internalDb);
	    } catch (RuntimeException e) {
	        throw new OutlookBackupFailedException("failed to createContactBackupCondition", e);
	    }
	    // Giving the context this backupId ties the extracted contact rows to the history row just
	    // inserted.
	    MyBackupContext backupContext =
	            new MyBackupContext(context, internalDb, backupdataDb, backupId);
	    ContactsExtractor extractor =
	            ExtractorFactory.create(context, ContactsExtractor.class);
	    try {
	        extractor.extract(backupContext);
	    } catch (RuntimeException e) {
	        throw new OutlookBackupFailedException("failed to extract", e);
	    }
	    return backupId;
	}

	/**
	 * Writes a backup history row and one contacts row in a single transaction, so either both are
	 * committed or neither is; returns the new backup id.
	 */
	private static long createContactBackupCondition(Context context, SQLiteDatabase internalDb) {
	    //------------------------------------------
	    //作成日等のバックアップの情報をバックアップDBに書き込み
	    //------------------------------------------
	    internalDb.beginTransaction();
	    long backupId;
	    try {
	        //作成日時取得
	        String nowDate =
	    	new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());

	        //バックアップ履歴追加
	        backupId =
	                BackupDao.insert(internalDb, 
	                1, 2,
	                nowDate,
	                0, System.currentTimeMillis(),
	                Locale.getDefault().toString(), 0, null);

	        //アドレス帳のバックアップ情報追加
	        boolean valid;
	        Long size;
	        Integer extra;
	        ContactsExtractor extractor =
	                ExtractorFactory.create(context, ContactsExtractor.class);
	        // With no extractor the contacts row is written as not selected, count 0, result flag
	        // 1; otherwise as selected, with the extractor's count and result flag 0.
	        if (extractor == null) {
	            valid = false;
	            size = 0L;
	            extra = 1;
	        } else {
	            valid = true;
	            size = (long) extractor.count(context);
	            extra = 0;
	        }
	        insertBackupStandardAppData(
	    	internalDb, backupId, 1, 
	    	valid ? 1 : 0,
	    	context.getString(R.string.label_system_app_contact), 
	    	size, extra);
	        
	        internalDb.setTransactionSuccessful();
	    } finally {
	    	internalDb.endTransaction();
	    }

	    return backupId;
	}

	/**
	 * Parameters map to columns as follows: version to dataType, state to selectedFlag, size to
	 * count, extra to resultFlag. insertOrThrow throws on failure, and a -1 return is also turned
	 * into an SQLiteException.
	 */
	private static long insertBackupStandardAppData(SQLiteDatabase db, long backupId,
			int version, int state, String name, Long size,
			Integer extra) {
		ContentValues values = new ContentValues();
		values.put(BackupCategory.backupId.name, backupId);
		values.put(BackupCategory.dataType.name, version);
		values.put(BackupCategory.selectedFlag.name, state);
		values.put(BackupCategory.displayName.name, name);
		values.put(BackupCategory.count.name, size);
		values.put(BackupCategory.resultFlag.name, extra);
		final long result =
				db.insertOrThrow("t_backup_standard_app_data", null, values);
		if (result == -1) {
			throw new SQLiteException("failed to insert t_backup_standard_app_data");
		}
		return result;
	}

	private File[] backupContacts(Context context, long backupId, SQLiteDatabase internalDb, 
	        SQLiteDatabase backupdataDb) throws OutlookBackupFailedException {
	    // Backupdataを一時ディレクトリに保存し、そのzipをPCへ送信
	    File appDataTempDir = getTempDataOutlookDir(context);
	    // getTempDataOutlookDir returns null when external storage is unavailable or the directory
	    // cannot be made.
	    if (appDataTempDir == null) {
	        throw new OutlookBackupFailedException("failed to getTempDataOutlookDir");
	    }
	    // The zip is named after the stored backup's fileName; queryBackupDto throws
	    // IllegalStateException if the backup row is missing.
	    File appDataTempZip = getTempDataOutlookAppDataZipFile(appDataTempDir,
	            internalDb, backupId);
	    try {
	        ZipArchiveWriter2 zip = null;
	        boolean succeeded = false;
	        try {
	            zip =
	    	ZipArchiveWriter2.open(context, appDataTempZip);
	            BackupMetadata metadata =
	            		BackupMetadata.createFromDatabase(context, internalDb);
	            ContentTableMapper mapper = new ContentTableMapper();
	            // The backupdata database rows for this backup id and the metadata are handed to
	            // ContentTableMapper.countTables with the open zip writer.
	            mapper.countTables(backupdataDb, backupId, zip, metadata);
	            succeeded = true;
	        } catch (IOException e) {
	            throw new OutlookBackupFailedException(e);
	        } finally {
	            // A close failure is rethrown only when writing succeeded, so it never hides the
	            // first error.
	            if (zip != null) {
	                try {
	                    zip.close();
	                } catch (IOException | ZipException e) {
	                    // 失敗時はクローズの例外を無視する
	                    if (succeeded) {
	                        throw new OutlookBackupFailedException(e);
	                    }
	                }
	            }
	        }
	    } catch (OutlookBackupFailedException e) {
	        // A partly written zip is deleted before the failure is rethrown; a failed delete is
	        // only logged.
	        if (!appDataTempZip.delete()) {
	            Log.e(TAG, "");
	        }
	        throw e;
	    }
	    // Returns every file in the temporary directory, not only the zip just written.
	    return appDataTempDir.listFiles();
	}

	private static void setDefaultEncode(Context context) {
	    SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("zip_encoding", "UTF-8");
	    // commit() returns false when the preference cannot be written; this becomes an unchecked
	    // exception.
	    if (!editor.commit()) {
	        throw new PreferenceCommitFailedException();
	    }
	}

	/**
	 * OutlookPC同期用のデータを保存する外部ストレージ上の一時ディレクトリのファイルを取得する
	 * @param context
	 * @return バックアップデータを一時書き込むディレクトリ
	 */
	private static File getTempDataOutlookDir(Context context) {
	    // getExternalFilesDir returns null when shared storage is not available.
	    File appExternalDir = context.getExternalFilesDir("temp");
	    if (appExternalDir == null) {
	        return null;
	    }
	    File tempDir = new File(appExternalDir, ".data_outlook");
	    if (tempDir.isDirectory()) {
	        return tempDir;
	    }
	    if (tempDir.mkdirs()) {
	        return tempDir;
	    }
	    // mkdirs returns false if the directory already exists, for example when it was created
	    // between the two checks, so it is tested again.
	    if (tempDir.isDirectory()) {
	        return tempDir;
	    }
	    return null;
	}

	private static File getTempDataOutlookAppDataZipFile(File dir, SQLiteDatabase internalDb,
	        long backupId) {
	    BackupDto media = queryBackupDto(internalDb, backupId);
	    return new File(dir, media.fileName + "_app_data.zip");
	}

    private static BackupDto queryBackupDto(SQLiteDatabase db, long backupId) {
        BackupDto media = BackupDao.findById(db, backupId);
        if (media == null) {
            throw new IllegalStateException("failed to query backup");
        }
        return media;
    }

	/**
	 * Backup context for the contacts extractor. It returns the two databases and the backup id
	 * given to it, and metadata read once when it is built.
	 */
	private static class MyBackupContext extends BackupContext {
	    private final SQLiteDatabase mInternalDb;
	    private final SQLiteDatabase mBackupdataDb;
	    private final long mBackupId;
	    private final BackupMetadata mBackupMetadata;

	    private MyBackupContext(Context context,
	            SQLiteDatabase internalDb, SQLiteDatabase backupdataDb,
	            long backupId) {
	        super(context);
	        mInternalDb = internalDb;
	        mBackupdataDb = backupdataDb;
	        mBackupId = backupId;
	        mBackupMetadata = BackupMetadata.createFromDatabase(context, internalDb);
	    }

	    @Override
	    public int getDestination() {
	        return Integer.MIN_VALUE;
	    }

	    @Override
	    public BackupDestination getAppDestination() {
	        // Asking for either destination throws UnsupportedOperationException; during extract
	        // this is caught as a RuntimeException and becomes OutlookBackupFailedException.
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public BackupDestination getMediaDestination() {
	        throw new UnsupportedOperationException();
	    }

	    @Override
	    public int getOperationType() {
	        return Integer.MIN_VALUE;
	    }

	    @Override
	    public SQLiteDatabase getTemporaryDatabase() {
	        return mBackupdataDb;
	    }

	    @Override
	    public BackupMetadata getMetadata() {
	        return mBackupMetadata;
	    }

	    @Override
	    public Long getBackupId() {
	        return mBackupId;
	    }

	    @Override
	    public SQLiteDatabase getInternalDatabase() {
	        return mInternalDb;
	    }
	}

	/**
	 * Returns false without a charge id, or when the charge account has been deleted; otherwise it
	 * reports whether the product charge map has charge 3. The charge API is closed whenever the
	 * model was created.
	 */
	private static boolean isAvailableOutlookSync(Context context)
	        throws JS3Model.FailedToChargeListException, NetworkIOException, UnexpectedException {
	    JS3Model model = null;
	    try {
	        model = new JS3Model();
	        model.isDeviceIdMissing(context);
	        if (!model.hasChargeId()) {
	            return false;
	        }
	        return model.getProductChargeMap().hasCharge(3);
	    } catch (JS3Model.JS3ChargeAccountDeletedException e) {
	        return false;
	    } finally {
	        if (model != null) {
	            model.closeChargeApi();
	        }
	    }
	}

	/**
	 * 未課金（またはまだ最新の課金情報が取得できない）時
	 */
	public static class OutlookUnpurchasedException extends Exception {
	    /**
	     * The private constructors of these exception classes mean only this class can create
	     * them.
	     */
	    private OutlookUnpurchasedException() {
	    }
	}

	/**
	 * 課金情報取得に失敗した時
	 * 
	 */
	public static class GetOutlookChargeConditionFailedException extends Exception {
	    private GetOutlookChargeConditionFailedException() {
	    }
	}

	public static class TryAcquireBackupdataDatabaseFailedException extends Exception {
	    private TryAcquireBackupdataDatabaseFailedException() {
	    }
	}

	/**
	 * Outlook restore input: the path of the app-data zip to load, and the backup id its tables
	 * are restored under.
	 */
	public static class OutlookRestoreRequest {
	    public String appPath;
	    public long backupId;
	}

	public static class OutlookBackupFailedException extends Exception {
	    private OutlookBackupFailedException() {
	        super();
	    }

	    private OutlookBackupFailedException(String message) {
	        super(message);
	    }

	    private OutlookBackupFailedException(Throwable t) {
	        super(t);
	    }

	    private OutlookBackupFailedException(String message, Throwable t) {
	        super(message, t);
	    }
	}

	public static class OutlookRestoreFailedException extends Exception {
	    private OutlookRestoreFailedException() {
	        super();
	    }

	    private OutlookRestoreFailedException(String message) {
	        super(message);
	    }

	    private OutlookRestoreFailedException(Throwable t) {
	        super(t);
	    }

	    private OutlookRestoreFailedException(String message, Throwable t) {
	        super(message, t);
	    }
	}

	private static Uri toOutlookRestoreUri(OutlookRestoreRequest request) {
	    Uri.Builder builder = new Uri.Builder();
	    builder.scheme(ContentResolver.SCHEME_CONTENT);
	    builder.authority(AUTH);
	    builder.path("/outlook_restore");
	    builder.appendQueryParameter("appPath", request.appPath);
	    builder.appendQueryParameter("backupId", String.valueOf(request.backupId));
	    return builder.build();
	}

	private static OutlookRestoreRequest toOutlookRestoreRequest(Uri uri) {
	    OutlookRestoreRequest request = new OutlookRestoreRequest();
	    request.appPath = uri.getQueryParameter("appPath");
	    // Long.valueOf throws NumberFormatException when backupId is absent or not numeric.
	    request.backupId = Long.valueOf(uri.getQueryParameter("backupId"));
	    return request;
	}

	private void execOutlookRestore(OutlookRestoreRequest request)
	        throws OutlookRestoreFailedException {
	    Context context = getContext();
	    SQLiteDatabase backupdataDbWrite =
	            BackupDbOpenHelper.getBackupDatabase()
	                    .getWritableDatabase();
	    setDefaultEncode(context);
	    // All device contacts are deleted before the restore starts, so if restoreContacts then
	    // fails the device is left without those contacts.
	    deleteAllContacts(context);
	    restoreContacts(context, backupdataDbWrite, request);
	}

	private static void deleteAllContacts(Context context)
	        throws OutlookRestoreFailedException {
	    try {
	        ContentResolver cr = context.getContentResolver();
	        List<Long> idList = queryContactsId(cr);
	        ArrayList<ContentProviderOperation> operation =
	                new ArrayList<>();
	        for (long id : idList) {
	            operation.add(ContentProviderOperation.newDelete(
	                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))
	                    .build());
	            // Applies delete per 499 records.
	            if (operation.size() == 499) {
	                cr.applyBatch(ContactsContract.AUTHORITY, operation);
	                operation.clear();
	            }
	        }
	        if (operation.size() > 0) {
	            cr.applyBatch(ContactsContract.AUTHORITY, operation);
	        }
	    } catch (OperationApplicationException | RemoteException e) {
	        throw new OutlookRestoreFailedException(e);
	    }
	}

	private static List<Long> queryContactsId(ContentResolver cr) {
	    Cursor idsCursor =
	            cr.query(ContactsContract.Contacts.CONTENT_URI,
	                    new String[] {
	                        ContactsContract.Contacts._ID
	                    }, null, null, null);
	    List<Long> result = new ArrayList<>();
	    // A null cursor gives an empty id list, so nothing is deleted.
	    if (idsCursor == null) {
	        return result;
	    }
	    try {
	        while (idsCursor.moveToNext()) {
	            result.add(idsCursor.getLong(0));
	        }
	    } finally {
	        idsCursor.close();
	    }
	    return result;
	}

	/**
	 * Restore context for the contacts restorer. Sync data is always restored and nothing is
	 * deleted first, because deleteAllContacts has already cleared the contacts. The zip sources
	 * and the internal database are returned as null.
	 */
	private static class MyRestoreContext extends RestoreContext {
		    private final SQLiteDatabase mBackupdataDb;
		    private final long mBackupId;
		    private final BackupMetadata mBackupMetadata;

		    private MyRestoreContext(Context context, SQLiteDatabase temporaryDatabase,
		            long backupId, BackupMetadata metadata) {
		        super(context);
		        mBackupdataDb = temporaryDatabase;
		        mBackupId = backupId;
		        mBackupMetadata = metadata;
		    }

		    @Override
		    public boolean doesRestoreSyncData() {
		        return true;
		    }

		    @Override
		    public boolean doesDeleteBeforeRestore() {
		        return false;
		    }

		    @Override
		    public int getDestination() {
		        return Integer.MIN_VALUE;
		    }

		    @Override
		    public int getOperationType() {
		        return Integer.MIN_VALUE;
		    }

		    @Override
		    public SQLiteDatabase getTemporaryDatabase() {
		        return mBackupdataDb;
		    }

		    @Override
		    public Long getBackupId() {
		        return mBackupId;
		    }

		    @Override
		    public ZipArchiveAccess getAppSource() {
		        // 必要ではないので使用しない
		        return null;
		    }

		    @Override
		    public ZipArchiveAccess getMediaSource() {
		        // 必要ではないので使用しない
		        return null;
		    }

		    @Override
		    public boolean isCompressIfNeed() {
		        // 必要ではないので使用しない
		        return false;
		    }

		    @Override
		    public SQLiteDatabase getInternalDatabase() {
		        // 書き込みはないのでnullにする
		        return null;
		    }
		    
		    @Override
		    public BackupMetadata getMetadata() {
		        return mBackupMetadata;
		    }
		}

	private void restoreContacts(Context context, SQLiteDatabase backupdataDb,
	        OutlookRestoreRequest request)
	        throws OutlookRestoreFailedException {
	    File appDataTempZip = new File(request.appPath);
	    // The zip at appPath must already exist; no cursor or database work happens otherwise.
	    if (!appDataTempZip.exists()) {
	        throw new OutlookRestoreFailedException("not found restore file");
	    }
	    long backupId = request.backupId;
	    // Loading metadata, clearing the tables and restoring them from the zip form one
	    // transaction. If any step throws, setTransactionSuccessful is skipped and endTransaction
	    // rolls everything back; the zip is released either way.
	    backupdataDb.beginTransaction();
	    LocalZipSource zipAccess = null;
	    BackupMetadata metadata;
	    try {
	        try {
	            zipAccess =
	    	LocalZipSource.openZip(context, appDataTempZip);
	            ContentTableMapper mapper = new ContentTableMapper();
	            metadata =
	                    mapper.loadMetadata(zipAccess);
	            mapper.clearTables(backupdataDb);
	            mapper.restoreTables(backupdataDb, backupId, zipAccess);
	            backupdataDb.setTransactionSuccessful();
	        } catch (IOException | ZipException e) {
	            throw new OutlookRestoreFailedException(e);
	        }
	    } finally {
	    	backupdataDb.endTransaction();
	        if (zipAccess != null) {
	            zipAccess.release();
	        }
	    }
	    // metadata is always assigned here: every path that skips the assignment leaves by an
	    // exception.
	    MyRestoreContext restoreContext =
	            new MyRestoreContext(context, backupdataDb, backupId, metadata);
	    ContactsRestorer restorer =
	            RestorerFactory.create(restoreContext, ContactsRestorer.class);
	    if (restorer == null) {
	        throw new OutlookRestoreFailedException("failed to getRestorer");
	    }
	    // The restorer gets a null pattern list before restore runs; its RuntimeExceptions are
	    // turned into OutlookRestoreFailedException.
	    restorer.setRestorePatternList(null);
	    try {
	        restorer.restore(restoreContext);
	    } catch (RuntimeException e) {
	        throw new OutlookRestoreFailedException("failed to restore", e);
	    }
	}


	public static void outlookRestore(Context context, OutlookRestoreRequest request)
	        throws SimultaneousRequestException, OutlookRestoreFailedException, TryAcquireBackupdataDatabaseFailedException {
	    Uri uri = toOutlookRestoreUri(request);
	    Cursor cursor =
	            context.getContentResolver().query(uri, null, null, null, null);
	    try {
	        while (cursor != null && cursor.moveToNext()) {
	            String[] colNames = cursor.getColumnNames();
	            for (String colName : colNames) {
	                if (colName.equals("error")) {
	                    throw new SimultaneousRequestException();
	                }
	                // Any outlook_error row first posts an ongoing failure notification and then
	                // maps the code in column 0 to an exception.
	                if (colName.equals("outlook_error")) {
	                    showOutlookNotification(context,
	                            context.getString(R.string.message_failed_during_sync_outlook), true);
	                    int result = cursor.getInt(0);
	                    if (result == RESULT_FAILED_RESTORE) {
	                        throw new OutlookRestoreFailedException();
	                    } else if (result == RESULT_FAILED_TRY_ACQUIRE_BACKUPDATA_DATABASE) {
	                        throw new TryAcquireBackupdataDatabaseFailedException();
	                    }
	                }
	            }
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

}
