/*
 * An IOException that carries the requested size in a public field.
 */
package jp.co.milarix.io;

import java.io.IOException;

public class FileSizeTooLargeException extends IOException {
	public final long size;
	public FileSizeTooLargeException(Long requestedSize) {
		size = requestedSize;
	}
}
