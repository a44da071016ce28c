package jp.co.milarix.backup.process.restorer;

/**
 * ドキュメントの復元
 */
public interface MediaDocumentsRestorer extends Restorer {
}
