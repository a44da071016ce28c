/*
 * Iterator whose hasNext and next may throw IOException, and terminate ends the iteration early.
 */
package jp.co.milarix.jhp.core;

import java.io.IOException;
import java.util.NoSuchElementException;

public interface IOIterator<E> {

    boolean hasNext() throws IOException;

    E next() throws IOException, NoSuchElementException;

    void terminate() throws IOException;
}
