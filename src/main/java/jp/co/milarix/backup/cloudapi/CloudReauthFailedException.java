/*
 * Checked exception for failing to get a new access token. The constructors pass only a message or
 * a cause to Exception.
 */
package jp.co.milarix.backup.cloudapi;

/**
 * アクセストークンの更新に失敗した例外(例：更新トークンなど失効済み)。
 */
public class CloudReauthFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public CloudReauthFailedException() {
		super();
	}

	public CloudReauthFailedException(String detailMessage) {
		super(detailMessage);
	}

	public CloudReauthFailedException(Throwable throwable) {
		super(throwable);
	}

}
