/*
 * Pairs an integer error code with message text. The code-only constructor leaves the message
 * null, and getMessage then returns null.
 */
package jp.co.milarix.backup.api.records;

/**
 * エラーメッセージ
 */
public class ErrorMessage {

	private final int code;
	private final String message;

	public ErrorMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ErrorMessage(int code) {
		this.code = code;
		this.message = null;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
