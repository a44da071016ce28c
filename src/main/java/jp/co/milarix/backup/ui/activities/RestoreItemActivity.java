/*
 * Shows the restore candidates of one backup entry type and lets the user select or deselect them
 * one at a time or all at once, saving each change to SQLite. The entry type, starting mode and
 * multi-cloud flag come from Intent extras. onCreate stores the type in the binding and opens the
 * database before buildItemList runs, because buildItemList and every update method read both.
 * Each load maps DAO rows into RestoreItemEntry objects shown by RestoreItemAdapter, and the
 * select state is always the inverse of the stored flag. finish returns the type and the final
 * mode to the caller.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.dao.RestoreAudioDao;
import jp.co.milarix.backup.dao.RestoreDocumentDao;
import jp.co.milarix.backup.dao.RestoreImageDao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.dao.RestoreStandardAppDataDao;
import jp.co.milarix.backup.dao.RestoreUserAppDataDao;
import jp.co.milarix.backup.dao.RestoreVideoDao;
import jp.co.milarix.backup.databinding.RestoreItemBinding;
import jp.co.milarix.backup.databinding.RestoreItemBinding2;
import jp.co.milarix.backup.dto.RestoreDocumentDto;
import jp.co.milarix.backup.dto.RestoreUserAppDataDto;
import jp.co.milarix.backup.dto.RestoreImageDto;
import jp.co.milarix.backup.dto.RestoreStandardAppDataDto;
import jp.co.milarix.backup.dto.RestoreVideoDto;
import jp.co.milarix.backup.dto.RestoreAudioDto;

/**
 * 復元候補データ一覧を表示します
 *
 */
public class RestoreItemActivity extends BaseDialogActivity2 {

    /**
     * One list row: an id, a display name, an optional select state and an optional fourth value.
     * The binding observes the select state, so changing it redraws the row.
     */
    public static class RestoreItemEntry extends BaseObservable {
        private final long id;
        /**
         * Null only for rows built by createWithoutState (multi-cloud meta files). Otherwise 0 or
         * 1, the inverse of the row's stored selectedFlag.
         */
        private Integer selectState;
        private final String name;
        private final Long timestamp;

        /**
         * Builds a row with every field; the loaders that use it pass the DTO's dataCount as the
         * fourth value.
         */
        private static RestoreItemEntry createEntry(long id, int selectState, String name, long timestamp) {
            return new RestoreItemEntry(id, selectState, name, timestamp);
        }
        /**
         * Builds a row with no state and no fourth value; its getSelectState returns null, so
         * callers must not unbox it.
         */
        private static RestoreItemEntry createWithoutState(long id, String name) {
            return new RestoreItemEntry(id, null, name, null);
        }
        /**
         * Builds a row with a state but a null fourth value, for the file and audio loaders.
         */
        private static RestoreItemEntry createWithoutTimestamp(long id, int selectState, String name) {
            return new RestoreItemEntry(id, selectState, name, null);
        }
        private RestoreItemEntry(long id, Integer selectState, String name, Long timestamp) {
            this.id = id;
            this.selectState = selectState;
            this.name = name;
            this.timestamp = timestamp;
        }

        public String getName3() {
            return name;
        }
        public Long getTimestamp() {
            return timestamp;
        }

        public Integer getSelectState() {
            return selectState;
        }

        /**
         * Stores the new state, then notifies observers with the given property id so the bound
         * view shows the change.
         */
        public void setSelectState(int selectState) {
            this.selectState = selectState;
            notifyPropertyChanged(73);
        }
    }

