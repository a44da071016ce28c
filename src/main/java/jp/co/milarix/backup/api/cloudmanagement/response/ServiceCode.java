/*
 * Immutable wrapper around a single integer service code set at construction.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

/**
 * サービスコード
 */
public class ServiceCode {
	
	/** サービスコード */
	private final int code;

	public ServiceCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
