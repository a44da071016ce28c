/*
 * Builds the fixed AppInfo entry for one recommended app that is added to the restore candidates.
 * The name comes from a string resource, the package name from the constant, and the icon is
 * encoded by AppIconUtils.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import jp.co.milarix.backup.AppInfo;
import jp.co.milarix.backup.R;

/**
 * 復元候補に加える定型のおすすめアプリ（Quatefen）の AppInfo を作るヘルパー。
 */
public class AppInfoHelper {

	/** おすすめアプリのパッケージ名 */
	public static final String RECOMMEND_PACKAGE_NAME = "jp.co.milarix.quatefen";

	/**
	 * おすすめアプリの AppInfo を作る。未インストールのアプリなので、サイズは 0、バージョンは null。
	 * @param context コンテキスト
	 * @return おすすめアプリの情報
	 */
	public static AppInfo createAppInfo(Context context) {
		final AppInfo appInfo = new AppInfo();
		appInfo.applicationName = context.getString(R.string.app_name_quatefen);
		appInfo.packageName = RECOMMEND_PACKAGE_NAME;
		final Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_quatefen_on_blue);
		// The drawable is turned by AppIconUtils.encodeIcon into the form that applicationIcon
		// holds.
		appInfo.applicationIcon = AppIconUtils.encodeIcon(context, icon);
		appInfo.size = 0;
		appInfo.versionName = null;
		return appInfo;
	}
}
