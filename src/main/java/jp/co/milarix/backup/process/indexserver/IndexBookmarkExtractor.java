package jp.co.milarix.backup.process.indexserver;

/**
 * インデックス用ブックマークデータextractor。
 */
public interface IndexBookmarkExtractor extends IndexingExtractor {

}
