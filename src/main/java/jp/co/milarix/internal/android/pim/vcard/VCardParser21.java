/*
 * Adds no behaviour; both constructors pass straight through to VCardParser.
 */
package jp.co.milarix.internal.android.pim.vcard;

/**
 * vCard 2.1 を読む {@link VCardParser}。
 */
public class VCardParser21 extends VCardParser {

	public VCardParser21() {
		super();
	}

	public VCardParser21(int maxLength) {
		super(maxLength);
	}
}
