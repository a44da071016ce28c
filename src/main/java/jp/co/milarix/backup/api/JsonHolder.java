package jp.co.milarix.backup.api;

import com.google.gson.f;
import com.google.gson.g;

/**
 * {@link f}インスタンスを保持するクラス。
 */
public class JsonHolder {
    /**
     * {@link f}のインスタンス。
     */
    public static final f gson = new g()
            .b().c().d();
}
