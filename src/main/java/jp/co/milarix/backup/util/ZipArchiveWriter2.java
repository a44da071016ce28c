/*
 * Writes a zip archive one entry at a time through zip4j, with an optional password and an
 * optional file-name charset read from the default preferences. Entries are written in sequence:
 * openEntry or writeEntry starts an entry on the single output stream, data is copied in, and
 * closing the entry completes it before the next one starts. The same object also serves as a
 * BackupDestination, whose methods forward to openEntry, writeEntry and close, so callers can use
 * either interface on one archive.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.IoUtils;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.exception.ZipException;

public class ZipArchiveWriter2 implements ArchiveWriter2, BackupDestination {
	private ZipOutputWrapper writer;
	/**
	 * One parameters object reused for every entry; each ZipEntryStream overwrites its entry name,
	 * so only one entry may be open at a time.
	 */
	private ZipParameters zipParameters;

	private ZipArchiveWriter2(ZipOutputWrapper writer, ZipParameters zipParameters) {
		this.writer = writer;
		this.zipParameters = zipParameters;
	}

	public static ZipArchiveWriter2 open(Context context, File file) throws FileNotFoundException, UnsupportedEncodingException {
		return open(context, file, null);
	}

	public static ZipArchiveWriter2 open(Context context, File file, String password) throws FileNotFoundException, UnsupportedEncodingException {
		// The charset comes from the "zip_encoding" preference; when unset it is null and the
		// archive uses zip4j's own file-name handling.
		return open(file, ContextUtils.getDefaultPrefs(context).getString("zip_encoding", null), password);
	}

	public static ZipArchiveWriter2 open(File file, String zipEncoding, String password) throws FileNotFoundException, UnsupportedEncodingException {
		// FileOutputStream creates the file or truncates an existing one, and throws
		// FileNotFoundException when it cannot be opened.
		return create(zipEncoding, password, new FileOutputStream(file));
	}

	private static ZipArchiveWriter2 create(String zipEncoding, String password, FileOutputStream out) throws UnsupportedEncodingException {
		ZipModel settings = null;
		// A ZipModel is built only to carry the charset; without one, null is passed to the
		// stream.
		if (zipEncoding != null) {
			settings = new ZipModel();
			settings.setFileNameCharset(zipEncoding);
		}
		ZipOutputWrapper writer = new ZipOutputWrapper(out, settings);
		ZipParameters zipParameters = createParameters(zipEncoding, password);
		return new ZipArchiveWriter2(writer, zipParameters);
	}

	private static ZipParameters createParameters(String zipEncoding, String password)
			throws UnsupportedEncodingException {
		ZipParameters params = new ZipParameters();
		if (password != null) {
			// The password is encoded with the archive charset when one is set, otherwise with the
			// platform default, so it matches how entry names are encoded.
			byte[] pswd = (zipEncoding != null) ?
					password.getBytes(zipEncoding) :
					password.getBytes();
			char[] pswdChars = new char[pswd.length];
			// Each byte is cast to a char one for one, so an ASCII password like "abc" gives the
			// chars 'a', 'b', 'c'.
			for (int i=0; i<pswd.length; i++) {
				pswdChars[i] = (char) pswd[i];
			}
			
			params.setEncryptFiles(true);
			params.setEncryptionMethod(0);
			params.setPassword(pswdChars);
		}
		// Method 8 is the ZIP format's deflate; it applies with or without a password.
		params.setCompressionMethod(8);
		params.setCompressionLevel(6);
		return params;
	}

	@Override
	public void close() throws IOException, ZipException {
		// finish() completes the archive, and close() in the finally block releases the file even
		// when finish() throws.
		try {
			writer.finish();
		} finally {
			writer.close();
		}
	}
	
	@Override
	public long writeEntry(String entryName, InputStream inputStream) throws IOException {
		// Opening the entry starts it in the archive, so the entry exists even if copying then
		// fails.
		ArchiveEntry outputStream = openEntry(entryName);
		try {
			IoUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
		}
		// Read after close(), once the entry is complete, so the value reflects the whole entry.
		return outputStream.getBytesWritten();
	}
	
	@Override
	public ArchiveEntry openEntry(String entryName) throws IOException {
		return new ZipEntryStream(writer, entryName, zipParameters);
	}

	// -- BackupDestination: the same archive seen as a destination for extractors.

	@Override
	public DestinationStream openStreamFor(String path) throws IOException {
		// Wraps one new entry so each write, flush and close goes straight to it, with
		// getStoredSize reporting the entry's getBytesWritten().
		final ArchiveEntry entry = openEntry(path);
		return new DestinationStream() {
			@Override
			public void write(int oneByte) throws IOException {
				entry.write(oneByte);
			}

			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
				entry.write(buffer, offset, count);
			}

			@Override
			public void flush() throws IOException {
				entry.flush();
			}

			@Override
			public void close() throws IOException {
				entry.close();
			}

			@Override
			public long getStoredSize() {
				return entry.getBytesWritten();
			}
		};
	}

	@Override
	public long storeEntry(String path, InputStream is) throws IOException {
		// Same behaviour as writeEntry, returning the entry's compressed size.
		return writeEntry(path, is);
	}

	@Override
	public void terminate() throws IOException {
		try {
			// ZipException from close() is wrapped because this method declares only IOException.
			close();
		} catch (ZipException e) {
			throw new IOException(e);
		}
	}

	static class ZipEntryStream extends ArchiveEntry {
		private final ZipOutputWrapper zipOutput;

		private ZipEntryStream(ZipOutputWrapper zipOutput, String entryName, ZipParameters zipParameters) throws IOException {
			this.zipOutput = zipOutput;
			// Marks the data as coming from the caller's stream, which is why putNextEntry below
			// gets null instead of a source File.
			zipParameters.setSourceExternalStream(true);
			zipParameters.setFileNameInZip(entryName);
			
			try {
				// Starts the entry on the shared output; the previous entry must already be
				// closed.
				zipOutput.putNextEntry(null, zipParameters);
			} catch (ZipException e) {
				throw new IOException(e);
			}
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			zipOutput.write(oneByte);
		}

		@Override
		public void close() throws IOException {
			try {
				// Completes the entry on the shared output; the archive itself stays open for
				// further entries.
				zipOutput.closeEntry();
			} catch (ZipException e) {
				throw new IOException(e);
			}
		}

		@Override
		public void flush() throws IOException {
			zipOutput.flush();
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			zipOutput.write(buffer, offset, count);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			zipOutput.write(buffer);
		}

		@Override
		public long getBytesWritten() {
			// Returns the compressed size from the header of the entry now being written or last
			// closed, so it is only meaningful after close() and before the next entry opens.
			return zipOutput.getZipModel().getCompressedSize();
		}
	}
	
	/**
	 * This subclass exists only to expose the inherited fileHeader field to getBytesWritten.
	 */
	private static class ZipOutputWrapper extends ZipOutputStream {
		public ZipOutputWrapper(OutputStream outputStream, ZipModel zipSettings) {
			super(outputStream, zipSettings);
		}
		
		public FileHeader getZipModel() {
			return fileHeader;
		}
	}
}
