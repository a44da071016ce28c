/*
 * Restores desk clock alarms by giving BasicAlarmsRestorer the DeskclockColumns content URI and
 * overriding nothing else.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.net.Uri;

import jp.co.milarix.backup.process.launcher.shortcut.DeskclockColumns;

/**
 * デスククロック用のアラームデータのリストアを行う。
 *
 */
public class AlarmsRestorerDeskclock extends BasicAlarmsRestorer {

    @Override
    protected Uri getContentUri() {
        return DeskclockColumns.CONTENT_URI;
    }
    
}
