/*
 * Uploads one local file to the bucket named in the app resources as a multipart upload. execute
 * starts the upload, sends the file in parts of up to 8 MiB, then completes it, and it aborts the
 * upload if any part or the completion fails. Each remote call first takes credentials from the
 * TempAuthProvider. A 400 response leads to clearing them, getting credentials again and retrying
 * exactly once. Failures from the API and from getting credentials are wrapped in
 * FailedToUploadException subclasses, so callers handle one checked type.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.product.ServiceDto;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.records.ErrorMessage;
import jp.co.milarix.backup.api.records.RecordId;
import jp.co.milarix.backup.api.records.RecordKey;
import jp.co.milarix.backup.api.records.StatusMessage;
import jp.co.milarix.backup.api.storage.AwsMultipartApi;
import jp.co.milarix.backup.api.storage.MultipartApi;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.TempAuthProvider;
import jp.co.milarix.backup.util.FileUtils;

public class JS3UploadToS3UseCase {

    /**
     * Base of every failure that execute throws. Each constructor is private, so only this class
     * creates instances, and catching the base type covers all of them.
     */
    public static class FailedToUploadException extends Exception {
        private FailedToUploadException() {
        }

        private FailedToUploadException(Throwable cause) {
            super(cause);
        }

        /**
         * Failures while getting temporary credentials, with one subclass for each
         * JS3Model.FailedToGetTempAuthException subtype the helpers catch, each keeping it as the
         * cause.
         */
        public static class FailedToGetTempAuth
                extends FailedToUploadException {

            private FailedToGetTempAuth(
                    JS3Model.FailedToGetTempAuthException cause) {
                super(cause);
            }

            public static class ErrorResponse
                    extends FailedToGetTempAuth {

                public final int statusCode;

                private ErrorResponse(JS3Model.FailedToGetTempAuthException.ErrorResponse cause) {
                    super(cause);

                    // Copies the status code from the credential error, so callers can read it
                    // without unwrapping the cause.
                    this.statusCode = cause.statusCode;
                }
            }

            public static class Network
                    extends FailedToGetTempAuth {

                private Network(JS3Model.FailedToGetTempAuthException.Network cause) {
                    super(cause);
                }
            }

            public static class Unexpected
                    extends FailedToGetTempAuth {

                private Unexpected(JS3Model.FailedToGetTempAuthException.Unexpected cause) {
                    super(cause);
                }
            }
        }

        public static class Network
                extends FailedToUploadException {

            private final NetworkIOException cause;

            private Network(NetworkIOException cause) {
                super(cause);

                this.cause = cause;
            }
        }

        /**
         * A non-200 status from an upload API call. When a 400 was retried, the code is the one
         * from the retry.
         */
        public static class ErrorResponse
                extends FailedToUploadException {

            public final int statusCode;

            /**
             * Uses the constructor without a cause, because this failure is a response code rather
             * than a thrown exception.
             */
            private ErrorResponse(int statusCode) {
                this.statusCode = statusCode;
            }
        }

        public static class Local
                extends FailedToUploadException {

            private final LocalIOException cause;

            private Local(LocalIOException cause) {
                super(cause);

                this.cause = cause;
            }
        }

        public static class Unexpected
                extends FailedToUploadException {

            private final UnexpectedException cause;

            private Unexpected(UnexpectedException cause) {
                super(cause);

                this.cause = cause;
            }
        }
    }

    /**
     * path is the object key in the bucket, and overwriteOldFile reaches only the initiate call.
     * On a normal return the upload is complete. On FailedToUploadException the started upload has
     * been aborted, unless initiateUpload itself failed.
     */
    public static void execute(Context context, TempAuthProvider authProvider,
                               File backupFile, String path,
                               boolean overwriteOldFile)
            throws FailedToUploadException {
        String bucket = context.getString(R.string.js3_bucket_name);

        // A file type that FileUtils cannot name falls back to the generic binary type.
        String mimeType = FileUtils.getMimeType(backupFile);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        AwsMultipartApi api = new AwsMultipartApi();

        // This call sits outside the try, because until it returns there is no uploadId for
        // abortUpload to use.
        String uploadId = initiateUpload(api, authProvider, bucket, path, mimeType, overwriteOldFile);
        try {
            List<Pair<Integer, String>> parts = new ArrayList<Pair<Integer, String>>();
            // Example: a 20 MiB file goes as parts 1, 2 and 3 of 8, 8 and 4 MiB at offsets 0, 8
            // and 16 MiB. An empty file sends no parts and goes straight to completeUpload with an
            // empty list.
            long fileLength = backupFile.length();
            long totalSize = 0;
            int partNumber = 1;
            while (totalSize < fileLength) {
                long leftSize = fileLength - totalSize;
                // Upload in parts of at most 8 MiB.
                long partSize = Math.min(8388608L, leftSize);
                String etag = uploadPart(api, authProvider, bucket, path, backupFile, uploadId, totalSize, partNumber, partSize);
                // Part numbers start at 1, and each tag that uploadPart returns is kept with its
                // number, in order, for completeUpload.
                parts.add(Pair.create(partNumber, etag));
                partNumber++;
                // totalSize is both the number of bytes sent so far and the file offset of the
                // next part.
                totalSize += partSize;
            }

            completeUpload(api, authProvider, bucket, path, uploadId, parts);
        } catch (FailedToUploadException e) {
            // abortUpload catches its own credential and API failures, so the exception rethrown
            // here is the one from the upload.
            abortUpload(api, authProvider, bucket, path, uploadId);
            throw e;
        }
    }

    /**
     * Returns the upload id carried in the message of a 200 response. A 400 clears the credentials
     * and retries once with credentials fetched again. Any other code, or a non-200 retry, throws
     * ErrorResponse with that code.
     */
    private static String initiateUpload(MultipartApi api, TempAuthProvider authProvider,
                                         String bucket, String path, String mimeType, boolean overwriteOldFile)
            throws FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network,
            FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Network,
            FailedToUploadException.ErrorResponse,
            FailedToUploadException.Unexpected {
        try {
            ServiceDto serviceDto = authProvider.getCredentials();
            StatusMessage res = api.initiateMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, mimeType, overwriteOldFile);
            if (res.getCode() == 200) {
                return res.getMessage();
            }
            if (res.getCode() != 400) {
                throw new FailedToUploadException.ErrorResponse(res.getCode());
            }
            authProvider.clearCredentials();

            serviceDto = authProvider.getCredentials();
            res = api.initiateMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, mimeType, overwriteOldFile);
            if (res.getCode() != 200) {
                throw new FailedToUploadException.ErrorResponse(res.getCode());
            }
            return res.getMessage();
        } catch (JS3Model.FailedToGetTempAuthException.ErrorResponse e) {
            // Credential failures are caught by subtype, so each maps to the matching
            // FailedToGetTempAuth subclass.
            throw new FailedToUploadException.FailedToGetTempAuth.ErrorResponse(e);
        } catch (JS3Model.FailedToGetTempAuthException.Network e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Network(e);
        } catch (JS3Model.FailedToGetTempAuthException.Unexpected e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Unexpected(e);
        } catch (NetworkIOException e) {
            throw new FailedToUploadException.Network(e);
        } catch (UnexpectedException e) {
            throw new FailedToUploadException.Unexpected(e);
        }
    }

    /**
     * Sends partSize bytes starting at offsetOfFile as part partNumber and returns the response
     * message as that part's tag. It uses the same 200 check, single retry on 400 and error
     * mapping as initiateUpload. It is the only call here that maps a LocalIOException, to Local.
     */
    private static String uploadPart(MultipartApi api, TempAuthProvider authProvider,
                                     String bucket, String path, File backupFile, String uploadId,
                                     long offsetOfFile, int partNumber, long partSize)
            throws FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network,
            FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Network,
            FailedToUploadException.Local,
            FailedToUploadException.ErrorResponse,
            FailedToUploadException.Unexpected {
        try {
            ServiceDto serviceDto = authProvider.getCredentials();
            ErrorMessage res = api.uploadPart(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId, backupFile, offsetOfFile, partNumber, partSize);
            if (res.getCode() == 200) {
                return res.getMessage();
            }
            if (res.getCode() != 400) {
                throw new FailedToUploadException.ErrorResponse(res.getCode());
            }
            authProvider.clearCredentials();

            serviceDto = authProvider.getCredentials();
            res = api.uploadPart(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId, backupFile, offsetOfFile, partNumber, partSize);
            if (res.getCode() != 200) {
                throw new FailedToUploadException.ErrorResponse(res.getCode());
            }
            return res.getMessage();
        } catch (JS3Model.FailedToGetTempAuthException.ErrorResponse e) {
            throw new FailedToUploadException.FailedToGetTempAuth.ErrorResponse(e);
        } catch (JS3Model.FailedToGetTempAuthException.Network e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Network(e);
        } catch (JS3Model.FailedToGetTempAuthException.Unexpected e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Unexpected(e);
        } catch (NetworkIOException e) {
            throw new FailedToUploadException.Network(e);
        } catch (LocalIOException e) {
            throw new FailedToUploadException.Local(e);
        } catch (UnexpectedException e) {
            throw new FailedToUploadException.Unexpected(e);
        }
    }

    /**
     * Finishes the upload with the collected part list. The status is read from getNumber, with
     * the same 200 check and single retry on 400 as the other calls.
     */
    private static void completeUpload(MultipartApi api, TempAuthProvider authProvider,
                                       String bucket, String path, String uploadId, List<Pair<Integer, String>> parts)
            throws FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network,
            FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Network,
            FailedToUploadException.ErrorResponse,
            FailedToUploadException.Unexpected {
        try {
            ServiceDto serviceDto = authProvider.getCredentials();
            RecordKey res = api.completeMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId, parts);
            if (res.getNumber() == 200) {
                return;
            }
            if (res.getNumber() != 400) {
                throw new FailedToUploadException.ErrorResponse(res.getNumber());
            }
            authProvider.clearCredentials();

            serviceDto = authProvider.getCredentials();
            res = api.completeMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId, parts);
            if (res.getNumber() != 200) {
                throw new FailedToUploadException.ErrorResponse(res.getNumber());
            }
        } catch (JS3Model.FailedToGetTempAuthException.ErrorResponse e) {
            throw new FailedToUploadException.FailedToGetTempAuth.ErrorResponse(e);
        } catch (JS3Model.FailedToGetTempAuthException.Network e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Network(e);
        } catch (JS3Model.FailedToGetTempAuthException.Unexpected e) {
            throw new FailedToUploadException.FailedToGetTempAuth.Unexpected(e);
        } catch (NetworkIOException e) {
            throw new FailedToUploadException.Network(e);
        } catch (UnexpectedException e) {
            throw new FailedToUploadException.Unexpected(e);
        }
    }

    /**
     * Cancels the upload on the failure path only, and its outcome never reaches the caller. 204
     * counts as success, codes other than 204 and 400 are ignored, and a 400 gets one retry with
     * credentials fetched again. Credential, network and unexpected API failures are caught and
     * dropped, so they cannot replace the exception that execute rethrows.
     */
    private static void abortUpload(MultipartApi api, TempAuthProvider authProvider,
                                    String bucket, String path, String uploadId) {
        try {
            ServiceDto serviceDto = authProvider.getCredentials();
            RecordId res = api.abortMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId);
            if (res.getNumber() == 204) {
                return;
            }
            if (res.getNumber() != 400) {
                return;
            }
            authProvider.clearCredentials();

            serviceDto = authProvider.getCredentials();
            res = api.abortMultipartUpload(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    bucket, path, uploadId);
            if (res.getNumber() == 204) {
                return;
            }
        } catch (JS3Model.FailedToGetTempAuthException e) {
            // Ignore.
        } catch (NetworkIOException e) {
            // Ignore.
        } catch (UnexpectedException e) {
            // Ignore.
        }
    }
}
