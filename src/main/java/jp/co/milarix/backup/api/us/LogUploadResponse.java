package jp.co.milarix.backup.api.us;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Status of a log upload; UsClient only builds one for 200, 400 or 401.
 */
public class LogUploadResponse {
	/** HTTP status codes that may be returned by server. */
	@Retention(RetentionPolicy.SOURCE)
	public @interface StatusCode {
	}

	private final int statusCode;

	public LogUploadResponse(@StatusCode int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
