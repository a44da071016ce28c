/*
 * Shows the confirmation screen for one stored backup set, loaded from the internal database by
 * the "backup_id" extra, and lets the user confirm the run. onCreate finds the views and calls
 * loadBackupSet. loadBackupSet first calls loadBackup to read the set's storage type, backup type,
 * schedule flag and index-server flag. It then reads each data group, posting one MyEntry row per
 * group to the list through the handler and summing an estimated size. The start button checks
 * that size, free space and network state, then writes the chosen file name back to t_backup and
 * finishes with RESULT_OK. The caller does the actual backup.
 */
package jp.co.milarix.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.style.DrawStyleUtil;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Pair;
import jp.co.milarix.util.Util;

public class BackupConfirmActivity extends AbstractActivity {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog. Each id maps to exactly one
     * case there, and any other id throws.
     */
    private static final int DIALOG_RESTORE_SIZE_OVER = 4;

    private static final int DIALOG_NOT_CONNECTED = 3;

	private static final int DIALOG_CONFIRM_BACKUP = 2;
    
    private static final int DIALOG_FILENAME = 1;
    private static final int DIALOG_OVER_SIZE = 5;

    private static final int DIALOG_NO_SDCARD = 6;

    private static final int DIALOG_NOT_CONNECTED_WIFI = 7;
    
    private static final String TAG = BackupConfirmActivity.class.getSimpleName();

    /**
     * Row id of the t_backup record shown here. It also keys every child-table query and the
     * file-name update.
     */
    private Long mBackupId = null;

    /**
     * All reads and writes on this screen go through the "internal" helper instance.
     */
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");
    
    private ListView mLstList;
    
    private Button mBtnStartBackup;
    private Button mBtnCancelBackup;
    
    private MyEntryAdapter mAdapter;
    private MyHandler mHandler;
    
    private TextView mTxtFileName;
    private TextView mTxtDefault;
    
    private CheckBox mChkDefault;
    
    /**
     * Estimated total size summed by loadBackupSet. It stays 0 if loading failed before the sum
     * was stored, and validate and validateForSchedule compare it against limits.
     */
    private long mBackupSize;

	/**
	 * 1 marks a scheduled backup set. That changes the start button into a settle button, hides
	 * the default option, and skips the service-state checks in onResume and onReceiveService.
	 */
	private int mScheduleFlag;

	/**
	 * Only bit 0 is read. When it is set, validate requires a network connection whatever the
	 * storage type, so 3 and 1 both require a network.
	 */
	private int mUseIndexServer;
	
	/**
	 * 1 means every row of a set is counted. Any other value counts only rows whose selected flag
	 * is 1. It also picks the header title and the Wi-Fi rule in validate.
	 */
	private int mBackupType;
	
	/**
	 * Storage type code from t_backup. Types 4, 5 and 7 are treated as network destinations in
	 * validate, and the code also picks the directories used for file checks and free space.
	 */
	private int mBackupStorageType;
	
	private CountSizeHelper mCountSizeHelper;
	
	private ResourceHelper mResourceHelper;

