/*
 * Base logging for extractors. Every helper writes to Android Log under the fixed tag held in tag,
 * and prefixes the message with the runtime class's simple name. The constructor logs an info line
 * naming the chosen implementation. The helpers d, i, w and e do the formatting and writing, and
 * the logXxx methods only forward to them for subclasses.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.util.Log;

import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * ログ出力機能を持つ抽出器の基底クラス。
 */
public abstract class AbstractExtractor implements Extractor {

    protected final String tag = "抽出";
    /** クラス実装名 */
    protected final String subTag = getClass().getSimpleName();

    public AbstractExtractor() {
        i("Extractorが生成されました。 選択された実装: %s", getClass().getSimpleName());
    }

    // -- ログ用。

    protected String formatLog(Object msg) {
        // String.valueOf prints a null message as "null". For example, subTag "X" and message
        // "done" give "[X] done".
        return String.format("[%s] %s", subTag, String.valueOf(msg));
    }

    protected void d(Object msg) {
        Log.d(tag, formatLog(msg));
    }

    protected void d(String format, Object... args) {
        Log.d(tag, formatLog(String.format(format, args)));
    }

    protected void i(Object msg) {
        Log.i(tag, formatLog(msg));
    }

    protected void i(String format, Object... args) {
        Log.i(tag, formatLog(String.format(format, args)));
    }

    protected void w(Object msg) {
        Log.w(tag, formatLog(msg));
    }

    protected void w(String format, Object... args) {
        Log.w(tag, formatLog(String.format(format, args)));
    }

    /**
     * Logs toString() and then each stack frame of this throwable as a separate line; its causes
     * are not walked.
     */
    protected void w(Throwable e) {
        Log.w(tag, formatLog(e.toString()));
        for (StackTraceElement el : e.getStackTrace()) {
            Log.w(tag, formatLog(el.toString()));
        }
    }

    protected void w(Object msg, Throwable e) {
        w(msg);
        w(e);
    }

    protected void e(Object msg) {
        Log.e(tag, formatLog(msg));
    }

    protected void e(String format, Object... args) {
        Log.e(tag, formatLog(String.format(format, args)));
    }

    protected void e(Throwable e) {
        Log.e(tag, formatLog(e.toString()));
        for (StackTraceElement el : e.getStackTrace()) {
            Log.e(tag, formatLog(el.toString()));
        }
    }

    protected void e(Object msg, Throwable e) {
        e(msg);
        e(e);
    }

    // -- 個別実装が呼ぶログ出力。上のログ用メソッドへ渡す。

    protected void logDebug(Object msg) {
        d(msg);
    }

    /**
     * A single String argument resolves to i(Object), not the varargs overload, so a percent sign
     * in msg is logged as written instead of being read as a format.
     */
    protected void logInfo(String msg) {
        i(msg);
    }

    protected void logInfo(String format, Object... args) {
        i(format, args);
    }

    protected void logWarn(String msg) {
        w(msg);
    }

    /**
     * A call with a Throwable as the second argument picks this overload over the varargs one, so
     * msg is logged first and then the trace.
     */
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
