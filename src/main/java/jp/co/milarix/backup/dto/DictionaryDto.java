/*
 * Plain holder for a dictionary word, its reading, frequency and type.
 */
package jp.co.milarix.backup.dto;

public class DictionaryDto {

	public long id;

	public String word;

	public String reading;

	public int frequency;

	public long createdAt;

	public int type;

}
