/*
 * Decides whether an account type can be used for sync under a given content authority. The
 * constructor takes one snapshot of the system's sync adapter types, grouped by authority, and one
 * of the registered authenticator types. isSyncableAccount answers from those snapshots plus a
 * fixed exclusion set. Adapters or authenticators installed after construction are therefore not
 * seen until a new instance is built.
 */
package jp.co.milarix.util;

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

public class AccountUtilAPI5 {
    /**
     * 同期不可能としている既知のタイプ一覧。
     */
    private static final Set<String> knownUnsyncableTypes;
    static {
        // The set is built once here and wrapped unmodifiable, so the exclusion list shared by all
        // instances cannot change at runtime.
        HashSet<String> set = new HashSet<String>();
        set.add("com.sonyericsson.localcontacts");
        set.add("jp.co.sharp");
        set.add("com.android.ixvano");
        set.add("com.android.default.account");
        set.add("com.android.contacts");
        knownUnsyncableTypes = Collections.unmodifiableSet(set);
    };
    
    private Context mContext;
    
    /**
     * authority -> 同期アダプタのアカウントタイプ一覧
     */
    private final Map<String, Set<String>> mTypesByAuthority;
    private final Set<String> mAuthenticators;
    
    public AccountUtilAPI5(Context context) {
        this.mContext = context;
        
        // Several adapters can share one authority, so each authority maps to the set of all their
        // account types.
        Map<String, Set<String>> typesByAuthority = new HashMap<String, Set<String>>();
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        for(SyncAdapterType t : types) {
            Set<String> accountTypes = typesByAuthority.get(t.authority);
            
            if(accountTypes == null) {
                accountTypes = new HashSet<String>();
                typesByAuthority.put(t.authority, accountTypes);
            }
            
            accountTypes.add(t.accountType);
        }
        this.mTypesByAuthority = typesByAuthority;
        
        // 存在するアカウントオーセンティケーター名一覧。
        HashSet<String> authenticators = new HashSet<String>();
        AccountManager manager = AccountManager.get(mContext);
        // Only the type strings are kept; an account type that has a sync adapter but no
        // registered authenticator is rejected later.
        AuthenticatorDescription[] descs = manager.getAuthenticatorTypes();
        for(AuthenticatorDescription desc : descs) {
            authenticators.add(desc.type);
        }
        this.mAuthenticators = authenticators;
    }
    
    /**
     * 引数のストアの管理下で、引数のアカウントタイプが同期に使用可能かどうか。
     * @param authority ストア名
     * @param accountType アカウントタイプ
     * @return 同期に利用可能なアカウントタイプの場合true、そうでない場合false
     */
    public boolean isSyncableAccount(String authority, String accountType) {
        // Null or empty account types are rejected before any lookup.
        if(TextUtils.isEmpty(accountType))
            return false;
        
        // An authority with no registered adapter gives null here and falls through to false.
        Set<String> accounts = mTypesByAuthority.get(authority);
        // 同期可能
        if(accounts != null && accounts.contains(accountType)) {
            // 存在確認
            if(this.mAuthenticators.contains(accountType)) {
                // 既知の同期不可アカウントタイプのリストとの比較
                return !knownUnsyncableTypes.contains(accountType);
                
            }
        }
        
        // Reached when the type has no adapter for the authority or has no authenticator; both
        // cases give false.
        return false;
    }
}
