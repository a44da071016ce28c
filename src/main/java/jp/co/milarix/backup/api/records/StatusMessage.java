/*
 * Pairs an integer status code with message text. The code-only constructor leaves the message
 * null, and getMessage then returns null.
 */
package jp.co.milarix.backup.api.records;

/**
 * ステータスメッセージ
 */
public class StatusMessage {
	
	private final int code;
	private final String message;
	
	public StatusMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public StatusMessage(int code) {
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
