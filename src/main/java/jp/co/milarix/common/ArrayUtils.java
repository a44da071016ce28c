/*
 * Linear membership tests on int and String arrays, and a null-or-empty check for object arrays.
 */
package jp.co.milarix.common;

public class ArrayUtils {
    
    public static boolean containsInt(int[] array, int value) {
        for (int i = 0; i < array.length; ++i) {
            if (value == array[i]) {
                return true;
            }
        }
        
        return false;
    }

    public static boolean containsString(String[] array, String value) {
        for (String item : array) {
            // Each match goes through ObjectUtils.equal with the searched value as the first
            // argument.
            if (ObjectUtils.equal(value, item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}
