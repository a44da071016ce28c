/*
 * Checked exception for input/output failures while talking to a cloud API. The constructors only
 * pass a message, a cause or both to Exception.
 */
package jp.co.milarix.backup.cloudapi;

/**
 * クラウドAPIの通信で発生した入出力エラー。
 */
public class CloudIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloudIOException() {
		super();
	}

	public CloudIOException(String detailMessage) {
		super(detailMessage);
	}

	public CloudIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CloudIOException(Throwable throwable) {
		super(throwable);
	}

}
