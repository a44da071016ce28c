/*
 * Observable sync state with a syncing flag, a progress value and a maximum count, each setter
 * notifying its own id. Nothing here clamps progress to maxCount or rejects negative values.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

public class BindingStatus extends BaseObservable {
	private boolean syncing;
	private int progress;
	private int maxCount;

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
		notifyPropertyChanged(36);
	}

	public boolean isSyncing() {
		return syncing;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		notifyPropertyChanged(13);
	}

	public int getProgress() {
		return progress;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		notifyPropertyChanged(54);
	}

	public int getMaxCount() {
		return maxCount;
	}
}
