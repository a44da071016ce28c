package jp.co.milarix.backup;

/**
 * An app in the backup's application list (t_backup_application_list): its name and package.
 */
public class BackupApplicationInfo {
	public String applicationName;
	public String packageName;
}
