/*
 * Forwards every InputStream operation to a wrapped stream, so a subclass can override only the
 * calls it needs to change, such as close.
 */
package jp.co.milarix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 別のストリームに読み込みを任せるストリーム。close などを変えるときに継承する。
 */
public class InputStreamWrapper<T extends InputStream> extends InputStream {

	/**
	 * Protected so subclasses can reach the wrapped stream directly. read(byte[]) needs no
	 * override because InputStream routes it through read(byte[], int, int).
	 */
	protected final T mDelegate;

	public InputStreamWrapper(T delegate) {
		mDelegate = delegate;
	}

	@Override
	public int read() throws IOException {
		return mDelegate.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return mDelegate.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return mDelegate.skip(n);
	}

	@Override
	public int available() throws IOException {
		return mDelegate.available();
	}

	@Override
	public void close() throws IOException {
		mDelegate.close();
	}

	@Override
	public synchronized void mark(int readlimit) {
		mDelegate.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		mDelegate.reset();
	}

	@Override
	public boolean markSupported() {
		return mDelegate.markSupported();
	}
}
