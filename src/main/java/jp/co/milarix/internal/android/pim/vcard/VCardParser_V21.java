/*
 * Reads vCard text and reports each property of each top-level vCard to a VCardInterpreter. parse
 * drives the loop. nextLogicalLine joins folded lines and reads one physical line ahead into the
 * pending slot, peekLogicalLine lets the BASE64 branch see the next logical line without consuming
 * it, and readPhysicalLine counts characters against the size limit. The reader, counter and both
 * lookahead slots are instance state reset by each parse, so one instance must not parse two
 * streams at once.
 */
package jp.co.milarix.internal.android.pim.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.milarix.internal.android.pim.vcard.exception.VException;

/**
 * vCard 2.1 のパーサ。VERSION:3.0 の vCard はそこから 3.0 の規則で読む。
 * 行の折り返しと QUOTED-PRINTABLE のソフト改行をつなぎ、BASE64 の続きの行を集めて、
 * 値は符号化を解かずに 1バイト1文字 (ISO-8859-1) で {@link VCardInterpreter} に渡す。
 */
public class VCardParser_V21 {

	/** ';' で区切られた構造を持つプロパティ */
	private static final Set<String> STRUCTURED = new HashSet<String>(Arrays.asList("N", "ADR", "ORG"));

	/** 名前だけで書かれたとき ENCODING とみなすパラメータ (2.1) */
	private static final Set<String> ENCODINGS = new HashSet<String>(Arrays.asList(
			"7BIT", "8BIT", "QUOTED-PRINTABLE", "BASE64", "B"));

	/** 読み込む上限のバイト数 (0 なら上限なし) */
	private final int mMaxLength;

	/** 最初に使う版 */
	private final int mDefaultVersion;

	/**
	 * volatile, so a cancel from another thread is seen by the parse loop, which checks it before
	 * each logical line.
	 */
	private volatile boolean mCanceled;

	private BufferedReader mReader;
	/**
	 * Characters read so far. Under ISO-8859-1 one byte is one character, and each line ending
	 * counts as one.
	 */
	private long mReadLength;
	/**
	 * Physical line read ahead while looking for folds; mHasPending tells a stored null, meaning
	 * end of input, from no stored line.
	 */
	private String mPendingLine;
	private boolean mHasPending;
	private String mPeekedLine;
	private boolean mHasPeeked;
	private int mVersion;

	public VCardParser_V21() {
		this(0);
	}

	/**
	 * @param maxLength 読み込む上限のバイト数 (0 なら上限なし)
	 */
	public VCardParser_V21(int maxLength) {
		this(maxLength, VCardUtils.VERSION_21);
	}

	VCardParser_V21(int maxLength, int defaultVersion) {
		mMaxLength = maxLength;
		mDefaultVersion = defaultVersion;
	}

	/**
	 * 解析を途中で止める。止めたところまでの通知はそのまま残る。
	 */
	public void cancel() {
		mCanceled = true;
	}

