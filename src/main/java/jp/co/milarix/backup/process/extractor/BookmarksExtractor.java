package jp.co.milarix.backup.process.extractor;

/**
 * ブックマーク情報を抽出します。
 *
 */
public interface BookmarksExtractor extends CountableExtractor {
}
