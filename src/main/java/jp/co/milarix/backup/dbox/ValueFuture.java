/*
 * A Future of Integer that also exposes a long value.
 */
package jp.co.milarix.backup.dbox;

import java.util.concurrent.Future;

public interface ValueFuture extends Future<Integer> {

	long getValue();
}
