/*
 * Builds the list of apps a user can choose to restore from a backup database.
 * LoadApplicationListMetadataTask reads the backed-up app rows in ascending package-name order and
 * drops those listed in a bundled sorted exclusion CSV. It also skips this app itself and any
 * repeated package, and marks an entry checked when that package is not installed now. It then
 * puts up to two recommended entries at the front of the list: first ad entries of type "1" that
 * have a downloadable icon, then, if there is room, one fixed recommendation that is neither
 * listed nor installed. All database, asset and network work runs in doInBackground. The class is
 * abstract, so it is used through a subclass.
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
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.milarix.backup.ApplicationListMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.BackupApplicationListDto;
import jp.co.milarix.backup.repository.BackupApplicationListRepository;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.util.IOUtil;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcSecurityException;

public class RestoreApkUtil {
    private static final String TAG = "RestoreApkUtil";

    /**
     * Marks ints meant to be one of the SEND_TYPE_ constants below. It has source retention only,
     * so nothing checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SENT_TYPE {}
    /**
     * SEND_TYPE_APPLICATION_LIST tags entries from the backup list and the fixed recommendation;
     * SEND_TYPE_TALTEREL tags entries built from ad data.
     */
    public static final int SEND_TYPE_APPLICATION_LIST = 0;
    public static final int SEND_TYPE_TALTEREL = 1;

    /**
     * True when the backup's application table has at least one row.
     */
    public static boolean isApplicationRestoration(SQLiteDatabase backupDatabase) {
        return BackupApplicationListRepository.count(backupDatabase) != 0;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is absent, so the
     * exception is the "not installed" signal.
     */
    public static boolean isInstalled(PackageManager packageManager, String applicationId) {
        try {
            packageManager.getApplicationInfo(applicationId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One selectable row in the restore list. Only checked can change after construction; it holds
     * the row's preselection state.
     */
    public static class RestoreInfo {
        public final ApplicationListMetadata metadata;
        public final int actionResId;
        public final @SENT_TYPE int sendType;
        public boolean checked = false;

        private RestoreInfo(ApplicationListMetadata metadata, int actionResId, @SENT_TYPE int sendType) {
            this.metadata = metadata;
            this.actionResId = actionResId;
            this.sendType = sendType;
        }
    }

    public static abstract class LoadApplicationListMetadataTask extends AsyncTask<Void, Void, List<RestoreInfo>> {
        private final Context context;
        private final PackageManager packageManager;
        private final SQLiteDatabase internalDb;
        private final AdcController adcController;

        /**
         * The controller may be null; then no ad recommendations are produced, and only the fixed
         * one can be added.
         */
        protected LoadApplicationListMetadataTask(Context c, SQLiteDatabase db, AdcController controller) {
            context = c;
            internalDb = db;
            packageManager = c.getPackageManager();
            adcController = controller;
        }

        @Override
        protected List<RestoreInfo> doInBackground(Void... params) {
            // This list is already in ascending package-name order and already filtered by the
            // exclusion CSV.
            List<ApplicationListMetadata> packageNameList = initApplicationListMetadata(context, internalDb);
            Set<String> packageSet = new HashSet<String>();
            List<RestoreInfo> restoreInfoList = new ArrayList<RestoreInfo>();

            JS3Model js3Model = new JS3Model();
            js3Model.initialize(context);
            js3Model.existJsbvAccount();

            for(ApplicationListMetadata metadata : packageNameList) {
                String packageName = metadata.packageName;

                // バックアップアプリ自身はスキップ
                if (packageName.equals("jp.co.milarix.backup")) {
                    continue;
                }

                // 重複追加は除外
                if (packageSet.contains(packageName)) {
                    // If a package appears more than once, only its first entry is kept.
                    continue;
                }

                RestoreInfo restoreInfo = new RestoreInfo(metadata, R.string.event_action_restore_candidate,
                        RestoreApkUtil.SEND_TYPE_APPLICATION_LIST);
                // Apps already installed start unchecked; missing ones start checked for restore.
                restoreInfo.checked = !isInstalled(packageManager, packageName);
                // packageSet is later passed to getRecommend, so a recommendation never duplicates
                // a backed-up app.
                packageSet.add(packageName);
                restoreInfoList.add(restoreInfo);
            }

            // Inserting at index 0 puts the recommendations above the backup entries and keeps
            // their own order.
            restoreInfoList.addAll(0, getRecommend(packageSet));
            return restoreInfoList;
        }

        /**
         * Walks the sorted backup rows and the CSV together in a single forward pass, like a
         * merge. For example, with rows [a.x, b.y, c.z] and CSV entries [b.y, d.w]: a.x < b.y, so
         * it is kept; b.y equals b.y, so it is excluded and the CSV moves to d.w; c.z < d.w, so it
         * is kept. The result is [a.x, c.z]. This only works if the CSV is sorted ascending by
         * String.compareTo, the same order as the rows.
         */
        private static List<ApplicationListMetadata> initApplicationListMetadata(Context context, SQLiteDatabase db) {
            List<BackupApplicationListDto> packageNameList;
            List<ApplicationListMetadata> applicationMetadataList = new ArrayList<ApplicationListMetadata>();
            BufferedReader reader = null;
            try {
                packageNameList = BackupApplicationListRepository.listOrderByPackageNameAsc(db);
                reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("csv/restoreAppBlackList.csv"), "UTF-8"));
                // The first CSV line is a header and is not a package name.
                reader.readLine(); // ダミー行を読み捨て
                String av = reader.readLine();

                for (BackupApplicationListDto backupApplicationList : packageNameList) {
                    String pv = backupApplicationList.packageName;
                    boolean contains = false;
                    // The CSV cursor av only moves forward and is shared across all rows, so each
                    // CSV line is read at most once.
                    while (av != null) {
                        int cr = pv.compareTo(av);
                        if (cr < 0) {
                            break;
                        }
                        if (cr == 0) {
                            contains = true;
                            av = reader.readLine();
                            break;
                        }
                        // A CSV entry below the current row cannot match any later row, because
                        // the rows ascend, so it is skipped.
                        av = reader.readLine();
                    }
                    if (!contains) {
                        ApplicationListMetadata metadata =
                                new ApplicationListMetadata();
                        metadata.applicationName = backupApplicationList.appName;
                        metadata.packageName = pv;
                        metadata.applicationIcon = backupApplicationList.appIcon;
                        metadata.lastUpdateDate = backupApplicationList.lastUpdateDate;
                        applicationMetadataList.add(metadata);
                    }
                }
            } catch (IOException e) {
                // Any read error discards partial results and returns an empty list.
                CrashReporter.recordException(e);
                return Collections.emptyList();
            } finally {
                // Closing the BufferedReader also closes the wrapped asset stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CrashReporter.recordException(e);
                    }
                }
            }
            return applicationMetadataList;
        }


        /**
         * Returns at most two items, all marked checked, with ad entries ahead of the fixed
         * recommendation.
         */
        private List<RestoreInfo> getRecommend(Set<String> excludePackageNames) {
            ArrayList<RestoreInfo> itemList = new ArrayList<RestoreInfo>();

            // Talterel のおすすめアプリを優先して追加
            List<AdcAdData> talterelAppAdList = getTalterelAppAdList(adcController);
            // The loop stops once two items are collected. Excluded ads and ads whose icon fails
            // to load do not count toward the limit.
            for (int i = 0; i < talterelAppAdList.size() && itemList.size() < 2; i++) {
                AdcAdData data = talterelAppAdList.get(i);

                // 除外対象のパッケージはスキップ
                if (excludePackageNames.contains(data.getAppSearcher())) {
                    continue;
                }
                // Fetches the icon over the network on this background thread; a null icon drops
                // the ad entirely.
                Drawable iconDrawable = getIconDrawable(data);
                if (iconDrawable != null) {
                    ApplicationListMetadata metadata = new ApplicationListMetadata();
                    metadata.applicationName = data.getTitle();
                    metadata.packageName = data.getAppSearcher();
                    metadata.lastUpdateDate = 0L;
                    metadata.applicationIcon = IconUtil.getResizeIconBinary(context, iconDrawable);
                    metadata.recommendComment = data.getDescription();
                    metadata.offeredBy = null;
                    metadata.adcAdData = data;
                    RestoreInfo itemDto = new RestoreInfo(metadata, R.string.event_action_restore_candidate, SEND_TYPE_TALTEREL);
                    itemDto.checked = true;
                    itemList.add(itemDto);
                }
            }

            // Quatefen を追加
            if (itemList.size() < 2) {
                ApplicationListMetadata metadata = RecommendApplicationListMetadataFactory.getQuatefenMetadata(context);
                // The fixed recommendation is also skipped when it is already installed.
                if (!excludePackageNames.contains(metadata.packageName)
                        && !isInstalled(packageManager, metadata.packageName)) {
                    RestoreInfo itemDto = new RestoreInfo(metadata, R.string.event_action_recommend_004,
                            RestoreApkUtil.SEND_TYPE_APPLICATION_LIST);
                    itemDto.checked = true;
                    itemList.add(itemDto);
                }
            }

            return itemList;
        }

        /**
         * Talterel から種別 "1" の広告だけ取得する
         */
        private static List<AdcAdData> getTalterelAppAdList(AdcController adcController) {
            // With no controller there are no ads to ask for.
            if (adcController == null) {
                return Collections.emptyList();
            }
            try {
                // requestDataList can throw AdcSecurityException; in that case no ads are used.
                // Only ads whose type is exactly "1" are kept.
                List<AdcAdData> adDataList = adcController.requestDataList();
                List<AdcAdData> appAdDataList = new ArrayList<AdcAdData>();
                for (AdcAdData adcAdData : adDataList) {
                    if ("1".equals(adcAdData.getType())) {
                        appAdDataList.add(adcAdData);
                    }
                }
                return appAdDataList;
            } catch (AdcSecurityException e) {
                CrashReporter.recordException(e);
                return Collections.emptyList();
            }
        }

        /**
         * Loads the 144-pixel icon URL from the ad data. Any IOException, including a malformed
         * URL, returns null; createFromStream can also return null when the data cannot be
         * decoded.
         */
        private Drawable getIconDrawable(AdcAdData data) {
            HttpURLConnection http = null;
            InputStream stream = null;
            try {
                URL url = new URL(data.getImageIcon144());
                http = (HttpURLConnection) url.openConnection();
                stream = http.getInputStream();

                Drawable drawable = Drawable.createFromStream(stream, null);
                stream.close();
                return drawable;
            } catch (IOException e) {
                return null;
            } finally {
                IOUtil.closeQuietly(stream);
                if (http != null) {
                    // Disconnecting releases the connection whether or not decoding succeeded.
                    http.disconnect();
                }
            }
        }

    }
}
