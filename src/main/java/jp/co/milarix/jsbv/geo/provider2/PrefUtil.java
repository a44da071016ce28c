/*
 * Static helpers that read and write typed values in one named SharedPreferences file owned by
 * another package, reached through a package context. Every getter, putter and contains goes
 * through getPref, which fixes the package and file names passed to getExtPref. When that package
 * cannot be found, getters return the caller's default, putters print the stack trace and return
 * false, and contains returns false. Doubles are stored as strings, because SharedPreferences has
 * no double type, so getDouble and putDouble must be used as a pair.
 */
package jp.co.milarix.jsbv.geo.provider2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

class PrefUtil {

    /**
     * The name of the preference file inside the other package.
     */
    private static String PREF_FILE_NAME = "jp.co.milarix.jsbv.geo";
    /**
     * The package whose data directory holds the preference file.
     */
    private static String PRF_PKG_NAME = "jp.co.milarix.jsbv.jsgeoscanner";

    public static String getString(Context context, String key, String defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.getString(key, defaultValue);
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.getBoolean(key, defaultValue);
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.getFloat(key, defaultValue);
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static double getDouble(Context context, String key, double defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            // The default goes through String.valueOf, so 0.0 becomes "0.0" and parses back to
            // 0.0. A stored string that isn't numeric throws NumberFormatException, which is not
            // caught here. A value under the same key stored as a non-string type makes getString
            // throw ClassCastException.
            return Double.parseDouble(pref.getString(key, String.valueOf(defaultValue)));
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.getInt(key, defaultValue);
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.getLong(key, defaultValue);
        } catch (NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static boolean putString(Context context, String key, String value) {
        try {
            // commit writes synchronously and returns whether the write reached storage; the
            // putters pass that result straight back.
            return getPref(context).edit().putString(key, value).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        try {
            return getPref(context).edit().putBoolean(key, value).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putFloat(Context context, String key, float value) {
        try {
            return getPref(context).edit().putFloat(key, value).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putDouble(Context context, String key, double value) {
        try {
            // Double.toString gives a string that parseDouble reads back to the same double, for
            // example 35.681 becomes "35.681".
            return getPref(context).edit().putString(key, Double.valueOf(value).toString()).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putInt(Context context, String key, int value) {
        try {
            return getPref(context).edit().putInt(key, value).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean putLong(Context context, String key, long value) {
        try {
            return getPref(context).edit().putLong(key, value).commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean contains(Context context, String key) {
        try {
            SharedPreferences pref = getPref(context);
            return pref.contains(key);
        } catch (NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Any NameNotFoundException comes from getExtPref, and the callers above turn it into a
     * default or false.
     */
    public static SharedPreferences getPref(Context context) throws NameNotFoundException {
        return getExtPref(context, PRF_PKG_NAME, PREF_FILE_NAME);
    }

    public static SharedPreferences getExtPref(Context context, String prfPkg, String prfName) throws NameNotFoundException {
        Context localCtx = context;
        // Only one layer of ContextWrapper is removed before the package context is created; a
        // context wrapped twice keeps its inner wrapper.
        if (localCtx instanceof ContextWrapper) {
            localCtx = ((ContextWrapper)localCtx).getBaseContext();
        }
        // createPackageContext throws NameNotFoundException when the package is not installed.
        // With CONTEXT_RESTRICTED, the package's code is not loaded; the context is used only to
        // reach its preference file.
        Context ctx = localCtx.createPackageContext(prfPkg, Context.CONTEXT_RESTRICTED);
        SharedPreferences pref = ctx.getSharedPreferences(prfName, Context.MODE_PRIVATE);

        return pref;
    }

}
