/*
 * Pairs a service code with its MetaData. Both are set once in the constructor and read back
 * through getters without null checks.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import jp.co.milarix.backup.api.jscloud.MetaData;

/**
 * サービスメタ情報
 */
public class ServiceMetaEntry {
	
	/** サービスコード */
	private final int code;
	
	/** サービスメタ情報 */
	private final MetaData metaData;

	public ServiceMetaEntry(int code, MetaData metaData) {
		this.code = code;
		this.metaData = metaData;
	}

	public int getCode() {
		return code;
	}

	public MetaData getMetaData() {
		return metaData;
	}
}
