/*
 * Immutable column name and type for reading cursor columns; toString yields just the name.
 */
package jp.co.milarix.common;

public class ColumnSpec {
    public final String name;
    public final ColumnType type;

    public ColumnSpec(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
