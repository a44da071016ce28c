/*
 * Unchecked exception with only a default constructor, carrying no message.
 */
package jp.co.milarix.backup.util;

@SuppressWarnings("serial")
public class PreferenceCommitFailedException extends RuntimeException {

}
