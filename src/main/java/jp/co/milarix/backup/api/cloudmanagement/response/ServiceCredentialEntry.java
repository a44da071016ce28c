/*
 * Pairs a service code with an optional Credential, and both are fixed at construction.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import jp.co.milarix.backup.api.cloudmanagement.model.Credential;

/**
 * サービス認証情報（単数）
 */
public class ServiceCredentialEntry {
	
	/** サービスコード */
	private final int code;
	
	/** サービス認証情報（単数） */
	private final Credential credential;
	
	public ServiceCredentialEntry(int code) {
		// The code-only constructor leaves the credential null, so getCredential returns null for
		// entries built this way.
		this(code, null);
	}
	
	public ServiceCredentialEntry(int code, Credential credential) {
		this.code = code;
		this.credential = credential;
	}

	public int getCode() {
		return code;
	}

	public Credential getCredential() {
		return credential;
	}
}
