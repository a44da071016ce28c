/*
 * Callback reporting success, or an error or warning, each carrying an exception.
 */
package net.talterel.sdk.listener;

public interface TaskListener {

	public void onSuccess();

	public void onError(Exception error);

	public void onWarning(Exception warningError);
}
