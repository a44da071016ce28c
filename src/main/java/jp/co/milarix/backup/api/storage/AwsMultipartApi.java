/*
 * Implements MultipartApi against Amazon S3 with the AWS SDK: each call builds its own client from
 * temporary session credentials, pins it to AP_NORTHEAST_1 and shares only the timeout
 * configuration. An upload runs as initiateMultipartUpload, which yields an upload id, then
 * uploadPart per slice of the file, collecting each part number with its ETag, then
 * completeMultipartUpload with those pairs, or abortMultipartUpload to discard the parts.
 * downloadObject streams one object into a local file. Service rejections come back as a status
 * code inside the returned record, while client-side failures are thrown as NetworkIOException,
 * LocalIOException or UnexpectedException.
 */
package jp.co.milarix.backup.api.storage;

import android.util.Pair;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.internal.InputSubstream;
import com.amazonaws.services.s3.internal.RepeatableFileInputStream;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

import jp.co.milarix.backup.api.FileSink;
import jp.co.milarix.backup.api.StreamReader;
import jp.co.milarix.backup.api.exception.LocalIOException;
import lombok.SneakyThrows;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.records.ErrorMessage;
import jp.co.milarix.backup.api.records.RecordId;
import jp.co.milarix.backup.api.records.RecordIndex;
import jp.co.milarix.backup.api.records.RecordKey;
import jp.co.milarix.backup.api.records.StatusMessage;
import jp.co.milarix.common.IoUtils;

public class AwsMultipartApi implements MultipartApi {
	
	/**
	 * Shared by every client this class creates: a 60 000 ms socket timeout and a 60 000 ms
	 * connection timeout, so a stalled connection fails after a minute instead of waiting
	 * indefinitely.
	 */
	private final ClientConfiguration clientConfig =
            new ClientConfiguration()
                    .withSocketTimeout(60 * 1000)
                    .withConnectionTimeout(60 * 1000);

    @Override
	public RecordIndex downloadObject(String accessKeyId, String secretAccessKey, String sessionToken, String s3BucketName, String recordKey,
            File file, ProgressListener listener) throws LocalIOException, NetworkIOException, UnexpectedException {
		
		// A new client per call keeps no credentials between calls; the caller supplies the
		// session credentials each time.
		BasicSessionCredentials cred = new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
        AmazonS3 amazonS3 = new AmazonS3Client(cred, clientConfig);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
		
		try {
            S3Object object = amazonS3.getObject(s3BucketName, recordKey);
            // A missing key is reported by the SDK as AmazonServiceException and handled below; a
            // null object is treated as a state error instead.
            if (object == null) {
                throw UnexpectedException.stateError();
            }
            try {
                S3ObjectInputStream stream = object.getObjectContent();
                try {
                    writeObjectToFile(stream, file, listener);
                    // Closing explicitly on the success path lets a close failure surface as
                    // NetworkIOException; the quiet close in finally only matters when an earlier
                    // step already threw.
                    stream.close();
                } catch (IOException e) {
                    throw new NetworkIOException(e);
                } finally {
                    IoUtils.closeQuietly(stream);
                }
                // The object is closed the same way after its stream, so its own close failure is
                // also reported.
                object.close();
            } catch (IOException e) {
                throw new NetworkIOException(e);
            } finally {
                IoUtils.closeQuietly(object);
            }

            // SC_OK is returned only after the file has been written, synced and closed.
            return new RecordIndex(HttpStatus.SC_OK);
        } catch (final AmazonServiceException e) {
            // The service's HTTP status, for example 403 or 404, is returned in the record instead
            // of being thrown, so callers must check it.
            return new RecordIndex(e.getStatusCode());
        } catch (final AmazonClientException e) {
            // AmazonClientException covers failures without a service response; one caused by
            // IOException is a transport problem and becomes NetworkIOException, anything else
            // UnexpectedException.
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        }
	}
	
