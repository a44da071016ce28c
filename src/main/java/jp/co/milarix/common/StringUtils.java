package jp.co.milarix.common;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isEqual(String str1, String str2) {
        return TextUtils.equals(str1, str2);
    }

    /**
     * Escapes every character of the string as a \\uXXXX sequence.
     */
    public static String escapeUnicode(String str) {
        // Each char yields one escape of four hex digits, so a surrogate pair gives two. For
        // example, 'A' (code 65) becomes a backslash, u, then 0041.
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); ++i) {
            builder.append(String.format("\\u%04X", (int) str.charAt(i)));
        }
        return builder.toString();
    }

    /**
     * Never returns null, so results can be concatenated or compared without a null check.
     */
    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
