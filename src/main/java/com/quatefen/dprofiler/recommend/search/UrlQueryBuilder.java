package com.quatefen.dprofiler.recommend.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URLのクエリ文字列の組み立て.
 */
final class UrlQueryBuilder {

    private UrlQueryBuilder() {
    }

    /**
     * パラメータを "?k1=v1&amp;k2=v2" の形にします。値が null のパラメータは除き、パラメータが無いときは空文字列です。
     */
    static String buildQuery(Iterable<? extends Map.Entry<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                sb.append(sb.length() == 0 ? '?' : '&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
