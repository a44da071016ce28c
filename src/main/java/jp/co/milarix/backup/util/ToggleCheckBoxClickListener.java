package jp.co.milarix.backup.util;

import android.view.View;
import android.widget.CompoundButton;

/** A row whose click checks (or unchecks) its box. */
public class ToggleCheckBoxClickListener implements View.OnClickListener {

	private final CompoundButton box;

	public ToggleCheckBoxClickListener(CompoundButton box) {
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		box.setChecked(!box.isChecked());
	}
}
