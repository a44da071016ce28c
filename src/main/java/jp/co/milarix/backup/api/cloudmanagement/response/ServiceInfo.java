/*
 * Holds a service code and, when built with the three-argument constructor, a name and a tag list.
 */
package jp.co.milarix.backup.api.cloudmanagement.response;

import java.util.List;

/**
 * サービス情報
 */
public class ServiceInfo {
	
	/** サービスコード */
	private final int code;

	/** サービス名称 */
	private final String name;

	/** サービスタグ */
	private final List<String> tags;	
	
	public ServiceInfo(int code) {
		this.code = code;
		this.name = null;
		this.tags = null;
	}
	
	public ServiceInfo(int code, String name, List<String> tags) {
		this.code = code;
		this.name = name;
		this.tags = tags;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		// Throws IllegalStateException when name is null, either after the code-only constructor
		// or when null was passed in.
		if(name == null)throw new IllegalStateException();
		return name;
	}

	public List<String> getTags() {
		// Applies the same guard to the tag list.
		if(tags == null)throw new IllegalStateException();
		return tags;
	}
}
