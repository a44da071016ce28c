/*
 * Reports personalized ad results to the server and prunes old local ad data, as a job that runs
 * daily and can be retried. schedule, restore and cancel manage alarms and saved run times under
 * two ids: 38 for the daily run and 42 for retries. execute calls onResultPersonalizeAds and, on
 * success, cancel. On failure it wraps the error in a RetryableException that carries the retry
 * count read from the intent. onResultPersonalizeAds marks expired ads as not opened, posts unsent
 * open/click results and then link-access history, and marks each posted row as sent only after
 * the post succeeds. It then deletes ads, their images and access results whose sent time is more
 * than 14 days old.
 */
package com.quatefen.dprofiler.work;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.quatefen.dprofiler.alarm.DelayedAlarm;
import com.quatefen.dprofiler.alarm.JobExecutor;
import com.quatefen.dprofiler.alarm.RetryJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.AdsResultsAccess;
import com.quatefen.dprofiler.database.Columns.NotificationColumns.NotificationStatus;
import com.quatefen.dprofiler.database.Columns.AdsParamResultColumns.ClickResult;
import com.quatefen.dprofiler.database.Columns.AdsParamResultColumns.OpenResult;
import com.quatefen.dprofiler.database.DprofilerProvider;
import com.quatefen.dprofiler.database.PersonalizeAdsParams;
import com.quatefen.dprofiler.database.PersonalizeAdsResults;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.WorkControl;
import com.quatefen.dprofiler.http.ServerSdkClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * パーソナライズ広告結果送信処理
 *
 */
public final class PersonalizeAdsWork2 extends RetryJob implements DelayedAlarm, SchedulableJob {

    /**
     * コンストラクタ
     */
    public PersonalizeAdsWork2() {
        // Delegates with retry=false, giving the regular daily instance whose schedule computes
        // the next daily run time.
        this(false);
    }

    /**
     * コンストラクタ
     */
    public PersonalizeAdsWork2(boolean retry) {
        // The retry flag is kept by RetryJob and decides whether schedule does anything.
        super(retry);
    }

