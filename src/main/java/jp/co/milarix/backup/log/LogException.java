package jp.co.milarix.backup.log;

/**
 * ログファイルの読み書きに失敗した。
 */
@SuppressWarnings("serial")
public class LogException extends Exception {

	public LogException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogException(Throwable cause) {
		super(cause);
	}
}
