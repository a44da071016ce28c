/*
 * Writes named archive entries, each as an output stream that can report its compressed size.
 */
package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.OutputStream;

public interface ArchiveWriter {
	public abstract static class ArchiveEntryStream extends OutputStream {
		public abstract long getCompressedSize();
	}
	public ArchiveEntryStream openEntry(String name) throws IOException;
}
