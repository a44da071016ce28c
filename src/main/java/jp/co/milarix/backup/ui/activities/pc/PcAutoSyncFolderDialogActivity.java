/*
 * Lets the user pick a sync folder on either the device's primary storage or a separate SD card,
 * and returns the choice to the caller. onCreate wires two checkboxes that act like radio buttons,
 * then starts LoadStorageTask. That task gathers storage candidates off the UI thread through
 * findStorageCandidates and reveals one row per candidate. Each candidate gets a capacity label,
 * and the row is pre-checked when its folder equals the path passed in. The decision button turns
 * the checked box into storage type 1 or 2 plus the displayed path, and returns these as the
 * activity result.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.ui.widget.JSDialogFragment;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.ContextUtils;

public class PcAutoSyncFolderDialogActivity extends BaseDialogActivity {
    private static final String TAG = PcAutoSyncFolderDialogActivity.class
            .getSimpleName();

    /**
     * Filled only when the matching candidate row is shown in showCandidates; the decision button
     * reads the chosen path back from these views rather than from the candidate list.
     */
    private TextView internalPathView;
    private TextView externalPathView;
    private CheckBox externalCheckBox;
    private CheckBox internalCheckBox;

    private Button decisionButton;

    /**
     * Non-null only while the storage scan is running: created in onPreExecute and cleared in
     * showCandidates.
     */
    protected JSDialogFragment progressDialog = null;

    /**
     * One selectable storage location; path is already the full sync folder (base path plus
     * /jsbackup/syncfolder), and both sizes are in bytes.
     */
    private class StorageCandidate {
        // 1: 内臓SD, 2: 外部SD
        public int type;
        public String path;
        public long freeSize;
        public long totalSize;
    }

    /**
     * Sync folder currently configured by the caller; a candidate whose full folder path equals it
     * starts checked.
     */
    private String syncPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_auto_sync_folder_dialog);

        Intent intent = getIntent();
        if (intent != null) {
            syncPath = intent.getStringExtra("extra_syncpath");
        }

        externalCheckBox = (CheckBox) findViewById(R.id.chk_external);
        // Checking one box clears the other. Unchecking fires this listener again with false,
        // which does nothing, so there is no loop.
        externalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) uncheckOthers(buttonView);                
            }
        });
        internalCheckBox = (CheckBox) findViewById(R.id.chk_internal);
        internalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) uncheckOthers(buttonView);                
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                
            }
        });

        decisionButton = (Button) findViewById(R.id.btn_decision);
        decisionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Maps the checked box to its path: type 1 reads the internal row, type 2 the
                // external row, and -1 (nothing checked) leaves the path null.
                int checkedStorageType = getCheckedStorageType();
                String checkedPath = null;

                switch (checkedStorageType) {
                case 1:
                    checkedPath = internalPathView.getText().toString();
                    break;
                case 2:
                    checkedPath = externalPathView.getText().toString();
                    break;
                default:
                    break;
                }

                // A null or empty path ends the dialog as cancelled, the same as the back button,
                // so the caller only sees RESULT_OK with both extras set.
                if (!TextUtils.isEmpty(checkedPath)) {
                    Intent i = new Intent();
                    i.putExtra("extra_storage_type", checkedStorageType);
                    i.putExtra("extra_syncpath", checkedPath);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }

            }
        });

        // The scan touches the file system and may call a network service, so it runs in the
        // background while a spinner blocks input.
        new LoadStorageTask().execute();
    }

    private class LoadStorageTask extends
            AsyncTask<Void, Void, List<StorageCandidate>> {
        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable wait dialog unless one is already up, so repeated task starts
            // do not stack spinners.
            if (progressDialog == null) {
                JSDialogFragment.Builder builder = new JSDialogFragment.Builder();
                builder.setSpinnerVisible(true)
                        .setMessageResId(R.string.message_please_wait)
                        .setCancelable(false);
                progressDialog = builder.build();
                progressDialog.showDialog(getSupportFragmentManager(),
                        TAG, true);
            }
        }

        @Override
        protected List<StorageCandidate> doInBackground(Void... params) {
            return loadCandidates(params);
        }

        @Override
        protected void onPostExecute(List<StorageCandidate> result) {
            showCandidates(result);
        }

        protected List<StorageCandidate> loadCandidates(Void... params) {
            return findStorageCandidates(getApplicationContext());
        }

        /**
         * Runs on the UI thread after the scan: it dismisses the spinner, then switches on each
         * candidate's type to reveal and fill the matching row.
         */
        protected void showCandidates(List<StorageCandidate> result) {
            if (progressDialog != null) {
                progressDialog.onDismiss(progressDialog.getDialog());
                progressDialog = null;
            }

            // With no candidates, the decision button is hidden and the no-storage notice is
            // shown, so the user can only go back.
            if (result.isEmpty()) {
                decisionButton.setVisibility(View.GONE);

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lay_no_storage);
                linearLayout.setVisibility(View.VISIBLE);
            }

            for (final StorageCandidate info : result) {
                switch (info.type) {
                case 1:
                    LinearLayout rowInternal = (LinearLayout) findViewById(R.id.row_internal);
                    rowInternal.setVisibility(View.VISIBLE);
                    rowInternal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            internalCheckBox.setChecked(!internalCheckBox.isChecked());
                        }
                    });
                    internalPathView = (TextView) findViewById(R.id.txt_internal_path);
                    internalPathView.setText(info.path);

                    // Preselection compares against the full sync folder, for example
                    // "/mnt/sdcard/jsbackup/syncfolder", not the storage root.
                    if (!TextUtils.isEmpty(syncPath)
                            && info.path.equals(syncPath)) {
                        internalCheckBox.setChecked(true);
                    }

                    TextView internalCapacity = (TextView) findViewById(R.id.txt_internal_capacity);
                    internalCapacity.setText(getString(
                            R.string.label_capacity,
                            BackupUtils.formatFileSize(info.freeSize),
                            BackupUtils.formatFileSize(info.totalSize)));

                    break;
                case 2:
                    // On API 19 and above, SD card candidates are never shown, even when
                    // findStorageCandidates returned one.
                    if (Build.VERSION.SDK_INT >= 19) break;
                    LinearLayout rowExternal = (LinearLayout) findViewById(R.id.row_external);
                    rowExternal.setVisibility(View.VISIBLE);
                    rowExternal.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            externalCheckBox.setChecked(!externalCheckBox.isChecked());
                        }
                    });
                    externalPathView = (TextView) findViewById(R.id.txt_external_path);
                    externalPathView.setText(info.path);

                    if (!TextUtils.isEmpty(syncPath)
                            && info.path.equals(syncPath)) {
                        externalCheckBox.setChecked(true);
                    }

                    TextView externalCapacity = (TextView) findViewById(R.id.txt_external_capacity);
                    externalCapacity.setText(getString(
                            R.string.label_capacity,
                            BackupUtils.formatFileSize(info.freeSize),
                            BackupUtils.formatFileSize(info.totalSize)));

                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * External wins if both boxes are somehow checked; -1 means no selection and makes the
     * decision button cancel.
     */
    private int getCheckedStorageType() {
        if (externalCheckBox.isChecked()) {
            return 2;
        }
        if (internalCheckBox.isChecked()) {
            return 1;
        }
        return -1;
    }

    /**
     * Clears every box except the one just checked, so at most one stays checked.
     */
    private void uncheckOthers(CompoundButton buttonView) {
        if (!buttonView.equals(externalCheckBox)) {
            externalCheckBox.setChecked(false);
        }
        if (!buttonView.equals(internalCheckBox)) {
            internalCheckBox.setChecked(false);
        }
    }

    /**
     * 利用可能なストレージのリストを探します。
     * 
     * @return 存在しないなどのインチキは除外したストレージ情報のリスト。
     */
    private List<StorageCandidate> findStorageCandidates(Context context) {
        // Order matters: the result lists internal before SD card, and the combined pre-API-19
        // case returns early with a single type 2 entry.
        List<StorageCandidate> ret = new ArrayList<StorageCandidate>();

        String internalPath;
        try {
            internalPath = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (IOException ignore) {
            internalPath = null;
            ignore.printStackTrace();
        }

        // Three SD card sources are tried in turn: the writable-path probe, then the server lookup
        // by device model, then SdCardStorage. Failures in the last one are ignored.
        String sdCardPath = findWritableSdCardPath(context);
        if (TextUtils.isEmpty(sdCardPath)) {
            sdCardPath = findSdCardPathFromServer(context);
        }
        if (TextUtils.isEmpty(sdCardPath)) {
            try {
                sdCardPath = SdCardStorage.findSdCardDir().getCanonicalPath();
            } catch (Exception ignoreAndContinue) {
            }
        }

        // 内臓SD=外部SD
        if (Build.VERSION.SDK_INT < 19
                && !TextUtils.isEmpty(internalPath)
                && !TextUtils.isEmpty(sdCardPath)
                && internalPath.equals(sdCardPath)) {
            // If the primary storage path is itself the SD card before API 19, only one type 2
            // entry is offered. If it has no free space, the code falls through to the separate
            // checks below.
            StorageCandidate info = createStorageInfo(sdCardPath, 2);
            if (info != null) {
                ret.add(info);
                return ret;
            }
        }

        // 内臓SD
        if (!TextUtils.isEmpty(internalPath)) {
            StorageCandidate info = createStorageInfo(internalPath, 1);
            if (info != null) ret.add(info);
        }

        // 外臓SD
        if (!TextUtils.isEmpty(sdCardPath) && !sdCardPath.equals(internalPath)) {
            // Skips an SD card path equal to the internal path, so the same storage never appears
            // twice.
            StorageCandidate info = createStorageInfo(sdCardPath, 2);
            if (info != null) ret.add(info);
        }

        return ret;
    }

    /**
     * Returns the canonical path of an SD card directory from a resource list of candidates, or
     * null if none qualifies or anything throws.
     */
    public static String findWritableSdCardPath(Context context) {
        try {
            Map<String, Integer> pathMap = new HashMap<String, Integer>();

            // パスの候補を列挙
            Resources resources = context.getResources();
            // Each top-level entry refers to a two-item array: a directory path and an integer
            // flag. Only existing, writable directories enter pathMap, keyed by absolute path.
            TypedArray toplevelArray = resources.obtainTypedArray(R.array.list_sdcard_paths);
            for (int i = 0; i < toplevelArray.length(); i++) {
                int id = toplevelArray.getResourceId(i, -1);
                TypedArray array = id != -1 ? resources.obtainTypedArray(id) : null;
                if (array != null) {
                    if (array.length() == 2) {
                        File dir = new File(array.getString(0));
                        if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
                            pathMap.put(dir.getAbsolutePath(), array.getInteger(1, 0));
                        }
                    }
                    array.recycle();
                }
            }
            toplevelArray.recycle();

            // テストファイル名を作成
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".txt";
            // A millisecond timestamp file name makes the probe file unique, so a file left by
            // another run cannot satisfy the visibility check.
            String testPath = null;
            boolean testRootCreated = false;
            File testRoot = null;
            File file = null;
            try {
                for (Map.Entry<String, Integer> e : pathMap.entrySet()) {
                    // Entries with flag bit 1 set are never probed.
                    if ((e.getValue() & 1) == 1) continue;

                    // On the second eligible path, the probe file must be visible under its
                    // jsbackup folder, or testPath is dropped. The loop stops here, so at most two
                    // paths are examined. With only one eligible path, that path is kept
                    // unchecked.
                    if (!TextUtils.isEmpty(testPath)) {
                        // 2回目。テストファイルが見えなければパスを破棄して終了
                        File testFile = new File(e.getKey() + File.separator + "jsbackup" + File.separator + timestamp);
                        if (!testFile.exists()) {
                            testPath = null;
                        }
                        break;
                    }

                    // 1回目。テストディレクトリを作る
                    testPath = e.getKey();
                    // First eligible path: creates jsbackup and an empty probe file.
                    // testRootCreated records whether mkdir made the folder, so cleanup never
                    // removes a folder that already existed.
                    testRoot = new File(testPath, "jsbackup");
                    testRootCreated = testRoot.mkdir();
                    file = new File(testRoot, timestamp);
                    file.createNewFile();
                }

            } finally {
                // Cleanup runs even if the probe throws: the probe file is deleted, and the folder
                // is deleted only when this call created it.
                if (file != null && file.exists()) file.delete();
                if (testRootCreated) testRoot.delete();
            }

            // HashMap iteration order decides which path is probed first and so which path is
            // returned when two are eligible.
            if (!TextUtils.isEmpty(testPath)) return new File(testPath).getCanonicalPath();

        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Asks the JsCloud service for an SD card path for this device model; only checked when a
     * network is connected, and the path must exist locally as a directory. Any exception yields
     * null.
     */
    public static String findSdCardPathFromServer(Context context) {
        try {
            if (ContextUtils.isNetworkConnected(context)) {
                JsCloudClient jsCloudClient = new JsCloudClient(context);
                String filePath = jsCloudClient.getSdCardInfo(Build.MODEL);
                if (!TextUtils.isEmpty(filePath)) {
                    File itemDir = new File(filePath);
                    if (itemDir.exists() && itemDir.isDirectory()) {
                        return itemDir.getCanonicalPath();
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace();}

        return null;
    }

    /**
     * Returns null when the free space at path is zero or negative, which drops that storage from
     * the list. For path "/storage/sdcard1", the candidate path becomes
     * "/storage/sdcard1/jsbackup/syncfolder", while sizes are measured at the root.
     */
    private StorageCandidate createStorageInfo(String path, int storageType) {
        long freeSize = StorageUtil.getAvailableBytesAt(path);
        if (freeSize <= 0) {
            return null;
        }
        StorageCandidate info = new StorageCandidate();
        info.type = storageType;
        info.path = path + "/jsbackup/syncfolder";
        info.freeSize = freeSize;
        info.totalSize = StorageUtil.getTotalBytesAt(path);
        return info;
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }

}
