/*
 * Wraps the S3 operations this backup code uses: downloading an object to a file, uploading a
 * whole file, and running a multipart upload. Every call goes to the AP_NORTHEAST_1 region with
 * temporary session credentials passed in on each call, and each public method builds its own
 * client from those credentials and the shared timeout configuration. Outcomes are mapped the same
 * way throughout: success yields a response with a fixed HTTP status, a service error yields a
 * response carrying the service's status code, and a client-side error becomes NetworkIOException
 * when caused by an IOException, otherwise UnexpectedException. A multipart upload runs
 * initiateMultipartUpload for an upload id, then uploadPart once per part to collect ETags, then
 * completeMultipartUpload with those part number and ETag pairs, or abortMultipartUpload to
 * discard the parts.
 */
package jp.co.milarix.backup.api.aws.core;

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
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.api.LocalFileOutputStream;
import jp.co.milarix.backup.api.NetworkInputStream;
import jp.co.milarix.backup.api.aws.response.AbortMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.CompleteMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.GetObjectResponse;
import jp.co.milarix.backup.api.aws.response.InitiateMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.PutObjectResponse;
import jp.co.milarix.backup.api.aws.response.UploadPartResponse;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.util.IOUtil;

public class AwsClientImpl implements AwsClient {

    private static final String TAG = "AwsClientImpl";

    /**
     * Shared by every client this class builds; 60 * 1000 ms gives a 60 second limit both for
     * opening a connection and for waiting on socket reads.
     */
    private final ClientConfiguration clientConfiguration = new ClientConfiguration()
            .withConnectionTimeout(60 * 1000)
            .withSocketTimeout(60 * 1000);

