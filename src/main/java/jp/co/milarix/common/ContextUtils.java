/*
 * Static helpers over an Android Context: locale and country checks, default preferences, a
 * comma-separated color parser, string helpers, connectivity, battery and service state, raw
 * resource reading and an installed package's version. Each method queries system services or
 * resources afresh on every call. The only shared state is the fixed country list built once in
 * the static block, which isEuropeanCountry and isLicenseRequiredCountry read.
 */
package jp.co.milarix.common;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods around the Android Context.
 */
@SuppressWarnings("deprecation")
public final class ContextUtils {
    
    private static final String TAG = "ad";

    /**
     * Two-letter country codes; only the country part of each Locale is kept, so the language
     * given to it never affects matching.
     */
    private static final List<String> euCountries = new ArrayList<String>();
    static {
        euCountries.add(Locale.FRANCE.getCountry());
        euCountries.add(new Locale("fr", "BE").getCountry());
        euCountries.add(new Locale("da", "DK").getCountry());
        euCountries.add(new Locale("sv", "SE").getCountry());
        euCountries.add(new Locale("cs", "CZ").getCountry());
        euCountries.add(new Locale("et", "EE").getCountry());
        euCountries.add(new Locale("mt", "MT").getCountry());
        euCountries.add(Locale.GERMANY.getCountry());
        euCountries.add(new Locale("fr", "LU").getCountry());
        euCountries.add(new Locale("el", "GR").getCountry());
        euCountries.add(new Locale("fi", "FI").getCountry());
        euCountries.add(new Locale("sk", "SK").getCountry());
        euCountries.add(new Locale("lv", "LV").getCountry());
        euCountries.add(new Locale("ro", "RO").getCountry());
        euCountries.add(Locale.ITALY.getCountry());
        euCountries.add(Locale.UK.getCountry());
        euCountries.add(new Locale("es", "ES").getCountry());
        euCountries.add(new Locale("de", "AT").getCountry());
        euCountries.add(new Locale("hu", "HU").getCountry());
        euCountries.add(new Locale("lt", "LT").getCountry());
        euCountries.add(new Locale("bg", "BG").getCountry());
        euCountries.add(new Locale("nl", "NL").getCountry());
        euCountries.add(new Locale("en", "IE").getCountry());
        euCountries.add(new Locale("pt", "PT").getCountry());
        euCountries.add(new Locale("pl", "PL").getCountry());
        euCountries.add(new Locale("sl", "SI").getCountry());
        euCountries.add(new Locale("el", "CY").getCountry());
        euCountries.add(new Locale("hr", "HR").getCountry());
        euCountries.add(new Locale("is", "IS").getCountry());
        euCountries.add(new Locale("de", "LI").getCountry());
        euCountries.add(new Locale("nb", "NO").getCountry());
    }

    private ContextUtils() {

    }

