/*
 * Checked exception for cloud API failures; the wrappers in AbstractCloudApi also use it to wrap
 * CloudReauthFailedException when reauthentication fails.
 */
package jp.co.milarix.backup.cloudapi;

/**
 * クラウドAPIで発生した例外。
 */
public class CloudException extends Exception {
	
	private static final long serialVersionUID = 1926323266143964193L;

	public CloudException() {
		super();
	}

	public CloudException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CloudException(String detailMessage) {
		super(detailMessage);
	}

	public CloudException(Throwable throwable) {
		super(throwable);
	}
	
}
