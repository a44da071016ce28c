/*
 * A dialog-styled screen that asks whether to reserve making thumbnails of the backup data.
 * Declining just closes it. Reserving opens CsBackupDataCreateThumbnailDialogActivity with the
 * request flag set and the thumbnail count copied from this screen's own intent, then closes this
 * screen so only the new dialog remains.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

public class CsCreateBackupDataThumbnailConfirmDialogActivity extends CustomBaseActivity {
	
	/**
	 * 画面生成時の処理を行います。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_create_backup_data_thumbnail_confirm_dialog);
		setupButtons();
	}

	// 各ボタンの押下時のリスナーを設定します。
	private void setupButtons() {
		Button btnNotReserve = (Button) findViewById(R.id.btn_do_not_reserve);
		btnNotReserve.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining only closes the screen; nothing is reserved.
				finish();
			}
		});
		
		Button btnReserve = (Button) findViewById(R.id.btn_reserve);
		btnReserve.setOnClickListener(new ReserveClickListener(this));
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}
	/** Reserves the making of the thumbnails: the dialog that makes them, for the same count. */
	static final class ReserveClickListener implements OnClickListener {
		private final CsCreateBackupDataThumbnailConfirmDialogActivity activity;

		ReserveClickListener(CsCreateBackupDataThumbnailConfirmDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity.mContext, CsBackupDataCreateThumbnailDialogActivity.class);
			intent.putExtra(CsBackupDataCreateThumbnailDialogActivity.requestCreateThumbnailExtra, true);
			// The same key is read from this intent and written to the next one, so the count
			// passes on unchanged; a missing count becomes 0.
			intent.putExtra("EXTRA_COUNT_OF_THUMBNAIL_CREATIION",
					activity.getIntent().getIntExtra("EXTRA_COUNT_OF_THUMBNAIL_CREATIION", 0));
			activity.startActivity(intent);
			// Finishing here keeps Back from returning to this question.
			activity.finish();
		}
	}
}
