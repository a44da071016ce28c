/*
 * Lets the user pick backed-up APKs, grouped by a string key, and delete each selected one's
 * metadata record, thumbnail and APK file. onCreate builds the list from
 * ApkMetadata.loadAllMetadata(), or startScan reloads it through LoadApksTask. showApkList turns
 * the groups into one merged ListView with a spacer between groups and keeps check marks across
 * reloads. Deletion runs in steps: confirmDelete shows a confirmation, its positive result only
 * creates DeleteTask after a writability check, and onResume executes it. DeleteTask fills the
 * shared counters that the result dialogs read; closing the failure dialog reloads the list and
 * closing the success dialog finishes the activity.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.DeleteApkMenuBinding;
import jp.co.milarix.backup.databinding.ItemDeleteApkBinding;
import jp.co.milarix.backup.ui.widget.BackupIconView;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * Acts as its own dialog result listener: each MESSAGE_ code is handed to showMessage or
 * showInformationDialog, matched again in the get...DialogParams overrides to build the dialog,
 * and comes back as resultCode in onPositiveResult or onNegativeResult. apkGroups is the model
 * that all list, selection and deletion code reads. showApkList replaces the map as a whole, while
 * item check flags are changed in place by the adapters and the select-all helpers.
 */
public class DeleteApkMenuActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {

    /**
     * Result codes link each show call to its params case and its result branch. Codes 23 and 24
     * go through showMessage and getMessageDialogParams, the others through showInformationDialog
     * and getInformationDialogParams; only 22 has a positive-result branch.
     */
    private static final int MESSAGE_CONFIRM_DELETE_STORAGE = 22;
    private static final int MESSAGE_DELETE_STORAGE_NOT_SELECTED = 23;
    private static final int MESSAGE_STORAGE_NOT_WRITABLE = 24;
    private static final int MESSAGE_DELETE_STORAGE_FAILED = 25;
    private static final int MESSAGE_DELETE_STORAGE_SUCCESS = 26;

    private DeleteApkMenuBinding binding;

    /**
     * Maps a group key to its items, in the LinkedHashMap insertion order that showApkList builds.
     * It is null only before the first showApkList call, which onCreate makes.
     */
    private HashMap<String, List<ApkItem>> apkGroups;

    /**
     * Non-null from the moment the confirmation is accepted until the task's onPostExecute or
     * onCancelled clears it; onResume executes it if it is set and not yet running.
     */
    private DeleteTask deleteTask;

    /**
     * Results of the last delete pass. totalCount is set on the main thread once the selections
     * are gathered, and the success and error counts are set by the background loop. The failure
     * dialog shows errorCount of totalCount, and all three are saved with the instance state.
     */
    private int errorCount;
    private int successCount;
    private int totalCount;

    /**
     * Set by startScan and never cleared, so every later failure reload repeats the scan instead
     * of reading the stored metadata.
     */
    private boolean isScanAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before showApkList, which reads binding.appList and walks the
        // window's views.
        binding = DataBindingUtil.setContentView(this, R.layout.delete_apk_menu_activity);
        binding.setActivity(this);

        setupToolbar(R.string.title_delete_backup_apk, true);

