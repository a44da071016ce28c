/*
 * Grants permissions to mail apps through ShareHelper for every broadcast this receiver gets,
 * without checking the action.
 */
package jp.co.milarix.backup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.milarix.backup.util.ShareHelper;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShareHelper.grantMailAppPermissions(context);
    }

}