	/**
	 * @throws IOException 読み込みの失敗
	 * @throws VException データが上限を超えたとき、vCard が閉じていないとき
	 */
	public void parse(InputStream in, VCardInterpreter interpreter) throws IOException, VException {
		mCanceled = false;
		// ISO-8859-1 maps every byte to one char, so values keep their raw bytes for the
		// interpreter to decode.
		mReader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		mReadLength = 0;
		mHasPending = false;
		mPendingLine = null;
		mHasPeeked = false;
		mPeekedLine = null;
		// Nesting depth of BEGIN and END. Only properties directly inside the outermost card,
		// depth 1, are reported, so the lines of a nested card are skipped.
		int depth = 0;
		interpreter.start();
		String line;
		while (!mCanceled && (line = nextLogicalLine()) != null) {
			if (line.trim().length() == 0) {
				continue;
			}
			// A colon inside double quotes does not end the name part, and a line with no unquoted
			// colon is ignored.
			int colon = indexOfUnquoted(line, ':', 0);
			if (colon < 0) {
				continue;
			}
			String namePart = line.substring(0, colon);
			String value = line.substring(colon + 1);
			List<String> tokens = splitUnquoted(namePart, ';');
			String fullName = tokens.get(0).trim();
			String group = null;
			// The last dot splits the group from the name: "item1.TEL" gives group "item1" and
			// name "TEL".
			int dot = fullName.lastIndexOf('.');
			if (dot >= 0) {
				group = fullName.substring(0, dot);
				fullName = fullName.substring(dot + 1);
			}
			String name = fullName.toUpperCase(Locale.US);
			if (name.equals("BEGIN")) {
				depth++;
				if (depth == 1) {
					// Each top-level BEGIN goes back to the default version, so a 3.0 card does
					// not change how the next card is read.
					mVersion = mDefaultVersion;
					interpreter.startEntry();
				}
				continue;
			}
			if (name.equals("END")) {
				// An END without a matching BEGIN is ignored rather than taking depth below 0.
				if (depth == 1) {
					interpreter.endEntry();
				}
				if (depth > 0) {
					depth--;
				}
				continue;
			}
			if (depth != 1) {
				continue;
			}
			if (name.equals("VERSION")) {
				// Any value starting with "3" selects 3.0 rules for the rest of this card;
				// anything else selects 2.1.
				mVersion = value.trim().startsWith("3") ? VCardUtils.VERSION_30 : VCardUtils.VERSION_21;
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
				List<String> values;
				int eq = param.indexOf('=');
				// "TYPE=HOME,WORK" gives one type with the values HOME and WORK. A bare "HOME"
				// becomes a TYPE parameter and a bare "BASE64" an ENCODING one, each with a single
				// value.
				if (eq >= 0) {
					type = param.substring(0, eq).trim().toUpperCase(Locale.US);
					values = splitUnquoted(param.substring(eq + 1), ',');
				} else {
					String upper = param.toUpperCase(Locale.US);
					type = ENCODINGS.contains(upper) ? "ENCODING" : "TYPE";
					values = Collections.singletonList(param);
				}
				interpreter.propertyParamType(type);
				for (String v : values) {
					v = unquote(v.trim());
					// TYPE and ENCODING values are upper-cased so the encoding checks below work
					// in any case; other parameters keep their case.
					if (type.equals("TYPE") || type.equals("ENCODING")) {
						v = v.toUpperCase(Locale.US);
					}
					// When several ENCODING values appear, the last one decides how the value is
					// read.
					if (type.equals("ENCODING")) {
						encoding = v;
					}
					interpreter.propertyParamValue(v);
				}
			}
			boolean binary = "BASE64".equals(encoding) || "B".equals(encoding);
			if ("QUOTED-PRINTABLE".equals(encoding)) {
				// ソフト改行 ("=" で終わる行) は次の行へ続く
				while (value.endsWith("=")) {
					String next = nextLogicalLine();
					if (next == null) {
						break;
					}
					// The trailing '=' is removed and the next logical line appended, so "abc="
					// followed by "def" gives "abcdef".
					value = value.substring(0, value.length() - 1) + next;
				}
			} else if (binary) {
				// 2.1 の BASE64 は空行まで続く
				StringBuilder sb = new StringBuilder(value.trim());
				String next;
				// The next line is only peeked. A blank line ends the data and is consumed, while
				// a line with ':' or ';' is taken as the next property and left for the main loop.
				while ((next = peekLogicalLine()) != null) {
					if (next.trim().length() == 0) {
						nextLogicalLine();
						break;
					}
					if (next.indexOf(':') >= 0 || next.indexOf(';') >= 0) {
						break;
					}
					// Continuation lines are trimmed before joining, so indentation inside the
					// data is dropped.
					sb.append(nextLogicalLine().trim());
				}
				value = sb.toString();
			}
			List<String> values;
			if (STRUCTURED.contains(name)) {
				// Structured properties go to VCardUtils.constructListFromValue with the current
				// version. 3.0 text values are unescaped, while 2.1 values and binary data pass
				// unchanged as a single element.
				values = VCardUtils.constructListFromValue(value, mVersion);
			} else if (mVersion == VCardUtils.VERSION_30 && !binary) {
				values = new ArrayList<String>(Collections.singletonList(VCardUtils.unescapeText(value)));
			} else {
				values = new ArrayList<String>(Collections.singletonList(value));
			}
			interpreter.propertyValues(values);
			interpreter.endProperty();
		}
		// After a cancel an unclosed card is not an error, and end is still reported.
		if (!mCanceled && depth > 0) {
			throw new VException("END:VCARD is missing");
		}
		interpreter.end();
	}

	/**
	 * 次の論理行 (空白・タブで始まる行をつないだもの)。
	 */
	private String nextLogicalLine() throws IOException, VException {
		// A peeked line is already a complete logical line, so it is returned without more
		// folding.
		if (mHasPeeked) {
			mHasPeeked = false;
			String peeked = mPeekedLine;
			mPeekedLine = null;
			return peeked;
		}
		// A line read ahead by the previous call is used before a new one is read; a stored null
		// means end of input.
		String line = mHasPending ? mPendingLine : readPhysicalLine();
		mHasPending = false;
		mPendingLine = null;
		if (line == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(line);
		while (true) {
			String next = readPhysicalLine();
			// Only the first whitespace character of a folded line is dropped, so "NOTE:ab"
			// followed by " cd" gives "NOTE:abcd".
			if (next != null && next.length() > 0 && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
				sb.append(next, 1, next.length());
			} else {
				// The first line that is not a fold, or null at end of input, is kept for the next
				// call.
				mPendingLine = next;
				mHasPending = true;
				break;
			}
		}
		return sb.toString();
	}

	private String peekLogicalLine() throws IOException, VException {
		if (!mHasPeeked) {
			mPeekedLine = nextLogicalLine();
			mHasPeeked = true;
		}
		return mPeekedLine;
	}

	private String readPhysicalLine() throws IOException, VException {
		String line = mReader.readLine();
		if (line != null) {
			// The limit is checked after each line, so VException is thrown once the running total
			// passes mMaxLength. A limit of 0 or less turns the check off.
			mReadLength += line.length() + 1;
			if (mMaxLength > 0 && mReadLength > mMaxLength) {
				throw new VException("vCard data is larger than " + mMaxLength + " bytes");
			}
		}
		return line;
	}

	private static int indexOfUnquoted(String s, char target, int from) {
		boolean quoted = false;
		for (int i = from; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Quotes toggle with no escaping, so in a";"b;c the ';' at index 2 is inside quotes
			// and 5 is returned.
			if (ch == '"') {
				quoted = !quoted;
			} else if (ch == target && !quoted) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> splitUnquoted(String s, char separator) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = indexOfUnquoted(s, separator, start)) >= 0) {
			list.add(s.substring(start, index));
			start = index + 1;
		}
		// The text after the last separator is always added, so the list has at least one element
		// and "A;;B" gives "A", "", "B".
		list.add(s.substring(start));
		return list;
	}

	private static String unquote(String s) {
		// Only one surrounding pair of quotes is removed, and a lone '"' is left as it is.
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
