/*
 * Exposes an AIDL binder, handed out only to callers in this app's own uid that bind with the
 * expected action and package, through which the host app configures the SDK and stores schedule
 * and content log records via SdkSettings. Follow-up work always goes to DprofilerReceiver as a
 * broadcast: start, stop, transmit-all, or transmit with a log kind and row ids. start writes the
 * configuration, turns the enabled flag on and blocks until a migration broadcast reports back.
 * The log methods depend on that flag: each returns -999 while it is off, -100 for invalid
 * arguments, -102 for SQLiteException, -100 for other failures, and 0 on success.
 */
package com.quatefen.dprofiler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import com.quatefen.dprofiler.alarm.LogTypes.LogType;
import com.quatefen.dprofiler.work.SdkInstallerTask;
import com.quatefen.dprofiler.data.DprofilerConfig;
import com.quatefen.dprofiler.data.ScheduleLog;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.recommend.AdvertisingIdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * データプロファイラサービスです.
 *
 */
public final class DprofilerService extends Service implements DprofilerConsts {

	/**
	 * サービスバインダ.
	 */
	private final IDprofilerService.Stub binder = new IDprofilerService.Stub() {

		// Copies every configuration value into SdkSettings and sets the enabled flag. It then
		// waits for the database migration round-trip and selects the earliest package before
		// broadcasting the start-work action.
		@Override
		public int start(DprofilerConfig dprofilerConfig) {
			// A null config returns -101 before any setting is written, so existing settings stay
			// as they were.
			if(dprofilerConfig == null) {
				return -101;
			}
			try {
				Context context = getApplicationContext();
				SdkSettings.setServerSdkUrl(context,
						dprofilerConfig.getServerSdkUrl());
				SdkSettings.setServerSdkConnectTimeout(context,
						dprofilerConfig.getServerSdkConnectTimeout());
				SdkSettings.setServerSdkReadTimeout(context,
						dprofilerConfig.getServerSdkReadTimeout());
				SdkSettings.setApplicationId(context,
						dprofilerConfig.getApplicationId());
				SdkSettings.setAdRequestRestrictInterval(context,
						dprofilerConfig.getAdRestrictRequestInterval());
				SdkSettings.setAdRequestRestrictCount(context,
						dprofilerConfig.getAdRestrictRequestCount());
				SdkSettings.setSdkEnabled(context, true);

				// DBマイグレーションを待機する
				final HandlerThread thread = new HandlerThread("MIGRATION_WAITER");
				// getLooper blocks until the new thread has prepared its looper, so the Handler
				// below can be built on it safely.
				thread.start();
				final Looper looper = thread.getLooper();
				Handler handler = new Handler(looper);
				// The migration reply is delivered on the waiter thread's handler. Quitting its
				// looper ends that thread's loop, and this is what lets thread.join below return.
				ResultReceiver receiver = new ResultReceiver(handler){
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						try {
							looper.quit();
						} catch (Exception e) {
							// 無視する
						}
					}
				};
				Intent migrationIntent = new Intent(context, DprofilerReceiver.class);
				migrationIntent.setAction("com.quatefen.dprofiler.ACTION_MIGRATION");
				migrationIntent.putExtra("result_receiver", receiver);
				context.sendBroadcast(migrationIntent);
				try {
					// join has no timeout, so start does not continue until onReceiveResult runs.
					// An interrupt is swallowed and execution carries on as if the migration had
					// finished.
					thread.join();
				} catch(InterruptedException e) {
					// 無視
				}

				// Runs only after the migration wait, so it sees the migrated database.
				SdkInstallerTask.selectEarliestPackage(context);

				// 計測処理を開始する
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_START_WORK");
				context.sendBroadcast(startWorkIntent);
			} catch(Exception e) {
				// Any failure in configuration, migration or broadcasting returns -100 here, and
				// the start-time recording below is skipped.
				return -100;
			}
			// 開始時刻の記録
			try {
				// Start-time recording is best effort: its failures are swallowed and the result
				// stays 0.
				DprofilerUserAttributeManager manager = Dprofiler.getUserAttributeManager(getApplicationContext());
				try {
					// A null advertising ID leaves the stored one untouched. Failure to obtain the
					// ID does not prevent the start time from being saved.
					String gaid = AdvertisingIdUtil.getGoogleAdvertisingId(getApplicationContext());
					if(gaid != null) {
						manager.setAdvertisingId(gaid);
					}
				} catch(Exception e){
					// 無視する
				}
				manager.setStartTime(System.currentTimeMillis()).save();
			} catch (Exception e) {
				// 無視する
			}
			return 0;
		}

