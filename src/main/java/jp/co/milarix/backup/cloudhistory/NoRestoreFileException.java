package jp.co.milarix.backup.cloudhistory;

/**
 * リストア対象のファイルが見つからない場合発生する例外
 */
public class NoRestoreFileException extends Exception {

}
