/*
 * Keeps one process-wide Analytics tracker, under its own tracking ID resource, and sends combined
 * screen and event hits through it. init must be called first: its single instance's constructor
 * creates the tracker and tags it with a user ID read from the preference provider. sendEvent
 * holds the same class lock as init, resolves every argument except the label from resources, and
 * silently drops events sent before init.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;

public class GoogleAnalyticsHelperForTalterel {

	private static GoogleAnalyticsHelperForTalterel mInstance;

	private final Tracker mTracker;

	private final Resources mResources;

	private GoogleAnalyticsHelperForTalterel(Context context) {
		String trackingId = context.getResources()
				.getString(R.string.tracking_id_talterel);
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		mTracker = analytics.newTracker(trackingId);
		
		mResources = context.getResources();
		
		// プロバイダから取得したユーザIDをGAに設定
		Cursor cursor = null;
		try {
			Uri uri = JsBackupPcPrefProvider
					.getUriFor("google_analytics_user_id");
			cursor = context.getContentResolver().query(uri, null, null, null,
					null);
			// Only the first column of the first row becomes the user ID. A null cursor or an
			// empty result leaves the tracker untagged.
			if (cursor != null && cursor.moveToNext()) {
				String uid = cursor.getString(0);
				mTracker.set("&uid", uid);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * コンテキストを読み込み。最初に読み込む時に使用する。
	 * 
	 * @param context アプリケーションコンテキストを渡す。
	 */
	public static synchronized void init(Context context) {
		if (mInstance == null) {
			mInstance = new GoogleAnalyticsHelperForTalterel(context);
		}
	}

	/**
	 * 画面情報とイベント情報を送信する。
	 * 
	 * @param screenName 画面固有情報リソースID
	 * @param category イベントカテゴリーリソースID
	 * @param action イベントのアクションリソースID
	 * @param label イベントのラベル
	 * @param value イベントの値リソースID
	 */
	public static synchronized void sendEvent(int screenName, int category,
			int action, String label, int value) {
		if (mInstance != null) {
			String screenNameStr = mInstance.mResources.getString(screenName);
			String categoryStr = mInstance.mResources.getString(category);
			String actionStr = mInstance.mResources.getString(action);
			// The value is stored as a string resource and parsed, so it must be a plain decimal
			// number. For example, "10" sends 10, while anything non-numeric makes parseLong
			// throw.
			String valueStr = mInstance.mResources.getString(value);
			mInstance.mTracker.setScreenName(screenNameStr);
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder(
					categoryStr,
					actionStr);
			event.setLabel(label);
			event.setValue(Long.parseLong(valueStr));
			mInstance.mTracker.send(event.build());
		}
	}
}
