package jp.co.milarix.backup.util;

import android.widget.CompoundButton;

/** Boxes that act as one choice: checking one unchecks the others, and the checked one stays checked. */
public class ExclusiveCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final CompoundButton[] group;

	public ExclusiveCheckedChangeListener(CompoundButton[] group) {
		this.group = group;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			for (CompoundButton other : group) {
				if (other.isChecked()) {
					return;
				}
			}
			buttonView.setChecked(true);
			return;
		}
		for (CompoundButton other : group) {
			if (other != buttonView) {
				other.setChecked(false);
			}
		}
	}
}
