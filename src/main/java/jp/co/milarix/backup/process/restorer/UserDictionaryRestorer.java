package jp.co.milarix.backup.process.restorer;

/**
 * ユーザ辞書の復元
 */
public interface UserDictionaryRestorer extends CountingRestorer {
}
