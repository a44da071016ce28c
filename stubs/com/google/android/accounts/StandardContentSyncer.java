package com.google.android.accounts;

import android.content.ContentResolver;
import android.os.Bundle;

/**
 * Stand-in for com.google.android.accounts.StandardContentSyncer of Google's accounts
 * compatibility library (not served by any registry): the sync settings of API level 5 and
 * above, through ContentResolver.
 */
public class StandardContentSyncer extends ContentSyncer {

    @Override
    public void setIsSyncable(Account account, String contentAuthority, int syncable) {
        ContentResolver.setIsSyncable(account.toPlatform(), contentAuthority, syncable);
    }

    @Override
    public int getIsSyncable(Account account, String contentAuthority) {
        return ContentResolver.getIsSyncable(account.toPlatform(), contentAuthority);
    }

    @Override
    public void setSyncAutomatically(Account account, String contentAuthority, boolean sync) {
        ContentResolver.setSyncAutomatically(account.toPlatform(), contentAuthority, sync);
    }

    @Override
    public boolean getSyncAutomatically(Account account, String contentAuthority) {
        return ContentResolver.getSyncAutomatically(account.toPlatform(), contentAuthority);
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        ContentResolver.requestSync(account.toPlatform(), authority, extras);
    }
}
