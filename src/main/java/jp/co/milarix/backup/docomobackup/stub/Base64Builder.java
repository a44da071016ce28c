/*
 * Encodes bytes as Base64 text one character at a time through put. put counts the characters on
 * the current line and, once the line's limit is reached, emits CRLF and a space before the next
 * character. write counts every character in writtenSize, including those line breaks. Both limits
 * start at Integer.MAX_VALUE, so no wrapping happens unless setMaxLengthInLine is called before
 * encoding.
 */
package jp.co.milarix.backup.docomobackup.stub;

import java.io.IOException;
import java.io.OutputStream;

/**
 * バイト列をBase64で符号化してストリームへ書き出す。<br>
 * 1行目と2行目以降の最大文字数を指定すると、その長さで改行（CRLF）と空白1文字の折り返しを入れる。
 */
public class Base64Builder {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private final OutputStream out;
	private int maxFirstLineLength = Integer.MAX_VALUE;
	private int maxLineLength = Integer.MAX_VALUE;
	private int lineLength;
	private boolean firstLine = true;
	private int writtenSize;

	public Base64Builder(OutputStream out) {
		this.out = out;
	}

	public void setMaxLengthInLine(int maxFirstLineLength, int maxLineLength) {
		this.maxFirstLineLength = maxFirstLineLength;
		this.maxLineLength = maxLineLength;
	}

	/** buff の offset から length バイトを符号化して書き出し、符号化を終える。 */
	public void encodeEnd(byte[] buff, int offset, int length) throws IOException {
		int end = offset + length;
		// Each pass takes up to three bytes and treats missing ones as zero; their output slots
		// become '=' padding. For example, two final bytes yield three alphabet characters
		// followed by one '='. A length of 0 writes nothing.
		for (int i = offset; i < end; i += 3) {
			int b0 = buff[i] & 0xff;
			int b1 = i + 1 < end ? buff[i + 1] & 0xff : 0;
			int b2 = i + 2 < end ? buff[i + 2] & 0xff : 0;
			put(ALPHABET[b0 >> 2]);
			put(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			put(i + 1 < end ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			put(i + 2 < end ? ALPHABET[b2 & 0x3f] : '=');
		}
	}

	private void put(char c) throws IOException {
		int max = firstLine ? maxFirstLineLength : maxLineLength;
		if (lineLength >= max) {
			write('\r');
			write('\n');
			write(' ');
			firstLine = false;
			// The leading space already fills one column of the new line, so continuation lines
			// carry one fewer encoded character than their limit.
			lineLength = 1;
		}
		write(c);
		lineLength++;
	}

	private void write(char c) throws IOException {
		// With a null stream the count still advances, so getWrittenSize reports the encoded
		// length without writing anything.
		if (out != null) {
			out.write(c);
		}
		writtenSize++;
	}

	/** 書き出したバイト数。 */
	public int getWrittenSize() {
		return writtenSize;
	}
	
}
