/*
 * Holds an acquisition flag and latitude/longitude strings for JSON output.
 */
package jp.co.milarix.backup.api.jscloud;

public class GpsInfo {
	public Integer acquisitionYN;
	public String lat;
	public String lon;
}
