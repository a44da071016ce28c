/*
 * Extends the folder picker to choose where backup data lives and to move the existing "jsbackup"
 * folder there before the choice is saved. On start SdCardCheckTask runs
 * AppDataSource.getChangedLabels in the background and, when it yields a non-empty path, shows a
 * confirmation whose cancel button finishes the activity. When the user decides, returnResult
 * either returns the folder directly or calls resolveBackupConflict, which compares the "jsbackup"
 * folder under SdCardStorage.getSdCardDir() with the new destination and then saves the path,
 * refuses a move into a subfolder, or checks free space in checkBackupSize. Numbered dialogs from
 * onCreateDialog chain the remaining steps through startMove and MoveBackupTask to saveSdCardPath,
 * which stores the path under "sdcard_path" in default preferences and returns it.
 */
package jp.co.milarix.backup.ui.activities.selector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.contacts.AppDataSource;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.SdCardStorage;
import jp.co.milarix.backup.util.StorageSpace;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.IoUtils;

public class SelectSDCardPathActivity extends SelectFolderActivity {
    private static final String TAG = "SelectSDCardPathActivity";

    /**
     * Boolean intent extra, read with a default of true; when false a different folder is returned
     * as-is and nothing is moved.
     */
    public static final String EXTRA_MOVE_BACKUP_FILES
            = SelectSDCardPathActivity.class.getName() + ".EXTRA_MOVE_BACKUP_FILES";

    /** 現在SDカード上にあるバックアップファイルのパス */
    private String sourcePath;

    /**
     * True when the app is built with FLAG_DEBUGGABLE; SdCardCheckTask then skips its first check
     * and always calls getChangedLabels.
     */
    private boolean debuggable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the parent's initial-folder extra as the current location; when the caller
        // supplied none this is null and returnResult never starts a move.
        sourcePath = getIntent().getStringExtra(EXTRA_INITIAL_FOLDER_PATH);
        debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 
                        ApplicationInfo.FLAG_DEBUGGABLE;

