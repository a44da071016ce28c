/*
 * Loads the style selected in preferences from a style.txt properties file, caches it process-wide
 * and hands out clones. openStyleStream picks assets for built-in names and the app files
 * directory otherwise, and load parses that stream into a new DrawStyle.
 */
package jp.co.milarix.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.milarix.common.ContextUtils;

public class DrawStyleManager {

    private static DrawStyle cachedStyle;

    private static String currentStyleName;

    public static DrawStyle getCurrent(Context context) {
        // Once a style is cached this block is skipped, so later preference changes are not picked
        // up by this method; an unreadable style file falls back to a default DrawStyle.
        if (cachedStyle == null) {
            synchronized (DrawStyleManager.class) {
                final SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
                final String currentStyle = prefs.getString("preference_drawstyle_current", null);

                if (cachedStyle == null
                        || currentStyle == null
                        || currentStyle.equals(currentStyleName)) {

                    currentStyleName = currentStyle;

                    try {
                        cachedStyle = load(context, currentStyleName);
                    } catch (IOException e) {
                        cachedStyle = new DrawStyle();
                    }
                }
            }
        }

        synchronized (cachedStyle) {
            // Callers get a clone, so changing it never alters the cached style.
            return (DrawStyle) cachedStyle.clone();
        }
    }

    public static DrawStyle load(Context context, String styleName) throws IOException {
        Properties props = new Properties();

        InputStream stream = null;
        try {
            stream = openStyleStream(context, styleName);
            // Properties.load on a byte stream reads the file as ISO-8859-1.
            props.load(stream);

            DrawStyle style = new DrawStyle();
            style.loadFromProperties(context, props);

            return style;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public static InputStream openStyleStream(Context context, String styleName)
        throws IOException {

        if (styleName == null) {
            // A null name means the first built-in style, matching DrawStyle.init.
            styleName = BuiltInStyles.STYLE_NAMES[0];
        }

        if (isBuiltIn(styleName)) {
            return context.getAssets().open(
                "styles/" + styleName + "/style.txt", AssetManager.ACCESS_BUFFER);

        } else {
            return new FileInputStream(new File(context.getFilesDir(),
                "styles/" + styleName + "/style.txt"));

        }
    }

    public static boolean isBuiltIn(String styleName) {
        for (String s : BuiltInStyles.STYLE_NAMES) {
            // The match is exact and case-sensitive; a null name matches nothing.
            if (s.equals(styleName)) {
                return true;
            }
        }

        return false;
    }

}
