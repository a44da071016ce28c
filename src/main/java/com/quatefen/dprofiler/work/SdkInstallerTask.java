package com.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quatefen.dprofiler.IDprofilerService;
import com.quatefen.dprofiler.alarm.ImmediateJob;
import com.quatefen.dprofiler.database.SdkSettings;

import java.util.List;

/**
 * 代表アプリ解決タスク.
 * <p>
 * 端末内でプロファイラSDKを組み込んだアプリのうち、最も早くインストールされたものを代表アプリとし、
 * そのインストール時刻をジョブの実行時刻の基準にします。
 * </p>
 */
public final class SdkInstallerTask extends ImmediateJob {

    @Override
    protected IntentReader newParams() {
        return new EmptyParams();
    }

    @Override
    public int execute(Context context, IntentReader jobParam) {
        selectEarliestPackage(context);
        return 0;
    }

    /**
     * 代表アプリを選び、パッケージ名とインストール時刻を保存します。
     */
    public static void selectEarliestPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        String selected = context.getPackageName();
        long earliest = installTime(pm, selected);
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(IDprofilerService.class.getName()), 0);
        if (services != null) {
            for (ResolveInfo info : services) {
                if (info.serviceInfo == null) {
                    continue;
                }
                String packageName = info.serviceInfo.packageName;
                long time = installTime(pm, packageName);
                if (time >= 0 && (earliest < 0 || time < earliest
                        || (time == earliest && packageName.compareTo(selected) < 0))) {
                    earliest = time;
                    selected = packageName;
                }
            }
        }
        SdkSettings.setRepresentativeAppPkgName(context, selected);
        SdkSettings.setRepresentativeAppInstall(context, earliest < 0 ? 0L : earliest);
    }

    private static long installTime(PackageManager pm, String packageName) {
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1L;
        }
    }
}
