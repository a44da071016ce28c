package jp.co.milarix.backup.process.indexserver;

/**
 * インデックス用音楽データextractor。
 */
public interface IndexMusicExtractor extends IndexingExtractor {

}