		/**
		 * BroadcastReceiverを介してDprofilerReceiverにSDK停止を通知します.
		 */
		@Override
		public int stop() {
			// The finally block clears the enabled flag even when the broadcast throws. A failure
			// there returns -100 and overrides a successful 0.
			try {
				Context context = getApplicationContext();
				Intent stopWorkIntent = new Intent(context, DprofilerReceiver.class);
				stopWorkIntent.setPackage(context.getPackageName());
				stopWorkIntent.setAction("com.quatefen.dprofiler.ACTION_STOP_WORK");
				context.sendBroadcast(stopWorkIntent);
			} catch(Exception e) {
				return -100;
			} finally {
				try {
					SdkSettings.setSdkEnabled(getApplicationContext(), false);
				} catch(Exception e) {
					return -100;
				}
			}
			return 0;
		}

		/**
		 * SDKの状態を取得します.
		 */
		@Override
		public boolean isSdkEnabled() {
			try {
				Context context = getApplicationContext();
				// Any exception reads as disabled, so callers treat an unreadable state as off.
				return SdkSettings.isSdkEnabled(context);
			} catch(Exception e) {
				return false;
			}
		}

		@Override
		public boolean hasUserId() {
			try {
				// Failures report false rather than propagating across the binder.
				return SdkSettings.hasUserId(getApplicationContext());
			} catch(Exception e) {
				return false;
			}
		}

		@Override
		public String getUserId() {
			try {
				// Returns null both when no ID exists and when reading fails.
				return SdkSettings.getUserId(getApplicationContext());
			} catch(Exception e) {
				return null;
			}
		}

		// Stores one schedule record without triggering transmission. The inserted row id is
		// discarded.
		@Override
		public int enqueueScheduleLog(String calendarId, String scheduleId, String title, long begin,
				long end, String location, String eventTimezone, boolean needLatLng, List<String> tags) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				// IDs must be non-empty and at most 255 characters. For example, a 256-character
				// calendarId returns -100.
				if(TextUtils.isEmpty(calendarId) || calendarId.length() > 255) {
					return -100;
				}
				if(TextUtils.isEmpty(scheduleId) || scheduleId.length() > 255) {
					return -100;
				}
				if(TextUtils.isEmpty(eventTimezone)) {
					return -100;
				}
				// Unknown IDs make getTimeZone fall back to GMT, so the exact ID comparison
				// rejects them. For example, "Asia/Tokyo" passes, but "Tokyo" resolves to "GMT"
				// and returns -100.
				TimeZone timeZone = TimeZone.getTimeZone(eventTimezone);
				if(timeZone == null || !timeZone.getID().equals(eventTimezone)) {
					return -100;
				}
				// Null tags are allowed. A list with six entries is rejected, while five or fewer
				// pass.
				if(tags != null && tags.size() > 5) {
					return -100;
				}

