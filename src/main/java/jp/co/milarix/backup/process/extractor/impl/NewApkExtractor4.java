/*
 * Copies the package files of installed user applications into backup files, each with a PNG icon
 * and metadata. It covers either every installed application or only those marked as selected for
 * the current backup id in t_backup_user_application. backupApk does the work for one application
 * and is shared by extract, which reports progress, and by backupApks and backupApkOne, which do
 * not. Each of those three entry points first reads the limit_apk_one preference into mIsLimitOne,
 * which decides whether backupApk appends metadata or keeps only the newest package copy. An
 * application whose package file already exists is left untouched.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.schema.AppBackupItems;
import jp.co.milarix.backup.util.AppIconUtils;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.IoUtils;

/**
 * 選択したユーザーアプリケーションのAPKを抽出する実装です。
 *
 *
 *
 */
public class NewApkExtractor4 extends AbstractSelectableExtractor implements ApkExtractor {
    /** ログ用タグ */
    private static final String TAG = "NewApkExtractor4";
    /** バックアップ先ディレクトリ */
    protected static final String BACKUP_DIR = "jsbackup" + File.separator + "apk";
    /** メタデータファイル名 */
    protected static final String METADATA_NAME = "metadata.csv";
    /** １アプリバックアップしたかの設定読み込み方針 */
    private boolean mIsLimitOne = false;

