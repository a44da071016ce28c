/*
 * Unchecked base for JS3 HTTP errors that keeps the status code and puts it in the message as
 * "status code : N"; throwForStatus turns a status into the matching subclass, so callers can
 * catch by type.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.net.HttpURLConnection;

public class JS3ServerException extends RuntimeException {	
	private final int statusCode;
	protected JS3ServerException(int statusCode) {
		super("status code : " + statusCode);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Never returns normally: each listed status gets its subclass, 401 gets
	 * JS3AuthRequiredException, and any other code, even 200, gets a plain JS3ServerException, so
	 * 418 yields "status code : 418".
	 */
	public static void throwForStatus(int statusCode) {
		switch (statusCode) {
		case HttpURLConnection.HTTP_NO_CONTENT:
			throw new JS3NoContentException();
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw new JS3ForbiddenException();
			
		case HttpURLConnection.HTTP_BAD_REQUEST:
			throw new JS3InvalidParameterException();
			
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new JS3AuthRequiredException();
			
		case HttpURLConnection.HTTP_GONE:
			throw new JS3GoneException();
			
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			throw new JS3InternalServerErrorException();
			
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
			throw new JS3RequestEntityTooLargeException();
		
		default:
			throw new JS3ServerException(statusCode);
		}
	}
	
}
