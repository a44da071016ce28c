/*
 * Describes one linked cloud storage account by its type, numeric ID, account name and credential.
 * parse builds one from a map entry whose key packs type, ID and account separated by tabs and
 * whose value is the credential JSON. Any bad part raises IllegalArgumentException.
 */
package jp.co.milarix.backup.api.cloudmanagement.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * 外部サービス
 */
public class ExternalService {
	
	private final String serviceType;
	private final long serviceId;
	private final String serviceAccount;
	private final Credential credential;
	
	/**
	 * The public constructor does not check serviceType; only parse applies requireServiceType.
	 */
	public ExternalService(String serviceType, long serviceId,
			String serviceAccount, Credential credential) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		this.serviceAccount = serviceAccount;
		this.credential = credential;
	}
	
	/** 外部サービス種別 */
	private static String requireServiceType(String serviceType) {
		// Accepts exactly these four type strings and throws for any other value.
		switch (serviceType) {
		case "com.dropbox":
		case "com.sugarsync":
		case "com.google.drive":
		case "com.databox":
			return serviceType;
		default:
			throw new IllegalArgumentException("serviceType=" + serviceType);
		}
	}

	public String getServiceType() {
		return serviceType;
	}

	/** サービス識別ID */
	public long getServiceId() {
		return serviceId;
	}

	/** サービスアカウント */
	public String getServiceAccount() {
		return serviceAccount;
	}

	/** サービス認証情報（単数） */
	public Credential getCredential() {
		return credential;
	}
	
	public static ExternalService parse(Map.Entry<String, String> externalServiceEntry) {
		// For the key "com.dropbox\t42\tuser" this yields three parts. split drops trailing empty
		// strings, so "com.dropbox\t42\t" gives two parts and fails the length check.
		String[] ss = externalServiceEntry.getKey().split("\t");
		if (ss.length != 3) throw new IllegalArgumentException("externalServiceEntry=" + externalServiceEntry);
		String serviceType = ss[0];
		String serviceIdString = ss[1];
		String serviceAccount = ss[2];
		if (TextUtils.isEmpty(serviceType)
				|| TextUtils.isEmpty(serviceIdString)
				|| TextUtils.isEmpty(serviceAccount)) {
			throw new IllegalArgumentException("externalServiceEntry=" + externalServiceEntry);
		}
		long serviceId;
		try {
			// Non-numeric or out-of-range IDs throw NumberFormatException, which is rethrown as
			// IllegalArgumentException.
			serviceId = Long.parseLong(serviceIdString);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("externalServiceEntry=" + externalServiceEntry);
		}
		String credentialMapJson = externalServiceEntry.getValue();
		if (TextUtils.isEmpty(credentialMapJson)) throw new IllegalArgumentException("externalServiceEntry=" + externalServiceEntry);
		Credential credential = Credential.parse(credentialMapJson);
		// requireServiceType is evaluated as an argument after Credential.parse has run. An entry
		// with both an unknown type and bad credential JSON therefore reports the JSON error.
		return new ExternalService(requireServiceType(serviceType), serviceId, serviceAccount, credential);
	}
}
