/*
 * Holds the user dictionary word column specs as static constants for reading word rows; the class
 * cannot be instantiated.
 */
package jp.co.milarix.backup.process.external.tables;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * ユーザー辞書(UserDictionary.Words)のカラム。
 */
public final class DefaultRecommendation {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec LOCALE = new ColumnSpec("locale", ColumnType.Text);
    public static final ColumnSpec WORD = new ColumnSpec("word", ColumnType.Text);
    /**
     * App id and frequency are read as Integer, while the row id is Long.
     */
    public static final ColumnSpec APP_ID = new ColumnSpec("appid", ColumnType.Integer);
    public static final ColumnSpec FREQUENCY = new ColumnSpec("frequency", ColumnType.Integer);

    private DefaultRecommendation() {
    }
}