	/**
	 * SneakyThrows lets the checked exceptions from StreamReader and FileSink leave this method
	 * without a throws clause, so they reach downloadObject unless a catch there matches them.
	 */
	@SneakyThrows
	private void writeObjectToFile(S3ObjectInputStream stream, File file, ProgressListener listener) {
        StreamReader reader = StreamReader.wrap(stream);
        try {
            FileSink sink = new FileSink(file);
            try {
                // Reads in 1 MiB chunks of 1 048 576 bytes; a read may return fewer, so only
                // readed bytes are written.
                byte[] buffer = new byte[1024 * 1024];
                long completed = 0;
                while (true) {
                    int readed = reader.read(buffer);
                    if (readed == -1) {
                        break;
                    }

                    sink.write(buffer, 0, readed);
                    // completed is the running total, not the chunk size: reads of 1 048 576 and
                    // then 300 bytes report 1 048 576 and then 1 048 876.
                    completed += readed;

                    if (listener != null) {
                        listener.onProgress(completed);
                    }
                }
                // Syncing before close forces the written bytes to the device before success is
                // returned; the descriptor is only valid while the stream is open.
                sink.getSyncHandle().sync();
                sink.close();
            } finally {
                try {
                    // Cleanup close: after the explicit close above it has nothing left to do, and
                    // when writing failed its own error is dropped so the original exception is
                    // the one thrown.
                    sink.close();
                } catch (LocalIOException e) {
                    // 後始末のクローズ失敗は無視する
                }
            }
            // Explicit close so a failure here is reported; the finally below repeats it only to
            // release the stream if reading or writing threw.
            reader.close();
        } finally {
            try {
                reader.close();
            } catch (NetworkIOException e) {
                // 後始末のクローズ失敗は無視する
            }
        }
    }
	
