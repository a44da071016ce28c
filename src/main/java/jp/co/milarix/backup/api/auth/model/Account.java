/*
 * Holds one access token string, read only through its getter, with no setter.
 */
package jp.co.milarix.backup.api.auth.model;

/**
 * アカウント情報
 */
public class Account {
	
	/** アカウントトークン情報 */
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
