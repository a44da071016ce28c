/*
 * Checked exception for data store access failures; each constructor only forwards its message and
 * cause to Exception.
 */
package jp.co.milarix.store;

/**
 * データストアのアクセスで発生した例外
 *
 */
public class StoreException extends Exception {

	private static final long serialVersionUID = 5472384895347120891L;

	public StoreException() {
	}

	public StoreException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StoreException(String detailMessage) {
		super(detailMessage);
	}

	public StoreException(Throwable throwable) {
		super(throwable);
	}

}
