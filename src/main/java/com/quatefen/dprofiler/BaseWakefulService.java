/*
 * Runs each start request's work on its own background thread, but stops the service only in start
 * order. onStartCommand records the startId as unfinished in an ordered map. It then either starts
 * a thread that calls the subclass's doWork or, when resolveWorkId returns -1, finishes the
 * request at once. Both paths end in requestStopSelf and then release the intent's wakeful wake
 * lock, and a static lock guards the map.
 */
package com.quatefen.dprofiler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.quatefen.dprofiler.alarm.JobExecutor;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

abstract class BaseWakefulService extends Service {
    public BaseWakefulService() {

    }

    /** JobTag */
    private final String jobTag = createTag();
    /** startId */
    private final Map<Integer, Boolean> startIds = Collections.synchronizedMap(new LinkedHashMap<Integer, Boolean>());
    /** lock */
    private static final Object lock = new Object();

    /**
     * tag生成
     * @return
     */
    protected abstract String createTag();

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 仕事プレフィックス取得
     * @return
     */
    protected abstract String getThreadPrefix();

    /**
     * 仕事名取得
     * @param workId
     * @return
     */
    protected abstract String getWorkName(int workId);

    /**
     * 仕事ID解決
     * @param intent
     * @return
     */
    protected abstract int resolveWorkId(Intent intent);

    @Override
    public final int onStartCommand(final Intent intent, int flags, final int startId) {
        final int workId = resolveWorkId(intent);
        synchronized (lock) {
            new StringBuilder().append("enqueueStartId. sid=").append(startId)
                    .append(" , wid=").append(workId);
            // Removing first moves a repeated startId to the end of the order, because put on an
            // existing key keeps its old position.
            if (startIds.containsKey(startId)) {
                startIds.remove(startId);
            }
            startIds.put(startId, false);
        }

        // -1 is the unresolved case; the startId is still closed out and the wake lock released,
        // but no thread starts.
        if (workId != -1) {
            Runnable r = new Runnable() {
                // If the service has been collected, run skips everything, including the stop and
                // the wake-lock release.
                final WeakReference<BaseWakefulService> weakRef = new WeakReference<>(BaseWakefulService.this);
                final String workName = getWorkName(workId);
                public void run() {
                    BaseWakefulService service = weakRef.get();
                    if (service != null) {
                        try {
                            new StringBuilder().append("Start background job. work=").append(workName);
                            service.doWork(workId, intent);
                            new StringBuilder().append("End background job. work=").append(workName);
                        } catch (Throwable t) {
                            // 失敗でも何もしない
                            String.format("Occurrence uncaughtException. [tid=%d, tnm=%s]",
                                    Thread.currentThread().getId(),
                                    Thread.currentThread().getName());
                        } finally {
                            // Runs whether doWork returns or throws, so the startId is marked
                            // finished and the wake lock is released.
                            service.requestStopSelf(startId);
                            if (intent != null) {
                                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(r, getThreadPrefix() + ":" + getWorkName(workId));
            // Priority 3 is below Thread.NORM_PRIORITY, so this work runs at a lower priority than
            // default threads.
            thread.setPriority(3);
            thread.start();
        } else {
            new StringBuilder().append("Unknown background job. intent=").append(intent);
            requestStopSelf(startId);
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }

        return 0;
    }

    /**
     * 仕事
     * @param workId
     * @param intent
     * @throws JobExecutor.JobException
     * @throws JobExecutor.RetryableException
     * @throws InterruptedException
     */
    protected abstract void doWork(int workId, Intent intent) throws JobExecutor.JobException,
            JobExecutor.RetryableException, InterruptedException;

    /**
     * 終了リクエスト
     * @param startId
     */
    public void requestStopSelf(int startId) {
        synchronized (lock) {
            // A startId that is unknown or already stopped has no effect.
            if (!startIds.containsKey(startId)) {
                return;
            }
            startIds.put(startId, true);

            boolean pending = false;
            Set<Integer> finished = new HashSet<>();
            for (Map.Entry<Integer, Boolean> entry : startIds.entrySet()) {
                int sid = entry.getKey();
                boolean value = entry.getValue();
                // pending becomes true at the first unfinished id and stays true, so only finished
                // ids before it are stopped. Example: ids 1, 2, 3 are recorded and 2 is done;
                // finishing 1 stops 1 and 2 and leaves 3.
                pending |= !value;
                if (value) {
                    if (!pending) {
                        new StringBuilder().append("stopSelf. sid=").append(sid);
                        finished.add(sid);
                        stopSelf(sid);
                    } else {
                        new StringBuilder().append("pendingStopSelf. sid=").append(sid);
                    }
                }
            }

            // Ids are removed after the loop, because changing the map while iterating its
            // entrySet would throw.
            for (Integer sid : finished) {
                startIds.remove(sid);
            }
        }
    }

}
