/*
 * Dialog that asks whether to import images compressed or at original size. It returns the choice
 * to the caller as a result code, 2 for compressed and 3 for original, then closes.
 */
package jp.co.milarix.backup.ui.activities.easy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;

public class ConfirmImportImageDialogActivity extends BaseDialogActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.easy_confirm_import_image);
		setupButtons();
	}
	
	/**
	 * Neither choice attaches an intent, so the caller can read only the result code. Leaving by
	 * Back gives the default RESULT_CANCELED.
	 */
	private void setupButtons() {
		Button compressedImageButton = (Button) findViewById(R.id.btn_import_compressed_image);
		Button originalImageButton = (Button) findViewById(R.id.btn_import_original_image);
		
		compressedImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});
		originalImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(3);
				finish();
			}
		});
	}
	
	@Override
    protected boolean shouldHideContent() {
        return true;
    }
}