    /* (非 Javadoc)
     * @see com.quatefen.dprofiler.alarm.SchedulableJob#schedule(android.content.Context)
     */
    @Override
    public void schedule(Context context) {
        // リトライ時は次回起動時刻の計算をスキップ
        if (retry) {
            // A retry instance computes no daily time; its single alarm is set by scheduleRetry
            // under id 42.
            return;
        }

        // 次回開始時刻
        long nextTime = computeNextTime(context, startTime, 86400000L/* 1日 */);
        // The next run is computed from this run's startTime with a 24-hour interval of 86,400,000
        // ms. The same time is then saved so that restore can re-arm the alarm.
        setAlarm(context, 38, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD", nextTime);

        // WORK TABLE に次回タイミングを保存
        WorkControl.saveNextWorkTime(context, 38, nextTime);
    }

    /* (non-Javadoc)
     * @see com.quatefen.dprofiler.alarm.SchedulableJob#restore(android.content.Context)
     */
    @Override
    public void restore(Context context) {
        // Re-arms the daily alarm, for example after the alarms have been lost, using the saved
        // time when it is still in the future.
        long current = System.currentTimeMillis();
        boolean recovery = true;

        // WORK TABLE の次回タイミングがあればそれを使用
        WorkControl control = WorkControl.findByWorkId(context, 38);
        // A saved time equal to or later than now is reused as is. A missing row, a null time or a
        // past time all fall through to recovery.
        if (control != null && control.nextWorkTime != null && control.nextWorkTime >= current) {
            recovery = false;
            setAlarm(context, 38, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD", control.nextWorkTime);
        }

        if (recovery) {
            // Recovery runs the job immediately and saves now as the next time. A saved time one
            // hour in the past therefore gives an alarm at the current time.
            setAlarm(context, 38, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD", current);
            WorkControl.saveNextWorkTime(context, 38, current);
        }

    }

    /* (non-Javadoc)
     * @see com.quatefen.dprofiler.alarm.SchedulableJob#cancel(android.content.Context)
     */
    @Override
    public void cancel(Context context) {
        // Clears both the daily alarm (38) and the retry alarm (42), along with their saved run
        // times. execute calls this after every successful run.
        cancelAlarm(context, 38, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD");
        cancelAlarm(context, 42, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD_RETRY");
        WorkControl.deleteByWorkId(context, 38);
        WorkControl.deleteByWorkId(context, 42);
    }

    /* (非 Javadoc)
     * @see com.quatefen.dprofiler.alarm.DelayedAlarm#scheduleRetry(android.content.Context, int)
     */
    @Override
    public void scheduleRetry(Context context, int retryCount) {
        // Retries are capped: a count of 0, 1 or 2 schedules another attempt with the count plus
        // one, while 3 or more returns without setting an alarm.
        if (retryCount >= 3/* 3回 */) {
            return;
        }
        // The incremented count travels in the alarm's extras under "retry_count".
        Bundle bundle = new Bundle();
        bundle.putInt("retry_count", retryCount + 1);

        // 次回開始時刻
        long nextTime = startTime + 10 * 60 * 1000L/* 10分後 */;
        setAlarm(context, 42, "com.quatefen.dprofiler.ACTION_RESULT_PERSONALIZE_AD_RETRY", bundle, nextTime);
    }

    /* (非 Javadoc)
     * @see com.quatefen.dprofiler.alarm.JobExecutor.AbstractJob#newParams()
     */
    @Override
    protected JobExecutor.IntentReader newParams() {
        // Supplies the reader that execute requires. Any other IntentReader type is rejected
        // there.
        return new PersonalizeWorkParams();
    }

    /* (非 Javadoc)
     * @see com.quatefen.dprofiler.alarm.JobExecutor.AbstractJob#execute(android.content.Context, com.quatefen.dprofiler.alarm.JobExecutor.IntentReader)
     */
    @Override
    public int execute(Context context, JobExecutor.IntentReader parameters) throws JobExecutor.RetryableException {
        // This check sits outside the try, so a wrong parameter type fails outright instead of
        // becoming a retryable error.
        if (!(parameters instanceof PersonalizeWorkParams)) {
            throw new IllegalArgumentException("Unknown parameter passed.");
        }
        try {
            // If sending or cleanup throws, cancel is skipped, so the alarms and saved times stay
            // in place.
            onResultPersonalizeAds(context);
            cancel(context);
        } catch (Throwable t) {
            // Every Throwable, including Errors, is converted. The wrapper carries the retryCount
            // that PersonalizeWorkParams inherits from RetryParams.
            JobExecutor.RetryableException retryableException = new JobExecutor.RetryableException(t);
            retryableException.retryCount = ((PersonalizeWorkParams) parameters).retryCount;
            throw retryableException;
        }

        return 0;
    }

    /**
     * パーソナライズ広告結果送信を送信する
     * @param context
     */
    private static void onResultPersonalizeAds(Context context) throws Exception {
        // ローカルに保持しているパーソナライズ広告情報のステータスを編集
        Cursor cursor = null;
        try {
            long executionTime = System.currentTimeMillis();
            // Picks ads whose status value is at least DISMISSED and that have a result row still
            // NEUTRAL or without a result_time. This relies on NotificationStatus values being
            // ordered numerically.
            String selection = "status>=? AND _id IN (SELECT personalize_ads_param_id FROM personalize_ads_results WHERE (result=? OR result_time IS NULL))";
            String[] params = new String[]{
                    String.valueOf(NotificationStatus.DISMISSED.value),
                    String.valueOf(OpenResult.NEUTRAL.value),
            };
            cursor = PersonalizeAdsParams.queryParams(context, selection, params, null);
            if (cursor != null) {
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    // Columns are read by position (0 is the id, 7 is the status), so they depend
                    // on the projection used by PersonalizeAdsParams.queryParams.
                    long paramId = cursor.getLong(0);
                    int status = cursor.getInt(7);
                    String[] whereArgs = new String[] { Long.toString(paramId) };

                    // Only EXPIRED ads change; other matching statuses are left as they are. The
                    // shared ContentValues is cleared before each use.
                    switch (NotificationStatus.valueOfSelf(status)) {
                        case EXPIRED:
                            values.clear();
                            values.put("result", OpenResult.NOTOPEN.value);
                            values.put("result_time", executionTime);
                            // Updates every result row of that ad to NOTOPEN, all stamped with the
                            // same executionTime.
                            PersonalizeAdsResults.updateResults(context, values, "personalize_ads_param_id=?", whereArgs);
                            break;
                        default:
                            break;
                    }
                }
            }
        } finally {
            // The cursor is closed even when an update throws. The exception still reaches execute
            // and triggers a retry.
            if (cursor != null) { cursor.close(); cursor = null; }
        }

        // 未送信のパーソナライズ広告結果情報を送信する
        String quatefenId = SdkSettings.getUserId(context);
        // A single sendTime stamps every row sent in this run and is also the base for the 14-day
        // cleanup cutoff.
        long sendTime = System.currentTimeMillis();
        if (Log.isLoggable("dprofiler - w_res", Log.DEBUG)) {
            new StringBuilder("PersonalizeAdsWork onResultPersonalizeAds start of send personalize ad result: ")
                    .append(DateFormat.format("yyyy-MM-dd'T'kk:mm:ss", sendTime));
        }

        Cursor openResultsCursor = null;
        try {
            // Unsent results that are no longer NEUTRAL, ordered by result_time and then _id, so
            // the posted order is stable.
            String selection = "result !=? AND send_time IS NULL";
            String[] params = new String[] { String.valueOf(OpenResult.NEUTRAL.value) };
            String sortOrder = TextUtils.join(", ", Arrays.asList("result_time", "_id"));
            openResultsCursor = PersonalizeAdsResults.queryResults(context, selection, params, sortOrder);
            if (openResultsCursor != null) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                JSONArray notificationResults = new JSONArray();
                while (openResultsCursor.moveToNext()) {
                    long id = openResultsCursor.getLong(0);
                    String notificationId = openResultsCursor.getString(2);
                    int openResult = openResultsCursor.getInt(3);
                    long openTime = openResultsCursor.getLong(4);
                    int clickResult = openResultsCursor.getInt(6);

                    if (Log.isLoggable("dprofiler - w_res", Log.DEBUG)) {
                        new StringBuilder("PersonalizeAdsWork onResultPersonalizeAds >> sending personalize ad result: ")
                                .append(id).append(":").append(notificationId).append(":")
                                .append(OpenResult.valueOfSelf(openResult).name()).append(":")
                                .append(DateFormat.format("yyyy-MM-dd'T'kk:mm:ss", openTime)).append(":")
                                .append(ClickResult.valueOfSelf(clickResult).name());
                    }

                    // open and click are true only for the exact OPEN and CLICK values. Any other
                    // value is sent as false.
                    boolean open = openResult == OpenResult.OPEN.value;
                    boolean click = clickResult == ClickResult.CLICK.value;

                    // 送信パラメタ
                    JSONObject result = new JSONObject();
                    result.put("notification_id", notificationId);
                    result.put("user", quatefenId);
                    result.put("open", open);
                    result.put("open_at", openTime);
                    result.put("click", click);
                    notificationResults.put(result);

                    // 送信済みの更新
                    ContentValues values = new ContentValues();
                    values.put("send_time", sendTime);
                    // withExpectedCount(1) makes applyBatch throw if the update does not touch
                    // exactly one row.
                    ContentProviderOperation operation = PersonalizeAdsResults.newUpdateOperation(context)
                            .withSelection("_id=?", new String[] {Long.toString(id)})
                            .withValues(values)
                            .withExpectedCount(1)
                            .build();
                    operations.add(operation);
                }
                // The server post comes before marking rows as sent. If the post throws, nothing
                // is marked and the error propagates to a retry. If the batch fails after a
                // successful post, the rows stay unsent and are posted again on a later run.
                if (notificationResults.length() > 0) {
                    // サーバーへ通知送信
                    postNotifyResults(context, notificationResults);
                    // 送信済みの永続化
                    context.getContentResolver().applyBatch(DprofilerProvider.getAuthority(context), operations);
                }
            }
        } finally {
            if (openResultsCursor != null) { openResultsCursor.close(); openResultsCursor = null; }
        }

        // 未送信のリンク先到達履歴を送信する
        Cursor accessResultsCursor = AdsResultsAccess.queryNotSent(context);
        try {
            if (accessResultsCursor != null) {
                JSONArray notificationResults = new JSONArray();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                while (accessResultsCursor.moveToNext()) {
                    // 先頭列は読み飛ばす
                    int col = 1;
                    String notificationId = accessResultsCursor.getString(col++);
                    // NULL columns default to 0 for the flags and -1 for the times. A negative
                    // time means the matching *_at key is omitted. For example, a NULL open with
                    // click 1 at 5000 gives open false, no open_at, click true and click_at 5000.
                    int open = accessResultsCursor.isNull(col) ? 0 : accessResultsCursor.getInt(col);
                    col++;
                    long openTime = accessResultsCursor.isNull(col) ? -1L : accessResultsCursor.getLong(col);
                    col++;
                    int click = accessResultsCursor.isNull(col) ? 0 : accessResultsCursor.getInt(col);
                    col++;
                    long clickTime = accessResultsCursor.isNull(col) ? -1L : accessResultsCursor.getLong(col);
                    col++;

                    // 送信パラメタ
                    JSONObject result = new JSONObject();
                    result.put("notification_id", notificationId);
                    result.put("user", quatefenId);
                    result.put("open", (open != 0));
                    if (openTime >= 0L) result.put("open_at", openTime);
                    result.put("click", (click != 0));
                    if (clickTime >= 0L) result.put("click_at", clickTime);
                    notificationResults.put(result);

                    // 送信済みの更新
                    ContentValues values = new ContentValues();
                    values.put("send", 1);
                    values.put("send_time", sendTime);
                    // Rows are matched by notification_id with an expected count of 1. Zero or
                    // several matching rows make the batch throw, which lands in the catch below.
                    ContentProviderOperation operation = AdsResultsAccess.newUpdate(context)
                            .withValues(values)
                            .withSelection("notification_id=?", new String[]{ notificationId })
                            .withExpectedCount(1)
                            .build();
                    operations.add(operation);
                }
                if (notificationResults.length() > 0) {
                    // Unlike the open-results block, failures here are caught. The run goes on to
                    // cleanup, and the rows stay unsent for a later run.
                    try {
                        // サーバーへ通知送信
                        postNotifyResults(context, notificationResults);
                        // 送信済みの永続化
                        context.getContentResolver().applyBatch(DprofilerProvider.getAuthority(context), operations);
                    } catch (JSONException je) {
                        Log.isLoggable("dprofiler - w_res", Log.WARN);
                    } catch (IOException ie) {
                        Log.isLoggable("dprofiler - w_res", Log.WARN);
                    } catch (Exception e) {
                        Log.isLoggable("dprofiler - w_res", Log.WARN);
                    }
                }
            }
        } finally {
            if (accessResultsCursor != null) { accessResultsCursor.close(); accessResultsCursor = null; }
        }

        // 14日以上前で送信済みの広告情報を削除
        {
            // The cutoff is 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms before sendTime.
            long t14days = sendTime - 14 * 24 * 60 * 60 * 1000L;
            // Selects ads that have any result row sent before the cutoff, oldest dismiss_time
            // first.
            String selection = "_id IN (SELECT personalize_ads_param_id FROM personalize_ads_results WHERE send_time<?)";
            String[] params = new String[] { String.valueOf(t14days) };
            String sortOrder = "dismiss_time";
            cursor = null;
            try {
                cursor = PersonalizeAdsParams.queryParams(context, selection, params, sortOrder);
                if (cursor != null) {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String[] whereArgs = new String[] { Long.toString(id) };
                        // Column 8 holds the ad's JSON. An ad whose JSON fails to parse is skipped
                        // and kept.
                        String json = cursor.getString(8);

                        try {
                            PersonalizeAdsParams.parseJson(json);
                        } catch (JSONException je) {
                            // JSONパース失敗
                            // 削除スキップ
                            continue;
                        }

                        // 画像ファイルを削除
                        File imageFile = PersonalizeAdsParams.getImageFile(context, id);
                        // The image is removed before the database row is deleted. A missing file
                        // does not block deletion, but a failed delete keeps the row so that it is
                        // retried on a later run.
                        if (imageFile.exists()) {
                            if (!imageFile.delete()) {
                                // 画像ファイルの削除失敗
                                continue;
                            }
                        }

                        // ローカルデータベースのレコードを削除
                        ContentProviderOperation operation = PersonalizeAdsParams.newDeleteOperation(context)
                                .withSelection("_id=?", whereArgs)
                                .withExpectedCount(1).build();
                        operations.add(operation);
                    }
                    // The batch runs even when no deletions were collected. Its failures are
                    // caught, so they do not cause a job retry.
                    try {
                        context.getContentResolver().applyBatch(DprofilerProvider.getAuthority(context), operations);
                    } catch (Exception e) {
                        Log.isLoggable("dprofiler - w_res", Log.ERROR);
                    }
                }
            } finally {
                if (cursor != null) { cursor.close(); cursor = null; }
            }
        }

        // ローカルデータベースから14日以上前の広告結果を削除
        AdsResultsAccess.deleteSentBefore(context, System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000L);

        Log.isLoggable("dprofiler - w_res", Log.DEBUG);
    }

    /**
     * Wraps the results under "notification_results" and posts them with a client built each time
     * from the URL and timeouts in SdkSettings. IOException and JSONException propagate to the
     * caller.
     */
    private static void postNotifyResults(Context context, JSONArray notificationResults) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("notification_results", notificationResults);
        ServerSdkClient client = new ServerSdkClient(context,
                SdkSettings.getServerSdkUrl(context),
                SdkSettings.getServerSdkConnectTimeout(context),
                SdkSettings.getServerSdkReadTimeout(context));
        client.postNotifyResult(json);
    }

    /**
     * Gives execute a type to check against. It holds no fields of its own and relies on the
     * retryCount inherited from RetryParams.
     */
    private static final class PersonalizeWorkParams extends RetryParams {
    }
}