    /**
     * Streams the object's content into output through copy, passing the running byte count to the
     * optional listener. A missing key or a denied request does not throw; it returns a response
     * with the service's status code, for example 404 or 403.
     */
    @Override
    public GetObjectResponse getObject(
            String accessKeyId,
            String secretKey,
            String token,
            String bucket,
            String key,
            File output,
            OnAwsProgressUpdateListener onProgressUpdateListener)
            throws NetworkIOException, LocalIOException, UnexpectedException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        try {
            S3Object object = amazonS3.getObject(bucket, key);
            // A null result is treated as an inconsistent state, since a missing object already
            // arrives as an AmazonServiceException.
            if (object == null) {
                throw UnexpectedException.stateError();
            }
            try {
                // The try-with-resources closes the content stream even when copy fails; an
                // IOException raised while closing it is reported as a network failure.
                try (S3ObjectInputStream response = object.getObjectContent()) {
                    copy(response, output, onProgressUpdateListener);
                } catch (IOException e) {
                    throw new NetworkIOException(e);
                }
                // Closed explicitly here so that a close failure reaches the catch below; the
                // finally closes again quietly so the object is also released when copy throws.
                object.close();
            } catch (IOException e) {
                throw new NetworkIOException(e);
            } finally {
                IOUtil.closeQuietly(object);
            }
            return new GetObjectResponse(HttpURLConnection.HTTP_OK);
        } catch (AmazonServiceException e) {
            return new GetObjectResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            // Client exceptions from the SDK that wrap an IOException are connection or transfer
            // failures, so they keep the network category; anything else is unexpected.
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        }
    }
    
    /**
     * Copies the response body to output in 1 MiB chunks, reporting the cumulative total after
     * each write: reads of 1048576 and then 300 bytes report 1048576 and then 1048876. Each stream
     * is closed explicitly on the success path so its close error propagates. The finally blocks
     * close it again and swallow the error, so a failure already in flight is not replaced by a
     * close failure.
     */
    private void copy(
            S3ObjectInputStream response,
            File output,
            OnAwsProgressUpdateListener onProgressUpdateListener)
            throws NetworkIOException, LocalIOException {
        NetworkInputStream inputStream = NetworkInputStream.wrap(response);
        try {
            LocalFileOutputStream fileOutputStream = new LocalFileOutputStream(output);
            try {
                byte[] buffer = new byte[1024 * 1024]; // 1M
                int count = 0;
                long wrote = 0;
                // A read may fill only part of the buffer, so exactly count bytes are written and
                // added to the total; -1 marks the end of the body.
                while ((count = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, count);
                    wrote += count;
                    if (onProgressUpdateListener != null) {
                        onProgressUpdateListener.onProgressUpdate(wrote);
                    }
                }
                // Forces the written bytes to the storage device before close, so a successful
                // return means the file is durable and not just buffered.
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (LocalIOException e) {
                    // no-op
                }
            }
            inputStream.close();
        } finally {
            try {
                inputStream.close();
            } catch (NetworkIOException e) {
                // no-op
            }
        }
    }

    /**
     * Starts a multipart upload and returns the upload id that uploadPart, completeMultipartUpload
     * and abortMultipartUpload must all be given. The content type is fixed here for the final
     * object, since parts carry no metadata.
     */
    @Override
    public InitiateMultipartUploadResponse initiateMultipartUpload(
            String accessKeyId, String secretKey, String token,
            String bucket, String key, String contentType,
            boolean changeAclIfPutForeverWork)
            throws NetworkIOException, UnexpectedException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        try {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(contentType);
            InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(
                    bucket, key, metadata);
            // BucketOwnerFullControl gives the bucket owner full rights over the object, which
            // matters when the uploading credentials belong to another account. It is set only
            // when the flag is true.
            if (changeAclIfPutForeverWork) {
                request.setCannedACL(CannedAccessControlList.BucketOwnerFullControl);
            }
            InitiateMultipartUploadResult result = amazonS3.initiateMultipartUpload(request);
            return new InitiateMultipartUploadResponse(HttpURLConnection.HTTP_OK, result.getUploadId());
        } catch (AmazonServiceException e) {
            return new InitiateMultipartUploadResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        }
    }

    /**
     * Uploads one part made of partSize bytes of inputFile starting at offset. For example, offset
     * 10485760 with partSize 5242880 sends bytes 10485760 through 15728639. On success the
     * response carries the part's ETag, which the caller must keep, paired with partNumber, for
     * completeMultipartUpload.
     */
    @Override
    public UploadPartResponse uploadPart(
            String accessKeyId, String secretKey, String token,
            String bucket, String key, String uploadId, File inputFile, long offset,
            int partNumber, long partSize)
            throws NetworkIOException, LocalIOException, UnexpectedException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        // Declared outside the try so the finally can close it whichever way the upload ends.
        IOExceptionDetectionInputStream partInputStream = null;
        try {
            // RepeatableFileInputStream lets the SDK rewind the data when it retries.
            // InputSubstream limits reads to the part's byte range, and its true argument makes
            // closing it also close the file stream. The outer wrapper marks local read failures.
            partInputStream = new IOExceptionDetectionInputStream(
                    new InputSubstream(new RepeatableFileInputStream(inputFile), offset, partSize, true));
            UploadPartResult result = amazonS3.uploadPart(
                    new UploadPartRequest()
                            .withBucketName(bucket)
                            .withKey(key)
                            .withUploadId(uploadId)
                            .withInputStream(partInputStream)
                            .withFileOffset(offset)
                            .withPartNumber(partNumber)
                            .withPartSize(partSize));
            return new UploadPartResponse(HttpURLConnection.HTTP_OK, result.getETag());
        } catch (FileNotFoundException e) {
            throw new LocalIOException(e);
        } catch (AmazonServiceException e) {
            return new UploadPartResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            // This check must come before the generic IOException one, because
            // InputStreamIOException is itself an IOException. In the other order, a failure
            // reading the local file would be reported as a network error.
            if (e.getCause() instanceof IOExceptionDetectionInputStream.InputStreamIOException) {
                throw new LocalIOException(
                        (IOExceptionDetectionInputStream.InputStreamIOException) e.getCause());
            }
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }

            throw UnexpectedException.wrapOtherError(e);
        } finally {
            IOUtil.closeQuietly(partInputStream);
        }
    }

    /**
     * Finishes a multipart upload by turning each pair into a PartETag, with first as the part
     * number and second as the ETag from uploadPart. S3 then joins the uploaded parts into one
     * object.
     */
    @Override
    public CompleteMultipartUploadResponse completeMultipartUpload(
            String accessKeyId, String secretKey, String token,
            String bucket, String key, String uploadId,
            List<Pair<Integer, String>> parts)
            throws NetworkIOException, UnexpectedException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        // The list is built before the try, so any failure while converting the pairs is not
        // mapped to a response or a network error.
        List<PartETag> partETags = new ArrayList<>(parts.size());
        for (Pair<Integer, String> part : parts) {
            partETags.add(new PartETag(part.first, part.second));
        }
        try {
            amazonS3.completeMultipartUpload(new CompleteMultipartUploadRequest(
                    bucket,
                    key,
                    uploadId,
                    partETags));
            return new CompleteMultipartUploadResponse(HttpURLConnection.HTTP_OK);
        } catch (AmazonServiceException e) {
            return new CompleteMultipartUploadResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }

            throw UnexpectedException.wrapOtherError(e);
        }
    }

    /**
     * Discards a multipart upload and its stored parts. Success returns 204 rather than 200,
     * matching S3's No Content reply to an abort.
     */
    @Override
    public AbortMultipartUploadResponse abortMultipartUpload(
            String accessKeyId, String secretKey, String token,
            String bucket, String key, String uploadId) 
            throws NetworkIOException, UnexpectedException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        try {
            amazonS3.abortMultipartUpload(new AbortMultipartUploadRequest(
                    bucket, key, uploadId));
            return new AbortMultipartUploadResponse(HttpURLConnection.HTTP_NO_CONTENT);
        } catch (AmazonServiceException e) {
            return new AbortMultipartUploadResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        }
    }

    /**
     * Uploads the whole file in a single request with the given content type, and sets
     * BucketOwnerFullControl on every call.
     */
    @Override
    public PutObjectResponse putObject(
            String accessKeyId, String secretKey, String token,
            String bucket, String key, File inputFile, String contentType,
            boolean changeAclIfPutForeverWork)
            throws NetworkIOException, UnexpectedException, LocalIOException {
        BasicSessionCredentials credentials = new BasicSessionCredentials(
                accessKeyId, secretKey, token);
        AmazonS3 amazonS3 = new AmazonS3Client(credentials, clientConfiguration);
        amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        try {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(contentType);
            PutObjectRequest request = new PutObjectRequest(
                    bucket,
                    key,
                    new RepeatableFileInputStream(inputFile),
                    metadata);
            request.setCannedAcl(CannedAccessControlList.BucketOwnerFullControl);
            amazonS3.putObject(request);
            return new PutObjectResponse(HttpURLConnection.HTTP_OK);
        } catch (AmazonServiceException e) {
            return new PutObjectResponse(e.getStatusCode());
        } catch (AmazonClientException e) {
            if (e.getCause() instanceof IOException) {
                throw new NetworkIOException((IOException) e.getCause());
            }
            throw UnexpectedException.wrapOtherError(e);
        } catch (FileNotFoundException e) {
            throw new LocalIOException(e);
        }
    }

    /**
     * Wraps each IOException from the underlying stream in InputStreamIOException. When the SDK
     * later reports a failed upload, uploadPart can tell from the cause that reading the local
     * file failed rather than the network. Every FilterInputStream method that can throw
     * IOException is wrapped the same way.
     */
    private static class IOExceptionDetectionInputStream extends FilterInputStream {

        /**
         * Serves only as a marker type that uploadPart tests for; it adds no state beyond the
         * wrapped cause.
         */
        private static class InputStreamIOException extends IOException {
            private InputStreamIOException(Throwable cause) {
                super(cause);
            }
        }

        private IOExceptionDetectionInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            try {
                return super.read();
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            try {
                return super.read(buffer);
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            try {
                return super.read(buffer, offset, count);
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }

        @Override
        public long skip(long n) throws IOException {
            try {
                return super.skip(n);
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }

        @Override
        public int available() throws IOException {
            try {
                return super.available();
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }

        /**
         * Wrapped as well, because uploadPart's finally and the SDK both close this stream, and a
         * failed close is a local error.
         */
        @Override
        public void close() throws IOException {
            try {
                super.close();
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }                
        }

        /**
         * reset runs when the data is rewound for a retry, so a failed rewind of the file counts
         * as local. The method is synchronized to match FilterInputStream.reset.
         */
        @Override
        public synchronized void reset() throws IOException {
            try {
                super.reset();
            } catch (IOException e) {
                throw new InputStreamIOException(e);
            }
        }
    }
}
