/*
 * Implements ArchiveWriter on top of one ZipOutputStream that writes to a file. Each openEntry
 * starts a new entry on that shared stream, and the returned stream passes every write through to
 * it. Closing an entry stream ends only that entry; closing the writer finishes the archive file.
 */
package jp.co.milarix.backup.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

public class ZipArchiveWriter implements ArchiveWriter {
	private ZipOutputStream zipOutput;

	/**
	 * A non-null encoding is used for entry names and for the comment bytes; a null encoding
	 * leaves both to the library and platform defaults.
	 */
	public static ZipArchiveWriter create(File file, String encoding, String comment) throws FileNotFoundException, UnsupportedEncodingException {
		FileOutputStream out = new FileOutputStream(file);
		ZipOutputStream zipOut;
		if (encoding != null) {
			zipOut = new ZipOutputStream(out, encoding);
			if (comment != null) {
				zipOut.setComment(comment.getBytes(encoding));
			}
		} else {
			zipOut = new ZipOutputStream(out);
			if (comment != null) {
				zipOut.setComment(comment.getBytes());
			}
		}
		return new ZipArchiveWriter(zipOut);
	}

	private ZipArchiveWriter(ZipOutputStream zipOutput) {
		this.zipOutput = zipOutput;
	}

	public void close() throws IOException {
		zipOutput.close();
	}

	@Override
	public ArchiveEntryStream openEntry(String name) throws IOException {
		return new ZipEntryStream(zipOutput, name);
	}

	static class ZipEntryStream extends ArchiveEntryStream {
		private final ZipOutputStream zipOutput;
		private final ZipEntry entry;

		private ZipEntryStream(ZipOutputStream zipOutput, String entryPath) throws IOException {
			this.zipOutput = zipOutput;
			this.entry = new ZipEntry(entryPath);
			// The entry starts as soon as the stream is opened, so entries are written one after
			// another in the order they are opened.
			this.zipOutput.putNextEntry(entry);
		}

		@Override
		public void write(int oneByte) throws IOException {
			zipOutput.write(oneByte);
		}

		@Override
		public void close() throws IOException {
			// Ends the current entry only; the zip stream itself stays open for the next entry.
			zipOutput.closeEntry();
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
		public long getCompressedSize() {
			// Read after close, as CsvExporter does, once the entry's data has been written.
			return entry.getCompressedSize();
		}
	}
}
