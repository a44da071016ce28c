/*
 * Plain public-field holder for a price entry; the boxed Integer level stays null when it is not
 * set.
 */
package jp.co.milarix.backup.api.product;

public class PriceDto {

	/**
	 * コード。
	 */
	public String code;

	/**
	 * 表示名。
	 */
	public String label;
	
	/**
	 * level.
	 */
	public Integer level;
}
