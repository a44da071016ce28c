/*
 * Declares an interruptible callback taking a context, an integer key, an intent and a time, plus
 * an intent-extra name built from this interface's class name.
 */
package jp.co.quatefen.dprofiler.work;

import android.content.Context;
import android.content.Intent;

public interface IDelay {
    public static final String EXTRA_ALARM_TIME = IDelay.class.getName() + ".extra.ALARM_TIME";
    public void onDelay(Context context, int key, Intent intent, long time) throws InterruptedException;
}
