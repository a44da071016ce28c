/*
 * Status codes carried in reply headers as plain integers; fromCode scans the values and returns
 * null for an unknown code.
 */
package jp.co.milarix.jhp.core;

public enum ResponseStatus {

	SERVER_ERROR(-1), OK(0), UNKNOWN_COMMAND(1), AUTH_FAILED(2), NOT_FOUND(3), SERVER_BUSY(4), ;

	public final int code;

	private ResponseStatus(int code) {
		this.code = code;
	}

	public static ResponseStatus fromCode(int statusCode) {
		for (ResponseStatus status : ResponseStatus.values()) {
			if (status.code == statusCode) {return status;}
		}

		return null;
	}
}
