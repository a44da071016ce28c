/*
 * Immutable holder for a response code and a message, both fixed at construction; only the code
 * has a getter.
 */
package jp.co.milarix.backup.api.result;

/**
 * 終了コードのみ返すレスポンスの結果クラスです。
 *
 */
public class ResultCode {
	
	/**
	 * レスポンスコード。
	 */
	private final int code;
	
	/**
	 * メッセージ
	 */
	private final String message;

	public ResultCode(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	/**
	 * レスポンスコードを返却します。
	 * @return レスポンスコード
	 */
    public int getCode() {
		return code;
	}

}
