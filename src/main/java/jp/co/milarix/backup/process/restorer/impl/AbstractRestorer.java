/*
 * Shared base for the restorers. It holds a fixed log tag and short d, i, w and e helpers that
 * prefix each message with the concrete subclass name, plus logX wrappers that forward to those
 * helpers. Creating any instance logs which implementation was chosen.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.util.Log;

import jp.co.milarix.backup.process.restorer.Restorer;

public abstract class AbstractRestorer implements Restorer {
	
	private static final String TAG = "復元";

    protected final String tag = TAG;
    /**
     * getClass() resolves to the runtime subclass, so an AlarmsRestorerDeskclock instance logs as
     * AlarmsRestorerDeskclock. Field initializers run before the constructor body, so this is
     * already set when the constructor logs.
     */
    protected final String subTag = getClass().getSimpleName();
    
    public AbstractRestorer() {
        i("Restorerが生成されました。 選択された実装: %s", getClass().getSimpleName());
    }
    
    /**
     * Example: with subTag AlarmsRestorerDeskclock and message done, the result is
     * "[AlarmsRestorerDeskclock] done". A null message prints as null.
     */
    protected String formatLog(Object message) {
        return String.format("[%s] %s", subTag, String.valueOf(message));
    }
    
    protected void d(Object message) {
        Log.d(TAG, formatLog(message));
    }
    protected void d(String format, Object... arguments) {
        d(String.format(format, arguments));
    }
    /**
     * A single-string call such as i("50%") binds here rather than to the varargs overload, so it
     * is logged as is and never passed through String.format.
     */
    protected void i(String format) {
        Log.i(TAG, formatLog(format));
    }
    protected void i(String format, Object... arguments) {
        i(String.format(format, arguments));
    }
    protected void w(Object message) {
        Log.w(TAG, formatLog(message));
    }
    protected void w(String format, Object... arguments) {
        w(String.format(format, arguments));
    }
    /**
     * Writes the throwable's toString, then one warn line per stack frame, each with the same
     * subclass prefix.
     */
    protected void w(Throwable th) {
        Log.w(TAG, formatLog(th.toString()));
        for (StackTraceElement e : th.getStackTrace()) {
            Log.w(TAG, formatLog(e.toString()));
        }
    }
    protected void w(Object message, Throwable th) {
        w(message);
        w(th);
    }
    protected void e(Object message) {
        Log.e(TAG, formatLog(message));
    }
    protected void e(String format, Object... arguments) {
        e(String.format(format, arguments));
    }
    protected void e(Throwable th) {
        Log.e(TAG, formatLog(th.toString()));
        for (StackTraceElement e : th.getStackTrace()) {
            Log.e(TAG, formatLog(e.toString()));
        }
    }
    protected void e(Object message, Throwable th) {
        e(message);
        e(th);
    }

    // -- 個別実装が呼ぶログ出力。上のログ用メソッドへ渡す。

    protected void logDebug(Object msg) {
        d(msg);
    }

    protected void logInfo(String msg) {
        i(msg);
    }

    protected void logInfo(String format, Object... args) {
        i(format, args);
    }

    protected void logWarn(String msg) {
        w(msg);
    }

    protected void logWarn(String msg, Throwable th) {
        w(msg, th);
    }

    protected void logWarn(String format, Object... args) {
        w(format, args);
    }

    protected void logError(String msg) {
        e(msg);
    }

    protected void logError(Throwable th) {
        e(th);
    }

    protected void logException(Throwable th) {
        e(th);
    }
}
