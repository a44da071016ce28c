/*
 * Holds one parsed vCard-like entry and turns its raw property values into text or bytes.
 * Properties are grouped by name in the properties map, and each VProperty keeps its values as
 * strings plus parameter sets such as CHARSET and ENCODING. When a value is read, ENCODING picks a
 * static decoder (plain, QUOTED-PRINTABLE or BASE64), and CHARSET, or the entry's default charset,
 * turns the bytes into text. The put helpers copy the first decoded value into ContentValues under
 * a key the caller chooses.
 */
package jp.co.milarix.backup.process.foma;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import jp.co.milarix.backup.util.CodecUtil;
import jp.co.milarix.util.Base64;

/**
 * vEntryの内容を保持するクラス表します。
 *
 */
public class VEntry {
	private static final String tag = VEntry.class.getSimpleName();

	/**
	 * 文字列として値を変換する際に使用するデコーダです。
	 *
	 */
	interface StringDecoder {
		public String decode(byte[] value, String charset) throws IOException;
	}
	
	/**
	 * バイナリとして値を変換する際に使用するデコーダです。
	 *
	 */
	interface Decoder {
		public byte[] decode(byte[] value) throws IOException;
	}

	/**
	 * nullデコーダです。
	 */
	static final Decoder nullDecoder = new Decoder() {
		@Override
		public byte[] decode(byte[] value) {
			return value;
		}
	};

	/**
	 * QUOTED-PRINTABLEデコーダです。
	 */
	static final Decoder quotedPrintableDecoder = new Decoder() {
		@Override
		public byte[] decode(byte[] value) {
			return CodecUtil.decodeQuotedPrintable(value);
		}
	};

	/**
	 * BASE64デコーダです。
	 */
	static final Decoder base64Decoder = new Decoder() {
		@Override
		public byte[] decode(byte[] value) throws IOException {
			return Base64.decode(value);
		}
	};

	/**
	 * nullデコーダです。
	 */
	static final StringDecoder nullStringDecoder = new StringDecoder() {
		@Override
		public String decode(byte[] value, String charset) throws IOException {
			return new String(value, charset);
		}
	};

	/**
	 * QUOTED-PRINTABLEデコーダです。
	 */
	static final StringDecoder quotedPrintableStringDecoder = new StringDecoder() {
		@Override
		public String decode(byte[] value, String charset) throws IOException {
			return CodecUtil.decodeQuotedPrintableString(value, charset);
		}
	};

	/**
	 * BASE64デコーダです。
	 */
	static final StringDecoder base64StringDecoder = new StringDecoder() {
		@Override
		public String decode(byte[] value, String charset) throws IOException {
			return new String(Base64.decode(value), charset);
		}
	};
	
	/**
	 * パースされたプロパティの値を保持するクラスです。
	 *
	 */
	public class VProperty {
		public final String name;
		/**
		 * Raw values in the order they were written, each char standing for one byte, since
		 * decoding turns them back into bytes with ISO-8859-1.
		 */
		public final List<String> values = new ArrayList<String>();
		/**
		 * Parameter type, such as CHARSET or ENCODING, mapped to its values; only the first value
		 * in sorted order picks the charset or decoder.
		 */
		public final Map<String, SortedSet<String>> params = new HashMap<String, SortedSet<String>>();
		
		public VProperty(String name) {
			this.name = name;
		}
		
		public boolean containsParameter(String type, String value) {
			SortedSet<String> values = params.get(type);
			if (values == null) {
				return false;
			}
			
			return values.contains(value);
		}
		
		public String[] getValuesAsString() {
			return getValuesAsString(mDefaultCharset);
		}
		
		/**
		 * Chooses one decoder and charset for the whole property and applies them to every value,
		 * e.g. ENCODING=BASE64 with CHARSET=UTF-8 turns "SGk=" into "Hi".
		 */
		public String[] getValuesAsString(String defaultCharset) {
			String charset = defaultCharset;
			if (params.containsKey("CHARSET") && !params.get("CHARSET").isEmpty()) {
				charset = params.get("CHARSET").first();
			}
			
			StringDecoder decoder = nullStringDecoder;
			if (params.containsKey("ENCODING") && !params.get("ENCODING").isEmpty()) {
				String encoding = params.get("ENCODING").first();
				if ("QUOTED-PRINTABLE".equals(encoding)) {
					decoder = quotedPrintableStringDecoder;
				} else if ("BASE64".equals(encoding)) {
					decoder = base64StringDecoder;
				} else {
					// An unknown encoding is only logged, and the values are then read as plain
					// text in the chosen charset.
					Log.w(tag, String.format("unsupported encoding - %s", encoding));
				}
			}
			
			String[] valueArray = new String[values.size()];
			for (int i = 0; i < valueArray.length; ++i) {
				try {
					// ISO-8859-1 maps each char 0-255 to the same single byte, which recovers the
					// raw bytes before decoding.
					byte[] valueBytes = values.get(i).getBytes("ISO-8859-1");
					valueArray[i] = decoder.decode(valueBytes, charset);
				} catch (IOException e) {
					// A value that fails to decode, such as bad BASE64 or an unknown charset, is
					// returned raw instead of failing the whole array.
					Log.w(tag, "failed to decode.", e);
					valueArray[i] = values.get(i);
				}
			}
			return valueArray;
		}
		
