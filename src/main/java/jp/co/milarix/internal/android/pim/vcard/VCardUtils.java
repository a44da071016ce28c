/*
 * Interprets vCard values: maps phone TYPE parameters to Android phone types or a custom label,
 * splits ';'-separated structured values, undoes backslash escapes, and guesses image formats from
 * their leading bytes. constructListFromValue and unescapeText both rely on unescapeCharacter, so
 * they share its set of escapes, including the newline that only 3.0 accepts.
 */
package jp.co.milarix.internal.android.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * vCard の値と TYPE の解釈。
 */
public class VCardUtils {

	/** vCard 2.1 */
	public static final int VERSION_21 = 0;
	/** vCard 3.0 */
	public static final int VERSION_30 = 1;

	/**
	 * Keys are upper-case TYPE names without an "X-" prefix, matching how getPhoneTypeFromStrings
	 * normalizes its input before lookup.
	 */
	private static final Map<String, Integer> PHONE_TYPES = new HashMap<String, Integer>();
	static {
		PHONE_TYPES.put("CAR", Phone.TYPE_CAR);
		PHONE_TYPES.put("PAGER", Phone.TYPE_PAGER);
		PHONE_TYPES.put("ISDN", Phone.TYPE_ISDN);
		PHONE_TYPES.put("HOME", Phone.TYPE_HOME);
		PHONE_TYPES.put("WORK", Phone.TYPE_WORK);
		PHONE_TYPES.put("CELL", Phone.TYPE_MOBILE);
		PHONE_TYPES.put("OTHER", Phone.TYPE_OTHER);
		PHONE_TYPES.put("CALLBACK", Phone.TYPE_CALLBACK);
		PHONE_TYPES.put("COMPANY-MAIN", Phone.TYPE_COMPANY_MAIN);
		PHONE_TYPES.put("RADIO", Phone.TYPE_RADIO);
		PHONE_TYPES.put("TTY-TDD", Phone.TYPE_TTY_TDD);
		PHONE_TYPES.put("ASSISTANT", Phone.TYPE_ASSISTANT);
		PHONE_TYPES.put("MMS", Phone.TYPE_MMS);
	}

	/**
	 * 電話番号の TYPE の組から電話の種別を決める。
	 *
	 * @return 種別 (Integer)、知らない TYPE だけならその文字列 (ラベル)
	 */
	public static Object getPhoneTypeFromStrings(Collection<String> types, String number) {
		// type stays -1 until a TYPE picks one. The first known TYPE wins, but a known TYPE can
		// still replace an earlier unknown one. Example: ["FOO", "HOME"] gives TYPE_HOME, while
		// ["HOME", "WORK"] stays TYPE_HOME.
		int type = -1;
		String label = null;
		boolean isFax = false;
		boolean hasPref = false;
		if (types != null) {
			for (String typeString : types) {
				if (typeString == null) {
					continue;
				}
				// Upper-casing with Locale.US makes matching case-insensitive regardless of the
				// device language, so "cell" matches "CELL".
				typeString = typeString.toUpperCase(Locale.US);
				if (typeString.equals("PREF")) {
					hasPref = true;
				} else if (typeString.equals("FAX")) {
					isFax = true;
				} else if (typeString.equals("VOICE") || typeString.equals("MSG")) {
					// 種別を決めない
				} else {
					// The prefix is stripped only while no type has been chosen; "X-" on its own
					// becomes empty and is skipped.
					if (typeString.startsWith("X-") && type < 0) {
						typeString = typeString.substring(2);
					}
					if (typeString.length() == 0) {
						continue;
					}
					Integer known = PHONE_TYPES.get(typeString);
					if (known != null) {
						if (type < 0 || type == Phone.TYPE_CUSTOM) {
							type = known;
						}
					} else if (type < 0) {
						type = Phone.TYPE_CUSTOM;
						label = typeString;
					}
				}
			}
		}
		// When no TYPE was usable, PREF alone gives TYPE_MAIN and no TYPE at all gives TYPE_HOME.
		if (type < 0) {
			type = hasPref ? Phone.TYPE_MAIN : Phone.TYPE_HOME;
		}
		// FAX only refines home, work and other. For example, ["WORK", "FAX"] gives TYPE_FAX_WORK,
		// and FAX alone gives TYPE_FAX_HOME through the default.
		if (isFax) {
			if (type == Phone.TYPE_HOME) {
				type = Phone.TYPE_FAX_HOME;
			} else if (type == Phone.TYPE_WORK) {
				type = Phone.TYPE_FAX_WORK;
			} else if (type == Phone.TYPE_OTHER) {
				type = Phone.TYPE_OTHER_FAX;
			}
		}
		// A custom type is returned as its upper-cased label string instead of an Integer.
		if (type == Phone.TYPE_CUSTOM) {
			return label;
		}
		return type;
	}

	/**
	 * ';' 区切りの構造化された値を分ける。'\' に続く区切り文字はその文字として扱う。
	 *
	 * @param version {@link #VERSION_21} または {@link #VERSION_30} (3.0 では "\n" を改行にする)
	 */
	public static List<String> constructListFromValue(String value, int version) {
		List<String> list = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		int length = value.length();
		for (int i = 0; i < length; i++) {
			char ch = value.charAt(i);
			// A backslash that is the last character has nothing after it and is kept as is.
			// Example: "a\;b;c" yields ["a;b", "c"], and "" yields [""].
			if (ch == '\\' && i < length - 1) {
				String unescaped = unescapeCharacter(value.charAt(i + 1), version);
				if (unescaped != null) {
					builder.append(unescaped);
					i++;
				} else {
					builder.append(ch);
				}
			} else if (ch == ';') {
				list.add(builder.toString());
				builder = new StringBuilder();
			} else {
				builder.append(ch);
			}
		}
		list.add(builder.toString());
		return list;
	}

	static String unescapeCharacter(char ch, int version) {
		if (ch == '\\' || ch == ';' || ch == ':' || ch == ',') {
			return String.valueOf(ch);
		}
		if (version == VERSION_30 && (ch == 'n' || ch == 'N')) {
			return "\n";
		}
		return null;
	}

	/**
	 * 3.0 のテキスト値のエスケープを解く。
	 */
	static String unescapeText(String text) {
		StringBuilder builder = new StringBuilder();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == '\\' && i < length - 1) {
				String unescaped = unescapeCharacter(text.charAt(i + 1), VERSION_30);
				if (unescaped != null) {
					builder.append(unescaped);
					i++;
					continue;
				}
			}
			builder.append(ch);
		}
		return builder.toString();
	}

	/**
	 * 画像データの先頭から形式を推定する。
	 *
	 * @return "GIF", "PNG", "JPEG" または分からなければ null
	 */
	public static String guessImageType(byte[] input) {
		if (input == null) {
			return null;
		}
		if (input.length >= 3 && input[0] == 'G' && input[1] == 'I' && input[2] == 'F') {
			return "GIF";
		} else if (input.length >= 4 && input[0] == (byte) 0x89 && input[1] == 'P' && input[2] == 'N' && input[3] == 'G') {
			return "PNG";
		} else if (input.length >= 2 && input[0] == (byte) 0xff && input[1] == (byte) 0xd8) {
			return "JPEG";
		}
		return null;
	}
}
