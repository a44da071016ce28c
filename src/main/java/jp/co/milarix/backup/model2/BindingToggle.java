/*
 * Observable single checked flag, false at start; setChecked notifies on every call, even when the
 * value is unchanged.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

public class BindingToggle extends BaseObservable {
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		notifyPropertyChanged(21);
	}
}
