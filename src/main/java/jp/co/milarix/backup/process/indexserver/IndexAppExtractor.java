package jp.co.milarix.backup.process.indexserver;

/**
 * インデックス用アプリ情報extractor。
 */
public interface IndexAppExtractor extends IndexingExtractor {

}
