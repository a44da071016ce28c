/*
 * Lets the user choose whether backup data lives on the primary shared storage or on a second
 * storage volume. It saves the choice under the "sdcard_path" preference and returns it as an
 * absolute path in EXTRA_SELECTED_PATH. Candidate directories are found once in onCreate, and each
 * radio button is shown only when its directory is usable. Confirming a location other than
 * backupDir runs a chain: moveBackupData, checkBackupSize, the move-confirm dialog,
 * checkDestination and the overwrite dialog. ExternalMoveTask then copies the jsbackup folder in
 * the background, deletes the source, and saves and finishes. Each step either stops with a dialog
 * or calls the next, and all of them read the target through getSelectedDir.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageSpace;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.IoUtils;

/**
 * API 19 is needed for getExternalFilesDirs; the deprecation suppression covers the managed
 * showDialog, dismissDialog and onCreateDialog calls.
 */
@SuppressWarnings("deprecation")
@TargetApi(19)
public class SelectExternalDirectoryDialogActivity extends BaseDialogActivity {

    /**
     * Current backup root read in onCreate; when null there is nothing to carry over, so
     * confirming just saves the selection.
     */
    private File backupDir; // 現在設定されている保存先ディレクトリ

    /**
     * Null when the primary directory is not a writable directory; the local radio button is then
     * hidden.
     */
    private File primaryStorageDir; // 内部ディスク(スマートフォン用)

    /**
     * Parent of the second app-specific external files directory, so it points at the app's folder
     * on that volume, not the volume root; null when there is no usable second volume.
     */
    private File sdCardDir; // 外部ストレージ(SDカードを想定)

    private RadioButton localRadio; // 内部ディスク用のラジオボタン

    private RadioButton sdRadio; // 外部ディスク(SDカード)用のラジオボタン

    private Button decideButton; // 確定ボタン

    /**
     * Runs the copy on a worker thread while a non-cancelable progress dialog is shown. A non-null
     * Intent means success and null means failure, and onMoveFinished turns these into finishing
     * or an error dialog.
     */
    protected class ExternalMoveTask extends AsyncTask<Void, Void, Intent> {

        @Override
        protected Intent doInBackground(Void... params) {
            Intent result = new Intent();
            try {
                if (backupDir != null) {
                    // The source comes from backupDir as captured in onCreate, while the target
                    // follows whichever radio button is checked when the task runs.
                    File srcDir = new File(backupDir, "jsbackup");
                    File destDir = new File(getSelectedDir(), "jsbackup");

                    // ディレクトリをコピーする
                    if (copyDirectory(srcDir, destDir)) {
                        // The source is deleted only when copyDirectory returns true. A false
                        // return (missing source, or the same canonical folder) keeps the data,
                        // and the non-null result is still treated as success.
                        deleteRecursively(new File(backupDir, "jsbackup"));
                    }
                }
            } catch (Exception e) {
                // Any exception, including an IOException from a half-finished copy, yields a null
                // result and leaves the source folder in place.
                Log.i("SelectExternalDir", "failed moving backup-data.");
                result = null;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_ID_MOVE_PROGRESS);
        }

        @Override
        protected void onPostExecute(Intent result) {
            onMoveFinished(result);
        }

        /**
         * The progress dialog is dismissed before either the save or the error dialog, so the two
         * never overlap.
         */
        protected void onMoveFinished(Intent result) {
            dismissDialog(DIALOG_ID_MOVE_PROGRESS);
            if (result != null) {
                saveSelectionAndFinish();
            } else {
                showDialog(DIALOG_ID_FAILED_MOVING);
            }
        }
    }

    /**
     * ダイアログID: フォーマット済のためデータを引き継ぐか
     */
    private static final int DIALOG_ID_FOMAT_CONFIRM = 1;

    /**
     * ダイアログID: バックアップデータがあるのでデータを引き継ぐか
     */
    private static final int DIALOG_ID_MOVE_CONFIRM = 2;

    /**
     * ダイアログID: バックアップデータの容量が移行先の空き容量を超えている
     */
    private static final int DIALOG_ID_XFER_ERROR = 3;

    /**
     * ダイアログID: 移行先にデータがあって、それを上書きするか
     */
    private static final int DIALOG_ID_OVERWRITE_CONFIRM = 4;

    /**
     * ダイアログID: 移行中
     */
    private static final int DIALOG_ID_MOVE_PROGRESS = 5;

