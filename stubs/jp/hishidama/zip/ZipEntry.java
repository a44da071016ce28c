/*
 * Stand-in for the ZipEntry of the hishidama zip library (jp.hishidama.zip), which no registry
 * serves: one entry of an archive written by {@link ZipOutputStream}. Only the members the app
 * calls.
 */
package jp.hishidama.zip;

public class ZipEntry {

	final String name;
	long time = System.currentTimeMillis();
	long crc;
	long size;
	long compressedSize = -1;
	long offset;
	int flags;

	public ZipEntry(String name) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The size of the stored data (with the encryption header); -1 until the entry is closed. */
	public long getCompressedSize() {
		return compressedSize;
	}
}
