package jp.co.milarix.backup.process.restorer;

/**
 * ブックマークの復元
 */
public interface BookmarksRestorer extends CountingRestorer {
}