    /**
     * Returns the language of the current configuration.
     */
    public static String getLanguage(Context context) {
    	// Reads the deprecated Configuration.locale field, which is why the class suppresses
    	// deprecation warnings.
    	return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Whether the current language is Japanese.
     */
    public static boolean isJapanese(Context context){
    	// Compares language codes only, so any Japanese locale matches whatever its country.
    	if(getLanguage(context).equals(Locale.JAPANESE.getLanguage())){
    		return true;
    	}
    	return false;
    }

    /**
     * Whether the country of the current configuration is in the European list above.
     */
    public static boolean isEuropeanCountry(Context context) {
        final String country = context.getResources().getConfiguration().locale.getCountry();
        // A locale without a country gives an empty code, which matches no entry.
        return euCountries.contains(country);
    }

    /**
     * Whether the licence check applies in the country of the current configuration: the
     * countries of the European list above, where it holds from its cutoff time.
     */
    public static boolean isLicenseRequiredCountry(Context context) {
        // Gives exactly the isEuropeanCountry result; no other condition is checked in this
        // method.
        return isEuropeanCountry(context);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Parses a comma separated color, either "r, g, b" or "a, r, g, b".
     *
     * @param colorStr e.g. "0, 0, 255" or "255, 128, 0, 255"
     * @return color int
     * @throws IllegalArgumentException
     */
    public static int parseColor(String colorStr) {
        // Scans character by character: digits collect into a buffer, a comma stores the buffered
        // number, spaces and tabs are skipped, and any other character is ignored. Digits split
        // only by spaces merge, so "1 2, 3, 4" reads as 12, 3, 4. For "255, 128, 0, 255" four
        // values are stored and argb gets alpha 255, red 128, green 0, blue 255; "0, 0, 255" keeps
        // three and gives opaque blue through rgb.
        final char[] arr = colorStr.toCharArray();

        int i = 0;
        char ch;

        boolean numstart = false;
        final char[] numbuf = new char[50];
        int numend = 0;

        final int[] value = new int[4];
        int vi = 0;

        do {
            // An empty string fails here with ArrayIndexOutOfBoundsException, because the first
            // character is read before any length check.
            ch = arr[i++];

            switch (ch) {
                case ' ':
                case '\t':
                    numstart = false;
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (!numstart) {
                        numstart = true;
                    }

                    numbuf[numend++] = ch;
                    break;

                case ',':
                    // A comma with no digits before it, as in ", 1, 2" or "1,, 2", is rejected.
                    if (numend == 0) {
                        throw new IllegalArgumentException("color format error ["
                            + colorStr + "]");
                    }

                    if (numend > 0) {
                        value[vi++] = Integer.parseInt(new String(numbuf, 0, numend));
                    }

                    numend = 0;

                    break;
            }

            // End of input flushes the last number without needing a trailing comma; more than
            // four numbers overflow the value array, and with fewer than three the missing
            // components stay 0, so "5" gives rgb 5, 0, 0.
            if (i >= arr.length) {
                if (numend > 0) {
                    value[vi++] = Integer.parseInt(new String(numbuf, 0, numend));
                }

                if (vi < 4) {
                    // Fewer than four values means no alpha was given, so rgb makes the color
                    // fully opaque.
                    return Color.rgb(value[0], value[1], value[2]);
                } else {
                    return Color.argb(value[0], value[1], value[2], value[3]);
                }
            }
        } while (true);
    }

    public static String getPackageName(final Class<?> clazz) {
        // Cuts the class name at its last dot: jp.co.milarix.common.ContextUtils gives
        // jp.co.milarix.common, a nested class such as a.b.Outer$Inner gives a.b, and a class in
        // the default package gives "".
        final int pos = clazz.getName().lastIndexOf('.');

        if (pos >= 0) {
            return clazz.getName().substring(0, pos);
        } else {
            return "";
        }
    }

    public static String joinQuoted(String[] array, StringBuffer sb) {

        if (array == null || array.length == 0) {
            return "";
        }

        // The caller's buffer is cleared and reused, so its previous contents are lost; the
        // returned string is a separate copy.
        sb.setLength(0);

        // Only elements after the first are quoted, with no space after commas: {a, b, c} gives
        // a,"b","c".
        sb.append(array[0]);

        for (int i = 1; i < array.length; ++i) {
            sb.append(',');
            sb.append('"');
            sb.append(array[i]);
            sb.append('"');
        }

        return sb.toString();
    }
    
    
    /**
     * Whether the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the result is false rather than an exception.
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Looks up the Wi-Fi network by type, whether or not it is the active one; a device
        // without Wi-Fi yields null and so false.
        final NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        if (info == null) {
            return false;
        }
        
        return info.isConnected();
    }

    public static boolean isRoaming(Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isRoaming();
    }
    
    public static boolean isCharging(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery intent just returns the latest
        // broadcast without subscribing, so nothing needs unregistering.
        Intent statusIntent = context.getApplicationContext().registerReceiver(null, filter);
        if (statusIntent == null) {
            return false;
        }
        
        int status = statusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery on the charger counts as charging; a missing status extra falls back to
        // -1 and gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Whether background data is restricted for this app.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isBackgroundRestricted(Context context) {
        // @TargetApi only silences lint, so callers must check for API 24 or later before calling
        // this and isMetered.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        return cm.getRestrictBackgroundStatus()
                    == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
    
    /**
     * Whether the active network is metered.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered();
    }

    public static boolean isServiceRunning(Context context, Class<? extends Service> svc) {
        // Matches by component, built from the application package and the service class, so a
        // same-named class in another package doesn't count.
        return isServiceRunning(context,
                new ComponentName(context.getApplicationContext(), svc));
    }
    
    public static boolean isServiceRunning(Context context, ComponentName componentName) {
        // Integer.MAX_VALUE asks for every running service the system will report, scanned until
        // the first equal component.
        for (ActivityManager.RunningServiceInfo serviceInfo :
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            
            if (serviceInfo.service.equals(componentName)) {
                return true;
            }
        }
        
        return false;
    }
    
    public static String readRawResource(Context context, int resId) throws IOException {
        InputStream is = context.getResources().openRawResource(resId);
        // Closing inside the try lets a close failure surface as IOException once the data is
        // read; the finally closes again after any earlier failure.
        try {
            String ret = readStream(is);
            is.close();
            return ret;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }
    
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        
        // The resource is always decoded as UTF-8, whatever the platform default charset, and read
        // in 8192-char chunks.
        final InputStreamReader reader = new InputStreamReader(is, Charset.forName("UTF-8"));
        try {
            char[] buf = new char[8192];
            int read;
            while ((read = reader.read(buf)) != -1) {
                sb.append(buf, 0, read);
            }
            reader.close();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return sb.toString();
    }
    
    public static Integer getCloudSetVersionCode(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask only for basic package info, enough for the version code.
            packageInfo = packageManager.getPackageInfo("com.ixvano.android.cloudset", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null, through the boxed Integer, marks that the package is not installed, distinct
            // from any real version code.
            return null;
        }
        return packageInfo.versionCode;
    }
}
