/*
 * Runs a test-tool backup or restore for the app, driven by the control file backup_content.txt
 * under /sdcard/jsbackup/temp. onCreate first deletes the previous run's status files, then reads
 * the file into a BackupContentModel. With backupType "1" it writes a backup record and its item
 * rows in one transaction and hands the new id to TestBackupService. With "2" it writes a restore
 * history row and detail rows, opens TestRestoreStartupActivity, starts RestoreService on a
 * RESULT_OK that asks for more restore, and binds to that service to show progress and a CSV log
 * list. Service callbacks reach the views through two main-thread handlers, and every finish path
 * first records its outcome through BackupLog.
 */
package jp.co.milarix.backup.test;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.MyEntry3;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreProgressActivity;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.service.RestoreService2;
import jp.co.milarix.backup.service.RestoreServiceObserver;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ProgressInfo;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.test.model.BackupContentModel;
import jp.co.milarix.backup.test.util.BackupCompactDbUtil;
import jp.co.milarix.backup.test.util.BackupLog;
import jp.co.milarix.backup.test.util.FileUtil;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.util.Util;

public class TestBackupActivity extends AbstractActivity {
	/**
	 * Request code passed to startActivityForResult for TestRestoreStartupActivity and matched
	 * again in onActivityResult.
	 */
	private static final int REQUEST_START_RESTOER = 1;
	/**
	 * Log lines from this class are tagged with RestoreProgressActivity's simple name, not this
	 * class's.
	 */
	private static final String TAG = RestoreProgressActivity.class.getSimpleName();
	BackupCompactDbUtil dbUtil;
	private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
	/**
	 * Storage type written into the backup record; starts at 1 and onCreate raises it to 6 when
	 * StorageHelper reports that type.
	 */
	private int storageType = 1;
	/**
	 * With the value 2, doBackupSetup's systemApplicationOnly is false, so user applications and
	 * the three media kinds are inserted as well.
	 */
	private int backupType = 2;
	/**
	 * Set only on the restore path; onResume uses a non-null value as the sign that this screen
	 * should bind to RestoreService.
	 */
	private HistoryDto historyDto;
	