        // Runs after super.onCreate has started the folder listing; progress dialog 8 is shown
        // while it works.
        new SdCardCheckTask().execute();
    }

    @Override
    protected void returnResult(File path) {
        // A folder goes straight back when there is no source, moving is turned off, or its
        // absolute path equals sourcePath; e.g. sourcePath "/sdcard" and chosen "/sdcard" returns
        // at once. The comparison is on path strings, not canonical paths.
        if (sourcePath != null) {
            if (!getIntent().getBooleanExtra(EXTRA_MOVE_BACKUP_FILES, true)
                    || path.getAbsolutePath().equals(sourcePath)) {
                super.returnResult(path);
            } else {
                resolveBackupConflict();
            }
        } else {
            super.returnResult(path);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 1 confirmation on start, 2 asks to move, 3 reports too little space, 4 warns
        // the destination already holds backup data, 5 shows move progress, 6 refuses a
        // destination inside the backup folder, 7 reports a file failure, 8 shows the start
        // check's progress. The platform builds each managed dialog once and reuses it, so
        // messages that include SdCardStorage.getSdCardDir() keep the value read on first display.
        switch (id) {
            case 1: {
                String message = getString(R.string.message_fomadata_exist);
                
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.title_confirm)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_continue,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel(), unlike the positive button's dismiss(), fires the
                                // cancel listener below, which closes the activity.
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
                return dialog;
            }
            case 2: {
                String message = getString(R.string.message_backupdata_exist_before,
                        SdCardStorage.getSdCardDir());
                
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.title_confirm)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The move is started only after this confirmation; startMove then
                                // checks whether the destination already has a backup folder.
                                startMove();
                            }
                        })
                        .create();
                return dialog;
            }
            case 3: {
                String message = getString(R.string.message_backupdata_size_over,
                        SdCardStorage.getSdCardDir());
                
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.title_confirm)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                return dialog;
            }
            case 4: {
                String message = getString(R.string.message_backupdata_exist_after);
                
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.title_confirm)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Proceeds although the destination "jsbackup" exists;
                                // copyDirectory opens files without append, so same-named files
                                // there are overwritten.
                                new MoveBackupTask().execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                return dialog;
            }
            case 5: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle(R.string.title_backupdata_move);
                dialog.setMessage(getString(R.string.message_wait));
                // Not cancelable, so the back key cannot hide it during the move;
                // MoveBackupTask.onPostExecute dismisses it.
                dialog.setCancelable(false);
                return dialog;
            }
            case 6: {
                String message = getString(R.string.message_backupdata_child_folder,
                        SdCardStorage.getSdCardDir());
                
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.title_confirm)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                return dialog;
            }
            case 7: {
                String message = getString(R.string.message_moving_files_failed);
                
                Dialog dialog = new AlertDialog.Builder(this)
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
                return dialog;
            }
            case 8: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle(R.string.title_foma_detective);
                dialog.setMessage(getString(R.string.message_wait));
                dialog.setCancelable(false);
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * 前回の保存場所にあるバックアップデータを今回指定した保存場所へ移動できるか確認する。
     */
    private void resolveBackupConflict() {
        // The folder inspected is the one under SdCardStorage.getSdCardDir().
        File backupDir = new File(SdCardStorage.getSdCardDir(), "jsbackup");

        if (backupDir.exists() && backupDir.isDirectory()) {
            boolean hasBackupFiles = false;
            // Only plain files directly inside count; a folder holding just subfolders is treated
            // as empty.
            for (File f : IoUtils.listFiles(backupDir)) {
                if (f.isFile()) {
                    hasBackupFiles = true;
                    break;
                }
            }
            if (!hasBackupFiles) {
                // With no backup files, the old folder and anything under it is deleted and the
                // new path saved without a move.
                deleteRecursively(new File(backupDir + File.separator));
                saveSdCardPath();
                return;
            }

            File newDestDir = new File(resizeDialog(), "jsbackup");
            if (newDestDir.equals(backupDir)) { //変更無し
                saveSdCardPath();
                return;
            }

            File tempFile = null;
            try {
                // A temp file with a random name is created inside backupDir, then
                // findAncestorDepth looks for that name from newDestDir upward. Depth 0 means both
                // name the same folder, even when spelled differently; depth above 0 means
                // newDestDir lies inside backupDir; -1 means unrelated. E.g. backupDir
                // /sdcard/jsbackup and newDestDir /sdcard/jsbackup/x/jsbackup: found at
                // /sdcard/jsbackup after two steps, so depth 2 and dialog 6.
                tempFile = File.createTempFile(
                        UUID.randomUUID().toString(),
                        UUID.randomUUID().toString(),
                        backupDir);
                int relation = findAncestorDepth(newDestDir, tempFile.getName());
                if (relation == 0) {
                    // newDestDir と backupDir は同じ場所

                    saveSdCardPath();
                } else if (relation > 0) {
                    // backupDir の下に newDestDir がある
                    // 移動不可

                    showDialog(6);
                } else {
                    // newDestDir と backupDir は無関係
                    // 今のバックアップ保存場所にあるバックアップデータサイズより空き容量があるか判断

                    checkBackupSize();
                }
            } catch (IOException e) {
                showDialog(7); // File操作の失敗
            } finally {
                if (tempFile != null) {
                    // The temp file is removed in every outcome, before any dialog button can
                    // start a copy.
                    tempFile.delete();
                }
            }
        } else {
            // No backup folder exists, so there is nothing to move and only the path is saved.
            saveSdCardPath();
        }
    }

    /**
     * 今回選択されたパスの空き容量を確認する。
     * 空き容量が充分にあるようであれば移動処理を始めてもいいか確認する。
     */
    private void checkBackupSize() {
        long size = 0;

        File backupDir = new File(SdCardStorage.getSdCardDir(), "jsbackup");
        File destDir = resizeDialog();

        // When the chosen folder is missing or not a directory, no dialog is shown and the
        // activity stays open.
        if (destDir.exists() && destDir.isDirectory()) {
            // Free space of the destination's volume, in KiB.
            long avail = new StorageSpace(destDir.getPath()).getAvailableBytes() / 1024;

            // Sums the lengths of the direct children only; a subdirectory adds its own
            // File.length, not its contents. E.g. three 400 KiB files give 1200 KiB, which against
            // 1000 KiB free shows dialog 3.
            for (File f : IoUtils.listFiles(backupDir)) {
                size += f.length();
            }

            // Both sides use whole KiB after integer division, so a total under 1024 bytes counts
            // as 0 and always passes.
            if (((size / 1024) > Math.abs(avail))) {
                showDialog(3); // チェックOK、容量オーバー
            } else {
                showDialog(2); // チェックOK、移動ok?
            }
        }
    }

    private void startMove() {
        File newDestDir = new File(resizeDialog(), "jsbackup");

        // An existing "jsbackup" at the destination triggers dialog 4, which asks before copying
        // into it.
        if (newDestDir.exists() && newDestDir.isDirectory()) {
            showDialog(4);
        } else {
            new MoveBackupTask().execute();
        }
    }

    /**
     * Stores the chosen folder's canonical path and returns it; if canonicalisation fails nothing
     * is stored but the result is still returned. Calling super.returnResult skips this class's
     * override, so the conflict check does not run again.
     */
    private void saveSdCardPath() {
        try {
            ContextUtils.getDefaultPrefs(getApplicationContext()).edit()
                    .putString("sdcard_path", resizeDialog().getCanonicalPath())
                    .commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.returnResult(resizeDialog());
    }

    /**
     * ディレクトリをコピーする。
     * 
     * @return コピーに成功した場合<code>true</code>を返す
     */
    private static synchronized boolean copyDirectory(final File srcDir, final File destDir) throws IOException {
        // Returns false when srcDir is missing or not a directory, or resolves to the same
        // canonical file as destDir; destDir is created before that comparison. A false from any
        // nested directory stops the copy and is passed up, while an I/O error propagates as an
        // exception.
        if (srcDir.exists() && srcDir.isDirectory()) {
            // Create the destination base directory
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            if (srcDir.getCanonicalFile().getAbsoluteFile().equals(destDir.getCanonicalFile().getAbsoluteFile())) {
                return false;
            }
            // Recursively copy nested directories and files
            File[] files = srcDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (!copyDirectory(
                                new File(srcDir.toString(), file.getName()),
                                new File(destDir.toString(), file.getName()))) {
                            return false;
                        }
                    } else {
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            File toFile = new File(destDir.getPath(), file.getName());
                            fis = new FileInputStream(file);
                            FileChannel fic = fis.getChannel();
                            fos = new FileOutputStream(toFile, false);
                            FileChannel foc = fos.getChannel();

                            // 入力の先頭から全データを出力先へ転送する。
                            for (long pos = 0, size = fic.size(), n; pos < size; pos += n) {
                                if ((n = fic.transferTo(pos, size - pos, foc)) <= 0) {
                                    throw new IOException("transfer incomplete: " + file);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            // リソースを閉じる（忘れないこと）
                            if (fis != null) fis.close();
                            if (fos != null) fos.close();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Children are removed before their directory because deleting a non-empty directory fails;
     * the results of delete are not checked.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists())
            return;

        if (file.isFile()) {
            file.delete();
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * dirから親をたどり、nameのファイルが存在するディレクトリを見つける。
     * そのうえでdirからの深さを返す(見つからなかった場合-1)。
     */
    private static int findAncestorDepth(File dir, String name) {
        int depth = 0;
        // Ends when getParentFile returns null, at the root of an absolute path or the top of a
        // relative one.
        for (; ; depth++) {
            if (new File(dir, name).exists()) {
                return depth;
            }

            dir = dir.getParentFile();
            if (dir == null)
                return -1;
        }

    }

    /**
     * Background check run once on start; dialog 8 covers it, and a non-empty path from
     * getChangedLabels shows dialog 1.
     */
    private class SdCardCheckTask extends AsyncTask<Void, Void, Pair<String, Boolean>> {
        @Override
        protected void onPreExecute() {
            showDialog(8);
        }

        @Override
        protected Pair<String, Boolean> doInBackground(Void... params) {
            // In a non-debuggable build, failing this check returns an empty path, so dialog 1
            // never appears.
            if (!debuggable) {
                if (!BackupUtils.isDocomoSim(context)) {
                    return new Pair<String, Boolean>("", false);
                }
            }

            AppDataSource ds = new AppDataSource(getApplicationContext());
            // Used as an out-parameter that getChangedLabels may fill; it is read on the same
            // background thread, and get() returns null if nothing was set. onPostExecute ignores
            // this second value.
            ThreadLocal<Boolean> isFomaFormated = new ThreadLocal<Boolean>();
            String path = ds.getChangedLabels(true, isFomaFormated);
            return new Pair<String, Boolean>(path, isFomaFormated.get());
        }

        @Override
        protected void onPostExecute(Pair<String, Boolean> pathAndIsFomaFormated) {
            dismissDialog(8);

            if (!TextUtils.isEmpty(pathAndIsFomaFormated.first)) {
                showDialog(1);
            }
        }
    }

    /**
     * Copies sourcePath/jsbackup to the chosen folder's "jsbackup" and deletes the source only
     * after a complete copy; an exception yields a null result.
     */
    protected class MoveBackupTask extends AsyncTask<Void, Void, Intent> {
        @Override
        protected void onPreExecute() {
            showDialog(5);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            Intent ret = new Intent();
            try {
                // バックアップ保存場所を移動する
                File srcDir = new File(sourcePath, "jsbackup");
                File destDir = new File(resizeDialog(), "jsbackup");

                if (sourcePath != null
                        && copyDirectory(srcDir, destDir)) {
                    // The old folder is deleted only after copyDirectory returns true, so a
                    // stopped copy leaves the source intact.
                    deleteRecursively(new File(sourcePath, "jsbackup"));
                }
                return ret;
            } catch (Exception e1) {
                // Only an exception, such as a failed file copy, yields null and dialog 7. A false
                // return from copyDirectory (no source folder, or the same folder) still saves the
                // new path.
                Log.i(TAG, "failed moving backup-data.");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent result) {
            dismissDialog(5);

            // A non-null result saves and returns the new path even when nothing was copied; only
            // an exception leads to dialog 7 and keeps the activity open.
            if (result != null) {
                saveSdCardPath();
            } else {
                showDialog(7);
            }
        }
    }
}
