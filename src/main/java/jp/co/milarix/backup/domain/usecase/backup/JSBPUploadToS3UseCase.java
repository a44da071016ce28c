/*
 * Uploads one local file to the S3 bucket named in the app's string resources, using temporary
 * credentials from a TempAuthSource. A 400 answer triggers one credential refresh and a single
 * retry. Every other failure is reported as a member of one checked exception family, so callers
 * can tell apart service status, credential failures, local file errors and network errors.
 */
package jp.co.milarix.backup.domain.usecase.backup;

import android.content.Context;

import java.io.File;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.aws.core.AwsClient;
import jp.co.milarix.backup.api.aws.core.AwsClientImpl;
import jp.co.milarix.backup.api.aws.response.PutObjectResponse;
import jp.co.milarix.backup.api.js3.dto.S3TokenDto;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jsbp.JSBPModel;
import jp.co.milarix.backup.api.jsbp.TempAuthSource;
import jp.co.milarix.backup.util.FileUtils;

public class JSBPUploadToS3UseCase {
	
	/**
	 * The content type falls back to application/octet-stream when FileUtils finds none, and
	 * skipExisting is passed unchanged to both attempts. Only status 200 succeeds. For example, a
	 * first 500 throws ErrorResponse(500) without retrying, and a 400 followed by a 403 throws
	 * ErrorResponse(403). Credential errors from getCredentials or refresh are rewrapped under
	 * FailedToGetTempAuth, keeping their kind.
	 */
	public static void upload(Context context, TempAuthSource tempAuthSource, File file, String objectId, boolean skipExisting) 
			throws FailedToUploadException.ErrorResponse
			, FailedToUploadException.FailedToGetTempAuth.ErrorResponse
			, FailedToUploadException.FailedToGetTempAuth.Network
			, FailedToUploadException.FailedToGetTempAuth.Unexpected
			, FailedToUploadException.Local
			, FailedToUploadException.Network
			, FailedToUploadException.Unexpected
	{
		AwsClient uploader = new AwsClientImpl();
		String bucketName = context.getString(R.string.jsbp_bucket_name);
		String contentType = FileUtils.getMimeType(file);
		if(contentType == null)
			contentType = "application/octet-stream";
		try {
			S3TokenDto upCred = tempAuthSource.getCredentials();
			PutObjectResponse result = uploader.putObject(upCred.accessKeyId, upCred.secretKey, upCred.sessionToken
					, bucketName, objectId, file, contentType, skipExisting);
			if(result.getStatusCode() == 200) 
				return;
			else if(result.getStatusCode() == 400) {
				// refresh the temporary credentials and retry once
				tempAuthSource.refresh();
				S3TokenDto upCred2 = tempAuthSource.getCredentials();
				PutObjectResponse result2 = uploader.putObject(upCred2.accessKeyId, upCred2.secretKey, upCred2.sessionToken
						, bucketName, objectId, file, contentType, skipExisting);
				if(result2.getStatusCode() == 200)
					return;
				throw new FailedToUploadException.ErrorResponse(result2.getStatusCode());
			} 
			throw new FailedToUploadException.ErrorResponse(result.getStatusCode());
		} catch (JSBPModel.FailedToGetTempAuthException.ErrorResponse e) {
			throw new FailedToUploadException.FailedToGetTempAuth.ErrorResponse(e);
		} catch (JSBPModel.FailedToGetTempAuthException.Network e) {
			throw new FailedToUploadException.FailedToGetTempAuth.Network(e);
		} catch (JSBPModel.FailedToGetTempAuthException.Unexpected e) {
			throw new FailedToUploadException.FailedToGetTempAuth.Unexpected(e);
		} catch (NetworkIOException e) {
			throw new FailedToUploadException.Network(e);
		} catch (UnexpectedException e) {
			throw new FailedToUploadException.Unexpected(e);
		} catch (LocalIOException e) {
			throw new FailedToUploadException.Local(e);
		}
	}
	
	/**
	 * Private constructors keep creation inside this use case. Local, Network and Unexpected keep
	 * their cause both as the exception cause and in a private field.
	 */
	public static class FailedToUploadException extends Exception {
		private FailedToUploadException() {
		}

		private FailedToUploadException(Throwable cause) {
			super(cause);
		}

		public static class Local extends FailedToUploadException {
			private final LocalIOException cause;
			private Local(LocalIOException cause) {
				super(cause);
				this.cause = cause;
			}
		}
		
		public static class Network extends FailedToUploadException {
			private final NetworkIOException cause;
			private Network(NetworkIOException cause) {
				super(cause);
				this.cause = cause;
			}
		}
		
		public static class Unexpected extends FailedToUploadException {
			private final UnexpectedException cause;
			private Unexpected(UnexpectedException cause) {
				super(cause);
				this.cause = cause;
			}
		}		
		public static class ErrorResponse extends FailedToUploadException {
			public final int statusCode;
			private ErrorResponse(int statusCode) {
				this.statusCode = statusCode;
			}
		}
		
		/**
		 * Groups credential failures so callers can catch them all at once. Its ErrorResponse
		 * copies the status code from the JSBPModel exception it wraps.
		 */
		public static class FailedToGetTempAuth extends FailedToUploadException {
			private FailedToGetTempAuth(
					JSBPModel.FailedToGetTempAuthException cause) {
				super(cause);
			}
			
			public static class ErrorResponse extends FailedToGetTempAuth{
				private ErrorResponse(
						JSBPModel.FailedToGetTempAuthException.ErrorResponse cause) {
					super(cause);
					this.statusCode = cause.statusCode;
				}
				public final int statusCode;
			}
			public static class Network extends FailedToGetTempAuth{
				private Network(
						JSBPModel.FailedToGetTempAuthException.Network cause) {
					super(cause);
				}
			}
			public static class Unexpected extends FailedToGetTempAuth{
				private Unexpected(
						JSBPModel.FailedToGetTempAuthException.Unexpected cause) {
					super(cause);
				}
			}
		}
	}
}
