/*
 * Lets the app become the default SMS app for a while and then hand the role back.
 * requestSmsDefault saves the current default package in preferences, then opens the system dialog
 * asking to make this app the default. restoreSmsDefault later asks to switch back to the saved
 * package, but only if this app still holds the role. Checks compare against the fixed package
 * name, and a null default package counts as another app for none of them and as this app for none
 * of them.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

import jp.co.milarix.common.ContextUtils;

public class SmsDefaultUtil {
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isAnotherSmsDefault(Context context) {
        String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        // A null default, meaning no SMS app is set, returns false here and in
        // isThisAppSmsDefault.
        return defaultPackage != null && !"jp.co.milarix.backup".equals(defaultPackage);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isThisAppSmsDefault(Context context) {
        String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        return defaultPackage != null && "jp.co.milarix.backup".equals(defaultPackage);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean requestSmsDefault(Activity activity, int requestCode) {
        String defaultPackage = Telephony.Sms.getDefaultSmsPackage(activity);
        // Returns false without asking when this app is already the default or when no default
        // exists, so no null is ever saved.
        if ("jp.co.milarix.backup".equals(defaultPackage) || defaultPackage == null) {
            return false;
        }
        // The previous default is committed before the dialog opens, so it is stored even if the
        // user then declines.
        if (!ContextUtils.getDefaultPrefs(activity)
                .edit()
                .putString("pref_default_sms_package", defaultPackage)
                .commit()) {
            throw new PreferenceCommitFailedException();
        }

        // The user's answer comes back to the activity's onActivityResult with requestCode.
        startDefaultSmsRequest(activity, requestCode);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void startDefaultSmsRequest(Activity activity, int requestCode) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "jp.co.milarix.backup");
        activity.startActivityForResult(intent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void restoreSmsDefault(Activity activity) {
        String prevPackage = ContextUtils.getDefaultPrefs(activity)
                .getString("pref_default_sms_package", null);
        if (prevPackage == null || !"jp.co.milarix.backup".equals(Telephony.Sms.getDefaultSmsPackage(activity))) {
            // 元々デフォルトでなかったか、デフォルトではなくなっているので、何もしない
            return;
        }

        // Started without a request code, so the caller is not told whether the user agreed.
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, prevPackage);
        activity.startActivity(intent);
    }
}
