package jp.co.milarix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class BrowserUtils {
    
    /**
     * Returns the package of Chrome or of the stock browser, or null if neither can be launched.
     * @param context
     * @return package name
     */
    public static String findBrowserPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        
        if(pm.getLaunchIntentForPackage("com.android.chrome") != null) {
            return "com.android.chrome";
        }
        else if(pm.getLaunchIntentForPackage("com.android.browser") != null) {
            return "com.android.browser";
        }
        else {
            return null;
        }
    }
    
    /**
     * Whether any activity can open a web URL.
     * @param context
     */
    public static boolean hasWebBrowser(Context context) {
        
        // The URL is only a probe to find activities that handle http(s) views. Nothing is opened.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.co.jp/"));
        final PackageManager pm = context.getPackageManager();
        
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        
        // Null and empty results both mean that no browser is available.
        if (resolveInfo == null) {
            return false;
        } else if (resolveInfo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
