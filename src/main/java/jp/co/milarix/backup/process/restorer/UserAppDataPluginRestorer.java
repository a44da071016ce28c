/*
 * Combines PackageNameSetter with CountingRestorer, so RestorerFactory can set the package before
 * use.
 */
package jp.co.milarix.backup.process.restorer;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.plugin.PackageNameSetter;

/**
 * ユーザプログラムデータの復元用プラグインインターフェース。
 * 
 * ユーザプログラムごとに独自に復元を実装する必要がある場合はこのインターフェースを実装することで対応できます。
 */
public interface UserAppDataPluginRestorer extends PackageNameSetter, CountingRestorer {
	
	/**
	 * Drops restore's IOException and ZipException throws clause.
	 */
	@Override
	public void restore(final RestoreContext task);
}
