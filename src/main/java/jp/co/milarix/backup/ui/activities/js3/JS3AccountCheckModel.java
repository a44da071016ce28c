/*
 * Reports whether user token info is present, returning true only when getUserTokenInfo yields a
 * non-null value.
 */
package jp.co.milarix.backup.ui.activities.js3;

public class JS3AccountCheckModel extends JS3Model {
	/**
	 * ユーザートークン情報があるかを返す
	 */
	public boolean clearTempChargeAccount() {
		UserTokenInfo userTokenInfo = getUserTokenInfo();
		return userTokenInfo != null;
	}
}
