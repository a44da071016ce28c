/*
 * Shows the items of one backup for one entry type as a list of groups and lets the user toggle a
 * single group or all groups, then returns the resulting overall selection to the caller. onCreate
 * takes the starting BackupDataSelectState from the intent, or from the saved bundle after
 * recreation, binds the layout, opens a writable database and starts LoadItemsTask. In the
 * background that task calls a BackupMenuUtil2 apply method, then builds groups from a database
 * table (types 2 and 64) or from a MediaListCache list grouped by folder or remote name (types 8,
 * 32, 16 and 128). onPostExecute installs the adapter and the click listener. Taps go to
 * applySelection and the header toggle goes to setAllSelected; both write inverted flags to rows
 * or cached objects and refresh the overall state that finish puts in the result intent.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.StandardAppDataDao;
import jp.co.milarix.backup.dao.UserAppDataDao;
import jp.co.milarix.backup.databinding.BackupItemBinding;
import jp.co.milarix.backup.databinding.ItemBackupItemBinding;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.ReceiverItem;
import jp.co.milarix.backup.util.BackupDataSelectState;
import jp.co.milarix.backup.util.BackupItemInfo;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.DocumentInfo;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.UploadTaskInfo;
import jp.co.milarix.backup.util.UploadTaskState;
import jp.co.milarix.common.ObjectUtils;

/**
 * Supplies the positive and negative result handlers for dialog 142, the error dialog shown when
 * loading fails.
 */
