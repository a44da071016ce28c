/*
 * Checked exception carrying an int code, either an HTTP status or an API result code, which
 * getStatusCode returns. When no message is given, the message is "status code = " plus the code,
 * e.g. "status code = 404".
 */
package jp.co.milarix.backup.cloudapi;

/**
 * クラウド側のステータスコードが異常を示した例外。
 * <p>
 * HTTPステータスコード、またはAPIごとの結果コードを保持します。
 */
public class CloudIllegalStatusCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * ステータスコード
	 */
	private final int mStatusCode;

	public CloudIllegalStatusCodeException(int statusCode) {
		super("status code = " + statusCode);
		mStatusCode = statusCode;
	}

	public CloudIllegalStatusCodeException(int statusCode, String detailMessage) {
		super(detailMessage);
		mStatusCode = statusCode;
	}

	public CloudIllegalStatusCodeException(int statusCode, Throwable throwable) {
		super("status code = " + statusCode, throwable);
		mStatusCode = statusCode;
	}

	/**
	 * ステータスコードを返します。
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

}
