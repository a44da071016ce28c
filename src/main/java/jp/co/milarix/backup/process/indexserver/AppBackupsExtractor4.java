/*
 * Records app-backup state for the first index account into three internal database tables: one
 * send header row, one row per installed standard app, and one row per stored APK backup version.
 * extract generates a random UUID and passes it, with the account, to the three helpers in order
 * (header, installed apps, histories), so all rows from one run share that UID. Each helper reuses
 * a single ContentValues, clearing it per row, and inserts with insertOrThrow. A failed insert
 * therefore stops the run partway, and rows already written stay in place.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.Context;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.milarix.backup.ApkMetadata;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.columns.AppBackupHistoryColumns;
import jp.co.milarix.backup.columns.AppBackupInstalledAppColumns;
import jp.co.milarix.backup.columns.AppBackupSendHeaderColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.security.AccountsColumns;

/**
 * APIレベル4対応のアプリバックアップに関するexporter。
 */
class AppBackupsExtractor4 implements AppBackupsExtractor {

	@Override
	public boolean isAvailable(Context context) {
		// Availability is reported unconditionally; no API-level or permission check happens here.
		return true;
	}

	@Override
	public void extract(BackupContext context) throws IOException {
		List<ContentValues> accounts = AppUtil
				.getIndexAccounts(context);
		// With no index account nothing is written at all, not even the send header.
		if (accounts.isEmpty()) {
			return;
		}
		// Only the first returned account is used; any further accounts are ignored.
		String account = accounts.get(0).getAsString(
				AccountsColumns.LOGIN_ID.name);

		// 今回の送信単位のUIDを生成
		String uid = UUID.randomUUID().toString();

		// バックアップ送信用ヘッダーを生成
		extractSendHeader(context, account, uid);

		// インストールアプリ情報を登録
		extractInstalledApps(context, account, uid);

		// バックアップ履歴を登録
		extractBackupHistories(context, account, uid);
	}

	/**
	 * バックアップ送信用ヘッダーを生成する。
	 * @param context {@link BackupContext}
	 * @param account アカウント
	 * @param uid UID
	 * @throws IOException 書き込みエラー時
	 */
	protected void extractSendHeader(BackupContext context, String account,
			String uid) throws IOException {
		ContentValues record = new ContentValues();
		record.put(AppBackupSendHeaderColumns.ACCOUNT.name, account);
		record.put(AppBackupSendHeaderColumns.UID.name, uid);
		record.put(AppBackupSendHeaderColumns.DEVICE_MODEL.name, Build.MODEL);
		record.put(AppBackupSendHeaderColumns.DEVICE_ID.name, AppUtil
				.generateDeviceId(context));
		record.put(AppBackupSendHeaderColumns.DATETIME.name, System
				.currentTimeMillis());
		// Every new header starts with SENT set to 0.
		record.put(AppBackupSendHeaderColumns.SENT.name, 0);
		context.getInternalDatabase().insertOrThrow(
				"t_app_backup_send_header", null, record);
	}

	/**
	 * アプリ情報をインデックス送信用に取得する。
	 * @param context {@link BackupContext}
	 * @param account アカウント
	 * @param uid UID
	 * @throws IOException 書き込みエラー時
	 */
	protected void extractInstalledApps(BackupContext context,
			String account, String uid) throws IOException {
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> applicationInfoList = AppUtil
				.getInstalledStandardApplications(packageManager);

		ContentValues record = new ContentValues();
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(
						applicationInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// パッケージ情報が取得できない場合はスキップ
				continue;
			}

			// The record object is shared across iterations, so clearing prevents one app's values
			// from leaking into the next row.
			record.clear();
			record.put(AppBackupInstalledAppColumns.ACCOUNT.name, account);
			record.put(AppBackupInstalledAppColumns.UID.name, uid);
			record.put(AppBackupInstalledAppColumns.PACKAGE_NAME.name,
					applicationInfo.packageName);
			record.put(AppBackupInstalledAppColumns.APP_NAME.name,
					applicationInfo.loadLabel(packageManager)
							.toString());
			record.put(AppBackupInstalledAppColumns.VERSION_CODE.name,
					packageInfo.versionCode);
			// A null or empty versionName is replaced by the version code as text, so the column
			// is never empty. For example, versionCode 42 with no name stores VERSION_NAME "42".
			if (TextUtils.isEmpty(packageInfo.versionName)) {
				record.put(AppBackupInstalledAppColumns.VERSION_NAME.name,
						String.valueOf(packageInfo.versionCode));
			} else {
				record.put(AppBackupInstalledAppColumns.VERSION_NAME.name,
						packageInfo.versionName);
			}
			record.put(AppBackupInstalledAppColumns.INSTALL_DATE.name,
					AppUtil
							.getAppInstalledTime(applicationInfo,
									packageInfo));

			// There is one insert per app, and an exception here leaves the earlier apps' rows in
			// the table.
			context.getInternalDatabase().insertOrThrow(
					"t_app_backup_installed_app", null, record);
		}
	}

	/**
	 * バックアップ済アプリ一覧を取得する。
	 * @param context {@link BackupContext}
	 * @param account アカウント
	 * @param uid UID
	 * @throws IOException 書き込みエラー時
	 */
	protected void extractBackupHistories(BackupContext context,
			String account, String uid) throws IOException {
		// The map is keyed by package name, and each package yields one history row per list
		// entry. For example, two stored versions of one package give two rows with the same
		// PACKAGE_NAME and different VERSION_CODE values.
		Map<String, List<ApkMetadata>> loadAllMetadata = ApkMetadata
				.loadAllMetadata();
		ContentValues record = new ContentValues();
		for (String packageName : loadAllMetadata.keySet()) {
			for (ApkMetadata metadata : loadAllMetadata.get(packageName)) {
				record.clear();
				record.put(AppBackupHistoryColumns.ACCOUNT.name, account);
				record.put(AppBackupHistoryColumns.UID.name, uid);
				record.put(AppBackupHistoryColumns.PACKAGE_NAME.name,
						packageName);
				record.put(AppBackupHistoryColumns.VERSION_CODE.name,
						metadata.versionCode);
				record.put(AppBackupHistoryColumns.VERSION_NAME.name,
						metadata.versionName);
				record.put(AppBackupHistoryColumns.SIZE.name, metadata.fileSize);
				record.put(AppBackupHistoryColumns.BACKUP_DATE.name,
						metadata.timestamp);

				// These rows describe earlier backups but carry this run's UID, which ties the
				// history snapshot to the header written first.
				context.getInternalDatabase().insertOrThrow(
						"t_app_backup_history", null, record);
			}
		}
	}

}
