/*
 * Sends analytics events and error reports through a single tracker built from the
 * google_analytics_tracker XML resource, with the tracking_id string set on it explicitly. Nothing
 * is sent unless init has created the instance and setEnabled(true) has been called, because the
 * enabled flag starts false. Every entry point is synchronized on the class, so enabling and
 * sending never interleave.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;

public class GoogleAnalyticsHelper {
	private static GoogleAnalyticsHelper instance;
	
	private boolean enabled = false;
	
	//----------------------------------------------------------------
	// 個別に初期化
	//----------------------------------------------------------------
	private final com.google.android.gms.analytics.Tracker tracker;
	private final Resources resources;
	
	private GoogleAnalyticsHelper(Context context) {
		String trackingId = context.getResources().getString(R.string.tracking_id);
		
		tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(R.xml.google_analytics_tracker);
		tracker.set("&tid", trackingId);
		resources = context.getResources();
		
		// ユニークIDの取得
		Cursor c = null;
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
			instance = new GoogleAnalyticsHelper(context);
		}
	}
	
	public static synchronized void setEnabled(boolean enabled) {
		if (instance == null) return;
		instance.enabled = enabled;
		// Exception reporting is switched together with the flag, so disabling also stops those
		// reports.
		instance.tracker.enableExceptionReporting(enabled);
	}
	
	public static synchronized void trackEvent(int category, int action, int label,
			int eventCategory) {
		trackEventWithValue(category, action, label, eventCategory, null);
	}
	
	public static synchronized void trackEventWithValue(int category, int action, int label,
			int eventCategory, Integer eventValue) {
		if (instance == null) return;
		if (instance.enabled == false) return;
		
		// The parameter roles shift here. category supplies the screen name, action and label
		// become the event's category and action, and eventCategory becomes the event label; all
		// four are string resource ids.
		instance.tracker.setScreenName(instance.resources.getString(category));
		com.google.android.gms.analytics.HitBuilders.EventBuilder event = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
				instance.resources.getString(action), 
				instance.resources.getString(label));
		event.setLabel(instance.resources.getString(eventCategory));
		if (eventValue != null) {
			// eventValue is itself a string resource id whose text must parse as a long.
			event.setValue(Long.parseLong(instance.resources.getString(eventValue.intValue())));
		}
		instance.tracker.send(event.build());
	}
	
	public static synchronized void trackError(ErrorCodeException e) {
		if (instance == null) return;
		if (instance.enabled == false) return;
		// Errors use the exception's own strings rather than resource ids, and they carry no
		// value.
		instance.tracker.setScreenName(e.getScreenName());
		com.google.android.gms.analytics.HitBuilders.EventBuilder event = new com.google.android.gms.analytics.HitBuilders.EventBuilder(e.getCategory(), e.getAction());
		event.setLabel(e.getLabel());
		instance.tracker.send(event.build());
	}
}
