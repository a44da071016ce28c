/*
 * Holds one attribute as a fixed record: a name stored as a char array, a VDataBuilder.ValueType,
 * and either a string or a byte array. The byte-array constructor sets the type to
 * FILE_CONTENT_BASE64 and leaves stringValue null. The string constructor leaves byteArrayValue
 * null, so a reader should pick the getter that matches getType.
 */
package jp.co.milarix.backup.docomobackup.stub;

import jp.co.milarix.backup.docomobackup.VDataBuilder;

/**
 * 要素に付ける属性（名前と、文字列またはバイト列の値）。
 */
public class AttributeInfo {

	private final char[] name;
	private final VDataBuilder.ValueType type;
	private final String stringValue;
	private final byte[] byteArrayValue;

	public AttributeInfo(String name, VDataBuilder.ValueType type, String stringValue) {
		this.name = name.toCharArray();
		this.type = type;
		this.stringValue = stringValue;
		this.byteArrayValue = null;
	}

	public AttributeInfo(String name, byte[] byteArrayValue) {
		this.name = name.toCharArray();
		this.type = VDataBuilder.ValueType.FILE_CONTENT_BASE64;
		this.stringValue = null;
		this.byteArrayValue = byteArrayValue;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes this attribute's name.
	 */
	public char[] getName() {
		return name;
	}

	public VDataBuilder.ValueType getType() {
		return type;
	}

	public String getStringValue() {
		return stringValue;
	}

	public byte[] getByteArrayValue() {
		return byteArrayValue;
	}
	
}
