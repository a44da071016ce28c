package jp.co.milarix.backup.docomobackup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.milarix.backup.docomobackup.stub.DcmLog;

/**
 * バックアップローカルプロセスで使用するユーティリティメソッド集。
 */
public final class DataUtil {
	/**
	 * デバッグフラグ
	 */
	private static final boolean DEBUG = true;
	/**
	 * ログタグ
	 */
	private static final String TAG = "sdcardbackup";
	/**
	 * クラス名
	 */
	private static final String CLASS_NAME = DataUtil.class.getSimpleName();

	/**
	 * 空文字列。
	 */
	public static final String STRING_EMPTY = "";
	/**
	 * 文字列で表されるエンコードBASE64。
	 */
	public static final String STRING_BASE64 = "BASE64";
	/**
	 * 文字列で表されるエンコードクォートプリンタブル。
	 */
	public static final String STRING_QUOTED_PRINTABLE = "QUOTED-PRINTABLE";
	/**
	 * 文字列で表されるBEGIN。
	 */
	public static final String STRING_BEGIN = "BEGIN";
	/**
	 * 文字列で表されるEND。
	 */
	public static final String STRING_END = "END";
	/**
	 * 文字列で表されるENCODING。
	 */
	public static final String STRING_ENCODING = "ENCODING";
	/**
	 * 文字列で表されるピリオド。
	 */
	public static final String STRING_DOT = ".";
	/**
	 * 文字列で表される"END:VBODY"。
	 */
	public static final String STRING_END_VBODY = "END:VBODY";

	/**
	 * バイトで表される半角空白。
	 */
	public static final byte BYTE_SPACE = 0x20;
	/**
	 * バイトで表される半角スペース。
	 */
	public static final byte BYTE_SP = 0x20;
	/**
	 * バイトで表されるHT。
	 */
	public static final byte BYTE_TAB = 0x09;
	/**
	 * バイトで表されるCR。
	 */
	public static final byte BYTE_CR = 0x0D;
	/**
	 * バイトで表されるLF。
	 */
	public static final byte BYTE_LF = 0x0A;
	/**
	 * バイトで表されるスラッシュ。
	 */
	public static final byte BYTE_SLASH = '/';
	/**
	 * バイトで表されるイコール。
	 */
	public static final byte BYTE_EQUAL = '=';
	/**
	 * バイトで表される円マーク。
	 */
	public static final byte BYTE_ESCAPE = '\\';
	/**
	 * バイトで表されるセミコロン。
	 */
	public static final byte BYTE_SEMI_COLON = ';';
	/**
	 * バイトで表されるコロン。
	 */
	public static final byte BYTE_COLON = ':';
	/**
	 * バイトで表されるドット(ピリオド)。
	 */
	public static final byte BYTE_DOT = '.';

	/**
	 * 文字で表される半角空白。
	 */
	public static final char CHAR_SP = 0x20;
	/**
	 * 文字で表されるTAB。
	 */
	public static final char CHAR_TAB = 0x09;
	/**
	 * 文字で表されるCR
	 */
	public static final char CHAR_CR = 0x0d;
	/**
	 * 文字で表されるLF
	 */
	public static final char CHAR_LF = 0x0A;
	/**
	 * スラッシュ
	 */
	public static final char CHAR_SLASH = '/';
	/**
	 * イコール
	 */
	public static final char CHAR_EQUAL = '=';
	/**
	 * セミコロン
	 */
	public static final char CHAR_SEMI_COLON = ';';
	/**
	 * 円マーク
	 */
	public static final char CHAR_ESCAPE = '\\';
	/**
	 * コロン
	 */
	public static final char CHAR_COLON = ':';
	/**
	 * ドット(ピリオド)
	 */
	public static final char CHAR_DOT = '.';

	/**
	 * エンコーディングを表す、Shift-JIS Charset。
	 */
	public static final String ENCODING_SHIFT_JIS = "windows-31j";
	/**
	 * エンコーディングを表す、UTF-8 Charset。
	 */
	public static final String ENCODING_UTF_8 = "UTF-8";

	/**
	 * スラッシュ。
	 */
	public static final char[] CHARS_SLASH = new char[]{'/'};
	
	/**
	 * 改行。
	 */
	public static final char[] CHARS_NEW_LINE = new char[]{CHAR_CR, CHAR_LF};
	
	/**
	 * 改行。
	 */
	public static final char[] CHARS_NEW_LINE_LF = new char[]{CHAR_LF};
	
	/**
	 * 改行。
	 */
	public static final byte[] BYTES_NEW_LINE = new byte[]{CHAR_CR, CHAR_LF};
	
	/**
	 * 改行。
	 */
	public static final byte[] BYTES_NEW_LINE_LF = new byte[]{CHAR_LF};

	/**
	 * スラッシュ。
	 */
	public static final byte[] BYTES_SLASH = new byte[]{BYTE_SLASH};

	/**
	 * 空文字列。Empty string
	 */
	public static final byte[] BYTES_EMPTY = new byte[0];
	/**
	 * 文字列"BEGIN"のバイト配列。
	 */
	public static final byte[] BYTES_BEGIN = STRING_BEGIN.getBytes();
	/**
	 * 文字列"END"のバイト配列。
	 */
	public static final byte[] BYTES_END = STRING_END.getBytes();
	/**
	 * 文字列"."のバイト配列。
	 */
	public static final byte[] BYTES_DOT = STRING_DOT.getBytes();
	/**
	 * 文字列"ENCODING"のバイト配列。
	 */
	public static final byte[] BYTES_ENCODING = STRING_ENCODING.getBytes();
	/**
	 * 文字列"BASE64"のバイト配列。
	 */
	public static final byte[] BYTES_BASE64 = STRING_BASE64.getBytes();
	/**
	 * 文字列"QUOTED-PRINTABLE"のバイト配列。
	 */
	public static final byte[] BYTES_QUOTED_PRINTABLE = STRING_QUOTED_PRINTABLE
			.getBytes();
	/**
	 * Like the other keyword arrays, it is built with String.getBytes() and the platform default
	 * charset, which gives the plain ASCII bytes of this text on any ASCII-compatible default.
	 */
	public static final byte[] BYTES_END_VBODY = STRING_END_VBODY.getBytes();

	/**
	 * アルファベットと、数字と、アンダースコアと、ハイフンのみでtrueとなるテーブル。[0-9A-Za-z_-]
	 */
	public static final boolean[] WORD_TABLE = new boolean[256];

	/**
	 * Sets target[start..end] to value, with both ends included, so the calls below with 'A' and
	 * 'Z' mark 26 entries. The tables are indexed 0 to 255, so a raw Java byte above 0x7F must go
	 * through getInt first, because as a byte it is negative.
	 */
	private static void fill(boolean[] target, boolean value, int start, int end) {
		for (int i = start; i <= end; i++) {
			target[i] = value;
		}
	}

	static {
		// The table is cleared first and then the ranges are set, so only [0-9A-Za-z_-] end up
		// true: 10 + 26 + 26 + 2 = 64 of the 256 entries.
		fill(WORD_TABLE, false, 0, 255);
		fill(WORD_TABLE, true, '0', '9');
		fill(WORD_TABLE, true, 'A', 'Z');
		fill(WORD_TABLE, true, 'a', 'z');
		WORD_TABLE['_'] = true;
		WORD_TABLE['-'] = true;
	}

	/**
	 * 16進数のテーブル。[0-9a-fA-F]
	 */
	public static final boolean[] HEXADECIMAL_TABLE = new boolean[256];
	static {
		// Same pattern as the word table: 10 digits plus 6 upper-case and 6 lower-case letters, so
		// 22 entries are true.
		fill(HEXADECIMAL_TABLE, false, 0, 255);
		fill(HEXADECIMAL_TABLE, true, '0', '9');
		fill(HEXADECIMAL_TABLE, true, 'A', 'F');
		fill(HEXADECIMAL_TABLE, true, 'a', 'f');
	}

	/**
	 * Shift_JIS charset
	 */
	private static final Charset CHARSET_SJIS = Charset.forName(ENCODING_SHIFT_JIS);
	/**
	 * UTF-8 charset
	 */
	private static final Charset CHARSET_UTF8 = Charset.forName(ENCODING_UTF_8);
	
	/**
	 * エンコードできない文字の置換バイト('?')
	 */
	private static final byte[] BYTES_ENCODING_REPLACEMENT = new byte[]{(byte) '?'};

	/**
	 * Constructor
	 */
	private DataUtil() {

	}

