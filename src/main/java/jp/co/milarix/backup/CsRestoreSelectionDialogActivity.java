/*
 * Lists what can be restored from one backup history entry and lets the user choose which items to
 * restore; the entry is identified by the "uid" intent extra. loadRestoreFiles reads the history
 * row and five restore tables into SelectionGroup objects, each holding a list of SelectionChild
 * objects. showBackupGroup and showBackupChild build tagged views, and later calls find those
 * views again and refresh them. Clicks change only the in-memory selected flags until the decision
 * button writes them back to the database. Image, audio and video groups hand their children to
 * CsRestoreFolderListDialogActivity as Parcelable copies and merge the results in
 * onActivityResult. The browse buttons render HTML from the local archives and open
 * BackupDataBrowseActivity.
 */
package jp.co.milarix.backup;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.process.dataaccess.def.quatefen.QuatefenSummaryCreator;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.HtmlDataOutput;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.util.Util;
import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;
import jp.co.milarix.backup.ui.dialog.PasswdDialog;

/**
 * Runs as a dialog-style activity, because isDialogActivity returns true. It returns RESULT_OK
 * after saving selections, or RESULT_CANCELED without writing anything.
 */
public class CsRestoreSelectionDialogActivity extends BaseCustomModeActivity {

    private static final String TAG = "CsRestoreSelectionDialogActivity";

    public static final String EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN
            = "jp.co.milarix.backup.CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN";

    /**
     * Key of the t_history row. It is read from the intent before loadBackupSet, because the
     * history query filters on it.
     */
    private String mUid;
    /**
     * Storage type and file name come from the first matching t_history row. Every AppUtil lookup
     * of the local app or media archive uses them.
     */
    private int mStorageType;
    private String mFileName;

    /**
     * Both loadBackupSet (read) and updateSelectResult (write) use the same helper for the
     * "internal" database.
     */
    private BackupDbOpenHelper mDbHelper = BackupDbOpenHelper.getInstance("internal");

    /**
     * Keyed by groupType. LinkedHashMap keeps insertion order, so groups render in the order
     * loadRestoreFiles adds them: 1, 6, 3, 4, 5.
     */
    private Map<Integer, SelectionGroup> mSelectionGroupMap;

    private Button mBtnCancel;

    private Button mBtnDecision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById. Otherwise the button lookups return null.
        setContentView(R.layout.cs_restore_selection_dialog);

        mUid = getIntent().getStringExtra("uid");

        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 何もせずに終了
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mBtnDecision = (Button) findViewById(R.id.btn_decision);
        mBtnDecision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flags are written to the database before RESULT_OK is set, so the
                // caller sees the saved state when it resumes.
                updateSelectResult();

