/*
 * Wraps Gson so the rest of the code serializes and parses JSON through static calls, each using a
 * Gson instance private to the calling thread. The Reader, JsonReader and JsonWriter variants
 * catch Gson's JsonParseException and pass it to handleWrappedException. That method rethrows an
 * underlying IOException unwrapped, so stream failures reach callers as IOException while genuine
 * parse errors stay JsonParseException.
 */
package jp.co.milarix.backup.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * JSONUtil
 *
 */
public class JsonUtil {
	/**
	 * initialValue runs the first time a thread calls get(), so each thread lazily builds its own
	 * default Gson and keeps it for the thread's lifetime.
	 */
	private static final ThreadLocal<Gson> sGson = new ThreadLocal<Gson>() {
		@Override
		protected Gson initialValue() {
			return new Gson();
		}
	};
	
	private JsonUtil() {
	}
	
	
	public static Gson gson() {
		return sGson.get();
	}
	
	public static <T> T fromJson(final String json, final Class<T> classOfT)
	{
		return gson().fromJson(json, classOfT);
	}
	
	public static <T> T fromJson(final String json, final Type typeOfT)
	{
		return gson().fromJson(json, typeOfT);
	}
	
	public static <T> T fromJson(final JsonElement json, final Class<T> classOfT)
	{
		return gson().fromJson(json, classOfT);
	}
	
	public static <T> T fromJson(final JsonReader reader, final Type typeOfT) throws IOException, JsonParseException
	{
		try {
			return gson().fromJson(reader, typeOfT);
		} catch (JsonParseException e) {
			handleWrappedException(e);
			// Not reached, since handleWrappedException always throws, but the compiler cannot see
			// that from its void signature, so this throw is needed to end the catch block.
			throw e;
		}
	}
	
	public static <T> T fromJson(final Reader reader, final Class<T> classOfT) throws IOException, JsonParseException
	{
		try {
			return gson().fromJson(reader, classOfT);
		} catch (JsonParseException e) {
			handleWrappedException(e);
			throw e;
		}
	}
	
	public static <T> T fromJson(final Reader reader, final Type typeOfT) throws IOException, JsonParseException
	{
		try {
			return gson().fromJson(reader, typeOfT);
		} catch (JsonParseException e) {
			handleWrappedException(e);
			throw e;
		}
	}
	
	public static String toJson(final Object src)
	{
		return gson().toJson(src);
	}
	
	public static String toJson(final Object src, final Type typeOfSrc)
	{
		return gson().toJson(src, typeOfSrc);
	}
	
	public static void toJson(final Object src, final Type typeOfSrc, final JsonWriter writer) throws IOException
	{
		try {
			gson().toJson(src, typeOfSrc, writer);
		} catch (JsonParseException e) {
			handleWrappedException(e);
			throw e;
		}
	}


	/**
	 * Always throws: the IOException cause when there is one, otherwise the exception itself. For
	 * example, a JsonIOException whose cause is an IOException from the reader surfaces as that
	 * IOException.
	 */
	public static void handleWrappedException(JsonParseException e) throws IOException {
		if (e.getCause() instanceof IOException) {
			throw (IOException) e.getCause();
		}
		throw e;
	}
}
