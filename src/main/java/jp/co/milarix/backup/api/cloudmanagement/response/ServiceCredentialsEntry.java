/*
 * Bundles a service code with a Credentials collection and a list of AuthPreference values, all
 * three fixed at construction.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import java.util.List;

import jp.co.milarix.backup.api.cloudmanagement.model.Credentials;
import jp.co.milarix.backup.api.jscloud.AuthPreference;

/**
 * サービス認証情報（一括）
 */
public class ServiceCredentialsEntry {
	
	/** サービスコード */
	private final int code;
	
	/** サービス認証情報（一括） */
	private final Credentials credentials;
	
	/** 認証使用設定 */
	private final List<AuthPreference> preferences;
	
	public ServiceCredentialsEntry(int code) {
		// The code-only form leaves both credentials and preferences null, so callers must check
		// them before use.
		this(code, null, null);
	}
	
	public ServiceCredentialsEntry(int code, Credentials credentials,
			List<AuthPreference> preferences) {
		this.code = code;
		this.credentials = credentials;
		this.preferences = preferences;
	}

	public int getCode() {
		return code;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public List<AuthPreference> getPreferences() {
		// Returns the same list reference that was passed in, so changes made through it show up
		// here.
		return preferences;
	}
}
