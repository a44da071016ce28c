/*
 * Holds a volume name and a boxed id in final public fields; toString gives, for example,
 * MediaKey{volumeName=external, id=7}, with null shown for a missing value.
 */
package jp.co.milarix.backup.process.dataaccess.def;

/**
 * メディアキー.
 */
public class MediaKey {
	public final String volumeName;
	public final Long id;

	public MediaKey(String volumeName, Long id) {
		super();
		this.volumeName = volumeName;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return String.format("%s{volumeName=%s, id=%s}", this.getClass().getSimpleName(), volumeName, id);
	}
}
