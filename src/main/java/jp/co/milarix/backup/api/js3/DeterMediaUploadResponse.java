/*
 * Holds the result of a media-file upload made through a backup link: a final int status code and
 * a BackupMediaFileDto. Both are fixed at construction and returned by getters. The nested
 * StatusCode marker keeps source retention only, so nothing reads it at run time.
 */
package jp.co.milarix.backup.api.js3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;

/**
 * メディアファイルアップロード処理(バックアップリンク)のレスポンスを保持するクラス。
 *
 */
public class DeterMediaUploadResponse {

    /**
     * ステータスコード。
     */
    private final int statusCode;

    /**
     * バックアップ済みメディアファイル情報。
     */
    private final BackupMediaFileDto backupMediaFile;

    /**
     * コンストラクタ。
     *
     * @param aStatusCode  ステータスコード
     * @param aBackupMediaFile バックアップ済みメディアファイル情報
     */
    public DeterMediaUploadResponse(
            final int aStatusCode, final BackupMediaFileDto aBackupMediaFile) {
        this.statusCode = aStatusCode;
        // The DTO is stored by reference without a null check, so a failed call may yield a
        // response whose media-file info is null.
        backupMediaFile = aBackupMediaFile;
    }

    /**
     * ステータスコードを取得します。
     *
     * @return ステータスコード
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * バックアップ済みメディアファイル情報を取得します。
     *
     * @return バックアップ済みメディアファイル情報
     */
    public BackupMediaFileDto getBackupMediaFile() {
        // Returns the same BackupMediaFileDto given to the constructor; edits to its public fields
        // change what every holder of this response sees.
        return backupMediaFile;
    }

    /**
     * メディアファイルアップロード(バックアップリンク)共通処理のステータスコード定義。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
    }
}
