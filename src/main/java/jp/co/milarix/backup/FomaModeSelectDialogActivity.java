/*
 * Shows a dialog-style screen where the user picks one of two import modes, and the screen ends
 * with result code 31 or 32. When the launching intent already carries one of those values as its
 * "requestCode" extra, that value is returned at once and no buttons are wired. Otherwise the help
 * button and the two mode buttons are hooked up, and the back key is swallowed so that back does
 * not close the screen.
 */
package jp.co.milarix.backup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import jp.co.milarix.backup.ui.activities.custom.BaseCustomModeActivity;

public class FomaModeSelectDialogActivity extends BaseCustomModeActivity
{

	/**
	 * デバッグ用タグ ： FomaModeSelectDialogActivity
	 */
	private static final String TAG = FomaModeSelectDialogActivity.class.getSimpleName();

	/* (非 Javadoc)
	 * @see jp.co.milarix.backup.BaseCustomModeActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.foma_mode_select_dialog);
		
		// A missing extra reads as 0, which matches neither shortcut, so the screen falls through
		// to showing its buttons.
		int requestCode = getIntent().getIntExtra("requestCode", 0);
		if (31 == requestCode) {
			// foma データを一括取込
			setResult(31);
			finish();
			
		} else if (32 == requestCode) {
			// foma データを個別取込
			setResult(32);
			finish();
			
		} else {
			
			// ヘルプ
			ImageButton btnHelp = (ImageButton)findViewById(R.id.btn_help);
			// Help is opened through the base class with the fixed argument 12.
			btnHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showHelp(12);
				}
			});
			
			// foma データを一括取込
			Button btnFomaImportAll = (Button)findViewById(R.id.btn_foma_import_all);
			btnFomaImportAll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The result code equals the request code of the matching shortcut in
					// onCreate, so a caller gets the same answer whether or not the choice was
					// preselected.
					setResult(31);
					finish();
				}
			});
			
			// foma データを個別取込
			Button btnFomaImportIndividually = (Button)findViewById(R.id.btn_foma_import_individually);
			btnFomaImportIndividually.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setResult(32);
					finish();
				}
			});
		}
	}	// onCreate End
	
	@Override
    protected boolean isDialogActivity() {
    	return true;
    }

	/**
	 * Id 8 builds an alert that cannot be cancelled, with a single OK button whose listener does
	 * nothing. Every other id is handed to the base class so that its shared dialogs keep working.
	 */
	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args)
	{
		Builder builder = null;
		OnDialogButtonClickListener okListener = new OnDialogButtonClickListener()
		{
			@Override
			public void onClick()
			{
			}
		};
		
		switch (id) {
		case 8:
			builder = new Builder();
			builder.setCancelable(false);
			builder.setTitleResId(R.string.title_authorize_failed);
			builder.setMessageResId(R.string.message_authorize_failed);
			builder.setIncoresId(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.button_ok, okListener);
			break;
			
		default:
			builder = super.onCreateMessageDialog(id, args);
			break;
		}
		return builder;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the down event of the back key is consumed, so the key does not close this screen.
		// The matching up event and all other keys go on to the default handling.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	

}	// java End
