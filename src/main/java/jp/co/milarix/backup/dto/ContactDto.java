/*
 * Plain holder for a contact's identity, account link, names and contact details; accountId may be
 * null.
 */
package jp.co.milarix.backup.dto;

public class ContactDto {

	public long id;

	public long version;

	public Long accountId;

	public String displayName;

	public String nickname;

	public long photoId;

	public int starred;

	public String phone;

	public String email;

	public String address;

	public String note;

}