				SdkSettings.insertContentLogWithLocation(
						getApplicationContext(), calendarId, scheduleId, title,
						begin, end, location, eventTimezone, needLatLng, tags);

			} catch(Exception e) {
				// Database errors are distinguished as -102 so callers can tell storage failures
				// from argument or other errors.
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int enqueueDeleteScheduleLog(String calendarId, String scheduleId) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(calendarId)) {
					return -100;
				}
				if(TextUtils.isEmpty(scheduleId)) {
					return -100;
				}

				SdkSettings.queryContentIds(getApplicationContext(), calendarId, scheduleId);
			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int enqueueDeleteScheduleLogs(String calendarId, List<String> tags, long begin, long end) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(calendarId)) {
					return -100;
				}
				if(tags != null && tags.size() > 5) {
					return -100;
				}

				SdkSettings.queryContentIdsByRange(getApplicationContext(), calendarId, tags, begin, end);
			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int enqueueContentLog(String contentId, String contentGroup, int contentKind,
				long logTime, String param, int priority, boolean visible, String remark) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(contentId) || contentId.length() > 255) {
					return -100;
				}
				if(contentGroup != null && contentGroup.length() > 255) {
					return -100;
				}

				SdkSettings.insertContentLog(getApplicationContext(),
						contentId, contentGroup, contentKind, logTime,
						param, priority, visible, remark);
			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submit() {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT_ALL");
				context.sendBroadcast(startWorkIntent);
			} catch(Exception e) {
				return -100;
			}
			return 0;
		}

		@Override
		public int submitScheduleLog(String calendarId, String scheduleId, String title, long begin,
				long end, String location, String eventTimezone, boolean needLatLng, List<String> tags) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(calendarId) || calendarId.length() > 255) {
					return -100;
				}
				if(TextUtils.isEmpty(scheduleId) || scheduleId.length() > 255) {
					return -100;
				}
				if(TextUtils.isEmpty(eventTimezone)) {
					return -100;
				}
				TimeZone timeZone = TimeZone.getTimeZone(eventTimezone);
				if(timeZone == null || !timeZone.getID().equals(eventTimezone)) {
					return -100;
				}
				if(tags != null && tags.size() > 5) {
					return -100;
				}

				Long id = SdkSettings.insertContentLogWithLocation(
						getApplicationContext(), calendarId, scheduleId, title,
						begin, end, location, eventTimezone, needLatLng, tags);

				if(id == null) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.SCHEDULE_LOG.name());
				startWorkIntent.putExtra("log_ids", new long[] { id.longValue() });
				context.sendBroadcast(startWorkIntent);
			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submitScheduleLogs(List<ScheduleLog> scheduleLogs) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				for(ScheduleLog scheduleLog : scheduleLogs) {
					if(scheduleLog == null) {
						return -100;
					}
					String calendarId = scheduleLog.calendarId;
					String scheduleId = scheduleLog.scheduleId;
					String eventTimezone = scheduleLog.eventTimezone;
					Long begin = scheduleLog.begin;
					Long end = scheduleLog.end;
					List<String> tags = scheduleLog.tags;
					if(TextUtils.isEmpty(calendarId) || calendarId.length() > 255) {
						return -100;
					}
					if(TextUtils.isEmpty(scheduleId) || scheduleId.length() > 255) {
						return -100;
					}
					if(TextUtils.isEmpty(eventTimezone)) {
						return -100;
					}
					TimeZone timeZone = TimeZone.getTimeZone(eventTimezone);
					if(timeZone == null || !timeZone.getID().equals(eventTimezone)) {
						return -100;
					}
					if(tags != null && tags.size() > 5) {
						return -100;
					}
					if(begin == null) {
						return -100;
					}
					if(end == null) {
						return -100;
					}
				}

				// データベースへ格納する
				List<Long> ids = new ArrayList<>();
				// begin and end are already known to be non-null here. A null needLatLng is stored
				// as false.
				for(ScheduleLog scheduleLog : scheduleLogs) {
					Long id = SdkSettings.insertContentLogWithLocation(
							getApplicationContext(), scheduleLog.calendarId, scheduleLog.scheduleId, scheduleLog.title,
							scheduleLog.begin == null ? -1 : scheduleLog.begin,
							scheduleLog.end == null ? -1 : scheduleLog.end,
							scheduleLog.location, scheduleLog.eventTimezone, scheduleLog.needLatLng == null ? false : scheduleLog.needLatLng,
							scheduleLog.tags);
					// Inserts that yield no id are left out of the broadcast. If an insert throws
					// partway, earlier rows remain stored and no broadcast is sent.
					if(id != null) {
						ids.add(id);
					}
				}

				// When no row produced an id there is nothing to transmit, so success is returned
				// without a broadcast.
				if(ids.isEmpty()) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.SCHEDULE_LOG.name());
				startWorkIntent.putExtra("log_ids", toLongArray(ids));
				context.sendBroadcast(startWorkIntent);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submitDeleteScheduleLog(String calendarId, String scheduleId) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(calendarId)) {
					return -100;
				}
				if(TextUtils.isEmpty(scheduleId)) {
					return -100;
				}

				List<Long> ids = SdkSettings.queryContentIds(getApplicationContext(), calendarId, scheduleId);
				if(ids == null || ids.isEmpty()) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.SCHEDULE_LOG.name());
				startWorkIntent.putExtra("log_ids", toLongArray(ids));
				context.sendBroadcast(startWorkIntent);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submitDeleteScheduleLogs(String calendarId, List<String> tags, long begin, long end) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(calendarId)) {
					return -100;
				}
				if(tags != null && tags.size() > 5) {
					return -100;
				}

				List<Long> ids = SdkSettings.queryContentIdsByRange(getApplicationContext(), calendarId, tags, begin, end);
				if(ids == null || ids.isEmpty()) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.SCHEDULE_LOG.name());
				startWorkIntent.putExtra("log_ids", toLongArray(ids));
				context.sendBroadcast(startWorkIntent);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submitContentLog(String contentId, String contentGroup, int contentKind,
				long logTime, String param, int priority, boolean visible, String remark) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(contentId) || contentId.length() > 255) {
					return -100;
				}
				if(contentGroup != null && contentGroup.length() > 255) {
					return -100;
				}

				Long id = SdkSettings.insertContentLog(getApplicationContext(),
						contentId, contentGroup, contentKind, logTime,
						param, priority, visible, remark);

				if(id == null) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.CONTENT_LOG.name());
				startWorkIntent.putExtra("log_ids", new long[] { id.longValue() });
				context.sendBroadcast(startWorkIntent);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int enqueueContentLog2(String contentId, String contentGroup, int contentKind,
				long logTime, String param, int priority, boolean visible, String remark,
				String subGroup, String subType) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(contentId) || contentId.length() > 255) {
					return -100;
				}
				if(contentGroup != null && contentGroup.length() > 255) {
					return -100;
				}
				if(subGroup != null && subGroup.length() > 255) {
					return -100;
				}
				if(subType != null && subType.length() > 32) {
					return -100;
				}

				SdkSettings.insertContentLog(getApplicationContext(),
						contentId, contentGroup, contentKind, logTime,
						param, priority, visible, remark, subGroup, subType);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		@Override
		public int submitContentLog2(String contentId, String contentGroup, int contentKind,
				long logTime, String param, int priority, boolean visible, String remark,
				String subGroup, String subType) {
			try {
				if(!SdkSettings.isSdkEnabled(getApplicationContext())) {
					return -999;
				}
				if(TextUtils.isEmpty(contentId) || contentId.length() > 255) {
					return -100;
				}
				if(contentGroup != null && contentGroup.length() > 255) {
					return -100;
				}
				if(subGroup != null && subGroup.length() > 255) {
					return -100;
				}
				if(subType != null && subType.length() > 32) {
					return -100;
				}

				Long id = SdkSettings.insertContentLog(getApplicationContext(),
						contentId, contentGroup, contentKind, logTime,
						param, priority, visible, remark, subGroup, subType);

				if(id == null) {
					return 0;
				}

				Context context = getApplicationContext();
				Intent startWorkIntent = new Intent(context, DprofilerReceiver.class);
				startWorkIntent.setPackage(context.getPackageName());
				startWorkIntent.setAction("com.quatefen.dprofiler.ACTION_DATA_TRANSMIT");
				startWorkIntent.putExtra("log_kind", LogType.CONTENT_LOG.name());
				startWorkIntent.putExtra("log_ids", new long[] { id.longValue() });
				context.sendBroadcast(startWorkIntent);

			} catch(Exception e) {
				if(e instanceof SQLiteException) {
					return -102;
				} else {
					return -100;
				}
			}
			return 0;
		}

		// Unboxes the ids into a primitive array for the intent extra, for example [7, 9] becomes
		// {7, 9}. A null element would throw, which the calling method reports as -100.
		private long[] toLongArray(List<Long> ids) {
			long[] array = new long[ids.size()];
			for(int i=0; i<ids.size(); i++) {
				array[i] = ids.get(i).longValue();
			}
			return array;
		}
	};

	Process process = null;

	@Override
	public final IBinder onBind(Intent intent) {
		if(Binder.getCallingUid() != android.os.Process.myUid()) {
			return null;
		}
		// A null intent gives null action and package, which fail the equals checks and lead to
		// null.
		String action = intent == null ? null : intent.getAction();
		String packageName = intent == null ? null : intent.getPackage();
		if(IDprofilerService.class.getName().equals(action)
				&& getPackageName().equals(packageName)) {
			return binder;
		}
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
