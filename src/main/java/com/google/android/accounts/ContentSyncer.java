/*
 * Chooses, by SDK level, which sync implementation handles an account's per-authority syncable
 * state, automatic-sync flag and sync requests; callers get one through get and then use the
 * abstract methods.
 */
package com.google.android.accounts;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * Eclairより上位のバージョンとDonutで更新処理を分ける。
 *
 */
public abstract class ContentSyncer {
	
	public static ContentSyncer get(Context context) {		
		// SDK 5 or above takes StandardContentSyncer; anything lower takes DatabaseContentSyncer,
		// which alone needs the context.
		return (SDK >= ECLAIR)
			? new StandardContentSyncer()
			: new DatabaseContentSyncer(context);
	}

	public abstract void setIsSyncable(Account account, String contentAuthority, int syncable);
	public abstract int getIsSyncable(Account account, String contentAuthority);
	
	public abstract void setSyncAutomatically(Account account, String contentAuthority, boolean sync);
	public abstract boolean getSyncAutomatically(Account account, String contentAuthority);
	
	public abstract void requestSync(Account account, String authority, Bundle extras);
	
	private static final int ECLAIR = 5;
	private static final int SDK = Integer.parseInt(Build.VERSION.SDK);
	
}
