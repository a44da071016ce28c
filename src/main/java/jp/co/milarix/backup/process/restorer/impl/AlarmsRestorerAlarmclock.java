/*
 * Restores alarm clock alarms by giving BasicAlarmsRestorer the AlarmClockTable content URI as its
 * target.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.net.Uri;

import jp.co.milarix.backup.process.launcher.shortcut.AlarmClockTable;

/**
 * アラームクロック用のアラームデータのリストアを行う。
 *
 */
public class AlarmsRestorerAlarmclock extends BasicAlarmsRestorer {

    @Override
    protected Uri getContentUri() {
        return AlarmClockTable.CONTENT_URI;
    }
}
