package jp.co.milarix.backup.process.internal;

import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * アプリ内データを内部DBなどから抽出するためのベースインターフェースです。
 *
 */
public interface InternalExtractorBase extends Extractor {
}
