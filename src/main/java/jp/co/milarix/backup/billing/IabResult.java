/*
 * Pairs a response code with its message. isSuccess is true only for code 0, so every other
 * store-side or app-side code counts as a failure.
 */
package jp.co.milarix.backup.billing;

/**
 * アプリ内課金の処理結果を表すクラス。
 * 応答コードはストアの応答（0: OK, 1: キャンセル, 3: 課金利用不可, 4: 商品なし, 7: 購入済み, 8: 未所有）
 * と、アプリ側の応答（-1001: 通信エラー, -1005: 利用者によるキャンセル）です。
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
