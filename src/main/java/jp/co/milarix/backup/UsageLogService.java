package jp.co.milarix.backup;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the applications' usage for the device status screen and the usage log: the phone's usage
 * statistics since the service started (from the last boot) or since clearAppStats.
 */
public class UsageLogService extends Service {

	private long mSince;
	private List<UsageInformation> mLatest;

	private final IUsageLogService.Stub mBinder = new IUsageLogService.Stub() {
		@Override
		public List<UsageInformation> getSystemInfo() {
			synchronized (UsageLogService.this) {
				if (mLatest == null) {
					pollLaunchTime();
				}
				return mLatest;
			}
		}

		@Override
		public void pollLaunchTime() {
			synchronized (UsageLogService.this) {
				mLatest = collect(UsageLogService.this, mSince);
			}
		}

		@Override
		public void clearAppStats() {
			synchronized (UsageLogService.this) {
				mSince = System.currentTimeMillis();
				mLatest = null;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSince = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The usage of each application seen since the given time: its time in front and how often it
	 * came to the front. Empty when the app may not read the usage statistics.
	 */
	static List<UsageInformation> collect(Context context, long since) {
		long now = System.currentTimeMillis();
		UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		Map<String, UsageInformation> infos = new HashMap<String, UsageInformation>();
		if (manager == null) {
			return new ArrayList<UsageInformation>();
		}
		PackageManager pm = context.getPackageManager();
		for (UsageStats stats : manager.queryAndAggregateUsageStats(since, now).values()) {
			UsageInformation info = new UsageInformation();
			info.packageName = stats.getPackageName();
			info.launchTime = stats.getTotalTimeInForeground();
			try {
				info.applicationName = pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				info.applicationName = info.packageName;
			}
			infos.put(info.packageName, info);
		}
		UsageEvents events = manager.queryEvents(since, now);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.hasNextEvent()) {
			events.getNextEvent(event);
			UsageInformation info = infos.get(event.getPackageName());
			if (info != null && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				info.launchCount++;
			}
		}
		return new ArrayList<UsageInformation>(infos.values());
	}
}
