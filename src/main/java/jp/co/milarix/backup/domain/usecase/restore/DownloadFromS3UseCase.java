/*
 * Downloads one object from a bucket into a local file using temporary credentials from a
 * TempAuthProvider. Each download reports progress to an optional callback, and each caught
 * failure is turned into a nested FailedToDownloadFromS3Exception type. The bucket name comes from
 * a string resource, and the provider's ServiceDto supplies the title, url and body that the
 * multipart API takes. The RecordIndex number is treated as a status: 200 succeeds, and 400
 * triggers one credential refresh and retry. The nested exceptions follow the source exception
 * kinds, so callers can catch the base type or a precise subclass.
 */
package jp.co.milarix.backup.domain.usecase.restore;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.records.RecordIndex;
import jp.co.milarix.backup.api.storage.AwsMultipartApi;
import jp.co.milarix.backup.api.storage.MultipartApi;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ServiceDto;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.TempAuthProvider;

public class DownloadFromS3UseCase {

    /**
     * Receives the byte counts that the multipart API reports while the object is written to the
     * file.
     */
    public interface ProgressCallback {
        void onProgress(long bytesRead);
    }

    /**
     * Returns normally only when an attempt ends with status 200. Any other status except 400
     * throws ErrorResponse at once. A 400 clears the cached credentials, fetches new ones and
     * retries once into the same fileOut. If the retry is not 200, including a second 400,
     * ErrorResponse carries the retry's status. For example, 400 and then 403 gives statusCode
     * 403.
     */
    public static void download(Context context, TempAuthProvider credentialsProvider, String key,
                                File fileOut,
                                final ProgressCallback callback)
            throws FailedToDownloadFromS3Exception.ErrorResponse,
            FailedToDownloadFromS3Exception.FailedToGetTempAuth.ErrorResponse,
            FailedToDownloadFromS3Exception.FailedToGetTempAuth.Network,
            FailedToDownloadFromS3Exception.FailedToGetTempAuth.Unexpected,
            FailedToDownloadFromS3Exception.Local,
            FailedToDownloadFromS3Exception.Network,
            FailedToDownloadFromS3Exception.Unexpected {
        //get credential
        final String BUCKET_NAME = context.getString(R.string.js3_bucket_name);
        // A fresh API instance is made on each call, so no state carries over between downloads.
        MultipartApi api = new AwsMultipartApi();
        // A null callback gives a null listener, which is passed to downloadObject as is; the
        // adapter is built only when there is something to forward to.
        final ProgressListenerAdapter listener = (callback != null) ?
                new ProgressListenerAdapter(callback) : null;
        // The try also covers the refetch during the retry, so a credential failure on the second
        // attempt maps the same way as one on the first.
        try {
            //S3一時認証取得
            ServiceDto serviceDto = credentialsProvider.getCredentials();

            //download file
            RecordIndex recordIndex = api.downloadObject(
                    serviceDto.title, serviceDto.url, serviceDto.body,
                    BUCKET_NAME, key, fileOut, listener);
            if (recordIndex.getNumber() != 200) {
                if (recordIndex.getNumber() == 400) {
                    //ステータス400の場合は認証キャッシュをクリアして認証を再取得し、１回だけダウンロードをリトライする
                    credentialsProvider.clearCredentials();
                    // Without the clearCredentials call above, this call could return the same
                    // cached credentials that produced the 400.
                    serviceDto = credentialsProvider.getCredentials();
                    recordIndex = api.downloadObject(
                            serviceDto.title, serviceDto.url, serviceDto.body,
                            BUCKET_NAME, key, fileOut, listener);
                    if (recordIndex.getNumber() != 200)
                        //異常終了の場合は異常終了
                        throw new FailedToDownloadFromS3Exception
                                .ErrorResponse(recordIndex.getNumber());
                } else {
                    throw new FailedToDownloadFromS3Exception
                            .ErrorResponse(recordIndex.getNumber());
                }
            }
        } catch (JS3Model.FailedToGetTempAuthException.ErrorResponse e) {
            // Each catch wraps the cause in the matching nested type, so the caller sees only
            // FailedToDownloadFromS3Exception subclasses for these failures.
            throw new FailedToDownloadFromS3Exception.FailedToGetTempAuth.ErrorResponse(e);
        } catch (JS3Model.FailedToGetTempAuthException.Network e) {
            throw new FailedToDownloadFromS3Exception.FailedToGetTempAuth.Network(e);
        } catch (JS3Model.FailedToGetTempAuthException.Unexpected e) {
            throw new FailedToDownloadFromS3Exception.FailedToGetTempAuth.Unexpected(e);
        } catch (NetworkIOException e) {
            throw new FailedToDownloadFromS3Exception.Network(e);
        } catch (LocalIOException e) {
            throw new FailedToDownloadFromS3Exception.Local(e);
        } catch (UnexpectedException e) {
            throw new FailedToDownloadFromS3Exception.Unexpected(e);
        }
    }

    /**
     * Bridges the API's listener interface to the public callback, forwarding each byte count
     * unchanged.
     */
    private static class ProgressListenerAdapter implements MultipartApi.ProgressListener {
        private final ProgressCallback callback;

        private ProgressListenerAdapter(ProgressCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgress(long bytesRead) {
            this.callback.onProgress(bytesRead);
        }
    }

    /**
     * The constructors are private, so only this class creates these exceptions. The subclasses
     * tell status, network, local, unexpected and credential failures apart.
     */
    public static class FailedToDownloadFromS3Exception extends Exception {
        private FailedToDownloadFromS3Exception() {
            super();
        }

        private FailedToDownloadFromS3Exception(Throwable th) {
            super(th);
        }

        /**
         * Has no cause; statusCode is the non-200 status of the last attempt made.
         */
        public static class ErrorResponse extends FailedToDownloadFromS3Exception {
            public final int statusCode;

            private ErrorResponse(int statusCode) {
                super();
                this.statusCode = statusCode;
            }
        }

        public static class Network extends FailedToDownloadFromS3Exception {
            private Network(NetworkIOException e) {
                super(e);
            }
        }

        public static class Local extends FailedToDownloadFromS3Exception {
            private Local(LocalIOException e) {
                super(e);
            }
        }

        public static class Unexpected extends FailedToDownloadFromS3Exception {
            private Unexpected(UnexpectedException e) {
                super(e);
            }
        }

        /**
         * Groups the failures that came from getting temporary credentials rather than from the
         * download itself.
         */
        public static class FailedToGetTempAuth
                extends FailedToDownloadFromS3Exception {
            private FailedToGetTempAuth(JS3Model.FailedToGetTempAuthException e) {
                super(e);
            }

            public static class ErrorResponse extends FailedToGetTempAuth {
                public final int statusCode;

                private ErrorResponse(JS3Model.FailedToGetTempAuthException.ErrorResponse e) {
                    super(e);
                    // Copies the status from the wrapped exception so callers need not unwrap the
                    // cause.
                    this.statusCode = e.statusCode;
                }
            }

            public static class Network extends FailedToGetTempAuth {
                private Network(JS3Model.FailedToGetTempAuthException.Network e) {
                    super(e);
                }
            }

            public static class Unexpected extends FailedToGetTempAuth {
                private Unexpected(JS3Model.FailedToGetTempAuthException.Unexpected e) {
                    super(e);
                }
            }
        }
    }
}
