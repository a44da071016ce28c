package jp.co.milarix.backup.process.indexserver;

/**
 * インデックス用ログデータextractor。
 */
public interface IndexLogExtractor extends IndexingExtractor {
	/**
	 * テンポラリテーブルに書き出す場合は<code>true</code>を渡す。
	 * @param temporary テンポラリに書き出す場合は<code>true</code>
	 */
	void setTemporary(boolean temporary);
}
