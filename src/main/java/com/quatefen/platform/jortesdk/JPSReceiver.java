package com.quatefen.platform.jortesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatefen.dprofiler.Dprofiler;

import org.json.JSONException;

/**
 * 中間受信レシーバ.
 *
 */
public class JPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast is ignored until the SDK has been started.
        if (!SdkPreferences.isStarted(context)) {
        	return;
        }

    	String action = intent.getAction();
    	if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
    		// This package was reinstalled: dispatch due alarms and reschedule.
    		long now = System.currentTimeMillis();
    		// After a package replace, alarms due within the next 10000 ms are dispatched now.
    		// Then migration is scheduled and alarms are refreshed.
    		AlarmScheduler.getInstance().dispatchDue(context, now + 10000L);
    		AlarmScheduler.getInstance().scheduleMigration(context, now);
    		AlarmScheduler.refreshAlarm(context);

    	} else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
    		// This intent is sent to handle the change of system time.
    		// Measure due alarm and set the next alarm.
    		long now = System.currentTimeMillis();
    		// After a clock change, only alarms due by now are dispatched.
    		AlarmScheduler.getInstance().dispatchDue(context, now);
    		AlarmScheduler.getInstance().refreshAlarm(context);

        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
    		// This intent is sent to handle the change of system locale.
            try {
                boolean enabled;
                ProfilerBroadcast broadcast = ProfilerBroadcast.getInstance();
                // The live broadcast state is preferred. Otherwise the stored config decides, and
                // the default "{}" gives enabled = true.
                if (broadcast.isInitialized()) {
                    enabled = broadcast.isAllowed();
                } else {
                    String config = SdkPreferences.getDefault().getString(context, "config", "{}");
                    enabled = new ProfilerSettings(config).enabled;
                }
                SdkPreferences.setAllowed(context, enabled);
            } catch (JSONException e) {
                // ignore.
                return;
            }
            long now = System.currentTimeMillis();
            // The environment check runs 10 ms after now.
            AlarmScheduler.getInstance().scheduleEnvironmentCheck(context, now + 10L);

        } else if (Dprofiler.DPROFILER_ACTION_LOCATION_CHANGED.equals(action)) {
            // This intent is sent to handle the location change broadcast. Re-send to the application.
            Intent wrapper = new Intent(ProfilerBroadcast.ACTION_LOCATION_CHANGED);
            // Limits the re-sent broadcast to this app's own package.
            wrapper.setPackage(context.getPackageName());
            wrapper.putExtras(intent);
            context.sendBroadcast(wrapper);

        } else {
            // Default intent event are handled by JPSCoreService.
    		Intent wrapper = new Intent(context, JPSCoreService.class);
    		wrapper.putExtras(intent);
        	JPSCoreService.handle(context, wrapper);
    	}
    }

}
