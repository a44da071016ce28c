/*
 * Shows the outcome of one backup run, found by the uid extra, from the t_history and
 * t_history_detail tables of the internal database. onCreate requires extras with a uid, then
 * loadBackupResult calls loadHistory before loadHistoryDetail; the order matters because
 * loadHistory sets mBackupType, which filters the detail query. A failed run shows its message
 * and, unless the normal_backup extra was true, a retry button that opens the backup menu with the
 * backup id. Close and the back key both clear the notification and finish.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.DeviceUtil;
import jp.co.milarix.backup.util.ResourceHelper;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

/**
 * バックアップ結果画面
 */
public class CsBackupResultActivity extends BaseCustomModeActivity {

    private static final String TAG =
        CsBackupResultActivity.class.getSimpleName();

    private TableLayout mTable;
    private ResourceHelper mResourceHelper;

    private Button mBtnClose;

    private Button mBtnRetry;

	/**
	 * 画面表示中のバックアップデータのUID
	 */
    private String mUid;
    /**
     * Set by loadHistory from the history row and read by loadHistoryDetail to build its filter.
     */
    private int mBackupType;

    /**
     * From the normal_backup extra; when true the retry button is never made visible.
     */
    private boolean mIsNormalBackUp;

    private BackupDbOpenHelper mDbHelper =
    	BackupDbOpenHelper.getInstance("internal");

