package net.talterel.sdk.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern EMPTY_LINE_PATTERN = Pattern.compile("^\\s*$");
    
    /**
     * Check if the given string is null or empty.
     * @param s Input string.
     * @return true if the string is null or has length 0, otherwise false.
     */
    public static boolean isEmpty(String s) {
    	// A whitespace-only string such as " " does not count as empty here.
    	return s == null || s.length() == 0;
    }
}
