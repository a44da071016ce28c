package jp.co.milarix.backup.dto;

/**
 * Plain holder for a message's type, address and body text.
 */
public class SmsDto {

	public long id;

	public int type;

	public String address;

	public String body;

}
