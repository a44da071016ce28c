/*
 * Writes one t_index_app row per installed standard application, holding the backup metadata UID,
 * the package name and the display label. extract lists the apps once through the package manager
 * and then inserts row by row with insertOrThrow, so a failure stops partway with earlier rows
 * kept.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.Context;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.List;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.columns.IndexAppColumns;
import jp.co.milarix.backup.util.AppUtil;

/**
 * APIレベル4対応のインデックス用アプリ情報extractor。
 */
class IndexAppExtractor4 implements IndexAppExtractor {

	@Override
	public boolean isAvailable(Context context) {
		return true;
	}

	@Override
	public void extract(BackupContext context) throws IOException {
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> applicationInfoList = AppUtil
				.getInstalledStandardApplications(packageManager);

		ContentValues record = new ContentValues();
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			record.clear();
			// The UID comes from the context's metadata rather than being generated here, so these
			// rows share it with the other index extractors that read the same metadata.
			record
					.put(IndexAppColumns.UID.name, context.getMetadata().getUid());
			record.put(IndexAppColumns.PACKAGE_NAME.name,
					applicationInfo.packageName);
			record.put(IndexAppColumns.APP_NAME.name, applicationInfo.loadLabel(
					packageManager).toString());

			context.getInternalDatabase().insertOrThrow(
					"t_index_app", null, record);
		}
	}

}