    /**
     * Views must be found and listeners attached before loadBackupSet runs, because loadBackup
     * writes into those views. A missing extras bundle stops the activity with a RuntimeException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCountSizeHelper = new CountSizeHelper(this);
        mResourceHelper = new ResourceHelper(this);
        
        setContentView(R.layout.backup_confirm);

        // 引数取得
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }

        mBackupId = extras.getLong("backup_id");
        if(mBackupId == null) {
            throw new RuntimeException("backup id is null.");
        }

        mLstList = (ListView) findViewById(R.id.list);
        mAdapter = new MyEntryAdapter(this, getLayoutInflater());
        mLstList.setAdapter(mAdapter);

        mHandler = new MyHandler();

        mTxtFileName = (TextView) findViewById(R.id.txtFileName);
        mTxtFileName.setOnClickListener(mOnClickListener);
        mTxtFileName.setTextColor(mStyle.linkColor);

        mBtnStartBackup = (Button) findViewById(R.id.btnStartBackup);
        mBtnStartBackup.setOnClickListener(mOnClickListener);

        mBtnCancelBackup = (Button) findViewById(R.id.btnCancelBackup);
        mBtnCancelBackup.setOnClickListener(mOnClickListener);

        mTxtDefault = (TextView) findViewById(R.id.txtDefault);
        mChkDefault = (CheckBox) findViewById(R.id.chkDefault);

        // Runs synchronously on the main thread. Its list rows arrive later through mHandler, so
        // the adapter is still empty when this call returns.
        loadBackupSet();
    }

    /**
     * For manual backups the start button is disabled while a backup or restore service is
     * running. Scheduled sets keep it enabled because they only save settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean startEnabled = true;
        if (mScheduleFlag == 0) {
            if (Util.isServiceRunning(this, BackupService.class)
                    || Util.isServiceRunning(this, RestoreService.class)) {
                startEnabled = false;
            }
        }
        mBtnStartBackup.setEnabled(startEnabled);
    }

    /**
     * Builds each managed dialog on first use. Android reuses the built instance on later
     * showDialog calls with the same id, so anything computed here reflects the moment of first
     * creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog ret;
        switch (id) {
	        case DIALOG_FILENAME:
	            // The field is pre-filled only when this dialog is first built. On later shows,
	            // including each retry after a rejected name, it keeps whatever text was last
	            // typed.
	            View view = getLayoutInflater().inflate(R.layout.backup_confirm_file_dialog, null);
	            view.setBackgroundColor(DrawStyleUtil.getCurrentStyle(this).backgroundColor);
	            final EditText et = (EditText) view.findViewById(R.id.edtFileName);
	            et.setText(mTxtFileName.getText().toString());
	            ret = new AlertDialog.Builder(this)
	                    .setIcon(android.R.drawable.ic_dialog_info)
	                    .setTitle(getString(R.string.title_input_filename))
	                    .setView(view)
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // 文字チェック
	                            final String fileName = et.getText().toString();
	                            // Each rejection below shows an error dialog whose OK reopens this
	                            // input dialog, and then returns. The label keeps its previous
	                            // name until a name passes every check. An empty string passes
	                            // this check and the symbol check.
	                            if (fileName.length() > 0 && fileName.charAt(0) == '.') {
	                                new AlertDialog.Builder(BackupConfirmActivity.this)
	                                .setTitle(R.string.message_can_not_use_char_title)
	                                .setMessage(getString(R.string.message_can_not_use_char_head, "."))
	                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        showDialog(DIALOG_FILENAME);
	                                    }
	                                })
	                                .create()
	                                .show();
	                                return;
	                            }
	                            // ファイル名に使ってはいけない文字チェック
	                            char[] ignoreSymbols = new char[] {':', ';', '/', '\\', '|', ',', '*', '?', '"', '<', '>', '¥', '￥', '@', '^'};
	                            char[] inputs = fileName.toCharArray();
	                            for (char symbol : ignoreSymbols) {
	                                for (char input : inputs) {
	                                    if (symbol == input) {
	                                        new AlertDialog.Builder(BackupConfirmActivity.this)
	                                        .setTitle(R.string.message_can_not_use_char_title)
	                                        .setMessage(getString(R.string.message_can_not_use_char_contain, symbol))
	                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                                            @Override
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                showDialog(DIALOG_FILENAME);
	                                            }
	                                        })
	                                        .create()
	                                        .show();
	                                        return;
	                                    }
	                                }
	                            }
	                            
	                            // 同一ファイル名が無いことをチェック
	                            File localAppFile = AppUtil.getLocalAppFile(mBackupStorageType, fileName);
	                            File localMediaFile = AppUtil.getLocalMediaFile(mBackupStorageType, fileName);
	                            // Rejects a name if either the app file or the media file of that
	                            // name already exists under the current storage type.
	                            if(localAppFile.exists() || localMediaFile.exists()) {
	                                new AlertDialog.Builder(BackupConfirmActivity.this)
	                                .setTitle(R.string.message_already_exists_file_title)
	                                .setMessage(getString(R.string.message_already_exists_file_message, fileName))
	                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        showDialog(DIALOG_FILENAME);
	                                    }
	                                })
	                                .create()
	                                .show();
	                                return;
	                            }
	                            
	                            // 実際にファイルを作成できるかで、ファイル名の妥当性を確認する
	                            File[] files = new File[] { localAppFile, localMediaFile };
	                            // Probes the name by really creating each file and then deleting
	                            // it. If the first probe returns false, the second is skipped. An
	                            // IOException (such as an invalid path) ends the loop and also
	                            // marks the name unusable.
	                            boolean available = true;
	                            try {
	                                for(File file : files) {
	                                    if(available) {
	                                        try {
    	                                        available = file.createNewFile();
	                                        } finally {
	                                            // Deletes in finally, so a probe file is removed
	                                            // even when createNewFile throws.
	                                            file.delete();
	                                        }
	                                    }
	                                }
	                            } catch (IOException ex) {
	                                // Logs the rejected name before the error dialog is shown
	                                // below.
	                                Log.e(TAG, "invalid file name - " + fileName, ex);
	                                available = false;
	                            }
	                            
	                            if(!available) {
	                                new AlertDialog.Builder(BackupConfirmActivity.this)
	                                .setTitle(R.string.title_input_filename)
	                                .setMessage(getString(R.string.message_invalid_file_name, fileName))
	                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        showDialog(DIALOG_FILENAME);
	                                    }
	                                })
	                                .create()
	                                .show();
	                                return;
	                            }
	                            
	                            // 入力された文字列を設定する
	                            Spannable.Factory factory = Spannable.Factory.getInstance();
	                            // Stores the accepted name underlined in the link colour, matching
	                            // how loadBackup shows the default name. updateBackupFileName
	                            // later reads it back from this label.
	                            Spannable spannable =
	                                factory.newSpannable(fileName);
	                            UnderlineSpan span = new UnderlineSpan();
	                            spannable.setSpan(span, 0, fileName.length(), spannable.getSpanFlags(span));
	                            mTxtFileName.setText(spannable, TextView.BufferType.SPANNABLE);
	                            mTxtFileName.setTextColor(mStyle.linkColor);
	        
	                        }
	                    })
	                    .setNegativeButton(getString(R.string.button_cancel), null)
	                    .create();
	            break;
	
	        // Final confirmation for manual backups. The file name is saved first, and the default
	        // preference and RESULT_OK follow only if that save returned 0.
	        case DIALOG_CONFIRM_BACKUP:
	            ret = new AlertDialog.Builder(BackupConfirmActivity.this)
	                    .setIcon(android.R.drawable.ic_dialog_info)
	                    .setTitle(getString(R.string.title_confirm))
	                    .setMessage(getString(R.string.message_starts_backup))
	                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, final int which) {
	                            int ret = updateBackupFileName();
	                            if (ret == 0) {
	                                Log.d(TAG, "バックアップ開始");
	                                
	                                // 既定に指定する
	                                if (mChkDefault.isChecked()) {
	                                    // Records this set's id under "default_settings" only when
	                                    // the box is checked. Unchecking it does not clear an
	                                    // earlier default.
	                                    SharedPreferences pref = Util.getPref(BackupConfirmActivity.this);
	                                    SharedPreferences.Editor edit = pref.edit();
	                                    edit.putLong("default_settings", mBackupId);
	                                    edit.commit();
	                                }

	                                setResult(RESULT_OK);
	                                finish();
	                            } else {
	                                // On a failed save the activity stays open so the user can try
	                                // again.
	                                Toast.makeText(BackupConfirmActivity.this,
	                                        getString(R.string.message_failed_to_save_filename),
	                                        Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    })
	                    .setNegativeButton(getString(R.string.button_cancel), null)
	                    .create();
	            break;
	
	        case DIALOG_NOT_CONNECTED:
	            ret = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.title_error)
	            .setMessage(R.string.message_network_not_connected)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            }).create();
	            break;
	
	        // Shown by both validate methods when the estimated size reaches Integer.MAX_VALUE.
	        case DIALOG_RESTORE_SIZE_OVER:
	            ret = new AlertDialog.Builder(this)
	            .setTitle(getString(R.string.title_backup_size_over))
	            .setMessage(R.string.message_restore_size_over)
	            .setPositiveButton(android.R.string.ok, null)
	            .create();
	            break;
	
	        // Fills the message with the second and then the first value from getMediaSize, read
	        // when this dialog is first built.
	        case DIALOG_OVER_SIZE:
	            File file = AppUtil.getRootDirectoryOf(mBackupStorageType);
	            Pair<Long, Long> size = IOUtil.getMediaSize(file);
	            ret = new AlertDialog.Builder(BackupConfirmActivity.this)
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setTitle(getString(R.string.title_confirm))
	                .setMessage(getString(R.string.message_sdcard_over_size, 
	                        AppUtil.formatFileSize(size.second), AppUtil.formatFileSize(size.first)))
	                .setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
	                    @Override
                        public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	                .create();
	            break;

            // Shown when the free-space figure for the storage root is 0.
            case DIALOG_NO_SDCARD:
                ret = new AlertDialog.Builder(BackupConfirmActivity.this)
                    .setMessage(R.string.message_no_storage_type)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
                break;
                
            // Shown when a full backup that includes media must go to a network destination
            // without Wi-Fi.
            case DIALOG_NOT_CONNECTED_WIFI:
                ret = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_error)
                .setMessage(R.string.message_not_connected_to_wifi)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                break;
	
	        // Any id without a case here is a programming error and throws.
	        default:
	            throw new RuntimeException("id is not found. [" + id + "]");
        }

        return ret;
    }
    
    /**
     * One row of the confirmation list. backupEntryType is a group code: 2 for standard app data,
     * 64 for user app data, and 8, 16 and 32 for image, audio and video. resultError is non-zero
     * when the count could not be obtained.
     */
    private class MyEntry {
        public String displayName;
        public boolean isSelected;
        public int count;
        public int backupEntryType;
        public int resultError;
    }

