package jp.co.milarix.backup.util;

/**
 * The name the screens throw when a preference commit fails; it is {@link PreferenceCommitFailedException}.
 */
@SuppressWarnings("serial")
public class PreferenceCommitException extends PreferenceCommitFailedException {

}
