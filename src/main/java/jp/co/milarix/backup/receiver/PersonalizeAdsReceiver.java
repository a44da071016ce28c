/*
 * Turns an ad-received broadcast into a foreground service start. The ad parameters bundle is
 * copied into an intent for PersonalizeAdActivity, and that intent is handed to
 * PersonalizeAdsService as an extra rather than being started here.
 */
package jp.co.milarix.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.quatefen.dprofiler.DprofilerConsts;
import com.quatefen.dprofiler.ads.PersonalizeAdActivity;

import jp.co.milarix.backup.service.PersonalizeAdsService;

public class PersonalizeAdsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DprofilerConsts.DPROFILER_ACTION_AD_RECEIVED.equals(action)) {
			Bundle extras = (Bundle)intent.getParcelableExtra("ad_params");
			// Broadcasts with any other action, or without ad parameters, are ignored.
			if (extras != null) {
				Intent activityIntent = new Intent(context, PersonalizeAdActivity.class);
				activityIntent.putExtra("ad_params", extras);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent serviceIntent = new Intent(context, PersonalizeAdsService.class);
				serviceIntent.putExtra("EXTRA_ACTIVITY_INTENT", activityIntent);
				ContextCompat.startForegroundService(context, serviceIntent);
			}
		}
	}
}