    // 以下、内部で使用するメソッド・クラス類

    class MyEntryAdapter extends ArrayAdapter<MyEntry> {
        /**
         * Inflates its own row layout in getView, so the text id passed to the superclass is not
         * used to draw rows.
         */
        private LayoutInflater mInflater;

        public MyEntryAdapter(Context context, LayoutInflater inflater) {
            super(context, android.R.id.text1);
            mInflater = inflater;
        }

        /**
         * Reuses a recycled row when one is given. Each field is set on every call, so a recycled
         * row never keeps values from its previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyEntry entry = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.backup_confirm_row, parent, false);
            }

            // 表示名
            CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkSelect);
            chk.setText(entry.displayName);
            chk.setChecked(entry.isSelected);
            // Selection is display only on this screen; the box shows the stored flag.
            chk.setEnabled(false);

            // 件数
            TextView txt = (TextView) convertView.findViewById(R.id.txtOption);
            // A non-zero error flag replaces the count with a could-not-acquire label in the error
            // colour. Otherwise the count is formatted into the row text.
            if (entry.resultError != 0) {
                txt.setText(R.string.label_could_not_acquires);
                txt.setTextColor(mStyle.errorColor);
            } else {
                txt.setText(getString(R.string.format_row_count, entry.count));
                txt.setTextColor(mStyle.textColor);
            }

            return convertView;
        }
    }

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper. Posted entries are added to the adapter in post order.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }
        
        @Override
        public void handleMessage(Message msg) {
            mAdapter.add((MyEntry) msg.obj);
        }
    }

    /**
     * Queues one row for the handler instead of adding it directly. Rows therefore appear in the
     * order the load methods post them.
     */
    private void postEntry(MyEntry entry) {
        Message msg = mHandler.obtainMessage();
        msg.obj = entry;
        mHandler.sendMessage(msg);
    }