    /**
     * Serves the shared entry list to the ListView. The adapter and the click listener hold the
     * same list object, so state changes made through either one are seen by both.
     */
    private static class RestoreItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<RestoreItemEntry> items;
        protected RestoreItemAdapter(LayoutInflater inflater, List<RestoreItemEntry> items) {
            this.inflater = inflater;
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        public RestoreItemEntry getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id; the entry's own database id is held in
            // RestoreItemEntry.id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RestoreItemBinding dataBinding;
            View view;
            // A new view is inflated only when there is no view to reuse; otherwise the binding
            // already attached to the recycled view is reused and given the new entry.
            if (convertView == null) {
                dataBinding = RestoreItemBinding.inflate(inflater, parent, false);
                view = dataBinding.getRoot();
            } else {
                view = convertView;
                dataBinding = DataBindingUtil.bind(view);
            }
            dataBinding.setItem(getItemAt(position));
            return view;
        }
    }

    /**
     * 書き換えるデータのDB
     */
    private SQLiteDatabase database;

    /**
     * データバインディング
     */
    private RestoreItemBinding2 binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state is used first, so a mode changed by the user survives recreation.
        // Otherwise the mode comes from the extra, which defaults to 3 when the extra is missing.
        int selectState = savedInstanceState == null ?
                readSelectStateExtra() : savedInstanceState.getInt("restoreDataSelectState");

        // データバインディングの適用
        binding = DataBindingUtil.setContentView(this, R.layout.restore_item_activity);

        // タイトルバーの設定
        setupToolbar(R.string.label_restore_item, true);

        // バインド変数を設定
        binding.setActivity(this);
        binding.setMode(selectState);
        // The type must be set before buildItemList and the update methods run, since they switch
        // on binding.getType(); a missing extra gives -1 and makes buildItemList throw.
        binding.setType(readBackupEntryType());

        // SQLite
        database = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();

        // ListView
        final List<RestoreItemEntry> items = buildItemList();
        binding.list.setAdapter(new RestoreItemAdapter(getLayoutInflater(), items));
        binding.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// マルチクラウド時
            	if (isMultiCloud() && isPartialSelectType()) {
            		// Multi-cloud rows of types 8, 32, 16 and 128 have a null state, so they are
            		// not clickable; this return also prevents unboxing that null below.
            		return;
            	}
            	
                final RestoreItemEntry item = items.get(position);
                // Toggles one row: state 0 becomes 1, and any other value becomes 0.
                if (item.getSelectState() == 0) {
                    updateItemState(items, item, 1);
                } else {
                    updateItemState(items, item, 0);
                }
            }
        });
    }

    /**
     * Handler for the select-all control. From mode 0 everything is set to 1; from mode 1, 2 or 3
     * everything is set to 0.
     */
    public void toggleSelectState() {
        if (binding.getMode() == 0) {
            //マルチクラウドかつ個別選択のデータの場合は全て選択状態にしない
        	if (isMultiCloud() && isPartialSelectType()) {
        		// For multi-cloud types 8, 32, 16 and 128, only the mode flag changes; no rows or
        		// database values are touched.
        		binding.setMode(1);
            } else {
                applySelectState(1);
            }
        } else {
            //マルチクラウドかつ個別選択のデータの場合は全て選択解除状態にしない
        	if (isMultiCloud() && isPartialSelectType()) {
        		binding.setMode(0);
            } else {
                applySelectState(0);
            }
        }
    }

    /**
     * Calls finish, so the result is set the same way as on any other close.
     */
    public void closeScreen() {
        finish();
    }
    /**
     * Every close path goes through here, which places the type and the current mode in a
     * RESULT_OK Intent for the caller.
     */
    @Override
    public void finish() {
        final Intent intent = new Intent();
        intent.putExtra("EXTRA_BACKUP_ENTRY_TYPE", binding.getType());
        intent.putExtra("EXTRA_SELECT_STATE", binding.getMode());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate restores this mode instead of reading the extra again.
        outState.putInt("restoreDataSelectState", binding.getMode());
    }

    /**
     * Chooses the loader by entry type. In multi-cloud mode, types 8, 32, 16 and 128 read meta
     * files of that type, while 64 and 2 always read their own tables.
     */
    private List<RestoreItemEntry> buildItemList() {
        final int type = binding.getType();
        final boolean multiCloud = isMultiCloud();
        switch (type) {
            case 8:
                if (multiCloud) {
                    return loadMetaItems(8);
                } else {
                    return loadFileItems();
                }
            case 32:
                if (multiCloud) {
                    return loadMetaItems(32);
                } else {
                    return loadFileInfoItems();
                }
            case 16:
                if (multiCloud) {
                    return loadMetaItems(16);
                } else {
                    return loadNamedItems();
                }
            case 128:
                if (multiCloud) {
                    return loadMetaItems(128);
                } else {
                    return loadFileEntryItems();
                }
            case 64:
                return loadDetailedItems();
            case 2:
            	return loadEntryList();
            default:
                // An unknown type, including the -1 default, stops the screen here.
                throw new IllegalArgumentException("backupEntryType=" + type);
        }
    }

    /**
     * Rows for type 2. The state is inverted from the flag (selectedFlag 1 gives state 0), and
     * dataCount is passed as the fourth value.
     */
    private List<RestoreItemEntry> loadEntryList() {
        final List<RestoreStandardAppDataDto> list = RestoreStandardAppDataDao.queryAll(database);
        final List<RestoreItemEntry> items = new ArrayList<>(list.size());
        for (RestoreStandardAppDataDto item : list) {
            items.add(RestoreItemEntry.createEntry(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , item.displayName
                    , item.dataCount));
        }
        return items;
    }

    /**
     * Multi-cloud rows: the meta file's id and metaData1 become the id and name, with no state.
     */
    private List<RestoreItemEntry> loadMetaItems(int backupEntryType) {
        final List<MetaFile> metaFiles = RestoreMetaFileDao.getByFileType(database, backupEntryType);
        final List<RestoreItemEntry> items = new ArrayList<>(metaFiles.size());
        for (MetaFile metaFile : metaFiles) {
            // Rows built here have a null select state, which is why the click path returns before
            // reading it.
            items.add(RestoreItemEntry.createWithoutState(metaFile.id, metaFile.metaData1));
        }
        return items;
    }


    /**
     * Rows for type 8. The name is the last path segment of entryName, so "a/b/photo.jpg" is shown
     * as "photo.jpg".
     */
    private List<RestoreItemEntry> loadFileItems() {
        final List<RestoreImageDto> list = RestoreImageDao.getAll(database);
        final List<RestoreItemEntry> items = new ArrayList<>(list.size());
        for (RestoreImageDto item : list) {
            items.add(RestoreItemEntry.createWithoutTimestamp(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , new File(item.entryName).getName()));
        }
        return items;
    }
    /**
     * Rows for type 32, named like type 8 from the last path segment of entryName.
     */
    private List<RestoreItemEntry> loadFileInfoItems() {
        final List<RestoreVideoDto> list = RestoreVideoDao.queryAll(database);
        final List<RestoreItemEntry> items = new ArrayList<>(list.size());
        for (RestoreVideoDto item : list) {
            items.add(RestoreItemEntry.createWithoutTimestamp(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , new File(item.entryName).getName()));
        }
        return items;
    }
    /**
     * Rows for type 16, using displayName as is instead of a path.
     */
    private List<RestoreItemEntry> loadNamedItems() {
        final List<RestoreAudioDto> list = RestoreAudioDao.findRestoreAudios(database);
        final List<RestoreItemEntry> items = new ArrayList<>(list.size());
        for (RestoreAudioDto item : list) {
            items.add(RestoreItemEntry.createWithoutTimestamp(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , item.displayName));
        }
        return items;
    }
    /**
     * Rows for type 128, named from the last path segment of entryName.
     */
    private List<RestoreItemEntry> loadFileEntryItems() {
        final List<RestoreDocumentDto> list = RestoreDocumentDao.getAll(database);
        final List<RestoreItemEntry> items = new ArrayList<>(list.size());
        for (RestoreDocumentDto item : list) {
            items.add(RestoreItemEntry.createWithoutTimestamp(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , new File(item.entryName).getName()));
        }
        return items;
    }
    /**
     * Rows for type 64, built like type 2 but from the user-app-data table.
     */
    private List<RestoreItemEntry> loadDetailedItems() {
        final List<RestoreUserAppDataDto> list = RestoreUserAppDataDao.queryAll(database);
        final List<RestoreItemEntry> reItems = new ArrayList<>(list.size());
        for (RestoreUserAppDataDto item : list) {
            reItems.add(RestoreItemEntry.createEntry(
                    item.id
                    , item.selectedFlag == 1 ? 0 : 1
                    , item.displayName
                    , item.dataCount));
        }
        return reItems;
    }

    /**
     * Saves one row's new state to the table for the current type, updates the entry and then
     * recomputes the overall mode from all entries. For example, screen state 1 is written as 0.
     */
    private void updateItemState(List<RestoreItemEntry> items, RestoreItemEntry item, int state) {
        // DBには画面と反転した値で保存する
        final int storedState = state == 0 ? 1 : 0;
        final int type = binding.getType();
        switch (type) {
            case 8:
                RestoreImageDao.updateStatusById(database, item.id, storedState);
                break;
            case 32:
                RestoreVideoDao.updateStatusById(database, item.id, storedState);
                break;
            case 16:
                RestoreAudioDao.updateRestoreAudioStatus(database, item.id, storedState);
                break;
            case 128:
                RestoreDocumentDao.updateStatusById(database, item.id, storedState);
                break;
            case 64:
                RestoreUserAppDataDao.updateStatusById(database, item.id, storedState);
                break;
            case 2:
                RestoreStandardAppDataDao.updateStatusById(database, item.id, storedState);
                break;
            default:
                throw new IllegalArgumentException("backupEntryType=" + type);
        }
        // Updated only after the database write, so an exception from an unknown type leaves the
        // entry unchanged.
        item.setSelectState(state);
        //メインの選択状態変更
        int dataCountA = 0;
        int dataCountB = 0;
        // Counts rows in state 0 and rows in state 1; a value other than 0 or 1 is counted in
        // neither.
        for (RestoreItemEntry record : items) {
            //選択状態が未選択の場合
            if (record.getSelectState() == 0) {
                dataCountA++;
            } else if (record.getSelectState() == 1) {
                dataCountB++;
            }
        }
        //復元するデータが一つも無い場合
        if (dataCountA == items.size()) {
            // Mode 0 when every row is 0, mode 1 when every row is 1, and mode 2 otherwise. For
            // states 0, 1 and 1, the counts are 1 and 2 out of 3, so the mode is 2.
            binding.setMode(0);
            //すべて選択された状態の場合
        } else if (dataCountB == items.size()) {
            binding.setMode(1);
        } else {
            binding.setMode(2);
        }
    }

    /**
     * Writes one state to every row of the current type's table in a single DAO call, then copies
     * the same state to each adapter entry and to the mode.
     */
    private void applySelectState(int selectState) {
        // DBには画面と反転した値で保存する
        final int storedState = selectState == 0
                ? 1 : 0;
        final int type = binding.getType();
        switch (type) {
            case 8:
                RestoreImageDao.updateAllStatus(database, storedState);
                break;
            case 32:
                RestoreVideoDao.updateAllStatus(database, storedState);
                break;
            case 16:
                RestoreAudioDao.updateAllRestoreAudioStatus(database, storedState);
                break;
            case 128:
                RestoreDocumentDao.updateAllStatus(database, storedState);
                break;
            case 64:
                RestoreUserAppDataDao.updateAllStatus(database, storedState);
                break;
            case 2:
                RestoreStandardAppDataDao.updateAllStatus(database, storedState);
                break;
            default:
                // An unknown type throws here, before any entry or the mode changes.
                throw new IllegalStateException("backupEntryType=" + type);
        }
        //リストに設定している情報を書き換え
        final RestoreItemAdapter adapter = (RestoreItemAdapter) binding.list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItemAt(i).setSelectState(selectState);
        }
        binding.setMode(selectState);
    }

    /**
     * Missing extra means single-cloud.
     */
    private boolean isMultiCloud() {
        return getIntent().getBooleanExtra("EXTRA_IS_MULTI_CLOUD", false);
    }
    private int readSelectStateExtra() {
        return getIntent().getIntExtra("EXTRA_SELECT_STATE", 3);
    }
    private int readBackupEntryType() {
        return getIntent().getIntExtra("EXTRA_BACKUP_ENTRY_TYPE", -1);
    }
    /**
     * True for types 8, 32, 16 and 128, the types that load meta-file rows without a state in
     * multi-cloud mode.
     */
    private boolean isPartialSelectType() {
    	return binding.getType() == 8
    			|| binding.getType() == 32
    			|| binding.getType() == 16
    			|| binding.getType() == 128;
    }
}
