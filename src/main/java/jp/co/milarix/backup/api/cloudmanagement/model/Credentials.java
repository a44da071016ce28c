/*
 * Parses one JSON object with string keys and string values into ExternalService entries indexed
 * by service ID. Each key-value pair goes through ExternalService.parse, so a single malformed
 * entry aborts the whole parse with IllegalArgumentException.
 */
package jp.co.milarix.backup.api.cloudmanagement.model;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.api.GsonHolder;

/**
 * サービス認証情報（一括）
 */
public class Credentials {
	
	private final Map<Long, ExternalService> credentials = new HashMap<Long, ExternalService>();

	private Credentials() {}
	
	private void add(ExternalService externalService) {
		// A later entry with the same service ID replaces the earlier one.
		credentials.put(externalService.getServiceId(), externalService);
	}
	
	public ExternalService getExternalServiceById(long serviceId) {
		// Returns null for an ID that no parsed entry carried.
		return credentials.get(serviceId);
	}
	
	/**
	 * Returns the map's live key view rather than a copy, so it tracks the map.
	 */
	public Set<Long> serviceIdSet() {
		return credentials.keySet();
	}
	
	public static Credentials parse(String string) {
		Type type = new TypeToken<Map<String, String>>(){}.getType();
		Map<String, String> credentialMapMap;
		try {
			credentialMapMap = GsonHolder.GSON.fromJson(string, type);
		} catch (JsonParseException e) {
			throw new IllegalArgumentException(e);
		}
		Credentials credentials = new Credentials();
		for (Map.Entry<String, String> entry : credentialMapMap.entrySet()) {
			credentials.add(ExternalService.parse(entry));
		}
		return credentials;
	}
}
