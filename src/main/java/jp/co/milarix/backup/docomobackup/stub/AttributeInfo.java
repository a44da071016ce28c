package jp.co.milarix.backup.docomobackup.stub;

/**
 * Every getter returns null or 0, whatever the attribute.
 */
public class AttributeInfo {

	public char[] getName() {
		return null;
	}

	public int getType() {
		return 0;
	}

	public String getStringValue() {
		return null;
	}

	public byte[] getByteArrayValue() {
		return null;
	}
	
}
