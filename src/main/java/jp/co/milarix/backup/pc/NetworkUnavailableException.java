/*
 * Checked exception that adds nothing beyond a fixed serialization id.
 */
package jp.co.milarix.backup.pc;

public class NetworkUnavailableException extends Exception {
    private static final long serialVersionUID = 5163550103757563984L;
}
