package jp.co.milarix.backup.ui.activities.js3;

import java.io.File;
import java.net.HttpURLConnection;

import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.ChargeDataDownloadResponse;
import jp.co.milarix.backup.api.js3.DeterMediaUploadResponse;
import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;

/**
 * リストア用サービスのモデル。
 */
public class JS3RestoreServiceModel extends JS3Model {

    /**
     * ファイルをダウンロードする。
     *
     * @param lastModified 更新日時
     * @param destinationFile ダウンロード先のファイル
     * @param qr QRコード文字列
     * @param fileSize ファイルサイズ
     * @throws NetworkIOException
     * @throws LocalIOException
     * @throws UnexpectedException
     */
    public ChargeDataDownloadResponse downloadChargeMediaByQr(
            long lastModified, File destinationFile,final String qr,final long fileSize)
            throws NetworkIOException, LocalIOException, UnexpectedException {
        // QRコードを使ってダウンロード
        return getJS3Client().chargeDataDownload_v2(
                lastModified, destinationFile,
                getDeviceId(), qr.replace(",true", ""), null, null, null, fileSize);
    }

    /**
     * 会員証でメディアデータをダウンロードする。
     *
     * @param lastModified 更新日時
     * @param destinationFile ダウンロード先のファイル
     * @param fileSize ファイルサイズ
     * @throws NetworkIOException
     * @throws LocalIOException
     * @throws UnexpectedException
     */
    public ChargeDataDownloadResponse downloadChargeMediaByChargeAccount(
            long lastModified, File destinationFile,final long fileSize)
            throws NetworkIOException, LocalIOException, UnexpectedException {
        // In charge-account mode the QR argument is null and only the charge ID identifies the
        // data. The QR variant instead sends the QR string with ",true" removed.
        ChargeDataDownloadResponse result = getJS3Client().chargeDataDownload_v2(
                lastModified,
                destinationFile,
                getDeviceId(),
                null, null, null, getChargeId(), fileSize
        );

        // 401 only calls happen401. The response is still returned, so the caller must check the
        // status code itself.
        if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            happen401();
        }

        return result;
    }

    /**
     * JS3Serverに未アップロードのファイルが存在するかチェックする。
     * @param lastModified 更新日時
     * @param dto 未アップロードのファイル情報
     * @throws NetworkIOException
     * @throws UnexpectedException
     */
    public DeterMediaUploadResponse deterMediaUpload(long lastModified, BackupMediaFileDto dto)
            throws NetworkIOException, UnexpectedException {
        // Uses both the device ID and the charge ID of the current model.
        return getJS3Client().deterMediaUpload(lastModified, getDeviceId(), getChargeId(), dto);
    }
}
