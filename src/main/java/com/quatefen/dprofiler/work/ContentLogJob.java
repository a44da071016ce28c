package com.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.LocationRequest;
import com.quatefen.dprofiler.Dprofiler;
import com.quatefen.dprofiler.alarm.DelayedAlarm;
import com.quatefen.dprofiler.alarm.ImmediateJob;
import com.quatefen.dprofiler.alarm.SchedulableJob;
import com.quatefen.dprofiler.database.CellLogsAccess;
import com.quatefen.dprofiler.database.SdkSettings;
import com.quatefen.dprofiler.database.WorkControl;
import com.quatefen.dprofiler.location.GooglePlayLocator;
import com.quatefen.dprofiler.location.cell.CellId;
import com.quatefen.dprofiler.location.cell.CellInfoScanner;
import com.quatefen.dprofiler.location.cell.CellSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.quatefen.dprofiler.location.GoogleApiException;

/**
 * 位置ポーリングジョブ.
 * <p>
 * 在圏のセルを調べ、滞在中(セルが前回と同じ)やSIM無しのときは設定の周期ごとに、
 * それ以外は毎回測位して位置ログとセルログに記録します。
 * </p>
 */
public final class ContentLogJob extends ImmediateJob implements DelayedAlarm, SchedulableJob {

    /** 測位しなかった */
    public static final int RESULT_SKIPPED = 1;

    @Override
    protected IntentReader newParams() {
        return new EmptyParams();
    }

    @Override
    public int execute(Context context, IntentReader jobParam) throws JobException {
        long now = System.currentTimeMillis();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellSource source = new CellInfoScanner();
        Set<CellId> cells = new HashSet<CellId>();
        boolean simReady = telephonyManager != null && source.isSimReady(telephonyManager);
        if (simReady) {
            try {
                cells.addAll(source.getCells(context, telephonyManager));
            } catch (SecurityException e) {
                // no permission to read cells
            }
        }

        long lastStayTime = now;
        boolean position;
        if (!simReady) {
            int count = SdkSettings.getLocationNoSimCount(context) + 1;
            position = count >= SdkSettings.getLocationNoSimPositioningCycle(context);
            SdkSettings.setLocationNoSimCount(context, position ? 0 : count);
        } else {
            Set<CellId> lastCells = new HashSet<CellId>();
            List<CellLogsAccess> stays = CellLogsAccess.queryLastStay(context);
            for (CellLogsAccess stay : stays) {
                if (stay.cell != null) {
                    lastCells.add(stay.cell);
                }
                if (stay.lastStayTime != null) {
                    lastStayTime = Math.min(lastStayTime, stay.lastStayTime);
                }
            }
            boolean staying = !cells.isEmpty() && cells.equals(lastCells);
            if (staying) {
                int count = SdkSettings.getLocationStayCount(context) + 1;
                position = count >= SdkSettings.getLocationStayPositioningCycle(context);
                SdkSettings.setLocationStayCount(context, position ? 0 : count);
            } else {
                lastStayTime = now;
                position = true;
                SdkSettings.setLocationStayCount(context, 0);
            }
        }
        if (!position) {
            return RESULT_SKIPPED;
        }

        boolean high = SdkSettings.isGpsHighAccuracy(context);
        Location location;
        try {
            location = GooglePlayLocator.getLocation(context, high
                    ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } catch (GoogleApiException e) {
            throw new JobException(e);
        }
        if (location == null) {
            return RESULT_SKIPPED;
        }
        SdkSettings.insertLocation(context, location, now);
        if (!cells.isEmpty()) {
            CellLogsAccess.upsertCells(context, cells, high, location, lastStayTime, now);
        }
        // 位置の変化をアプリに知らせる
        Intent changed = new Intent(Dprofiler.DPROFILER_ACTION_LOCATION_CHANGED);
        changed.setPackage(context.getPackageName());
        changed.putExtra("location", location);
        context.sendBroadcast(changed);
        return 0;
    }

    @Override
    public void schedule(Context context) {
        long nextTime = computeNextTime(context, this.startTime, SdkSettings.getLocationPollingInterval(context));
        setAlarm(context, 31, "com.quatefen.dprofiler.ACTION_LOCATION_POLLING", nextTime);
        WorkControl.saveNextWorkTime(context, 31, nextTime);
    }

    @Override
    public void restore(Context context) {
        long now = System.currentTimeMillis();
        WorkControl param = WorkControl.findByWorkId(context, 31);
        if (param == null || param.nextWorkTime == null || param.nextWorkTime < now) {
            setAlarm(context, 31, "com.quatefen.dprofiler.ACTION_LOCATION_POLLING", now);
            WorkControl.saveNextWorkTime(context, 31, now);
        } else {
            setAlarm(context, 31, "com.quatefen.dprofiler.ACTION_LOCATION_POLLING", param.nextWorkTime);
        }
    }

    @Override
    public void cancel(Context context) {
        cancelAlarm(context, 31, "com.quatefen.dprofiler.ACTION_LOCATION_POLLING");
        WorkControl.deleteByWorkId(context, 31);
    }
}
