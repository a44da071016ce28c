/*
 * Checked exception with no fields; the backup handlers answer it with SERVER_BUSY.
 */
package jp.co.milarix.backup.pc;

public class SimultaneousRequestException extends Exception {
    private static final long serialVersionUID = 4105310976976650949L;
}
