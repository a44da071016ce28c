/*
 * An ArrayList that places each element passed to add(E) by its comparator. Positional add, addAll
 * at an index and set all throw UnsupportedOperationException. setComparator does not reorder
 * elements already in the list.
 */
package jp.co.milarix.backup.util;

import java.util.Collection;
import java.util.Comparator;

public class SortableArrayList<E> extends java.util.ArrayList<E> implements
		SortedList<E> {

	private static final long serialVersionUID = 1L;

	private Comparator<E> mComparator;

	public SortableArrayList(Comparator<E> comparator) {
		setComparator(comparator);
	}

	@Override
	public void setComparator(Comparator<E> c) {
		mComparator = c;
	}

	@Override
	public boolean add(E object) {
		// insert ahead of the first element the new one compares greater than or equal to
		int size = super.size();
		for (int i = 0; i < size; i++) {
			E _object = super.get(i);
			// The list ends up in descending order. With natural Integer order, adding 3 to [5, 2]
			// fails against 5 and matches 2, which gives [5, 3, 2]. An element equal to one
			// already present goes in front of it.
			if (mComparator.compare(object, _object) >= 0) {
				super.add(i, object);
				return true;
			}
		}

		return super.add(object);
	}

	@Override
	public void add(int location, E object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public E set(int location, E object) {
		throw new UnsupportedOperationException();
	}
}
