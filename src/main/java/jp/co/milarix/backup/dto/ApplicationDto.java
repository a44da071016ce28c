/*
 * Plain holder for an installed application's package, version, paths, checksum, flags and
 * signature data.
 */
package jp.co.milarix.backup.dto;

public class ApplicationDto {

	public long id;

	public String packageName;

	public long versionCode;

	public Long appId;

	public String versionName;

	public String sourceDir;

	public String dataDir;

	public String checksum;

	public int flags;

	public String label;

	public String signature;

	public long installTime;

}
