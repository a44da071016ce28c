/*
 * Names of styles bundled as assets; the first is the fallback.
 */
package jp.co.milarix.style;

public class BuiltInStyles {

    public static final String[] STYLE_NAMES = new String[] {
        "default",
    };

}
