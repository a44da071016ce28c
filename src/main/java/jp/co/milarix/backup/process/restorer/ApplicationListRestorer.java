package jp.co.milarix.backup.process.restorer;

/**
 * アプリケーションリストの復元
 */
public interface ApplicationListRestorer extends CountingRestorer{
}
