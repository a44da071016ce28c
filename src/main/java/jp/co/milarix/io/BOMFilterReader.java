/*
 * Decodes a byte stream with the given charset and drops one leading U+FEFF. Every read and skip
 * first calls skipBom, which acts only once: it reads one character and pushes it back unless it
 * is the BOM.
 */
package jp.co.milarix.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.UnsupportedEncodingException;

/**
 * 文字コードを指定してストリームを読む Reader。先頭の BOM (U+FEFF) は読み飛ばす。
 */
public class BOMFilterReader extends FilterReader {

	private boolean mBomChecked;

	public BOMFilterReader(InputStream in, String charsetName) throws UnsupportedEncodingException {
		// A pushback capacity of 1 is enough because skipBom unreads at most one character.
		super(new PushbackReader(new InputStreamReader(in, charsetName), 1));
	}

	private void skipBom() throws IOException {
		if (!mBomChecked) {
			mBomChecked = true;
			PushbackReader reader = (PushbackReader) in;
			int first = reader.read();
			if (first >= 0 && first != '\uFEFF') {
				reader.unread(first);
			}
		}
	}

	@Override
	public int read() throws IOException {
		skipBom();
		return super.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		skipBom();
		return super.read(cbuf, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		skipBom();
		return super.skip(n);
	}
}
