package com.google.android.accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for com.google.android.accounts.DatabaseContentSyncer of Google's accounts
 * compatibility library (not served by any registry): the sync settings of API levels below 5,
 * kept as name/value rows of the "sync" settings provider, one per authority.
 */
public class DatabaseContentSyncer extends ContentSyncer {

    private static final Uri SETTINGS_URI = Uri.parse("content://sync/settings");
    private static final String SYNC_PROVIDER_PREFIX = "sync_provider_";

    private final ContentResolver resolver;

    public DatabaseContentSyncer(Context context) {
        resolver = context.getContentResolver();
    }

    @Override
    public void setIsSyncable(Account account, String contentAuthority, int syncable) {
        // Below API level 5 every authority is syncable: nothing to store.
    }

    @Override
    public int getIsSyncable(Account account, String contentAuthority) {
        return 1;
    }

    @Override
    public void setSyncAutomatically(Account account, String contentAuthority, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("name", SYNC_PROVIDER_PREFIX + contentAuthority);
        values.put("value", String.valueOf(sync));
        resolver.insert(SETTINGS_URI, values);
    }

    @Override
    public boolean getSyncAutomatically(Account account, String contentAuthority) {
        Cursor c = resolver.query(SETTINGS_URI, new String[] {"value"}, "name=?",
                new String[] {SYNC_PROVIDER_PREFIX + contentAuthority}, null);
        if (c == null) {
            return true;
        }
        try {
            return !c.moveToFirst() || Boolean.parseBoolean(c.getString(0));
        } finally {
            c.close();
        }
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        resolver.startSync(Uri.parse("content://" + authority), extras);
    }
}
