/*
 * Keeps an ArrayList in comparator order lazily: adds and removes go straight to the backing
 * array, and reads re-sort the whole list when modCount has changed since the last recorded read.
 * The iterators, toArray and subList record modCount afterwards. get, indexOf and lastIndexOf sort
 * without recording it, so they keep sorting until one of the recording methods runs. The sorting
 * flag stops a nested sort when the sort itself reads back through toArray or a list iterator.
 */
package jp.co.milarix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SortedArrayList<E> extends ArrayList<E> implements SortedList<E> {
	private static final long serialVersionUID = -4820866870859831459L;
	protected Comparator<E> comparator;
	/**
	 * modCount value recorded after the last iterator, toArray or subList call; any difference
	 * triggers a full sort.
	 */
	protected long lastModCount = 0;
	protected boolean sorting = false;

	public SortedArrayList(int initialCapacity, Comparator<E> comparator) {
		super(initialCapacity);
		this.comparator = comparator;
	}

	public SortedArrayList(Collection<? extends E> collection, Comparator<E> comparator) {
		super(collection);
		this.comparator = comparator;
	}

	public SortedArrayList(Comparator<E> comparator) {
		super();
		this.comparator = comparator;
	}

	@Override
	public Comparator<E> comparator() {
		return comparator;
	}

	@Override
	public int indexOf(Object object) {
		synchronized (this) {
			// Example: after three add calls modCount is 3 while lastModCount is still 0, so the
			// list is sorted before the search; this check ignores the sorting flag.
			if (lastModCount != modCount) {
				Collections.sort(this, comparator);
			}
		}
		return super.indexOf(object);
	}

	@Override
	public int lastIndexOf(Object object) {
		synchronized (this) {
			if (lastModCount != modCount) {
				Collections.sort(this, comparator);
			}
		}
		return super.lastIndexOf(object);
	}

	@Override
	public Object[] toArray() {
		synchronized (this) {
			if (lastModCount != modCount && !sorting) {
				sorting = true;
				Collections.sort(this, comparator);
				sorting = false;
			}
		}
		try {
			return super.toArray();
		} finally {
			// Recorded in finally after the copy, so the next read skips sorting unless the list
			// changes again.
			lastModCount = modCount;
		}
	}

	@Override
	public <T> T[] toArray(T[] array) {
		synchronized (this) {
			if (lastModCount != modCount && !sorting) {
				sorting = true;
				Collections.sort(this, comparator);
				sorting = false;
			}
		}
		try {
			return super.toArray(array);
		} finally {
			lastModCount = modCount;
		}
	}

	@Override
	public E get(int location) {
		synchronized (this) {
			if (lastModCount != modCount) {
				Collections.sort(this, comparator);
			}
		}
		return super.get(location);
	}

	@Override
	public Iterator<E> iterator() {
		synchronized (this) {
			if (lastModCount != modCount && !sorting) {
				sorting = true;
				Collections.sort(this, comparator);
				sorting = false;
			}
		}
		try {
			return super.iterator();
		} finally {
			lastModCount = modCount;
		}
	}

	@Override
	public ListIterator<E> listIterator() {
		synchronized (this) {
			if (lastModCount != modCount && !sorting) {
				sorting = true;
				Collections.sort(this, comparator);
				sorting = false;
			}
		}
		try {
			return super.listIterator();
		} finally {
			lastModCount = modCount;
		}
	}

	@Override
	public ListIterator<E> listIterator(int location) {
		synchronized (this) {
			if (lastModCount != modCount && !sorting) {
				sorting = true;
				Collections.sort(this, comparator);
				sorting = false;
			}
		}
		try {
			return super.listIterator(location);
		} finally {
			lastModCount = modCount;
		}
	}

	@Override
	public List<E> subList(int start, int end) {
		synchronized (this) {
			if (lastModCount != modCount) {
				Collections.sort(this, comparator);
			}
		}
		try {
			return super.subList(start, end);
		} finally {
			lastModCount = modCount;
		}
	}
}
