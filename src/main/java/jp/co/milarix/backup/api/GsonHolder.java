/*
 * One shared Gson that writes null fields and leaves HTML characters unescaped.
 */
package jp.co.milarix.backup.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
	
	public static final Gson GSON = new GsonBuilder()
			.serializeNulls()
			.disableHtmlEscaping()
			.create();
	
}
