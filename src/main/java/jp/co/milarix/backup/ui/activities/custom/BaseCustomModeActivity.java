/*
 * Gives custom-mode screens their theme, except dialog activities; subclasses cannot override
 * this.
 */
package jp.co.milarix.backup.ui.activities.custom;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseActivity;

public abstract class BaseCustomModeActivity extends BaseActivity {
	
	@Override
	protected final void applyTheme() {
		if (!isDialogActivity()) {
			setTheme(R.style.JSBackupCustomModeTheme);
		}
	}

}