    /**
     * ダイアログID: 移行先が不正
     */
    private static final int DIALOG_ID_MOVE_BAD_DEST = 6;

    /**
     * ダイアログID: 移行失敗
     */
    private static final int DIALOG_ID_FAILED_MOVING = 7;

    /**
     * ダイアログID: FOMAデータ検出中
     */
    private static final int DIALOG_ID_FOMA = 8;

    /**
     * 結果キー：選択した場所(選択値はパスの文字列)
     */
    public static final String EXTRA_SELECTED_PATH = "EXTRA_SELECTED_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_external_directory_dialog);
        backupDir = SdCardStorage.getSdCardDir();
        // Both candidates are computed once; mounting or removing storage afterwards is not seen
        // until the activity is created again.
        primaryStorageDir = findPrimaryStorageDir();
        sdCardDir = findSdCardDir();
        initViews();
    }

    /**
     * 内部ディスクのディレクトリを返す(書き込めない場合はnull)
     */
    private File findPrimaryStorageDir() {
        File mPrimaryDir = Environment.getExternalStorageDirectory();
        // Rejects the primary location when it is not a directory or cannot be written, for
        // example when it is unmounted or read-only.
        if (mPrimaryDir.isDirectory() && mPrimaryDir.canWrite()) {
            return mPrimaryDir;
        }
        return null;
    }

    /**
     * 外部ストレージ(SDカード)のディレクトリを返す(無いか書き込めない場合はnull)
     */
    private File findSdCardDir() {
        File[] allDirs = getExternalFilesDirs(null);

        // getExternalFilesDirs puts the primary volume at index 0 and further volumes after it,
        // with null entries for volumes that are unavailable. Only index 1 is taken as the card.
        if (allDirs == null || allDirs.length < 2 || allDirs[1] == null) {
            return null;
        }

        // Example: a card entry of <volume>/Android/data/<package>/files becomes
        // <volume>/Android/data/<package>, which is both the label text and the path that gets
        // saved.
        File $ = allDirs[1].getParentFile();

        if ($.canWrite()) {
            return $;
        }

        return null;
    }

    private void initViews() {
        // 内部ディスク
        localRadio = (RadioButton) findViewById(R.id.radio_local);

        // 外部ストレージ（SDカード）
        sdRadio = (RadioButton) findViewById(R.id.radio_sd);

        Button button = (Button) findViewById(R.id.btn_cancel);

        decideButton = (Button) findViewById(R.id.btn_decide);

        // 内部ディスクが使えない場合はラジオボタンを表示しない
        if (primaryStorageDir == null) {
            localRadio.setVisibility(View.GONE);
        } else {
            localRadio.setVisibility(View.VISIBLE);
            localRadio.setText(getString(R.string.label_local_disk) + "\n("
                    + primaryStorageDir.getAbsolutePath() + ")");
            if (primaryStorageDir.equals(backupDir)) {
                localRadio.setChecked(true);
            }
        }

        // 内部ディスクのラジオボタン処理を追加する
        localRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The two radio buttons are kept mutually exclusive by hand: checking one
                    // clears the other. These listeners are attached after the preselecting
                    // setChecked calls, so the preselection does not run them.
                    sdRadio.setChecked(false);
                    decideButton.setEnabled(true);
                }
            }
        });

        // SDカードが使えない場合はラジオボタンを表示しない
        if (sdCardDir == null) {
            sdRadio.setVisibility(View.GONE);
        } else {
            sdRadio.setVisibility(View.VISIBLE);
            sdRadio.setText(getString(R.string.label_sd_card) + "\n(" + sdCardDir.getAbsolutePath() + ")");
            if (sdCardDir.equals(backupDir)) {
                sdRadio.setChecked(true);
            }
        }

        // 外部ストレージ（SDカード）のラジオボタン処理を追加する
        sdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    localRadio.setChecked(false);
                    decideButton.setEnabled(true);
                }
            }
        });

        // キャンセルボタンを押したときに実行する処理
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the initial button state here, because the listeners above react only to later
        // changes.
        if (!localRadio.isChecked() && !sdRadio.isChecked()) {
            // どちらも選択されていない場合は確定ボタンを無効にする
            decideButton.setEnabled(false);
        } else {
            decideButton.setEnabled(true);
        }

        // 決定ボタンを押したときに実行する処理
        decideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reached only with a radio button checked: the button starts disabled when
                // neither is checked, and only a check enables it.
                File selected = getSelectedDir();
                // With no current location there is nothing to move, and picking the current
                // location needs no move either.
                if (backupDir == null) {
                    saveSelectionAndFinish();
                } else if (selected.equals(backupDir)) {
                    saveSelectionAndFinish();
                } else {
                    moveBackupData();
                }
            }
        });
    }

    @Override
    protected boolean shouldSizeDialog() {
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // With the managed dialog API each id is built once and then reused, so messages formatted
        // from SdCardStorage.getSdCardDir() keep the value from their first display.
        switch (id) {
        case DIALOG_ID_FOMA:
            ProgressDialog $ = new ProgressDialog(this);
            $.setTitle(R.string.title_foma_detective);
            $.setMessage(getString(R.string.message_wait));
            $.setCancelable(false);
            return $;
        case DIALOG_ID_MOVE_BAD_DEST:
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.title_confirm)
                    .setMessage(getString(R.string.message_backupdata_child_folder, SdCardStorage.getSdCardDir()))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        // Continue only closes the prompt. Cancel goes through the cancel listener, which also
        // ends the whole activity without a result.
        case DIALOG_ID_FOMAT_CONFIRM:
            // フォーマット済のためデータを引き継ぐか
            String message = getString(R.string.message_fomadata_exist);
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.title_confirm)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
        case DIALOG_ID_MOVE_CONFIRM:
            // バックアップデータがあるのでデータを引き継ぐか
            message = getString(R.string.message_backupdata_exist_before, SdCardStorage.getSdCardDir());
            // OK continues with checkDestination. Leaving by back dismisses the dialog, since
            // AlertDialog is cancelable by default, and the chain stops with nothing moved.
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.title_confirm)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkDestination();
                        }
                    })
                    .create();
        // Not cancelable, so back cannot dismiss it while the copy is running; only onMoveFinished
        // removes it.
        case DIALOG_ID_MOVE_PROGRESS:
            ProgressDialog $2 = new ProgressDialog(this);
            $2.setTitle(R.string.title_backupdata_move);
            $2.setMessage(getString(R.string.message_wait));
            $2.setCancelable(false);
            return $2;
        case DIALOG_ID_FAILED_MOVING:
            // ファイル移行に失敗
            message = getString(R.string.message_moving_files_failed);
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.word_error)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        case DIALOG_ID_XFER_ERROR:
            // 移行先の空き容量が足りないため、選択できない
            message = getString(R.string.message_backupdata_size_over, SdCardStorage.getSdCardDir());
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.title_confirm)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        // OK starts the move. Cancel only closes the prompt, leaving the user on the selector to
        // choose again.
        case DIALOG_ID_OVERWRITE_CONFIRM:
            // 移行先にデータがあって、それを上書きするか
            message = getString(R.string.message_backupdata_exist_after);
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.title_confirm)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The task copies into the existing folder, and FileOutputStream is
                            // opened with append false. Same-named files are therefore replaced
                            // and other files already there are kept.
                            new ExternalMoveTask().execute((Void) null);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * 移行元のバックアップデータを確認し、移行の要否を判断する
     */
    private void moveBackupData() {

        // With no jsbackup folder at the source there is nothing to carry over, so the selection
        // is saved at once.
        File srcDir = new File(SdCardStorage.getSdCardDir(), "jsbackup");
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            saveSelectionAndFinish();
            return;
        }

        // 移行元にファイルがあるかをチェック
        boolean existFiles = false;
        // Files anywhere under the folder count.
        List<File> backupFiles = IoUtils.listFiles(srcDir);
        // Stops at the first regular file, so a tree holding only empty folders counts as no data.
        for (File file : backupFiles) {
            if (file.isFile()) {
                existFiles = true;
                break;
            }
        }

        // データがない場合（移行元のフォルダを削除して終わり）
        if (!existFiles) {
            // When there are no files, the leftover folder tree is removed and the selection saved
            // without any move.
            File folder = new File(srcDir + File.separator);
            deleteRecursively(folder);
            saveSelectionAndFinish();
            return;
        }

        // 移動先
        File destDir = new File(getSelectedDir(), "jsbackup");

        // 移動元と移動先が同じ場合
        if (destDir.equals(srcDir)) {
            saveSelectionAndFinish();
            return;
        }

        // The equals check above compares path text only. The probe below detects the same folder,
        // or a nested one, by asking the file system itself.
        File test = null;
        // A temp file with a random name is placed in the source, then looked for from the
        // destination upward. Finding it tells whether the destination is the source or lies
        // inside it.
        try {

            // テスト用のファイルを作成
            test = File.createTempFile(UUID.randomUUID().toString(),
                    UUID.randomUUID().toString(), srcDir);

            // Example: source /a/jsbackup and destination /a/jsbackup/x/jsbackup. The probe is
            // absent in the destination and in /a/jsbackup/x, then found in /a/jsbackup, giving
            // depth 2 and the bad-destination dialog.
            int depth = findEntryDepth(destDir, test.getName());

            if (depth == 0) {
                // 同じ場所のため移動しない
                saveSelectionAndFinish();

            } else if (depth > 0) {
                // 下位に存在するため移動不可
                showDialog(DIALOG_ID_MOVE_BAD_DEST);

            } else {
                // 別の場所のため容量を確認する
                checkBackupSize();
            }

        } catch (IOException ioe) {
            showDialog(DIALOG_ID_FAILED_MOVING);

        } finally {
            // The probe is removed on every path, after whichever dialog or save the try block
            // triggered.
            if (test != null) {
                test.delete();
            }
        }
    }

    /**
     * バックアップの容量をチェックする
     */
    private void checkBackupSize() {

        File srcDir = new File(SdCardStorage.getSdCardDir(), "jsbackup");

        // 移行先のディレクトリ
        File destDir = getSelectedDir();

        // When the target folder is missing, the method returns without any dialog, and the user
        // stays on the selector.
        if (!destDir.exists() || !destDir.isDirectory()) {
            return;
        }

        // 移行先ディレクトリの空き容量を求める(KB)
        StorageSpace destSpace = new StorageSpace(destDir.getPath());
        // Free space is converted to whole kilobytes so it can be compared with the source total
        // in the same unit.
        long freeSpaceForBackup = destSpace.getAvailableBytes() / 1024;

        // 移行元のディレクトリのバックアップファイルのトータルサイズを求める(KB)
        long totalBackupSize = 0;
        List<File> backups = IoUtils.listFiles(srcDir);

        for (File file : backups) {
            totalBackupSize += file.length();
        }
        // Lengths are summed first and divided once, so small files are not each rounded down to
        // zero. Example: 700 + 700 bytes is 1400 bytes, which gives 1 KB. Files anywhere under the
        // folder are counted.
        totalBackupSize /= 1024; // KB換算

        // 移行先に移すバックアップのトータルサイズが
        // 移行先の空き容量を超過している場合はエラーを表示する
        if (totalBackupSize > Math.abs(freeSpaceForBackup)) {
            // Needing more kilobytes than are free stops the move with an error, and the user
            // stays on the selector.
            showDialog(DIALOG_ID_XFER_ERROR);
        } else {
            // When there is enough space, the move-confirm dialog follows, and its OK continues
            // with checkDestination.
            showDialog(DIALOG_ID_MOVE_CONFIRM);
        }
    }

    /**
     * 上書きの確認
     */
    private void checkDestination() {

        // 移行先にバックアップデータがあるかをチェック
        File destDir = new File(getSelectedDir(), "jsbackup");

        // An existing jsbackup folder at the target needs explicit approval before the copy writes
        // into it.
        if (destDir.exists() && destDir.isDirectory()) {
            showDialog(DIALOG_ID_OVERWRITE_CONFIRM);
        } else {
            new ExternalMoveTask().execute((Void) null);
        }
    }

    /**
     * 選択画面を閉じる
     */
    private void saveSelectionAndFinish() {
        // Order matters: the preference is committed first. If that throws, no result is set and
        // the activity does not finish.
        File selected = getSelectedDir();
        savePathPreference(selected);
        setResultPath(selected);
        finish();
    }

    /**
     * ディレクトリをコピーする
     *
     * @return コピーできた場合は<code>true</code>
     * @throws IOException
     */
    private static boolean copyDirectory(File srcDir, File destDir) throws IOException {
        // Locks on the class object, so copies started from separate instances cannot interleave;
        // the recursive calls re-enter the same lock.
        synchronized (SelectExternalDirectoryDialogActivity.class) {
            if (srcDir.exists() && srcDir.isDirectory()) {
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // Canonical paths resolve ".", ".." and symbolic links, so another spelling of the
                // same folder returns false without copying anything.
                if (srcDir.getCanonicalFile().getAbsoluteFile()
                        .equals(destDir.getCanonicalFile().getAbsoluteFile())) {
                    // 同じ場所を選択した場合はコピーしない
                    return false;
                }
                File[] files = srcDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            // A false result deep in the tree aborts the whole copy with false.
                            // Files already copied are left in place.
                            if (!copyDirectory(new File(srcDir.toString(), file.getName()), new File(destDir
                                    .toString(), file.getName()))) {
                                return false;
                            }
                        } else {
                            FileChannel srcChannel = null;
                            FileChannel destChannel = null;
                            try {
                                File destFile = new File(destDir.getPath(), file.getName());

                                srcChannel = new FileInputStream(file)
                                        .getChannel();
                                destChannel = new FileOutputStream(destFile, false)
                                        .getChannel();
                                // transferTo may move fewer bytes than asked, so the loop advances
                                // by n until size is reached. Example: 10000 bytes with a first
                                // transfer of 8192 leaves pos at 8192, and the next call moves the
                                // last 1808. A return of zero or less throws instead of looping.
                                for (long pos = 0, size = srcChannel.size(), n; pos < size; pos += n) {
                                    if ((n = srcChannel.transferTo(pos, size - pos, destChannel)) <= 0) {
                                        throw new IOException("transfer incomplete: " + file);
                                    }
                                }
                            } catch (FileNotFoundException ex) {
                                // The stack trace is printed and the exception rethrown, so
                                // ExternalMoveTask still sees the failure and reports it.
                                ex.printStackTrace();
                                throw ex;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                throw ex;
                            } finally {
                                // Both channels are closed in finally, whether the copy finished
                                // or threw partway.
                                if (srcChannel != null) srcChannel.close();
                                if (destChannel != null) destChannel.close();
                            }
                        }
                    }
                }
                return true;
            }
        }

        // Reached when the source is missing or is not a directory, which callers treat as nothing
        // copied.
        return false;
    }

    /**
     * ディレクトリを再帰的に削除する
     *
     * @param target 削除対象のディレクトリ
     */
    private static void deleteRecursively(File target) {
        // Works bottom-up: children are removed before their folder, because File.delete removes
        // only empty directories.
        if (!target.exists()) {
            return;
        }
        if (target.isFile()) {
            target.delete();
        }
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
            target.delete();
        }
    }

    /**
     * 上位の親にテスト一時ファイルがあるかどうかをチェック
     *
     * @param dir 移行先ディレクトリ
     * @param name テスト用ファイルの名前
     * @return 0: 同じ場所, 1以降: 下位のディレクトリ階層, -1: 見つからない
     */
    private static int findEntryDepth(File dir, String name) {
        // Starts at the destination itself (depth 0) and climbs one parent per step; passing the
        // root without a match gives -1.
        int depth = 0;
        File p = dir;

        while (true) {
            File f = new File(p, name);
            if (f.exists()) {
                return depth;
            }
            depth++;
            p = p.getParentFile();
            if (p == null) {
                return -1;
            }
        }
    }

    /**
     * データが格納されているパスの情報を保存する
     *
     * @param selected 選択
     */
    private void savePathPreference(File selected) {
        // commit writes synchronously and reports failure; a false return becomes
        // PreferenceCommitFailedException.
        Editor preferenceEditor = ContextUtils.getDefaultPrefs(context).edit();
        preferenceEditor.putString("sdcard_path", selected.getAbsolutePath());
        if (!preferenceEditor.commit()) {
            throw new PreferenceCommitFailedException();
        }
    }

    /**
     * 結果を呼び出し元Activityに返す
     *
     * @see android.app.Activity#setResult(int, Intent)
     */
    private void setResultPath(File selected) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_PATH, selected.getAbsolutePath());
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * ラジオボタンの選択状況に応じて選択したディレクトリを返す
     */
    private File getSelectedDir() {

        // The local button is tested first. With neither checked this throws, so every caller
        // relies on the decide button staying disabled until a choice exists.
        if (localRadio.isChecked()) {
            return primaryStorageDir;
        } else if (sdRadio.isChecked()) {
            return sdCardDir;
        } else {
            // どちらも選択されていない
            throw new IllegalStateException();
        }
    }
}
