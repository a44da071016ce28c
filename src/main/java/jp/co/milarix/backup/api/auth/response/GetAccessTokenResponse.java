/*
 * An immutable result of an access token request that pairs the HTTP status code with an Account;
 * the constructor does not check the account for null.
 */
package jp.co.milarix.backup.api.auth.response;

import jp.co.milarix.backup.api.auth.model.Account;

public class GetAccessTokenResponse {
	
	private final int statusCode;
	
	private final Account account;
	
	public GetAccessTokenResponse(int statusCode, Account account) {
		this.statusCode = statusCode;
		this.account = account;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public Account getAccount() {
		return account;
	}
	
}
