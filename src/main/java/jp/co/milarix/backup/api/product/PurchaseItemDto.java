/*
 * Plain public-field holder for one detail line of a purchase; every field is a boxed or reference
 * type, so absent values stay null rather than zero.
 */
package jp.co.milarix.backup.api.product;

public class PurchaseItemDto {

	/**
	 * 個別情報ID。
	 */
	public java.lang.Long itemId;
	
	/**
	 * 親のID。
	 */
	public java.lang.Long purchaseId;
	
	/**
	 * コード。
	 */
	public java.lang.String code;

	/**
	 * 金額。
	 */
	public java.lang.Long amount;
	
	/**
	 * ラベル。
	 */
	public java.lang.String label;
	
	/**
	 * 注釈。
	 */
	public java.lang.String note;
}
