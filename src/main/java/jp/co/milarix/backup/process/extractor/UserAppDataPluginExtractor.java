package jp.co.milarix.backup.process.extractor;

import jp.co.milarix.backup.plugin.PackageNameSetter;

/**
 * ユーザー拡張アプリ用データバックアッププラグインからデータを抽出します。
 *
 */
public interface UserAppDataPluginExtractor extends PackageNameSetter, CountableExtractor {
}
