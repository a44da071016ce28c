/*
 * Makes a new DBoxAuthClient for each call, either to fetch client info or to delete an account's
 * access token on the authentication server.
 */
package jp.co.milarix.backup.account;

import android.content.Context;

import jp.co.milarix.backup.dbox.DBoxAuthClient;
import lombok.SneakyThrows;

/**
 * データお預かりボックスのアカウント情報を認証サーバーで扱うクラス。
 */
public class CloudAccountStore {

	private final Context mContext;

	public CloudAccountStore(Context context) {
		mContext = context;
	}

	/**
	 * 認証サーバーからクライアント情報を取得する。
	 * 通信に失敗した場合は IOException がそのまま送出される。
	 */
	@SneakyThrows
	public DBoxAuthClient.ClientInfo getClientInfo() {
		// @SneakyThrows passes the client's checked exceptions to the caller undeclared, so
		// callers must catch Exception to handle them.
		return new DBoxAuthClient(mContext).fetchClientInfo();
	}

	/**
	 * 指定したアカウントのアクセストークンを認証サーバーから削除する。
	 * @return 削除できた場合はtrue
	 */
	@SneakyThrows
	public boolean removeAccount(String accountName) {
		return new DBoxAuthClient(mContext).deleteAccessToken(accountName);
	}

}
