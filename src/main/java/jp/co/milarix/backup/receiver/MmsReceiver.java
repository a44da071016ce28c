/*
 * An MMS receiver, deprecated and targeted at KitKat, that ignores every broadcast it receives.
 */
package jp.co.milarix.backup.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@Deprecated
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
