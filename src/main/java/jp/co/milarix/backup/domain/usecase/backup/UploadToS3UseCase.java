/*
 * Uploads one local file to an S3 bucket, whose name comes from a string resource, as a multipart
 * upload. The upload starts and returns an upload id, then the file goes up in numbered 8 MiB
 * slices, each part's ETag is collected, and the upload is completed with that list. Each of the
 * four remote steps reads credentials from the shared TempAuthModel. On a 400 status it
 * invalidates them, reads them again and retries once. If any FailedToUploadException occurs once
 * the upload id exists, the upload is aborted on a best-effort basis and the exception is
 * rethrown. Lower-level failures are wrapped in nested FailedToUploadException subclasses, so
 * callers can tell credential, network, local-file and status failures apart.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.auth.model.TempAuth;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.aws.core.AwsClientImpl;
import jp.co.milarix.backup.api.aws.core.AwsClient;
import jp.co.milarix.backup.api.aws.response.AbortMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.CompleteMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.InitiateMultipartUploadResponse;
import jp.co.milarix.backup.api.aws.response.UploadPartResponse;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.TempAuthModel;
import jp.co.milarix.backup.util.FileUtil;

public class UploadToS3UseCase {
    /**
     * Bucket and tag are passed unchanged to every remote call, while integrity only reaches the
     * initiate request. The call returns normally only after completion returned 200.
     */
    public static void uploadFile(Context context, TempAuthModel authModel, File file, String tag, boolean integrity)
            throws FailedToUploadException.ErrorResponse, FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network, FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Local, FailedToUploadException.Network, FailedToUploadException.Unexpected {
        String bucket = context.getString(R.string.js3_bucket_name);
        String type = FileUtil.getMimeType(file);
        // When FileUtil cannot give a MIME type, the upload is declared as generic binary rather
        // than failing.
        if (type == null) {
            type = "application/octet-stream";
        }

        AwsClient apiClient = new AwsClientImpl();
        // Initiation sits outside the try because an upload id does not exist yet if it fails, so
        // there is nothing to abort and its exception goes straight to the caller.
        String uploadId = initiateUpload(apiClient, authModel, bucket, tag, type, integrity);
        try {
            // Holds the part number and ETag of each part in the order sent, which is the list
            // completion sends back to the server.
            List<Pair<Integer, String>> uploadedParts = new ArrayList<>();
            // The length is read once, so only the bytes present at this moment are split into
            // parts and sent.
            long fileLength = file.length();
            long uploadedBytes = 0;
            {
                int partNumber = 1;
                // Parts are sent in order with part numbers counting up from 1. A 20 MiB file goes
                // as parts 1, 2 and 3, of 8388608, 8388608 and 4194304 bytes, at offsets 0,
                // 8388608 and 16777216. Only the last part can be shorter. A zero-length file
                // sends one empty part, so completion never gets an empty list.
                while (uploadedBytes < fileLength || partNumber == 1) {
                    // 8 MiB per part
                    long uploadingBytes = Math.min(8388608L, fileLength - uploadedBytes);
                    // uploadedBytes is the file offset where this part starts, and uploadingBytes
                    // is its length.
                    String etag = uploadPart(apiClient, authModel, bucket, tag, file, uploadId, uploadedBytes, partNumber, uploadingBytes);
                    uploadedParts.add(Pair.create(partNumber, etag));
                    uploadedBytes += uploadingBytes;
                    partNumber++;
                }
            }
            // Completion runs only after every part has returned an ETag, because any failed part
            // throws out of the loop first.
            completeUpload(apiClient, authModel, bucket, tag, uploadId, uploadedParts);
        } catch (FailedToUploadException e) {
            // abortUpload never throws, so the exception the caller receives is always the one
            // that caused the abort.
            abortUpload(apiClient, authModel, bucket, tag, uploadId);
            throw e;
        }
    }

    /**
     * Returns the upload id on a 200. On a 400 it refreshes the credentials and tries exactly once
     * more. Any other first status, or a non-200 on the retry, ends in ErrorResponse carrying the
     * last status seen; for example, 400 then 403 gives ErrorResponse(403).
     */
    private static String initiateUpload(AwsClient apiClient, TempAuthModel authModel, String bucket, String tag,
                                         String contentType, boolean integrity)
            throws FailedToUploadException.ErrorResponse, FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network, FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Network, FailedToUploadException.Unexpected {
        try {
            TempAuth tempAuth = authModel.getTempAuth();
            InitiateMultipartUploadResponse uploadRes = apiClient.initiateMultipartUpload(
                    tempAuth.accessKey,
                    tempAuth.secretKey,
                    tempAuth.sessionToken,
                    bucket, tag,
                    contentType, integrity);
            if (uploadRes.getStatusCode() == 200) {
                return uploadRes.getUploadId();
            } else if (uploadRes.getStatusCode() == 400) {
                // A 400 is treated as stale credentials: they are invalidated and read again from
                // the model before the single retry.
                authModel.invalidateTempAuth();
                tempAuth = authModel.getTempAuth();
                uploadRes = apiClient.initiateMultipartUpload(
                        tempAuth.accessKey,
                        tempAuth.secretKey,
                        tempAuth.sessionToken,
                        bucket, tag,
                        contentType, integrity);
                if (uploadRes.getStatusCode() == 200) {
                    return uploadRes.getUploadId();
                }
            }
            // Reached for a first status other than 200 or 400, or for a retry that did not return
            // 200.
            throw new FailedToUploadException.ErrorResponse(uploadRes.getStatusCode());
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
     * index is the byte offset in the file and size the number of bytes from there. The method
     * returns that part's ETag, using the same single 400 retry as initiation.
     */
    private static String uploadPart(AwsClient apiClient, TempAuthModel authModel, String bucket, String tag, File file,
                                     String uploadId, long index, int partNumber, long size)
            throws FailedToUploadException.ErrorResponse, FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network, FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Local, FailedToUploadException.Network, FailedToUploadException.Unexpected {
        try {
            TempAuth tempAuth = authModel.getTempAuth();
            UploadPartResponse uploadRes = apiClient.uploadPart(
                    tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                    bucket, tag, uploadId, file, index, partNumber, size);
            if (uploadRes.getStatusCode() == 200) {
                return uploadRes.getETag();
            } else if (uploadRes.getStatusCode() == 400) {
                authModel.invalidateTempAuth();
                tempAuth = authModel.getTempAuth();
                uploadRes = apiClient.uploadPart(
                        tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                        bucket, tag, uploadId, file, index, partNumber, size);
                if (uploadRes.getStatusCode() == 200) {
                    return uploadRes.getETag();
                }
            }
            throw new FailedToUploadException.ErrorResponse(uploadRes.getStatusCode());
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
     * Sends the collected part list to finish the upload. It succeeds only on 200 and otherwise
     * follows the same retry and error mapping as initiation.
     */
    private static void completeUpload(AwsClient apiClient, TempAuthModel authModel, String bucket, String tag,
                                       String uploadId, List<Pair<Integer, String>> uploadedParts)
            throws FailedToUploadException.ErrorResponse, FailedToUploadException.FailedToGetTempAuth.ErrorResponse,
            FailedToUploadException.FailedToGetTempAuth.Network, FailedToUploadException.FailedToGetTempAuth.Unexpected,
            FailedToUploadException.Network, FailedToUploadException.Unexpected {
        try {
            TempAuth tempAuth = authModel.getTempAuth();
            CompleteMultipartUploadResponse completeRes = apiClient.completeMultipartUpload(
                    tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                    bucket, tag, uploadId, uploadedParts);
            if (completeRes.getStatusCode() == 200) {
                return;
            } else if (completeRes.getStatusCode() == 400) {
                authModel.invalidateTempAuth();
                tempAuth = authModel.getTempAuth();
                completeRes = apiClient.completeMultipartUpload(
                        tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                        bucket, tag, uploadId, uploadedParts);
                if (completeRes.getStatusCode() == 200) {
                    return;
                }
            }
            throw new FailedToUploadException.ErrorResponse(completeRes.getStatusCode());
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
     * Best-effort cleanup that never throws. A 204 counts as success here, and a 400 gets one
     * retry with refreshed credentials. Any other status, a failed retry, or any caught failure
     * just returns silently.
     */
    private static void abortUpload(AwsClient apiClient, TempAuthModel authModel, String bucket, String tag,
                                    String uploadId) {
        try {
            TempAuth tempAuth = authModel.getTempAuth();
            AbortMultipartUploadResponse abortRes = apiClient.abortMultipartUpload(
                    tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                    bucket, tag, uploadId);
            if (abortRes.getStatusCode() == 204) {
                return;
            } else if (abortRes.getStatusCode() == 400) {
                authModel.invalidateTempAuth();
                tempAuth = authModel.getTempAuth();
                abortRes = apiClient.abortMultipartUpload(
                        tempAuth.accessKey, tempAuth.secretKey, tempAuth.sessionToken,
                        bucket, tag, uploadId);
                if (abortRes.getStatusCode() == 204) {
                    return;
                }
            }
        } catch (JS3Model.FailedToGetTempAuthException
                | NetworkIOException
                | UnexpectedException e) {
            // ignore
        }
    }

    /**
     * Checked base for every upload failure. Its constructors are private, so only the nested
     * subclasses in this class create instances.
     */
    public static class FailedToUploadException extends Exception {
        private FailedToUploadException() {
        }

        private FailedToUploadException(Throwable cause) {
            super(cause);
        }

        /**
         * Wraps a NetworkIOException from any remote step. The exception is also passed to super,
         * so getCause returns it.
         */
        public static class Network extends FailedToUploadException {
            private final NetworkIOException cause;

            private Network(NetworkIOException e) {
                super(e);
                cause = e;
            }
        }

        /**
         * Wraps a LocalIOException, which only the part upload maps.
         */
        public static class Local extends FailedToUploadException {
            private final LocalIOException cause;

            private Local(LocalIOException e) {
                super(e);
                cause = e;
            }
        }

        public static class Unexpected extends FailedToUploadException {
            private final UnexpectedException cause;

            private Unexpected(UnexpectedException e) {
                super(e);
                cause = e;
            }
        }

        /**
         * Carries no cause, only the HTTP status from the S3 call that decided the failure, after
         * any retry.
         */
        public static class ErrorResponse extends FailedToUploadException {
            public final int statusCode;

            private ErrorResponse(int statusCode) {
                this.statusCode = statusCode;
            }
        }

        /**
         * Catching this type catches all three credential failure kinds, which mirror JS3Model's
         * FailedToGetTempAuthException subclasses.
         */
        public static class FailedToGetTempAuth extends FailedToUploadException {
            private FailedToGetTempAuth(JS3Model.FailedToGetTempAuthException cause) {
                super(cause);
            }

            public static class ErrorResponse extends FailedToGetTempAuth {
                public final int statusCode;

                private ErrorResponse(JS3Model.FailedToGetTempAuthException.ErrorResponse cause) {
                    super(cause);
                    // This status belongs to the failed credential request, not to an S3 call.
                    statusCode = cause.statusCode;
                }
            }

            public static class Network extends FailedToGetTempAuth {
                private Network(JS3Model.FailedToGetTempAuthException.Network cause) {
                    super(cause);
                }
            }

            public static class Unexpected extends FailedToGetTempAuth {
                private Unexpected(JS3Model.FailedToGetTempAuthException.Unexpected cause) {
                    super(cause);
                }
            }
        }
    }
}
