package jp.co.milarix.backup.ui.activities.custom.data;

import android.os.Bundle;
import android.widget.Button;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;

/**
 * サムネイル作成画面
 */
public class CsBackupDataCreateThumbnailDialogActivity extends
		CustomBaseActivity implements DialogResultListener {

	/**
	 * This key must match the one the caller uses. It is a public static field that is not final
	 * and is read once in onCreate.
	 */
	public static String requestCreateThumbnailExtra = "EXTRA_REQUEST_CREATE_THUMBNAIL";

	CreateThumbnailTask thumbnailTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_data_create_thumbnail_dialog);

		setupCloseButton();

		// Defaults to false and 0 when the extras are absent. The count key must be spelled
		// exactly as the sender spells it.
		thumbnailTask = new CreateThumbnailTask(this,getIntent()
						.getBooleanExtra(requestCreateThumbnailExtra, false),
				getIntent().getIntExtra(
						"EXTRA_COUNT_OF_THUMBNAIL_CREATIION",
						0));
		thumbnailTask.execute();
	}

	@Override
	protected void onDestroy() {

		// The task is cancelled with interruption when the activity is destroyed. The field is
		// then cleared so cancel runs only once.
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
			thumbnailTask = null;
		}

		super.onDestroy();
	}

	private void setupCloseButton() {
		Button button = (Button) findViewById(R.id.btn_close);
		button.setOnClickListener(new ThumbnailCloseClickListener(this));
	}

	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle args) {
		MessageDialog dialog;

		switch (id) {
		case 151:
			// エラーダイアログ
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_create_thumbnail);
			dialog.setResultButton(R.string.button_ok);
			break;
		case 152:
			// エラーダイアログ
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_thumbnail_creating_limit_over);
			dialog.setResultButton(R.string.button_ok);
			break;
		default:
			dialog = super.onCreateMessageDialog(id, args);
			break;
		}

		return dialog;
	}

	@Override
	public void onPositiveButtonClick(int id) {
		// Both error dialogs close the activity. Other ids are ignored.
		switch (id) {
		case 151:
			finish();
			break;
		case 152:
			finish();
			break;
		}
	}

	@Override
	public void onNegativeButtonClick(int id) {
	}

	@Override
	protected boolean isDialogActivity() {
		return true;
	}

}
