/*
 * Shows the restore choices as list rows read from a cursor and writes the user's check marks back
 * to the database. Rows whose row type is 1 are group headers, and all other rows are single
 * entries in a group. The header rows hide the spacer and the detail text, while entry rows show a
 * count or a size that depends on the group type. When a checkbox changes, a background task
 * updates selected_flag in the table for that group type, and a handler on the binding thread then
 * calls requery so every row redraws. headerSelectedMap is shared by all bindings and tasks, and
 * it keeps each header's checked state per group type.
 */
package jp.co.milarix.backup.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

/**
 * 復元ファイル選択
 *
 */
public class RestoreSelectionAdapter extends CursorAdapter {
    /**
     * Log tag, also used by the row-update handler when an update does not report success.
     */
    public static final String TAG = RestoreSelectionAdapter.class.getSimpleName();

    /**
     * Result codes sent to the per-row handler, where only UPDATE_RESULT_OK leads to a requery and
     * every other code is logged.
     */
    private static final int UPDATE_RESULT_OK = 0;
    private static final int UPDATE_RESULT_NG = 1;
    
    /** ヘッダーの状態（チェックON、OFF）を保持するMap. */
    private final Map<Integer, Boolean> headerSelectedMap =
            Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    
    /** コンテキストオブジェクト */
    private Context context;

    /** バックアップデータベースヘルパー */
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

    /** データベースオブジェクト */
    private SQLiteDatabase db;

    /** インフレータ */
    private LayoutInflater mInflater;

    /** 列インデクスID */
    public static final int COLUMN_INDEX_ID = 0;

    /** 列インデクス種別ID */
    public static final int COLUMN_INDEX_GROUP_TYPE = 1;

    /** 列インデクスデータタイプ */
    public static final int COLUMN_INDEX_DATA_TYPE = 2;

    /** 列インデクス行種類 */
    public static final int COLUMN_INDEX_ROW_TYPE = 3;

    /** 列インデクス選択 */
    public static final int COLUMN_INDEX_SELECTED = 4;

    /** 列インデクス表示名 */
    public static final int COLUMN_INDEX_DISPLAY_NAME = 5;

    /** 列インデクス行数 */
    public static final int COLUMN_INDEX_DATA_COUNT = 6;

    /** 列インデクスサイズ */
    public static final int COLUMN_INDEX_SIZE = 7;

    /** 列インデクスエントリ存在 */
    public static final int COLUMN_INDEX_ENTRY_EXISTS = 8;

    
    /**
     * Style is read once in the constructor and its colors are applied again on every bind, so a
     * style change shows only in a new adapter.
     */
    private DrawStyle mStyle;
    
    /**
     * Background used for entry rows, while header rows use titleHeaderBackColor from the same
     * style.
     */
    private int mBackgroundColor;

    /**
     * コンストラクタ
     * @param context　コンテキスト
     * @param c　カーソル
     * @param inflater　インフレータ
     */
    public RestoreSelectionAdapter(Context context, Cursor c, LayoutInflater inflater) {
        super(context, c);
        this.context = context;
        // The writable database is opened once here and held for every updateRow and updateGroup
        // call made from the checkbox tasks.
        this.db = mDbHelper.getWritableDatabase();
        this.mInflater = inflater;
        
        this.mStyle = DrawStyleUtil.getCurrentStyle(context);
        this.mBackgroundColor = DrawStyleUtil.getCurrentStyle(this.context).backgroundColor;
    }

