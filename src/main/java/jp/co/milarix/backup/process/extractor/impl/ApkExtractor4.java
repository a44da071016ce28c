/*
 * Writes one row per launcher app into the temporary database's application_list table for the
 * current backup, and reports whether launcher apps exist and how many. extract takes its list
 * from BackupUtils.getLauncherApps and drops this app's own package. For each remaining app it
 * reads the icon, label, version and APK file facts and inserts them. Progress runs as started, at
 * most one processed, then finished, and canceled or errored ends the run early. isAvailable and
 * count do not use that list: they query activities for MAIN with the LAUNCHER category and keep
 * those without FLAG_SYSTEM.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.media.columns.ApplicationListTable;
import jp.co.milarix.backup.util.AppIconUtils;
import jp.co.milarix.backup.util.BackupUtils;

public class ApkExtractor4 extends AbstractExtractor implements ApkExtractor {

    /**
     * ランチャーのアプリ一覧から起動アプリの一覧を取得し、DBに書き込みを行う
     *
     * アプリ一覧の他にはアプリケーション名、アイコン、パッケージ名、バージョン、最終更新日時、APKファイルのサイズを書き込む
     *
     */
    @Override
    public void extract(BackupContext op) {
        // This PackageManager is used below for the icon, label and package info lookups.
        PackageManager pm = op.getPackageManager();

        // ランチャーアプリの一覧を取得する
        List<ApplicationInfo> applicationInfos = BackupUtils.getLauncherApps(op);
        // This app's own package is never written to the list, so it does not count either.
        for (Iterator<ApplicationInfo> it = applicationInfos.iterator(); it.hasNext();) {
            if (it.next().packageName.equals("jp.co.milarix.backup")) {
                it.remove();
            }
        }

        // Progress counts the whole list as one unit. onStart gets 1 when any app exists and 0 for
        // an empty list. A single onProgress follows the loop when any app was written.
        if (applicationInfos.size() >= 1) {
            op.getProgressCallback().started(1);
        } else {
            op.getProgressCallback().started(0);
        }

        // One ContentValues is reused for every app and cleared at the top of each pass, so no key
        // from the previous app leaks into the next row.
        ContentValues values = new ContentValues();

        try {
            for (ApplicationInfo appInfo : applicationInfos) {
                values.clear();

                // Cancel is checked before each app; returning here skips both processed and
                // finished, so the callback sees only canceled.
                if (op.isCancelRequested()) {
                    op.getProgressCallback().canceled();
                    return;
                }

                if (appInfo.packageName.equals("jp.co.milarix.backup") == true) {
                    // 本アプリは除外する
                    continue;
                }

                // アイコンのバイナリ
                Drawable icon = appInfo.loadIcon(pm);
                String iconString = AppIconUtils.encodeIcon(op, icon);

                // publicSourceDir is the path of the installed APK, and both the modified time and
                // the size are read from this file; File returns 0 for either if the file cannot
                // be read.
                File apkFile = new File(appInfo.publicSourceDir);

                // 最終更新日時
                long modifiedTime = apkFile.lastModified();

                // Throws NameNotFoundException if the package is gone between listing and this
                // lookup, which ends the whole extraction through the first catch.
                PackageInfo  pkgInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_ACTIVITIES);
                String versionName = pkgInfo.versionName;
                // A null or empty version name is stored as "unknown", so APP_VERSION is never
                // empty for a written row.
                if (TextUtils.isEmpty(versionName)) {
                    versionName = "unknown";
                }

                long apkSize = apkFile.length();

                // 書き込み用データ
                values.put(ApplicationListTable.BACKUP_ID.name, op.getBackupId());
                values.put(ApplicationListTable.PACKAGE_NAME.name, appInfo.packageName); // パッケージ名
                values.put(ApplicationListTable.APP_NAME.name, appInfo.loadLabel(pm).toString()); // アプリ名
                values.put(ApplicationListTable.APP_ICON.name, iconString);
                values.put(ApplicationListTable.LAST_UPDATE_DATE.name, modifiedTime); // 最終更新日時
                values.put(ApplicationListTable.APP_VERSION.name, versionName); // バージョン
                values.put(ApplicationListTable.APP_SIZE.name, apkSize);
                // insertOrThrow raises SQLException, a RuntimeException, on failure, and the
                // second catch reports and rethrows it.
                op.getTemporaryDatabase().insertOrThrow("application_list", null, values);
            }
            // One processed call for the whole list pairs with started(1); an empty list gets
            // neither.
            if (applicationInfos.size() >= 1) {
                op.getProgressCallback().processed();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is reported and logged, then replaced by an unchecked one so
            // it can leave extract.
            op.getProgressCallback().errored(e);
            logError(e);
            throw new RuntimeException();
        } catch (RuntimeException e) {
            op.getProgressCallback().errored(e);
            logError(e);
            throw e;
        }
        // Reached only when the loop ends without a cancel or an exception.
        op.getProgressCallback().finished();
    }

    @Override
    public boolean isAvailable(Context context) {
        // Any exception from the package query is treated as not available.
        try {
            PackageManager pm = context.getPackageManager();
            return isInstalledLauncherApplications(pm);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isInstalledLauncherApplications(PackageManager pm) {
        // インテントフィルタと一致するアプリケーションの一覧を取得する
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            // システムアプリかどうか
            boolean yn = ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
            // The first non-system launcher activity makes the answer true and ends the search.
            if (yn == false) {
                // ランチャーに起動アプリか否か
                return true;
            }
        }

        // ランチャーアプリは一件もない
        return false;
    }

    @Override
    public int count(Context context) {
        PackageManager pm = context.getPackageManager();

        // インテントフィルタと一致するアプリケーションの一覧を取得する
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flags 0 asks for no extra match options; one ResolveInfo comes back per matching
        // activity.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        int count = 0;

        for (ResolveInfo resolveInfo : resolveInfos) {
            // システムアプリかどうか
            boolean yn = ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
            if (yn == false) {
                // ランチャーに起動アプリか否か
                count = count + 1;
            }
        }
        return count;
    }
}
