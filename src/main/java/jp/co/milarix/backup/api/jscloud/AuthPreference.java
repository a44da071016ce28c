/*
 * Holds one authentication preference, filled by Gson from the server's list. It compares by
 * serviceType, URLs and both flags, but not serviceId, so entries differing only in serviceId are
 * equal.
 */
package jp.co.milarix.backup.api.jscloud;

import android.text.TextUtils;

public class AuthPreference {
	public Long serviceId;
	public String serviceType;
	public String authUrl;
	public String refreshUrl;
	public Boolean active;
	public Boolean expired;
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || !(o instanceof AuthPreference)) {
			return false;
		}
		AuthPreference another = (AuthPreference) o;
		if (!TextUtils.equals(serviceType, another.serviceType)) {
			return false;
		}
		if (!TextUtils.equals(authUrl, another.authUrl)) {
			return false;
		}
		if (!TextUtils.equals(refreshUrl, another.refreshUrl)) {
			return false;
		}
		if (!boolEquals(active, another.active) || !boolEquals(expired, another.expired)) {
			return false;
		}
		return true;
	}

	/**
	 * Two nulls are equal, and null never equals a value.
	 */
	private static boolean boolEquals(Boolean a, Boolean b) {
		return a == null ? b == null : a.equals(b);
	}
}
