/*
 * Static helpers that decode quoted-printable data through mime4j's QuotedPrintableInputStream,
 * either to bytes or, through a named charset, to a String. The byte-array forms wrap their input
 * in memory streams and delegate to the stream forms.
 */
package jp.co.milarix.backup.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import jp.co.milarix.util.IOUtil;

import org.apache.james.mime4j.codec.QuotedPrintableInputStream;

/**
 * エンコード・デコードに関する便利メソッドを集めたユーティリティクラス
 *
 */
public class CodecUtil {

	/**
	 * インスタンス化は禁止
	 */
	private CodecUtil() {
	}

	/**
	 * QuotedPrintableエンコードされた文字列を指定されたCharsetでデコードする
	 * 
	 * @param encodedData
	 * @param charsetName
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeQuotedPrintableString(byte[] encodedData, String charsetName) throws UnsupportedEncodingException {
		// An unknown charset name still reaches the caller as UnsupportedEncodingException,
		// declared apart from the IOException wrapped below.
		try {
			return decodeQuotedPrintableString(new ByteArrayInputStream(encodedData), charsetName);
		} catch (IOException e) {
			// インメモリなのでここにはこない
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * QuotedPrintableエンコードされた文字列を指定されたCharsetでデコードする
	 * 
	 * @param encodedData
	 * @param charsetName
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException 
	 */
	public static String decodeQuotedPrintableString(InputStream encodedData, String charsetName) throws UnsupportedEncodingException, IOException {
		// Bytes are decoded from quoted-printable first and only then turned into characters with
		// charsetName, so multi-byte characters spread over several escapes come out whole.
		final Reader reader = new InputStreamReader(new QuotedPrintableInputStream(encodedData), charsetName);
		StringBuilder sb = new StringBuilder();
		// Reads in 64-char chunks until read returns -1; empty input gives an empty string.
		final char[] cbuf = new char[64];
		int readSizeChars = 0;
		while (true) {
			readSizeChars = reader.read(cbuf);
			if (readSizeChars == -1) break;
			sb.append(cbuf, 0, readSizeChars);
		}
		
		return sb.toString();
	}

	/**
	 * QuotedPrintableエンコードされたデータをデコードする
	 * 
	 * @param encodedData
	 * @param decodedOut
	 * @throws IOException
	 */
	public static void decodeQuotedPrintable(InputStream encodedData, OutputStream decodedOut) throws IOException {
		// The decoding stream is closed in finally, even when the copy fails.
		final QuotedPrintableInputStream qpis = new QuotedPrintableInputStream(encodedData);
		try {
			IOUtil.copy(qpis, decodedOut);
		} finally {
			qpis.close();
		}
	}

	/**
	 * QuotedPrintableエンコードされたデータをデコードする
	 * 
	 * @param encodedData
	 * @return
	 * @throws IOException
	 */
	public static byte[] decodeQuotedPrintable(InputStream encodedData) throws IOException {
		// Holds the whole decoded result in memory.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decodeQuotedPrintable(encodedData, baos);
		return baos.toByteArray();
	}

	/**
	 * QuotedPrintableエンコードされたデータをデコードする
	 * 
	 * @param encodedData
	 * @return
	 */
	public static byte[] decodeQuotedPrintable(byte[] encodedData) {
		ByteArrayInputStream bais = new ByteArrayInputStream(encodedData);
		try {
			return decodeQuotedPrintable(bais);
		} catch (IOException e) {
			// インメモリなのでこっちには来ない
			throw new RuntimeException(e);
		}
	}
}
