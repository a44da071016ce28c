package jp.co.milarix.backup.api.webserver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Status of the license file request; JsBackupClient only builds one for 200, 403 or 404.
 */
public class GetLicenseFileResponse {
	/** HTTP status codes that may be returned by server. */
	@Retention(RetentionPolicy.SOURCE)
	public @interface StatusCode {
	}

	private final int statusCode;

	public GetLicenseFileResponse(@StatusCode int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
