/*
 * Holds one external service credential that getExtCredentials builds from a tab-separated key and
 * its ID value.
 */
package jp.co.milarix.backup.api.jscloud;

public class CredentialInfo {
	/**
	 * ユーザサービス識別子
	 */
	public String credential;
	/**
	 * サービスコード
	 */
	public String serviceType;
	/**
	 * ログインユーザ名
	 */
	public String accountName;
	
	public CredentialInfo(String credential, String serviceType, String accountName) {
		super();
		this.credential = credential;
		this.serviceType = serviceType;
		this.accountName = accountName;
	}
}
