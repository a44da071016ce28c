/*
 * Runs one of five personalized-ad notification jobs, chosen by the workId passed to the
 * constructor: image download (33), scheduling (34), a forced notify trigger (35), posting and
 * cancelling notifications (36), and recording a dismissal (37). newParams pairs each id with the
 * IntentReader subclass that its handler checks for. execute runs every handler under one lock on
 * the class, so no two handlers run at once in a process. Handlers hand control onward only by
 * broadcasting to DprofilerReceiver or by arming AlarmManager alarms that carry the schedule,
 * notify, dismiss and result actions. All ad state lives in the params and results tables behind
 * PersonalizeAdsParams and PersonalizeAdsResults, where the status column moves through
 * NotificationStatus values.
 */
package com.quatefen.dprofiler.work;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.quatefen.dprofiler.DprofilerConsts;
import com.quatefen.dprofiler.DprofilerReceiver;
import com.quatefen.dprofiler.alarm.ImmediateJob;
import com.quatefen.dprofiler.alarm.JobExecutor;
import com.quatefen.dprofiler.database.Columns.AdsParamResultColumns.ClickResult;
import com.quatefen.dprofiler.database.Columns.AdsParamResultColumns.OpenResult;
import com.quatefen.dprofiler.database.Columns.NotificationColumns.ImageDownloadStatus;
import com.quatefen.dprofiler.database.Columns.NotificationColumns.NotificationStatus;
import com.quatefen.dprofiler.database.DprofilerProvider;
import com.quatefen.dprofiler.database.PersonalizeAdsParams;
import com.quatefen.dprofiler.database.PersonalizeAdsResults;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.UserAttributes;
import com.quatefen.dprofiler.util.CursorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 広告表示、広告表示予定、広告画像DLに関する処理の統合ジョブ
 *
 */
public class PersonalizeAdsWork extends ImmediateJob {
    /**
     * Chooses both the reader type built by newParams and the handler run by execute; only 33 to
     * 37 get past the constructor.
     */
    private final int workId;
    private final String workName;

    /**
     * @param workId 処理ID
     */
    public PersonalizeAdsWork(int workId) {
        this.workId = workId;
        // Any id outside 33 to 37 throws here, so every later switch on workId sees a known value.
        switch (workId) {
            case 33:
                workName = "dprofiler - ads_dl"; break;
            case 34:
                workName = "dprofiler - ads_sche"; break;
            case 35:
                workName = "dprofiler - ads_req"; break;
            case 36:
                workName = "dprofiler - ads_notif"; break;
            case 37:
                workName = "dprofiler - ads_dsms"; break;
            default: throw new IllegalArgumentException("Unknown work id: "+workId);
        }
    }

    @Override
    protected final JobExecutor.IntentReader newParams() {
        // Each id gets the reader type its handler checks with instanceof: 35 is paired with
        // RequestParams for notifyAds and 36 with NotifyParams for requestAds, so changing either
        // pairing makes that handler return -1.
        switch (workId) {
            case 33:
                return new DownloadParams();
            case 34:
                return new ScheduleParams();
            case 35:
                return new RequestParams();
            case 36:
                return new NotifyParams();
            case 37:
                return new DismissParams();
            default:
                return new RequestParams();
        }
    }

    @Override
    public final int execute(Context context, JobExecutor.IntentReader intent) throws JobExecutor.JobException {
        // Every reader type here extends EmptyParams, so this rejects only readers from elsewhere;
        // each handler checks the exact type again.
        if (!(intent instanceof EmptyParams)) {
            throw new IllegalArgumentException("Unknown parameter passed.");
        }

        try {
            switch (workId) {
                case 33:
                    // The class-wide lock serializes all five handlers across instances, so two
                    // passes cannot both read and rewrite the same rows' status at the same time.
                    synchronized(PersonalizeAdsWork.class) {
                        return downloadAds(context, intent);
                    }
                case 34:
                    synchronized(PersonalizeAdsWork.class) {
                        return scheduleAds(context, intent);
                    }
                case 35:
                    synchronized(PersonalizeAdsWork.class) {
                        return notifyAds(context, intent);
                    }
                case 36:
                    synchronized(PersonalizeAdsWork.class) {
                        return requestAds(context, intent);
                    }
                case 37:
                    synchronized(PersonalizeAdsWork.class) {
                        return dismissAds(context, intent);
                    }
            }
            return 0;
        } catch (Exception e) {
            // Handlers mostly catch their own failures and return -1; whatever still escapes is
            // wrapped for JobExecutor, while the IllegalArgumentException above is thrown before
            // this try and stays unwrapped.
            throw new JobExecutor.JobException(e);
        }
    }

