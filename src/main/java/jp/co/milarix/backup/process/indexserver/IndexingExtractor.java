package jp.co.milarix.backup.process.indexserver;

import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * インデックス処理用のExtractor。
 */
public interface IndexingExtractor extends Extractor {

}
