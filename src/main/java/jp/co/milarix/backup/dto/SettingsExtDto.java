package jp.co.milarix.backup.dto;

/**
 * Setting record that adds a label and summary to every SettingsDto field.
 */
public class SettingsExtDto extends SettingsDto {

	public String label;

	public String summary;

}