                setResult(RESULT_OK);
                finish();
            }
        });

        // Must run before showBackupItem, which only draws what this step put into
        // mSelectionGroupMap. If no history row exists, the map is left empty and the dialog shows
        // no rows.
        loadBackupSet();

        showBackupItem();
    }

    /**
     * 復元対象のファイル情報を取得する。
     */
    private void loadBackupSet() {
        // Every exception from loading is logged and swallowed. This includes the RuntimeException
        // for a missing history row and a NumberFormatException from a bad row type. Groups not
        // yet added by then are simply not shown.
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            // 復元対象リストの取得
            loadRestoreFiles(db);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Rebuilds mSelectionGroupMap from the database. For each kind of data it adds the group first
     * and then its children, so the map lookup for each child always finds its group.
     */
    protected void loadRestoreFiles(SQLiteDatabase db) {

        // The map is reused and cleared on a reload rather than replaced.
        if (mSelectionGroupMap == null) {
            mSelectionGroupMap = new LinkedHashMap<Integer, SelectionGroup>();
        } else {
            mSelectionGroupMap.clear();
        }

        //
        // 一覧表示項目の取得（共通）
        //
        Cursor c = db.query("t_history", new String[] {
                HistoryColumns._ID.name,
                HistoryColumns.STORAGE_TYPE.name,
                HistoryColumns.BACKUP_TYPE.name,
                HistoryColumns.FILE_NAME.name,
                HistoryColumns.FILE_SIZE.name,
                HistoryColumns.START_DATETIME.name,
                HistoryColumns.ELAPSED_TIME.name,
                HistoryColumns.RESULT_FLAG.name,
                HistoryColumns.RESULT_MESSAGE.name,
                },
                HistoryColumns.UID.name + " = ?",  new String[] {mUid},
                null, null, null);

        // Only the first row for mUid is used. Indexes 1 and 3 follow the projection order above,
        // which puts STORAGE_TYPE and FILE_NAME there.
        if (c.moveToFirst()) {
            mStorageType = c.getInt(1);
            // Only the text before the first ':' is kept. For example, "x:y" gives "x", and a
            // value without ':' is kept whole.
            mFileName = c.getString(3).split(":")[0];
        } else {
            // The cursor is closed before throwing so it does not stay open. The exception is then
            // caught in loadBackupSet.
            c.close();
            throw new RuntimeException("history info not found. [" + mUid + "]");
        }
        c.close();

        // Either source stays null when its file is missing, unreadable or fails to open. Later
        // summary checks then report false for it.
        LocalZipSource appSource = null, mediaSource = null;
        try {
            File localFile = AppUtil.getLocalAppFile(mStorageType, mFileName);
            if (localFile != null && localFile.canRead()) {
                // Archives longer than Integer.MAX_VALUE bytes (2147483647) are refused. Dialog 43
                // is shown and loading stops before any group is added, and the dialog's OK button
                // finishes the activity.
                if (localFile.length() > Integer.MAX_VALUE) {
                    showMessageDialog(43);
                    return;
                }
                // Opened with the application-wide archive password. A failure here is only
                // logged, and appSource stays null.
                appSource = LocalZipSource.open(mContext, localFile,
                        BackupApplication.archivePassword);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        try {
            // Same checks as for the app archive, applied to the media archive. An oversized media
            // file also stops the load even if the app archive opened.
            File localMediaFile = AppUtil.getLocalMediaFile(mStorageType, mFileName);
            if (localMediaFile != null && localMediaFile.canRead()) {
                if (localMediaFile.length() > Integer.MAX_VALUE) {
                    showMessageDialog(43);
                    return;
                }
                mediaSource = LocalZipSource.open(mContext, localMediaFile,
                        BackupApplication.archivePassword);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        //
        // 一覧表示項目の取得（システムアプリ）
        //
        SelectionGroup selectionGroup = new SelectionGroup();
        // System app data group: groupType 1, dataGroupType 2, and selected initially. Its count
        // is never incremented, because app groups show no count.
        selectionGroup._id = "1";
        selectionGroup.groupType = 1;
        selectionGroup.dataGroupType = 2;
        selectionGroup.selected = 1;
        selectionGroup.displayName = getString(R.string.label_system_app_data);
        selectionGroup.count = 0;

        mSelectionGroupMap.put(selectionGroup.groupType, selectionGroup);

        // No projection is given, so the indexes below follow the table's column order: 0 id, 1
        // row type, 2 name, 3 count, 4 selected flag.
        c = db.query("t_restore_standard_app_data",
                null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                SelectionChild selectionChild = new SelectionChild();
                selectionChild._id = c.getString(0);
                selectionChild.groupType = 1;
                selectionChild.dataGroupType = 2;
                selectionChild.rowType = c.getString(1);
                selectionChild.selected = c.getInt(4);
                selectionChild.displayName = c.getString(2);
                selectionChild.count = c.getInt(3);
                // The count column is copied into size. For non-media rows, showBackupChild prints
                // size as the count.
                selectionChild.size = selectionChild.count;

                // rowType is parsed as an integer. A non-numeric value throws out of this method,
                // so this group and any later group are left incomplete.
                String entryName = AppUtil.getSummaryEntryPath(selectionChild.dataGroupType,
                        Integer.parseInt(selectionChild.rowType));
                // A null entry path leaves summaryExists at its default false. Otherwise it needs
                // both an open app archive and the entry inside it.
                if (entryName != null) {
                    selectionChild.summaryExists = appSource != null && appSource.exists(entryName);
                }

                SelectionGroup group = mSelectionGroupMap.get(selectionChild.groupType);
                group.childList.add(selectionChild);
            } while (c.moveToNext());
        }
        c.close();

        //
        // 一覧表示項目の取得（ユーザーアプリ）
        //
        selectionGroup = new SelectionGroup();
        // User app data group: groupType 6, dataGroupType 64. Its children keep rowType null, so
        // browsing passes row type 0.
        selectionGroup._id = "1";
        selectionGroup.groupType = 6;
        selectionGroup.dataGroupType = 64;
        selectionGroup.selected = 1;
        selectionGroup.displayName = getString(R.string.label_user_app_data);
        selectionGroup.count = 0;

        mSelectionGroupMap.put(selectionGroup.groupType, selectionGroup);

        c = db.query("t_restore_user_app_data",
                null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                SelectionChild selectionChild = new SelectionChild();
                selectionChild._id = c.getString(0);
                selectionChild.groupType = 6;
                selectionChild.dataGroupType = 64;
                selectionChild.selected = c.getInt(3);
                selectionChild.displayName = c.getString(1);
                selectionChild.count = c.getInt(2);
                selectionChild.size = selectionChild.count;
                // Column 5 holds the package name. The summary check and the browse path selection
                // both test it.
                selectionChild.etc1 = c.getString(5);    /* etc1（＝ package_name） */

                // The entry path is looked up with the fixed row type 1. Only the one hard-coded
                // package then gets a summary check; every other package gets false.
                String entryName = AppUtil.getSummaryEntryPath(selectionChild.dataGroupType, 1);
                if (entryName != null) {
                    if ("jp.co.milarix.quatefen".equals(selectionChild.etc1)) {
                        // Checked against both the app and media sources, because this package's
                        // summary can draw on both archives.
                        selectionChild.summaryExists = QuatefenSummaryCreator.summaryExists(appSource,
                                mediaSource);
                    } else {
                        selectionChild.summaryExists = false;
                    }
                }

                SelectionGroup group = mSelectionGroupMap.get(selectionChild.groupType);
                group.childList.add(selectionChild);
            } while (c.moveToNext());
        }
        c.close();

        //
        // 一覧表示項目の取得（画像ディレクトリ）
        //
        selectionGroup = new SelectionGroup();
        // Image group: groupType 3, dataGroupType 8. Its summary is checked once at group level in
        // the media archive, with row type 0.
        selectionGroup._id = "1";
        selectionGroup.groupType = 3;
        selectionGroup.dataGroupType = 8;
        selectionGroup.selected = 1;
        selectionGroup.displayName = getString(R.string.label_image_data);
        selectionGroup.count = 0;

        String entryName = AppUtil.getSummaryEntryPath(selectionGroup.dataGroupType, 0);
        if (entryName != null) {
            selectionGroup.summaryExists = mediaSource != null
                    && mediaSource.exists(entryName);
        }

        mSelectionGroupMap.put(selectionGroup.groupType, selectionGroup);

        c = db.query("t_restore_image",
                null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                SelectionChild selectionChild = new SelectionChild();
                selectionChild._id = c.getString(0);
                selectionChild.groupType = 3;
                selectionChild.dataGroupType = 8;
                selectionChild.selected = c.getInt(4);
                // Column 2 holds a path, and only its last name element is displayed. For example,
                // "/a/b/Camera" shows "Camera".
                selectionChild.displayName = new File(c.getString(2)).getName();
                selectionChild.count = c.getInt(3);
                selectionChild.size = selectionChild.count;

                // Media groups add up their folders. For example, two rows of sizes 100 and 250
                // give count 2 and size 350.
                selectionGroup.count++;
                selectionGroup.size += selectionChild.size;

                SelectionGroup group = mSelectionGroupMap.get(selectionChild.groupType);
                group.childList.add(selectionChild);
            } while (c.moveToNext());
        }
        c.close();

        //
        // 一覧表示項目の取得（オーディオディレクトリ）
        //
        selectionGroup = new SelectionGroup();
        // Audio group: groupType 4, dataGroupType 16. Unlike image and video, the display name is
        // taken straight from column 1.
        selectionGroup._id = "1";
        selectionGroup.groupType = 4;
        selectionGroup.dataGroupType = 16;
        selectionGroup.selected = 1;
        selectionGroup.displayName = getString(R.string.label_audio_data);
        selectionGroup.count = 0;

        entryName = AppUtil.getSummaryEntryPath(selectionGroup.dataGroupType, 0);
        if (entryName != null) {
            selectionGroup.summaryExists = mediaSource != null
                    && mediaSource.exists(entryName);
        }

        mSelectionGroupMap.put(selectionGroup.groupType, selectionGroup);

        c = db.query("t_restore_audio",
                null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                SelectionChild selectionChild = new SelectionChild();
                selectionChild._id = c.getString(0);
                selectionChild.groupType = 4;
                selectionChild.dataGroupType = 16;
                selectionChild.selected = c.getInt(4);
                selectionChild.displayName = c.getString(1);
                selectionChild.count = c.getInt(3);
                selectionChild.size = selectionChild.count;

                selectionGroup.count++;
                selectionGroup.size += selectionChild.size;

                SelectionGroup group = mSelectionGroupMap.get(selectionChild.groupType);
                group.childList.add(selectionChild);
            } while (c.moveToNext());
        }
        c.close();

        //
        // 一覧表示項目の取得（ビデオディレクトリ）
        //
        selectionGroup = new SelectionGroup();
        // Video group: groupType 5, dataGroupType 32. It reads the same column layout as the image
        // table.
        selectionGroup._id = "1";
        selectionGroup.groupType = 5;
        selectionGroup.dataGroupType = 32;
        selectionGroup.selected = 1;
        selectionGroup.displayName = getString(R.string.label_video_data);
        selectionGroup.count = 0;

        entryName = AppUtil.getSummaryEntryPath(selectionGroup.dataGroupType, 0);
        if (entryName != null) {
            selectionGroup.summaryExists = mediaSource != null
                    && mediaSource.exists(entryName);
        }

        mSelectionGroupMap.put(selectionGroup.groupType, selectionGroup);

        c = db.query("t_restore_video",
                null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                SelectionChild selectionChild = new SelectionChild();
                selectionChild._id = c.getString(0);
                selectionChild.groupType = 5;
                selectionChild.dataGroupType = 32;
                selectionChild.selected = c.getInt(4);
                selectionChild.displayName = new File(c.getString(2)).getName();
                selectionChild.count = c.getInt(3);
                selectionChild.size = selectionChild.count;

                selectionGroup.count++;
                selectionGroup.size += selectionChild.size;

                SelectionGroup group = mSelectionGroupMap.get(selectionChild.groupType);
                group.childList.add(selectionChild);
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * 復元対象の選択/非選択を更新する。
     */
    private void updateSelectResult() {
        // Writes each child's selected flag back to its table row, matched by _id, inside one
        // transaction. Group-level selected values are not stored, and groups without children
        // write nothing.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();

        // One ContentValues and one argument array are reused for every update. args[0] is
        // overwritten with each child's _id before its update.
        ContentValues values = new ContentValues();
        String[] args = new String[1];

        for (Map.Entry<Integer, SelectionGroup> entry : mSelectionGroupMap.entrySet()) {
            int groupType = entry.getKey();
            SelectionGroup group = entry.getValue();

            for (SelectionChild child  : group.childList) {
                switch (groupType) {
                case 1:
                    values.clear();
                    values.put(RestoreStandardAppDataColumns.SELECTED_FLAG.name,
                            child.selected);
                    args[0] = child._id;
                    db.update("t_restore_standard_app_data", values,
                            RestoreStandardAppDataColumns._ID.name + " = ?", args);
                    break;
                case 6:
                    values.clear();
                    values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name,
                            child.selected);
                    args[0] = child._id;
                    db.update("t_restore_user_app_data", values,
                            BackupUserAppDataColumns._ID.name + " = ?", args);
                    break;
                case 3:
                    values.put(RestoreImageColumns.SELECTED_FLAG.name,
                            child.selected);
                    args[0] = child._id;
                    db.update("t_restore_image", values,
                            RestoreImageColumns._ID.name + " = ?", args);
                    break;
                case 4:
                    values.put(RestoreAudioColumns.SELECTED_FLAG.name,
                            child.selected);
                    args[0] = child._id;
                    db.update("t_restore_audio", values,
                            RestoreAudioColumns._ID.name + " = ?", args);
                    break;
                case 5:
                    values.put(RestoreVideoColumns.SELECTED_FLAG.name,
                            child.selected);
                    args[0] = child._id;
                    db.update("t_restore_video", values,
                            RestoreVideoColumns._ID.name + " = ?", args);
                    break;

                default:
                    break;
                }
            }
        }

        // Marking the transaction successful before endTransaction commits the updates. Without
        // it, endTransaction rolls back every update made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each group row is drawn before its children, because showBackupChild looks up the group's
     * child body. Children of the image, audio and video groups are not drawn here; they are
     * edited in the folder list dialog.
     */
    private void showBackupItem() {

        for (Map.Entry<Integer, SelectionGroup> entry : mSelectionGroupMap.entrySet()) {
            SelectionGroup group = entry.getValue();

            List<SelectionChild> QueryChildList = group.childList;

            // グループ表示
            showBackupGroup(group);

            for (SelectionChild QueryChild  : QueryChildList) {
                switch (QueryChild.groupType) {
                case 3:
                case 4:
                case 5:
                    break;

                default:
                    // 子表示
                    showBackupChild(QueryChild);
                    break;
                }

            }
        }
    }

    /**
     * Creates the group row on the first call and refreshes it on later calls. Every inner view
     * tag gets the suffix "_"+groupType, so a later call finds this group's views and not another
     * group's.
     */
    private void showBackupGroup(final SelectionGroup group) {
        String groupRowTag = "group_row_" + group.groupType;
        String plusMinusTag = "plus_minus_" + group.groupType;
        String titleTag = "title_" + group.groupType;
        String countTag = "count_" + group.groupType;
        String checkTag = "check_" + group.groupType;
        String childBodyTag = "child_body_" + group.groupType;
        String searchTag = "search_" + group.groupType;

        LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.body);
        LinearLayout groupLayout = (LinearLayout) bodyLayout.findViewWithTag(
                groupRowTag);
        ImageView plusMinus;
        TextView title;
        TextView count;
        ImageView check;
        LinearLayout childBody;
        ImageButton search;

        if (groupLayout == null) {
            groupLayout = (LinearLayout) mInflater.inflate(
                    R.layout.cs_backup_selection_group_row, null);
            // The generic inner tags are renamed once, right after inflation. Later lookups can
            // then use the unique suffixed names, which do not clash with the generic tags inside
            // child rows.
            groupLayout.setTag(groupRowTag);

            plusMinus =  (ImageView) groupLayout.findViewWithTag(
                    "plus_minus");
            plusMinus.setTag(plusMinusTag);

            title = (TextView) groupLayout.findViewWithTag(
                    "title");
            title.setTag(titleTag);

            count =  (TextView) groupLayout.findViewWithTag(
                    "count");
            count.setTag(countTag);

            check = (ImageView) groupLayout.findViewWithTag("check");
            check.setTag(checkTag);

            childBody = (LinearLayout) groupLayout.findViewWithTag("child_body");
            childBody.setTag(childBodyTag);

            search = (ImageButton) groupLayout.findViewWithTag("search");
            search.setTag(searchTag);

            // 子表示の展開・縮小
            plusMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (group.groupType) {
                    case 3:
                    case 4:
                    case 5:
                        // Only _id, displayName and selected are copied into the Parcelable list
                        // sent to the folder list dialog. A group with no children opens nothing.
                        // Request code 4 routes the result to onActivityResult.
                        SelectionGroupParam copyGroupParam = new SelectionGroupParam();
                        copyGroupParam.list = new ArrayList<SelectionChildParam>();
                        for (SelectionChild child : group.childList) {
                            SelectionChildParam copyChild = new SelectionChildParam();
                            copyChild._id = child._id;
                            copyChild.displayName = child.displayName;
                            copyChild.selected = child.selected;
                            copyGroupParam.list.add(copyChild);
                        }

                        if (copyGroupParam.list.size() != 0) {
                            Intent intent = new Intent(mContext, CsRestoreFolderListDialogActivity.class);
                            intent.putExtra("child", copyGroupParam);
                            intent.putExtra("group_type", group.groupType);
                            startActivityForResult(intent, 4);
                        }
                        break;
                    default:
                        // For app groups, a click toggles isExpand and redraws the row to show or
                        // hide the child body.
                        group.isExpand = !group.isExpand;
                        showBackupGroup(group);
                    }
                }
            });

            // The title behaves exactly like the plus/minus button.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (group.groupType) {
                    case 3:
                    case 4:
                    case 5:
                        SelectionGroupParam copyGroupParam = new SelectionGroupParam();
                        copyGroupParam.list = new ArrayList<SelectionChildParam>();
                        for (SelectionChild child : group.childList) {
                            SelectionChildParam copyChild = new SelectionChildParam();
                            copyChild._id = child._id;
                            copyChild.displayName = child.displayName;
                            copyChild.selected = child.selected;
                            copyGroupParam.list.add(copyChild);
                        }

                        if (copyGroupParam.list.size() != 0) {
                            Intent intent = new Intent(mContext, CsRestoreFolderListDialogActivity.class);
                            intent.putExtra("child", copyGroupParam);
                            intent.putExtra("group_type", group.groupType);
                            startActivityForResult(intent, 4);
                        }
                        break;
                    default:
                        group.isExpand = !group.isExpand;
                        showBackupGroup(group);
                    }
                }
            });

            // グループの選択・選択解除
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips only the group's flag and then pushes it to the children. For example,
                    // a partly selected group whose flag is still 1 becomes 0, and this clears
                    // every child that has no error.
                    if (group.selected == 0) {
                        group.selected = 1;
                    } else {
                        group.selected = 0;
                    }
                    checkChildAll(group.selected == 1, group.childList);

                    // The group is redrawn first, then each inline child, so every check icon
                    // shows the new flags. Media children have no inline rows.
                    showBackupGroup(group);
                    for (SelectionChild QueryBackupChild : group.childList) {
                        switch (QueryBackupChild.groupType) {
                        case 3:
                        case 4:
                        case 5:
                            break;
                        default:
                            showBackupChild(QueryBackupChild);
                            break;
                        }
                    }
                }

                // エラーのない子の選択状態を一括で変更する
                private void checkChildAll(boolean checked, List<SelectionChild> childList) {
                    // Children marked with an error (resultFlag not 0) keep their state.
                    for (SelectionChild child : childList) {
                        if (child.resultFlag == 0) {
                            child.setAllChildCheck(checked);
                        }
                    }
                }
            });

            // 選択されたデータファイルを閲覧する。
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path;
                    // App data (64 and 2) is browsed from the local app archive. Other groups use
                    // the media archive unless etc1 equals the hard-coded package.
                    // loadRestoreFiles never sets a group's etc1, so media groups use the media
                    // file.
                    if (group.dataGroupType == 64) {
                        path = AppUtil.getLocalAppFile(mStorageType, mFileName).getAbsolutePath();
                    } else if (group.dataGroupType == 2) {
                        path = AppUtil.getLocalAppFile(mStorageType, mFileName).getAbsolutePath();
                    } else {
                        if ("jp.co.milarix.quatefen".equals(group.etc1)) {
                            path = AppUtil.getLocalAppFile(mStorageType, mFileName).getAbsolutePath();
                        } else {
                            // ビデオディレクトリ／メディアディレクトリ
                            File local = AppUtil.getLocalMediaFile(mStorageType, mFileName);
                            path = local.getAbsolutePath();
                        }
                    }

                    // Groups keep rowType null, so the row type passed is 0.
                    startBackupDataBrowser(group.etc1,
                            group.dataGroupType,
                            group.rowType == null ? 0
                                    : Integer.parseInt(group.rowType),
                            group.displayName,
                            path,
                            false);
                }
            });

            // Added to the body only when first created. Refreshes reuse the existing row.
            bodyLayout.addView(groupLayout);
        } else {
            // Refresh path: the views are found by the suffixed tags assigned at creation.
            plusMinus = (ImageView) groupLayout.findViewWithTag(
                    plusMinusTag);
            title = (TextView) groupLayout.findViewWithTag(
                    titleTag);
            count = (TextView) groupLayout.findViewWithTag(
                    countTag);
            check = (ImageView) groupLayout.findViewWithTag(
                    checkTag);
            childBody = (LinearLayout) groupLayout.findViewWithTag(
                    childBodyTag);
            search = (ImageButton) groupLayout.findViewWithTag(
                    searchTag);
        }

        // The child body is hidden first and shown again below only for an expanded group with
        // children.
        childBody.setVisibility(View.GONE);
        // A group with no children is hidden entirely, including its header.
        if (group.childList.size() == 0) {
            // 子が存在しない場合、グループレイアウトを非表示にする
            groupLayout.setVisibility(View.GONE);
        } else {
            // 子が存在する場合、以下の処理を行う
            groupLayout.setVisibility(View.VISIBLE);
        }

        switch (group.groupType) {
        case 3:
        case 4:
        case 5:
            // ファイルリストの対象グループは、展開 / 縮小ボタンを非表示
            break;
        default:
            // 展開・縮小ボタン
            plusMinus.setVisibility(View.VISIBLE);

            // isExpand starts true, so app groups open expanded, showing a minus icon and their
            // child rows.
            if (group.isExpand) {
                plusMinus.setImageResource(R.drawable.btn_minus_normal);
                if (group.childList.size() != 0) {
                    childBody.setVisibility(View.VISIBLE);
                }
            } else {
                plusMinus.setImageResource(R.drawable.btn_plus_normal);
            }
            break;
        }
        // 種別表示
        title.setText(group.displayName);

        // INVISIBLE keeps the button's space so rows stay aligned, whereas GONE would remove it.
        if (group.summaryExists) {
            // 閲覧ボタン
            search.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.INVISIBLE);
        }

        // 件数表示
        switch (group.groupType) {
        case 3:
        case 4:
        case 5:
            int size = group.childList.size();
            // Shows only the selected part. For example, folders of 100, 200 and 300 with the
            // first two selected give count 2 and size 300, formatted by AppUtil.formatFileSize.
            count.setText(getString(R.string.format_row_count_and_size, group.getChildCount(),
                    AppUtil.formatFileSize(group.getChildSize())));
            break;
        default:
            // App groups show no count text.
            count.setVisibility(View.GONE);
            break;
        }

        // 選択状態
        if (group.isAllChildSelected()) {
            group.selected = 1;
        }

        // Three states: all selected, none selected, or the partial icon for anything mixed.
        if (group.isAllChildSelected()) {
            // すべて選択の場合
            check.setImageResource(R.drawable.chk_on_normal);
        } else if (group.isAllChildUnselected()) {
            // すべて非選択の場合
            check.setImageResource(R.drawable.chk_off_normal);
        } else {
            check.setImageResource(R.drawable.ico_part);
        }
    }

    /**
     * Creates or refreshes one child row inside its group's child body. The tags combine groupType
     * and _id, so rows with the same _id in different groups stay apart. showBackupGroup must
     * already have added the group row, or the lookups below find nothing.
     */
    private void showBackupChild(final SelectionChild child) {
        String childRowTag = "child_row_" + child.groupType
                + "_" + child._id;
        String childNameTag = "text_" + child.groupType
                + "_" + child._id;
        String childCountTag = "count_" + child.groupType
                + "_" + child._id;
        String childCheckTag = "check_" + child.groupType
                + "_" + child._id;
        String childSearchTag =  "search_" + child.groupType
                + "_" + child._id;

        LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.body);
        LinearLayout groupLayout = (LinearLayout) bodyLayout.findViewWithTag(
                "group_row_" + child.groupType);
        LinearLayout childBody = (LinearLayout) groupLayout.findViewWithTag(
                "child_body_" + child.groupType);
        LinearLayout childLayout = (LinearLayout) childBody.findViewWithTag(
                childRowTag);

        TextView name;
        TextView count;
        ImageView check;
        ImageButton search;
        if (childLayout == null) {
            childLayout = (LinearLayout) mInflater.inflate(
                    R.layout.cs_backup_selection_item_row, null);
            childLayout.setTag(childRowTag);

            name = (TextView) childLayout.findViewWithTag(
                    "text");
            name.setTag(childNameTag);

            count = (TextView) childLayout.findViewWithTag(
                    "count");
            count.setTag(childCountTag);

            check = (ImageView) childLayout.findViewWithTag("check");
            check.setTag(childCheckTag);

            search =  (ImageButton) childLayout.findViewWithTag(
                    "search");
            search.setTag(childSearchTag);

            // 選択状態
            childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows without an error respond. A fully unselected row becomes selected,
                    // and any other state becomes unselected.
                    if (child.resultFlag == 0) {
                        if (child.isAllChildUnselected()) {
                            child.setAllChildCheck(true);
                        } else {
                            child.setAllChildCheck(false);
                        }

                        // The group is redrawn before the child so the group's check icon reflects
                        // this change.
                        SelectionGroup group =  mSelectionGroupMap.get(child.groupType);
                        showBackupGroup(group);

                        showBackupChild(child);
                    }
                }
            });

            // The check icon does the same as a click on the whole row.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (child.resultFlag == 0) {
                        if (child.isAllChildUnselected()) {
                            child.setAllChildCheck(true);
                        } else {
                            child.setAllChildCheck(false);
                        }

                        SelectionGroup group =  mSelectionGroupMap.get(child.groupType);
                        showBackupGroup(group);

                        showBackupChild(child);
                    }
                }
            });

            // 選択されたデータファイルを閲覧する。
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path;
                    // Uses the same archive rules as the group browse button. etc1 is set only for
                    // user app children, so only they can match the hard-coded package.
                    if (child.dataGroupType == 64) {
                        path = AppUtil.getLocalAppFile(mStorageType, mFileName).getAbsolutePath();
                    } else if (child.dataGroupType == 2) {
                        File localFile = AppUtil.getLocalAppFile(mStorageType, mFileName);
                        path = localFile.getAbsolutePath();
                    } else {
                        if ("jp.co.milarix.quatefen".equals(child.etc1)) {
                            path = AppUtil.getLocalAppFile(mStorageType, mFileName).getAbsolutePath();
                        } else {
                            // メディアディレクトリ
                            File local = AppUtil.getLocalMediaFile(mStorageType, mFileName);
                            path = local.getAbsolutePath();
                        }
                    }

                    startBackupDataBrowser(child.etc1,
                            child.dataGroupType,
                            child.rowType == null ? 0
                                    : Integer.parseInt(child.rowType),
                            child.displayName,
                            path,
                            false);
                }
            });

            // Appended to this group's child body the first time this child is drawn.
            childBody.addView(childLayout);
        } else {
            name = (TextView) childLayout.findViewWithTag(
                    childNameTag);
            count = (TextView) childLayout.findViewWithTag(
                    childCountTag);
            check = (ImageView) childLayout.findViewWithTag(
                    childCheckTag);
            search = (ImageButton) childLayout.findViewWithTag(
                    childSearchTag);
        }

        name.setText(child.displayName);

        if (child.summaryExists) {
            // 閲覧ボタン
            search.setVisibility(View.VISIBLE);
        } else {
            // Without a summary, media rows drop the button completely, while other rows keep its
            // space.
            switch (child.groupType) {
            case 3:
            case 4:
            case 5:
                // 閲覧データがない場合は非表示
                search.setVisibility(View.GONE);
                break;
            default:
                search.setVisibility(View.INVISIBLE);
                break;
            }
        }

        // 件数
        if (child.resultFlag == 0) {
            // Media rows show a formatted byte size. Other rows show size as a count, which
            // loadRestoreFiles copied from the count column.
            switch (child.groupType) {
            case 3:
            case 4:
            case 5:
                count.setText(getString(R.string.format_row_size,
                        AppUtil.formatFileSize(child.size)));
                break;
            default:
                count.setText(getString(R.string.format_row_count, child.size));
                break;
            }
        } else {
            // データ取得に失敗した場合、「取得できませんでした」と表示する。
            count.setText(getString(R.string.label_could_not_acquires));
            // A failed row shows the "could not acquire" label in the style's error colour instead
            // of a count.
            count.setTextColor(mStyle.errorColor);
        }

        // 選択状態
        if (child.isAllChildSelected()) {
            child.selected = 1;
        }

        // The error state is checked first, so a failed row shows the prohibition icon whatever
        // its selected flag is.
        if (child.hasChildError()) {
            check.setImageResource(R.drawable.chk_prohibition);
        } else if (child.isAllChildSelected()) {
            // すべて選択の場合
            check.setImageResource(R.drawable.chk_on_normal);
        } else if (child.isAllChildUnselected()) {
            // すべて非選択の場合
            check.setImageResource(R.drawable.chk_off_normal);
        } else {
            check.setImageResource(R.drawable.ico_part);
        }

        // サムネイル
        ImageView thumb = (ImageView) childLayout.findViewWithTag("thumbnail");
        // サムネイルレイアウトは、タイプ別によって画像／非表示を分ける。
        switch (child.groupType) {
        case 3:
            thumb.setImageResource(R.drawable.ico_image);
            thumb.setVisibility(View.VISIBLE);
            break;
        case 4:
            thumb.setImageResource(R.drawable.ico_audio);
            thumb.setVisibility(View.VISIBLE);
            break;
        case 5:
            thumb.setImageResource(R.drawable.ico_video);
            thumb.setVisibility(View.VISIBLE);
            break;
        default:
            thumb.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    protected boolean isDialogActivity() {
        return true;
    }

    /**
     * 指定されたバックアップデータの Html を作成し、閲覧画面を表示する。
     */
    private void startBackupDataBrowser(String callPackage, int dataKind, int type,
            String title, String file, boolean isRetry) {
        // Builds an HTML view of backup data from the given archive path, then opens
        // BackupDataBrowseActivity. A ZIP error is treated as a password problem: a password
        // dialog appears, the browser is not opened, and the dialog retries this method.
        String htmlFilePath;
        try {
            String pwd = null;

            pwd = BackupApplication.archivePassword;


            File local = AppUtil.getLocalAppFile(mStorageType, mFileName);

            RestoreSource appSource = null;
            // The app archive is opened only when it exists and its length fits in an int.
            // Otherwise appSource stays null, and even the hard-coded package goes through
            // HtmlDataOutput.
            if (local.exists() && local.length() <= Integer.MAX_VALUE) {
                appSource = HtmlDataOutput.openZip(mContext, local, pwd);
            }

            // The hard-coded package's summary is rendered by QuatefenSummaryCreator from the app
            // archive together with the media archive file.
            if ("jp.co.milarix.quatefen".equals(callPackage) && appSource != null) {
                QuatefenSummaryCreator summary = QuatefenSummaryCreator.getInstanceForOutputHtml(
                        this, appSource);
                htmlFilePath = summary.outputHtml(file,
                        AppUtil.getLocalMediaFile(mStorageType, mFileName), pwd);
            } else {
                HtmlDataOutput htmlDataOutput = new HtmlDataOutput(getBaseContext());
                // All other data is rendered by HtmlDataOutput from the given file, password, data
                // kind and row type. The HTML path is then read back from it.
                htmlDataOutput.createHtml(file, pwd, dataKind, type);
                htmlFilePath = htmlDataOutput.getHtmlFilePath();
            }
        } catch (ZipException e) {
            // ZipException is a subclass of IOException, so its catch must come before the
            // IOException catch or it would never run. isRetry is false on the first prompt and
            // true after a retry, which adds the wrong-password message.
            File local = AppUtil.getLocalAppOrMediaFile(mStorageType, mFileName);
            new PasswdDialog(this, "restore_password", 2)
                    .setHeaderTitle(R.string.title_password_input)
                    .setMessage(String.format("%1$s: %2$s", getString(R.string.label_filename),
                            local.getName()))
                    .setErrorMessage(isRetry ? getString(R.string.message_wrong_password) : null)
                    .setOnSetPasswordListener(new PasswdDialog.OnSetPasswordListener() {
                        @Override
                        public void onSetPassword(String password, boolean isSaveToPref) {
                            // The entered password is saved under "restore_password" with
                            // commit(), so it is written before the retry runs.
                            final SharedPreferences pref = Util.getPref(mContext);

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("restore_password", password);
                            editor.commit();

                            // 入力されたパスワードで再試行
                            startBackupDataBrowser(callPackage, dataKind, type, title, file, true);
                        }
                    }).show();
            // Returns without opening the browser. The dialog's retry opens it if rendering
            // succeeds.
            return;
        } catch (IOException e) {
            // Any other I/O failure is rethrown unchecked.
            throw new RuntimeException(e);
        }

        Intent i = new Intent(mContext, BackupDataBrowseActivity.class);
        i.putExtra("backup_data_html", htmlFilePath);
        // The hard-coded package's browser gets the title. Other data gets its data group type and
        // row type instead.
        if ("jp.co.milarix.quatefen".equals(callPackage)) {
            i.putExtra("param_title", title);
        } else {
            i.putExtra("data_group_type", dataKind);
            i.putExtra("data_type", type);
        }
        startActivity(i);
    }

    @Override
    protected BaseActivity.Builder onCreateMessageDialog(int dialogID, Bundle args) {
        BaseActivity.Builder builder;
        switch (dialogID) {
        // Dialog 43 is the oversized-archive message from loadRestoreFiles, and its OK button
        // closes this activity. Other IDs are handled by the base class.
        case 43:
            builder = new BaseActivity.Builder();
            builder.setTitleResId(R.string.title_restore_size_over);
            builder.setMessageResId(R.string.message_restore_size_over_support);
            builder.setPositiveButton(R.string.button_ok, new BaseActivity.OnDialogButtonClickListener() {
                @Override
                public void onClick() {
                    CsRestoreSelectionDialogActivity.this.finish();
                }
            });
            break;
        default:
            builder = super.onCreateMessageDialog(dialogID, args);
            break;
        }
        return builder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the folder list dialog. Only RESULT_OK merges returned flags; any
        // other result keeps the current selection.
        switch (requestCode) {
        case 4:
            if (resultCode == RESULT_OK) {
                SelectionGroupParam rtnChild =
                        (SelectionGroupParam) data.getParcelableExtra("child");
                int rtnGroup_type =
                        data.getIntExtra("group_type", -1);
                for (Map.Entry<Integer, SelectionGroup> entry : mSelectionGroupMap.entrySet()) {
                    int groupType = entry.getKey();

                    // Only the group named by the returned group_type changes. The default -1
                    // matches no group.
                    if (groupType ==  rtnGroup_type) {
                        SelectionGroup group = entry.getValue();

                        List<SelectionChild> child = group.childList;
                        for (SelectionChild child2  : child) {

                            // Children are matched to returned entries by _id, and the first match
                            // wins. A child with no returned entry keeps its flag.
                            for (SelectionChildParam rtnChild2 : rtnChild.list) {
                                if (child2._id.equals(rtnChild2._id)) {
                                    child2.selected = rtnChild2.selected;
                                    break;
                                }
                            }
                        }
                        // Redrawn so the group's selected count, size and check icon reflect the
                        // merged flags.
                        showBackupGroup(group);
                    }
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One selectable restore row. selected is treated as 1 for on and 0 for off. resultFlag 1
     * marks a row that failed, which disables toggling.
     */
    static class SelectionChild {
        public String _id;
        public int groupType;
        public int dataGroupType;
        public String rowType;
        public int selected;
        public int resultFlag;
        /**
         * For every row loaded here, size and count hold the same value, because loadRestoreFiles
         * copies count into size.
         */
        public int size;
        public int count;
        public String displayName;
        public String displayNameDetail;
        public String etc1;
        public String etc2;
        public boolean summaryExists;

        public boolean hasChildError() {
            return resultFlag == 1;
        }

        /**
         * With a single flag, "all selected" means selected equals 1. A value other than 0 or 1
         * makes this and isAllChildUnselected both false, so the partial icon appears.
         */
        public boolean isAllChildSelected(){
            return selected == 1;
        }

        public void setAllChildCheck(boolean check) {
            if (check) {
                selected = 1;
            } else {
                selected = 0;
            }
        }

        public boolean isAllChildUnselected(){
            return selected == 0;
        }
    }

    /**
     * Parcelable copy of a child passed to and from the folder list dialog. writeToParcel and the
     * Parcel constructor must keep the same field order (string, int, string) or the fields get
     * mixed up.
     */
    static class SelectionChildParam implements Parcelable {
        public String _id;
        public int selected;
        public String displayName;

        public SelectionChildParam() {
        }

        public SelectionChildParam(Parcel in) {
            _id = in.readString();
            selected = in.readInt();
            displayName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeString(_id);
            out.writeInt(selected);
            out.writeString(displayName);
        }

        public static final Parcelable.Creator<SelectionChildParam> CREATOR
                = new Parcelable.Creator<SelectionChildParam>() {
                    public SelectionChildParam createFromParcel(Parcel in) {
                        return new SelectionChildParam(in);
                    }

                    public SelectionChildParam[] newArray(int size) {
                        return new SelectionChildParam[size];
                    }
                    };
    }

    /**
     * One section of the list, holding its children. groupType is the map key and view tag suffix;
     * dataGroupType selects archive entries and the browse path.
     */
    static class SelectionGroup {
        public String _id;
        public int groupType;
        public int dataGroupType;
        public String rowType;
        public int selected;
        public int size;
        public int count;
        /**
         * Starts true, so app groups open expanded on first display.
         */
        public boolean isExpand = true;
        public String displayName;
        public String etc1;
        public String etc2;
        public boolean summaryExists;

        public int resultFlag;

        // 子に含まれるSelectionChild一覧
        public List<SelectionChild> childList = new ArrayList<SelectionChild>();

        /**
         * Error rows are skipped, so a list with only error rows counts as all selected. An empty
         * list falls back to the group's own flag.
         */
        public boolean isAllChildSelected(){
            if (childList.size() != 0) {
                for (SelectionChild child : childList) {
                    if (child.hasChildError()) {
                        continue;
                    }
                    if (!child.isAllChildSelected()) {
                        return false;
                    }
                }
                return true;
            } else {
                return selected == 1;
            }
        }

        /**
         * A long sum of the sizes of selected children only. An empty list uses the group's own
         * size, and only if the group is selected.
         */
        public long getChildSize() {
            long result = 0;
            if (childList.size() == 0) {
                if (selected == 1) {
                    result = size;
                }
            } else {
                for (SelectionChild child : childList) {
                    if (child.selected == 1) {
                        result += child.size;
                    }
                }
            }

            return result;
        }

        /**
         * Counts selected children, not their count fields. For example, three children with only
         * two selected give 2.
         */
        public int getChildCount() {
            int result = 0;
            if (childList.size() == 0) {
                if (selected == 1) {
                    result = count;
                }
            } else {
                for (SelectionChild child : childList) {
                    if (child.selected == 1) {
                        result ++;
                    }
                }
            }

            return result;
        }

        /**
         * Mirror of isAllChildSelected: error rows are skipped, and an empty list falls back to
         * selected equal to 0.
         */
        public boolean isAllChildUnselected(){
            if (childList.size() != 0) {
                for (SelectionChild child : childList) {
                    if (child.hasChildError()) {
                        continue;
                    }
                    if (!child.isAllChildUnselected()) {
                        return false;
                    }
                }
                return true;
            } else {
                return selected == 0;
            }
        }
    }

    /**
     * Parcelable wrapper for a group's child list, sent to the folder list dialog and returned by
     * it.
     */
    static class SelectionGroupParam implements Parcelable {
        public List<SelectionChildParam> list;

        public SelectionGroupParam(){
        }

        private SelectionGroupParam(Parcel in) {
            // Reads the list with SelectionChildParam.CREATOR. This pairs with writeTypedList in
            // writeToParcel.
            list = in.createTypedArrayList(SelectionChildParam.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flag) {
            out.writeTypedList(list);
        }

        public static final Parcelable.Creator<SelectionGroupParam> CREATOR
                = new Parcelable.Creator<SelectionGroupParam>() {
                    public SelectionGroupParam createFromParcel(Parcel in) {
                        return new SelectionGroupParam(in);
                    }

                    public SelectionGroupParam[] newArray(int size) {
                        return new SelectionGroupParam[size];
                    }
                    };
    }
}