    /**
     * From the backup_id extra, where Bundle.getLong gives 0 if the key is missing; sent to the
     * menu screen on retry.
     */
    private Long mBackupId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs_backup_result);
        mResourceHelper = new ResourceHelper(mContext);

        mBtnClose = (Button)findViewById(R.id.btn_back);
        mBtnClose.setOnClickListener(mOnClickListener);

        mBtnRetry = (Button) findViewById(R.id.btnRetry);
        mBtnRetry.setOnClickListener(mOnClickListener);

        mTable = (TableLayout)findViewById(R.id.lyt_table);

        Bundle extras = getIntent().getExtras();

        // A missing extras bundle or uid throws, ending the screen instead of showing an empty
        // result.
        if (extras == null) {
            throw new RuntimeException("extras is null");
        }

        mUid = extras.getString("uid");
        mBackupId = extras.getLong("backup_id");
        if(mUid == null) {
            throw new RuntimeException ("uid is null.");
        }

        mIsNormalBackUp = extras.getBoolean("normal_backup", false);
        loadBackupResult();
    }

    /**
     * クリックリスナ
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons; any other view id throws.
            int id = v.getId();
            switch (id) {
            case R.id.btn_back:
                clearNotification();

                // Close reports RESULT_OK to the caller.
                CsBackupResultActivity.this.setResult(RESULT_OK);
                CsBackupResultActivity.this.finish();
                break;
            case R.id.btnRetry:
                clearNotification();
                // The menu is started before this screen finishes, so the result screen is not
                // left on the back stack.
                goMenuActivity();

               CsBackupResultActivity.this.finish();
                break;
            default:
                throw new RuntimeException("id is not found. [" + id + "]");
            }
        }
    };

    /**
     * バックアップメニュー画面へ遷移する
     */
    private void goMenuActivity() {
        Intent intent = new Intent(mContext, CsBackupMenuActivity.class);
        // The menu receives the backup id and a retry flag set to true.
        intent.putExtra("retry_backup_id", mBackupId);
        intent.putExtra("retry_flg", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key clears the notification and finishes without setting a result, unlike the
        // close button, and returns false instead of passing the key on.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            clearNotification();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * UIへデータを流し込む。
     */
    private void loadBackupResult() {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Must run before loadHistoryDetail, which depends on mBackupType set here.
        loadHistory(db, mUid);
        loadHistoryDetail(db, mUid);
    }

    /**
     * 履歴を読み込む
     * @param db データベース
     * @param uid 履歴のUID
     */
    private void loadHistory(SQLiteDatabase db, String uid) {

        Cursor cursor = null;

        try {

            // Column indexes used below: 1 storage type, 2 backup type, 3 file name, 4 file size,
            // 5 start time, 6 elapsed time, 7 result flag, 8 result message; only the first
            // matching row is read.
            cursor = db.query("t_history", new String[] {
                    HistoryColumns._ID.name,
                    HistoryColumns.STORAGE_TYPE.name,
                    HistoryColumns.BACKUP_TYPE.name,
                    HistoryColumns.FILE_NAME.name,
                    HistoryColumns.FILE_SIZE.name,
                    HistoryColumns.START_DATETIME.name,
                    HistoryColumns.ELAPSED_TIME.name,
                    HistoryColumns.RESULT_FLAG.name,
                    HistoryColumns.RESULT_MESSAGE.name
            } , HistoryColumns.UID.name + " = ?",
            new String[] {uid}, null, null ,null);

            // No history row for the uid throws.
            if (!cursor.moveToFirst()) {
                throw new RuntimeException("history info not found. [" + uid + "]");
            }

            // 保存先
            {
                TextView tv = (TextView)findViewById(R.id.txt_storage_type_name);

                tv.setText(mResourceHelper.getStorageTypeName(cursor.getInt(1)));
            }

            // 結果
            if (cursor.getInt(7) == 1) {
                {
                    // Result flag 1 is the failure display: the file name is hidden and the
                    // message shown in the error color; every other flag value takes the success
                    // branch.
                    TextView tv = (TextView)findViewById(R.id.txt_file_name);
                    tv.setVisibility(View.GONE);
                }

                {
                    TextView tv = (TextView)findViewById(R.id.txt_result_message);

                    tv.setText(cursor.getString(8));
                    tv.setTextColor(mStyle.errorColor);
                    tv.setVisibility(View.VISIBLE);

                    if (!mIsNormalBackUp) {
                        // Retry is offered only for a failed run whose extra normal_backup was
                        // false.
                        mBtnRetry.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                {
                    TextView tv = (TextView)findViewById(R.id.txt_file_name);

                    // Keeps the text before the first ':'; "backup_01.dat:extra" shows
                    // "backup_01.dat", and a name with no colon shows in full.
                    tv.setText(cursor.getString(3).split(":")[0]);
                }

                {
                    TextView tv = (TextView)findViewById(R.id.txt_result_message);
                    tv.setVisibility(View.GONE);
                    
                    // バックアップ結果を取得できた時にリトライボタンを非表示
                    mBtnRetry.setVisibility(View.GONE);
                }
            }

            // Read only after the result display, but before the detail query that uses it.
            mBackupType = cursor.getInt(2);

            // ファイルサイズ
            {
                TextView tv = (TextView)findViewById(R.id.txtBackupSize);

                // Each value gets two leading spaces as a gap from its label.
                tv.setText("  " + AppUtil.formatFileSize(cursor.getLong(4)));
            }

            // 開始時間
            {
                // The start time is epoch milliseconds, formatted with date, year and time in
                // abbreviated form.
                long filename = cursor.getLong(5);
                String filenameTemp = DateUtils.formatDateTime(
                        mContext,
                        filename,
                        DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_ABBREV_ALL |
                            DateUtils.FORMAT_SHOW_TIME );

                TextView tv = (TextView)findViewById(R.id.txt_start_datetime);

                tv.setText("  " + filenameTemp);
            }

            // 経過時間
            {
                TextView tv = (TextView)findViewById(R.id.txt_elapsed_time);

                // Milliseconds are divided by 1000 with truncation: 12 999 ms shows as "12", with
                // no unit.
                long sec = cursor.getLong(6) / DateUtils.SECOND_IN_MILLIS;
                tv.setText("  " + String.valueOf(sec));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 履歴詳細を読み込む
     * @param db データベース
     * @param uid 履歴のUID
     */
    private void loadHistoryDetail(SQLiteDatabase db, String uid) {
        Cursor cursor = null;

        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();

        where.append(HistoryDetailColumns.UID.name + " = ? " );
        args.add(uid);

        // For backup types other than 1, detail rows with result flag 2 are left out; type 1 shows
        // every row.
        if (mBackupType != 1) {
            where.append(" AND "
                + HistoryDetailColumns.RESULT_FLAG.name + " <> ? ");
            args.add(String.valueOf(2));
        }

        try {

            cursor = db.query("t_history_detail", new String[] {
                    HistoryDetailColumns._ID.name,
                    HistoryDetailColumns.DATA_GROUP_TYPE.name,
                    HistoryDetailColumns.DATA_TYPE.name,
                    HistoryDetailColumns.DATA_COUNT.name,
                    HistoryDetailColumns.DATA_SIZE.name,
                    HistoryDetailColumns.RESULT_FLAG.name,
                    HistoryDetailColumns.RESULT_MESSAGE.name
            } , where.toString(),
            args.toArray(new String[] {}), null, null, null);

            // Each detail row becomes one table row of two cells: the item name and either its
            // count or its error text.
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                int dataGroupType = cursor.getInt(1);
                int dataType = cursor.getInt(2);
                int count = cursor.getInt(3);
                int resultFlag = cursor.getInt(5);
                String resultMessage = cursor.getString(6);

                TableRow row = new TableRow(new ContextThemeWrapper(
            		mContext, R.style.JSDialogTheme));

                TextView txtItem =
                    new TextView(new ContextThemeWrapper(
                		mContext, R.style.JSDialogTheme));
                txtItem.setTextSize(
            		DeviceUtil.convertSPDimension(
            			mContext, R.dimen.font_size_small));

                TextView txtCount =
                    new TextView(new ContextThemeWrapper(
                		mContext, R.style.JSDialogTheme));
                txtCount.setTextSize(
            		DeviceUtil.convertSPDimension(
            			mContext, R.dimen.font_size_small));

                // Group type 2 is named by its data type through getSystemAppName; other groups
                // use the group type's name.
                if (dataGroupType == 2) {
                    txtItem.setText(
                        mResourceHelper.getSystemAppName(dataType));
                } else {
                    txtItem.setText(
                        mResourceHelper.getDataGroupTypeName(dataGroupType));
                }

                // A nonzero flag shows the stored message, or a fixed string when it is null; zero
                // shows the formatted count.
                if (resultFlag != 0) {
                    // エラー発生
                    if (resultMessage == null) {
                        txtCount.setText("  " + getString(R.string.label_could_not_acquires));
                    } else {
                        txtCount.setText("  " + resultMessage);
                    }
                } else {
                    // 正常
                    txtCount.setText(
                        "  "
                            + getString(R.string.format_row_count,
                                    Integer.valueOf(count)));
                }

                // Weight 1 lets the name cell take the spare width, pushing the right-aligned
                // count cell to the row's right edge.
                txtItem.setLayoutParams(new TableRow.LayoutParams(
            		TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                row.addView(txtItem);

                txtCount.setGravity(Gravity.RIGHT);
                row.addView(txtCount);

                mTable.addView(row);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
