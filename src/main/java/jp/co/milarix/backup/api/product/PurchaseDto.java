/*
 * Plain public-field holder for one purchase record and its list of per-item details; every field
 * is a boxed or reference type, so an absent value stays null rather than zero, and the fully
 * qualified java.lang types behave the same as the short names.
 */
package jp.co.milarix.backup.api.product;

import java.util.List;

public class PurchaseDto {

	/**
	 * レコードID。
	 */
	public java.lang.Long recordId;
	
	/**
	 * 名称。
	 */
	public java.lang.String name;
	
	/**
	 * 説明文。
	 */
	public java.lang.String description;
	
	/**
	 * 開始時間(epoch)。
	 */
	public java.lang.Long startTime;
	
	/**
	 * 終了時間(epoch)。
	 */
	public java.lang.Long endTime;
	
	/**
	 * 数量。
	 */
	public java.lang.Long quantity;
	
	/**
	 * 金額。
	 */
	public java.lang.Long amount;
	
	/**
	 * 個別情報の項目。
	 */
	public List<PurchaseItemDto> items;
}
