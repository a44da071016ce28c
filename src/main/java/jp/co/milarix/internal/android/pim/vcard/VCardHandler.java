package jp.co.milarix.internal.android.pim.vcard;

import java.util.List;

/**
 * {@link VCardParser} が解析の進み具合を知らせる先。
 * 呼ばれる順序: reset, (startEntry, (startProperty, onProperty, (setParamType, addParamValue+)*,
 * addValues, endProperty)*, endEntry)*, onFlush, onEnd。
 * 値は符号化 (QUOTED-PRINTABLE, BASE64) を解かず、1バイト1文字 (ISO-8859-1) のまま渡す。
 */
public interface VCardHandler {
	void reset();

	void onFlush();

	void onEnd();

	void onProperty(String name);

	void startEntry();

	void endEntry();

	void startProperty(String name);

	void endProperty();

	void setParamType(String paramType);

	void addParamValue(String paramValue);

	void addValues(List<String> values);
}
