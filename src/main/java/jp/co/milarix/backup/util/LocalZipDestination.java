/*
 * Writes backup entries into a local zip through one ZipOutputStream, optionally with a password
 * and a name encoding. The Context overload reads the encoding from the "zip_encoding" preference.
 * Each openStreamFor call starts a new entry; closing that stream closes only the entry, and
 * terminate closes the zip. As all entries share one output stream, each must be closed before the
 * next is opened.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Util;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

public class LocalZipDestination implements BackupDestination {
	
	private ZipOutputStream mDest;

	private LocalZipDestination(ZipOutputStream dest)
			throws IOException {
		mDest = dest;
	}
	
	public static LocalZipDestination create(Context context, File file) throws IOException {
		return create(context, file, null);
	}
	
	public static LocalZipDestination create(Context context, File file, String passwd) throws IOException {
		// Null when the preference is unset, which falls through to the default-charset branch.
		String encoding = Util.getPref(context).getString("zip_encoding", null);
		
		return create(file, encoding, passwd);
	}
	
	public static LocalZipDestination create(File file, String encoding, String passwd) throws IOException {
		final FileOutputStream stream = new FileOutputStream(file);
		final ZipOutputStream zipOut;
		if (encoding != null) {
			zipOut = new ZipOutputStream(stream, encoding);
			if (passwd != null) {
				// The password is encoded with the same charset as entry names; without an
				// encoding the platform default is used.
				zipOut.setPassword(passwd.getBytes(encoding));
			}
		} else {
			zipOut = new ZipOutputStream(stream);
			if (passwd != null) {
				zipOut.setPassword(passwd.getBytes());
			}
		}
		
		return new LocalZipDestination(zipOut);
	}

	@Override
	public void terminate() throws IOException {
		mDest.close();
	}

	@Override
	public long storeEntry(String name, InputStream source) throws IOException {
		// The size is read only after close() has closed the entry.
		final DestinationStream out = openStreamFor(name);
		try {
			IOUtil.copy(source, out);
		} finally {
			out.close();
		}
		return out.getStoredSize();
	}

	@Override
	public DestinationStream openStreamFor(String name) throws IOException {
		return new ZipDestinationStream(mDest, name);
	}

	/**
	 * Constructing this stream starts its entry with putNextEntry, and close() ends that entry
	 * without closing the zip.
	 */
	static class ZipDestinationStream extends DestinationStream {
		private final ZipOutputStream mZipOut;
		private final ZipEntry mEntry;

		private ZipDestinationStream(ZipOutputStream zipOut, String entryName) throws IOException {
			mZipOut = zipOut;
			mEntry = new ZipEntry(entryName);
			mZipOut.putNextEntry(mEntry);
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			mZipOut.write(oneByte);
		}

		@Override
		public void close() throws IOException {
			mZipOut.closeEntry();
		}

		@Override
		public void flush() throws IOException {
			mZipOut.flush();
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			mZipOut.write(buffer, offset, count);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			mZipOut.write(buffer);
		}

		@Override
		public long getStoredSize() {
			return mEntry.getCompressedSize();
		}
	}
}
