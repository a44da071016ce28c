/*
 * Checked exception with no message or cause; its meaning is carried by its type alone.
 */
package jp.co.milarix.backup.logic;

public class InvalidEasyBackupException extends Exception {
}
