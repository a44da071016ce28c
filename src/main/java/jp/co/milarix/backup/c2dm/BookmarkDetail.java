/*
 * Holds one bookmark's title and URL, filled by Gson from pushed JSON.
 */
package jp.co.milarix.backup.c2dm;

public class BookmarkDetail {
	public String title;
	public String url;
}