    /**
     * Fetches the image for each received ad whose download is not finished, oldest receive_time
     * first, and marks it DOWNLOADED; returns 0, or -1 on a wrong reader or any exception.
     */
    private static int downloadAds(Context context, JobExecutor.IntentReader intent) {
        if (!(intent instanceof DownloadParams)) {
            new StringBuilder("PersonalizeAdsWork onDownloadPersonalizeAds invalid parameter: ")
                    .append(intent);
            return -1;
        }
        Cursor cursor = null;
        try {
            try {
                // The img_download_status<=DOWNLOADING filter also picks up rows left DOWNLOADING
                // by an earlier pass, so an interrupted download is retried; the comparison relies
                // on the numeric order of ImageDownloadStatus values.
                cursor = PersonalizeAdsParams.queryParams(context,
                        "status=? AND img_download_status<=?",
                        new String[] {
                                Integer.toString(NotificationStatus.RECEIVED.value),
                                Integer.toString(ImageDownloadStatus.DOWNLOADING.value)
                        }, "receive_time");
                if (cursor != null) {
                    // idBuf and values are reused for every row; the second put of
                    // img_download_status replaces the first under the same key.
                    String[] idBuf = new String[1];
                    ContentValues values = new ContentValues();
                    while (cursor.moveToNext()) {
                        // Column 0 is read as the row id and column 8 as the JSON ad data, the
                        // same positions parseCursor uses.
                        long id = cursor.getLong(0);
                        String data = cursor.getString(8);
                        try {
                            Map params = (Map) PersonalizeAdsParams.parseJson(data);
                            File imageFile = PersonalizeAdsParams.getImageFile(context, id);
                            idBuf[0] = Long.toString(id);
                            // An image file already on disk skips the download and goes straight
                            // to DOWNLOADED.
                            if (!imageFile.exists()) {
                                values.put("img_download_status", ImageDownloadStatus.DOWNLOADING.value);
                                int count = PersonalizeAdsParams.updateParams(context, values, "_id=?", idBuf);
                                // If the update touches anything other than exactly one row, for
                                // example because the row is gone, the row is neither downloaded
                                // nor marked DOWNLOADED.
                                if (count == 1) {
                                    // 画像をDLする
                                    PersonalizeAdsParams.downloadImage(context, id, params);
                                } else {
                                    // ステータス更新に失敗した場合はDLをしない
                                    continue;
                                }
                            }
                            // DL完了
                            values.put("img_download_status", ImageDownloadStatus.DOWNLOADED.value);
                            PersonalizeAdsParams.updateParams(context, values, "_id=?", idBuf);
                        } catch (JSONException e) {
                            // 無視
                        }
                    }
                }
            } finally {
                // This finally runs whether the loop finished or threw, and it sends its broadcast
                // before the outer catch turns an exception into -1.
                if (cursor != null) {
                    cursor.close();
                }
                // 失敗時にも登録済みの自動通知設定、次の起動予定を通知する
                final Intent wakeIntent = new Intent(context, DprofilerReceiver.class);
                wakeIntent.setAction("com.quatefen.dprofiler.ACTION_SCHEDULE_PERSONALIZE_AD");
                context.sendBroadcast(wakeIntent);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Marks the next due ads SCHEDULED and arms one alarm: a notify alarm at their time if that
     * time falls within 48 hours of startTime, otherwise a schedule wake-up 24 hours after
     * startTime.
     */
    private int scheduleAds(Context context, JobExecutor.IntentReader intent) {
        if (!(intent instanceof ScheduleParams)) {
            new StringBuilder("PersonalizeAdsWork onSchedulePersonalizeAds invalid parameter: ")
                    .append(intent);
            return -1;
        }
        try {
            long startTime = this.startTime;
            long minTime = updateToScheduled(context, startTime);
            // 172800000 ms is 48 hours and 86400000 ms is 24 hours. With startTime T, a minTime of
            // T+3h arms the notify alarm at T+3h; a minTime of T+50h, or Long.MAX_VALUE when
            // nothing is pending, arms a wake-up at T+24h that broadcasts the schedule action
            // again.
            if (minTime < Long.MAX_VALUE && minTime < startTime + 172800000L) {
                // 通知処理を指定時間に実行するよう登録する
                scheduleNotifyAlarm(context, minTime, false);
            } else {
                // 通知するものが無い、または48時間以内の通知要求が無い場合はアラームを設定する
                scheduleWakeupAlarm(context, startTime + 86400000L);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Finds the earliest pending time among unfinished ads, marks the RECEIVED rows that set that
     * time as SCHEDULED, and returns the time, or Long.MAX_VALUE when no row sets one.
     */
    @SuppressWarnings("unchecked")
    private static long updateToScheduled(Context context, long startTime) {
        Cursor cursor = null;
        try {
            // アラーム時刻が未設定のものを埋める
            int result = PersonalizeAdsParams.fillMissingAlarmTime(context, startTime);
            new StringBuilder("PersonalizeAdsWork updateToScheduled update empty alarm time to ")
                    .append(startTime).append(": ").append(result);

            // 起動時から48時間以内の最大アラーム時刻以前にあるアラームを対象にする
            String where = "status<? AND (alarm_time<=(SELECT max(p.alarm_time) FROM personalize_ads_params p"
                    + " WHERE p.status<? AND p.alarm_time<?))";
            String[] args = new String[] {
                    Integer.toString(NotificationStatus.DISMISSED.value),
                    Integer.toString(NotificationStatus.DISMISSED.value),
                    Long.toString(startTime + 172800000L)
            };
            // Descending alarm_time makes min a running minimum that only falls as the loop
            // advances.
            String order = "alarm_time desc";
            android.support.v4.util.ArrayMap map = new android.support.v4.util.ArrayMap();
            cursor = PersonalizeAdsParams.queryParams(context, where, args, order);
            long min = Long.MAX_VALUE;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int status = cursor.getInt(7);
                boolean update = false;
                long receiveTime = cursor.getLong(5);
                long alarmTime = cursor.isNull(4) ? Long.MAX_VALUE : cursor.getLong(4);
                // A row whose status is still below FIRED can pull min down to its receive_time,
                // not only to its alarm_time.
                if (status < NotificationStatus.FIRED.value && receiveTime < min) {
                    min = receiveTime;
                    update = true;
                }
                if (alarmTime < min) {
                    // アラーム時刻の方が早ければそちらを最小とする
                    min = alarmTime;
                    update = true;
                }
                // Ids are grouped under the value of min at the moment their row lowered it, and
                // only the group under the final min is used. Trace for rows whose receive_time is
                // later than their alarm_time: A at 500 and then B at 300 move min to 500 and then
                // 300, giving {500:[A], 300:[B]}, so only B is scheduled. A third row C also at
                // 300 changes nothing, because 300 < 300 is false, and C is not added.
                if (update && status == NotificationStatus.RECEIVED.value) {
                    // 通知登録対象
                    List<String> idList = (List<String>) map.get(min);
                    if (idList == null) {
                        idList = new ArrayList<String>();
                        map.put(min, idList);
                    }
                    idList.add(String.valueOf(id));
                }
            }

            // map.get autoboxes min to Long to match the keys stored above; at Long.MAX_VALUE
            // nothing was stored and no update runs.
            List<String> idList = (List<String>) map.get(min);
            if (idList != null && idList.size() > 0) {
                // 最小時刻について通知対象のステータス状態にする
                List<String> argsList = new ArrayList<String>();
                where = CursorUtils.buildInClause("_id", idList.toArray(new String[idList.size()]), argsList);
                ContentValues values = new ContentValues();
                values.put("status", NotificationStatus.SCHEDULED.value);
                PersonalizeAdsParams.updateParams(context, values, where, argsList.toArray(new String[argsList.size()]));
                new StringBuilder()
                        .append("PersonalizeAdsWork updateToScheduled update status to \"")
                        .append(NotificationStatus.SCHEDULED.name()).append("\": ")
                        .append(TextUtils.join(", ", argsList));
            }
            return min;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces any pending notify alarm with one at notifyTime, or broadcasts the notify action at
     * once if notifyTime has already passed; forceNotify adds the force_fire extra that
     * NotifyParams reads.
     */
    private static void scheduleNotifyAlarm(Context context, long notifyTime, boolean forceNotify) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, DprofilerReceiver.class);
        // パッケージを指定！
        intent.setPackage(context.getPackageName());
        intent.setAction("com.quatefen.dprofiler.ACTION_NOTIFY_PERSONALIZE_AD");
        if (forceNotify) {
            intent.putExtra("force_fire", true);
        }
        // FLAG_NO_CREATE only looks up an existing PendingIntent. Matching uses the action,
        // component, package and request code 34 but not extras, so a pending alarm is found and
        // cancelled whether or not it carried force_fire.
        PendingIntent current = PendingIntent.getBroadcast(context, 34, intent, PendingIntent.FLAG_NO_CREATE);

        if (current != null) {
            // 古いものはキャンセルする
            am.cancel(current);
            current.cancel();
        }
        // A time that has already passed is sent as a direct broadcast rather than as an alarm, so
        // the notify pass still runs.
        if (notifyTime < System.currentTimeMillis()) {
            context.sendBroadcast(intent);
        } else {
            PendingIntent sched = PendingIntent.getBroadcast(context, 34, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From API 19, set() may deliver late, so setExact is used to fire at the requested
            // time.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP, notifyTime, sched);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, notifyTime, sched);
            }
            String.format("PersonalizeAdsWork scheduleNotifyAlarm set time to %1$tFT%1$tT.%1$tL", notifyTime);
        }
    }

    /**
     * Replaces any pending schedule wake-up with an exact RTC_WAKEUP alarm at wakeupTime. It
     * shares request code 34 with the notify alarm, but the different action keeps the two
     * PendingIntents apart, so arming one does not cancel the other.
     */
    private static void scheduleWakeupAlarm(Context context, long wakeupTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, DprofilerReceiver.class);
        intent.setAction("com.quatefen.dprofiler.ACTION_SCHEDULE_PERSONALIZE_AD");
        PendingIntent current = PendingIntent.getBroadcast(context, 34, intent, PendingIntent.FLAG_NO_CREATE);

        if (current != null) {
            // 古いものはキャンセルする
            am.cancel(current);
            current.cancel();
        }
        PendingIntent watch = PendingIntent.getBroadcast(context, 34, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, wakeupTime, watch);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, wakeupTime, watch);
        }
    }

    /**
     * Triggers a forced notify pass: if startTime is earlier than the current clock, the broadcast
     * goes out at once with force_fire set; otherwise an exact alarm at startTime carries it.
     */
    private int notifyAds(Context context, JobExecutor.IntentReader intent) {
        if (!(intent instanceof RequestParams)) {
            return -1;
        }
        try {
            // 通知処理を強制通知として呼び出す
            scheduleNotifyAlarm(context, startTime, true);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Posts, refreshes or cancels notifications for due ads, may broadcast an ad-received event
     * under rate limits, then schedules again; returns 0, or -1 on a wrong reader or any
     * exception.
     */
    private int requestAds(Context context, JobExecutor.IntentReader intent) {
        if (!(intent instanceof NotifyParams)) {
            return -1;
        }
        boolean forceNotify = ((NotifyParams)intent).forceFire;
        String premium = UserAttributes.getAttributeValue(context, "premium_purchase_status");
        // Only the exact string "true" counts as premium; null or any other value is treated as
        // non-premium.
        boolean premiumUser = Boolean.toString(true).equals(premium);
        try {
            long startTime = this.startTime;
            List<AdParams> adParams = queryScheduledAds(context, premiumUser, startTime);
            AdParams lastAd = null;
            NotificationManagerCompat notify = NotificationManagerCompat.from(context);
            for (AdParams adParam : adParams) {
                // Superseded, expired and dismissed ads are cancelled using the same key and tag
                // they were posted with.
                if (adParam.superseded || adParam.expired || adParam.dismissed) {
                    // 消す
                    cancelNotification(context, adParam.notificationId, adParam.tag);
                } else {
                    // Only ads whose data has a non-empty icon or sound are posted.
                    // isLatestRequest is true for at most one ad, the one parseCursor marked
                    // latest, so at most one posting per pass plays a sound.
                    if (adParam.needsNotification()) {
                        // 新規通知を発行する
                        Notification notification = buildNotification(context, adParam, (adParam.fired && adParam.latest));
                        // notifyId is the hash key of the tag, or of notificationId when there is
                        // no tag, so a newer ad with the same tag replaces the older one in the
                        // same slot.
                        int notifyId = adParam.getKey();
                        if (TextUtils.isEmpty(adParam.tag)) {
                            notify.notify(notifyId, notification);
                        } else {
                            notify.notify(adParam.tag, notifyId, notification);
                        }
                    }
                    // lastAd becomes the first live ad in alarm_time order that was not posted,
                    // that is, one with neither icon nor sound.
                    if (lastAd == null && !adParam.needsNotification()) {
                        lastAd = adParam;
                    }
                }
            }
            if (forceNotify && lastAd != null) {
                long now = this.startTime;
                long restrictInterval = SdkSettings.getAdRequestRestrictInterval(context);
                int restrictCount = SdkSettings.getAdRequestRestrictCount(context);
                boolean intervalRestricted = false;

                // A negative interval turns this limit off. Example: with an interval of 60000 and
                // the last request 30000 ms ago, 30000 < 60000, so the request is restricted.
                if (restrictInterval >= 0 && ((now - SdkSettings.getAdRequestTime(context)) < restrictInterval)) {
                    intervalRestricted = true;
                }
                boolean countRestricted = false;
                if (restrictCount > 0) {
                    // カウント制限は制限回数が設定されている場合にだけ利用
                    int requestCount = SdkSettings.getAdRequestCount(context);
                    SdkSettings.setAdRequestCount(context, requestCount + 1);
                    if ((requestCount - restrictCount) < 0) {
                        countRestricted = true;
                    }
                }
                if (!intervalRestricted && !countRestricted) {
                    // 広告受信をブロードキャストする
                    Bundle adInfo = new Bundle();
                    adInfo.putString("notification_id", lastAd.notificationId);
                    adInfo.putLong("app.request_time", now);

                    // Setting the package limits delivery to this app; the notification id and
                    // request time travel in the ad_params bundle.
                    Intent intent2 = new Intent(DprofilerConsts.DPROFILER_ACTION_AD_RECEIVED);
                    intent2.setPackage(context.getPackageName());
                    intent2.putExtra("ad_params", adInfo);
                    context.sendBroadcast(intent2);
                }
            }
            // 再度スケジューリングをかける
            long minTime = updateToScheduled(context, startTime);
            if (minTime < Long.MAX_VALUE && minTime < startTime + 172800000L) {
                // 通知処理を指定時間に実行するよう登録する
                scheduleNotifyAlarm(context, minTime, false);
            } else {
                // 実行対象が無ければアラームを設定する
                scheduleWakeupAlarm(context, startTime + 86400000L);
            }

            if (premiumUser) {
                // 広告停止の場合にだけ広告発行を通知する。
                final Intent resultIntent = new Intent(context, DprofilerReceiver.class);
                resultIntent.setAction("com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD");
                context.sendBroadcast(resultIntent);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Loads SCHEDULED and FIRED rows whose alarm_time is at or before requestTime and turns them
     * into AdParams through parseCursor; a null cursor gives an empty list.
     */
    private static List<AdParams> queryScheduledAds(Context context, boolean premiumUser, long requestTime) {
        String where = "status IN (?, ?) AND alarm_time<=?";
        String[] args = { Integer.toString(NotificationStatus.SCHEDULED.value), Integer.toString(NotificationStatus.FIRED.value), Long.toString(requestTime) };
        List<AdParams> adParams = new ArrayList<AdParams>();
        Cursor cursor = null;
        try {
            // Ties on alarm_time are broken by _id, so the row order, and with it which ad
            // survives for each tag, is stable.
            String order = TextUtils.join(", ", Arrays.asList(new String[] {"alarm_time", "_id"}));
            cursor = PersonalizeAdsParams.queryParams(context, where, args, order);
            if (cursor != null) {
                adParams = parseCursor(context, premiumUser, requestTime, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return adParams;
    }

    /**
     * Works in two passes. The first builds AdParams, decides each row's next status and marks
     * older ads with the same tag as superseded; the second writes those outcomes to the params
     * and results tables. Rows with an empty notification_id, a NULL status or JSON that fails to
     * parse are skipped and left unchanged.
     */
    @SuppressWarnings("unchecked")
    private static List<AdParams> parseCursor(
            Context context, boolean premiumUser, long requestTime,
            Cursor cursor) {
        Map<String, List<AdParams>> ads = new HashMap<String, List<AdParams>>();
        List<AdParams> adParams = new ArrayList<AdParams>();
        while (cursor.moveToNext()) {
            cursor.getLong(0);
            String notificationId = cursor.isNull(1) ? null : cursor.getString(1);
            String tag = cursor.isNull(2) ? null : cursor.getString(2);
            int status = cursor.isNull(7) ? -1 : cursor.getInt(7);
            boolean hasAlarm = !cursor.isNull(4);
            long alarmTime = hasAlarm ? cursor.getLong(4) : Long.MAX_VALUE;
            if (TextUtils.isEmpty(notificationId)) {
                new RuntimeException();
                continue;
            }
            if (status < 0) {
                new RuntimeException();
                continue;
            }

            // ステータス判定（-1は状態変更なし）
            NotificationStatus current = NotificationStatus.valueOfSelf(status);
            int next = -1;
            // Precedence: an alarm at or before requestTime gives EXPIRED; otherwise a premium
            // user gives DISMISSED; otherwise SCHEDULED becomes FIRED; any other case leaves next
            // at -1 and keeps the status.
            if (hasAlarm && alarmTime <= requestTime) {
                // この時点で時間切れ＝期限切れ
                next = NotificationStatus.EXPIRED.value;
            } else if (premiumUser) {
                // プレミアムユーザの場合通知対象外
                next = NotificationStatus.DISMISSED.value;
            } else if (current == NotificationStatus.SCHEDULED) {
                // ステータスが通知可能状態なら通知状態にする
                next = NotificationStatus.FIRED.value;
            }

            try {
                // HashMap accepts a null tag, so untagged rows share one list, which only collects
                // rows and never supersedes any.
                List<AdParams> categorizedAds = ads.get(tag);
                if (categorizedAds == null) {
                    categorizedAds = new ArrayList<AdParams>();
                    ads.put(tag, categorizedAds);
                }
                AdParams adParam = new AdParams();
                adParam.id = cursor.getLong(0);
                adParam.notificationId = cursor.getString(1);
                adParam.tag = cursor.getString(2);
                if (!cursor.isNull(4)) {
                    adParam.hasAlarmTime = true;
                    adParam.alarmTime = cursor.getLong(4);
                }
                Object parsedData = PersonalizeAdsParams.parseJson(cursor.getString(8));
                if (parsedData instanceof Map) {
                    adParam.data = (Map<String, String>) parsedData;
                }
                adParam.colorCached = false;

                // 状態を記録
                adParam.fired = next == NotificationStatus.FIRED.value;
                adParam.expired = next == NotificationStatus.EXPIRED.value;
                adParam.dismissed = next == NotificationStatus.DISMISSED.value;

                if (TextUtils.isEmpty(tag)) {
                    categorizedAds.add(adParam);
                    adParams.add(adParam);
                } else {
                    // Rows arrive in alarm_time, _id order, so each later row with a tag replaces
                    // the earlier one. Example for tag "x": A (alarm 100) is stored; B (alarm 200)
                    // marks A superseded and takes slot 0; a later C would then mark B. Every row
                    // stays in adParams, so superseded ads are still updated and cancelled.
                    if (categorizedAds.size() == 0) {
                        categorizedAds.add(adParam);
                    } else {
                        // indexOf compares with equals, which AdParams does not override, so it
                        // finds the exact object stored for the tag.
                        int index = adParams.indexOf(categorizedAds.get(0));
                        if (index >= 0) {
                            adParams.get(index).superseded = true;
                        }
                        categorizedAds.set(0, adParam);
                    }
                    adParams.add(adParam);
                }
            } catch (JSONException e) {
                // 無視
            }
        }

        // 通知状態、クリックログ、パラメータDB状態の一貫性を担保するために、
        // すべてのステータス確認が終わってから一覧上で確定した状態に更新する。
        ContentValues paramValues = new ContentValues();
        ContentValues resultValues = new ContentValues();
        AdParams fired = null;
        for (AdParams adParam : adParams) {
            paramValues.clear();
            resultValues.clear();

            // Flags are checked in the order dismissed, expired, superseded, fired, so a row with
            // several flags gets only the first outcome; for example, a fired but superseded ad
            // becomes DISMISSED with result NOTOPEN.
            if (adParam.dismissed) {
                paramValues.put("status", NotificationStatus.DISMISSED.value);
                // 未処理は一律に無視
                // 削除分については無視する
                paramValues.put("dismiss_time", requestTime);
                // Dismissed ads record IGNORE and superseded ones NOTOPEN; expired and fired ads
                // leave the results row untouched.
                resultValues.put("result", OpenResult.IGNORE.value);
                resultValues.put("result_time", requestTime);

            } else if (adParam.expired) {
                paramValues.put("status", NotificationStatus.EXPIRED.value);

            } else if (adParam.superseded) {
                // 未表示で同カテゴリの新しい通知を受け付けている場合は閉じる
                paramValues.put("status", NotificationStatus.DISMISSED.value);
                // 上書き分については未開封とする
                paramValues.put("dismiss_time", requestTime);
                resultValues.put("result", OpenResult.NOTOPEN.value);
                resultValues.put("result_time", requestTime);

            } else if (adParam.fired) {
                paramValues.put("status", NotificationStatus.FIRED.value);
                if (adParam.hasSound()) {
                    // By the end of the loop this holds the last fired ad with a sound, in list
                    // order.
                    fired = adParam;
                }
            }
            // Rows with no flag set, where next is -1 and the ad is not superseded, cause no
            // writes.
            if (paramValues.size() > 0) {
                String id = Long.toString(adParam.id);
                int count = PersonalizeAdsParams.updateParams(context, paramValues, "_id=?", new String[] { id } );
                new StringBuilder()
                        .append("PersonalizeAdsWork loopAllNotifications update personalize ads params[")
                        .append(adParam.id).append("]: ").append(count);
            }
            if (resultValues.size() > 0) {
                String id = Long.toString(adParam.id);
                int count = PersonalizeAdsResults.updateResults(context, resultValues, "personalize_ads_param_id=?", new String[] { id } );
                new StringBuilder()
                        .append("PersonalizeAdsWork loopAllNotifications update personalize ads results[")
                        .append(adParam.id).append("]: ").append(count);
            }
        }
        // latest is set after the loop so that it marks a single ad; requestAds lets only that ad
        // play a sound.
        if (fired != null) {
            fired.latest = true;
        }
        return adParams;
    }

    /**
     * Builds the notification from the ad's JSON data: title, body, the app icon, an optional
     * large icon and accent color, a sound only for the latest request, and tap and delete intents
     * keyed by getKey.
     */
    private static Notification buildNotification(Context context, AdParams adParam, boolean isLatestRequest) {
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        CharSequence title = adParam.getTitle();
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(adParam.data.get("body"));

        // Falls back to the platform default icon when the app info has no icon or cannot be read.
        int icon = android.R.drawable.sym_def_app_icon;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.icon > 0) {
                icon = appInfo.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        builder.setSmallIcon(icon);

        if (adParam.hasIcon()) {
            // The icon value is looked up as a drawable id; an id of 0 or less means no large icon
            // is set.
            int drawableId = PersonalizeAdsParams.getDrawableId(context, adParam.data.get("icon"));
            if (drawableId > 0) {
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), drawableId);
                builder.setLargeIcon(largeIcon);
            }
        }
        if (isLatestRequest && adParam.hasSound()) {
            // The value "default" selects the system notification sound; any other value is looked
            // up as a raw resource and used as an android.resource URI, or skipped if no resource
            // is found.
            if ("default".equals(adParam.getSound())) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defaultSoundUri != null) {
                    builder.setSound(defaultSoundUri);
                }
            } else {
                int soundId = PersonalizeAdsParams.getRawResourceId(context, adParam.getSound());
                if (soundId > 0) {
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId));
                }
            }
        }
        if (adParam.hasColor()) {
            // hasColor has just parsed the same string without error, so this parse cannot throw;
            // the result is then cached in color.
            int color = adParam.colorCached ? adParam.color : (adParam.color = Color.parseColor(adParam.data.get("color")));
            adParam.colorCached = true;
            builder.setColor(color);
        }

        // 押下時のIntent
        Bundle adInfo = new Bundle();
        adInfo.putString("notification_id", adParam.notificationId);

        Intent action = new Intent(DprofilerConsts.DPROFILER_ACTION_AD_RECEIVED);
        action.setPackage(context.getPackageName()); // 自己パッケージに向けて送る
        action.putExtra("ad_params", adInfo);
        // The getKey request code keeps each notification's PendingIntent separate, because extras
        // do not count when matching; with one shared code, FLAG_UPDATE_CURRENT would overwrite
        // one ad's notification_id with another's.
        builder.setContentIntent(PendingIntent.getBroadcast(context, adParam.getKey(), action, PendingIntent.FLAG_UPDATE_CURRENT));
        // 消去時のIntent
        Intent dismiss = new Intent(context, DprofilerReceiver.class);
        // The delete intent carries the extras DismissParams reads; notification_clicked is
        // absent, so DismissParams reads clicked as false.
        dismiss.setAction("com.quatefen.dprofiler.ACTION_DISMISS_PERSONALIZE_AD");
        dismiss.putExtra("_id", adParam.id);
        dismiss.putExtra("notification_id", adParam.notificationId);
        dismiss.putExtra("notification_opened", false);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, adParam.getKey(), dismiss, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= 16) {
            // 0 is the default priority.
            builder.setPriority(0);
        }
        return builder.build();
    }

    /**
     * Marks one ad DISMISSED and writes its open and click result in a single applyBatch call,
     * then cancels its notification and broadcasts the result action; returns 0 on success and -1
     * otherwise.
     */
    private int dismissAds(Context context, JobExecutor.IntentReader intent) {
        if (!(intent instanceof DismissParams)) {
            return -1;
        }
        long startTime = this.startTime;
        DismissParams params = (DismissParams) intent;
        long id = params.id;
        String notificationId = params.notificationId;
        boolean opened = params.opened;
        boolean clicked = params.clicked;
        try {
            ContentResolver resolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            String where = "_id=?";
            String[] args = new String[1];
            // An id of -1, which is the DismissParams default when _id is missing, switches both
            // selections to notification_id.
            if (id >= 0) {
                args[0] = Long.toString(id);
            } else {
                where = "notification_id=?";
                args[0] = notificationId;
            }

            // Notification tag をキャンセルしたいのでクエリを打ってDB参照しておく
            String tag = null;
            Cursor cursor = null;
            try {
                // Only the first matching row's tag is used; a NULL tag stays null, so the
                // notification is cancelled without a tag.
                cursor = PersonalizeAdsParams.queryParams(context, where, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isNull(2)) {
                        tag = cursor.getString(2);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            // ステータスを消去済みにする
            values.put("status", NotificationStatus.DISMISSED.value);
            values.put("dismiss_time", startTime);
            // withExpectedCount(1) makes applyBatch throw OperationApplicationException when the
            // update matches anything other than exactly one row; the catch below then returns -1
            // and skips both the cancel and the broadcast.
            ContentProviderOperation update = PersonalizeAdsParams.newUpdateOperation(context)
                    .withSelection(where, args).withValues(values).withExpectedCount(1).build();
            operations.add(update);

            where = "personalize_ads_param_id=?";
            args = new String[1];
            if (id >= 0) {
                args[0] = Long.toString(id);
            } else {
                where = "notification_id=?";
                args[0] = notificationId;
            }
            values = new ContentValues();
            values.put("result", (opened ? OpenResult.OPEN : OpenResult.NOTOPEN).value);
            values.put("result_time", startTime);
            values.put("click", (clicked ? ClickResult.CLICK : ClickResult.CLOSE).value);
            update = PersonalizeAdsResults.newUpdateOperation(context)
                    .withSelection(where, args).withValues(values).withExpectedCount(1).build();
            operations.add(update);
            try {
                resolver.applyBatch(DprofilerProvider.getAuthority(context), operations);
                // データの更新が終わったら、通知センターの通知を破棄する
                cancelNotification(context, notificationId, tag);

                // The result action is broadcast only after the batch succeeds.
                final Intent intent2 = new Intent(context, DprofilerReceiver.class);
                intent2.setAction("com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD");
                context.sendBroadcast(intent2);
                return 0;
            } catch (RemoteException e) {
                new StringBuilder()
                        .append("PersonalizeAdsWork onDismissPersonalizeAds failed to dismiss update: [").append(id).append("]").append(notificationId)
                        .append(" opened=").append(opened);
            } catch (OperationApplicationException e) {
                new StringBuilder()
                        .append("PersonalizeAdsWork onDismissPersonalizeAds failed to dismiss update: [").append(id).append("]").append(notificationId)
                        .append(" opened=").append(opened);
            }
            return -1;
        } catch (Exception e) {
            new StringBuilder()
                    .append("PersonalizeAdsWork onDismissPersonalizeAds failed to dismiss update: [").append(id).append("]").append(notificationId)
                    .append(" opened=").append(opened);
            return -1;
        }
    }

    /**
     * Cancels using the same id and tag choice that requestAds uses when posting, because Android
     * matches a notification by both; an empty tag means the untagged form.
     */
    private static void cancelNotification(Context context, String notificationId, String tag) {
        NotificationManagerCompat notify = NotificationManagerCompat.from(context);
        if (TextUtils.isEmpty(tag)) {
            notify.cancel(AdParams.computeKey(notificationId, tag));
        } else {
            notify.cancel(tag, AdParams.computeKey(notificationId, tag));
        }
    }

    /**
     * Carries no extras; its type alone selects scheduleAds.
     */
    private static final class ScheduleParams extends EmptyParams {
    }

    /**
     * Records the wall-clock time at which the intent was read.
     */
    private static final class RequestParams extends EmptyParams {
        private long requestTime;
        @Override
        public final void read(Intent intent) {
            super.read(intent);
            requestTime = System.currentTimeMillis();
        }
    }

    /**
     * force_fire is the extra that scheduleNotifyAlarm sets on forced passes; when it is absent
     * the value is false.
     */
    private static final class NotifyParams extends EmptyParams {
        private boolean forceFire;
        @Override
        public final void read(Intent intent) {
            super.read(intent);
            forceFire = intent.getBooleanExtra("force_fire", false);
        }
    }

    /**
     * Defaults when extras are missing: _id is -1, both flags are false and notification_id is
     * null.
     */
    private static final class DismissParams extends EmptyParams {
        private long id;
        private String notificationId;
        private boolean opened;
        private boolean clicked;
        @Override
        public final void read(Intent intent) {
            super.read(intent);
            id = intent.getLongExtra("_id", -1L);
            notificationId = intent.getStringExtra("notification_id");
            opened = intent.getBooleanExtra("notification_opened", false);
            clicked = intent.getBooleanExtra("notification_clicked", false);
        }
    }

    /**
     * Carries no extras; its type alone selects downloadAds.
     */
    private static final class DownloadParams extends EmptyParams {
    }

    /**
     * In-memory view of one params row, plus the outcome flags that parseCursor sets and
     * requestAds reads during one pass.
     */
    @SuppressWarnings("unused")
    private static final class AdParams {
        long id;
        String notificationId;
        String tag;
        boolean hasAlarmTime;
        long alarmTime;
        /**
         * Parsed JSON object from which title, body, icon, sound and color are read.
         */
        Map<String, String> data;
        /**
         * Tells whether color holds a cached value; hasColor fills color without setting this
         * flag.
         */
        boolean colorCached;
        int color;

        // 処理上の状態保持変数
        boolean fired;
        boolean expired;
        boolean superseded;
        /**
         * Set on at most one ad per pass: the last fired ad that has a sound.
         */
        boolean latest;
        public boolean dismissed;

        /**
         * Uses the tag's hashCode when a tag is present, otherwise the notificationId's, so every
         * ad with the same tag shares one notification id; for example, every ad tagged "sale"
         * gets "sale".hashCode().
         */
        static int computeKey(String notificationId, String tag) {
            return (!TextUtils.isEmpty(tag) ? tag : notificationId).hashCode();
        }
        final int getKey() {
            return computeKey(notificationId, tag);
        }
        final CharSequence getTitle() {
            return data.get("title");
        }
        final boolean hasIcon() {
            return data.containsKey("icon") && !TextUtils.isEmpty(data.get("icon"));
        }
        final boolean hasSound() {
            return data.containsKey("sound") && !TextUtils.isEmpty(data.get("sound"));
        }
        final String getSound() {
            return data.get("sound");
        }
        /**
         * True when a color is cached or the color string parses; if Color.parseColor rejects the
         * string the result is false, so buildNotification sets no color.
         */
        final boolean hasColor() {
            if (colorCached) {
                return true;
            }
            if (data.containsKey("color")) {
                String color = data.get("color");
                if (!TextUtils.isEmpty(color)) {
                    try {
                        this.color = Color.parseColor(color);
                        return true;
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            return false;
        }

        /**
         * Ads with neither icon nor sound are not posted; requestAds takes the first such live ad
         * as the candidate for the ad-received broadcast.
         */
        public final boolean needsNotification() {
            return hasIcon() || hasSound();
        }
    }

}
