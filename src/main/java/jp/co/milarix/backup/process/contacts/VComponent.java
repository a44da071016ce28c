package jp.co.milarix.backup.process.contacts;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import jp.co.milarix.backup.util.CodecUtil;
import jp.co.milarix.util.Base64;

/**
 * vCard/vCalendarの1コンポーネント(VCARD, VEVENT, VBKM ...)の内容を保持するクラスです。
 * Properties are grouped by name; each list holds every occurrence of that name in parse order.
 */
public class VComponent {
	private static final String TAG = VComponent.class.getSimpleName();

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * パースされたプロパティの値を保持するクラスです。
	 */
	public class Property {
		public final String name;
		public final List<String> values = new ArrayList<String>();
		public final Map<String, SortedSet<String>> params = new HashMap<String, SortedSet<String>>();

		public Property(String name) {
			this.name = name;
		}

		/**
		 * Returns false when the type has no entry at all.
		 */
		public boolean hasParamValue(String type, String value) {
			SortedSet<String> set = params.get(type);
			return set != null && set.contains(value);
		}

		private String firstParam(String type) {
			SortedSet<String> set = params.get(type);
			return set == null || set.isEmpty() ? null : set.first();
		}

		/**
		 * 文字列として値を返します。CHARSET/ENCODING(QUOTED-PRINTABLE, BASE64)パラメータに従って復号します。
		 * On a decode failure the raw value is kept.
		 */
		public String[] getValueArray() {
			String charset = firstParam("CHARSET");
			if (charset == null) {
				charset = DEFAULT_CHARSET;
			}
			String encoding = firstParam("ENCODING");
			String[] valueArray = new String[values.size()];
			for (int i = 0; i < valueArray.length; ++i) {
				String value = values.get(i);
				try {
					if ("QUOTED-PRINTABLE".equals(encoding)) {
						valueArray[i] = CodecUtil.decodeQuotedPrintableString(value.getBytes("ISO-8859-1"), charset);
					} else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
						valueArray[i] = new String(Base64.decode(value.getBytes("ISO-8859-1")), charset);
					} else {
						valueArray[i] = value;
					}
				} catch (IOException | IllegalArgumentException e) {
					Log.w(TAG, "failed to decode.", e);
					valueArray[i] = value;
				}
			}
			return valueArray;
		}

		/**
		 * バイナリとして値を返します。
		 */
		public byte[][] getBinaryValues() {
			String encoding = firstParam("ENCODING");
			byte[][] valueArray = new byte[values.size()][];
			for (int i = 0; i < valueArray.length; ++i) {
				try {
					byte[] raw = values.get(i).getBytes("ISO-8859-1");
					if ("QUOTED-PRINTABLE".equals(encoding)) {
						valueArray[i] = CodecUtil.decodeQuotedPrintable(raw);
					} else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
						try {
							valueArray[i] = Base64.decode(raw);
						} catch (IllegalArgumentException e) {
							Log.w(TAG, "failed to decode.", e);
							valueArray[i] = raw;
						}
					} else {
						valueArray[i] = raw;
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			return valueArray;
		}

		/**
		 * 先頭の値をdestに格納します。acceptEmptyがfalseの場合、空の値は格納せずfalseを返します。
		 */
		public boolean putValue(ContentValues dest, String destKey, boolean acceptEmpty) {
			String[] valueArray = getValueArray();
			String value = valueArray.length > 0 ? valueArray[0] : null;
			if (!acceptEmpty && TextUtils.isEmpty(value)) {
				return false;
			}
			dest.put(destKey, value);
			return true;
		}
	}

	/**
	 * vCalendarのアラーム(AALARM)プロパティです。values holds the trigger times.
	 */
	public class Alarm extends Property {
		public Alarm(String name) {
			super(name);
		}
	}

	/**
	 * ComponentParserが生成するプロパティです。Any property may be read as an alarm, so an AALARM
	 * entry needs no conversion.
	 */
	public class VProperty extends Alarm {
		public VProperty(String name) {
			super(name);
		}
	}

	public final String name;

	/**
	 * Keyed by property name. The lists are raw because the parsers put Property or VProperty lists.
	 */
	@SuppressWarnings("rawtypes")
	public final Map<String, List> properties = new HashMap<String, List>();

	public VComponent(String name) {
		this.name = name;
	}

	/**
	 * 先頭のプロパティの先頭の値を返します。Returns null when the property is absent or has no values.
	 */
	public String getValue(String propertyName) {
		List<?> list = properties.get(propertyName);
		if (list == null || list.isEmpty()) {
			return null;
		}
		String[] valueArray = ((Property) list.get(0)).getValueArray();
		return valueArray.length > 0 ? valueArray[0] : null;
	}

	public boolean copyValue(String propertyName, ContentValues dest, String destKey, boolean acceptEmpty) {
		String value = getValue(propertyName);
		if (!acceptEmpty && TextUtils.isEmpty(value)) {
			return false;
		}
		dest.put(destKey, value);
		return true;
	}

	/**
	 * The default is written whenever the value is null or empty.
	 */
	public void copyValueOrDefault(String propertyName, ContentValues dest, String destKey, String defaultValue) {
		if (!copyValue(propertyName, dest, destKey, false)) {
			dest.put(destKey, defaultValue);
		}
	}
}
