/*
 * Supplies the runtime permission lists to request, chosen once by API level when the class loads.
 * From API 23, when runtime permission requests began, three fixed lists are returned; below that,
 * every list is empty, since nothing has to be requested at run time.
 */
package jp.co.milarix.backup.util;

import android.annotation.TargetApi;
import android.os.Build;

class PermissionList {
    private static final String[] permissionsPrimary = {
        "android.permission.CAMERA",
        "android.permission.VIBRATE",
        "android.permission.FLASHLIGHT",
        "android.permission.GET_TASKS",
        "android.permission.WAKE_LOCK",
        "android.permission.READ_CONTACTS",
        "android.permission.WRITE_CONTACTS",
        "android.permission.READ_CALL_LOG",
        "android.permission.WRITE_CALL_LOG",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_SMS",
        "android.permission.WRITE_SMS",
        "android.permission.READ_MMS",
        "android.permission.WRITE_MMS",
        "com.android.browser.permission.READ_HISTORY_BOOKMARKS",
        "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS",
        "com.android.launcher.permission.READ_SETTINGS",
        "com.android.launcher.permission.WRITE_SETTINGS",
        "android.permission.READ_USER_DICTIONARY",
        "android.permission.WRITE_USER_DICTIONARY",
        "android.permission.READ_CALENDAR",
        "android.permission.WRITE_CALENDAR",
        "android.permission.WRITE_SETTINGS",
        "android.permission.READ_SETTINGS",
        "android.permission.READ_SECURE_SETTINGS",
        "com.android.alarm.permission.SET_ALARM",
        "android.permission.GET_ACCOUNTS",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.INTERNET",
        "android.permission.READ_LOGS",
        "android.permission.READ_SYNC_SETTINGS",
        "jp.co.sharp.android.home.permission.READ_SETTINGS",
        "jp.co.sharp.android.home.permission.WRITE_SETTINGS",
        "com.lge.launcher.permission.READ_SETTINGS",
        "com.lge.launcher.permission.WRITE_SETTINGS",
        "com.fujitsu.mobile_phone.home.permission.READ_SETTINGS",
        "com.fujitsu.mobile_phone.home.permission.WRITE_SETTINGS",
        "com.google.android.googleapps.permission.GOOGLE_AUTH",
        "android.permission.MANAGE_ACCOUNTS",
        "android.permission.USE_CREDENTIALS",
        "com.google.android.googleapps.permission.GOOGLE_AUTH.writely",
        "com.lge.launcher2.permission.READ_SETTINGS",
        "com.lge.launcher2.permission.WRITE_SETTINGS",
        "com.panasonic.mobile.simplehome.permission.READ_SETTINGS",
        "com.panasonic.mobile.simplehome.permission.WRITE_SETTINGS",
        "com.panasonic.mobile.speedselectorhome.permission.READ_SETTINGS",
        "com.panasonic.mobile.speedselectorhome.permission.WRITE_SETTINGS",
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.READ_PHONE_STATE",
        "android.permission.CHANGE_WIFI_MULTICAST_STATE",
        "android.permission.CHANGE_NETWORK_STATE",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.RECEIVE_BOOT_COMPLETED",
        "android.permission.RECEIVE_SMS",
        "jp.co.milarix.backup.MY_PROVIDER_PERMISSION",
        "com.android.vending.BILLING",
        "com.google.android.c2dm.permission.RECEIVE",
        "jp.co.milarix.backup.permission.C2D_MESSAGE",
        "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.REQUEST_INSTALL_PACKAGES"
    };

    private interface PermissionSet {
        String[] getPrimaryPermissions();
        String[] getExtendedPermissions();
        String[] getStoragePermissions();
    }

    /**
     * The primary getter returns a 14-entry list covering messaging, camera, calendar, storage,
     * accounts, contacts, call log and phone state. The extended getter returns the same 14 plus
     * the two location permissions, 16 in all. The storage getter returns only the two external
     * storage permissions. Each getter returns the same array instance on every call, so a caller
     * that edits the result changes what later callers get.
     */
    @TargetApi(23)
    private static class ModernPermissions implements PermissionSet {
        private final String[] smsPermissions =  {
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.WRITE_SMS"};
        private final String[] extendedPermissions = {
                // smsPermissions are included in Primary Permissions.
                "android.permission.READ_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.WRITE_SMS",
                "android.permission.CAMERA",
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.GET_ACCOUNTS",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALL_LOG",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_CALL_LOG"
        };
        private final String[] storagePermissions =  {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        /**
         * Holds the same entries in the same order as extendedPermissions, with the two location
         * permissions appended, so a change to one list usually needs the same change here.
         */
        private final String[] fullPermissions = new String[]{
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.WRITE_SMS",
            "android.permission.CAMERA",
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CALL_LOG",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
        };

        @Override
        public String[] getPrimaryPermissions() {
            return extendedPermissions;
        }
        @Override
        public String[] getExtendedPermissions() {
            return fullPermissions;
        }
        @Override
        public String[] getStoragePermissions() {
            return storagePermissions;
        }
    }

    /**
     * Returns a new empty array on every call, so callers can loop over the result without a null
     * check.
     */
    private static class LegacyPermissions implements PermissionSet {
        @Override
        public String[] getPrimaryPermissions() {
            return new String[0];
        }

        @Override
        public String[] getExtendedPermissions() {
            return new String[0];
        }

        @Override
        public String[] getStoragePermissions() {
            return new String[0];
        }
    }

    /**
     * Set once in the static block and never changed, so every call in the process uses the same
     * choice.
     */
    private static PermissionSet impl;
    static {
        // The SDK_INT check runs when the class first loads, so the choice holds for the whole
        // process.
        if (Build.VERSION.SDK_INT < 23) {
            impl = new LegacyPermissions();
        } else {
            impl = new ModernPermissions();
        }
    }
    public static String[] getPrimaryPermissions() {
        return impl.getPrimaryPermissions();
    }
    public static String[] getExtendedPermissions() {
        return impl.getExtendedPermissions();
    }
    public static String[] getStoragePermissions() {
        return impl.getStoragePermissions();
    }
}
