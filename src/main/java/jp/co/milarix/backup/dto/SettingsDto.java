package jp.co.milarix.backup.dto;

/**
 * Plain holder for one setting, with its key and value plus ordering, scope and sync fields.
 */
public class SettingsDto {

	public long id;

	public int version;

	public int type;

	public int scope;

	public int order;

	public int priority;

	public int enabled;

	public Long accountId;

	public String key;

	public int syncMode;

	public int flags;

	public String value;

}
