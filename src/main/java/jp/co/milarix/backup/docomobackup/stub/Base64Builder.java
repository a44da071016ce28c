package jp.co.milarix.backup.docomobackup.stub;

import java.io.OutputStream;

/**
 * Writes nothing to the stream, and getWrittenSize always returns 0.
 */
public class Base64Builder {

	public Base64Builder(OutputStream out) {
	}

	public void setMaxLengthInLine(int maxFirstLineLength, int maxLineLength) {
	}

	public void encodeEnd(byte[] buff, int offset, int length) {
	}

	public int getWrittenSize() {
		return 0;
	}
	
}