		public boolean tryPutHeadStringValueInto(ContentValues dest, String destKey, boolean acceptEmpty) {
			return tryPutHeadStringValueInto(mDefaultCharset, dest, destKey, acceptEmpty);
		}
		
		/**
		 * Uses only the first decoded value; a property with no values returns false, and so does
		 * an empty first value when acceptEmpty is false, leaving dest untouched.
		 */
		public boolean tryPutHeadStringValueInto(String defaultCharset, ContentValues dest, String destKey, boolean acceptEmpty) {
			String[] values = getValuesAsString(defaultCharset);
			if (values == null || values.length == 0 || !acceptEmpty && TextUtils.isEmpty(values[0])) {
				return false;
			}

			dest.put(destKey, values[0]);
			return true;
		}

		/**
		 * 空でない値を記述順に半角スペースで連結してdestに格納します(N, SOUNDの姓名すべて)。
		 */
		public void putJoinedStringValueInto(ContentValues dest, String destKey) {
			// Uses the entry's default charset, so values "A", "" and "B" become "A B"; if every
			// value is empty, an empty string is still stored.
			StringBuilder joined = new StringBuilder();
			for (String value : getValuesAsString()) {
				if (!TextUtils.isEmpty(value)) {
					joined.append(joined.length() > 0 ? " " : "").append(value);
				}
			}
			dest.put(destKey, joined.toString());
		}
		
		/**
		 * バイナリとして値を返します。
		 * @return 値
		 */
		public byte[][] getValuesAsBinary() {
			// Unlike getValuesAsString, this ignores CHARSET and also accepts "B" as BASE64; an
			// unknown encoding yields the raw bytes.
			Decoder decoder = nullDecoder;
			if (params.containsKey("ENCODING") && !params.get("ENCODING").isEmpty()) {
				String encoding = params.get("ENCODING").first();
				if ("QUOTED-PRINTABLE".equals(encoding)) {
					decoder = quotedPrintableDecoder;
				} else if ("B".equals(encoding)) {
					decoder = base64Decoder;				
				} else if ("BASE64".equals(encoding)) {
					decoder = base64Decoder;
				} else {
					Log.w(tag, String.format("unsupported encoding - %s", encoding));
				}
			}
			
			byte[][] valueArray = new byte[values.size()][];
			for (int i = 0; i < valueArray.length; ++i) {
				try {
					valueArray[i] = decoder.decode(values.get(i).getBytes("ISO-8859-1"));
				} catch (IOException e) {
					Log.w(tag, "failed to decode.", e);
					// Falls back to the undecoded bytes; ISO-8859-1 is a required charset on every
					// Java platform, so the inner catch is not expected to run.
					try {
						valueArray[i] = values.get(i).getBytes("ISO-8859-1");
					} catch (UnsupportedEncodingException e1) {
						throw new RuntimeException(e1);
					}
				}
			}
			return valueArray;
		}
	}
	
	/**
	 * Property name mapped to every property of that name; the readers below use the first one in
	 * the collection's iteration order.
	 */
	public final Map<String, Collection<VProperty>> properties = new HashMap<String, Collection<VProperty>>();

	protected final String mDefaultCharset;

	public VEntry(String defaultCharset) {
		mDefaultCharset = defaultCharset;
	}
	
	public String getHeadStringValue(String propertyKey) {
		return getHeadStringValue(propertyKey, mDefaultCharset);
	}
	
	/**
	 * Returns null when no property has this name; a key that is present needs a non-empty
	 * collection, because an empty one makes next() throw NoSuchElementException.
	 */
	public String getHeadStringValue(String propertyKey, String defaultCharset) {
		String headValue = null;
		if (properties.containsKey(propertyKey)) {
			Collection<VProperty> properties_ = properties.get(propertyKey);
			VProperty property = properties_.iterator().next();
			String[] valueArray = property.getValuesAsString(defaultCharset);
			if (valueArray != null && valueArray.length > 0) {
				headValue = valueArray[0];
			}
		}
		return headValue;
	}
	
	public boolean tryPutHeadStringValueInto(String propertyKey, ContentValues dest, String destKey, boolean acceptEmpty) {
		return tryPutHeadStringValueInto(propertyKey, mDefaultCharset, dest, destKey, acceptEmpty);
	}
	
	/**
	 * With acceptEmpty true, a missing property stores null under destKey and still returns true.
	 */
	public boolean tryPutHeadStringValueInto(String propertyKey, String defaultCharset, ContentValues dest, String destKey, boolean acceptEmpty) {
		String value = getHeadStringValue(propertyKey, defaultCharset);
		if (!acceptEmpty && TextUtils.isEmpty(value)) {
			return false;
		}
		
		dest.put(destKey, value);
		return true;
	}
	
	public void putHeadStringValueInto(String propertyKey, ContentValues dest, String destKey, String alternative) {
		putHeadStringValueInto(propertyKey, mDefaultCharset, dest, destKey, alternative);
	}
	
	/**
	 * Stores alternative when the property is missing or its first value is empty.
	 */
	public void putHeadStringValueInto(String propertyKey, String defaultCharset, ContentValues dest, String destKey, String alternative) {
		if (!tryPutHeadStringValueInto(propertyKey, defaultCharset, dest, destKey, false)) {
			dest.put(destKey, alternative);
		}
	}
}
