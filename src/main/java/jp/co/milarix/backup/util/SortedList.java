/*
 * Extends List with a setter for the comparator that orders its elements.
 */
package jp.co.milarix.backup.util;

import java.util.Comparator;

public interface SortedList<E> extends java.util.List<E> {

	void setComparator(Comparator<E> c);
}
