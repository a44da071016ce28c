/*
 * Holds a drawing style: color fields with built-in defaults, a general typeface and the style's
 * name. loadFromProperties overwrites int fields by reflection with colors parsed from a
 * properties file. init names the style from preferences, and clone gives an independent copy for
 * callers to change.
 */
package jp.co.milarix.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ContextUtils;

public class DrawStyle implements Cloneable {
    public int backgroundColor = Color.rgb(255, 248, 248);
    public int textColor = Color.rgb(0, 0, 0);
    public int borderColor = Color.argb(255, 200, 200, 200);
    public int linkColor = Color.argb(255, 30, 30, 180);
    public int errorColor = Color.rgb(255, 0, 0);
    public int disabledColor = Color.argb(255, 120, 120, 120);
    public int dividerColor = Color.argb(255, 230, 230, 230);
    public int surfaceColor = Color.argb(255, 255, 255, 255);
    public int highlightColor = Color.argb(255, 255, 255, 140);
    public int shadowColor = Color.argb(255, 50, 50, 50);
    public int titleHeaderBackColor = Color.argb(255, 230, 230, 230);
    public int titleHeaderTextColor = Color.rgb(0, 0, 0);
    /** The font of the text views; null is the default font. */
    public Typeface typefaceGeneral = null;

    public String styleName = null;

    @Override
    public Object clone() {
        // Copies field by field instead of calling super.clone, so any field added to the class
        // must be copied here too; the Typeface is shared, not copied.
        DrawStyle ret = new DrawStyle();
        ret.backgroundColor = backgroundColor;
        ret.textColor = textColor;
        ret.borderColor = borderColor;
        ret.linkColor = linkColor;
        ret.errorColor = errorColor;
        ret.disabledColor = disabledColor;
        ret.dividerColor = dividerColor;
        ret.surfaceColor = surfaceColor;
        ret.highlightColor = highlightColor;
        ret.shadowColor = shadowColor;
        ret.titleHeaderBackColor = titleHeaderBackColor;
        ret.titleHeaderTextColor = titleHeaderTextColor;
        ret.typefaceGeneral = typefaceGeneral;
        ret.styleName = styleName;

        return ret;
    }

    /**
     * Names this style after the style the preferences select (the first built-in style when none
     * is stored).
     */
    public void init(Context context) {
        // Only the name is set; no colors are loaded here.
        styleName = ContextUtils.getDefaultPrefs(context).getString("preference_drawstyle_current", null);
        if (styleName == null) {
            styleName = BuiltInStyles.STYLE_NAMES[0];
        }
    }

    public void loadFromProperties(Context context, Properties props) {
        // Only keys listed in the style_keys resource are read; a property key is matched to a
        // field by its Java name, so renaming a field changes which key sets it.
        String[] keys = context.getResources().getStringArray(R.array.style_keys);

        Field[] fields = DrawStyle.class.getDeclaredFields();

        Map<String, Field> fieldMap = new HashMap<String, Field>();

        // int fields are looked up by their name
        for (Field field : fields) {
            // Only int fields qualify, so a key naming styleName, typefaceGeneral or no field at
            // all is skipped.
            if (field.getType() == int.class) {
                fieldMap.put(field.getName(), field);
            }
        }

        for (String key : keys) {
            if (props.containsKey(key) && fieldMap.containsKey(key)) {
                Field field = fieldMap.get(key);

                if (field.getType() == int.class) {
                    int color = 0;
                    try {
                        // Starting from the field's current value means a color that fails to
                        // parse leaves the field unchanged, with a warning logged.
                        color = field.getInt(this);
                    } catch (IllegalArgumentException ignored) {
                    } catch (IllegalAccessException ignored) {
                    }
                    try {
                        // For example, textColor=0, 0, 255 in the properties sets textColor to
                        // opaque blue.
                        color = ContextUtils.parseColor(props.getProperty(key));
                    } catch (IllegalArgumentException e) {
                        Log.w("DrawStyle", key + " is " + e.getMessage());
                    }
                    try {
                        // The fields are public, so set works without setAccessible.
                        fieldMap.get(key).set(this, color);
                    } catch (IllegalArgumentException ignored) {
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
        }
    }
}