        // The initial list comes from stored metadata; apkGroups is still null here, so no check
        // states are carried over.
        showApkList(ApkMetadata.loadAllMetadata());
    }

    /**
     * Flips the select-all checkbox itself and then applies its new state, which suits a click
     * that has not already toggled the box.
     */
    public void toggleSelectAll() {
        binding.selectAllCheck.setChecked(!binding.selectAllCheck.isChecked());
        if (binding.selectAllCheck.isChecked()) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    /**
     * Applies the box's current state without flipping it, for use after the checkbox has toggled
     * itself; otherwise the state would be flipped twice.
     */
    public void syncSelectAll() {
        if (binding.selectAllCheck.isChecked()) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    /**
     * The flag is set before the task starts, so a later failure reload also does a full scan;
     * loading runs off the main thread behind a non-cancelable wait dialog.
     */
    public void startScan() {
        isScanAll = true;
        (new LoadApksTask()).execute();
    }

    /**
     * Looks for at least one checked item in any group. With no list yet or nothing checked, it
     * shows a plain message instead of the delete confirmation.
     */
    public void confirmDelete() {
        boolean selected = false;
        if (apkGroups != null) {
            // The label lets the first checked item end both loops at once.
            outterloop:
            for (List<ApkItem> apks : apkGroups.values()) {
                for (ApkItem apk : apks) {
                    if (apk.checked) {
                        selected = true;
                        break outterloop;
                    }
                }
            }
        }

        if (selected) {
            showInformationDialog(MESSAGE_CONFIRM_DELETE_STORAGE);
        } else {
            showMessage(MESSAGE_DELETE_STORAGE_NOT_SELECTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The running flag guards against executing the same task twice, which AsyncTask rejects
        // with an exception; the task is started here rather than in onPositiveResult.
        if (deleteTask != null) {
            if (!deleteTask.running) {
                // A delete task prepared by the confirmation dialog starts once the activity is resumed
                (deleteTask).execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The icon loading threads are stopped before super.onDestroy.
        BackupIconView.dispose();
        super.onDestroy();
    }

    @Override
    protected DialogParams getMessageDialogParams(int resultCode) {
        // Only the not-selected and not-writable codes get plain message dialogs here; any other
        // code is left to the base class.
        switch (resultCode) {
            case MESSAGE_DELETE_STORAGE_NOT_SELECTED: {
                DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_confirm);
                params.setMessageResId(R.string.message_delete_backup_not_selected);
                params.setCancelable(true);
                params.setPositiveButtonResId(R.string.button_close);
                return params;
            }
            case MESSAGE_STORAGE_NOT_WRITABLE: {
                DialogParams params = new DialogParams();
                params.setTitleResId(R.string.title_error);
                params.setMessageResId(R.string.message_storage_not_writable);
                params.setCancelable(true);
                params.setPositiveButtonResId(android.R.string.ok);
                return params;
            }
        }
        return super.getMessageDialogParams(resultCode);
    }

    @Override
    protected DialogParams getInformationDialogParams(int resultCode) {
        switch (resultCode) {
            // The confirmation has both buttons; only its positive result leads to deletion, and
            // its negative result does nothing.
            case MESSAGE_CONFIRM_DELETE_STORAGE: {
                DialogParams params = new DialogParams();
                params.setMessageResId(R.string.message_confirm_delete_backup);
                params.setCancelable(true);
                params.setPositiveButtonResId(R.string.word_delete);
                params.setNegativeButtonResId(R.string.button_close);
                return params;
            }
            // This dialog is not cancelable and has only a close button, so the user always goes
            // through onNegativeResult, which reloads the list. The second line shows errorCount
            // against totalCount, for example 3 of 5.
            case MESSAGE_DELETE_STORAGE_FAILED: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setMessageResId(R.string.message_delete_backup_failed);
                params.setSecondMessage(getString(R.string.format_count_of_total_count, errorCount, totalCount));
                params.setNegativeButtonResId(R.string.button_close);
                return params;
            }
            // This dialog also forces the negative path, which finishes the activity.
            case MESSAGE_DELETE_STORAGE_SUCCESS: {
                DialogParams params = new DialogParams();
                params.setCancelable(false);
                params.setMessageResId(R.string.message_delete_backup_success);
                params.setNegativeButtonResId(R.string.button_close);
                return params;
            }
        }
        return super.getInformationDialogParams(resultCode);
    }

    @Override
    public void onPositiveResult(int resultCode) {
        switch (resultCode) {
            case MESSAGE_CONFIRM_DELETE_STORAGE: {
                boolean writable = false;
                {
                    // The storage directory for argument 1 must be non-null and writable;
                    // otherwise no task is created and the user sees the not-writable message.
                    File file = BackupUtils.getStorageDir(1);
                    if (file != null && file.canWrite()) {
                        writable = true;
                    }
                }
                if (writable) {
                    // Only creates the task, which onResume then executes. The null check keeps a
                    // second acceptance from replacing a task that already exists.
                    if (deleteTask == null) {
                        deleteTask = new DeleteTask();
                    }
                } else {
                    showMessage(MESSAGE_STORAGE_NOT_WRITABLE);
                }
                return;
            }
        }
    }

    @Override
    public void onNegativeResult(int resultCode) {
        switch (resultCode) {
            case MESSAGE_CONFIRM_DELETE_STORAGE: {
                return;
            }
            case MESSAGE_DELETE_STORAGE_FAILED: {
                // After a partial failure, the list is rebuilt the same way it was last loaded.
                // Deleted items drop out, and showApkList copies check states onto the items that
                // match old ones.
                if (isScanAll) {
                    (new LoadApksTask()).execute();
                } else {
                    showApkList(ApkMetadata.loadAllMetadata());
                }
                return;
            }
            case MESSAGE_DELETE_STORAGE_SUCCESS: {
                finish();
                return;
            }
        }
    }

    /**
     * Runs one delete pass over every checked item. onPreExecute shows a progress dialog with a
     * cancel button and resets the counters, and doInBackground deletes item by item.
     * onPostExecute or onCancelled then closes the dialog, shows the result and clears deleteTask
     * so a new pass can be prepared.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        private ProgressBar progressBar;
        private ArrayAdapter<String> adapter;
        private JSDialogFragment dialog;
        /**
         * The handler is created with the task, which onPositiveResult does on the main thread, so
         * posted runnables touch the dialog's views on that thread.
         */
        private Handler handler = new Handler();

        /**
         * Set in onPreExecute and never reset, since an AsyncTask instance executes only once.
         */
        private boolean running = false;

        @Override
        protected void onPreExecute() {
            running = true;
            JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
            View layout = layoutInflater.inflate(R.layout.dialog_delete_progress, null);
            progressBar = (ProgressBar) layout.findViewById(R.id.pb_status);
            ListView list = (ListView) layout.findViewById(R.id.lv_delete_completed);
            adapter = new ArrayAdapter<String>(context, R.layout.dialog_delete_progress_row);
            list.setAdapter(adapter);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel(false) does not interrupt the thread: the item being deleted
                    // finishes, and the loop stops at its next isCancelled check.
                    deleteTask.cancel(false);
                }
            });
            builder.setContentView(layout);
            builder.setCancelable(false);
            dialog = builder.build();
            dialog.showDialog(getSupportFragmentManager(), DeleteApkMenuActivity.class.getSimpleName(), true);
            // The counters restart for each pass; totalCount is set later, from doInBackground
            // through the handler.
            errorCount = 0;
            successCount = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A snapshot of the checked items is taken once at the start, so checks changed during
            // the pass are not seen.
            final List<ApkMetadata> metadataList = new ArrayList<ApkMetadata>();
            if (apkGroups != null) {
                for (List<ApkItem> apks : apkGroups.values()) {
                    for (ApkItem apk : apks) {
                        if (apk.checked) {
                            metadataList.add(apk.metadata);
                        }
                    }
                }
            }
            // totalCount and the progress maximum are set on the main thread; onCancelled uses the
            // totalCount set here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    totalCount = metadataList.size();
                    progressBar.setMax(totalCount);
                }
            });

            for (int i = 0; i < metadataList.size(); i++) {
                if (isCancelled()) {
                    return null;
                }
                // Any RuntimeException, including the one deleteApkFiles throws, counts the item
                // as failed and the loop moves on. Only successful items are added to the dialog's
                // list.
                try {
                    final ApkMetadata metadata = metadataList.get(i);
                    deleteApkFiles(metadata);
                    successCount += 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.add(describeApk(metadata));
                        }
                    });
                } catch (RuntimeException e) {
                    errorCount += 1;
                }
                // Progress advances for failed and successful items alike, so it reaches
                // totalCount when the loop completes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.incrementProgressBy(1);
                    }
                });
            }

            return null;
        }

        /**
         * Items never reached count as failures. With totalCount 5 and 2 successes before the
         * cancel, errorCount becomes 3 and the failure dialog shows it; if every item had already
         * succeeded, the success dialog appears.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            if (dialog != null) dialog.onDismiss(dialog.getDialog());
            errorCount = totalCount - successCount;
            if (errorCount > 0) {
                showInformationDialog(MESSAGE_DELETE_STORAGE_FAILED);
            } else {
                showInformationDialog(MESSAGE_DELETE_STORAGE_SUCCESS);
            }
            deleteTask = null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Here errorCount comes straight from the loop's catch count.
            if (dialog != null) dialog.onDismiss(dialog.getDialog());
            if (errorCount > 0) {
                showInformationDialog(MESSAGE_DELETE_STORAGE_FAILED);
            } else {
                showInformationDialog(MESSAGE_DELETE_STORAGE_SUCCESS);
            }
            deleteTask = null;
        }

        /**
         * Removes the metadata record first, then the thumbnail, then the APK, and stops at the
         * first step that fails. Each file step is checked by confirming afterwards that the file
         * no longer exists. A failure leaves the later steps undone and surfaces as a
         * RuntimeException carrying a localized message.
         */
        private void deleteApkFiles(ApkMetadata metadata) {
            try {
                // 管理ファイル削除
                if (!ApkMetadata.removeMetadata(metadata)) {
                    throw new IOException();
                }

                // サムネイルファイル削除
                metadata.deleteThumbnail();
                {
                    File file = new File(metadata.getPngPath());
                    if (file.exists()) {
                        throw new IOException();
                    }
                }

                // APKファイル削除
                metadata.deleteApk();
                {
                    File file = new File(metadata.getApkPath());
                    if (file.exists()) {
                        throw new IOException();
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(getString(R.string.message_failed_to_delete));
            }
        }
    }

    /**
     * Loads the grouped metadata off the main thread behind a non-cancelable spinner dialog, then
     * rebuilds the list on the main thread and dismisses the dialog.
     */
    private class LoadApksTask extends AsyncTask<Void, Void, Map<String, List<ApkMetadata>>> {

        private JSDialogFragment dialog;

        @Override
        protected void onPreExecute() {
            JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
            builder.setCancelable(false);
            builder.setSpinnerVisible(true);
            builder.setMessageResId(R.string.message_wait);
            dialog = builder.build();
            dialog.showDialog(getSupportFragmentManager(), DeleteApkMenuActivity.class.getSimpleName(), true);
        }

        @Override
        protected Map<String, List<ApkMetadata>> doInBackground(Void... params) {
            return ApkMetadata.loadMetadataMap(getApplicationContext(), true);
        }

        @Override
        protected void onPostExecute(Map<String, List<ApkMetadata>> map) {
            handleResult(map);
        }

        /**
         * showApkList runs before the dismiss, so the list is in place by the time the wait dialog
         * closes.
         */
        protected void handleResult(Map<String, List<ApkMetadata>> map) {
            showApkList(map);
            if (dialog != null) dialog.onDismiss(dialog.getDialog());
        }

    }

    /**
     * Rebuilds apkGroups from a key-to-metadata map and replaces the list adapter. Groups keep the
     * input map's iteration order because the new map is a LinkedHashMap, and groups left with no
     * items are dropped. For example, input {A: [a1, a2], B: []} yields only group A, with two
     * unchecked items.
     */
    private void showApkList(final Map<String, List<ApkMetadata>> allMetadata) {
        HashMap<String, List<ApkItem>> metadataMap = new LinkedHashMap<String, List<ApkItem>>();

        // アプリ種別毎に追加
        for (Map.Entry<String, List<ApkMetadata>> entrySet : allMetadata.entrySet()) {
            List<ApkItem> itemList = metadataMap.get(entrySet.getKey());
            if (itemList == null) {
                itemList = new ArrayList<ApkItem>();
            }
            for (ApkMetadata metadata : entrySet.getValue()) {
                if (metadata.packageName.equals("jp.co.milarix.backup")) {
                    // ツールのAPKは除外
                    break;
                }
                ApkItem item = new ApkItem();
                item.metadata = metadata;
                itemList.add(item);
            }
            if (itemList.size() > 0) {
                metadataMap.put(entrySet.getKey(), itemList);
            }
        }

        // Check marks survive a reload only for items whose metadata equals that of an old item
        // under the same key.
        if (apkGroups != null) {
            copyCheckedStates(apkGroups, metadataMap);
        }

        apkGroups = metadataMap;

        // With no groups, the adapter is left as it was and only the container visibility changes.
        if (apkGroups.size() == 0) {
            setContainersVisible(false);
        } else {
            setContainersVisible(true);

            // Two view types keep Space spacers and ApkListAdapter rows in separate recycling
            // pools, so a spacer is never handed to a row's getView as convertView.
            com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter() {
                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public int getItemViewType(int position) {
                    Object item = getItem(position);
                    if (item instanceof Space) return 0;
                    return 1;
                }
            };
            // A spacer goes before every group except the first: groups A, B and C give A, space,
            // B, space, C.
            boolean showSpace = false;
            for (List<ApkItem> itemList : apkGroups.values()) {
                if (showSpace) {
                    Space space = new Space(this);
                    space.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.margin_2)));
                    adapter.addView(space);
                } else {
                    showSpace = true;
                }
                adapter.addAdapter(new ApkListAdapter(this, itemList));
            }
            binding.appList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one group's items and reads and writes the checked flags of the shared ApkItem
     * objects, so changes are seen by apkGroups, the select-all logic and DeleteTask.
     */
    private class ApkListAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        private final List<ApkItem> apks;

        private final int densityPadding;
        private final int marginPx;

        private ApkListAdapter(Context context, List<ApkItem> apks) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            this.apks = apks;

            // One dp in pixels, rounded to the nearest whole pixel: a density of 2.75 gives
            // (int)(2.75 + 0.5) = 3.
            densityPadding = (int) (1.0f
                    * this.context.getResources().getDisplayMetrics().density + 0.5f);
            marginPx = this.context.getResources().
                    getDimensionPixelSize(R.dimen.margin_1);
        }

        @Override
        public int getCount() {
            return apks.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ApkItem getEntry(int position) {
            return apks.get(position);
        }

        private boolean isFirstItem(int position) {
            return position == 0;
        }

        private boolean isSecondItem(int position) {
            return position == 1;
        }

        private boolean isLastItem(int position) {
            return position == apks.size() - 1;
        }

        private String describeRow(final ApkItem item) {
            ApkMetadata metadata = item.metadata;
            return String.format(
                    getResources().getString(R.string.format_metadata),
                    metadata.versionName,
                    formatApkSize(metadata),
                    metadata.getDateText());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemDeleteApkBinding holder;
            View rowView = convertView;
            if (rowView == null) {
                holder = ItemDeleteApkBinding.inflate(inflater, parent, false);
                rowView = holder.getRoot();
                rowView.setTag(holder);
            } else {
                holder = (ItemDeleteApkBinding) rowView.getTag();
            }

            // The padding frames each group as one block. Only the first row gets top padding and
            // only the last gets bottom padding, so a single-item group gets both. With four rows,
            // row 0 has zero inner padding, row 1 an extra top margin, row 3 an extra bottom
            // margin, and row 2 only side padding.
            int top = 0;
            int bottom = 0;
            if (isFirstItem(position)) top = densityPadding;
            if (isLastItem(position)) bottom = densityPadding;
            rowView.setPadding(densityPadding, top, densityPadding, bottom);

            if (isFirstItem(position)) {
                holder.outerWhiteLayout.setPadding(0, 0, 0, 0);
            } else {
                int extraPadding = 0;
                if (isSecondItem(position)) extraPadding = marginPx;

                int extraBottomPadding = 0;
                if (isLastItem(position)) extraBottomPadding = marginPx;
                holder.outerWhiteLayout.setPadding(
                        marginPx,
                        extraPadding,
                        marginPx,
                        extraBottomPadding);
            }

            if (isFirstItem(position)) {
                holder.silverLayout.setPadding(0, 0, 0, 0);
            } else {
                int extraPadding = 0;
                if (isSecondItem(position)) extraPadding = densityPadding;

                int extraBottomPadding = 0;
                if (isLastItem(position)) extraBottomPadding = densityPadding;

                holder.silverLayout.setPadding(
                        densityPadding,
                        extraPadding,
                        densityPadding,
                        extraBottomPadding);
            }

            // Every bound field is set on each call because rows are recycled. The listeners are
            // replaced too, so they refer to this position's item.
            final ApkItem apk = getEntry(position);
            holder.titleView.setText(apk.metadata.applicationName);
            holder.infoView.setText(describeRow(apk));
            holder.iconView.setIconFile(apk.metadata.getPngPath());
            holder.checkBox.setChecked(apk.checked);

            final ItemDeleteApkBinding finalHolder = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled by the time onClick runs, so its new state
                    // is copied into the item.
                    apk.checked = ((CheckBox) v).isChecked();
                    binding.selectAllCheck.setChecked(isAllSelected());
                }
            });
            holder.whiteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the row body toggles from the checkbox's current state and
                    // updates both the item and the box.
                    apk.checked = !finalHolder.checkBox.isChecked();
                    finalHolder.checkBox.setChecked(apk.checked);
                    binding.selectAllCheck.setChecked(isAllSelected());
                }
            });

            return rowView;
        }
    }

    /**
     * Matches the state selectAll produces rather than every box being checked. The first item of
     * each group must be unchecked, all later items checked, and at least one group must have a
     * second item. For example, [a1, a2] and [b1] with only a2 checked gives true; also checking
     * a1 gives false; a lone group [x] gives false.
     */
    private boolean isAllSelected() {
        boolean allChecked = true;
        boolean others = false;
        for (List<ApkItem> apks : apkGroups.values()) {
            int n = 0;
            for (ApkItem apk : apks) {
                if (n == 0) {
                    if (apk.checked) {
                        allChecked = false;
                    }
                } else {
                    if (!apk.checked) {
                        allChecked = false;
                    }
                }
                // A mismatch ends only the current group's loop, but allChecked stays false, so
                // the result is false.
                if (!allChecked) break;
                if (!others && n > 0) {
                    others = true;
                }
                n += 1;
            }
        }
        return allChecked && others;
    }

    /**
     * Leaves the first item of each group unchecked and checks the rest, so [a1, a2, a3] becomes
     * unchecked, checked, checked. The adapter refresh then redraws the visible checkboxes.
     */
    private void selectAll() {
        for (List<ApkItem> apks : apkGroups.values()) {
            int n = 0;
            for (ApkItem apk : apks) {
                apk.checked = n > 0;
                n += 1;
            }
        }
        // getAdapter returns null until showApkList has set an adapter, which it skips when there
        // are no groups.
        com.commonsware.cwac.merge.MergeAdapter adapter = (com.commonsware.cwac.merge.MergeAdapter)
                binding.appList.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag, first items included.
     */
    private void deselectAll() {
        for (List<ApkItem> apks : apkGroups.values()) {
            for (ApkItem apk : apks) {
                apk.checked = false;
            }
        }
        com.commonsware.cwac.merge.MergeAdapter adapter = (com.commonsware.cwac.merge.MergeAdapter)
                binding.appList.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void setContainersVisible(boolean visible) {
        applyVisibility((ViewGroup) getWindow().getDecorView(), visible);
    }

    /**
     * Walks the window's views from the decor view. A String tag of exist_container shows the view
     * when visible is true and sets it to GONE otherwise, while not_exist_container does the
     * opposite; tagged views are not searched further. Recursion only enters LinearLayout and
     * FrameLayout children, so tagged views under other container types are not reached.
     */
    private void applyVisibility(ViewGroup parent, boolean visible) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Object tag = child.getTag();
            boolean recurse = true;
            if (tag != null && tag instanceof String) {
                if ("exist_container".equals(tag)) {
                    child.setVisibility(visible ? View.VISIBLE : View.GONE);
                    recurse = false;
                } else if ("not_exist_container".equals(tag)) {
                    child.setVisibility(visible ? View.GONE : View.VISIBLE);
                    recurse = false;
                }
            }
            if (recurse) {
                if (child instanceof LinearLayout) {
                    applyVisibility((ViewGroup) child, visible);
                } else if (child instanceof FrameLayout) {
                    applyVisibility((ViewGroup) child, visible);
                }
            }
        }
    }

    /**
     * Entry text for the progress list: the application name on its own line, above the same
     * details that describeRow shows.
     */
    private String describeApk(ApkMetadata apk) {
        return apk.applicationName + "\n" + String.format(
                getResources().getString(R.string.format_metadata),
                apk.versionName,
                formatApkSize(apk),
                apk.getDateText());
    }

    /**
     * Shows ??? when there is no path. For a path whose file is missing, File.length returns 0, so
     * a zero size is formatted.
     */
    private String formatApkSize(ApkMetadata apk) {
        String size = "???";
        String path = apk.getApkPath();
        if (path != null) {
            size = BackupUtils.formatFileSize(new File(path).length());
        }
        return size;
    }

    /**
     * Copies the checked flag from the old items (src) to the new ones (dst) under the same group
     * key, pairing each old item with the first new item whose metadata is equal. New items
     * without a match keep their default false. The cost grows with the product of the two group
     * sizes.
     */
    private void copyCheckedStates(
            HashMap<String, List<ApkItem>> src,
            HashMap<String, List<ApkItem>> dst) {
        for (Map.Entry<String, List<ApkItem>> oldEntry : dst.entrySet()) {
            if (src.containsKey(oldEntry.getKey())) {
                for (ApkItem srcApk : src.get(oldEntry.getKey())) {
                    for (ApkItem dstApk : oldEntry.getValue()) {
                        if (srcApk.metadata.equals(dstApk.metadata)) {
                            dstApk.checked = srcApk.checked;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State goes into a nested bundle under a key built from the class name, so its keys stay
        // apart from the base class's. apkGroups is stored through ApkItem being Serializable.
        Bundle my = new Bundle();
        my.putSerializable("deleteInfos", apkGroups);
        my.putInt("errorCount", errorCount);
        my.putInt("successCount", successCount);
        my.putInt("totalCount", totalCount);
        my.putBoolean("isScanAll", isScanAll);
        outState.putBundle(getClass().getName().concat(".myState"), my);
    }

    /**
     * Runs after onCreate has already rebuilt apkGroups from stored metadata, so only the check
     * states are merged in from the saved groups; the list itself is not replaced.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Bundle my = savedInstanceState.getBundle(getClass().getName().concat(".myState"));
        if (my != null) {
            HashMap<String, List<ApkItem>> saved = (HashMap<String, List<ApkItem>>) my.getSerializable("deleteInfos");
            if (saved != null && apkGroups != null) {
                copyCheckedStates(saved, apkGroups);
                com.commonsware.cwac.merge.MergeAdapter adapter = (com.commonsware.cwac.merge.MergeAdapter)
                        binding.appList.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            errorCount = my.getInt("errorCount");
            successCount = my.getInt("successCount");
            totalCount = my.getInt("totalCount");
            // The restored isScanAll only decides whether a failure reload rescans; the list shown
            // after recreation is always the one onCreate loaded.
            isScanAll = my.getBoolean("isScanAll");
        }
    }

    /**
     * Pairs one metadata entry with its check state; the list UI, the select-all logic and
     * DeleteTask all read the checked flag.
     */
    private static class ApkItem implements Serializable {
        ApkMetadata metadata;
        boolean checked = false;
    }
}
