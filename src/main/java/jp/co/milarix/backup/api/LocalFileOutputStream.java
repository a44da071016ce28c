/*
 * Wraps a FileOutputStream so that every local file failure comes out as LocalIOException, which
 * keeps disk errors apart from the network errors used elsewhere in this package. Callers open the
 * stream on a file, write chunks to it, can take its descriptor to force the data to storage, and
 * then close it. Because it is AutoCloseable, it works with try-with-resources.
 */
package jp.co.milarix.backup.api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;

import jp.co.milarix.backup.api.exception.LocalIOException;

public class LocalFileOutputStream implements AutoCloseable {
	
	private final FileOutputStream fileOutputStream;
	
	public LocalFileOutputStream(File file) throws LocalIOException {
		try {
			// FileOutputStream truncates an existing file, and it throws FileNotFoundException
			// when the path is a directory or cannot be created or opened.
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new LocalIOException(e);
		}
	}

	public void write(byte[] buffer, int offset, int length) throws LocalIOException {
		try {
			fileOutputStream.write(buffer, offset, length);
		} catch (IOException e) {
			throw new LocalIOException(e);
		}
	}
	
	public LocalFileDescriptor getFD() throws LocalIOException {
		try {
			// The descriptor is the one owned by this stream, so it is only good while the stream
			// is still open.
			final FileDescriptor fileDescriptor = fileOutputStream.getFD();
			return new LocalFileDescriptor(fileDescriptor);
		} catch (IOException e) {
			throw new LocalIOException(e);
		}
	}
	
	public void close() throws LocalIOException {
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			throw new LocalIOException(e);
		}
	}
	
	public static class LocalFileDescriptor {
		
		private final FileDescriptor fileDescriptor;
		
		private LocalFileDescriptor(FileDescriptor fileDescriptor) {
			this.fileDescriptor = fileDescriptor;
		}
		
		/**
		 * Syncing before close makes sure the written bytes reach the storage device rather than
		 * staying in buffers.
		 */
		public void sync() throws LocalIOException {
			try {
				fileDescriptor.sync();
			} catch (SyncFailedException e) {
				throw new LocalIOException(e);
			}
		}
		
	}
	
}
