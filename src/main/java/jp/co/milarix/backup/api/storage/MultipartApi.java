package jp.co.milarix.backup.api.storage;

import android.util.Pair;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.records.ErrorMessage;
import jp.co.milarix.backup.api.records.RecordId;
import jp.co.milarix.backup.api.records.RecordIndex;
import jp.co.milarix.backup.api.records.RecordKey;
import jp.co.milarix.backup.api.records.StatusMessage;

/**
 * Object download and multipart upload against S3 with temporary session credentials. An upload is
 * started with initiateMultipartUpload, sent with uploadPart calls sharing its uploadId, and
 * finished with either completeMultipartUpload or abortMultipartUpload.
 */
public interface MultipartApi {

    /**
     * Writes the object named by recordKey into file, passing the running byte total to listener,
     * which may be null. A service-side rejection comes back inside the result instead of being
     * thrown. A failed local write is thrown as LocalIOException.
     */
    public RecordIndex downloadObject(String accessKeyId, String secretAccessKey, String sessionToken, String s3BucketName,
            String recordKey, File file, ProgressListener listener) throws LocalIOException, NetworkIOException, UnexpectedException;

    /**
     * マルチパートアップロード開始
     * 
     * @param accessKeyId
     * @param secretAccessKey
     * @param sessionToken
     * @param s3BucketName
     * @param recordKey
     * @param policyId
     * @param bucketOwener
     * @return StatusMessage
     * @throws NetworkIOException
     * @throws UnexpectedException
     */
    public StatusMessage initiateMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
            String s3BucketName, String recordKey, String policyId, boolean bucketOwener)
            throws NetworkIOException, UnexpectedException;

    /**
     * 一部のみアップロード
     * 
     * @param accessKeyId
     * @param secretAccessKey
     * @param sessionToken
     * @param s3BucketName
     * @param recordKey
     * @param uploadId
     * @param file
     * @param offset
     * @param partNumber
     * @param partSize
     * @return ErrorMessage
     * @throws LocalIOException
     * @throws NetworkIOException
     * @throws UnexpectedException
     */
    public ErrorMessage uploadPart(String accessKeyId, String secretAccessKey, String sessionToken,
            String s3BucketName, String recordKey, String uploadId, File file, long offset, int partNumber,
            long partSize) throws LocalIOException, NetworkIOException, UnexpectedException;

    /**
     * マルチパートアップロード終了
     * 
     * @param accessKeyId
     * @param secretAccessKey
     * @param sessionToken
     * @param s3BucketName
     * @param recordKey
     * @param uploadId
     * @param parts
     * @return RecordKey
     * @throws NetworkIOException
     * @throws UnexpectedException
     */
    public RecordKey completeMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
            String s3BucketName, String recordKey, String uploadId, List<Pair<Integer, String>> parts)
            throws NetworkIOException, UnexpectedException;

    /**
     * マルチパートアップロード中止
     * 
     * @param accessKeyId
     * @param secretAccessKey
     * @param sessionToken
     * @param s3BucketName
     * @param recordKey
     * @param uploadId
     * @return RecordId
     * @throws NetworkIOException
     * @throws UnexpectedException
     */
    public RecordId abortMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
            String s3BucketName, String recordKey, String uploadId) throws NetworkIOException, UnexpectedException;

    /**
     * プログレスリスナー。
     */
    public static interface ProgressListener {
        /**
         * 進捗更新を行う。
         *
         * @param completed 完了済みバイト数
         */
        public void onProgress(long completed);
    }

}
