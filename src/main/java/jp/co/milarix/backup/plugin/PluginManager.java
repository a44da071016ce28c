/*
 * Wraps a Context to find backup plugins and query them. Plugins are found as broadcast receivers
 * for a fixed backup action. Each plugin is then asked, through a content URI whose authority is
 * its package name, for the authority and path of the data it wants backed up. The package manager
 * supplies the plugin's application info, label and receiver component.
 */
package jp.co.milarix.backup.plugin;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class PluginManager extends ContextWrapper {
	private static final String TAG = "PulginManager";

	/**
	 * Requests only the authority and path columns of a plugin's URI list.
	 */
	private static final String[] PROJECTION_URI = { "authority",
			"path" };

	public PluginManager(Context base) {
		super(base);
	}

	/**
	 * バックアッププラグインのパッケージ情報を取得する.
	 * 
	 * @return バックアッププラグインのパッケージ情報のリスト
	 */
	public List<ResolveInfo> queryPluginPackages() {
		final PackageManager pm = getPackageManager();

		Intent intent = new Intent("jp.co.milarix.backup.START_BACKUP");
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent,
				2);

		return infos;
	}

	/**
	 * バックアップ対象のURI情報を取得する.
	 * 
	 * @param packageName バックアッププラグインのパッケージ名
	 * @return バックアップ対象のURI情報のカーソル
	 */
	public Cursor queryUri(String packageName) {
		final ContentResolver cr = getContentResolver();
		final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(packageName).appendPath("backup")
				.appendPath("uris").build();

		return cr.query(uri, PROJECTION_URI, null, null, null);
	}

	/**
	 * インストールしたパッケージ情報を取得する.
	 * 
	 * @param info 解析済みのパッケージ情報
	 * @return パッケージのアプリケーション情報
	 */
	public ApplicationInfo getApplicationInfo(ResolveInfo info) {
		final PackageManager pm = getPackageManager();

		// Stays null when the package is not found; the failure is only logged.
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(info.activityInfo.packageName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return appInfo;
	}

	/**
	 * パッケージのアプリケーション名を取得する.
	 * 
	 * @param packageName バックアッププラグインのパッケージ名
	 * @return パッケージのアプリケーション名
	 */
	public String getApplicationName(String packageName) {
		final PackageManager pm = getPackageManager();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					packageName, 0);
			return appInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Gives null rather than an exception when the package is unknown.
			return null;
		}
	}

	/**
	 * ブロードキャストのコンポーネントを取得する.
	 * 
	 * @param broadcastPackage 送信するブロードキャストのパッケージ名
	 * @param action アクション
	 * @return ブロードキャストのコンポーネント
	 */
	public ComponentName getBroadcastComponent(String broadcastPackage, String action) {

		final PackageManager pm = getPackageManager();

		Intent intent = new Intent(action);
		intent.setPackage(broadcastPackage);
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent,
				2);

		ComponentName componentName = null;
		// Only the first matching receiver is used; with no match the result is null.
		if (infos.size() > 0) {
			final ResolveInfo ri = infos.get(0);
			final String name = ri.activityInfo.name;
			componentName = new ComponentName(broadcastPackage, name);
		}

		return componentName;
	}

}
