package jp.co.quatefen.dprofiler.location;

/**
 * Google API接続でエラーが発生した場合の例外です。
 *
 */
public class GoogleApiException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the class's shape
	 * does not change.
	 */
	private static final long serialVersionUID = -3297338695883338507L;

	/**
	 * {@inheritDoc}
	 */
	public GoogleApiException() {
		super();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param message エラーメッセージ
	 */
	public GoogleApiException(String message) {
		super(message);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param message エラーメッセージ
	 * @param cause 原因
	 */
	public GoogleApiException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param cause 原因
	 */
	public GoogleApiException(Throwable cause) {
		super(cause);
	}
}
