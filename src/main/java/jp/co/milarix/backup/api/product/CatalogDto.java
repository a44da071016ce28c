/*
 * Plain data holder for one catalog with public mutable fields; the purchases and catalogItems
 * lists are plain references, and every field, including the boxed numbers, stays null until
 * assigned.
 */
package jp.co.milarix.backup.api.product;

import java.util.List;

public class CatalogDto {

	/**
	 * カタログ名。
	 */
	public String name;

	/**
	 * カタログの順番。
	 */
	public Long sequence;

	/**
	 * カタログ総数。
	 */
	public Long total;

	/**
	 * カタログ種類。
	 */
	public String type;

	/**
	 * カタログのサマリー。
	 */
	public String summary;
	
	/**
	 * 購入商品項目。
	 */
	public List<PurchaseDto> purchases;
	
	/**
	 * カタログ項目。
	 */
	public List<BackupChunk> catalogItems;
}
