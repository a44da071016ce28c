/*
 * Pairs an integer number with an Account in an immutable holder. Both values are fixed at
 * construction and read back only through getters.
 */
package jp.co.milarix.backup.api.auth.tokens;

import jp.co.milarix.backup.api.auth.model.Account;

/**
 * アカウントエントリー
 */
public class AccountEntry {

	private final int number;
	
	/** アカウント情報 */
	private final Account account;
	
	public AccountEntry(int number, Account account) {
		this.number = number;
		this.account = account;
	}

	public int getNumber() {
		return number;
	}

	public Account getAccount() {
		return account;
	}
}
