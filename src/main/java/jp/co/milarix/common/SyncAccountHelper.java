/*
 * Decides which account types a content authority can sync with, and reads account sync settings.
 * The constructor snapshots every sync adapter's authority and account type and every registered
 * authenticator type. isSyncable checks against these snapshots and a fixed exclusion set, so
 * adapters or authenticators added later go unseen until a new helper is built. The static methods
 * query ContentResolver and AccountManager directly.
 */
package jp.co.milarix.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyncAccountHelper {

    /**
     * Account types that isSyncable always rejects, even when an adapter and an authenticator
     * exist for them.
     */
    private static final Set<String> EXCLUDED_ACCOUNT_TYPES;
    static {
        final Set<String> set = new HashSet<String>();
        set.add("com.sonyericsson.localcontacts");
        set.add("jp.co.sharp");
        set.add("com.android.ixvano");
        set.add("com.android.default.account");
        set.add("com.android.contacts");
        set.add("com.lge.sync");
        set.add("com.android.huawei.phone");
        set.add("asus.local.phone");
        set.add("com.android.localphone");
        EXCLUDED_ACCOUNT_TYPES = Collections.unmodifiableSet(set);
    }

    private final Map<String, Set<String>> authorityAccountTypes;
    private final Set<String> authenticatorTypes;
    private Context context;

    public SyncAccountHelper(Context context) {
        this.context = context;

        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        // Groups adapters by authority, since one authority can be served for several account
        // types.
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            Set<String> set = map.get(type.authority);
            if (set == null) {
                map.put(type.authority, set = new HashSet<String>());
            }
            set.add(type.accountType);
        }
        authorityAccountTypes = map;

        Set<String> set = new HashSet<String>();
        for (AuthenticatorDescription d : AccountManager.get(this.context)
            .getAuthenticatorTypes()) {
            set.add(d.type);
        }
        authenticatorTypes = set;
    }

    public boolean isSyncable(String authority, String accountType) {
        if (TextUtils.isEmpty(accountType)) {
            return false;
        }

        final Set<String> set = authorityAccountTypes.get(authority);

        // All three must hold: an adapter syncs this authority for the type, an authenticator of
        // the type is registered, and the type is not excluded.
        if (set != null && set.contains(accountType)) {
            if (authenticatorTypes.contains(accountType)) {
                return !EXCLUDED_ACCOUNT_TYPES.contains(accountType);
            }
        }
        return false;
    }

    /**
     * Returns the Google accounts registered on the device.
     */
    public Account[] getGoogleAccounts() {

        AccountManager mAccountManager = AccountManager.get(context);
        return mAccountManager.getAccountsByType("com.google");
    }

    /**
     * Androidアカウント環境設定の同期設定で「実際に」有効になっているかを確認する
     */
    public static boolean isSyncEnabled(String authority, String name, String type) {
        Account account = new Account(name, type);
        // With master sync off no account syncs, so the per-account setting is not consulted.
        if (!ContentResolver.getMasterSyncAutomatically()) {
            return false;
        }
        return ContentResolver.getSyncAutomatically(account, authority);
    }

    public static boolean isGoogleAccountType(String accountType) {
        // A null or empty type gives false rather than an exception.
        return !TextUtils.isEmpty(accountType) && accountType.equals("com.google");
    }
}