    /* (非 Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, 
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because CursorAdapter returns the view and the list attaches it
        // itself.
        return mInflater.inflate(R.layout.restore_selection_row, parent, false);
    }

    /* (非 Javadoc)
     * @see android.widget.CursorAdapter
     * #bindView(android.view.View, android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Views are looked up again on each bind because the list reuses row views across cursor
        // positions.
        View spacer = view.findViewById(R.id.spacer);
        final CheckBox c = (CheckBox) view.findViewById(R.id.chkSelect);
        final TextView tvOption = (TextView) view.findViewById(R.id.txtOption);
        final TextView txtTitle = (TextView) view.findViewById(R.id.title);

        // カーソル列を取得
        final int id = cursor.getInt(COLUMN_INDEX_ID);
        final int groupType = cursor.getInt(COLUMN_INDEX_GROUP_TYPE);
        final int dataType = cursor.getInt(COLUMN_INDEX_DATA_TYPE);
        final int rowType = cursor.getInt(COLUMN_INDEX_ROW_TYPE);
        // Only a stored 1 counts as selected, and any other value reads as not selected.
        final boolean dataSelected = (cursor.getInt(COLUMN_INDEX_SELECTED) == 1)? true: false;
        final String displayName = cursor.getString(COLUMN_INDEX_DISPLAY_NAME);
        final boolean entryExists = cursor.getInt(COLUMN_INDEX_ENTRY_EXISTS) == 1? true: false;

        tvOption.setTextColor(mStyle.textColor);
        // Header rows keep only the title and the checkbox, and the empty detail text is hidden.
        if (rowType == 1) {
            view.setBackgroundColor(mStyle.titleHeaderBackColor);
            txtTitle.setTextColor(mStyle.titleHeaderTextColor);
            spacer.setVisibility(View.GONE);
            txtTitle.setText(displayName);
            tvOption.setText("");
            tvOption.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(mBackgroundColor);
            txtTitle.setTextColor(mStyle.textColor);
            spacer.setVisibility(View.VISIBLE);
            
            txtTitle.setText(displayName);
            tvOption.setVisibility(View.VISIBLE);
            // Group types 1 and 6 show a row count, and 2 to 5 and 7 show a formatted size; any
            // other value throws, the same 1 to 7 range that getTableName accepts.
            switch (groupType) {
                case 1:
                    tvOption.setText(context.getString(R.string.format_row_count,
                            cursor.getInt(COLUMN_INDEX_DATA_COUNT)));
                    break;
                case 2:
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    break;
                case 3:
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    break;
                case 4:
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    break;
                case 5:
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    break;
                case 6:
                    tvOption.setText(context.getString(R.string.format_row_count,
                            cursor.getInt(COLUMN_INDEX_DATA_COUNT)));
                    break;
                case 7:
                    tvOption.setText(context.getString(R.string.format_row_size,
                            AppUtil.formatFileSize(cursor.getLong(COLUMN_INDEX_SIZE))));
                    break;
                default:
                    throw new RuntimeException("invalid group type");
            }
        }

        // A Handler made with no Looper argument binds to the Looper of the thread running
        // bindView, so handleMessage and requery run there and not on the AsyncTask thread.
        final Handler rowUpdatedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_RESULT_OK) {
                    // UIの再描画
                    getCursor().requery();
                } else {
                    Log.e(TAG, "error occured.");
                }
            }
        };

        // The old listener is removed before the state is restored, so the setChecked calls below
        // on a reused view don't start a database update for the row the view showed before.
        c.setOnCheckedChangeListener(null);
        // The enabled state is reset because a reused view may have been disabled for its previous
        // row.
        c.setEnabled(true);

        // チェックボックスの状態を設定
        if (rowType == 1) {
            // The first time a group's header is bound it defaults to checked; for example, the
            // first bind of group 3 stores true for key 3.
            Boolean headerSelected = this.headerSelectedMap.get(groupType);
            if (headerSelected == null) {
                this.headerSelectedMap.put(groupType, true);
                headerSelected = true;
            }
            c.setChecked(headerSelected);
        } else {
            c.setChecked(dataSelected);
            // Entries whose entry_exists column is not 1 show their stored flag but cannot be
            // toggled.
            c.setEnabled(entryExists);
        }

        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // チェックボックス状態を変更
                final boolean myChecked = isChecked;
                // Each toggle runs its update on a background task, and the handler reports back
                // when it finishes.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            int ret;
                            if (rowType == 1) {
                                // A header toggle sets the flag on every existing entry of the
                                // group and remembers the new header state.
                                ret = updateGroup(groupType, myChecked);
                                headerSelectedMap.put(groupType, myChecked);
                            } else {
                                ret = updateRow(groupType, id, myChecked);
                                // Unchecking one entry unchecks its group header, while checking
                                // an entry leaves the header state as it was.
                                if (!myChecked) {
                                    headerSelectedMap.put(groupType, false);
                                }
                            }
                            // db.update returns the number of affected rows, so zero rows still
                            // counts as success and triggers a requery.
                            if (ret > -1) {
                                rowUpdatedHandler.sendEmptyMessage(UPDATE_RESULT_OK);
                            } else {
                                rowUpdatedHandler.sendEmptyMessage(UPDATE_RESULT_NG);
                            }
                        } catch (Exception e) {
                            // Code 2 is neither result constant, so the handler takes its else
                            // branch and logs it.
                            rowUpdatedHandler.sendEmptyMessage(2);
                        }
                        return null;
                    }
                }.execute();
            }
        });
        
        // Only entry rows of group 1 are checked against device models here.
        if (rowType != 1 && groupType == 1) {
            try {
                // && binds tighter than ||, so a data type of 7 is tested with one model list and
                // a data type of 1 with the other.
                if (dataType == 7 && isAlermNotSupport()
                        || dataType == 1 && isContactNotSupport()) {
                    // 対応無し
                    c.setEnabled(false);
                    // The listener is already attached, so if the box was checked this fires it,
                    // which writes selected_flag 0 for the row, unchecks the group header and
                    // requeries.
                    c.setChecked(false);
                    tvOption.setText(R.string.message_uncorrespondence);
                    tvOption.setTextColor(mStyle.errorColor);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isAlermNotSupport() {
        // True when Build.MODEL exactly matches one of the four listed model strings.
        return "SH-12C".equals(Build.MODEL)
            || "SH-13C".equals(Build.MODEL)
            || "SBM003SH".equals(Build.MODEL)
            || "INFOBAR A01".equals(Build.MODEL)
        ;
    }

    private boolean isContactNotSupport() {
        // True for one listed model string only.
        return "SH-12C".equals(Build.MODEL);
    }

    /**
     * 復元対象有無の状態を更新します.
     * @param groupType 種別ID
     * @param id プライマリキーID
     * @param selected 選択状態
     * @return
     */
    protected int updateRow(int groupType, long id, boolean selected) {
        // getTableName throws for a group type outside 1 to 7, so a bad row fails before any
        // write.
        String tableName = getTableName(groupType);

        // 選択フラグ更新
        ContentValues cv = new ContentValues();
        // Stored as 1 or 0, the same encoding that bindView reads back.
        cv.put("selected_flag",
                (selected ? 1 : 0));

        // Updates only the row whose _id matches and returns the affected row count.
        return db.update(tableName,
                cv,
                "_id = ?",
                new String[] {Long.toString(id)});
    }

