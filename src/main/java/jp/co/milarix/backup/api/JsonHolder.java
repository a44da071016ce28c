package jp.co.milarix.backup.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * {@link Gson}インスタンスを保持するクラス。
 */
public class JsonHolder {
    /**
     * {@link Gson}のインスタンス。
     */
    public static final Gson gson = new GsonBuilder()
            .serializeNulls().disableHtmlEscaping().create();
}
