/*
 * Carries a six-digit error code with the message and cause, and exposes it for analytics. The
 * category is "error", the action is the code, the label is the message, and the screen name is
 * the simple class name of the creating context.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

/**
 * エラーコード付きの例外。<br>
 * エラーコードは6桁で、上3桁が機能詳細、下3桁が連番（例: "013007"）。
 */
@SuppressWarnings("serial")
public class ErrorCodeException extends Exception {

	private static final String CATEGORY = "error";

	private final String screenName;
	private final String errorCode;

	public ErrorCodeException(Context context, String errorCode, String message) {
		this(context, errorCode, message, null);
	}

	public ErrorCodeException(Context context, String errorCode, String message, Throwable cause) {
		super(message, cause);
		// A null context leaves the screen name null.
		this.screenName = context != null ? context.getClass().getSimpleName() : null;
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/** エラーコードの上3桁。 */
	public String getFeatureDetail() {
		// For "013007" this gives "013" and getSequenceNum gives "007"; a code shorter than three
		// characters makes substring throw.
		return errorCode.substring(0, 3);
	}

	/** エラーコードの下3桁。 */
	public String getSequenceNum() {
		return errorCode.substring(3);
	}

	/** 解析に送る画面名（例外を作ったコンテキストのクラス名）。 */
	public String getScreenName() {
		return screenName;
	}

	public String getCategory() {
		return CATEGORY;
	}

	public String getAction() {
		return errorCode;
	}

	public String getLabel() {
		return getMessage();
	}
}
