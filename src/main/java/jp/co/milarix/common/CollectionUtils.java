/*
 * Null-tolerant emptiness checks and curly-quoted joining of collections.
 */
package jp.co.milarix.common;

import android.text.TextUtils;

import java.util.Collection;

public final class CollectionUtils {
    
    @SuppressWarnings("rawtypes")
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    @SuppressWarnings("rawtypes")
    public static String quoteJoin(Collection collection) {
        // Each element's text is wrapped in curly quotes and joined by a comma and space, so [a,
        // b] gives “a”, “b” and an empty collection gives “”.
        return "“" + TextUtils.join("”, “", collection) + "”";
    }

}
