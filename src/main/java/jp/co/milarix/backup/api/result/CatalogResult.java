/*
 * Immutable pairing of a page index with one BackupChunk from the catalog lookup; the chunk is
 * stored and returned without copying, so the caller and this object hold the same reference.
 */
package jp.co.milarix.backup.api.result;

import jp.co.milarix.backup.api.product.BackupChunk;

/**
 * カタログ参照APIのレスポンスの結果クラスです。
 *
 */
public class CatalogResult {

	/**
	 * ページ。
	 */
	private final int index;
	
	/**
	 * カタログリスト。
	 */
	private final BackupChunk catalog;
	
	public CatalogResult(int index, BackupChunk catalog) {
		super();
		this.index = index;
		this.catalog = catalog;
	}

	/**
	 * ページを返却します。
	 * @return ページ
	 */
    public int getIndex() {
		return index;
	}

	/**
	 * カタログリストを返却します。
	 * @return カタログリスト
	 */
	public BackupChunk getCatalog() {
		return catalog;
	}
}
