/*
 * Base activity that sets the custom mode theme only for subclasses that are not dialog
 * activities.
 */
package jp.co.milarix.backup;

/**
 * カスタムモードアクティビティベースクラス
 */
public abstract class BaseCustomModeActivity extends BaseActivity {

	@Override
	protected final void applyTheme() {
		if (!isDialogActivity()) {
			setTheme(R.style.JSBackupCustomModeTheme);
		}
	}
	
}
