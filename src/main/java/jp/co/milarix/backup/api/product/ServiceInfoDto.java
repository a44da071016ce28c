/*
 * Plain public-field holder for a service id and its expiry, both null until assigned.
 */
package jp.co.milarix.backup.api.product;

public class ServiceInfoDto {

	/**
	 * サービスID。
	 */
	public java.lang.String serviceId;
	
	/**
	 * 有効期限。
	 */
	public java.lang.Long expiry;
}
