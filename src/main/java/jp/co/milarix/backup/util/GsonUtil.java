/*
 * Gives each thread its own lazily created Gson and offers parsing shortcuts that use it.
 */
package jp.co.milarix.backup.util;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class GsonUtil {
	public static Gson getGson() {
		return gsonHolder.get();
	}
	public static <T> T fromJson(String json, Class<T> clazz) {
		return getGson().fromJson(json, clazz);
	}
	public static <T> T fromJson(String json, Type type) {
		return getGson().fromJson(json, type);
	}

	/**
	 * Each thread gets its own instance on its first get, so no Gson is shared between threads.
	 */
	private static final ThreadLocal<Gson> gsonHolder = new ThreadLocal<Gson>() {
		@Override
		protected Gson initialValue() {
			return createGson();
		}
		protected Gson createGson() {
			return new Gson();
		}
	};
}
