/*
 * Interface for synchronous S3 operations in which every method takes apiKey, assumeRoleArn,
 * awsSecretKey, bucket and path. A whole file is sent with putObject. A large file goes through a
 * multipart sequence instead: initiateMultipartUpload, then uploadPart for each slice of the local
 * file, then completeMultipartUpload with the collected part entries, or abortMultipartUpload to
 * discard the upload.
 */
package jp.co.milarix.backup.api.aws.core;

import android.util.Pair;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.api.aws.response.AbortMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.CompleteMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.GetObjectResponse;
import jp.co.milarix.backup.api.aws.response.InitiateMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.PutObjectResponse;
import jp.co.milarix.backup.api.aws.response.UploadPartResponse;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;

/**
 * AWS（S3）APIへアクセスを担う。
 * 各操作は同期的に行われる。
 *
 */
public interface AwsClient {
	
	/**
	 * enableSse asks S3 for server-side encryption of the stored object.
	 */
	PutObjectResponse putObject(String apiKey, String assumeRoleArn,
			String awsSecretKey, String bucket, String path,
			File localFile, String contentType, boolean enableSse)
				throws NetworkIOException, UnexpectedException, LocalIOException;
	
	/**
	 * The listener is given readSize values while the object is written into localFile.
	 */
	GetObjectResponse getObject(String apiKey, String assumeRoleArn,
			String awsSecretKey, String bucket, String path,
			File localFile, OnAwsProgressUpdateListener updateListener)
				throws NetworkIOException, LocalIOException, UnexpectedException;
	
	InitiateMultipartUploadResponse initiateMultipartUpload(String apiKey,
			String assumeRoleArn, String awsSecretKey, String bucket, String path,
			String contentType, boolean enableSse)
				throws NetworkIOException, UnexpectedException;
	
	/**
	 * offset and partSize choose the slice of localFile to send; with fixed-size slices, the
	 * offset is the slice index times partSize.
	 */
	UploadPartResponse uploadPart(String apiKey, String assumeRoleArn,
			String awsSecretKey, String bucket, String path, String partName,
			File localFile, long offset, int part, long partSize)
				throws NetworkIOException, LocalIOException, UnexpectedException;
	
	/**
	 * Each pair links a part number to the String that identifies that uploaded part.
	 */
	CompleteMultipartUploadResponse completeMultipartUpload(String apiKey,
			String assumeRoleArn, String awsSecretKey, String bucket, String path,
			String partName, List<Pair<Integer, String>> partEtags)
				throws NetworkIOException, UnexpectedException;
	
	AbortMultipartUploadResponse abortMultipartUpload(String apiKey,
			String assumeRoleArn, String awsSecretKey, String bucket, String path,
			String partName)
				throws NetworkIOException, UnexpectedException;
	
	/**
	 * A callback for download progress that getObject calls during the transfer.
	 */
	public static interface OnAwsProgressUpdateListener {
		
		void onProgressUpdate(long readSize);
		
	}

}
