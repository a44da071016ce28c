/*
 * Holds fixed absolute paths for the files that test code uses for backup and recovery status, end
 * notices, results, content, history and logs. It also holds the string codes for the backup kind.
 * All paths share one directory, so creating one file's parent creates the parent for every file.
 */
package jp.co.milarix.backup.test.define;

public class TestDefine {
    /**
     * テスト　バックアップ戻り値ファイルパス
     */
    public static final String BACKUP_PROCESS_STATUS_FILE_PATH = "/sdcard/jsbackup/temp/backup_process_status.txt";

    /**
     * テスト　リカバリー戻り値ファイルパス
     */
    public static final String RECOVERY_PROCESS_STATUS_FILE_PATH = "/sdcard/jsbackup/temp/recovery_process_status.txt";

    
    /**
     * テスト　バックアップコンテンツファイルパス
     */
    public static final String BACKUP_CONTENT_FILE_PATH = "/sdcard/jsbackup/temp/backup_content.txt";

    /**
     * テスト　バックアップ履歴ファイルパス
     */
    public static final String BACKUP_HISTORY_FILE_PATH = "/sdcard/jsbackup/temp/backup_history.txt";

    
    /**
     * テスト リカバリー終了通知ファイルパス
     */
    public static final String RECOVERY_PROCESS_END_FILE_PATH = "/sdcard/jsbackup/temp/recovery_process_end.txt";
    
    /**
     * テスト リカバリー結果ファイルパス
     */
    public static final String RECOVERY_PROCESS_RESULT_FILE_PATH = "/sdcard/jsbackup/temp/recovery_result.txt";
    
    /**
     * テスト バックアップ終了通知ファイルパス
     */
    public static final String BACKUP_PROCESS_END_FILE_PATH = "/sdcard/jsbackup/temp/backup_process_end.txt";
    
    /**
     * バックアップテキスト
     */
    public static final String BACKUP_PROCESS_LOG = "/sdcard/jsbackup/temp/backup.log";
    
    /**
     * リカバリーテキスト
     */
    public static final String RECOVERY_PROCESS_LOG = "/sdcard/jsbackup/temp/recovery.log";

    
    /**
     * The kind codes are strings, so they match as text: a value read as "3" equals
     * BACKUP_KIND_BACKUP_AND_RECOVERY, while " 3" or "03" do not.
     */
    public static final String BACKUP_KIND_BACKUP = "1";
    
    public static final String BACKUP_KIND_RECOVERY = "2";
    
    public static final String BACKUP_KIND_BACKUP_AND_RECOVERY = "3";
}
