/*
 * Null-tolerant equality checks. The Object overload treats two nulls as equal, and the String
 * overload also treats null and "" as the same. The overload is chosen by static type, so Strings
 * passed as Object get the stricter check.
 */
package com.quatefen.dprofiler.util;

import android.text.TextUtils;

/**
 * 同一性ユーティリティ
 */
public final class EqualityUtils {
    /**
     * 同一性評価
     * @param lhs 左辺
     * @param rhs 右辺
     * @return 左右オブジェクトが同一性有り判定の結果
     */
    public static boolean areEqual(Object lhs, Object rhs) {
        if (lhs == null && rhs == null) {
            return true;
        } else if (lhs == null) {
            return false;
        } else if (rhs == null) {
            return false;
        } else if (lhs.equals(rhs)) {
            return true;
        }
        return false;
    }

    /**
     * 同一性評価
     * @param lhs 左辺
     * @param rhs 右辺
     * @return 左右文字列が同一性有り判定の結果
     */
    public static boolean areEqual(String lhs, String rhs) {
        // TextUtils.isEmpty is true for both null and "", so areEqual(null, "") returns true here.
        boolean le = TextUtils.isEmpty(lhs);
        boolean re = TextUtils.isEmpty(rhs);
        if (le && re) {
            return true;
        } else if (le) {
            return false;
        } else if (re) {
            return false;
        } else if (lhs.equals(rhs)) {
            return true;
        }
        return false;
    }
}
