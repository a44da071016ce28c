/*
 * Plain mutable holder for account fields, with no logic or validation.
 */
package jp.co.milarix.backup.dto;

public class AccountDto {

	public long id;

	public String name;

	public String email;

	public String type;

}
