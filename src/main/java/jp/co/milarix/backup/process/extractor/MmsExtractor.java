package jp.co.milarix.backup.process.extractor;

/**
 * MMSを抽出します。
 *
 */
public interface MmsExtractor extends CountableExtractor {
}
