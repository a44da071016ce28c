/*
 * Pairs a column name with its ColumnType and copies that one column between ContentValues,
 * converting the value through the getter that matches the type.
 */
package jp.co.milarix.util;

import android.content.ContentValues;

public class ColumnDefinition {
    
    public final String name;
    
    public final ColumnType type;
    
    public ColumnDefinition(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getHeaderName() {
        return name;
    }

    /**
     * Returns false and leaves to untouched when from lacks the key; a key present with a null
     * value is still copied and gives true.
     */
    public boolean put(ContentValues from, ContentValues to) {
        if (from.containsKey(name)) {
            switch (type) {
            case Integer:
                to.put(name, from.getAsInteger(name));
                break;
            case Long:
                to.put(name, from.getAsLong(name));
                break;
            case Text:
                to.put(name, from.getAsString(name));
                break;
            case Double:
                to.put(name, from.getAsDouble(name));
                break;
            case Blob:
                to.put(name, from.getAsByteArray(name));
                break;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return name;
    }
    
}
