/*
 * Pairs two column specs with an optional flag; either spec may be null, but not both.
 */
package jp.co.milarix.common;

public class ColumnPair {

    public final ColumnSpec first;
    public final ColumnSpec second;
    public final boolean optional;

    public ColumnPair(ColumnSpec first, ColumnSpec second, boolean optional) {
        if (first == null && second == null) {
            throw new NullPointerException();
        }

        this.first = first;
        this.second = second;
        this.optional = optional;
    }

    /**
     * A pair built this way is never optional.
     */
    public ColumnPair(ColumnSpec first, ColumnSpec second) {
        this(first, second, false);
    }
}