    @Override
    public void extract(BackupContext operation) throws IOException {
        // インストール済APKのメタデータ一覧
        PackageManager packageManager = operation.getPackageManager();
        // The preference must be read before any backupApk call, because backupApk reads
        // mIsLimitOne.
        mIsLimitOne = isLimitOne(operation);
        List<ApplicationInfo> appInfos = BackupUtils.getInstalledApks(packageManager);
        int size = appInfos.size();
        boolean noSelectMode = isFullBackup(operation);
        // processed() is called only for targeted applications, so in selective mode the total is
        // the selected-row count rather than the size of the list.
        int total = noSelectMode ? size : getSelectedApplicationCount(operation);
        operation.getProgressCallback().started(total);

        try {
            for (ApplicationInfo appInfo : appInfos) {
                // 選択バックアップの場合、選択済のアプリのみを対象とする
                boolean isTarget = noSelectMode ? true : isNeededBackup(operation, appInfo);
                if (isTarget) {
                    // An application whose package file already exists still counts as processed.
                    backupApk(operation, appInfo);

                    operation.getProgressCallback().processed();
                }
            }
        } catch (IOException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        }

        operation.getProgressCallback().finished();
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            // Any exception or a null list means unavailable; the returned list is cleared after
            // the check.
            List<ApplicationInfo> list = BackupUtils.getInstalledApks(context.getPackageManager());
            if (list == null) {
                return false;
            }
            list.clear();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 進行報告を行わずに１アプリのAPKをバックアップします。
     * @param context コンテキスト
     * @param apk バックアップするアプリ情報
     * @return 処理:true, 未処理:false
     * @throws IOException 書き出しに失敗した場合
     */
    protected boolean backupApk(Context context, ApplicationInfo apk) throws IOException {
        ApkMetadata metadata = new ApkMetadata(context, apk);

        // The destination path comes from the metadata, and its existence is the only test for an
        // earlier backup; when the file exists, nothing is written and false is returned.
        File apkFile = new File(metadata.getApkPath());
        boolean result = true;
        try {
            if (!apkFile.exists()) {
                writeApk(apkFile, apk.publicSourceDir);
                result = true;
                FileStateUtil.markFile(context, apkFile, true);

                writeIcon(context, metadata, apk);
                // Without the limit, this backup's metadata is appended through addMetadata.
                if (!mIsLimitOne) {
                    //今回バックアップ分だけ出力。
                    ApkMetadata.addMetadata(metadata,
                            context,
                            apk);
                } else {
                    //１世代だけ保存する設定なので、全情報を見る。
                    List<ApkMetadata> metadataList = ApkMetadata.loadMetadataFor(
                            metadata);

                    if (metadataList != null) {
                        for (ApkMetadata md : metadataList) {
                            if (!md.packageName.equals(metadata.packageName)) {
                                md.deleteApk();
                            } else if (Long.parseLong(md.timestamp)
                                    < Long.parseLong(metadata.timestamp)) {
                                md.deleteApk();
                            }
                        }
                    }

                    // The metadata is then saved with saveMetadata instead of being appended.
                    ApkMetadata.saveMetadata(metadata);
                }
            } else {
                result = false;
            }
        } catch (IOException e) {
            // On an IOException from the copy, icon or metadata step, the new package file and
            // thumbnail are deleted before rethrowing, so the exists check finds no partial copy
            // on the next run.
            metadata.deleteApk();
            metadata.deleteThumbnail();
            throw e;
        }

        return result;
    }

    private void writeIcon(Context context, ApkMetadata metadata, ApplicationInfo apk)
            throws IOException {
        // The cast assumes a BitmapDrawable; a cast failure, like any other non-IO exception, is
        // logged and swallowed, so the backup goes on without an icon.
        BitmapDrawable icon = (BitmapDrawable) AppIconUtils.getAppIcon(
                context, apk.packageName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(metadata.getPngPath());
            // PNG is lossless, so the quality value 10 has no effect on the image.
            icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 10, out);
            File bitmapFile = new File(metadata.getPngPath());
            // A .nomedia file in the icon's directory keeps media scanners from indexing the
            // icons.
            new File(bitmapFile.getParentFile(), ".nomedia").createNewFile();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Log.e("\u62bd\u51fa", "APPQC_JSBACKUP-308", e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * バックアップ方針を気にせずにバックアップをします。
     * @param context コンテキスト
     * @param list バックアップしたいアプリ情報のリスト
     * @return バックアップ数
     */
    public int backupApks(Context context, List<ApplicationInfo> list) {
        // Counts every call that returns without an IOException, so an application skipped because
        // its file already exists is counted too. For example, with three apps where one is
        // already backed up and one fails, the result is 2.
        int ret = 0;
        mIsLimitOne = isLimitOne(context);
        for (ApplicationInfo info : list) {
            try {
                backupApk(context, info);
                ++ret;
            } catch (IOException e) {
                // 失敗したアプリは数えない
            }
        }
        return ret;
    }

    /**
     * バックアップ方針を考慮し、１アプリ分だけバックアップします。
     * @param context コンテキスト
     * @param info アプリ情報
     * @return 1:バックアップ済み, 0:エラーの為失敗, -1:既存バックアップの為放棄, 0の場合エラー
     */
    public int backupApkOne(Context context, ApplicationInfo info) {
        // Returns 1 when backupApk wrote the package, -1 when it returned false because the file
        // already existed, and 0 when it threw an IOException.
        mIsLimitOne = isLimitOne(context);
        boolean result = false;
        try {
            result = backupApk(context, info);
        } catch (IOException e) {
            return 0;
        }
        if (result) {
            return 1;
        }
        return -1;
    }

    /**
     * アプリパッケージをファイルに出力する。
     */
    protected void writeApk(File out, String sourceDir) throws IOException {
        // Any missing parent directories are created first; the result of mkdirs is not checked.
        File dir = out.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(sourceDir);
            output = new FileOutputStream(out);

            // Both streams are closed in finally and failures on close are ignored, so only errors
            // from opening or copying reach the caller.
            IoUtils.copy(input, output);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {}
            }
        }
    }

    protected int getSelectedApplicationCount(BackupContext operation) {
        // Counts the rows for this backup id whose selected flag is 1.
        return CursorHelper.countRows(
                operation.getInternalDatabase(),
                "t_backup_user_application",
                AppBackupItems.BACKUP_ID.name + " = ? AND " + AppBackupItems.SELECTED_FLAG.name
                + " = ?",
                new String[] {
                        operation.getBackupId().toString(),
                        String.valueOf(1)
                });
    }

    /**
     * 設定読み込み。
     * 0:バックアップパッケージの全世代を出力
     * 1:バックアップパッケージの最新世代だけ出力。
     */
    private boolean isLimitOne(Context context) {
        SharedPreferences defaultSp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, which keeps every generation, when the preference is unset.
        return defaultSp.getBoolean("limit_apk_one", false);
    }

    /**
     * バックアップが必要かどうかを調べる。
     *
     * @param operation バックアップ処理
     * @param pkg 対象アプリ情報
     * @return バックアップが必要かどうか。
     */
    protected boolean isNeededBackup(BackupContext operation, ApplicationInfo pkg) {
        SQLiteDatabase db = operation.getInternalDatabase();
        Cursor c = db.query("t_backup_user_application", new String[]{
                AppBackupItems.SELECTED_FLAG.name
        }, AppBackupItems.BACKUP_ID.name + " = ? AND " + AppBackupItems.PACKAGE_NAME.name
        + " = ?", new String[] {
                operation.getBackupId().toString(), pkg.packageName
        }, null, null, null);
        try {
            // A package with no row for this backup id is not backed up; otherwise only a flag of
            // exactly 1 selects it.
            if (!c.moveToNext()) {
                // 存在しない場合何もしない
                return false;
            }
            int flag = c.getInt(0);
            return flag == 1;
        } finally {
            c.close();
        }
    }

    @Override
    public int count(Context context) {
        // Always reports 0, however many applications are installed.
        return 0;
    }
}