	@Override
    public StatusMessage initiateMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
			String s3BucketName, String recordKey, String policyId, boolean bucketOwener)
			throws NetworkIOException, UnexpectedException {
		
		BasicSessionCredentials cred = new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
        AmazonS3 amazonS3 = new AmazonS3Client(cred, clientConfig);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        
        try {
            ObjectMetadata data = new ObjectMetadata();
            // policyId is sent as the server-side encryption algorithm for the new object.
            data.setSSEAlgorithm(policyId);
            InitiateMultipartUploadRequest initRequest =
                    new InitiateMultipartUploadRequest(s3BucketName, recordKey, data);
            
            if(bucketOwener){
            	// With bucketOwener set, the object gets the BucketOwnerFullControl canned ACL,
            	// giving the bucket owner full control even when another account uploads.
            	initRequest.withCannedACL(CannedAccessControlList.BucketOwnerFullControl);
            }
			
            InitiateMultipartUploadResult initResponse = amazonS3.initiateMultipartUpload(initRequest);
            
            // The upload id returned here identifies this upload in every later uploadPart,
            // completeMultipartUpload and abortMultipartUpload call.
            return new StatusMessage(HttpStatus.SC_OK, initResponse.getUploadId());
        } catch (final AmazonServiceException e) {
            // On rejection the record carries only the status code and no upload id.
            return new StatusMessage(e.getStatusCode());
        } catch (final AmazonClientException e) {
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        }
	}
	
	@Override
	public ErrorMessage uploadPart(String accessKeyId, String secretAccessKey, String sessionToken, String s3BucketName,
			String recordKey, String uploadId, File f, long offset, int partNumber, long partSize)
			throws LocalIOException, NetworkIOException, UnexpectedException {
		
		BasicSessionCredentials cred = new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
        AmazonS3 amazonS3 = new AmazonS3Client(cred, clientConfig);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
		InputStream fis = null;
        try {
            // Reads exactly partSize bytes of f starting at offset; with 5 MiB parts, the third
            // part would use offset 10 485 760 and partSize 5 242 880. The outer wrapper marks
            // local read errors so they can be told apart from network errors below.
            fis = new WrappingInputStream(new InputSubstream(
                    new RepeatableFileInputStream(f),
                    offset, partSize, true));

            UploadPartRequest uploadRequest = new UploadPartRequest()
                    .withBucketName(s3BucketName)
                    .withKey(recordKey)
                    .withUploadId(uploadId)
                    .withInputStream(fis)
                    .withFileOffset(offset)
                    .withPartNumber(partNumber)
                    .withPartSize(partSize);

            // Upload part.
            UploadPartResult part = amazonS3.uploadPart(uploadRequest);

            // The ETag returned for this part must later be paired with partNumber in
            // completeMultipartUpload.
            return new ErrorMessage(HttpStatus.SC_OK, part.getETag());
        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from opening f, so it counts as a local failure.
            throw new LocalIOException(e);
        } catch (final AmazonServiceException e) {
            return new ErrorMessage(e.getStatusCode());
        } catch (final AmazonClientException e) {
            // This check must come before the IOException check because WrappedIoException is
            // itself an IOException; swapping them would report a local read failure as a network
            // error.
            if (e.getCause() instanceof WrappingInputStream.WrappedIoException) {
                throw new LocalIOException((WrappingInputStream.WrappedIoException) e.getCause());
            }
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        } finally {
            // Closes the part stream on every path, success or failure.
            IoUtils.closeQuietly(fis);
        }
	}
	
	@Override
	public RecordKey completeMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
								            String s3BucketName, String recordKey, String uploadId, List<android.util.Pair<Integer,String>> listParemeter)
								            throws NetworkIOException, UnexpectedException {
		
		BasicSessionCredentials cred = new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
        AmazonS3 amazonS3 = new AmazonS3Client(cred, clientConfig);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
		
		// Each pair is part number first and ETag second, as returned by uploadPart; the list is
		// built outside the try, so only SDK exceptions from the request below are converted.
		List<PartETag> Etags = new ArrayList<PartETag>(listParemeter.size());
		for (android.util.Pair<Integer,String> pair : listParemeter) {
			Etags.add(new PartETag(pair.first,pair.second));
		}
		
		try {
			// Complete.
			  CompleteMultipartUploadRequest compRequest = new
			                 CompleteMultipartUploadRequest(s3BucketName, recordKey, uploadId, Etags);
			  // S3 assembles the listed parts, in part-number order, into the object at recordKey.
			  amazonS3.completeMultipartUpload(compRequest);
			  return new RecordKey(HttpStatus.SC_OK);
		  } catch (final AmazonServiceException e) {
		            return new RecordKey(e.getStatusCode());
		  } catch (final AmazonClientException e) {
		            if (e.getCause() instanceof IOException) {
		                throw new NetworkIOException((IOException) e.getCause());
		            }
		            throw UnexpectedException.wrapOtherError(e);
		  }
	}
	
	@Override
	public RecordId abortMultipartUpload(String accessKeyId, String secretAccessKey, String sessionToken,
            String s3BucketName, String recordKey, String uploadId) throws NetworkIOException, UnexpectedException {
		
		BasicSessionCredentials cred = new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
        AmazonS3 amazonS3 = new AmazonS3Client(cred, clientConfig);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
		
		try {
			AbortMultipartUploadRequest abortRequest = 
					 new AbortMultipartUploadRequest(s3BucketName, recordKey, uploadId);
			// Aborting discards the parts already uploaded under uploadId.
			amazonS3.abortMultipartUpload(abortRequest);
		  } catch (final AmazonServiceException e) {
		            return new RecordId(e.getStatusCode());
		  } catch (final AmazonClientException e) {
		            if (e.getCause() instanceof IOException) {
		                throw new NetworkIOException((IOException) e.getCause());
		            }
		            throw UnexpectedException.wrapOtherError(e);
		  }
        // Success is reported as 204 No Content, not 200 as in the other methods.
        return new RecordId(HttpStatus.SC_NO_CONTENT);
	}
	
	/**
	 * ローカルファイルの読み込みエラーを通信エラーと区別するため、
	 * {@link IOException}を{@link WrappedIoException}でラップするストリーム。
	 */
	private static class WrappingInputStream extends FilterInputStream {

        /**
         * Only uploadPart wraps its part stream with this class.
         */
        private WrappingInputStream(InputStream in) {
            super(in);
        }

        /**
         * Every override below converts IOException from the wrapped stream into
         * WrappedIoException, so uploadPart can recognise a local read failure in the cause of the
         * SDK's exception.
         */
        @Override
        public int read() throws WrappedIoException {
            try {
                return super.read();
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public int read(byte[] buffer) throws WrappedIoException {
            try {
                return super.read(buffer);
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length)
                throws WrappedIoException {
            try {
                return super.read(buffer, offset, length);
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public long skip(long byteCount) throws WrappedIoException {
            try {
                return super.skip(byteCount);
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public int available() throws WrappedIoException {
            try {
                return super.available();
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public void close() throws WrappedIoException {
            try {
                super.close();
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        @Override
        public synchronized void reset() throws WrappedIoException {
            try {
                super.reset();
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        }

        /**
         * Caught by type in uploadPart; it keeps the original IOException as its cause.
         */
        private static class WrappedIoException extends IOException {
            private WrappedIoException(Throwable cause) {
                super(cause);
            }
        }
    }
}
