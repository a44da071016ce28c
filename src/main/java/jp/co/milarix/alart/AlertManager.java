/*
 * Stores an alarm Intent's action, component, data extras, recurrence rule and trigger day and
 * minute as a t_alart row. It then schedules the earliest pending row with the system
 * AlarmManager. scheduleNextAlarm selects rows whose end day and stored trigger time have not
 * passed, reads only the first row by start day and minute, and expands its rule from that start
 * through RecurUtil. It rebuilds the broadcast Intent from the row and sets a wake-up alarm for
 * the occurrences up to the row's end. The database table is the only shared state, and the
 * query's column order fixes the indices that the private overload reads.
 */
package jp.co.milarix.alart;

import static jp.co.milarix.alart.AlertColumns.*;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.milarix.recurrence.PrimitiveDateIterator;
import jp.co.milarix.recurrence.RecurUtil;

/**
 * アラート機能
 *
 */
public final class AlertManager {
    /**
     * Extra keys read by registerAlert from the caller's Intent and put back by newArarmIntent on
     * the rebuilt one. Their values match the DATA column names.
     */
    private static final String EXTRA_DATA1 = "data1";
    private static final String EXTRA_DATA2 = "data2";
    private static final String EXTRA_DATA3 = "data3";
    private static final String EXTRA_DATA4 = "data4";
    private static final String EXTRA_DATA5 = "data5";
    /**
     * Key under which every rebuilt alarm Intent carries its row ID as a long.
     */
    private static final String EXTRA_ALERT_ID = "alertId";
    
    /**
     * Static-only holder; the constructor is private so it is never instantiated.
     */
    private AlertManager() {
    }
    
    /**
     * アラームの予約
     * @param context
     * @param db
     * @param broadcast アラームで飛ばすIntent(actionは必須)
     * @param triggerTime アラームの時刻(ミリ秒) 
     * @param rrule 繰り返しルール 
     * @return 保存した行のID
     */
    public static long registerAlert(Context context, SQLiteDatabase db,
            Intent broadcast, long triggerTime, String rrule) {
        // The action is mandatory because newArarmIntent rebuilds the alarm from the stored action
        // and throws when it is empty.
        String action = broadcast.getAction();
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("Alert action required");
        }
        ContentValues values = new ContentValues();
        values.put(ACTION.name, action);
        // An explicit component is kept only when both package and class are non-empty; otherwise
        // the alarm is rebuilt as an action-only Intent.
        ComponentName cn = broadcast.getComponent();
        String pkg = cn != null ? cn.getPackageName() : null;
        String cls = cn != null ? cn.getClassName() : null;
        
        if (!TextUtils.isEmpty(pkg)
                && !TextUtils.isEmpty(cls)) {
            values.put(PACKAGE.name, pkg);
            values.put(CLASS.name, cls);
        }
        
        if (!TextUtils.isEmpty(rrule)) {
            values.put(RRULE.name, rrule);
        }
        
