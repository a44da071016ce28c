package jp.co.milarix.backup.process.indexserver;

/**
 * アプリバックアップに関するexporter。
 */
public interface AppBackupsExtractor extends IndexingExtractor {

}
