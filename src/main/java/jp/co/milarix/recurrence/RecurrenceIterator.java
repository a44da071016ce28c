/*
 * Occurrence iterator that can also return each time as a primitive long.
 */
package jp.co.milarix.recurrence;

import java.util.Iterator;

public interface RecurrenceIterator extends Iterator<Long> {
	public long nextLong();
}
