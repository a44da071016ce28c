/*
 * Callback that receives each progress update as a single long value.
 */
package jp.co.milarix.backup.ui.activities.js3;

public interface OnJs3ProgressUpdateListener {

    void onProgressUpdate(long progress);

}