public class BackupItemActivity extends BaseDialogActivity2
        implements BaseDialogActivity2.DialogResultListener {
    /**
     * Holds the screen state that the other methods read: the entry type, the overall select
     * state, and the list view. The list view gets its adapter only after LoadItemsTask finishes.
     */
    private BackupItemBinding bindings;
    /**
     * LoadItemsTask receives this same instance. applySelection and setAllSelected also write
     * through it for types 2 and 64.
     */
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the state from the intent. After recreation it reads the bundle
        // written by onSaveInstanceState, so toggles survive, and the load task still runs again
        // with that restored state as its input.
        BackupDataSelectState initialSelectState = savedInstanceState == null
                ? getInitialSelectState()
                : savedInstanceState.<BackupDataSelectState>getParcelable("backupDataSelectState");

        bindings = DataBindingUtil.setContentView(this, R.layout.backup_item_activity);
        bindings.setActivity(this);
        // getBackupEntryType throws for any value outside the six handled types, so a bad type
        // fails here before the database is opened.
        bindings.setType(getBackupEntryType());
        bindings.setSelectState(initialSelectState);

        database = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        setupToolbar(R.string.label_backup_item, true);

        // Loading runs off the main thread. Until onPostExecute sets the adapter, the list view
        // has none, and setAllSelected needs that adapter to exist.
        LoadItemsTask task = new LoadItemsTask(
                context, database, getBackupId(), getPreviousBackupId(),
                bindings.getType(), bindings.getSelectState());
        task.execute();
    }

    /**
     * If the overall type is 0, every group moves to state 1 and the data flags are written as 0.
     * If the type is 1 or the mixed 2, every group moves to state 0 and the flags are written as
     * 1.
     */
    public void toggleSelectAll() {
        if (bindings.getSelectState().getType() == 0) {
            setAllSelected(1);
        } else {
            setAllSelected(0);
        }
    }

    public void onCancel() {
        finish();
    }

    /**
     * Gives one tapped group the state selectState and writes the inverse flag to its data: state
     * 0 writes flag 1, and state 1 writes flag 0. It then recomputes the overall state from group,
     * which is the same list the adapter shows.
     */
    private void applySelection(List<BackupItemGroup> group, BackupItemGroup item, int selectState) {
        int newState = selectState == 0 ? 1 : 0;

        // apply the new flag to the underlying items
        final int type = bindings.getType();
        // Types 2 and 64 update one database row keyed by item.backupId, which only ofUserApp
        // groups carry. The other types change the objects in the group's own list, which were
        // taken from the MediaListCache lists.
        switch (type) {
            case 2: {
                StandardAppDataDao.updateState(
                        database, item.backupId,
                        newState);
                break;
            }
            case 8: {
                for (BackupItemInfo info : item.standardItems) {
                    info.setRowType(newState);
                }
                break;
            }
            case 32: {
                for (UploadTaskInfo task : item.userItems) {
                    task.setErrorCode(newState);
                }
                break;
            }
            case 16: {
                for (UploadTaskState task : item.categoryItems) {
                    task.setErrorCode(newState);
                }
                break;
            }
            case 128: {
                for (DocumentInfo doc : item.mediaItems) {
                    doc.setStatus(newState);
                }
                break;
            }
            case 64: {
                UserAppDataDao.updateType(
                        database,
                        item.backupId,
                        newState);
                break;
            }
            // An unhandled type writes nothing here, but the group and overall states below are
            // still updated.
            default: {
                break;
            }
        }
        item.setSelectState(selectState);

        // Groups in the mixed state 2 count toward neither total, so a single mixed group makes
        // the result 2. Example: states [0,1,2] give nNotSelected 1, nSelected 1 and size 3, so
        // the result is (2,2). An empty list passes the first test and gives (0,0).
        int nSelected = 0, nNotSelected = 0;
        for (BackupItemGroup i : group) {
            if (i.selectState == 0) {
                nNotSelected++;
            } else if (i.selectState == 1) {
                nSelected++;
            }
        }
        if (nNotSelected == group.size()) {
            bindings.setSelectState(new BackupDataSelectState(0, 0));
        } else if (nSelected == group.size()) {
            bindings.setSelectState(new BackupDataSelectState(1, 1));
        } else {
            bindings.setSelectState(new BackupDataSelectState(2, 2));
        }
    }

    /**
     * Applies one state to every group on screen and writes the inverse flag to all data of the
     * type, not only to listed groups. Types 2 and 64 update every row of this backup with
     * resultFlag 0. The cached types update every object in the matching MediaListCache list.
     */
    private void setAllSelected(int selectState) {
        int newState = selectState == 0 ? 1 : 0;

        final long backupId = getBackupId();

        // apply the new flag to the underlying items
        final int type = bindings.getType();
        switch (type) {
            case 2: {
                ContentValues values = new ContentValues();
                values.put(BackupCategory.selectedFlag.name, newState);
                // Uses the same filter as the queries in LoadItemsTask, so the rows updated are
                // exactly the rows listed. Rows with any other resultFlag keep their flag.
                final String where = BackupCategory.backupId.name + " = ? AND " + BackupCategory.resultFlag.name + " = ?";
                final String[] args = new String[] {
                        Long.toString(backupId), Integer.toString(0)};
                database.update("t_backup_standard_app_data", values, where, args);
                break;
            }
            case 8: {
                List<BackupItemInfo> items = MediaListCache.getImages();
                for (BackupItemInfo item : items) {
                    item.setRowType(newState);
                }
                break;
            }
            case 32: {
                List<UploadTaskInfo> items = MediaListCache.getVideos();
                for (UploadTaskInfo item : items) {
                    item.setErrorCode(newState);
                }
                break;
            }
            case 16: {
                List<UploadTaskState> items = MediaListCache.getAudio();
                for (UploadTaskState item : items) {
                    item.setErrorCode(newState);
                }
                break;
            }
            case 128: {
                List<DocumentInfo> items = MediaListCache.getDocuments();
                for (DocumentInfo item : items) {
                    item.setStatus(newState);
                }
                break;
            }
            case 64: {
                ContentValues values = new ContentValues();
                values.put(ReceiverItem.selectedFlag.name, newState);
                final String where = ReceiverItem.backupId.name + " = ? AND " + ReceiverItem.resultFlag.name + " = ?";
                final String[] args = new String[] {
                        Long.toString(backupId), Integer.toString(0)};
                database.update("t_backup_user_app_data", values, where, args);
                break;
            }
            default: {
                // The type in bindings comes from getBackupEntryType, which accepts only the six
                // values handled above.
                throw new IllegalStateException("backupEntryType=" + type);
            }
        }

        // Only the in-memory groups are changed after the write, and nothing is reloaded from the
        // database. Each setSelectState call raises a property change for its group's bound row.
        BackupItemAdapter adapter = (BackupItemAdapter) bindings.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final BackupItemGroup item = adapter.itemAt(i);
            item.setSelectState(selectState);
        }
        // Both parts of the overall state get the same value, matching what applySelection
        // computes when every group shares that state.
        bindings.setSelectState(new BackupDataSelectState(selectState, selectState));
    }

    @Override
    protected DialogParams createDialogParams(int requestCode, Bundle args) {
        DialogParams r;
        switch (requestCode) {
            // Built for the null result in onPostExecute. The dialog cannot be cancelled, so the
            // user must press the button, and both button handlers end the screen.
            case 142: {
                r = new DialogParams();
                r.setCancelable(false);
                r.setTitleResId(R.string.title_error);
                r.setMessageResId(R.string.message_error_try_again);
                r.setPositiveButtonResId(R.string.button_ok);
                break;
            }
            default: {
                r = super.createDialogParams(requestCode, args);
                break;
            }
        }
        return r;
    }

    @Override
    public void onPositiveResult(int requestCode) {
        switch (requestCode) {
            case 142: {
                // super.finish calls the base class directly and skips this class's finish
                // override. The error exit therefore sets no RESULT_OK and no extras.
                super.finish();
                break;
            }
        }
    }

    @Override
    public void onNegativeResult(int requestCode) {
        switch (requestCode) {
            case 142: {
                super.finish();
                break;
            }
        }
    }

    @Override
    public void finish() {
        // Every exit through here reports RESULT_OK. The edited backup id goes under
        // EXTRA_BACKUP_ID, together with the entry type and the current overall state.
        Intent data = new Intent();
        data.putExtra("EXTRA_BACKUP_ID", getBackupId());
        data.putExtra("EXTRA_BACKUP_ENTRY_TYPE", bindings.getType());
        data.putExtra("EXTRA_BACKUP_DATA_SELECT_STATE", bindings.getSelectState());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back when savedInstanceState is present.
        outState.putParcelable("backupDataSelectState", bindings.getSelectState());
    }

    private long getBackupId() {
        // Returns -1 when the extra is absent, and the queries and updates then filter on backupId
        // -1.
        return getIntent().getLongExtra("EXTRA_BACKUP_ID", -1);
    }

    private Long getPreviousBackupId() {
        // getSerializableExtra returns null when the extra is absent, so the value may be null. It
        // is passed unchanged to the BackupMenuUtil2 apply methods.
        return (Long) getIntent().getSerializableExtra("EXTRA_PREVIOUS_BACKUP_ID");
    }

    private int getBackupEntryType() {
        // A missing extra yields -1, which reaches the default branch and throws.
        int backupEntryType = getIntent().getIntExtra(
                "EXTRA_BACKUP_ENTRY_TYPE", -1);
        switch (backupEntryType) {
            case 2:
            case 8:
            case 32:
            case 16:
            case 128:
            case 64: {
                break;
            }
            default: {
                throw new IllegalStateException("backupEntryType=" + backupEntryType);
            }
        }
        return backupEntryType;
    }

    private BackupDataSelectState getInitialSelectState() {
        // On a fresh start this intent extra is the only source of the initial state, and the
        // result passes through ObjectUtils.requireNonNull.
        return ObjectUtils.requireNonNull(
                (BackupDataSelectState) getIntent().getParcelableExtra(
                        "EXTRA_BACKUP_DATA_SELECT_STATE"));
    }

    /**
     * アプリ、ファイルのかたまりデータ。
     */
    public static class BackupItemGroup extends BaseObservable {
        /**
         * Set only by ofUserApp, from the table rowId. Each of the four folder or category
         * factories fills exactly one of the lists below and leaves backupId null. ofUserApp
         * leaves every list and totalSize null.
         */
        private final Long backupId;
        private int selectState;
        private final String name;
        private final long count;
        private final Long totalSize;
        private final List<BackupItemInfo> standardItems;
        private final List<UploadTaskInfo> userItems;
        private final List<UploadTaskState> categoryItems;
        private final List<DocumentInfo> mediaItems;

        /**
         * Used for the database-backed types 2 and 64. The caller has already converted the flag
         * to a group state, and count comes straight from the row.
         */
        static BackupItemGroup ofUserApp(long backupId, int selectState, String name, long count) {
            return new BackupItemGroup(
                    backupId, selectState, name, count,
                    null, null, null, null, null);
        }

        /**
         * Group state rule: if every counted item has flag 1, the state is 0; if items carry both
         * 1 and 0, the state is 2; otherwise, including an empty list, the state is 1. Examples:
         * [1,1,0] gives 2, [0,0] gives 1, and [1,5] gives 0 because flags other than 0 and 1 are
         * not counted.
         */
        static BackupItemGroup ofStandardApps(String name, List<BackupItemInfo> items) {
            int selected = 0, notSelected = 0;
            long totalSize = 0;
            for (BackupItemInfo item : items) {
                // totalSize is the long sum of each item's getCreatedAt value as returned.
                totalSize += item.getCreatedAt();
                if (item.getRowType() == 1) {
                    selected++;
                } else if (item.getRowType() == 0) {
                    notSelected++;
                }
            }
            int selectState;
            if (selected != 0 && notSelected == 0) {
                selectState = 0;
            } else if (selected != 0 && notSelected != 0) {
                selectState = 2;
            } else {
                selectState = 1;
            }
            return new BackupItemGroup(
                    null, selectState, name, items.size(), totalSize,
                    items, null, null, null);
        }

        /**
         * Same state rule as ofStandardApps, read from getErrorCode. The size is the sum of
         * getFileSize.
         */
        static BackupItemGroup ofUserApps(String name, List<UploadTaskInfo> items) {
            int selected = 0, notSelected = 0;
            long totalSize = 0;
            for (UploadTaskInfo item : items) {
                totalSize += item.getFileSize();
                if (item.getErrorCode() == 1) {
                    selected++;
                } else if (item.getErrorCode() == 0) {
                    notSelected++;
                }
            }
            int selectState;
            if (selected != 0 && notSelected == 0) {
                selectState = 0;
            } else if (selected != 0 && notSelected != 0) {
                selectState = 2;
            } else {
                selectState = 1;
            }
            return new BackupItemGroup(
                    null, selectState, name, items.size(), totalSize,
                    null, items, null, null);
        }

        /**
         * Same state rule, applied to the cached audio items and read from getErrorCode. The size
         * is the sum of getFileSize.
         */
        static BackupItemGroup ofCategories(String name, List<UploadTaskState> items) {
            int selected = 0, notSelected = 0;
            long totalSize = 0;
            for (UploadTaskState item : items) {
                totalSize += item.getFileSize();
                if (item.getErrorCode() == 1) {
                    selected++;
                } else if (item.getErrorCode() == 0) {
                    notSelected++;
                }
            }
            int selectState;
            if (selected != 0 && notSelected == 0) {
                selectState = 0;
            } else if (selected != 0 && notSelected != 0) {
                selectState = 2;
            } else {
                selectState = 1;
            }
            return new BackupItemGroup(
                    null, selectState, name, items.size(), totalSize,
                    null, null, items, null);
        }

        /**
         * Same state rule, read from getStatus. The size is the sum of getLastModified.
         */
        static BackupItemGroup ofMediaFiles(String name, List<DocumentInfo> items) {
            int selected = 0, notSelected = 0;
            long totalSize = 0;
            for (DocumentInfo item : items) {
                totalSize += item.getLastModified();
                if (item.getStatus() == 1) {
                    selected++;
                } else if (item.getStatus() == 0) {
                    notSelected++;
                }
            }
            int selectState;
            if (selected != 0 && notSelected == 0) {
                selectState = 0;
            } else if (selected != 0 && notSelected != 0) {
                selectState = 2;
            } else {
                selectState = 1;
            }
            return new BackupItemGroup(
                    null, selectState, name, items.size(), totalSize,
                    null, null, null, items);
        }

        private BackupItemGroup(
                Long backupId, int selectState, String name, long count, Long totalSize,
                List<BackupItemInfo> standardItems,
                List<UploadTaskInfo> userItems,
                List<UploadTaskState> categoryItems,
                List<DocumentInfo> mediaItems) {
            this.backupId = backupId;
            this.selectState = selectState;
            this.name = name;
            this.count = count;
            this.totalSize = totalSize;
            this.standardItems = standardItems;
            this.userItems = userItems;
            this.categoryItems = categoryItems;
            this.mediaItems = mediaItems;
        }

        public String getName2() {
            return name;
        }

        public long getCount2() {
            return count;
        }

        public Long getTotalSize() {
            return totalSize;
        }

        public int getSelectState() {
            return selectState;
        }

        public void setSelectState(int selectState) {
            this.selectState = selectState;
            // 73 is the generated binding id of the select state property
            notifyPropertyChanged(73);
        }
    }

    /**
     * Each row binding is stored in its view's tag, so a recycled view is rebound without being
     * inflated again.
     */
    private static class BackupItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<BackupItemGroup> items;

        public BackupItemAdapter(LayoutInflater inflater, List<BackupItemGroup> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public BackupItemGroup itemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the list position, not the group's backupId.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemBackupItemBinding binding;
            if (convertView == null) {
                binding = ItemBackupItemBinding.inflate(inflater, parent, false);
                view = binding.getRoot();
                view.setTag(binding);
            } else {
                view = convertView;
                binding = (ItemBackupItemBinding) view.getTag();
            }
            // Rebinds on every call because a recycled view may still show a different group.
            binding.setItem(itemAt(position));
            return view;
        }
    }

    /**
     * An inner, non-static class, so onPostExecute can reach the activity's bindings,
     * applySelection and dialogs. It copies its inputs when constructed, so later changes to
     * bindings do not affect a running load.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, Pair<BackupDataSelectState, List<BackupItemGroup>>> {
        private final Context context;
        private final SQLiteDatabase database;
        private final long backupId;
        private final Long previousBackupId;
        private final int backupEntryType;
        private final BackupDataSelectState selectState;

        private LoadItemsTask(Context context, SQLiteDatabase database,
                          long backupId, Long previousBackupId,
                          int backupEntryType, BackupDataSelectState selectState) {
            this.context = context;
            this.database = database;
            this.backupId = backupId;
            this.previousBackupId = previousBackupId;
            this.backupEntryType = backupEntryType;
            this.selectState = selectState;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. The wait dialog is dismissed at
            // the end of onPostExecute in both outcomes.
            showFragmentDialog(R.string.message_please_simple_wait);
        }

        @Override
        protected Pair<BackupDataSelectState, List<BackupItemGroup>> doInBackground(Void... params) {
            try {
                BackupDataSelectState applied;
                List<BackupItemGroup> items;
                // Each branch calls the apply method first and builds the groups afterwards, so
                // the groups read the flags as that call leaves them. Only types 2 and 64 pass
                // backupId to their apply method.
                switch (backupEntryType) {
                    case 2: {
                        applied = BackupMenuUtil2.applyStandardAppState(
                                context, database, backupId, previousBackupId, selectState);
                        items = queryStandardApps();
                        break;
                    }
                    case 8: {
                        applied = BackupMenuUtil2.applyImageState(
                                context, database, previousBackupId, selectState);
                        items = groupStandardAppsByFolder();
                        break;
                    }
                    case 32: {
                        applied = BackupMenuUtil2.applyVideoState(
                                context, database, previousBackupId, selectState);
                        items = groupUserAppsByFolder();
                        break;
                    }
                    case 16: {
                        applied = BackupMenuUtil2.applyAudioState(
                                context, database, previousBackupId, selectState);
                        items = groupCategories();
                        break;
                    }
                    case 128: {
                        applied = BackupMenuUtil2.applyDocumentState(
                                context, database, previousBackupId, selectState);
                        items = groupMediaFiles();
                        break;
                    }
                    case 64: {
                        applied = BackupMenuUtil2.applyUserAppState(
                                context, database, backupId,  previousBackupId, selectState);
                        items = queryUserApps();
                        break;
                    }
                    default: {
                        throw new IllegalStateException("backupEntryType" + backupEntryType);
                    }
                }
                // In onPostExecute the applied state replaces the overall state unless it is null.
                return new Pair<>(applied, items);
            } catch (BackupMenuUtil2.OnMemoryLocalMediaFreedException e) {
                // a null result is shown as an error dialog in onPostExecute
            }
            return null;
        }

        /**
         * Builds one group per row of t_backup_standard_app_data for this backup with resultFlag
         * 0, ordered by rowId. The indices 0 to 4 follow the order of columns. These groups are
         * never in state 2, because each holds a single row.
         */
        private List<BackupItemGroup> queryStandardApps() {
            List<BackupItemGroup> ret = new ArrayList<>();
            final String selection = BackupCategory.backupId.name + " = ? AND " + BackupCategory.resultFlag.name + " = ?";
            final String[] selectionArgs = new String[] {
                    Long.toString(backupId),
                    Integer.toString(0)
            };
            final String[] columns = new String[] {
                    BackupCategory.rowId.name,
                    BackupCategory.dataType.name,
                    BackupCategory.selectedFlag.name,
                    BackupCategory.displayName.name,
                    BackupCategory.count.name
            };
            Cursor c = database.query("t_backup_standard_app_data", columns, selection,
                    selectionArgs, null, null, BackupCategory.rowId.name);
            try {
                while (c.moveToNext()) {
                    // The rowId becomes the group's backupId, which applySelection passes to
                    // StandardAppDataDao.updateState.
                    long bkId = c.getLong(0);
                    int type = c.getInt(1);
                    // Flag 1 maps to group state 0, and any other value maps to 1.
                    int selected = c.getInt(2) == 1 ? 0 : 1;
                    String name = c.getString(3);
                    long count = c.getLong(4);
                    if (type == 12) { // data type 12 is counted as a single item
                        count = 1;
                    }

                    BackupItemGroup item = BackupItemGroup.ofUserApp(bkId, selected, name, count);
                    ret.add(item);
                }
            } finally {
                c.close();
            }
            return ret;
        }

        /**
         * Groups the cached images by the parent directory of each getName path, and names each
         * group by the last segment of that directory. Example: "/sdcard/DCIM/Camera/a.jpg" has
         * key "/sdcard/DCIM/Camera" and name "Camera". A path without a separator has a null
         * parent, which HashMap accepts, so it forms one group with a null name.
         */
        private List<BackupItemGroup> groupStandardAppsByFolder() {
            List<BackupItemInfo> items = MediaListCache.getImages();
            Map<String, List<BackupItemInfo>> folders = new HashMap<>();
            for (BackupItemInfo item : items) {
                File file = new File(item.getName());
                String folder = file.getParent();
                if (folders.containsKey(folder)) {
                    folders.get(folder).add(item);
                } else {
                    List<BackupItemInfo> group = new ArrayList<>();
                    group.add(item);
                    folders.put(folder, group);
                }
            }
            List<BackupItemGroup> ret = new ArrayList<>();
            // HashMap iteration order is unspecified, so the order of the groups is not stable.
            // Two folders with the same last segment under different parents show the same name.
            for (Map.Entry<String, List<BackupItemInfo>> entry : folders.entrySet()) {
                String folder = entry.getKey();
                BackupItemGroup item = BackupItemGroup.ofStandardApps(
                        folder == null ? null : new File(folder).getName(),
                        entry.getValue());
                ret.add(item);
            }
            return ret;
        }

        /**
         * Same folder grouping as for images, using getFileId as the path.
         */
        private List<BackupItemGroup> groupUserAppsByFolder() {
            List<UploadTaskInfo> items = MediaListCache.getVideos();
            Map<String, List<UploadTaskInfo>> folders = new HashMap<>();
            for (UploadTaskInfo item : items) {
                File file = new File(item.getFileId());
                String folder = file.getParent();
                if (folders.containsKey(folder)) {
                    folders.get(folder).add(item);
                } else {
                    List<UploadTaskInfo> group = new ArrayList<>();
                    group.add(item);
                    folders.put(folder, group);
                }
            }
            List<BackupItemGroup> ret = new ArrayList<>();
            for (Map.Entry<String, List<UploadTaskInfo>> entry : folders.entrySet()) {
                String folder = entry.getKey();
                BackupItemGroup item = BackupItemGroup.ofUserApps(
                        folder == null ? null : new File(folder).getName(),
                        entry.getValue());
                ret.add(item);
            }
            return ret;
        }

        /**
         * Groups audio items by getRemoteName as given, without path parsing. Items with a null
         * name share one group.
         */
        private List<BackupItemGroup> groupCategories() {
            List<UploadTaskState> items = MediaListCache.getAudio();
            Map<String, List<UploadTaskState>> categories = new HashMap<>();
            for (UploadTaskState item : items) {
                if (categories.containsKey(item.getRemoteName())) {
                    categories.get(item.getRemoteName()).add(item);
                } else {
                    List<UploadTaskState> group = new ArrayList<>();
                    group.add(item);
                    categories.put(item.getRemoteName(), group);
                }
            }
            List<BackupItemGroup> ret = new ArrayList<>();
            for (Map.Entry<String, List<UploadTaskState>> entry : categories.entrySet()) {
                BackupItemGroup item = BackupItemGroup.ofCategories(entry.getKey(), entry.getValue());
                ret.add(item);
            }
            return ret;
        }

        /**
         * Same folder grouping as for images, using getPath.
         */
        private List<BackupItemGroup> groupMediaFiles() {
            List<DocumentInfo> items = MediaListCache.getDocuments();
            Map<String, List<DocumentInfo>> folders = new HashMap<>();
            for (DocumentInfo item : items) {
                File file = new File(item.getPath());
                String folder = file.getParent();
                if (folders.containsKey(folder)) {
                    folders.get(folder).add(item);
                } else {
                    List<DocumentInfo> group = new ArrayList<>();
                    group.add(item);
                    folders.put(folder, group);
                }
            }
            List<BackupItemGroup> ret = new ArrayList<>();
            for (Map.Entry<String, List<DocumentInfo>> entry : folders.entrySet()) {
                String folder = entry.getKey();
                BackupItemGroup item = BackupItemGroup.ofMediaFiles(
                        folder == null ? null : new File(folder).getName(),
                        entry.getValue());
                ret.add(item);
            }
            return ret;
        }

        /**
         * Works like queryStandardApps without the dataType column, so no count is overridden.
         * Each row becomes one group whose backupId is the rowId, which applySelection passes to
         * UserAppDataDao.updateType.
         */
        private List<BackupItemGroup> queryUserApps() {
            final List<BackupItemGroup> ret = new ArrayList<>();
            final String selection = ReceiverItem.backupId.name + " = ? AND " + ReceiverItem.resultFlag.name + " = ?";
            final String[] selectionArgs = new String[] {
                    Long.toString(backupId),
                    Integer.toString(0)
            };
            final String[] columns = new String[] {
                    ReceiverItem.rowId.name,
                    ReceiverItem.selectedFlag.name,
                    ReceiverItem.displayName.name,
                    ReceiverItem.count.name
            };
            final Cursor c = database.query("t_backup_user_app_data", columns, selection,
                    selectionArgs, null, null, ReceiverItem.rowId.name);
            try {
                while (c.moveToNext()) {
                    long bkId = c.getLong(0);
                    // Flag 1 maps to group state 0, and any other value maps to 1.
                    int selected = c.getInt(1) == 1 ? 0 : 1;
                    String name = c.getString(2);
                    long count = c.getLong(3);

                    final BackupItemGroup item = BackupItemGroup.ofUserApp(bkId, selected, name, count);
                    ret.add(item);
                }
            } finally {
                c.close();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(final Pair<BackupDataSelectState, List<BackupItemGroup>> result) {
            // A null result comes only from the caught OnMemoryLocalMediaFreedException and shows
            // the error dialog. The list is then left without an adapter.
            if (result == null) {
                showMessage(142);
            } else {
                BackupDataSelectState applied = result.first;
                final List<BackupItemGroup> groups = result.second;
                // A null applied state keeps the state that onCreate bound.
                if (applied != null) {
                    bindings.setSelectState(applied);
                }
                final BackupItemAdapter adapter = new BackupItemAdapter(
                        getLayoutInflater(), groups);
                bindings.listView.setAdapter(adapter);
                // The listener captures the same groups list the adapter displays, so a change
                // made by applySelection appears in the tapped row.
                bindings.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BackupItemGroup item = groups.get(position);
                        // A group in state 0 moves to 1. A group in state 1 or the mixed state 2
                        // moves to 0.
                        if (item.getSelectState() == 0) {
                            applySelection(groups, item, 1);
                        } else {
                            applySelection(groups, item, 0);
                        }
                    }
                });
            }
            // Runs in both branches and closes the wait dialog opened in onPreExecute.
            dismissDialogFragment();
        }
    }
}