    private MyEntry3Adapter myEntry3Adapter;
    /**
     * History uid of the current restore, shared by the startup intent, the RestoreService intent
     * and the detail rows.
     */
    private String mUid;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_test_tool);
		
        mBtnCancel = (Button)findViewById(R.id.cancel);
        mBtnCancel.setOnClickListener(mOnClickListener);
		
		// The field is built from this activity; the error branches below build a separate local
		// instance with a null argument.
		dbUtil = new BackupCompactDbUtil(this);
		mResourceHelper = new ResourceHelper(this);
		
		// ストレージ種別 6 が使えればそちらを使う
		List<Integer> list = StorageHelper.getStorageTypes();
		// Type 6 is chosen as soon as it appears in the list; a null list or a list without 6
		// leaves storageType at 1.
		if (list != null) {
			for ( int i : list ) {
				if ( i == 6 ) {
					storageType  = 6;
					break;
				}
			}
		}
		Context context=this.getApplicationContext();   
		// The handler is constructed before it is installed, so the default handler it captures is
		// the one that was in place before this call.
		Thread.setDefaultUncaughtExceptionHandler( new CsUncaughtExceptionHandler(context));
	    
		// Status, history, end and result files from an earlier run are removed before the new run
		// writes its own.
		FileUtil.delete("/sdcard/jsbackup/temp/backup_process_status.txt");
		FileUtil.delete("/sdcard/jsbackup/temp/backup_history.txt");
		FileUtil.delete("/sdcard/jsbackup/temp/backup_process_end.txt");
		FileUtil.delete("/sdcard/jsbackup/temp/recovery_process_status.txt");
		FileUtil.delete("/sdcard/jsbackup/temp/recovery_result.txt");
		FileUtil.delete("/sdcard/jsbackup/temp/recovery_process_end.txt");
		
	    FileReader fr = null;
	    BufferedReader b = null;
	    BackupContentModel backupContentModel = null;
	    
	    // A missing or unreadable control file makes onCreate finish the activity at once, before
	    // any database work.
	    try {
	      fr = new FileReader("/sdcard/jsbackup/temp/backup_content.txt");
	      b = new BufferedReader(fr);
	      backupContentModel = new BackupContentModel();
	      // Both readers are closed in the finally block right after this call, so everything the
	      // model needs must be read from the file within setReaderObject.
	      backupContentModel.setReaderObject(b);
	    } catch(Exception e) {
	      e.printStackTrace();
	      finish();
	      return;
	    } finally {
	    	if (fr != null) {
	    		try{fr.close();}catch(Exception e){}
	    	}
	    	if (b != null) {
	    		try{b.close();}catch(Exception e){}
	    	}
	    }
	    
	    // バックアップ
	    if ("1".equals(backupContentModel.backupType)) {
	    	// Backup path: when the model reports an error, the deleteOld step runs first, and an
	    	// exception from it is written as the backup end record before finishing.
	    	setHeaderTitle("バックアップテスト");
	    	if (backupContentModel.isError) {
	    		try {
	    	    	BackupCompactDbUtil dbUtil = new BackupCompactDbUtil(null);
	    			dbUtil.deleteOld(null);
	    		} catch (final Exception e) {
	    			BackupLog.getInstance().backupProcessEndWrite(e);
	    			finish();
	    			return;
	    		}
	    	}
	    	// Returns null if the setup transaction failed.
	    	Long backupId = doBackupSetup(backupContentModel);
	    	// A null id means doBackupSetup rolled back its transaction, so no backup service is
	    	// started.
	    	if (backupId == null) {
	    		finish();
	    		return;
	    	}
	    	
			// Runs after the setup transaction has ended, so it sees the committed backup record.
			dbUtil.updateBackup(backupId,"backup_test");
			
			// The backup service is started directly with the committed id; this activity does not
			// bind to it.
			TestBackupService iBS = new TestBackupService(this);
			iBS.onStart(backupId);
	    } else if ("2".equals(backupContentModel.backupType)) { // リカバリ
	    	// Restore path: the same deleteOld step, but a failure is written as the restore end
	    	// record instead.
	    	setHeaderTitle("リカバリテスト");
	    	if (backupContentModel.isError) {
	    		try {
	    	    	BackupCompactDbUtil dbUtil = new BackupCompactDbUtil(null);
	    			dbUtil.deleteOld(null);
	    		} catch (final Exception e) {
	    			BackupLog.getInstance().restoreProcessEndWrite(e);
	    			finish();
	    			return;
	    		}
	    	}
	    	// The layout switches to restore_progress before any service callback can arrive,
	    	// because the progress and message handlers write into the views looked up there.
	    	restoryOnCreate();
	    	historyDto = doRecoverySetup();
	    	if (historyDto == null) {
	    		finish();
	    		return;
	    	}
	    	// Detail rows reuse the uid generated by doRecoverySetup so they join to that history
	    	// row.
	    	doRecoveryDetailSetup(backupContentModel,historyDto.uid);
	    	
	        myEntry3Adapter = new MyEntry3Adapter(TestBackupActivity.this, getLayoutInflater());
	        mUid = historyDto.uid;
			// The test restore helper gets the control model, the uid and the file name
			// "backup_test", the same name written into the history row.
			TestRecoveryActivity iRes = new TestRecoveryActivity(
					TestBackupActivity.this, myEntry3Adapter);
			iRes.backupContentModel = backupContentModel;
			iRes.onStart(mUid, "backup_test");
			
			// Posting defers the launch of the startup screen until onCreate has returned and the
			// current main-loop message has finished.
			new Handler().post(
                    new Runnable() {
                        public void run() {
                            Intent intent =
                                new Intent(TestBackupActivity.this, TestRestoreStartupActivity.class);
                            // The uid travels under the extra key
                            // "jp.co.milarix.backup.ApkRestoreActivity_uid".
                            intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", mUid);
                            startActivityForResult(intent, REQUEST_START_RESTOER);
                        }
                    }
            );
	    }
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed, so it never reaches the default back
        // handling; other keys and all up events go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
	
    /**
     * Swaps in the restore progress layout and looks up the stop and close buttons, the three text
     * fields, the log list and the progress bar used by the handlers and the service connection.
     */
    private void  restoryOnCreate() {
        setContentView(R.layout.restore_progress);
        
        mBtnStop = (Button)findViewById(R.id.btnStop);
        mBtnStop.setOnClickListener(mOnClickListener);
        mBtnClose = (Button)findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(mOnClickListener);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        txtValue = (TextView)findViewById(R.id.txtValue);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        mLstLog = (ListView)findViewById(R.id.lstLog);
        pbStatus = (ProgressBar)findViewById(R.id.pbStatus);
        
        Log.d(TAG, "after onCreate");
    }
	
    private void doRecoveryDetailSetup(BackupContentModel backupContentModel, String uid) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // All detail rows go in one transaction; an insert failure throws past
        // setTransactionSuccessful, endTransaction then rolls back every row, and the exception
        // leaves onCreate.
        db.beginTransaction();
        try {
        
        List<HistoryDetailDto> historyDetailDtoList = createHistoryDetailDtoList(backupContentModel);
        for (HistoryDetailDto historyDetailDto : historyDetailDtoList) {
            historyDetailDto.uid = uid;
            insertHistoryDetail(db, historyDetailDto);
        }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Builds one detail row per selected item, all with data group 2 and a data type from 1 to 10
     * in the same order as the ids doBackupSetup uses; for example, with only the address box and
     * SMS flags set the list holds types 1 and 3, and with no flags it is empty.
     */
    private List<HistoryDetailDto> createHistoryDetailDtoList(BackupContentModel backupContentModel) {
        List<HistoryDetailDto> historyDetailDtoList = new ArrayList<HistoryDetailDto>();
        if (backupContentModel.isBackupAddressBox) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 1;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupCallHistory) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 2;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupSms) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 3;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupBookmark) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 4;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupSystemSetting) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 5;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupHomeShortcut) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 6;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupAlarm) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 7;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupDictionary) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 8;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupCalendar) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 9;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        if (backupContentModel.isBackupMusicPlayerList) {
            HistoryDetailDto historyDetailDto = new HistoryDetailDto();
            historyDetailDto.dataGroupType = 2;
            historyDetailDto.dataType = 10;
            historyDetailDtoList.add(historyDetailDto);
        }
        
        return historyDetailDtoList;
    }
    
    /**
     * リストアセットアップ
     */
    private HistoryDto doRecoverySetup() {
        SQLiteDatabase historyDb = null;
        // Each restore run gets a fresh random uid, so repeated runs never share history rows.
        String uid = UUID.randomUUID().toString();
        HistoryDto historyDto;

        try {
            historyDb = mDbHelper.getWritableDatabase();
            historyDb.beginTransaction();
            
            historyDto = new HistoryDto();
            historyDto.uid = uid;
            historyDto.storageType = 1;
            historyDto.backupType = 2;
            historyDto.scheduleFlag = 0;
            historyDto.fileName = "backup_test";
            historyDto.fileSize = 0l;
            historyDto.startDatetime = new Date().getTime();
            historyDto.elapsedTime = 0l;
            historyDto.resultFlag = 0;
            historyDto.fileExistFlag = 0;
            historyDto.useIndexServer = 0;
                // insertHistory throws when the insert fails; the catch below then returns null
                // and endTransaction rolls the row back.
                insertHistory(historyDb, historyDto);
            historyDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (historyDb != null) {
                historyDb.endTransaction();
            }
        }
        return historyDto;
    }
    
    /**
     * Creates the backup record and one item row per data kind in a single transaction, returning
     * the new id, or null when any step throws, in which case nothing is committed.
     */
    protected Long doBackupSetup(BackupContentModel backupContentModel) {
        SQLiteDatabase db = null;
        
        Long backupId = null;
        try {
	        db = mDbHelper.getWritableDatabase();
	        db.beginTransaction();
	        // deleteOld runs on the same open transaction, so a later failure also rolls back that
	        // deletion.
	        dbUtil.deleteOld(db);
	
	        // バックアップ
	        backupId = dbUtil.insertBackup(db, storageType, backupType, false);
	
	        // True only when backupType is 1.
	        boolean systemApplicationOnly = backupType==1;
	        
	        // Placeholder context: every getter returns null or Integer.MIN_VALUE, and it is
	        // passed only to insertSystemApplication below.
	        BackupContext backupContext = new BackupContext(this) {
				@Override
				public Long getBackupId() {
					return null;
				}
				
				@Override
				public BackupDestination getMediaDestination() {
					return null;
				}
				
				@Override
				public SQLiteDatabase getInternalDatabase() {
					return null;
				}
				
				@Override
				public SQLiteDatabase getTemporaryDatabase() {
					return null;
				}
				
				public RestoreSource getMediaSource() {
					return null;
				}
				
				@Override
				public BackupMetadata getMetadata() {
					return null;
				}
				@Override
				public BackupDestination getAppDestination() {
					return null;
				}
				@Override
				public int getOperationType() {
					return Integer.MIN_VALUE;
				}
				@Override
				public int getDestination() {
					return Integer.MIN_VALUE;
				}
			};
	        // システムアプリケーション
	        dbUtil.insertSystemApplication(db,backupId,1,backupContentModel.isBackupAddressBox,backupContext);
	        // Each of the ten data kinds is inserted with its id from 1 to 10 together with the
	        // flag saying whether the control file selected it.
	        dbUtil.insertSystemApplication(db,backupId,2,backupContentModel.isBackupCallHistory,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,3,backupContentModel.isBackupSms,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,4,backupContentModel.isBackupBookmark,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,5,backupContentModel.isBackupSystemSetting,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,6,backupContentModel.isBackupHomeShortcut,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,7,backupContentModel.isBackupAlarm,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,8,backupContentModel.isBackupDictionary,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,9,backupContentModel.isBackupCalendar,backupContext);
	        dbUtil.insertSystemApplication(db,backupId,10,backupContentModel.isBackupMusicPlayerList,backupContext);
	
	        // User applications and images, audio and video from the external media store are
	        // added only when the backup is not limited to system applications.
	        if ( !systemApplicationOnly ) {
	        	dbUtil.insertUserApplication(db,backupId,backupContentModel.isBackupApk);
	        	// MEDIA
	        	dbUtil.insertImage(db,backupId,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"external",backupContentModel.isBackupPhoto);
	        	dbUtil.insertAudio(db,backupId,android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,"external",backupContentModel.isBackupMusic);
	        	dbUtil.insertVideo(db,backupId,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"external",backupContentModel.isBackupMovie);
	        }
	        // Reached only when every insert returned; otherwise endTransaction discards the whole
	        // backup record.
	        db.setTransactionSuccessful();
        } catch ( Exception e ) {
        	Log.e("ERROR",e.toString());
        	// The id assigned by insertBackup is dropped, because its row is rolled back with the
        	// transaction.
        	backupId = null;
		} finally {
			if ( db != null ) {
				db.endTransaction();
			}
		}
        return backupId;		
    }
    
    /**
     * Writes one t_history row from the dto and stores the new row id back into dto.id.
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
        long id = db.insert("t_history", null, cv);
        // SQLiteDatabase.insert returns -1 on failure; that case becomes an exception so the
        // caller's transaction is not marked successful.
        if (id < 1) {
            throw new RuntimeException("履歴テーブルの登録に失敗しました。");
        }
        dto.id = id;
        return id;
    }
    
    /**
     * Writes one t_history_detail row; count, size, result flag and message are copied from the
     * dto as they stand.
     */
    private long insertHistoryDetail(SQLiteDatabase db, HistoryDetailDto dto) {
        ContentValues cv = new ContentValues();
        cv.put(HistoryDetailColumns.UID.name, dto.uid);
        cv.put(HistoryDetailColumns.DATA_GROUP_TYPE.name, dto.dataGroupType);
        cv.put(HistoryDetailColumns.DATA_TYPE.name, dto.dataType);
        cv.put(HistoryDetailColumns.DATA_COUNT.name, dto.dataCount);
        cv.put(HistoryDetailColumns.DATA_SIZE.name, dto.dataSize);
        cv.put(HistoryDetailColumns.RESULT_FLAG.name, dto.resultFlag);
        cv.put(HistoryDetailColumns.RESULT_MESSAGE.name, dto.resultMessage);

        long id = db.insert("t_history_detail", null, cv);
        // A failed insert throws, so doRecoveryDetailSetup's transaction rolls back.
        if (id < 1) {
            throw new RuntimeException("履歴詳細テーブルの登録に失敗しました。");
        }
        return id;
    }
    
   
    // class CsUncaughtExceptionHandlerを定義
   public class CsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
       /**
        * Held but not read by uncaughtException, which uses the enclosing activity instead.
        */
       private Context sContext = null;
       // デフォルトのUncaughtExceptionHandler
       private final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
       /**
        * Built in onCreate from the application context before it is installed as the process
        * default handler.
        */
       public CsUncaughtExceptionHandler( Context context ){
           this.sContext=context;
       }
        // uncaughtException()メソッド（例外が発見されなかった時に呼ばれる）の処理を記述
       public void uncaughtException( Thread thread, Throwable ex ){
    	   // The error is written to the test log first, so it is recorded even if the dialog
    	   // fails.
    	   BackupLog.getInstance().errorWrite(ex);
           // The dialog's positive button finishes the activity; the negative button has no
           // listener and just dismisses it.
           AlertDialog.Builder alert = new AlertDialog.Builder(TestBackupActivity.this);
           alert.setTitle("ERROR");
           alert.setMessage("予期しないエラーが発生しました。");
           alert.setPositiveButton("Post", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
                // ポストボタンがクリックされた時の処理
        	   finish();
           }
           });
           alert.setNegativeButton("Cancel", null);
           // Showing a dialog can throw a RuntimeException here, for example when this thread has
           // no looper; it is logged and the previous default handler still receives the
           // throwable.
           try {
               alert.show();
           } catch (RuntimeException e) {
               Log.e(TAG, "error occured...", e);
           }
           // キャッチされなかった例外をデフォルトのUncaughtExceptionHandlerに投げる
           sDefaultHandler.uncaughtException( thread,ex );
       }
   }
   
    /**
     * Adapter that shows restore results, one MyEntry3 per row, in backup_result_row rows.
     */
    class MyEntry3Adapter extends ArrayAdapter<MyEntry3> {
        private LayoutInflater mInflater;

        public MyEntry3Adapter(Context context, LayoutInflater inflater) {
            // getView is overridden and inflates its own layout, so the id passed to the
            // superclass is not used to build rows.
            super(context, android.R.id.text1);
            mInflater = inflater;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyEntry3 entry = getItem(position);

            // A recycled row is reused as it is; every field is set again below, so nothing from
            // its previous item remains.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.backup_result_row, parent, false);
            }
            
            CheckBox c = (CheckBox)view.findViewById(R.id.chkSelect);
            // Group 2 rows are labelled with the system application name for their data type; any
            // other group is labelled with the group's name.
            if (entry.dataGroupType == 2) {
                c.setText( mResourceHelper.getSystemAppName(entry.dataType) );
            } else {
                c.setText( mResourceHelper.getDataGroupTypeName(entry.dataGroupType) );
            }
            c.setEnabled(false);
            TextView tv = (TextView)view.findViewById(R.id.txtOption);
            // A non-zero result flag shows the entry's message in the error color, or a default
            // label when there is no message.
            if (entry.resultFlag != 0) {
                if (entry.resultMessage == null) {
                    tv.setText(R.string.label_could_not_acquires);
                } else {
                    tv.setText(entry.resultMessage);
                }
                tv.setTextColor(mStyle.errorColor);
            } else {
                // Without a size only the count is shown; with a size the count is shown with the
                // size formatted by AppUtil.formatFileSize.
                if (entry.size == null) {
                    tv.setText(getString(R.string.format_row_count, entry.count));
                } else {
                    tv.setText(getString(R.string.format_row_count_and_size, entry.count, AppUtil.formatFileSize(entry.size)));
                }
                tv.setTextColor(mStyle.textColor);
            }
            
            return view;
        }
    }

    private ProgressBar pbStatus;
    private int mUserAppCount;
    
    private final int HANDLE_ERROR = 1;
    private final int HANDLE_CANCEL = 2;
    
    private final int DIALOG_ERROR = 1;
    private Button mBtnClose;
    private Button mBtnStop;
	private Button mBtnCancel;
    private TextView txtMessage;
    private TextView txtValue;
    private TextView txtTotal;
    private ListView mLstLog;
    private LogAdapter mAdapter;
    
    private ResourceHelper mResourceHelper;
    private RestoreService2 mRestoreService;
    
    /** サービスとバインドされたかを管理するフラグ */
    private boolean isServiceBinded = false;
    
    /**
     * Created on the main thread, so progress posted by the observer is applied to the views on
     * that thread.
     */
    private Handler onProgressHandler = new Handler() {

        /* (非 Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            ProgressInfo pi = (ProgressInfo)msg.obj;
            
            Log.d(TAG + "1", String.format("%s : %d : %d", pi.message, pi.progress, pi.total));
            txtMessage.setText(pi.message);            
            txtValue.setText(Integer.toString(pi.progress));
            txtTotal.setText(Integer.toString(pi.total));
            // The bar works in percent: progress 30 of total 120 gives 30 / 120 * 100 = 25.
            pbStatus.setMax(100);
            // The division is done in double, so a total of 0 gives NaN or infinity instead of an
            // exception, and the int cast turns these into 0 or Integer.MAX_VALUE.
            pbStatus.setProgress((int)((double)pi.progress / (double)pi.total * 100d));
            
            // Makes LogAdapter reread the log line count so lines written by the service since the
            // last update appear.
            mAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Main-thread handler for error and cancel signals; each message refreshes the log list before
     * acting on what.
     */
    private Handler onServiceMessageHandler = new Handler() {

        /* (非 Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // mAdapter is set in onServiceConnected, which runs on the main thread before any
            // message posted by the observer is handled here.
            mAdapter.notifyDataSetChanged();
            
            switch (msg.what) {
            // Shows dialog DIALOG_ERROR through the activity's managed dialog mechanism.
            case HANDLE_ERROR:
                showDialog(DIALOG_ERROR);
                break;
            // Stops further stop requests and cancels notification id 1.
            case HANDLE_CANCEL:
                mBtnStop.setEnabled(false);
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
                break;
            }
        }
    };
    
    /**
     * Observer registered with the restore service; each callback either posts to a handler or
     * records the outcome and finishes.
     */
    private RestoreServiceObserver mRestoreObserver = new RestoreServiceObserver.RestoreServiceObserverStub() {
        
        @Override
        public void onRestoreProgress(String uid, int progress, int skip, int total, String message)
                throws RemoteException {
            Log.d(TAG, String.format("%s : %d : %d", message, progress, total));
            // The callback copies its values into a ProgressInfo and posts it, so only the handler
            // touches views.
            Message msg = onProgressHandler.obtainMessage();
            ProgressInfo pi = new ProgressInfo();
            pi.progress = progress;
            pi.total = total;
            pi.message = message;
            msg.obj = pi;
            onProgressHandler.sendMessage(msg);
        }
        
        // Required by the observer interface.
        @Override
        public void onTableProgress(String uid, int percent, String dataName, int processed, int total,
                int remainingSeconds, int dataType, boolean guessed) {
            // This screen shows no per-table detail.
        }

        /** Disables the stop button (the older service's cancelEnabled). */
        public void cancelEnabled(boolean enabled) throws RemoteException {
            // The enabled argument is not consulted; every call disables the stop button through
            // HANDLE_CANCEL.
            onServiceMessageHandler.sendEmptyMessage(HANDLE_CANCEL);
        }

        @Override
        public void onRestoreFinished(String uid, boolean isCanceled, ParcelableException caught) throws RemoteException {
        	// Cancel writes the cancel record; success writes the end log and an end record with
        	// no exception, then moves the task to the back; failure writes the caught exception
        	// as the end record; each then finishes.
        	if (isCanceled) {
        		BackupLog.getInstance().restoreProcessCancelWrite();
	            finish();
	        } else {
	        	if ( caught == null ) {
	        		BackupLog.getInstance().restoreEndLog("復元終了");
	        		BackupLog.getInstance().restoreProcessEndWrite(null);
	        		// Moving the task back before finishing leaves the screen behind other apps.
	        		TestBackupActivity.this.moveTaskToBack(true);
	        		finish();
	        	} else {
	        		BackupLog.getInstance().restoreProcessEndWrite(caught);
	        		finish();
	        	}
	        }
		}
    };
    
    /**
     * isServiceBinded becomes true as soon as bindService succeeds, and onPause unbinds only
     * when it is true.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, the stop button and onPause make no more calls on the
            // service.
            mRestoreService = null;
            
            mLstLog.setAdapter(null);
            Log.i(TAG, "RestoreService was discinnected.");
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Obtains the service interface through its stub's asInterface.
            mRestoreService = RestoreService2.RestoreServiceStub.asInterface(service);
            Log.d(TAG, "connected...");
            try {
                // A RemoteException is only logged, so the list is still attached but no progress
                // will arrive.
                mRestoreService.registerObserver(mRestoreObserver);
            } catch (RemoteException ex) {
                Log.e(TAG, "error occured...", ex);
            }
            // One LogAdapter is kept across reconnects, so the log file is opened only once.
            if (mAdapter == null) {
                mAdapter = new LogAdapter();
            }
            mLstLog.setAdapter(mAdapter);
            // Also set here in case the binding started without setting the flag.
            isServiceBinded = true;
        }
    };
    
    /**
     * ログアダプタ
     */
    private class LogAdapter extends BaseAdapter {
        /**
         * Index of the message column in each CSV log line.
         */
        private static final int MESSAGE_INDEX = 2;
        private LayoutInflater mInflater;
        private CSVParser mParser;
        private Logger mLogger;
        private int mCount;
        
        /**
         * Opens jsbackup/temp/recovery.log on external storage through LogManager and caches its
         * line count; a LogException becomes a RuntimeException, so an unopenable log stops
         * construction.
         */
        public LogAdapter() {
            super();
            mInflater = getLayoutInflater();
            mParser = new CSVParser();
            File logPath = new File(Environment.getExternalStorageDirectory()
                    , "jsbackup/temp/recovery.log");
            try {
                mLogger = LogManager.getLogger(logPath);
                // Cached here and refreshed only in notifyDataSetChanged, so lines added in
                // between are not shown until then.
                mCount = mLogger.getCount();
            } catch (LogException e) {
                throw new RuntimeException(e);
            }
        }

        /* (非 Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mCount;
        }

        /* (非 Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public String getItem(int position) {
            // Each row reads its line from the logger on demand; a read failure is rethrown
            // unchecked.
            try {
                return mLogger.get(position);
            } catch (LogException e) {
                throw new RuntimeException(e);
            }                        
        }

        /* (非 Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Ids start at 1: position 0 has id 1.
            return position + 1;
        }

        /* (非 Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            LogViewHolder holder = null;
            // Rows are recycled with a LogViewHolder in the view tag, so the TextView is looked up
            // only when a row is first inflated.
            if (convertView != null) {
                v = convertView;
                holder = (LogViewHolder)v.getTag();
            } else {
                v = mInflater.inflate(R.layout.progress_log_row, parent, false);
                holder = new LogViewHolder();
                TextView txt = (TextView)v.findViewById(R.id.text1);
                holder.log = txt;
                v.setTag(holder);
            }
            String log = getItem(position);
            try {
                // If a line cannot be parsed, the row is cleared.
                String[] values = mParser.parseLine(log);
                // Shows only the third column; for the line a,b,done the row shows done.
                holder.log.setText(values[MESSAGE_INDEX]);
            } catch (IOException e) {
                holder.log.setText(null);
            }
            return v;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Count is refreshed before the superclass notifies observers, so the list measures
            // against the new line total.
            mCount = mLogger.getCount();
            super.notifyDataSetChanged();
        }
    }
    
    private class LogViewHolder {
        TextView log;
    }
    
    /**
     * Backup context backed by real objects: the backup id, internal database, logger and media
     * destination come from the caller, and the other two are opened at construction.
     */
    class MyBackupContext extends BackupContext {
        private Long mBackupId;
        private SQLiteDatabase mInternalDb;
        private Logger mLogger;
        private SQLiteDatabase mTemporaryDb;
        private BackupDestination mDestination;
        private final BackupMetadata mMetadata;
        
        public MyBackupContext(Context context, long backupId, SQLiteDatabase db, Logger logger,
                BackupDestination mediaDestination) {
            super(context);
            mBackupId = backupId;
            mInternalDb = db;
            mLogger = logger;
            // The temporary database comes from the "backupdata" helper, not from the database
            // passed in.
            mTemporaryDb = BackupDbOpenHelper.getInstance("backupdata").getWritableDatabase();
            mDestination = mediaDestination;
            // Metadata is read once, at construction, from the internal database.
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
        
        /**
         * Not part of the overridden methods; gives direct access to the logger passed in.
         */
        public Logger getLogger() {
            return mLogger;
        }
        
        @Override
        public BackupMetadata getMetadata() {
            return mMetadata;
        }
        /**
         * No application destination, operation type or destination is provided; these return null
         * or Integer.MIN_VALUE.
         */
        @Override
        public BackupDestination getAppDestination() {
        	return null;
        }
        @Override
        public int getOperationType() {
        	return Integer.MIN_VALUE;
        }
        @Override
        public int getDestination() {
        	return Integer.MIN_VALUE;
        }
    }
    
    /**
     * Shared listener for every button of both layouts; it dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.cancel :
            	// Writes the backup cancel record before finishing.
            	BackupLog.getInstance().backupProcessCancelWrite();
            	finish();
            	break;
            case R.id.btnClose:
                finish();
                break;
            // Calls startRestore on the bound service and disables the button; a RemoteException
            // is only logged and leaves the button enabled.
            case R.id.btnStop:
                try {
                    // Nothing happens until the service is connected.
                    if (mRestoreService != null) {
                        mRestoreService.startRestore();
                        v.setEnabled(false);
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "error occured...", ex);
                }
                break;
            default:
                // Any view id not listed here throws, so a new button using this listener needs
                // its own case.
                throw new RuntimeException("id is not found. [" + id + "]");
            }
        }
    };
    
    @Override
    protected void onPause() {
        // The observer is unregistered before unbinding so the service stops calling back into a
        // paused screen.
        try {
            if (mRestoreService != null)
                mRestoreService.unregisterObserver(mRestoreObserver);
        } catch (RemoteException ex) {
            Log.e(TAG, "error occured...", ex);
        }
        if (isServiceBinded)
            unbindService(mConnection);
        // Reset after unbinding so onResume binds again when the screen returns.
        isServiceBinded = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Binds only on the restore path, only while RestoreService is running and only when not
        // already bound; onActivityResult runs before onResume, so a start request made there has
        // already been issued when this check runs.
        if (historyDto != null
                && Util.isServiceRunning(this, RestoreService.class)
                && !isServiceBinded) {
            Intent intent = new Intent(this, RestoreService.class);
            // The flag takes bindService's return value, so a failed bind leaves it false and
            // onPause will not unbind.
            isServiceBinded = bindService(intent, mConnection, BIND_AUTO_CREATE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("onActivityResult:: %d : %d : %s",
                requestCode, resultCode,
                data != null ? data.toString() : "null"));
        switch (requestCode) {
        
        case REQUEST_START_RESTOER:
            // Only RESULT_OK is expected from the startup screen; any other result throws
            // IllegalStateException, which reaches the uncaught exception handler installed in
            // onCreate.
            if (resultCode == RESULT_OK) {
                // A missing extra counts as true, which starts the restore service.
                boolean hasMoreRestore = data.getBooleanExtra(
                        "jp.co.milarix.backup.test.TestRestoreStartupActivity_hasMoreRestore", true);
                if (hasMoreRestore) {
                    // The service receives the restore uid and the test log output flag.
                    Intent restoreIntent =
                        new Intent(this, RestoreService.class);
                    restoreIntent.putExtra("uid", mUid);
                    restoreIntent.putExtra("testToolLogOutputFlag", true);
                    startService(restoreIntent);
                } else {
                	// When nothing is left to restore, the run is recorded as finished just as in
                	// a successful onRestoreFinished, without starting the service.
                	BackupLog.getInstance().restoreEndLog("復元終了");
                	BackupLog.getInstance().restoreProcessEndWrite(null);
                	TestBackupActivity.this.moveTaskToBack(true);
                    finish();
                }
            } else {
                throw new IllegalStateException(
                        "TestRestoreStartupActivity finished unexpectedly.");
            }
            break;
        
        default:
            break;
        }
    }
}