    /**
     * Aggregates all groups into one size. If any step throws, including a missing t_backup row,
     * the rest is skipped, a toast is shown, and mBackupSize keeps its previous value.
     */
    private void loadBackupSet() {
        try {
            SQLiteDatabase dbBackup = mDbHelper.getReadableDatabase();
            
            // Must run first: it sets mBackupType and mBackupStorageType, which the group loaders
            // and the later checks read.
            loadBackup(dbBackup);

            long totalSize = 0;
            totalSize += loadStandartAppData(dbBackup, mBackupType);
            totalSize += loadUserAppData(dbBackup, mBackupType);

            totalSize += loadImage(dbBackup, mBackupType);
            totalSize += loadAudio(dbBackup, mBackupType);
            totalSize += loadVideo(dbBackup, mBackupType);
            
            // バックアップサイズの設定
            TextView txtBackupSize = (TextView) findViewById(R.id.txtBackupSize);
            txtBackupSize.setText(AppUtil.formatFileSize(totalSize));
            mBackupSize = totalSize;
        } catch (Exception ex) {
            // Only the exception text is logged, not the stack trace.
            Toast.makeText(this, getString(R.string.message_failed_to_load_backup_settings),
                    Toast.LENGTH_LONG).show();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * バックアップセット読み込み<br/>
     * 画面表示更新
     *
     * @param dbBackup
     */
    private void loadBackup(SQLiteDatabase dbBackup) {
        Cursor cBackup = null;
        try {
            // Projection order fixes the cursor indices used below: 1 storage type, 2 backup type,
            // 3 schedule flag, 4 index-server flag.
            cBackup = dbBackup.query(
                    "t_backup",
                        new String[] { 
                            BackupColumns._ID.name,
                            BackupColumns.STORAGE_TYPE.name,
                            BackupColumns.BAKCKUP_TYPE.name,
                            BackupColumns.SCHEDULE_FLAG.name,
                            BackupColumns.USE_INDEX_SERVER.name
                        },
                        BackupColumns._ID.name +" = ?" , 
                        new String[] { Long.toString(mBackupId)}, 
                        null, 
                        null, 
                        null
                    );

            if (cBackup.moveToFirst()) {
                // ストレージタイプ名設定
                TextView txtStorationName = (TextView) findViewById(R.id.txtStorageTypeName);
                txtStorationName.setText(mResourceHelper.getStorageTypeName(cBackup.getInt(1)));
                mBackupStorageType = cBackup.getInt(1);
                // Creates the backup data directory for this storage type before any name is
                // entered, so the file probes in the name dialog have a parent directory.
                AppUtil.getBackupDataDirectoryOf(mBackupStorageType).mkdirs();
                mBackupType = cBackup.getInt(2);
                mScheduleFlag = cBackup.getInt(3);
				mUseIndexServer = cBackup.getInt(4);

                // バックアップタイプ名設定
                TextView txtBackupType = (TextView) findViewById(R.id.txtBackupTypeName);
                txtBackupType.setText(mResourceHelper.getBackupTypeShortName(mBackupType));

                // バックアップファイル名設定
                if (mScheduleFlag == 1) {
                    // In schedule mode the label shows the schedule word, and that text is what
                    // updateBackupFileName later stores as the file name.
                    mBtnStartBackup.setText(R.string.button_settle);
                    mTxtDefault.setVisibility(View.GONE);
                    mChkDefault.setVisibility(View.GONE);
                    mTxtFileName.setText(R.string.word_schedule);
                } else {
                    // The default name is the current local time as 14 digits, year first.
                    Spannable.Factory factory = Spannable.Factory.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String text = sdf.format(new Date());
                    Spannable spannable = factory.newSpannable(
                            text);
                    UnderlineSpan span = new UnderlineSpan();
                    spannable.setSpan(span, 0, text.length(), spannable.getSpanFlags(span));
                    mTxtFileName.setText(spannable,
                            TextView.BufferType.SPANNABLE);
                }

                {
                    int stringId;
                    // Type 1 gets the full-backup word in the header; any other value gets the
                    // select word.
                    if (mBackupType == 1) {
                        stringId = R.string.word_full;
                    } else {
                        stringId = R.string.word_select;
                    }
                    setHeaderTitle(getString(stringId) + getString(R.string.title_backup_confirm));
                }
            } else {
                // A missing row escapes to loadBackupSet's catch, which shows the load-failure
                // toast.
                throw new RuntimeException("backup info not found. [" + mBackupId + "]");
            }
        } finally {
            if (cBackup != null) {
                cBackup.close();
            }
        }
    }

    /**
     * Posts one row per standard-data record from the cursor, which yields every record for a full
     * backup or only selected records otherwise. It returns the summed estimate.
     */
    private long loadStandartAppData(SQLiteDatabase db, int backupType) {
        Cursor cStandartAppData = null;
        long totalSize = 0;
        try {		
            cStandartAppData = getStandartAppDataCursor(db, backupType);
            boolean eof =  cStandartAppData.moveToFirst();
            while (eof) {
            	cStandartAppData.getInt(1);

            	MyEntry entry = new MyEntry();
                entry.isSelected = (cStandartAppData.getInt(2) == 1);
                entry.displayName = cStandartAppData.getString(3);
                entry.count = cStandartAppData.getInt(4);
                entry.resultError = cStandartAppData.getInt(5);
                entry.backupEntryType = 2;
                postEntry(entry);

                // The estimate comes from the helper using the record's data type (column 1) and
                // count (column 4).
                totalSize += mCountSizeHelper.calculateSystemAppDataSize(cStandartAppData.getInt(1), cStandartAppData.getInt(4));
                
                eof = cStandartAppData.moveToNext();
            }
        } finally {
            if (cStandartAppData != null) {
                cStandartAppData.close();
            }
        }
        return totalSize;
    }

    /**
     * Same loop as for standard data, but rows are typed 64 and the size is computed inline.
     */
    private long loadUserAppData(SQLiteDatabase db, int backupType) {
        Cursor cUserAppData = null;
        long totalSize = 0;
        try {
            cUserAppData = getUserAppDataCursor(db, backupType);
            boolean eof = cUserAppData.moveToFirst();
            while (eof) {

                MyEntry entry = new MyEntry();
                entry.isSelected = (cUserAppData.getInt(2) == 1);
                entry.displayName = cUserAppData.getString(3);
                entry.count = cUserAppData.getInt(4);
                entry.resultError = cUserAppData.getInt(5);
                entry.backupEntryType = 64;
                postEntry(entry);
                
                // Column 6 is the literal 128 in the projection, so each item counts as 128 bytes:
                // a count of 10 adds 1280. The product is int arithmetic before it is widened into
                // the long total.
                totalSize += entry.count * cUserAppData.getInt(6);

                eof = cUserAppData.moveToNext();
            }
        } finally {
            if(cUserAppData != null) {
                cUserAppData.close();
            }
        }
        return totalSize;
    }

    /**
     * Returns every standard-data row of this set for a full backup, otherwise only rows with
     * selected flag 1. The caller must close the cursor.
     */
    private Cursor getStandartAppDataCursor(SQLiteDatabase dbBackup, int backupType) {
        Cursor cStandartAppData;
        if (backupType == 1) {
            cStandartAppData = dbBackup.query(
                    "t_backup_standard_app_data",
                    new String[] { 
                        BackupStandardAppDataColumns._ID.name,
                        BackupStandardAppDataColumns.DATA_TYPE.name,
                        BackupStandardAppDataColumns.SELECTED_FLAG.name,
                        BackupStandardAppDataColumns.DISPLAY_NAME.name,
                        BackupStandardAppDataColumns.COUNT.name,
                        BackupStandardAppDataColumns.RESULT_FLAG.name
                    }, 
                    BackupStandardAppDataColumns.BACKUP_ID.name + " = ? " , 
                    new String[] { Long.toString(mBackupId)}, 
                    null, 
                    null, 
                    null);
        } else {
            cStandartAppData = dbBackup.query(
                    "t_backup_standard_app_data",
                    new String[] { 
                        BackupStandardAppDataColumns._ID.name,
                        BackupStandardAppDataColumns.DATA_TYPE.name,
                        BackupStandardAppDataColumns.SELECTED_FLAG.name,
                        BackupStandardAppDataColumns.DISPLAY_NAME.name,
                        BackupStandardAppDataColumns.COUNT.name,
                        BackupStandardAppDataColumns.RESULT_FLAG.name
                    }, 
                    BackupStandardAppDataColumns.BACKUP_ID.name + " = ? AND "+ 
                        BackupStandardAppDataColumns.SELECTED_FLAG.name + " = ?" , 
                    new String[] { Long.toString(mBackupId), Integer.toString(1)}, 
                    null, 
                    null, 
                    null);
        }
        return cStandartAppData;
    }

    /**
     * Mirrors the standard-data query on the user-data table, adding the constant 128 as the
     * seventh column.
     */
    private Cursor getUserAppDataCursor(SQLiteDatabase dbBackup, int backupType) {
        Cursor cUserAppData;
        if (backupType == 1) {
            cUserAppData = dbBackup.query(
                "t_backup_user_app_data",
                new String[] { 
                    BackupUserAppDataColumns._ID.name,
                    BackupUserAppDataColumns.PACKAGE_NAME.name,
                    BackupUserAppDataColumns.SELECTED_FLAG.name,
                    BackupUserAppDataColumns.DISPLAY_NAME.name,
                    BackupUserAppDataColumns.COUNT.name,
                    BackupUserAppDataColumns.RESULT_FLAG.name,
                    "128"
                }, 
                BackupUserAppDataColumns.BACKUP_ID.name + " = ? " , 
                new String[] { Long.toString(mBackupId)}, 
                null, 
                null, 
                null);
        } else {
            cUserAppData = dbBackup.query(
                "t_backup_user_app_data",
                new String[] { 
                    BackupUserAppDataColumns._ID.name,
                    BackupUserAppDataColumns.PACKAGE_NAME.name,
                    BackupUserAppDataColumns.SELECTED_FLAG.name,
                    BackupUserAppDataColumns.DISPLAY_NAME.name,
                    BackupUserAppDataColumns.COUNT.name,
                    BackupUserAppDataColumns.RESULT_FLAG.name,
                    "128"
                }, 
                BackupUserAppDataColumns.BACKUP_ID.name + " = ? AND "+
                    BackupUserAppDataColumns.SELECTED_FLAG.name + " = ?" , 
                new String[] { Long.toString(mBackupId), Integer.toString(1)}, 
                null, 
                null, 
                null);
        }
        return cUserAppData;
    }

    /**
     * Skips the row entirely when the helper reports zero images. Otherwise one always-selected
     * row is posted and the helper's size is returned.
     */
    private long loadImage(SQLiteDatabase dbBackup, int backupType) {
        CountSizeHelper.CountSizeDto dto = mCountSizeHelper.getImageCountSize(
        		mBackupId, backupType);
        if (dto.count == 0) {
        	return 0;
        }
        
        MyEntry entry = new MyEntry();
        entry.displayName = getResources().getString(R.string.label_image_data);
        entry.count = dto.count;
        entry.isSelected = true;
        entry.backupEntryType = 8;
        postEntry(entry);
        
        return dto.size;
    }

    /**
     * Same pattern as loadImage for audio, typed 16.
     */
    private long loadAudio(SQLiteDatabase dbBackup, int backupType) {
        CountSizeHelper.CountSizeDto dto = mCountSizeHelper.getAudioCountSize(
        		mBackupId, backupType);
        if (dto.count == 0) {
        	return 0;
        }
        
        MyEntry entry = new MyEntry();
        entry.displayName = getResources().getString(R.string.label_audio_data);
        entry.count = dto.count;
        entry.isSelected = true;
        entry.backupEntryType = 16;
        postEntry(entry);
        
        return dto.size;
    }

    /**
     * Same pattern as loadImage for video, typed 32.
     */
    private long loadVideo(SQLiteDatabase dbBackup, int backupType) {
        CountSizeHelper.CountSizeDto dto = mCountSizeHelper.getVideoCountSize(
        		mBackupId, backupType);
        if (dto.count == 0) {
        	return 0;
        }
        
        MyEntry entry = new MyEntry();
        entry.displayName = getResources().getString(R.string.label_video_data);
        entry.count = dto.count;
        entry.isSelected = true;
        entry.backupEntryType = 32;
        postEntry(entry);
        
        return dto.size;
    }

    /**
     * バックアップファイル名更新
     *
     * @return 1: 保存に失敗した 0：保存した
     */
    private int updateBackupFileName() {
        // 保存に失敗した
        int res = 1;
        // Writes the label text into t_backup.FILE_NAME inside a transaction. res becomes 0 only
        // after exactly one row changed. Any other count throws inside the try, is logged, and
        // leaves res at 1. endTransaction then rolls back because success was never marked.
        SQLiteDatabase dbOutput = null;
        try {
            dbOutput = mDbHelper.getWritableDatabase();
            dbOutput.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(BackupColumns.FILE_NAME.name, mTxtFileName.getText().toString());
            // The id is joined directly into the where clause rather than bound as an argument.
            if (dbOutput.update("t_backup", cv,
                    BackupColumns._ID.name + " = " + mBackupId, null) == 1) {
                dbOutput.setTransactionSuccessful();
            } else {
                throw new RuntimeException("failure updating backup.");
            }
            // 保存した
            res = 0;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            if (dbOutput != null) {
                // Commits or rolls back depending on whether setTransactionSuccessful ran. It is
                // skipped only when opening the database itself failed.
                dbOutput.endTransaction();
            }
        }

        return res;
    }

    /**
     * Writes the entry's selection into selected_flag on the table chosen by backupEntryType. The
     * where clause is null, so every row of that table is set, not just rows of this backup.
     */
    private void updateSelection(MyEntry entry) {
        final int type = entry.backupEntryType;
        int selected = (entry.isSelected ? 1 : 0);

        ContentValues values = new ContentValues();
        // Selection is stored as 1 or 0.
        values.put("selected_flag", selected);
        
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            switch (type) {
            case 4:
                db.update("t_backup_user_application",
                        values,
                        null, null);
                break;
            case 2:
                db.update("t_backup_standard_app_data",
                        values,
                        null, null);
                break;
            case 8:
                db.update("t_backup_image",
                        values,
                        null, null);
                break;
            case 16:
                db.update("t_backup_audio",
                        values,
                        null, null);
                break;
            case 32:
                db.update("t_backup_video",
                        values,
                        null, null);
                break;
            default:
                // A type with no case throws inside the transaction, so endTransaction rolls back
                // without changes.
                throw new RuntimeException("unknown backup entry type: " + type);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shared by the file-name label and both buttons; any other view id throws.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.txtFileName:
                showDialog(DIALOG_FILENAME);
                break;
            case R.id.btnStartBackup:
                // Scheduled sets skip the confirmation dialog and the storage and network checks.
                // They only pass the size check, save the label text and finish. The save result
                // is not checked on this path.
                if (mScheduleFlag == 1) {
                    if (validateForSchedule()) {
                        updateBackupFileName();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Manual backups confirm through DIALOG_CONFIRM_BACKUP only after every check
                    // in validate passes.
                    if (validate()) {
                        showDialog(DIALOG_CONFIRM_BACKUP);
                    }
                }
                break;
            case R.id.btnCancelBackup:
                {
                    finish();
                }
                break;
            default:
                throw new RuntimeException("id is not found. [" + id + "]");
            }
        }
    };

    /**
     * バックアップ前チェック(サイズ・空き容量・ネットワーク接続状態)
     */
    private boolean validate() {
        // Checks run in a fixed order, and the first failure shows its dialog and returns false.
        // The order is size cap, then no storage, then not enough space, then Wi-Fi, then network.
        if (mBackupSize >= Integer.MAX_VALUE) {
            showDialog(DIALOG_RESTORE_SIZE_OVER);
            return false;
        }
        
        File file = AppUtil.getRootDirectoryOf(mBackupStorageType);
        Pair<Long, Long> size = IOUtil.getMediaSize(file);
        
        // The second value of getMediaSize is treated as usable space, and 0 is taken to mean no
        // storage is present.
        if (size.second == 0) {
            showDialog(DIALOG_NO_SDCARD);
            return false;
        }
        // Equal sizes also fail: a 100-byte backup with exactly 100 bytes free is rejected.
        if (mBackupSize >= size.second) {
            showDialog(DIALOG_OVER_SIZE);
            return false;
        }
        
        // Only network storage types reach this block. It scans the list rows, which are already
        // filled by the time a click arrives, and stops at the first image, audio or video row.
        switch(mBackupStorageType) {
        case 4:
        case 5:
        case 7:
            boolean isExistMediaItem = false;
            for (int i=0; i<mAdapter.getCount(); i++) {
                MyEntry entry = mAdapter.getItem(i);
                switch(entry.backupEntryType) {
                case 8:
                case 16:
                case 32:
                    isExistMediaItem = true;
                    break;
                }
                if(isExistMediaItem) {
                    break;
                }
            }
            // Only a full backup that has media and no Wi-Fi is blocked here; a select backup with
            // media may go over any connection.
            if (mBackupType == 1
                    && (!Util.isConnectedToWifi(this) && isExistMediaItem)) {
                showDialog(DIALOG_NOT_CONNECTED_WIFI);
                return false;
            }
        }
        
        // Network storage types, or bit 0 of the index-server flag, require some network
        // connection.
        if (mBackupStorageType == 4
                || mBackupStorageType == 5
                || mBackupStorageType == 7
                || (mUseIndexServer&1) == 1) {
            if (!Util.isNetworkConnected(this)) {
                showDialog(DIALOG_NOT_CONNECTED);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * バックアップサイズチェック(予約バックアップ時)
     */
    private boolean validateForSchedule() {
        // Scheduled sets apply only the size cap; space and connectivity are not checked here.
        if (mBackupSize >= Integer.MAX_VALUE) {
            showDialog(DIALOG_RESTORE_SIZE_OVER);
            return false;
        }

        return true;
    }

    /**
     * Mirrors onResume for service state broadcasts: state 1 disables the start button and any
     * other state enables it. Scheduled sets ignore these broadcasts.
     */
    @Override
    protected void onReceiveService(Intent intent, Class<? extends Service> serviceClass, int state) {
        if (mScheduleFlag == 1) {
            // スケジュールバックアップの場合：何もしない
            return;
        }
        
        if (state == 1) {
            mBtnStartBackup.setEnabled(false);
        } else {
            mBtnStartBackup.setEnabled(true);
        }
    }
}
