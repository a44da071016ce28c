/*
 * Builds, off the main thread, the list of apps offered for restore. Backed-up apps read from the
 * database are checked against a sorted blacklist asset; this app and repeated package names are
 * dropped, and each remaining candidate is flagged when its package is not installed. Up to two
 * recommendations are then put at the front: app-type ad items that have a downloadable icon and
 * are not already listed, topped up with a fixed recommendation when fewer than two were found. A
 * shared set of package names carries the first step's results into the second, so no package
 * appears twice.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.milarix.backup.AppInfo;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.dto.BackupApplicationListDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.common.IoUtils;

import net.talterel.sdk.exception.AdcSecurityException;

public class RestoreAppCandidates {
    /**
     * バックアップデータが1件以上あるかどうか。
     * 
     * @param database バックアップDB
     * @return バックアップデータが1件以上あるかどうか
     */
    public static boolean hasBackupData(SQLiteDatabase database) {
        return BackupApplicationListDao.count(database) != 0;
    }
    
    /**
     * パッケージがインストールされているかどうか。
     * @param pm PackageManager
     * @param packageName 対象のパッケージ名
     * @return インストールされているかどうか
     */
    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // Flags 0 ask for no extra data; only whether the lookup succeeds matters, and
            // NameNotFoundException means not installed.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    public static class Candidate {
        public final AppInfo appInfo;
        public final int titleResId;
        /**
         * 0 for a backed-up app or the fixed recommendation, 1 for an ad item.
         */
        public final int sourceType;
        
        /** 未インストールの場合にtrue */
        public boolean installed = false;
        
        private Candidate(AppInfo appInfo, int titleResId, int sourceType) {
            this.appInfo = appInfo;
            this.titleResId = titleResId;
            this.sourceType = sourceType;
        }
    }
    
    /**
     * A subclass handles the returned list; AsyncTask passes doInBackground's result to
     * onPostExecute on the main thread.
     */
    public static abstract class CandidateLoadTask extends AsyncTask<Void, Void, List<Candidate>> {
        private final Context context;
        private final PackageManager pm;
        private final SQLiteDatabase database;
        
        /**
         * May be null, in which case fetchAdcItems yields no ad items.
         */
        private final net.talterel.sdk.TalterelClient adcClient;
        
        protected CandidateLoadTask(Context context, SQLiteDatabase database, net.talterel.sdk.TalterelClient adcClient) {
            this.context = context;
            this.database = database;
		    pm = context.getPackageManager();
            this.adcClient = adcClient;
        }
		
		@Override
		protected List<Candidate> doInBackground(Void... params) {
            final List<AppInfo> appInfos = loadInstalledApps(context, database);
            
            final Set<String> addedPackages = new HashSet<String>();
            
            final List<Candidate> candidates = new ArrayList<Candidate>();
            
            final JS3Model model = new JS3Model();
            model.isDeviceIdMissing(context);
            model.isProvisioned();
            
            // 追加前にフィルタ
            for (AppInfo appInfo: appInfos) {
                final String packageName = appInfo.packageName;
                if (packageName.equals("jp.co.milarix.backup")) {
                    // 本アプリは除外
                    continue;
                }
                
                // The first record for a package in query order is the one kept.
                if (addedPackages.contains(packageName)) {
                    // 同じpackageNameのアプリケーションがあるので、これは無視
                    continue;
                }
                
                final Candidate candidate = new Candidate(appInfo, 
                        R.string.event_action_restore_candidate, 0);
                candidate.installed = !isPackageInstalled(pm, packageName);
                addedPackages.add(packageName);
                candidates.add(candidate);
            }
            
            // ADC のデータを追加
            final List<Candidate> adcItemCandidates = loadAdcRecommendations(addedPackages);
            // Index 0 puts the recommendations ahead of the backed-up apps while keeping their own
            // order.
            candidates.addAll(0, adcItemCandidates);

            return candidates;
    	}

        /**
         * Walks the backup records and the blacklist CSV together in one pass, like a merge, so it
         * is correct only when the blacklist lines after the header and the records from queryAll
         * are both in ascending String.compareTo order. Example with blacklist b, d and records a,
         * b, c: a sorts before b and is kept; b matches, is dropped, and the reader moves on to d;
         * c sorts before d and is kept. After the last blacklist line every remaining record is
         * kept.
         */
        private static List<AppInfo> loadInstalledApps(Context context, SQLiteDatabase database) {
            final List<AppInfo> installedApps = new ArrayList<AppInfo>();
            
            BufferedReader reader = null;
            
            try {
                // blacklistを読み込み。
                final List<BackupApplicationListDto> backupedApps = BackupApplicationListDao.queryAll(database);
                // Each line after the header is compared whole as a package name, with no
                // splitting into fields.
                reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("csv/restoreAppBlackList.csv"),
                        "UTF-8"));
                
                // skip header line
                reader.readLine();
                
                String blacklistPackage = reader.readLine();
                for (BackupApplicationListDto record: backupedApps) {
                    final String packageName = record.packageName;
                    
                    boolean isBlacklist = false;
                    while (blacklistPackage != null) {
                        final int compareResult = packageName.compareTo(blacklistPackage);
                        if (compareResult < 0) {
                            // まだpackageNameが追いついていない
                            break;
                        } else if (compareResult == 0) {
                            // 対象アプリがブラックリストに含まれているので除外する。
                            isBlacklist = true;
                            // 次の行を読み出す。
                            blacklistPackage = reader.readLine();
                            break;
                        } else {
                            // packageNameをスキップ
                            blacklistPackage = reader.readLine();
                            continue;
                        }
                    }
                    
                    // ブラックリストに含まれていない場合のみ、リストに含める
                    if (!isBlacklist) {
                        final AppInfo appInfo = new AppInfo();
                        appInfo.applicationName = record.appName;
                        appInfo.packageName = packageName;
                        appInfo.applicationIcon = record.appIcon;
                        appInfo.size = record.size;
                        installedApps.add(appInfo);
                    }
                }
            } catch (IOException e) {
                CrashReporter.recordException(e);
                // Any read failure throws away the records gathered so far and gives an empty
                // list.
                return Collections.emptyList();
            } finally {
                // The reader is closed whether the walk finished or failed; a failed close is only
                // recorded.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CrashReporter.recordException(e);
                    }
                }
            }
            
            return installedApps;
        }
        
        /**
         * ADCのアプリ広告から、最大2件の候補を作成する。
         * アイコンもダウンロードして返す。
         * すでに追加済みのパッケージは除外される。
         */
        private List<Candidate> loadAdcRecommendations(Set<String> addedPackages) {
            final List<Candidate> result = new ArrayList<Candidate>();
            
            List<net.talterel.sdk.model.AdcAdData> adcItems = fetchAdcItems(adcClient);
            
            // 最大2件まで追加する
            for (int i=0;i<adcItems.size() && result.size() < 2;i++) {
                final net.talterel.sdk.model.AdcAdData adcItem = adcItems.get(i);
                
                final String appSearcher = adcItem.getAppSearcher();
                final String title = adcItem.getTitle();
                if (!addedPackages.contains(appSearcher)) {
                    final Drawable iconDrawable = loadIcon(adcItem);
                    if (iconDrawable == null) {
                        // アイコンが取れなかったら無視
                        continue;
                    }
                    
                    final AppInfo appInfo = new AppInfo();
                    appInfo.applicationName = title;
                    appInfo.packageName = appSearcher;
                    appInfo.size = 0;
                    appInfo.applicationIcon = AppIconUtils.encodeIcon(context, iconDrawable);
                    appInfo.categoryName = adcItem.getDescription();
                    appInfo.versionName = null;
                    appInfo.adSource = adcItem;
                    final Candidate candidate = new Candidate(appInfo, 
                            R.string.event_action_restore_candidate, 1);
                    candidate.installed = true;
                    result.add(candidate);
                    // Recording the package keeps a later ad item for the same package out.
                    addedPackages.add(appSearcher);
                }
            }
            
            // アイテム数が2件未満の場合は、手動で定型レコメンドを1件追加
            if (result.size() < 2) {
                // Example: two ads fetched but one icon fails, so one ad plus this fixed item make
                // two; with no ads the result holds at most this item. It is left out when its
                // package is already listed or already installed.
                final AppInfo appInfo = AppInfoHelper.createAppInfo(context);
                if (!addedPackages.contains(appInfo.packageName) && !isPackageInstalled(pm, appInfo.packageName)) {
                    final Candidate candidate = new Candidate(appInfo, 
                            R.string.event_action_recommend_004, 0);
                    candidate.installed = true;
                    result.add(candidate);
                }
            }
            
            return result;
        }
        
        private static List<net.talterel.sdk.model.AdcAdData> fetchAdcItems(net.talterel.sdk.TalterelClient adcClient) {
            if (adcClient == null) {
                // No client means no ads rather than an error.
                return Collections.emptyList();
            }
            
            try {
                final List<net.talterel.sdk.model.AdcAdData> allItems = adcClient.fetchAds();
                final List<net.talterel.sdk.model.AdcAdData> resultItems = new ArrayList<net.talterel.sdk.model.AdcAdData>();
                for (net.talterel.sdk.model.AdcAdData item: allItems) {
                    if ("1".equals(item.getType())) {
                        // 対象がアプリのもののみを表示する
                        resultItems.add(item);
                    }
                }
                return resultItems;
            } catch (AdcSecurityException e) {
                CrashReporter.recordException(e);
            }
            
            return Collections.emptyList();
        }
        
        /**
         * 広告のアイコン画像を取得して、Drawableを返す。
         * @param adcItem 広告データ
         * @return Drawable。取得に失敗したら、null。
         */
        private Drawable loadIcon(net.talterel.sdk.model.AdcAdData adcItem) {
            try {
                // A malformed icon URL throws MalformedURLException, which is an IOException, and
                // so also gives null.
                final URL url = new URL(adcItem.getImageIcon144());
                final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                try {
                    final InputStream httpInputStream = connection.getInputStream();
                    try {
                        // createFromStream returns null when the data cannot be decoded, and the
                        // caller skips that item just as it does for a failed download.
                        final Drawable drawable = Drawable.createFromStream(httpInputStream, null);
                        httpInputStream.close();
                        return drawable;
                    } finally {
                        // Closing again after the explicit close covers the path where
                        // createFromStream throws.
                        IoUtils.closeQuietly(httpInputStream);
                    }
                } finally {
                    // Runs in every case, including when getInputStream throws.
                    connection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
        }
	}
}