    /**
     * 上位階層以下の復元対象有無の状態を更新します.
     * @return
     */
    protected int updateGroup(int groupType, boolean selected) {
        String tableName = getTableName(groupType);

        // 選択フラグ更新
        ContentValues cv = new ContentValues();
        cv.put("selected_flag",
                (selected ? 1 : 0));

        // The filter matches on entry_exists and not on any id, so every existing entry in the
        // group's table is set and rows without an entry keep their flag, matching their disabled
        // checkboxes.
        return db.update(tableName,
                cv,
                "entry_exists=1",
                null);
    }

    private String getTableName(int groupType) {
        String tableName = null;

        // Each of group types 1 to 7 maps to its own table, and any other value throws with the
        // bad value in the message.
        switch (groupType) {
            case 1:
                tableName = "t_restore_standard_app_data";
                break;

            case 2:
                tableName = "t_restore_user_application";
                break;

            case 3:
                tableName = "t_restore_image";
                break;

            case 4:
                tableName = "t_restore_audio";
                break;

            case 5:
                tableName = "t_restore_video";
                break;

            case 6:
                tableName = "t_restore_user_app_data";
                break;

            case 7:
                tableName = "t_restore_document";
                break;

            default:
                throw new RuntimeException("invalid group type. : " + groupType);
        }

        return tableName;
    }

}
