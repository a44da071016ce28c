/*
 * Plain public-field holder for a titled text with a link; all three strings default to null.
 */
package jp.co.milarix.backup.api.product;

public class ServiceDto {

	/**
	 * タイトル。
	 */
	public String title;
	
	/**
	 * URL。
	 */
	public String url;
	
	/**
	 * 本文。
	 */
	public String body;
}