	/**
	 * パラメータがnullのとき例外
	 * 
	 * @param obj
	 *            オブジェクト
	 */
	public static void checkNull(Object obj) {
		// A null argument throws IllegalArgumentException rather than NullPointerException, so a
		// caller that catches argument errors also catches the null case.
		if (obj == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param index
	 *            インデックス
	 */
	public static void checkIndex(String data, int index) {
		// The upper bound is inclusive, because the length itself is a valid end position of a
		// half-open range. For "abc", indexes 0 to 3 pass, and -1 or 4 throw. A null data throws
		// NullPointerException from length() before any range test.
		if (index < 0 || index > data.length()) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param start
	 *            開始位置
	 * @param end
	 *            終了位置
	 */
	public static void checkIndex(String data, int start, int end) {
		// Both ends are checked against [0, length] before their order is checked, so start ==
		// end, an empty range, passes. For "abc", (1, 3) passes and (2, 1) throws.
		checkIndex(data, start);
		checkIndex(data, end);
		if (start > end) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param index
	 *            インデックス
	 */
	public static void checkIndex(char[] data, int index) {
		// Same inclusive [0, length] rule as the String version, applied to the char array length.
		if (index < 0 || index > data.length) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param start
	 *            開始位置
	 * @param end
	 *            終了位置
	 */
	public static void checkIndex(char[] data, int start, int end) {
		// Same checks as the String range version: each end lies in [0, length] and start is not
		// after end.
		checkIndex(data, start);
		checkIndex(data, end);
		if (start > end) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param index
	 *            インデックス
	 */
	public static void checkIndex(byte[] data, int index) {
		// Same inclusive [0, length] rule, applied to the byte array length.
		if (index < 0 || index > data.length) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * データの範囲をチェックして、不正な時例外。
	 * 
	 * @param data
	 *            データ
	 * @param start
	 *            開始位置
	 * @param end
	 *            終了位置
	 */
	public static void checkIndex(byte[] data, int start, int end) {
		// Same range rule for byte arrays; an empty range with start equal to end is accepted.
		checkIndex(data, start);
		checkIndex(data, end);
		if (start > end) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * byte値をintへ拡張。
	 * 
	 * @param data
	 *            byte
	 * @return int
	 */
	public static int getInt(byte data) {
		// Masks off sign extension. (byte) 0xE3 is -29 as a Java byte, and -29 & 0xFF gives 227,
		// which is the value the lead-byte tests and the 256-entry tables expect.
		return (data & 0xFF);
	}

	/**
	 * UTF-8のバイト配列から文字列を取得する。不正なバイトは'?'に変更。
	 * 
	 * @param utf8
	 *            UTF-8のデータ
	 * @param offset
	 *            開始位置
	 * @param count
	 *            データ数
	 * @param onlyOneChar
	 *            1文字分のみ変換するか
	 * @return 文字列
	 */
	public static StringBuilder getStringFromUtf8(byte[] utf8, int offset, int count, boolean onlyOneChar) {
		// A null array yields null, not an empty builder. offset and count are not range-checked,
		// so a slice past the array end throws ArrayIndexOutOfBoundsException.
		if (utf8 == null) {
			return null;
		}
		// cur walks the slice and max is one past its last byte. Each pass decodes one sequence,
		// chosen by the high bits of its lead byte, and advances cur by that sequence's length.
		int cur = offset;
		int max = offset + count;
		StringBuilder sb = new StringBuilder();
		while (cur < max) {
			int b1 = getInt(utf8[cur]);
			if (b1 < 0x80) {
				// 0xxxxxxx
				sb.append((char) b1);
				cur++;
			} else if ((b1 & 0xe0) == 0xc0) {
				// 110xxxxx
				if (cur + 1 >= max) {
					sb.append('?');
					cur++;
				} else if ((utf8[cur + 1] & 0xc0) != 0x80) {
					// 10xxxxxx
					sb.append('?');
					cur++;
				} else {
					// 11bits
					int u = ((b1 & 0x1f) << 6 | (utf8[cur + 1] & 0x3f));
					sb.append((char) u);
					cur += 2;
				}
			} else if ((b1 & 0xf0) == 0xe0) {
				// 1110xxxx
				if (cur + 2 >= max) {
					sb.append('?');
					cur++;
				} else if ((utf8[cur + 1] & 0xc0) != 0x80 || (utf8[cur + 2] & 0xc0) != 0x80) {
					// 10xxxxxx
					sb.append('?');
					cur++;
				} else {
					// 16bits
					int u = ((b1 & 0x0f) << 12 | (utf8[cur + 1] & 0x3f) << 6 | (utf8[cur + 2] & 0x3f));
					sb.append((char) u);
					cur += 3;
				}
			} else if ((b1 & 0xf8) == 0xf0) {
				// 11110xxx
				if (cur + 3 >= max) {
					sb.append('?');
					cur++;
				} else if ((utf8[cur + 1] & 0xc0) != 0x80 || (utf8[cur + 2] & 0xc0) != 0x80 || (utf8[cur + 3] & 0xc0) != 0x80) {
					// 11110xxx, 10xxxxxx(1), 10xxxxxx(2), 10xxxxxx(3)
					sb.append('?');
					cur++;
				} else {
					// 21bits -> surrogate
					// 0xd800 - 0xdbff, 0xdc00 - 0xdfff
					int u = ((b1 & 0x07) << 18 | (utf8[cur + 1] & 0x3f) << 12 | (utf8[cur + 2] & 0x3f) << 6 | (utf8[cur + 3] & 0x3f)) - 0x10000;
					sb.append((char) (0xd800 | (u >> 10) & 0x03ff));
					sb.append((char) (0xdc00 | u & 0x03ff));
					cur += 4;
				}
			} else {
				// other
				sb.append('?');
				cur++;
			}
			// With onlyOneChar the loop stops after the first sequence, so the builder holds one
			// char, or two for a 4-byte sequence. Utf8Reader uses that length to tell a surrogate
			// pair from a single char.
			if (onlyOneChar) {
				break;
			}
		}
		return sb;
	}

	/**
	 * サロゲートペア文字をエスケープする。
	 * @param high
	 * @param low
	 * @return エスケープ結果
	 */
	public static String escapeSurrogate(char high, char low) {
		// Rebuilds the code point from the low 10 bits of each half plus 0x10000, and formats it
		// as a backslash, six lowercase hex digits and a semicolon, always 8 chars. For example,
		// 0xD83D with 0xDE00 gives "\01f600;". Any two chars are accepted; only their low 10 bits
		// are used.
		int u = (((high & 0x03FF) << 10) | (low & 0x3FF)) + 0x10000;
		return String.format("\\%06x;", u);
	}

	/**
	 * エスケープ文字をアンエスケープする。
	 * @param str エスケープデータ
	 * @return アンエスケープ結果
	 */
	public static String unescapeXmlString(String str) {
		// Reverses escapeSurrogate. A doubled backslash yields one backslash, and a backslash
		// followed by six hex digits and a ';' at offset 7 yields the surrogate pair. Every other
		// backslash becomes '?' and scanning resumes at the next char, so the rest of a bad escape
		// is copied as plain text.
		char[] array = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		int cur = 0;
		int max = array.length;
		while (cur < max) {
			if (array[cur] != '\\') {
				sb.append(array[cur]);
				cur++;
				continue;
			}
			// A backslash as the last char has nothing after it and turns into '?'.
			if (cur + 1 >= max) {
				sb.append('?');
				cur++;
				continue;
			}
			if (array[cur + 1] == '\\') {
				sb.append('\\');
				cur += 2;
				continue;
			}
			// Index cur + 7 must exist to hold the ';', so fewer than 7 chars after the backslash
			// turn it into '?'. "\01f600;" at the very end of the string still passes, because its
			// ';' is the last char.
			if (cur + 7 >= max) {
				sb.append('?');
				cur++;
				continue;
			}
			if (array[cur + 7] != ';') {
				sb.append('?');
				cur++;
				continue;
			}

			// surrogate
			String value = getSurrogatePair(array, cur + 1);
			if (value == null) {
				sb.append('?');
				cur++;
				continue;
			} else {
				sb.append(value);
				cur += 8;
			}
		}
		return sb.toString();
	}

	/**
	 * サロゲートペアを取得する。
	 * @param chars 16進数文字列
	 * @param start 開始位置
	 * @return surrogate 文字列
	 */
	private static String getSurrogatePair(char[] chars, int start) {
		// Exactly six chars are read, and unescapeXmlString has already ensured they exist.
		// parseInt throws NumberFormatException for non-hex text, which the RuntimeException catch
		// turns into a logged warning and a null result.
		String hexString = new String(chars, start, 6);
		int u = 0;
		try {
			u = Integer.parseInt(hexString, 16);
			// Values of 0x110000 and above lie past the Unicode range and are rejected, so the
			// caller writes '?'.
			if (u >= 0x110000) {
				return null;
			}
		} catch (RuntimeException e) {
			DcmLog.warning(TAG, CLASS_NAME +
					".getSurrogate() error '" + hexString + "'", e);
			return null;
		}
		char[] cs = new char[2];
		// Same split as in getStringFromUtf8: 0x1F600 - 0x10000 = 0xF600, which gives the pair
		// 0xD83D and 0xDE00.
		u = u - 0x10000;
		cs[0] = (char) (0xd800 | (u >> 10) & 0x03ff);
		cs[1] = (char) (0xdc00 | u & 0x03ff);
		return new String(cs);
	}

	/**
	 * 電話番号の変換を行う。
	 * "," -> "P", ";" -> "T"
	 * @param str
	 * @return str 電話番号
	 */
	public static String convertPhoneNumberToFoma(String str) {
		if (str != null) {
			// Each comma becomes P and each semicolon T. The patterns are single literal chars, so
			// replaceAll's regex handling changes nothing. "090,1;2" becomes "090P1T2", and null
			// passes through as null.
			str = str.replaceAll(",", "P").replaceAll(";", "T");
		}
		return str;
	}

	/**
	 * 電話番号の変換を行う。
	 * "P" or "p" -> ",", "T", "t", "W" or "w" -> ";"
	 * @param str
	 * @return str 電話番号
	 */
	public static String convertPhoneNumberFromFoma(String str) {
		if (str != null) {
			// The reverse mapping accepts either case and also maps W and w to ';', so "090p1w2"
			// becomes "090,1;2". A round trip through both methods therefore turns a W into a T.
			str = str.replaceAll("[pP]", ",").replaceAll("[tTwW]", ";");
		}
		return str;
	}

	/**
	 * 絵文字のデータ
	 */
	private static final class EMoji {
		/**
		 * PUA文字のUnicode
		 */
		private final int mPua;
		/**
		 * 絵文字サロゲートペア high surrogate char
		 */
		private final int mHighSurrogate;
		/**
		 * 絵文字サロゲートペア low surrogate char
		 */
		private final int mLowSurrogate;
		/**
		 * Shift_JIS High byte
		 */
		private final byte mHighSjis;
		/**
		 * Shift_JIS Low byte
		 */
		private final byte mLowSjis;

		/**
		 * Constructor
		 * @param pua PUA文字のUnicode
		 * @param high 絵文字サロゲートペア high surrogate char
		 * @param low 絵文字サロゲートペア low surrogate char
		 * @param sjis Shift_JIS
		 */
		private EMoji(int pua, int high, int low, int sjis) {
			// Keeps the three Unicode values as given and splits the two-byte Shift-JIS code into
			// a high byte (bits 8 to 15) and a low byte (bits 0 to 7); 0x1234 would give 0x12 and
			// 0x34. These are signed Java bytes, so byte-keyed lookups must use the raw byte taken
			// from the data, as ShiftJisDecoder does.
			mPua = pua;
			mHighSurrogate = high;
			mLowSurrogate = low;
			mHighSjis = (byte) ((sjis >> 8) & 0xff);
			mLowSjis = (byte) (sjis & 0xff);
		}
	}

	/**
	 * PUA文字から絵文字へのテーブル
	 */
	private static final HashMap<Integer, EMoji> EMOJI_PUA_TABLE;
	/**
	 * 絵文字のサロゲートペアーテーブル(High -> Low)
	 */
	private static final HashMap<Integer, HashMap<Integer, EMoji>> EMOJI_SURROGATE_TABLE;
	/**
	 * 絵文字のShift_JISテーブル(High byte -> Low byte)
	 */
	private static final HashMap<Byte, HashMap<Byte, EMoji>> EMOJI_SJIS_TABLE;

	static {
		// Each entry gives, in constructor order, a private-use code point, the high and low
		// surrogate of the matching supplementary character, and a two-byte Shift-JIS code. The
		// list only stages the entries for the three lookup tables built below.
		ArrayList<EMoji> list = new ArrayList<EMoji>();
		list.add(new EMoji(58942, 56248, 56320, 63647));
		list.add(new EMoji(58943, 56248, 56321, 63648));
		list.add(new EMoji(58944, 56248, 56322, 63649));
		list.add(new EMoji(58945, 56248, 56323, 63650));
		list.add(new EMoji(58946, 56248, 56324, 63651));
		list.add(new EMoji(58947, 56248, 56325, 63652));
		list.add(new EMoji(58948, 56248, 56326, 63653));
		list.add(new EMoji(58949, 56248, 56327, 63654));
		list.add(new EMoji(58950, 56248, 56363, 63655));
		list.add(new EMoji(58951, 56248, 56364, 63656));
		list.add(new EMoji(58952, 56248, 56365, 63657));
		list.add(new EMoji(58953, 56248, 56366, 63658));
		list.add(new EMoji(58954, 56248, 56367, 63659));
		list.add(new EMoji(58955, 56248, 56368, 63660));
		list.add(new EMoji(58956, 56248, 56369, 63661));
		list.add(new EMoji(58957, 56248, 56370, 63662));
		list.add(new EMoji(58958, 56248, 56371, 63663));
		list.add(new EMoji(58959, 56248, 56372, 63664));
		list.add(new EMoji(58960, 56248, 56373, 63665));
		list.add(new EMoji(58961, 56248, 56374, 63666));
		list.add(new EMoji(58962, 56249, 57296, 63667));
		list.add(new EMoji(58963, 56249, 57297, 63668));
		list.add(new EMoji(58964, 56249, 57298, 63669));
		list.add(new EMoji(58965, 56249, 57299, 63670));
		list.add(new EMoji(58966, 56249, 57300, 63671));
		list.add(new EMoji(58967, 56249, 57301, 63672));
		list.add(new EMoji(58968, 56249, 57302, 63673));
		list.add(new EMoji(58969, 56249, 57303, 63674));
		list.add(new EMoji(58970, 56249, 56610, 63675));
		list.add(new EMoji(58971, 56249, 57311, 63676));
		list.add(new EMoji(58972, 56249, 57313, 63677));
		list.add(new EMoji(58973, 56249, 57314, 63678));
		list.add(new EMoji(58974, 56249, 57316, 63679));
		list.add(new EMoji(58975, 56249, 57317, 63680));
		list.add(new EMoji(58976, 56249, 57318, 63681));
		list.add(new EMoji(58977, 56249, 57320, 63682));
		list.add(new EMoji(58978, 56249, 57321, 63683));
		list.add(new EMoji(58979, 56249, 56496, 63684));
		list.add(new EMoji(58980, 56249, 56498, 63685));
		list.add(new EMoji(58981, 56249, 56499, 63686));
		list.add(new EMoji(58982, 56249, 56500, 63687));
		list.add(new EMoji(58983, 56249, 56501, 63688));
		list.add(new EMoji(58984, 56249, 56502, 63689));
		list.add(new EMoji(58985, 56249, 56503, 63690));
		list.add(new EMoji(58986, 56249, 56505, 63691));
		list.add(new EMoji(58987, 56249, 57333, 63692));
		list.add(new EMoji(58988, 56249, 57334, 63693));
		list.add(new EMoji(58989, 56249, 57335, 63694));
		list.add(new EMoji(58990, 56249, 56582, 63695));
		list.add(new EMoji(58991, 56250, 56704, 63696));
		list.add(new EMoji(58992, 56250, 56705, 63697));
		list.add(new EMoji(58993, 56250, 56706, 63698));
		list.add(new EMoji(58994, 56250, 56707, 63699));
		list.add(new EMoji(58995, 56250, 56672, 63700));
		list.add(new EMoji(58996, 56249, 56534, 63701));
		list.add(new EMoji(58997, 56249, 56638, 63702));
		list.add(new EMoji(58998, 56250, 56320, 63703));
		list.add(new EMoji(58999, 56250, 56321, 63704));
		list.add(new EMoji(59000, 56250, 57072, 63705));
		list.add(new EMoji(59001, 56249, 57340, 63706));
		list.add(new EMoji(59002, 56250, 56323, 63707));
		list.add(new EMoji(59003, 56250, 56324, 63708));
		list.add(new EMoji(59004, 56250, 56325, 63709));
		list.add(new EMoji(59005, 56250, 56326, 63710));
		list.add(new EMoji(59006, 56250, 56327, 63711));
		list.add(new EMoji(59007, 56250, 57118, 63712));
		list.add(new EMoji(59008, 56250, 57119, 63713));
		list.add(new EMoji(59009, 56249, 56559, 63714));
		list.add(new EMoji(59010, 56249, 56560, 63715));
		list.add(new EMoji(59011, 56249, 56646, 63716));
		list.add(new EMoji(59012, 56249, 56591, 63717));
		list.add(new EMoji(59013, 56249, 56592, 63718));
		list.add(new EMoji(59014, 56249, 56593, 63719));
		list.add(new EMoji(59015, 56249, 56611, 63720));
		list.add(new EMoji(59016, 56249, 56613, 63721));
		list.add(new EMoji(59017, 56249, 56615, 63722));
		list.add(new EMoji(59018, 56250, 56348, 63723));
		list.add(new EMoji(59019, 56250, 56330, 63724));
		list.add(new EMoji(59020, 56250, 56349, 63725));
		list.add(new EMoji(59021, 56250, 57114, 63726));
		list.add(new EMoji(59022, 56250, 57115, 63727));
		list.add(new EMoji(59023, 56250, 57116, 63728));
		list.add(new EMoji(59024, 56250, 57117, 63729));
		list.add(new EMoji(59025, 56248, 56720, 63730));
		list.add(new EMoji(59026, 56248, 56721, 63731));
		list.add(new EMoji(59027, 56250, 57235, 63732));
		list.add(new EMoji(59028, 56250, 57236, 63733));
		list.add(new EMoji(59029, 56250, 57237, 63734));
		list.add(new EMoji(59030, 56250, 57073, 63735));
		list.add(new EMoji(59031, 56250, 57074, 63736));
		list.add(new EMoji(59032, 56249, 56659, 63737));
		list.add(new EMoji(59033, 56249, 56525, 63738));
		list.add(new EMoji(59034, 56249, 56526, 63739));
		list.add(new EMoji(59035, 56250, 57120, 63740));
		list.add(new EMoji(59036, 56248, 56337, 63808));
		list.add(new EMoji(59037, 56248, 56338, 63809));
		list.add(new EMoji(59038, 56248, 56339, 63810));
		list.add(new EMoji(59039, 56248, 56340, 63811));
		list.add(new EMoji(59040, 56248, 56341, 63812));
		list.add(new EMoji(59041, 56248, 56759, 63813));
		list.add(new EMoji(59042, 56248, 56760, 63814));
		list.add(new EMoji(59043, 56249, 57322, 63815));
		list.add(new EMoji(59044, 56249, 56594, 63816));
		list.add(new EMoji(59045, 56250, 57075, 63817));
		list.add(new EMoji(59046, 56251, 56854, 63818));
		list.add(new EMoji(59047, 56251, 56855, 63819));
		list.add(new EMoji(59048, 56251, 56856, 63820));
		list.add(new EMoji(59049, 56251, 56857, 63821));
		list.add(new EMoji(59050, 56251, 56858, 63822));
		list.add(new EMoji(59051, 56251, 56859, 63823));
		list.add(new EMoji(59052, 56250, 56328, 63824));
		list.add(new EMoji(59053, 56249, 56561, 63825));
		list.add(new EMoji(59054, 56249, 56630, 63826));
		list.add(new EMoji(59055, 56251, 56860, 63827));
		list.add(new EMoji(59056, 56251, 56861, 63828));
		list.add(new EMoji(59057, 56248, 56730, 63829));
		list.add(new EMoji(59058, 56249, 56631, 63830));
		list.add(new EMoji(59059, 56248, 56328, 63831));
		list.add(new EMoji(59060, 56251, 56862, 63832));
		list.add(new EMoji(59061, 56251, 56863, 63833));
		list.add(new EMoji(59062, 56251, 56864, 63834));
		list.add(new EMoji(59063, 56248, 56344, 63835));
		list.add(new EMoji(59064, 56248, 56345, 63836));
		list.add(new EMoji(59065, 56248, 56346, 63837));
		list.add(new EMoji(59066, 56248, 56362, 63838));
		list.add(new EMoji(59067, 56251, 56865, 63839));
		list.add(new EMoji(59068, 56251, 56866, 63840));
		list.add(new EMoji(59069, 56251, 56867, 63841));
		list.add(new EMoji(59070, 56251, 56868, 63842));
		list.add(new EMoji(59071, 56251, 56869, 63843));
		list.add(new EMoji(59072, 56251, 56870, 63844));
		list.add(new EMoji(59073, 56251, 56871, 63845));
		list.add(new EMoji(59074, 56251, 56872, 63846));
		list.add(new EMoji(59075, 56251, 56873, 63847));
		list.add(new EMoji(59076, 56251, 56874, 63848));
		list.add(new EMoji(59077, 56251, 56875, 63849));
		list.add(new EMoji(59078, 56251, 56876, 63850));
		list.add(new EMoji(59079, 56251, 56877, 63851));
		list.add(new EMoji(59080, 56251, 56878, 63852));
		list.add(new EMoji(59081, 56251, 56879, 63853));
		list.add(new EMoji(59082, 56251, 56880, 63854));
		list.add(new EMoji(59083, 56251, 56881, 63855));
		list.add(new EMoji(59084, 56251, 56882, 63856));
		list.add(new EMoji(59085, 56251, 56883, 63857));
		list.add(new EMoji(59086, 56249, 56614, 63858));
		list.add(new EMoji(59087, 56249, 56619, 63859));
		list.add(new EMoji(59088, 56249, 56616, 63860));
		list.add(new EMoji(59089, 56251, 56848, 63861));
		list.add(new EMoji(59090, 56251, 56849, 63862));
		list.add(new EMoji(59091, 56249, 56617, 63863));
		list.add(new EMoji(59092, 56251, 56850, 63864));
		list.add(new EMoji(59093, 56251, 56851, 63865));
		list.add(new EMoji(59094, 56249, 56546, 63866));
		list.add(new EMoji(59095, 56250, 57121, 63867));
		list.add(new EMoji(59096, 56250, 57217, 63868));
		list.add(new EMoji(59097, 56250, 57218, 63869));
		list.add(new EMoji(59098, 56250, 57219, 63870));
		list.add(new EMoji(59099, 56250, 57220, 63872));
		list.add(new EMoji(59100, 56250, 57221, 63873));
		list.add(new EMoji(59101, 56250, 57142, 63874));
		list.add(new EMoji(59102, 56250, 57122, 63875));
		list.add(new EMoji(59103, 56250, 56363, 63876));
		list.add(new EMoji(59104, 56250, 56364, 63877));
		list.add(new EMoji(59105, 56250, 56365, 63878));
		list.add(new EMoji(59106, 56250, 56366, 63879));
		list.add(new EMoji(59107, 56250, 56367, 63880));
		list.add(new EMoji(59108, 56250, 56368, 63881));
		list.add(new EMoji(59109, 56250, 56369, 63882));
		list.add(new EMoji(59110, 56250, 56370, 63883));
		list.add(new EMoji(59111, 56250, 56371, 63884));
		list.add(new EMoji(59112, 56250, 56372, 63885));
		list.add(new EMoji(59113, 56250, 56373, 63886));
		list.add(new EMoji(59114, 56250, 56374, 63887));
		list.add(new EMoji(59115, 56250, 56375, 63888));
		list.add(new EMoji(59116, 56250, 57100, 63889));
		list.add(new EMoji(59117, 56250, 57101, 63890));
		list.add(new EMoji(59118, 56250, 57102, 63891));
		list.add(new EMoji(59119, 56250, 57103, 63892));
		list.add(new EMoji(59120, 56248, 57136, 63893));
		list.add(new EMoji(59121, 56248, 57120, 63894));
		list.add(new EMoji(59122, 56248, 57123, 63895));
		list.add(new EMoji(59123, 56248, 57151, 63896));
		list.add(new EMoji(59124, 56248, 57124, 63897));
		list.add(new EMoji(59125, 56250, 57076, 63898));
		list.add(new EMoji(59126, 56250, 56339, 63899));
		list.add(new EMoji(59127, 56249, 57338, 63900));
		list.add(new EMoji(59128, 56250, 57173, 63901));
		list.add(new EMoji(59129, 56250, 56355, 63902));
		list.add(new EMoji(59130, 56250, 57184, 63903));
		list.add(new EMoji(59131, 56250, 57174, 63904));
		list.add(new EMoji(59132, 56250, 57175, 63905));
		list.add(new EMoji(59133, 56250, 57238, 63906));
		list.add(new EMoji(59134, 56250, 57176, 63907));
		list.add(new EMoji(59135, 56250, 56340, 63908));
		list.add(new EMoji(59136, 56250, 57077, 63909));
		list.add(new EMoji(59137, 56250, 57177, 63910));
		list.add(new EMoji(59138, 56250, 57092, 63911));
		list.add(new EMoji(59139, 56250, 57093, 63912));
		list.add(new EMoji(59140, 56250, 57094, 63913));
		list.add(new EMoji(59141, 56250, 57178, 63914));
		list.add(new EMoji(59142, 56250, 57179, 63915));
		list.add(new EMoji(59143, 56250, 57180, 63916));
		list.add(new EMoji(59144, 56250, 57181, 63917));
		list.add(new EMoji(59145, 56250, 57095, 63918));
		list.add(new EMoji(59146, 56250, 57096, 63919));
		list.add(new EMoji(59147, 56250, 57127, 63920));
		list.add(new EMoji(59148, 56251, 56852, 63921));
		list.add(new EMoji(59149, 56251, 56853, 63922));
		list.add(new EMoji(59150, 56249, 56527, 63923));
		list.add(new EMoji(59151, 56249, 56540, 63924));
		list.add(new EMoji(59152, 56248, 56725, 63925));
		list.add(new EMoji(59153, 56249, 56528, 63926));
		list.add(new EMoji(59154, 56249, 57304, 63927));
		list.add(new EMoji(59155, 56249, 56562, 63928));
		list.add(new EMoji(59156, 56249, 56563, 63929));
		list.add(new EMoji(59157, 56249, 56541, 63930));
		list.add(new EMoji(59158, 56249, 56632, 63931));
		list.add(new EMoji(59159, 56250, 56356, 63932));
		list.add(new EMoji(59160, 56249, 56521, 63933));
		list.add(new EMoji(59161, 56249, 56633, 63934));
		list.add(new EMoji(59162, 56249, 56529, 63935));
		list.add(new EMoji(59163, 56250, 56357, 63936));
		list.add(new EMoji(59164, 56248, 56347, 63937));
		list.add(new EMoji(59165, 56249, 57323, 63938));
		list.add(new EMoji(59166, 56250, 56708, 63939));
		list.add(new EMoji(59167, 56248, 56349, 63940));
		list.add(new EMoji(59168, 56248, 57152, 63941));
		list.add(new EMoji(59169, 56248, 57150, 63942));
		list.add(new EMoji(59170, 56248, 57137, 63943));
		list.add(new EMoji(59171, 56248, 57156, 63944));
		list.add(new EMoji(59172, 56248, 57149, 63945));
		list.add(new EMoji(59173, 56248, 57126, 63946));
		list.add(new EMoji(59174, 56248, 57127, 63947));
		list.add(new EMoji(59175, 56250, 57239, 63948));
		list.add(new EMoji(59176, 56248, 57129, 63949));
		list.add(new EMoji(59177, 56248, 57159, 63950));
		list.add(new EMoji(59178, 56248, 57138, 63951));
		list.add(new EMoji(59179, 56248, 57148, 63952));
		list.add(new EMoji(59180, 56248, 57155, 63953));
		list.add(new EMoji(59181, 56248, 57146, 63954));
		list.add(new EMoji(59182, 56248, 57145, 63955));
		list.add(new EMoji(59183, 56250, 57128, 63956));
		list.add(new EMoji(59184, 56249, 56634, 63957));
		list.add(new EMoji(59185, 56250, 57129, 63958));
		list.add(new EMoji(59186, 56250, 57130, 63959));
		list.add(new EMoji(59187, 56249, 57305, 63960));
		list.add(new EMoji(59188, 56250, 57131, 63961));
		list.add(new EMoji(59189, 56250, 57132, 63962));
		list.add(new EMoji(59190, 56250, 57133, 63963));
		list.add(new EMoji(59191, 56250, 57123, 63964));
		list.add(new EMoji(59192, 56250, 57134, 63965));
		list.add(new EMoji(59193, 56250, 57135, 63966));
		list.add(new EMoji(59194, 56250, 57136, 63967));
		list.add(new EMoji(59195, 56250, 57137, 63968));
		list.add(new EMoji(59196, 56250, 57078, 63969));
		list.add(new EMoji(59197, 56250, 57079, 63970));
		list.add(new EMoji(59198, 56249, 56506, 63971));
		list.add(new EMoji(59199, 56248, 56376, 63972));
		list.add(new EMoji(59200, 56249, 56515, 63973));
		list.add(new EMoji(59201, 56248, 56380, 63974));
		list.add(new EMoji(59202, 56248, 56399, 63975));
		list.add(new EMoji(59203, 56248, 56381, 63976));
		list.add(new EMoji(59204, 56248, 56400, 63977));
		list.add(new EMoji(59205, 56248, 56401, 63978));
		list.add(new EMoji(59206, 56248, 56382, 63979));
		list.add(new EMoji(59207, 56248, 56383, 63980));
		list.add(new EMoji(59208, 56248, 56384, 63981));
		list.add(new EMoji(59209, 56250, 56673, 63982));
		list.add(new EMoji(59210, 56250, 56674, 63983));
		list.add(new EMoji(59211, 56250, 56709, 63984));
		list.add(new EMoji(59212, 56250, 56675, 63985));
		list.add(new EMoji(59213, 56250, 56676, 63986));
		list.add(new EMoji(59214, 56248, 56761, 63987));
		list.add(new EMoji(59215, 56248, 56762, 63988));
		list.add(new EMoji(59216, 56248, 56764, 63989));
		list.add(new EMoji(59217, 56248, 56765, 63990));
		list.add(new EMoji(59218, 56248, 57131, 63991));
		list.add(new EMoji(59219, 56248, 57139, 63992));
		list.add(new EMoji(59220, 56248, 56766, 63993));
		list.add(new EMoji(59221, 56248, 56767, 63994));
		list.add(new EMoji(59222, 56250, 56710, 63995));
		list.add(new EMoji(59223, 56248, 57153, 63996));
		
		// The maps are filled in locals and assigned to the final fields only at the end, so each
		// field is set once with a complete map.
		HashMap<Integer, EMoji> puaTable = new HashMap<Integer, EMoji>();
		HashMap<Integer, HashMap<Integer, EMoji>> surrogateTable = new HashMap<Integer, HashMap<Integer, EMoji>>();
		HashMap<Byte, HashMap<Byte, EMoji>> sjisTable = new HashMap<Byte, HashMap<Byte, EMoji>>();
		// Each entry is put into all three tables. If two entries shared a key, the later put
		// would replace the earlier one.
		for (EMoji emoji : list) {
			puaTable.put(emoji.mPua, emoji);
			// The surrogate and Shift-JIS tables are two levels deep, first by high half and then
			// by low half, so a lookup first tests the high half alone and then the full pair.
			HashMap<Integer, EMoji> highWork = surrogateTable.get(emoji.mHighSurrogate);
			if (highWork == null) {
				highWork = new HashMap<Integer, EMoji>();
				surrogateTable.put(emoji.mHighSurrogate, highWork);
			}
			highWork.put(emoji.mLowSurrogate, emoji);
			
			HashMap<Byte, EMoji> highWorkByte = sjisTable.get(emoji.mHighSjis);
			if (highWorkByte == null) {
				highWorkByte = new HashMap<Byte, EMoji>();
				sjisTable.put(emoji.mHighSjis, highWorkByte);
			}
			highWorkByte.put(emoji.mLowSjis, emoji);
		}
		EMOJI_PUA_TABLE = puaTable;
		EMOJI_SURROGATE_TABLE = surrogateTable;
		EMOJI_SJIS_TABLE = sjisTable;
	}
	
	/**
	 * 読み込み時のバイトデータの大きさを保持し、文字列を読み込む。
	 */
	public static abstract class ReadSizeCharsetDecoderBase {
		/**
		 * 読み込みバイトデータの大きさ
		 */
		private int mTotalSize = 0;
		
		/**
		 * 読み込みサイズを追加。
		 * @param size
		 */
		public final void addSize(int size) {
			// Adds the bytes kept by one decode call. Both decoders call it once per decode, with
			// the count that excludes any bytes they pushed back.
			mTotalSize += size;
		}

		/**
		 * 読み込みサイズをクリア。
		 */
		public final  void clearSize() {
			// EMojiFilterInputStreamReader clears the count before each decode, so getReadSize
			// then reports only the last call's bytes.
			mTotalSize = 0;
		}
		
		/**
		 * 読み込まれたバイトデータの大きさ。
		 * @return size
		 */
		public final int getReadSize() {
			return mTotalSize;
		}
		
		/**
		 * 文字列読み込み処理
		 * @param c
		 * @param start
		 * @param size
		 * @param stream
		 * @return 読み込み後の文字位置
		 * @throws IOException
		 */
		public abstract int decode(char[] c, int start, int size, PushbackInputStream stream) throws IOException;
	}

	/**
	 * UTF-8のバイトデータから文字列へ読み込む。
	 */
	public static final class Utf8Decoder extends ReadSizeCharsetDecoderBase {
		/**
		 * CharsetDecoder
		 */
		private final CharsetDecoder mDecoder;
		
		/**
		 * Constructor
		 */
		public Utf8Decoder() {
			// Malformed bytes are replaced by the decoder's replacement string instead of stopping
			// the decode.
			mDecoder = CHARSET_UTF8.newDecoder();
			mDecoder.onMalformedInput(CodingErrorAction.REPLACE);
		}
		
		@Override
		public int decode(char[] c, int start, int size, PushbackInputStream stream) throws IOException {
			// Reads at most size bytes, so the char output never exceeds size: each UTF-8 byte
			// yields at most one char, and a 4-byte sequence yields two. That is why charBuffer
			// below is sized size.
			byte[] buffer = new byte[size];
			int inputSize = stream.read(buffer);
			// End of stream is passed on as the negative value itself, and
			// EMojiFilterInputStreamReader turns it into -1.
			if (inputSize < 0) {
				return inputSize;
			}
			// 要求サイズに満たない場合、続きを読んでEOFかを確認する
			boolean ok = true;
			// A short first read gets one more read into the rest of the buffer. If that read hits
			// end of stream, ok becomes false, the trailing-sequence trim below is skipped, and
			// any incomplete tail is left to the decoder's replacement.
			if (inputSize < size) {
				int additionalSize = stream.read(buffer, inputSize, buffer.length - inputSize);
				if (additionalSize < 0){
					ok = false;
				} else {
					inputSize += additionalSize;
				}
			}
			
			// 末尾がマルチバイト文字なら、先頭バイト以降をストリームへ戻す
			if (ok && (buffer[inputSize - 1] & 0x80) != 0) {
				// Scans back from the last byte to the nearest lead byte (11xxxxxx) and compares
				// the bytes present from it with the length that lead requires. For "ab" E3 81
				// read into 4 bytes, the lead is at index 2 and needs 3 bytes but 2 are present,
				// so those 2 bytes are unread and only "ab" is decoded. At most 3 bytes go back,
				// which fits the 4-byte pushback buffer that EMojiFilterInputStreamReader creates.
				for (int i = inputSize - 1; i >= 0; i--) {
					if ((buffer[i] & 0xC0) == 0xC0) {
						int need = (buffer[i] & 0xE0) == 0xC0 ? 2 : ((buffer[i] & 0xF0) == 0xE0 ? 3 : 4);
						if (inputSize - i < need) {
							stream.unread(buffer, i, inputSize - i);
							inputSize = i;
						}
						break;
					}
				}
			}

			// Only the kept bytes are wrapped. endOfInput is true, so a sequence cut off inside
			// them is replaced rather than held for a later call.
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, inputSize);
			CharBuffer charBuffer = CharBuffer.allocate(size);

			// The CoderResult is not examined; the output length comes from the char buffer's
			// position instead.
			mDecoder.decode(byteBuffer, charBuffer, true);

			// Counts only the kept bytes, so bytes that were pushed back are counted by the call
			// that later consumes them.
			addSize(inputSize);

			// copy
			int length = charBuffer.position();
			// rewind puts the position back to 0 without changing the limit, then get copies
			// exactly length chars into c at start. c must have room for start + length chars.
			charBuffer.rewind();
			charBuffer.get(c, start, length);

			// Returns an end index in c, not a count; EMojiFilterInputStreamReader subtracts its
			// offset to get the count.
			int end = start + length;
			return end;
		}
	}
	
	/**
	 * 書き込んだバイトデータの大きさを数えるエンコーダの基底クラス。
	 */
	public static abstract class CountableEncoder {
		
		/**
		 * 書き込みバイトデータの大きさ
		 */
		private int mTotalSize = 0;

		/**
		 * Charset Encode
		 * @param c
		 * @param start
		 * @param size
		 * @param stream
		 * @return 処理した文字数
		 * @throws IOException
		 */
		public int encode(char[] c, int start, int size, OutputStream stream) throws IOException {
			// Walks size chars from start. Each ordinary char goes to encodeOneChar and each valid
			// high-low pair to encodeSurrogate; the bytes are collected in one buffer and written
			// to the stream in a single call.
			int end = start + size;
			int cur = start;
			// Four bytes per char covers the largest output: a BMP char is at most 3 bytes in
			// UTF-8 and at most 2 from the Shift-JIS encoder, a surrogate pair spends at most 4
			// bytes on 2 chars, and a replacement is 1 byte.
			ByteBuffer byteBuffer = ByteBuffer.allocate(size * 4);
			while (cur < end) {
				if (!Character.isHighSurrogate(c[cur])) {
					byte[] array = encodeOneChar(c[cur]);
					byteBuffer.put(array);
					cur++;
				}
				else {
					DcmLog.debug(TAG, CLASS_NAME + ".encode() isHighSurrogate() true");
					// A high surrogate as the last char of the range has no partner. One '?' is
					// written, the char counts as consumed, and the loop ends.
					if (cur + 1 >= end) {
						// 最後のcharなので置換文字を出力して終了
						DcmLog.warning(TAG, CLASS_NAME + ".encode() Last char is High Surrogate.");
						byteBuffer.put(BYTES_ENCODING_REPLACEMENT);
						cur++;
						break;
					}
					// A high surrogate followed by anything other than a low surrogate becomes one
					// '?'. Only the high char is consumed, so the next char is encoded on its own.
					if (!Character.isLowSurrogate(c[cur + 1])) {
						// 不正なサロゲートペア
						DcmLog.debug(TAG, CLASS_NAME + ".encode() ["+ cur + "] " + (int) c[cur]);
						DcmLog.warning(TAG, CLASS_NAME + ".encode() isLowSurrogate() false");
						byteBuffer.put(BYTES_ENCODING_REPLACEMENT);
						cur++;
					}
					else {
						byte[] array = encodeSurrogate(c[cur], c[cur + 1]);
						byteBuffer.put(array);
						cur += 2;
					}
				}
			}
			// position is the number of bytes produced. Only that many bytes of the backing array
			// are written, because the array itself is size * 4 long.
			int readSize = byteBuffer.position();
			byteBuffer.limit(readSize);
			byteBuffer.rewind();
			byte[] outputData = byteBuffer.array();
			// With a null stream nothing is written, but the byte count below is still added.
			if (stream != null) {
				stream.write(outputData, 0, readSize);
			}
			addSize(readSize);
			// Returns the chars consumed, which counts both halves of each pair and any lone high
			// surrogate that was replaced by '?'.
			return cur - start;
		}
		
		/**
		 * 書き込み処理
		 * @param c
		 * @return 書き込まれたデータ
		 */
		abstract byte[] encodeOneChar(char c);
		
		/**
		 * サロゲートペアの文字を書き込む
		 * @param high
		 * @param low
		 * @return 書き込まれたデータ
		 */
		abstract byte[] encodeSurrogate(char high, char low);
		
		/**
		 * 書き込みサイズを加算
		 * @param size
		 */
		void addSize(int size) {
			// Package-private, unlike the decoder base. EMojiFilterOutputStreamWriter clears the
			// count before each encode and reads it afterwards.
			mTotalSize += size;
		}
		
		/**
		 * 書き込みサイズをクリア。
		 */
		void clearSize() {
			mTotalSize = 0;
		}
		
		/**
		 * 書き込んだバイトデータの大きさ
		 * @return size
		 */
		int getWrittenSize() {
			return mTotalSize;
		}
	}

	/**
	 * 文字列からShift-JISのバイト配列へ変換する。BMPUnicodeの範囲外やPUAは絵文字対応のバイト配列に変換する。
	 */
	public static final class ShiftJisEncoder extends CountableEncoder {
		/**
		 * CLASS_NAME
		 */
		private static final String CLASS_NAME = ShiftJisEncoder.class.getSimpleName();
		
		/**
		 * CharsetEncoder
		 */
		private final CharsetEncoder mEncoder;
		
		/**
		 * CharBuffer
		 */
		private final CharBuffer mCharBuffer;
		
		/**
		 * Constructor
		 */
		public ShiftJisEncoder() {
			// One 20-char buffer is reused for every char. Each encode call below resets its
			// position and limit, so at most 2 slots are in use at a time.
			mCharBuffer = CharBuffer.allocate(20);
			mEncoder = CHARSET_SJIS.newEncoder();
			// Only the replacement bytes change; the error actions stay at their default of
			// reporting. The one-shot encode below therefore throws for a char that windows-31j
			// cannot map, and the catch returns '?' instead.
			mEncoder.replaceWith(BYTES_ENCODING_REPLACEMENT);
		}
		
		@Override
		byte[] encodeOneChar(char c) {
			// A private-use char found in the emoji table maps straight to its two Shift-JIS
			// bytes. One that is not in the table falls through to the charset encoder.
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.PRIVATE_USE_AREA) {
				// 絵文字のPUA表記
				DcmLog.debug(TAG, CLASS_NAME + ".encode() PRIVATE_USE_AREA");
				EMoji emoji = EMOJI_PUA_TABLE.get((int) c);
				if (emoji != null) {
					return new byte[]{emoji.mHighSjis, emoji.mLowSjis};
				}
			}
			// rewind then limit(1) leaves position 0 and limit 1. After put, the buffer is rewound
			// so the encoder sees exactly the one char.
			mCharBuffer.rewind();
			mCharBuffer.limit(1);
			mCharBuffer.put(c);
			mCharBuffer.rewind();
			try {
				// encode(CharBuffer) resets the encoder, encodes and flushes in one call, and
				// returns a buffer ready for reading. Its limit is therefore the byte count: 1 for
				// ASCII or half-width katakana, 2 for a double-byte char.
				ByteBuffer buffer = mEncoder.encode(mCharBuffer);
				byte[] array = new byte[buffer.limit()];
				buffer.get(array);
				return array;
			} catch (CharacterCodingException e) {
				DcmLog.warning(TAG, "encode()", e);
				return BYTES_ENCODING_REPLACEMENT;
			}
		}

		@Override
		byte[] encodeSurrogate(char high, char low) {
			DcmLog.debug(TAG, CLASS_NAME + ".encodeFromSurrogate() high: " + (int) high + ", low: " + (int) low);
			// 絵文字のサロゲートペアー表記
			HashMap<Integer, EMoji> lowData = EMOJI_SURROGATE_TABLE.get((int) high);
			if (lowData != null) {
				DcmLog.debug(TAG, CLASS_NAME + ".encodeFromSurrogate() high is true");
				EMoji emoji = lowData.get((int) low);
				if (emoji != null) {
					DcmLog.debug(TAG, CLASS_NAME + ".encodeFromSurrogate() emoji");
					return new byte[]{emoji.mHighSjis, emoji.mLowSjis};
				}
			}
			// Same buffer reset as in encodeOneChar, but with a limit of 2 so both halves fit.
			mCharBuffer.rewind();
			mCharBuffer.limit(2);
			mCharBuffer.put(high);
			mCharBuffer.put(low);
			mCharBuffer.rewind();
			try {
				ByteBuffer buffer = mEncoder.encode(mCharBuffer);
				byte[] array = new byte[buffer.limit()];
				buffer.get(array);
				return array;
			} catch (CharacterCodingException e) {
				DcmLog.warning(TAG, "encodeFromSurrogate()", e);
				return BYTES_ENCODING_REPLACEMENT;
			}
		}
	}

	/**
	 * 文字列からUTF-8のバイト配列へ変換する。サロゲートペアは4バイトのUTF-8に変換する。
	 */
	public static final class Utf8Encoder extends CountableEncoder {
		/**
		 * Constructor
		 */
		public Utf8Encoder() {

		}

		@Override
		byte[] encodeOneChar(char c) {
			// Standard UTF-8 by range: below 0x80 one byte, below 0x800 two bytes with 5 + 6 bits,
			// otherwise three bytes with 4 + 6 + 6 bits. U+00E9 gives C3 A9 and U+3042 gives E3 81
			// 82.
			if (c < 0x0080) {
				// 1BYTE
				return new byte[] { (byte) c };
			} else if (c < 0x0800) {
				// 2BYTE
				byte b1 = (byte) (0xC0 | ((c >> 6) & 0x1F));
				byte b2 = (byte) (0x80 | (c & 0x3F));
				return new byte[] { b1, b2 };
			} else {
				// 3BYTE
				byte b1 = (byte) (0xE0 | ((c >> 12) & 0xF));
				byte b2 = (byte) (0x80 | ((c >> 6) & 0x3F));
				byte b3 = (byte) (0x80 | (c & 0x3F));
				return new byte[] { b1, b2, b3 };
			}
		}

		@Override
		byte[] encodeSurrogate(char high, char low) {
			// Recombines the halves the same way escapeSurrogate does and spreads the 21 bits over
			// 3 + 6 + 6 + 6. 0xD83D with 0xDE00 is 0x1F600, which is written as F0 9F 98 80.
			int u = (((high & 0x03FF) << 10) | (low & 0x3FF)) + 0x10000;
			byte b0 = (byte) (0xF0 | ((u >> 18) & 7));
			byte b1 = (byte) (0x80 | ((u >> 12) & 0x3F));
			byte b2 = (byte) (0x80 | ((u >> 6) & 0x3F));
			byte b3 = (byte) (0x80 | (u & 0x3F));
			return new byte[]{b0, b1, b2, b3};
		}
	}

	/**
	 * UTF-8のバイトストリームを読み込むReader。BMP外の文字はサロゲートペアとして返す。
	 */
	public static final class Utf8Reader extends Reader {
		/**
		 * CLASS_NAME
		 */
		private static final String CLASS_NAME = Utf8Reader.class
				.getSimpleName();
		/**
		 * Input stream.
		 */
		private final PushbackInputStream mStream;

		/**
		 * サロゲート文字フラグ
		 */
		private boolean mSurrogate = false;

		/**
		 * サロゲートペアlowコードポイント
		 */
		private char mLastSurrogateLow;

		/**
		 * ワークバッファ
		 */
		private final byte[] mWorkBuffer = new byte[4];

		/**
		 * コンストラクタ
		 * 
		 * @param stream
		 *            {@link InputStream}
		 */
		public Utf8Reader(InputStream stream) {
			// A capacity of 4 is enough, because pushback returns at most 3 of the 4 bytes read
			// for each character.
			mStream = new PushbackInputStream(stream, 4);
		}

		@Override
		public boolean markSupported() {
			// Reports no mark support; Reader's default mark throws IOException.
			return false;
		}

		@Override
		public int read(char[] buffer, int offset, int count)
				throws IOException {
			// A zero or negative count returns 0 without touching the stream or the held
			// surrogate.
			if (count > 0) {
				// 文字の終端位置を計算
				final int end = offset + count;
				int cur = offset;
				// A low surrogate held back by the previous call is emitted first, so the pair
				// stays together across calls.
				if (mSurrogate) {
					// サロゲート文字の下位時
					buffer[cur] = mLastSurrogateLow;
					mSurrogate = false;
					cur++;
				}
				while (cur < end) {
					// Reads up to 4 bytes, the longest UTF-8 sequence, then decides from the lead
					// byte how many it needs and pushes the rest back. Each pass therefore
					// consumes exactly one sequence.
					int readSize = mStream.read(mWorkBuffer, 0, 4);
					// A result of -1 at end of stream, or of 0, ends the loop with whatever chars
					// are already stored.
					if (readSize <= 0) {
						break;
					}
					final int b0 = DataUtil.getInt(mWorkBuffer[0]);
					/**
					 * 読み込むべきUTF-8バイト長
					 */
					int usedSize;
					if (b0 < 0x80) {
						// 1バイトUTF-8
						usedSize = 1;
					} else if ((b0 & 0xe0) == 0xc0) {
						// 2バイトUTF-8
						usedSize = 2;
					} else if ((b0 & 0xf0) == 0xe0) {
						// 3バイトUTF-8
						usedSize = 3;
					} else if ((b0 & 0xf8) == 0xf0) {
						// 4バイトUTF-8
						usedSize = 4;
					} else {
						// 不正データ
						usedSize = 1;
					}
					// A stream that ends partway through a sequence yields '?' for the lead byte.
					// The bytes after it are pushed back and read again as leads of their own.
					if (readSize < usedSize) {
						// バイト数不足時
						buffer[cur] = '?';
						cur++;
						// 先頭以外のバイトをプッシュバックする。
						pushback(readSize, 1);
					} else {
						// 文字へ変換
						StringBuilder sb = DataUtil.getStringFromUtf8(
								mWorkBuffer, 0, usedSize, true);
						// onlyOneChar limits decoding to one sequence, so sb holds one char, or
						// two for a 4-byte sequence.
						buffer[cur] = sb.charAt(0);
						cur++;
						// A single char is either a decoded BMP char or a '?' for bad bytes. For
						// '?', only the lead byte is consumed and the rest is re-read; otherwise
						// exactly usedSize bytes are kept. A real '?' in the input is a one-byte
						// sequence, so both paths push back the same bytes.
						if (sb.length() == 1) {
							// 2文字目が無いなら
							if (buffer[cur - 1] == '?') {
								// 不正データなら先頭1バイトのみ消費する
								pushback(readSize, 1);
							} else {
								// 1文字のUTF-8データ
								pushback(readSize, usedSize);
							}
						} else {
							// No pushback is needed for a surrogate pair, because all 4 bytes read
							// were used. When cur + 1 reaches end, the low half is kept in
							// mLastSurrogateLow for the next call and the loop stops.
							if (cur + 1 >= end) {
								// サロゲートペア low コードポイントを保持する。
								mLastSurrogateLow = sb.charAt(1);
								mSurrogate = true;
								break;
							} else {
								// 2文字目を格納。
								buffer[cur] = sb.charAt(1);
								cur++;
							}
						}
					}
				}
				// DEBUG is the constant true, so every call passes DcmLog.debug one summary line
				// plus one line per char returned.
				if (DEBUG) {
					// ログ用出力
					DcmLog.debug(TAG, CLASS_NAME + ".read() [" + offset + "] "
							+ count + " --> [" + cur + "]");
					for (int i = offset; i < cur; i++) {
						DcmLog.debug(TAG, CLASS_NAME + ".read() [" + i + "] "
								+ buffer[i] + " (" + ((int) buffer[i]) + ")");
					}
				}
				// Follows the Reader contract: -1 when nothing was stored, otherwise the number of
				// chars written from offset. A call that only emitted the held low surrogate
				// returns 1.
				return (offset == cur) ? -1 : cur - offset;
			} else {
				return 0;
			}
		}

		@Override
		public void close() throws IOException {
			// Closing the PushbackInputStream also closes the input stream it wraps.
			mStream.close();
		}

		/**
		 * ストリームに読み込んだデータの戻し。
		 * 
		 * @param readSize
		 *            読み込みバイト数
		 * @param usedSize
		 *            利用したバイト数
		 */
		private void pushback(int readSize, int usedSize) throws IOException {
			// Returns the bytes after the first usedSize to the stream in their original order.
			// Nothing is returned when every byte read was used.
			if (readSize > usedSize) {
				if (DEBUG) {
					// ログ用出力
					DcmLog.debug(TAG, CLASS_NAME + ".pushback() (" + readSize
							+ ", " + usedSize + ") " + ((char) mWorkBuffer[usedSize])
							+ " (" + mWorkBuffer[usedSize] + ")");
				}
				// unread(b, off, len) puts the bytes back so the next read returns
				// mWorkBuffer[usedSize] first.
				mStream.unread(mWorkBuffer, usedSize, readSize - usedSize);
			}
		}
	}
	
	/**
	 * Shift-JIS読み取りクラス
	 */
	public final static class ShiftJisDecoder extends ReadSizeCharsetDecoderBase {
		/**
		 * CLASS_NAME
		 */
		private static final String CLASS_NAME = ShiftJisDecoder.class.getSimpleName();
		
		/**
		 * ByteBuffer
		 */
		private final ByteBuffer mByteBuffer;
		
		/**
		 * CharsetDecoder
		 */
		private final CharsetDecoder mDecoder;
		
		/**
		 * Constructor
		 */
		public ShiftJisDecoder() {
			// Reused for each one- or two-byte char passed to the charset decoder; 20 bytes is
			// more than either case needs.
			mByteBuffer = ByteBuffer.allocate(20);
			// The decoder keeps its default error actions, which report problems through the
			// returned CoderResult rather than replacing the bytes.
			mDecoder = CHARSET_SJIS.newDecoder();
		}
		
		@Override
		public int decode(char[] c, int start, int size, PushbackInputStream stream) throws IOException {
			DcmLog.debug(TAG, CLASS_NAME + ".decode() start: " + start + ", size: " + size);
			// Reads up to size bytes in one call. The char output cannot exceed inputSize, because
			// every branch writes at most one char per byte, and the emoji branch writes two chars
			// for two bytes.
			byte[] buffer = new byte[size];
			int inputSize = stream.read(buffer);
			DcmLog.debug(TAG, CLASS_NAME + ".decode() inputSize: " + inputSize);
			if (inputSize < 0) {
				return inputSize;
			}
			// Sized to the bytes read, which is enough by the one-char-per-byte rule above; c must
			// also have room for that many chars after start.
			CharBuffer charBuffer = CharBuffer.allocate(inputSize);
			int cur = 0;
			while (cur < inputSize) {
				byte current = buffer[cur];
				// Bytes with the high bit clear are ASCII and are copied straight to a char.
				if ((current & 0x80) == 0) {
					// one byte code
					charBuffer.put((char) current);
					cur++;
				} else {
					final int currentInt = DataUtil.getInt(current);
					DcmLog.debug(TAG, CLASS_NAME + ".decode() current: " + currentInt);
					// 0xA1 to 0xDF are single-byte half-width katakana in Shift-JIS and are
					// decoded one byte at a time.
					if (currentInt >= 0xA1 && currentInt <= 0xDF) {
						// 半角カナ
						mByteBuffer.rewind();
						mByteBuffer.limit(1);
						mByteBuffer.put(current);
						mByteBuffer.rewind();
						// The CoderResult is not checked. A byte or pair the decoder reports as
						// malformed or unmappable adds no char, but its bytes still count as
						// consumed.
						mDecoder.decode(mByteBuffer, charBuffer, true);
						cur++;
					} else if ((currentInt >= 0x81 && currentInt <= 0x9f) || (currentInt >= 0xe0 && currentInt <= 0xfc)) {
						// 2バイト文字 1文字目
						if (cur + 1 < inputSize) {
							// A lead byte in 0x81 to 0x9F or 0xE0 to 0xFC, with its trail byte
							// present, is first looked up in the Shift-JIS emoji table by its raw
							// signed bytes. A hit writes the emoji's surrogate pair and skips the
							// charset decoder.
							HashMap<Byte, EMoji> hashMap = EMOJI_SJIS_TABLE.get(current);
							if (hashMap != null) {
								EMoji emoji = hashMap.get(buffer[cur + 1]);
								if (emoji != null) {
									// emoji
									charBuffer.put((char) emoji.mHighSurrogate);
									charBuffer.put((char) emoji.mLowSurrogate);
									cur += 2;
									continue;
								}
							}
							// Otherwise both bytes go to the charset decoder together.
							DcmLog.debug(TAG, CLASS_NAME + ".decode() normal multi byte character");
							mByteBuffer.rewind();
							mByteBuffer.limit(2);
							mByteBuffer.put(current);
							mByteBuffer.put(buffer[cur + 1]);
							mByteBuffer.rewind();
							mDecoder.decode(mByteBuffer, charBuffer, true);
							cur += 2;
						} else {
							// 最後のバイトが2バイト文字の1バイト目
							if (inputSize == 1) {
								// 文字が途切れる場合はプッシュバックしない。
								cur++;
							} else {
								// A lead byte cut off at the end of a longer read is pushed back
								// and left out of the byte count, so the next call starts with it.
								// When it was the only byte read, it is consumed with no output,
								// so a read of just that byte still makes progress.
								stream.unread(current);
								inputSize = cur;
							}
							break;
						}
					} else {
						// Bytes 0x80, 0xA0 and 0xFD to 0xFF start no Shift-JIS character in this
						// scheme and become '?'.
						charBuffer.put('?');
						cur++;
					}
				}
			}
			// inputSize was lowered if a lead byte was pushed back, so only the consumed bytes are
			// counted.
			addSize(inputSize);
			// copy
			int length = charBuffer.position();
			DcmLog.debug(TAG, CLASS_NAME + ".decode() end length: " + length);
			charBuffer.rewind();
			charBuffer.get(c, start, length);

			int end = start + length;
			// Like Utf8Decoder, this returns an end index in c rather than a count.
			return end;
		}
	}

	/**
	 * EMoji適用FilterReader
	 */
	public static final class EMojiFilterInputStreamReader {
		/**
		 * 文字コード読み込みクラス
		 */
		private final ReadSizeCharsetDecoderBase mDecoder;
		
		/**
		 * プッシュバック付きInputStream
		 */
		private final PushbackInputStream mStream;
		
		/**
		 * Running total of bytes consumed over all read calls since the last clearSize. The
		 * decoder's own count is reset on every read, and each call's count is added here.
		 */
		private int mTotalSize = 0;

		/**
		 * Constructor (有効ENCODING ShiftJIS / UTF-8)
		 * @param inputStream
		 * @param encoding
		 */
		public EMojiFilterInputStreamReader(InputStream inputStream, String encoding) {
			// A capacity of 4 covers the most either decoder pushes back: up to 3 bytes of a UTF-8
			// sequence, or 1 Shift-JIS lead byte.
			mStream = new PushbackInputStream(inputStream, 4);
			// Only the exact string "windows-31j" selects Shift-JIS. Any other value, including
			// null or "UTF-8", gives the UTF-8 decoder.
			if (ENCODING_SHIFT_JIS.equals(encoding)) {
				mDecoder = new ShiftJisDecoder();
			}
			else {
				mDecoder = new Utf8Decoder();
			}
		}
		
		/**
		 * 読み込み
		 * @param buffer
		 * @param offset
		 * @param length
		 * @return 実際の読み込みサイズ
		 * @throws IOException
		 */
		public int read(char[] buffer, int offset, int length) throws IOException {
			// The decoder count is cleared so that getReadSize afterwards holds only this call's
			// bytes.
			mDecoder.clearSize();
			int readSize = mDecoder.decode(buffer, offset, length, mStream);
			// decode returns an end index, so a non-positive value (end of stream, or no chars at
			// offset 0) is reported as -1. Otherwise subtracting offset gives the char count: with
			// offset 0 and 10 chars decoded, decode returns 10 and so does this method.
			if (readSize <= 0) {
				return -1;
			} else {
				addSize(mDecoder.getReadSize());
				return (readSize - offset);
			}
		}
        
        /**
         * 読み込みサイズを加算
         * @param size
         */
        public void addSize(int size) {
        	// Public, so callers can also add to the running total or reset it with clearSize.
        	mTotalSize += size;
        }
        
        /**
         * サイズのクリア
         */
        public void clearSize() {
        	mTotalSize = 0;
        }
        
        /**
         * 実際の読み込まれたサイズを取得
         * @return サイズ
         */
        public int getReadSize() {
        	return mTotalSize;
        }
	}
	
	/**
	 * EMoji適用FilterWriter
	 */
	public static final class EMojiFilterOutputStreamWriter {
		/**
		 * CharsetEncoder
		 */
		private final CountableEncoder mEncoder;
		
		/**
		 * 出力stream
		 */
		private final OutputStream mStream;
		
		/**
		 * Running total of bytes written over all write calls since the last clearSize.
		 */
		private int mTotalSize = 0;

		/**
		 * Constructor (有効ENCODING ShiftJIS / UTF-8)
		 * @param outputStream
		 * @param encoding
		 */
		public EMojiFilterOutputStreamWriter(OutputStream outputStream, String encoding) {
			// The stream may be null. In that case nothing is written or flushed, but byte counts
			// still accumulate.
			mStream = outputStream;
			// Same selection rule as the reader: only "windows-31j" gives Shift-JIS, and
			// everything else gives UTF-8.
			if (ENCODING_SHIFT_JIS.equals(encoding)) {
				mEncoder = new ShiftJisEncoder();
			}
			else {
				mEncoder = new Utf8Encoder();
			}
		}
		
		/**
		 * 1文字書き込み
		 * @param c 1文字の文字列
		 * @return 出力文字数
		 * @throws IOException
		 */
		public int write(char c) throws IOException {
			// A lone high surrogate passed here is always written as '?', since it is the last
			// char of a one-char range.
			return write(new char[] {c}, 0, 1);
		}
		
		/**
		 * 文字配列書き込み
		 * @param c
		 * @return 出力文字数
		 * @throws IOException
		 */
		public int write(char[] c) throws IOException {
			// Encodes the whole array; a null array throws NullPointerException on c.length.
			return write(c, 0, c.length);
		}
		
		/**
		 * 文字配列 数limit書き込み
		 * @param c
		 * @param start
		 * @param size
		 * @return 出力文字数
		 * @throws IOException
		 */
		public int write(char[] c, int start, int size) throws IOException {
			// The encoder's per-call count is cleared, then added to this writer's running total
			// after the encode.
			mEncoder.clearSize();
			int end = mEncoder.encode(c, start, size, mStream);
			addSize(mEncoder.getWrittenSize());
			// Despite its name, end is the number of chars consumed from start, not an end index.
			return end;
		}
		
		/**
		 * 文字列書き込み
		 * @param s
		 * @return 出力文字数
		 * @throws IOException
		 */
		public int write(String s) throws IOException {
			// s.length() counts UTF-16 chars, so a surrogate pair in s counts as two.
			return write(s.toCharArray(), 0, s.length());
		}
		
		/**
		 * flush
		 * @throws IOException
		 */
		public void flush() throws IOException {
			// Skipped for a null stream, matching encode, which writes nothing in that case.
			if (mStream != null) {
				mStream.flush();
			}
		}
		
		/**
		 * 書き込みサイズを加算
		 * @param size
		 */
        public void addSize(int size) {
        	mTotalSize += size;
        }
        
        /**
         * サイズのクリア
         */
        public void clearSize() {
        	mTotalSize = 0;
        }
        
        /**
         * 実際の書き込まれたサイズを取得
         * @return サイズ
         */
        public int getWrittenSize() {
        	return mTotalSize;
        }
	}

	/**
	 * Quoted Printable 処理クラス
	 */
	public static final class QuotedPrintableDecoder {

		/**
		 * Logデバッグ情報：TAG
		 */
		private static final String TAG = "sdcardbackup";

		/**
		 * Logデバッグ情報：CLASS_NAME
		 */
		private static final String CLASS_NAME = "QuotedPrintableDecoder";

		public QuotedPrintableDecoder() {
		}

		/**
		 * Quoted Printable 書式デコードメソッド
		 * 
		 * @param data
		 *            Quoted Printable 書式データ
		 * @return Quoted Printable 書式デコード後文字データ
		 */
		public String decode(char[] data) throws IOException {
			// Enter and exit are both logged before delegating, so these two log lines do not
			// bracket the decoding done in the two-argument version.
			DcmLog.enter(TAG, CLASS_NAME + ".decode");

			DcmLog.exit(TAG, CLASS_NAME + ".decode");
			return decode(data, false);
		}

        /**
         * Quoted Printable 書式デコードメソッド
         * 
         * @param data
         *            Quoted Printable 書式データ
         * @param unescape
         *          アンエスケープ有無
         * @return Quoted Printable 書式デコード後文字データ
         */
        public String decode(char[] data, boolean unescape) throws IOException {
            // Null or empty input yields null rather than an empty string, and so does malformed
            // quoted-printable. Only a successful decode returns a String.
            DcmLog.enter(TAG, CLASS_NAME + ".decode");
            
            // inputが未設定の場合
            if (data == null) {
                DcmLog.exit(TAG, CLASS_NAME + ".decode");
                return null;
            }
            
            // inputが空の場合
            if (data.length == 0) {
                DcmLog.exit(TAG, CLASS_NAME + ".decode");
                return null;
            }

            byte[] decodeData = decodeQuotedPrintable(data);
            if (decodeData != null) {
                if (unescape) {
                    // Backslash escapes are removed after the quoted-printable step, working on
                    // the decoded bytes.
                    decodeData = unEscape(decodeData);
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(decodeData);
                // The bytes are always read as Shift-JIS, so codes found in the emoji table become
                // surrogate pairs in the result.
                EMojiFilterInputStreamReader reader = new EMojiFilterInputStreamReader(stream, ENCODING_SHIFT_JIS);
                char[] buffer = new char[256];
                int readsize;
                StringBuffer sb = new StringBuffer();
                // Chunks of up to 256 chars are appended until the reader reports end of stream
                // with -1.
                while((readsize = reader.read(buffer, 0, 256)) > 0) {
                    sb.append(buffer, 0, readsize);
                }
                DcmLog.exit(TAG, CLASS_NAME + ".decode");
                return sb.toString();
            }

            DcmLog.trace(TAG, CLASS_NAME + ".decode:Quoted Printable decode failed.");
            DcmLog.exit(TAG, CLASS_NAME + ".decode");
            return null;	
        }

		/**
		 * QuotedPrintableエンコードを解除する。
		 * 
		 * @param data
		 *            string
		 * @return byte[] encodeを解除したバイト列
		 */
		private byte[] decodeQuotedPrintable(char[] data) {
			DcmLog.enter(TAG, CLASS_NAME + ".decodeQuotedPrintable");

			ByteArrayOutputStream bo = new ByteArrayOutputStream();

			// Chars other than '=' are copied as bytes. ByteArrayOutputStream.write(int) keeps
			// only the low 8 bits, so only chars up to 0xFF come through unchanged.
			for (int i = 0; i < data.length; i++) {
				int b = data[i];
				if (b == '=') {
					// An '=' needs two more chars. One at the last or second-to-last position
					// makes the whole decode fail with null.
					if (i + 2 >= data.length) {
						DcmLog.exit(TAG, CLASS_NAME + ".decodeQuotedPrintable");
						return null;
					}
					// '=' followed by CR LF is a soft line break, and all three chars are dropped.
					if ('\r' == data[i + 1] && '\n' == data[i + 2]) {
						// ソフト改行
						i += 2;
					} else {
						// Each hex digit becomes 0 to 15. Anything that is not a digit in radix 16
						// gives -1, and the whole decode then fails.
						int u1 = Character.digit(data[i + 1], 16);
						int u2 = Character.digit(data[i + 2], 16);
						DcmLog.debug(TAG, CLASS_NAME + ".decode:hex1 = " + u1);
						DcmLog.debug(TAG, CLASS_NAME + ".decode:hex2 = " + u2);
						int c;
						if (u1 == -1 || u2 == -1) {
							DcmLog
									.trace(TAG, CLASS_NAME
											+ ".decode: Character.digit failed.");
							DcmLog.exit(TAG, CLASS_NAME + ".decodeQuotedPrintable");
							return null;
						}
						// The high digit comes first, then the low digit: "=82" gives (8 << 4) | 2
						// = 0x82 as one byte.
						c = (u1 << 4) | u2;
						DcmLog.debug(TAG, CLASS_NAME + ".decode:decode char = " + (char) c);
						bo.write((char) c);
						i += 2;
					}
				} else {
					bo.write(data[i]);
				}
			}
			DcmLog.exit(TAG, CLASS_NAME + ".decodeQuotedPrintable");
			return bo.toByteArray();
		}
		
		/**
		 * Unescape処理
		 * @param value
		 * @return unescapeしたbyte[]
		 */
		private byte[] unEscape(byte[] value) {
		   DcmLog.enter(TAG, CLASS_NAME + ".unEscapeCharacters");
		
		   ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		   // A backslash before another backslash, ';', '<' or '>' is dropped, the following byte
		   // is written, and i moves past it, so "\;" becomes ";" and a doubled backslash becomes
		   // one. Any other backslash is kept, including one at the end.
		   for(int i = 0; i < value.length; i++) {
		       if(value[i] == BYTE_ESCAPE && i != value.length - 1) {
		           if(value[i+1] == BYTE_ESCAPE || value[i+1] == BYTE_SEMI_COLON || value[i+1] == '<' || value[i+1] == '>') {
		               bo.write(value[++i]);
		           } else {
		               bo.write(value[i]);
		           }
		       } else {
		           bo.write(value[i]);
		       }
		   }
		   DcmLog.exit(TAG, CLASS_NAME + ".escapeCharacters");
		   return bo.toByteArray();
		}
		
	}

}
