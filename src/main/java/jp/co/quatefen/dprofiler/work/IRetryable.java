/*
 * Declares one method that sets a retry alarm for a given context and integer key.
 */
package jp.co.quatefen.dprofiler.work;

import android.content.Context;

public interface IRetryable {
    public void setRetryAlarm(Context context, int key);
}
