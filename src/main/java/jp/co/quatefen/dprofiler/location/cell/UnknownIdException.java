package jp.co.quatefen.dprofiler.location.cell;

/**
 * IDが取れなかった場合の例外
 */
public class UnknownIdException extends Exception {

	/**
	 * This is a checked exception, so each newInstance caller must handle it. The collectors turn
	 * it into a dropped cell, not an error.
	 */
	private static final long serialVersionUID = -2373956376628708998L;

	/**
	 * {@link Exception} のコンストラクタ
	 */
	public UnknownIdException() {
		super();
	}

	/**
	 * {@link Exception} のコンストラクタ
	 * @param detailMessage 詳細メッセージ
	 */
	public UnknownIdException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * {@link Exception} のコンストラクタ
	 * @param detailMessage 詳細メッセージ
	 * @param throwable Cause
	 */
	public UnknownIdException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * {@link Exception} のコンストラクタ
	 * @param throwable Cause
	 */
	public UnknownIdException(Throwable throwable) {
		super(throwable);
	}
}
