/*
 * Wraps a flat string-to-string map parsed from JSON and reads the access token out of it. parse
 * turns Gson parse failures into IllegalArgumentException. getAccessToken returns null when the
 * map has no "accessToken" key.
 */
package jp.co.milarix.backup.api.cloudmanagement.model;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import jp.co.milarix.backup.api.GsonHolder;

/**
 * サービス認証情報（単数）
 */
public class Credential {
	
	private final Map<String, String> credentialMap;

	private Credential(Map<String, String> credentialMap) {
		this.credentialMap = credentialMap;
	}
	
	public String getAccessToken() {
		return credentialMap.get("accessToken");
	}
	
	public static Credential parse(String string) {
		// The anonymous TypeToken subclass keeps the generic Map<String, String> type, so Gson
		// builds a map of strings.
		Type type = new TypeToken<Map<String, String>>(){}.getType();
		Map<String, String> map;
		try {
			map = GsonHolder.GSON.fromJson(string, type);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException(e);
		}
		return new Credential(map);
	}
}
