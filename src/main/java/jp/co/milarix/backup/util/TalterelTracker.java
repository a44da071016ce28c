/*
 * Works like ApplicationListTracker but sends through the tracker for the tracking_id_talterel
 * resource. init creates the single instance once, and until it does, trackEvent drops events
 * silently. The constructor attaches a user id read from the preference provider. Each event
 * resolves its screen, category, action and value from resource ids and parses the value text as a
 * long.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;

public class TalterelTracker {
	private static TalterelTracker instance;
	
	//----------------------------------------------------------------
	// 個別に初期化
	//----------------------------------------------------------------
	private final com.google.android.gms.analytics.Tracker tracker;
	private final Resources resources;
	
	private TalterelTracker(Context context) {
		String trackingId = context.getResources().getString(R.string.tracking_id_talterel);
		
		tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(trackingId);
		resources = context.getResources();
		
		// ユニークIDの取得
		Cursor c = null;
		// The cursor is closed even when the query or the read throws, and without a row no user
		// id is set.
		try {
			Uri uri = JsBackupPcPrefProvider.getUriFor("google_analytics_user_id");
			c = context.getContentResolver().query(uri, null, null, null, null);
			if (c != null && c.moveToNext()) {
				tracker.set("&uid", c.getString(0));
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new TalterelTracker(context);
		}
	}
	
	public static synchronized void trackEvent(int screen, int category, int action, 
			String label, int value) {
		if (instance == null) return;
		
		String screenStr = instance.resources.getString(screen);
		String categoryStr = instance.resources.getString(category);
		String actionStr = instance.resources.getString(action);
		String valueStr = instance.resources.getString(value);
		
		instance.tracker.setScreenName(screenStr);
		com.google.android.gms.analytics.HitBuilders.EventBuilder event = new com.google.android.gms.analytics.HitBuilders.EventBuilder(categoryStr, actionStr);
		event.setLabel(label);
		// A value resource that is not a number makes this throw NumberFormatException before
		// anything is sent.
		event.setValue(Long.parseLong(valueStr));
		instance.tracker.send(event.build());
	}
}
