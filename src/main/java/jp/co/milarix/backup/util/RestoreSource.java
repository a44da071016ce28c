/*
 * Declares a source of named entries. Callers list entries or look one up, where each entry gives
 * a name, a size and a stored size. They then open an entry as a stream or copy it into an output
 * stream, and finish by calling terminate.
 */
package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public interface RestoreSource {
	public interface SourceEntry {
		public String name();
		public Long size();
		public Long storedSize();
	}
	
	public Iterator<SourceEntry> entries();
	public SourceEntry getEntry(String name);
	public boolean exists(String name);
	public InputStream openStreamFor(String name) throws IOException;

	public long restoreEntry(String name, OutputStream out) throws IOException;
	
	public void terminate() throws IOException;
}
