package jp.co.milarix.backup.process.extractor;

/**
 * アプリケーションのパッケージファイルを抽出します。
 *
 */
public interface ApkExtractor extends CountableExtractor {
}
