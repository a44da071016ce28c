package jp.co.milarix.internal.android.pim.vcard;

/**
 * vCard 3.0 のパーサ。VERSION:2.1 の vCard はそこから 2.1 の規則で読む。
 */
public class VCardParser_V30 extends VCardParser_V21 {

	public VCardParser_V30() {
		this(0);
	}

	/**
	 * @param maxLength 読み込む上限のバイト数 (0 なら上限なし)
	 */
	public VCardParser_V30(int maxLength) {
		super(maxLength, VCardUtils.VERSION_30);
	}
}
