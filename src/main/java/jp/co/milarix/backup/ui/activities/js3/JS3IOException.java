/*
 * Checked exception built only around an IOException cause, as clearTempChargeAccount and
 * deleteRemoteFile use it.
 */
package jp.co.milarix.backup.ui.activities.js3;

import java.io.IOException;

/**
 * JS3と通信時に{@link IOException}が発行された場合に通知する。
 */
public class JS3IOException extends Exception {
    
    public JS3IOException(IOException cause) {
        super(cause);
    }
    
}
