/*
 * Mutable holder for one app's display data (name, package, icon, size, category, version and an
 * optional ad source); fields start as placeholder strings, 0 or null.
 */
package jp.co.milarix.backup;

import net.talterel.sdk.model.AdcAdData;

public class AppInfo {

	/** アプリケーション名 */
	public String applicationName = "applicationName";

	/** パッケージ名 */
	public String packageName = "packageName";

	/** アプリケーションアイコン */
	public String applicationIcon = "applicationIcon";

	/** サイズ */
	public long size = 0;

	public String categoryName = null;

	public String versionName = null;

    public AdcAdData adSource = null;

	public AppInfo() {
	}
}
