package jp.co.milarix.internal.android.pim.vcard;

import java.util.List;

/**
 * {@link VCardParser_V21} / {@link VCardParser_V30} が解析の進み具合を知らせる先。
 * 呼ばれる順序: start, (startEntry, (startProperty, propertyGroup?, propertyName,
 * (propertyParamType, propertyParamValue+)*, propertyValues, endProperty)*, endEntry)*, end。
 * 値は符号化 (QUOTED-PRINTABLE, BASE64) を解かず、1バイト1文字 (ISO-8859-1) のまま渡す。
 */
public interface VCardInterpreter {
	void start();

	void end();

	void startEntry();

	void endEntry();

	void startProperty();

	void endProperty();

	void propertyGroup(String group);

	void propertyName(String name);

	void propertyParamType(String type);

	void propertyParamValue(String value);

	void propertyValues(List<String> values);
}
