package jp.co.milarix.backup.process.extractor;

import android.content.Context;

/**
 * データ件数をカウントするExtractor用の共通インターフェースです。
 *
 */
public interface CountableExtractor extends Extractor {

    /**
     * 対象のレコード数を取得します。
     *
     * @param c コンテキスト
     * @return 件数
     */
    int count(Context c);

}
