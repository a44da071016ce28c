/*
 * Parses vObject text line by line and reports each BEGIN, END and property to a VInterpreter as
 * callbacks, bracketed by start and end. parse drives the loop. nextLogicalLine unfolds
 * continuation lines through a one-line lookahead held in mPendingLine and mHasPending. The BASE64
 * step uses the same lookahead to stop before the next property without consuming it. Names of
 * open entries are tracked, so an unclosed one raises VException at the end.
 */
package jp.co.milarix.backup.process.foma;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.milarix.internal.android.pim.vcard.exception.VException;

/**
 * vBookmark・vCalendar など vObject 形式 (BEGIN:～/END:～ の入れ子) のパーサ．
 * 行の折り返しと QUOTED-PRINTABLE のソフト改行をつなぎ，BASE64 の続きの行を集めて，
 * 値は ';' で区切り，符号化を解かずに 1バイト1文字 (ISO-8859-1) で {@link VInterpreter} に渡す．
 * 符号化と文字セットは {@link VEntry.VProperty#getValuesAsString()} が解く．
 */
public class VParser {

	/** 名前だけで書かれたとき ENCODING とみなすパラメータ */
	private static final Set<String> ENCODINGS = new HashSet<String>(Arrays.asList(
			"7BIT", "8BIT", "QUOTED-PRINTABLE", "BASE64", "B"));

	/**
	 * Volatile so that a cancel from another thread is seen by the parse loop, which checks it
	 * once per logical line.
	 */
	private volatile boolean mCanceled;

	private BufferedReader mReader;
	/**
	 * One physical line of lookahead; mHasPending is needed because a null pending line means end
	 * of stream, not an empty slot.
	 */
	private String mPendingLine;
	private boolean mHasPending;

	/**
	 * 解析を途中で止める．止めたところまでの通知はそのまま残る．
	 */
	public void cancel() {
		mCanceled = true;
	}

	/**
	 * @throws IOException 読み込みの失敗
	 * @throws VException BEGIN に対応する END がないとき
	 */
	public void parse(InputStream in, VInterpreter interpreter) throws IOException, VException {
		mCanceled = false;
		mReader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		mHasPending = false;
		mPendingLine = null;
		// This is a list, not a stack: END removes the first entry with that name wherever it
		// sits, and an unmatched END removes nothing but is still reported.
		List<String> openEntries = new ArrayList<String>();
		interpreter.start();
		String line;
		while (!mCanceled && (line = nextLogicalLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			List<String> tokens = split(line.substring(0, colon), ';');
			String value = line.substring(colon + 1);
			String name = tokens.get(0).trim();
			String group = null;
			// For item1.TEL the group is item1 and the name is TEL; lastIndexOf keeps a dotted
			// group whole.
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				group = name.substring(0, dot);
				name = name.substring(dot + 1);
			}
			name = name.toUpperCase(Locale.US);
			if (name.equals("BEGIN")) {
				String entryName = value.trim().toUpperCase(Locale.US);
				openEntries.add(entryName);
				interpreter.startEntry(entryName);
				continue;
			}
			if (name.equals("END")) {
				String entryName = value.trim().toUpperCase(Locale.US);
				openEntries.remove(entryName);
				interpreter.endEntry(entryName);
				continue;
			}
			interpreter.startProperty();
			if (group != null) {
				interpreter.propertyGroup(group);
			}
			interpreter.propertyName(name);
			String encoding = null;
			for (int i = 1; i < tokens.size(); i++) {
				String param = tokens.get(i).trim();
				if (param.length() == 0) {
					continue;
				}
				String type;
				String paramValue;
				int eq = param.indexOf('=');
				if (eq >= 0) {
					type = param.substring(0, eq).trim().toUpperCase(Locale.US);
					paramValue = param.substring(eq + 1).trim();
				} else {
					// A bare parameter such as BASE64 is reported as ENCODING; any other bare
					// word, such as WORK, is reported as TYPE.
					type = ENCODINGS.contains(param.toUpperCase(Locale.US)) ? "ENCODING" : "TYPE";
					paramValue = param;
				}
				interpreter.propertyParamType(type);
				for (String v : split(paramValue, ',')) {
					v = v.trim();
					if (type.equals("TYPE") || type.equals("ENCODING")) {
						v = v.toUpperCase(Locale.US);
					}
					if (type.equals("ENCODING")) {
						// The last ENCODING value seen wins and decides the continuation handling
						// below.
						encoding = v;
					}
					interpreter.propertyParamValue(v);
				}
			}
			if ("QUOTED-PRINTABLE".equals(encoding)) {
				// ソフト改行 ("=" で終わる行) は次の行へ続く
				while (value.endsWith("=")) {
					String next = nextLogicalLine();
					if (next == null) {
						break;
					}
					// Drops the trailing = and appends the next line, so ab= then cd gives abcd;
					// at end of stream the trailing = stays.
					value = value.substring(0, value.length() - 1) + next;
				}
			} else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
				// BASE64 は空行まで続く
				StringBuilder sb = new StringBuilder(value.trim());
				String next;
				// Peeks so that a line containing a colon stays unread for the main loop, while a
				// blank line ends the data and is consumed.
				while ((next = peekLogicalLine()) != null) {
					if (next.trim().length() == 0) {
						nextLogicalLine();
						break;
					}
					if (next.indexOf(':') >= 0) {
						break;
					}
					sb.append(nextLogicalLine().trim());
				}
				value = sb.toString();
			}
			// Splits on unescaped semicolons, so a\;b;c gives a;b and c.
			interpreter.propertyValues(split(value, ';'));
			interpreter.endProperty();
		}
		// A cancelled parse skips the missing-END check but still calls end; the message names the
		// last entry still open.
		if (!mCanceled && !openEntries.isEmpty()) {
			throw new VException("END:" + openEntries.get(openEntries.size() - 1) + " is missing");
		}
		interpreter.end();
	}

	/** 折り返し (空白で始まる行) をつないだ 1行を返す． */
	private String nextLogicalLine() throws IOException {
		String line = readPhysicalLine();
		if (line == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(line);
		String next;
		// A physical line that starts with a space or tab is a fold: that one leading char is
		// dropped and the rest appended.
		while ((next = peekPhysicalLine()) != null && next.length() > 0
				&& (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
			readPhysicalLine();
			sb.append(next.substring(1));
		}
		return sb.toString();
	}

	private String peekLogicalLine() throws IOException {
		return peekPhysicalLine();
	}

	private String readPhysicalLine() throws IOException {
		if (mHasPending) {
			mHasPending = false;
			return mPendingLine;
		}
		return mReader.readLine();
	}

	private String peekPhysicalLine() throws IOException {
		if (!mHasPending) {
			mPendingLine = mReader.readLine();
			mHasPending = true;
		}
		return mPendingLine;
	}

	/** '\' で逃がされていない区切り文字で分ける． */
	private static List<String> split(String text, char separator) {
		List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == separator) {
				sb.append(separator);
				i++;
			} else if (c == separator) {
				result.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		// The last piece is always added, so empty text gives one empty string and a trailing
		// separator gives a trailing empty string.
		result.add(sb.toString());
		return result;
	}
}
