/*
 * Restores a backup whose zip files come from a PC connection, preparing the restore selection
 * tables and then handing off to the restore screen. onCreate reads the zip paths and flags from
 * the intent; ScanBackupTask checks the hash file of the app-data zip and of its sibling media
 * zip, scans both, and keeps the uid from the scanner metadata. RestoreDataTask matches the backup
 * to a t_history row, refills the t_restore_* tables in one transaction from history detail rows
 * and the zip's user-app CSV, and stores a zip encoding preference. Next comes either a
 * restore-pattern check with a confirm screen or a direct checkAndStartRestore, which may ask to
 * become the default SMS app before launching RestoreStartupActivity. The fields pcFileUid, uid
 * and backupMetadata carry results from one task to the next and are kept across instance state.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.LocalBackupFileScanner;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.schema.PackageSummaryTable;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.ui.activities.RestoreStartupActivity;
import jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.RestoreModeSettings;
import jp.co.milarix.backup.util.RestorePatternWriter;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.ContextUtils;

import au.com.bytecode.opencsv.CSVReader;

import net.lingala.zip4j.exception.ZipException;

/**
 * Serves as the scanner's password listener and receives the positive and negative results of the
 * dialogs this activity shows by id.
 */
public class PcRestoreMenuActivity extends BaseDialogActivity2 implements LocalBackupFileScanner.PasswordListener,
        BaseDialogActivity2.DialogResultListener {
	
    /**
     * Obtained once when the activity is built and shared by every task and handler below, on both
     * the background and the main thread.
     */
    private final InternalBackupDatabase database = BackupDbOpenHelper.getDatabase(false);
    
    /**
     * Resolves display labels for standard data types when rows are copied into
     * t_restore_standard_app_data.
     */
    private ResourceLabelProvider appNameResolver;
    
    /**
     * Carries the backup file plus the uid and restorePattern that applyHistory fills in from the
     * matching t_history row.
     */
    public static class RestoreTarget {
        
        public String uid;
        
        /**
         * Starts as 1 in loadBackupInfo and is replaced by column 2 of a matching history row.
         */
        public int restorePattern;
        
        public File file;
    }
	
    /**
     * Path of the app-data zip; it is also used to build the media zip path, passed on to
     * RestoreStartupActivity and reused by AppDataRestoreTask.
     */
    private String pcAppPath;
    private String pcMediaPath;
    private String uid;
    /**
     * Uid read from the scanner metadata in ScanBackupTask; runRestore overwrites the target uid
     * with it whatever applyHistory found.
     */
    private String pcFileUid;
    /**
     * Set only once, to the first uid that restores successfully; outside restoreFromZip's caller
     * it is only saved and restored with the instance state.
     */
    private String initialSelectedUid;
    /**
     * Both flags default to true when the intent lacks the extra; they decide whether standard and
     * user-app rows are staged.
     */
    private boolean restoreAppData;
    private boolean restoreUserAppData;
    /**
     * Null after restoreFromZip when the archive could not be opened or read, which makes
     * saveZipEncoding show the broken-file dialog.
     */
    private BackupMetadata backupMetadata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        appNameResolver = new ResourceLabelProvider(context);
        pcAppPath = getIntent().getStringExtra("pc_app_path");
        pcMediaPath = getIntent().getStringExtra("pc_media_path");
        // A missing extra means true, so callers must pass false explicitly to skip a category.
        restoreAppData = getIntent().getBooleanExtra("pc_restore_app_data", true);
        restoreUserAppData = getIntent().getBooleanExtra("pc_restore_user_app_data", true);
        loadBackupInfo();
	}
	
    private void loadBackupInfo() {
        // The target starts with pattern 1 and no uid; both are filled in later by applyHistory.
        RestoreTarget target = new RestoreTarget();
        if (pcAppPath != null) {
            target.file = new File(pcAppPath);
            target.restorePattern = 1;
        } else {
            finish();
        }
        
        new ScanBackupTask().execute(target);
    }
	
    /**
     * Verifies and scans the backup off the main thread; a null result means any failure and
     * closes the activity.
     */
    private class ScanBackupTask extends AsyncTask<RestoreTarget, Void, RestoreTarget> {
        
        @Override
        protected void onPreExecute() {
            // This progress dialog stays up through RestoreDataTask, whose onPostExecute dismisses
            // it on success.
            showTitledFragmentDialog(R.string.title_getting_histories, R.string.message_wait);
        }
        
        @Override
        protected RestoreTarget doInBackground(RestoreTarget... params) {
            SQLiteDatabase tempDatabase = database.getReadableDatabase();
            LocalBackupFileScanner scanner = new LocalBackupFileScanner(PcRestoreMenuActivity.this);
            
            try {
                File appDataFile = params[0].file;
                if (appDataFile.exists()) {
                    // A zip whose hash file does not validate throws ZipFileBrokenException, which
                    // is caught below and yields null without being logged.
                    if (!FileHashUtil.isHashFileValid(appDataFile)) {
                        throw new FileHashUtil.ZipFileBrokenException();
                    }
                    scanner.scan(context, appDataFile, tempDatabase, 1);
                }
                // The media zip is found by suffix swap, e.g. /x/foo_app_data.zip becomes
                // /x/foo_media.zip; a name without that suffix stays unchanged, so the same file
                // is checked and scanned a second time.
                File mediaFile = new File(appDataFile.getAbsolutePath()
                        .replace("_app_data.zip", "_media.zip"));
                if (mediaFile.exists()) {
                    if (!FileHashUtil.isHashFileValid(mediaFile)) {
                        throw new FileHashUtil.ZipFileBrokenException();
                    }
                    scanner.scan(context, mediaFile, tempDatabase, 1);
                }
                // If the scanner holds no metadata the NullPointerException ends the task with
                // null, which finishes the activity.
                try{
                	pcFileUid = scanner.metadata.getUid();
                } catch(NullPointerException e) {
                	return null;
                }
                return params[0];
                
            } catch (FileHashUtil.ZipFileBrokenException e) {
                return null;
            } catch (Exception e) {
                Log.e("FileScanTask", "", e);
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(RestoreTarget target) {
            if (target != null) {
                applyHistoryAndRestore(target);
            } else {
                dismissDialogFragment();
                finish();
            }
        }
        
        
        /**
         * applyHistory runs here on the main thread before RestoreDataTask, which calls it again
         * in the background.
         */
        protected void applyHistoryAndRestore(RestoreTarget target) {
            target = applyHistory(target);
            new RestoreDataTask().execute(target);
        }
        
    }
    
    
    /**
     * The returned exception is null on success; any non-null value makes onPostExecute finish the
     * activity.
     */
    private class RestoreDataTask extends AsyncTask<RestoreTarget, Void, Exception> {
        
        // AsyncTaskエンジンによって呼び出されます
        @Override
        protected Exception doInBackground(RestoreTarget... target) {
            return runRestore(target);
        }

        /**
         * Matches the target against history; when no uid is found it rescans the file and matches
         * again, then forces the uid to pcFileUid before staging.
         */
        protected Exception runRestore(RestoreTarget... params) {
            try {
            	restoreTarget = applyHistory(params[0]);
	                if (TextUtils.isEmpty(restoreTarget.uid)) {
	                    SQLiteDatabase tempDatabase = database.getReadableDatabase();
	                    LocalBackupFileScanner scanner = new LocalBackupFileScanner(PcRestoreMenuActivity.this);
	                    scanner.scan(context, params[0].file, tempDatabase, 1);
	                    restoreTarget = applyHistory(params[0]);
	                }
	                // uid stays null unless restoreFromZip succeeds, so later steps only see a uid
	                // from a completed staging.
	                uid = null;
	                restoreTarget.uid = pcFileUid;
	                {
	                    // restoreFromZip returns its error instead of throwing; rethrowing routes
	                    // it through the catch below, which logs it and hands it to onPostExecute.
	                    Exception e = restoreFromZip(restoreTarget.uid, BackupUtils.getBackupName(restoreTarget.file));
	                    if (e != null) {
	                        throw e;
	                    }
	                }
	
	                uid = restoreTarget.uid;
	                if (TextUtils.isEmpty(initialSelectedUid)) {
	                    initialSelectedUid = uid;
	                }
                return null;
                
            } catch (Exception e) {
                Log.e("PcRestoreMenuActivity", "", e);
                return e;
            }
        }

        
        /**
         * Written in the background by runRestore and read on the main thread by
         * proceedAfterRestore after the task ends.
         */
        private RestoreTarget restoreTarget;
        /**
         * Works inside a single transaction: setTransactionSuccessful is reached only when nothing
         * failed, so any returned error rolls back both the deletes and the inserts in
         * endTransaction.
         */
        private Exception restoreFromZip(String uid, String zipName) {
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            
            // Reset first so a missing or oversized archive leaves no metadata from an earlier
            // run.
            backupMetadata = null;
            
            writableDatabase.beginTransaction();
            
            try {
                // Every staging table is emptied so the refill below reflects only this backup.
                writableDatabase.execSQL("DELETE FROM t_restore_standard_app_data");
                writableDatabase.execSQL("DELETE FROM t_restore_user_app_data");
                writableDatabase.execSQL("DELETE FROM t_restore_user_application");
                writableDatabase.execSQL("DELETE FROM t_restore_image");
                writableDatabase.execSQL("DELETE FROM t_restore_audio");
                writableDatabase.execSQL("DELETE FROM t_restore_video");
                writableDatabase.execSQL("DELETE FROM t_restore_document");
                RestoreMetaFileDao.deleteAll(writableDatabase);
                if (restoreAppData) {
                    insertStandardAppRows(writableDatabase, uid);

                }
                // Keyed by CSV column 1, the package name; a later row with the same package
                // replaces an earlier one, and the HashMap gives no fixed insertion order.
                Map<String, String[]> userAppInfos = new HashMap<String, String[]>();
                LocalZipSource zipSource = null;
                try {
                    String key = BackupApplication.DEFAULT_ZIP_PASSWORD;
                    // The archive is looked up by backup name among the provider's private app
                    // files rather than at pcAppPath.
                    File zippy = JsBackupPcProvider.getModePrivateAppFile(getApplicationContext(), zipName);
                    // the archive is only read when it exists and is at most 4 GiB
                    if (zippy != null && zippy.exists() && zippy.length() <= 4294967296L) {
                        zipSource = LocalZipSource.openZipWithPassword(context, zippy, key);
                        backupMetadata = CsvBackupUtils.readMetadata(zipSource);
                        if (restoreUserAppData) {
                            CSVReader userAppDataReader = null;
                            try {
                                // Without a user_app_data_cursor entry in the archive no user-app
                                // rows are staged.
                                LocalZipSource.ZipEntryStream userAppInfoSource = zipSource.getLocalSource(BackupUtils.getCsvPath("user_app_data_cursor"));
                                if (userAppInfoSource != null) {
                                    userAppDataReader = BackupUtils.createCsvReader(userAppInfoSource);
                                    List<String[]> userAppInfoRows = userAppDataReader.readAll();
                                    // subList(1, ...) skips the header row; a CSV with no rows at
                                    // all makes subList throw, which ends the restore with that
                                    // error.
                                    for (String[] userAppData : userAppInfoRows.subList(1, userAppInfoRows.size())) {
                                        // Column 4 names the app's own record CSV; only apps whose
                                        // record is in the archive are kept, so the existence
                                        // check in insertUserAppRow passes for each of them.
                                        String userAppDataRecordPath = BackupUtils.getCsvPath(userAppData[4]);
                                        if (zipSource.hasEntry(userAppDataRecordPath)) {
                                            userAppInfos.put(userAppData[1], userAppData);
                                        }
                                    }
                                }
                            }catch (ZipException e) {
                            	// A ZipException is rethrown without logging and returned by the
                            	// catch further out.
                            	throw e;
                            } catch (Exception e) {
                                Log.e("PcRestoreMenuActivity", e.getMessage(), e);
                                throw e;
                            } finally {
                                // The reader is closed whether the CSV was read fully or an
                                // exception left the block.
                                if (userAppDataReader != null) {
                                    userAppDataReader.close();
                                }
                            }
                        }
                    }
                    // This runs even when the archive was not opened; the map is then empty and
                    // nothing is inserted.
                    for (String[] info : userAppInfos.values()) {
                        insertUserAppRow(writableDatabase, zipSource, info, uid);
                    }
                } catch(ZipException e) {
                	return e;
                } finally {
                	// The archive is released on every path, including the ZipException return.
                	if (zipSource != null) {
                		zipSource.release();
                	}
                }

                writableDatabase.setTransactionSuccessful();
            } catch (IOException e) {
                Log.e("PcRestoreMenuActivity", "error occured", e);
                return e;
            } catch (Exception e1) {
				Log.e("PcRestoreMenuActivity", "error occured", e1);
				return e1;
			} finally {
                writableDatabase.endTransaction();
            }
            return null;
        }


        /**
         * Copies the history detail rows of this uid with data group type 2 and a result flag
         * other than 2, ordered by id, into the standard staging table, each marked selected and
         * present; a failed insert throws and aborts the whole transaction.
         */
        private void insertStandardAppRows(SQLiteDatabase database, String uid) {
            String fields[] = new String[] {
                    DataBackupResults.ID.name,
                    DataBackupResults.DATA_TYPE.name,
                    DataBackupResults.DATA_COUNT.name,
            };
            String selection = String.format("%s = ? AND %s = ? AND %s <> ? ",
                    DataBackupResults.UID, DataBackupResults.DATA_GROUP_TYPE.name, DataBackupResults.RESULT_FLAG.name);
            String selectionArgs[] = {
                    uid,
                    Integer.toString(2),
                    String.valueOf(2), 
            };
            String orderBy = DataBackupResults.ID.name;
            Cursor standardAppsCursor = null;
            try {
                standardAppsCursor = database.query("t_history_detail", fields, selection, selectionArgs, null, null, orderBy);
                for (boolean cond = standardAppsCursor.moveToFirst(); cond; cond = standardAppsCursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Column 1 is the data type and column 2 the count, following the order of the
                    // fields array.
                    values.put(DataGroupTable.dataType.name, standardAppsCursor.getInt(1));
                    values.put(DataGroupTable.displayName.name,
                    		appNameResolver.getSystemAppLabel(standardAppsCursor.getInt(1)));
                    values.put(DataGroupTable.dataCount.name, standardAppsCursor.getInt(2));
                    values.put(DataGroupTable.selectedFlag.name, 1);
                    values.put(DataGroupTable.entryExists.name, 1);
                    if (database.insert("t_restore_standard_app_data", null, values) < 1) {
                        throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
                    }
                }
            } finally {
                if (standardAppsCursor != null) {
                    standardAppsCursor.close();
                }
            }
        }

		/**
		 * Stages one user app from its CSV row (column 1 package, column 4 record name, column 5
		 * display name), marking it selected and present only when its record entry is in the
		 * archive.
		 */
		private void insertUserAppRow(SQLiteDatabase database, ZipArchiveAccess dataSource, String[] userInfo, String uid) {
			
		            ContentValues values = new ContentValues();
		            String dataPath = BackupUtils.getCsvPath(userInfo[4]);
		            values.put(PackageSummaryTable.packageName.name, userInfo[1]);
		            values.put(PackageSummaryTable.displayName.name, userInfo[5]);
		            Cursor appDetailHistoryCursor = null;
		            int dataCount = 0;
					try {
		                // The count is looked up by uid and group type 64 only, so each app of the
		                // same backup gets the value from the first such row.
		                appDetailHistoryCursor = database.query("t_history_detail",
		                		new String[] {DataBackupResults.DATA_COUNT.name}, 
		            			DataBackupResults.DATA_GROUP_TYPE.name + " = ? And " + DataBackupResults.UID.name + " = ?",
		            			new String[] {String.valueOf(64), uid}, null, null, null);
		                // With an empty cursor the getCount check keeps dataCount at 0.
		                appDetailHistoryCursor.moveToFirst();
		                if (appDetailHistoryCursor.getCount() != 0) {
		                    dataCount = appDetailHistoryCursor.getInt(0);
		                }
		            } finally {
		                if (appDetailHistoryCursor != null) {
		                    appDetailHistoryCursor.close();
		                }
		            }
					// Presence and selection always move together: both 1 when the record entry
					// exists, both 0 otherwise.
					boolean exists = false;
					try {
						if (dataSource != null && dataSource.hasEntry(dataPath)) {
							exists = dataSource.hasEntry(dataPath);
						}
						if (exists) {
							values.put(PackageSummaryTable.entryExists.name, 1);
							values.put(PackageSummaryTable.selectedFlag.name, 1);
						} else {
							values.put(PackageSummaryTable.entryExists.name, 0);
							values.put(PackageSummaryTable.selectedFlag.name, 0);
							values.put(PackageSummaryTable.dataCount.name, dataCount);
						}
			            values.put(PackageSummaryTable.dataCount.name, dataCount);
			            if (database.insert("t_restore_user_app_data", null, values) < 1) {
			                throw new RuntimeException(getString(R.string.message_failed_to_load_backup_detail));
			            }
					} catch (Exception e) {
						// a row that cannot be stored is skipped
					}
		 
		}

        // AsyncTaskエンジンによって呼び出されます
        @Override
        protected void onPostExecute(Exception result) {
            // Dismisses the progress dialog opened by ScanBackupTask before either continuing or
            // closing.
            if (dialogFragment != null) {
                dialogFragment.onDismiss(dialogFragment.getDialog());
                dialogFragment = null;
            }
            if (result == null) {
                proceedAfterRestore();
            } else {
                finish();
            }
        }

        /**
         * saveZipEncoding runs first; when metadata is missing it shows dialog 28 and this method
         * stops, leaving that dialog's OK button to finish the activity.
         */
        protected void proceedAfterRestore() {
        	// The name only feeds the error dialog, e.g. foo_app_data.zip gives foo.
        	saveZipEncoding(restoreTarget.file.getName().replace("_app_data.zip", ""));
        	if (backupMetadata == null) {
        		return;
        	}
        	
        	// With sync data restore enabled the pattern check and confirm screen are skipped.
        	if (RestoreModeSettings.load(getApplicationContext()).restoreSyncData) {
        		checkAndStartRestore();
        	} else {
        		new AppDataRestoreTask(new File(pcAppPath)).execute((Void)null);
        	}
        }
        
        /**
         * Chooses the encoding in order: metadata value, then the old_zip_encoding preference,
         * then a locale default, then UTF-8, and stores it as zip_encoding.
         */
        private void saveZipEncoding(String zipName) {
            if (backupMetadata == null) {
                Bundle dialogParams = new Bundle();
                dialogParams.putString("extra_file_name", zipName);
                showMessageDialog(28, dialogParams);
                return;
            }

			String encoding = "";
			SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
			if (backupMetadata.getZipEncoding() != null && !backupMetadata.getZipEncoding().equals("")) {
				encoding = backupMetadata.getZipEncoding();
			}
            if(encoding.equals("") && prefs.contains("old_zip_encoding")) {
            	encoding =  prefs.getString("old_zip_encoding", "");
            }
			
			if (encoding.equals("")) {
				// Indices 1 to 5 of the array are mapped by locale string; e.g. a default locale
				// of ja_JP picks encodeSetting[1], while en_US has no entry and gets UTF-8.
				String[] encodeSetting = getResources().getStringArray(R.array.encode_value);
				Map<String, String> encodeMap = new HashMap<String, String>();
				encodeMap.put(Locale.JAPAN.toString(), encodeSetting[1]);
				encodeMap.put(Locale.CHINA.toString(), encodeSetting[2]);
				encodeMap.put(Locale.TRADITIONAL_CHINESE.toString(), encodeSetting[3]);
				encodeMap.put(Locale.KOREA.toString(), encodeSetting[4]);
				encodeMap.put("ru_RU", encodeSetting[5]);
				String locale = Locale.getDefault().toString();
				if (encodeMap.containsKey(locale)) {
					encoding = encodeMap.get(locale);
				} else {
					encoding = "UTF-8";
				}
			}
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("zip_encoding", encoding);
	        // commit writes synchronously; a false result throws on the main thread instead of
	        // continuing with an unsaved encoding.
	        if (!edit.commit()) {
	            throw new PreferenceCommitFailedException();
	        }
        }
    }
        
    /**
     * Every password request is cancelled and the activity closed; a null callback is ignored and
     * the activity stays open.
     */
    @Override
    public void requestPassword(PasswordCallback callback) {
        if (callback != null) {
            callback.onCancel();
        	finish();
        }
    }
    
	/**
	 * Runs the restore-pattern check on the app-data file; true opens the confirm screen with
	 * request 5, false goes straight to checkAndStartRestore.
	 */
	private class AppDataRestoreTask extends RestoreMenuUtil.RestorePatternLoader {
        
        public AppDataRestoreTask(File backupFile) {
            super(context, database, backupFile);
        }
        
        @Override
        protected void onPreExecute() {
            showFragmentDialog(R.string.message_please_simple_wait);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            onRestoreCheckFinished(result);
        }
        
        protected void onRestoreCheckFinished(Boolean result) {
            dismissDialogFragment();
            if (result) {
                Intent intent = new Intent(context, SyncAccountRestoreConfirmDialogActivity.class);
                // backupFile is the file handed to the superclass constructor.
                intent.putExtra("EXTRA_APP_DATA_ZIP_FILE", backupFile);
                startActivityForResult(intent, 5);
            } else {
                checkAndStartRestore();
            }
        }
    }
	
    /**
     * Looks for selected standard rows of data type 3 or 11; when one exists on KitKat or later
     * and another app is the default SMS app, dialog 124 is shown instead of starting the restore.
     */
    private void checkAndStartRestore() {
        boolean contains = false;

        Cursor cursor = null;
        try {

            cursor = database.getReadableDatabase().query("t_restore_standard_app_data",
                    null, DataGroupTable.selectedFlag.name + " = 1", null, null, null, null);
            while (cursor.moveToNext()) {
                int dataType = cursor.getInt(cursor.getColumnIndex(DataGroupTable.dataType.name));
                if (dataType == 3 || dataType == 11) {
                    contains = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && contains
                && SmsDefaultUtil.isAnotherSmsDefault(context)) {
            showMessage(124);
        } else {
            startRestoreStartup();
        }
    }
    
    /**
     * Marks the history row of uid with SENT 1 and USE_INDEXSERVER 2, then launches the restore
     * screen with the PC paths and uid and finishes itself right after.
     */
    private void startRestoreStartup(){
    	
		SQLiteDatabase db = database.getReadableDatabase();
		ContentValues value = new ContentValues();
		value.put(BackupJobWithAccount.SENT.name, 1);
		value.put(BackupJobWithAccount.USE_INDEXSERVER.name, 2);
		db.update("t_history", value, BackupJobWithAccount.UID.name + " = ?", new String[]{uid});
    
		
		Intent intent = new Intent(context, RestoreStartupActivity.class);
		intent.putExtra("pc_connection", true);
		intent.putExtra("pc_app_path", pcAppPath);
		intent.putExtra("pc_media_path", pcMediaPath);
		intent.putExtra("jp.co.milarix.backup.ApkRestoreActivity_uid", uid);
		startActivityForResult(intent, 11);
		finish();
    }
  
	

	/**
	 * Request 6 returns from the default-SMS request made in onPositiveResult; request 5 returns
	 * from the confirm screen started by AppDataRestoreTask.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        case 6:
	            if (SmsDefaultUtil.isThisAppSmsDefault(context)) {
	                startRestoreStartup();
	            } else {
	            	finish();
	            }
	            break;
	        case 5:
	            if (resultCode == RESULT_OK) {
	                SQLiteDatabase db = database.getWritableDatabase();
	                // The chosen pattern, 0 when the extra is missing, is written before the
	                // selection is checked again.
	                RestorePatternWriter.updateFlag(data.getIntExtra("restore_pattern", 0), db);
	                checkAndStartRestore();
	            } else {
	                finish();
	            }
	            break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Walks t_history newest first and takes the first row whose column 5, cut at the first colon,
     * equals the backup name, e.g. foo:abc matches foo; with no match the target is returned
     * unchanged.
     */
    private RestoreTarget applyHistory(RestoreTarget target) {
        String backupName = BackupUtils.getBackupName(target.file);
        String orderby = BackupJobWithAccount.START_DATETIME.name + " DESC";
        Cursor cursor = database.getReadableDatabase().query("t_history", null, null, null, null, null, orderby);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The columns are read by position from an all-columns query, so they follow
                    // the table's column order.
                    String[] nameArray = cursor.getString(5).split(":");
                    if (backupName.equals(nameArray[0])) {
                        target.uid = cursor.getString(1);
                        target.restorePattern = cursor.getInt(2);
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return target;
    }
    
	/**
	 * Both dialogs are not cancelable and offer only a positive button, so onPositiveResult is
	 * their only exit.
	 */
	@Override
	protected DialogParams createDialogParams(int dialogId, Bundle dialogParams) {
	    switch (dialogId) {
	        case 124:
	            DialogParams sp = new DialogParams();
	            sp.setTitleResId(R.string.title_caution);
	            sp.setMessageResId(R.string.description_change_default_sms_app);
	            sp.setCancelable(false);
	            sp.setPositiveButtonResId(R.string.button_close);
	            return sp;
	        case 28:
	            DialogParams d = new DialogParams();
	            d.setTitleResId(R.string.title_error);
	            d.setCancelable(false);
	            // The file name comes from the bundle built in saveZipEncoding.
	            d.setMessage(getString(R.string.message_broken_backup_file, dialogParams.getString("extra_file_name")));
	            d.setPositiveButtonResId(android.R.string.ok);
	            return d;
	    }
	    return super.createDialogParams(dialogId, dialogParams);
	}
	
    @Override
    public void onPositiveResult(int dialogId) {
        switch (dialogId) {
            case 124:
                SmsDefaultUtil.requestSmsDefault(this, 6);
                break;
           case 28:
        	    finish();
                break;
        }
    }

    /**
     * Neither dialog has a negative button, so nothing is handled here.
     */
    @Override
    public void onNegativeResult(int dialogId) {
    }
    
	/**
	 * All state goes into one nested bundle under a key built from the class name, matched by
	 * onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Bundle bundle = new Bundle();
	    bundle.putParcelable("backupMetadata", backupMetadata);
	    bundle.putString("initialSelectedUid", initialSelectedUid);
	    bundle.putBoolean("isRestoreAppData", restoreAppData);
	    bundle.putBoolean("isRestoreUserAppData", restoreUserAppData);
	    bundle.putString("pcAppPath", pcAppPath);
	    bundle.putString("pcFileUid", pcFileUid);
	    bundle.putString("pcMediaPath", pcMediaPath);
	    bundle.putString("uid", uid);
	    outState.putBundle(getClass().getName() + ".myState", bundle);
	}
	
	/**
	 * Restored values replace the ones onCreate read from the intent; a missing nested bundle
	 * leaves the fields as they are.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Bundle bundle = savedInstanceState.getBundle(getClass().getName() + ".myState");
	    if (bundle != null) {
		    backupMetadata = bundle.getParcelable("backupMetadata");
		    initialSelectedUid = bundle.getString("initialSelectedUid");
		    restoreAppData = bundle.getBoolean("isRestoreAppData");
		    restoreUserAppData = bundle.getBoolean("isRestoreUserAppData");
		    pcAppPath = bundle.getString("pcAppPath");
		    pcFileUid = bundle.getString("pcFileUid");
		    pcMediaPath = bundle.getString("pcMediaPath");
		    uid = bundle.getString("uid");
	    }
	}
	
}
