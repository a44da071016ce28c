package jp.co.milarix.jhp.core;

/**
 * iterator which can be terminated before all of its elements are read.
 */
public interface ChunkIterator<E> {
	public boolean hasNext();
	public E next();
	/**
	 * Ends iteration early without reading the remaining elements.
	 */
	public void terminate();
}
