/*
 * Turns read and close failures from an underlying stream into NetworkIOException, so callers see
 * network errors as their own type. Instances are made only through wrap.
 */
package jp.co.milarix.backup.api;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.api.exception.NetworkIOException;

public class NetworkInputStream implements AutoCloseable {
	
	private final InputStream inputStream;
	
	private NetworkInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int read(byte[] buffer) throws NetworkIOException {
		try {
			// A read may fill less than the whole buffer and returns -1 at the end of the stream,
			// so callers must loop until they get -1.
			return inputStream.read(buffer);
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}

	public void close() throws NetworkIOException {
		try {
			inputStream.close();
		} catch (IOException e) {
			throw new NetworkIOException(e);
		}
	}
	
	public static NetworkInputStream wrap(InputStream inputStream) {
		return new NetworkInputStream(inputStream);
	}
	
}
