package jp.co.milarix.backup.dto;

/**
 * Adds the app's identity to the outcome of restoring one user app's data.
 */
public class UserAppResultDto extends ResultDto {
	public String packageName;
	public String displayName;
}
