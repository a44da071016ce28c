/*
 * Plain holder for a Wi-Fi entry's security, priority, identifiers and added time.
 */
package jp.co.milarix.backup.dto;

public class WifiDto {

	public long id;

	public int security;

	public int priority;

	public String ssid;

	public String bssid;

	public long addedAt;

}
