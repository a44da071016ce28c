/*
 * Lists the statuses a request can end with, each holding a fixed integer code in data; OK is 0
 * and SERVER_ERROR is -1.
 */
package jp.co.milarix.jhp.core;

/**
 * リクエストの処理結果またはリクエストそのものの種類を表すステータス。
 */
public enum JHPStatus {
	/**
	 * サーバーエラーが発生しました。
	 */
	SERVER_ERROR(-1),
	
	/**
	 * 成功しました。
	 */
	OK(0),
	
	/**
	 * 不明なコマンドでした。
	 */
	UNKNOWN_COMMAND(1),
	
	/**
	 * 認証に失敗しました。
	 */
	AUTH_FAILED(2),
	
	/**
	 * リソースが見つかりません。
	 */
	NOT_FOUND(3),
	
	/**
	 * サーバーはビジー状態です。
	 */
	SERVER_BUSY(4);
	
	/**
	 * このステータスの識別子。
	 */
	public final int data;
	
	private JHPStatus(int data) {
		this.data = data;
	}
	
	/**
	 * Scans values() in order and returns null for any code that has no constant, such as 5.
	 */
	public static JHPStatus of(int data) {
		for (JHPStatus status : values()) {
			if (status.data == data) {
				return status;
			}
		}
		return null;
	}
}
