/*
 * A List that exposes the Comparator defining its element order.
 */
package jp.co.milarix.util;

import java.util.Comparator;
import java.util.List;

public interface SortedList<E> extends List<E> {
	
    public abstract Comparator<E> comparator();
}
