/*
 * Declares a Future that yields an Integer, plus a separate long capacity getter.
 */
package jp.co.milarix.backup.dbox;

import java.util.concurrent.Future;

public interface Capacity extends Future<Integer> {
    long getCapacity();
}
