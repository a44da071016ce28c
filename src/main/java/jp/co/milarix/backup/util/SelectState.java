/*
 * Integer codes for the selection state of a checkable item, including a partial state for groups
 * whose children differ.
 */
package jp.co.milarix.backup.util;

public class SelectState {
    // 選択された
    public static final int SELECTED = 0;

    // 選択されていない
    public static final int NOT_SELECTED = 1;

    // 内部の選択部分が選択されている
    public static final int INDETERMINATE = 2;

    public static final int NONE = 3;

    // 無効
    public static final int DISABLE = 4;
}
