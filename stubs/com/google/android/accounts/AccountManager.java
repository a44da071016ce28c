package com.google.android.accounts;

import android.content.Context;

/**
 * Stand-in for com.google.android.accounts.AccountManager of Google's accounts compatibility
 * library (not served by any registry): reads the accounts of the platform's AccountManager.
 */
public class AccountManager {

    private final android.accounts.AccountManager manager;

    private AccountManager(Context context) {
        manager = android.accounts.AccountManager.get(context);
    }

    public static AccountManager get(Context context) {
        return new AccountManager(context);
    }

    public Account[] getAccounts() {
        return convert(manager.getAccounts());
    }

    public Account[] getAccountsByType(String type) {
        return convert(manager.getAccountsByType(type));
    }

    private static Account[] convert(android.accounts.Account[] accounts) {
        Account[] result = new Account[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            result[i] = new Account(accounts[i].name, accounts[i].type);
        }
        return result;
    }
}