        // A missing extras bundle is replaced by an empty one, so the containsKey checks below
        // simply fail instead of dereferencing null.
        Bundle extras = broadcast.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        if (extras.containsKey(EXTRA_DATA1)) {
            values.put(DATA1.name, broadcast.getStringExtra(EXTRA_DATA1));
        }
        if (extras.containsKey(EXTRA_DATA2)) {
            values.put(DATA2.name, broadcast.getStringExtra(EXTRA_DATA2));
        }
        if (extras.containsKey(EXTRA_DATA3)) {
            values.put(DATA3.name, broadcast.getStringExtra(EXTRA_DATA3));
        }
        if (extras.containsKey(EXTRA_DATA4)) {
            values.put(DATA4.name, broadcast.getStringExtra(EXTRA_DATA4));
        }
        if (extras.containsKey(EXTRA_DATA5)) {
            values.put(DATA5.name, broadcast.getStringExtra(EXTRA_DATA5));
        }
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(triggerTime);
        // Minute of the local day, e.g. a trigger at 07:30 gives 7 * 60 + 30 = 450.
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE); 
        values.put(MINUTES.name, minutes);
        Time time = new Time();
        time.set(triggerTime);
        long gmtoff = time.gmtoff;
        // START_DAY holds the Julian day number of the trigger time, using the local offset at
        // that time.
        int startDay = Time.getJulianDay(triggerTime, gmtoff);
        values.put(START_DAY.name, startDay);
        
        // Without a rule the window is zero days wide, so later only an occurrence exactly at the
        // start qualifies. A rule leaves END_DAY null, which widens the window to one day.
        if (TextUtils.isEmpty(rrule)) {
            values.put(END_DAY.name, startDay);
        }
        
        // 保存
        long id = db.insert(TABLE_NAME, null, values);
        
        // SQLiteDatabase.insert returns -1 on failure, so scheduling runs only after a row was
        // actually saved.
        if (id >= 0) {
            scheduleNextAlarm(context, db);
        }
        
        return id;
    }
    /**
     * 次にすべきアラーム登録を行う。
     * @param context
     * @param db
     */
    public static void scheduleNextAlarm(Context context, SQLiteDatabase db) {

        // This order fixes the indices read by the private scheduleNextAlarm: 0 _ID, 1 ACTION, 2
        // and 3 package and class, 4 to 8 DATA1 to DATA5, 9 RRULE, 10 MINUTES, 11 START_DAY,
        // 12 END_DAY.
        String[] projection = { 
                _ID.name,
                ACTION.name,
                PACKAGE.name,
                CLASS.name,
                DATA1.name,
                DATA2.name,
                DATA3.name,
                DATA4.name,
                DATA5.name,
                RRULE.name,
                MINUTES.name,
                START_DAY.name,
                END_DAY.name
        };
        
        
        long currentTime = System.currentTimeMillis();
        Time time = new Time();
        time.set(currentTime);
        long gmtoff = time.gmtoff;
        // Today's Julian day, computed with the current local offset so it is comparable to the
        // stored START_DAY and END_DAY values.
        int today = Time.getJulianDay(currentTime, gmtoff);
        // Keeps rows with no end day or one on or after today, whose stored trigger time is
        // unset or still ahead.
        String selection = "(" + END_DAY.name + " IS NULL OR "
                + END_DAY.name + ">=" + today + ") AND "
                + "(" + TRIGGER_TIME.name + " IS NULL OR "
                + TRIGGER_TIME.name + ">" + currentTime + ")";
        String orderBy = START_DAY + " ASC," + MINUTES + " ASC";

        // The limit "1" means only the first row in orderBy's order, the earliest start day and
        // minute, is read.
        Cursor c = db.query(TABLE_NAME, projection, selection, null, null, null, orderBy, "1");
        try {
            // When no row qualifies, scheduling is handed to scheduleNextCheck instead.
            if (c.moveToNext()) {
                scheduleNextAlarm(context, db, c);
            } else {
                scheduleNextCheck(context, db);
            }
        } finally {
            // Closing in finally releases the cursor even if scheduling throws.
            c.close();
        }
        
    }
    
    private static void scheduleNextCheck(Context context,
            SQLiteDatabase db) {
    }
    
    /**
     * Schedules the single row the cursor points at, reading columns by the fixed projection
     * indices of the public overload.
     */
    private static void scheduleNextAlarm(Context context, SQLiteDatabase db, Cursor c) {
        Time time = new Time();
        // Starts at local midnight of the stored Julian day, then adds the stored minute of day;
        // normalize later folds the overflow, so 450 minutes becomes 07:30.
        time.setJulianDay(c.getInt(11));
        time.minute += c.getInt(10);
        
        int startDay = c.getInt(11);
        // A null END_DAY gives a one-day window, starting at the row's first occurrence.
        int endDay = startDay + 1;
        if (!c.isNull(12)) {
            endDay = c.getInt(12);
        }
        long begin = time.normalize(false);
        // The 24L keeps the product in long arithmetic. For example, endDay - startDay = 2 gives
        // end = begin + 172,800,000 ms.
        long end = begin + (endDay - startDay) * 24L * 60 * 60 * 1000; 
        
        String rdata = RecurUtil.makeRdata(
                c.getString(9),
                (String) null,
                null,
                (String) null
                );
        try {
            TimeZone tz = TimeZone.getDefault();
            // Occurrences are expanded from begin using the device's default time zone ID.
            PrimitiveDateIterator iter = RecurUtil.createIter(rdata, begin, tz.getID());
            while(iter.hasNext()) {
                long triggerTime = iter.nextDate();
                // The iterator yields occurrences in order, so the first one past end stops the
                // scan.
                if (triggerTime > end) {
                    break;
                }
                if (triggerTime <= end) {
                    // The broadcast Intent is rebuilt from the row for each candidate occurrence.
                    long id = c.getLong(0);
                    Intent broadcast = newArarmIntent(id,
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getString(4),
                            c.getString(5),
                            c.getString(6),
                            c.getString(7),
                            c.getString(8));
                    // trigger_time is written only when setNextAlarm reports success, and the loop
                    // stops once that update touched a row. Otherwise it moves on to the next
                    // occurrence.
                    if (setNextAlarm(context, broadcast, triggerTime)) {
                        ContentValues values = new ContentValues();
                        values.put(TRIGGER_TIME.name, triggerTime);
                        int count = db.update(TABLE_NAME, values,
                                _ID.name + "=" + id, null);
                        if (count > 0) {
                            break;
                        }
                    }
                }
            }
            
        } catch (ParseException e) {
            // A ParseException from the recurrence iterator ends scheduling for this row after
            // printing its stack trace.
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds the broadcast from stored columns. Empty or null strings are left out as extras, so
     * an empty stored value comes back as an absent extra, while the row ID is always added.
     */
    private static Intent newArarmIntent(
            long id,
            String action,
            String pkg,
            String cls,
            String data1,
            String data2,
            String data3,
            String data4,
            String data5
    ) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("action required");
        }
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(pkg)
                && !TextUtils.isEmpty(cls)) {
            intent.setComponent(new ComponentName(
                    pkg, cls
            ));
        }
        
        if (!TextUtils.isEmpty(data1)) {
            intent.putExtra(EXTRA_DATA1, data1);
        }
        if (!TextUtils.isEmpty(data2)) {
            intent.putExtra(EXTRA_DATA2, data2);
        }
        if (!TextUtils.isEmpty(data3)) {
            intent.putExtra(EXTRA_DATA3, data3);
        }
        if (!TextUtils.isEmpty(data4)) {
            intent.putExtra(EXTRA_DATA4, data4);
        }
        if (!TextUtils.isEmpty(data5)) {
            intent.putExtra(EXTRA_DATA5, data5);
        }
        
        intent.putExtra(EXTRA_ALERT_ID, id);
        return intent;
    }
    
    private static boolean setNextAlarm(Context context, Intent broadcast, long triggerTime) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches
        // this Intent. Matching ignores extras, so an earlier alarm with the same action and
        // component stops firing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                broadcast, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. From API level 19 on, set
        // may deliver the alarm inexactly.
        am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        return false;
    }
}
