/*
 * Runs a thumbnail creation job behind a dialog-style screen and closes with RESULT_OK when the
 * job succeeds. onCreate starts CreateThumbnailTask with the request flag and count from the
 * Intent. onDestroy cancels the task, and its loop checks for that between files. A failed run
 * shows dialog 151 or 152, whose OK press finishes through onPositiveButtonClick; the close button
 * finishes at any time.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.cloudmanagement.response.CheckThumbnailsResponse;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.util.MultiCloudUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;

/**
 * サムネイル作成画面
 */
public class CsBackupDataCreateThumbnailDialogActivity extends
		CustomBaseActivity implements DialogResultListener {

	/**
	 * Intent key of the flag that decides whether thumbnails are made at all; false or absent
	 * makes the task succeed at once.
	 */
	public static String requestCreateThumbnailExtra = "EXTRA_REQUEST_CREATE_THUMBNAIL";

	CreateThumbnailTask thumbnailTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cs_backup_data_create_thumbnail_dialog);

		setupCloseButton();

		// The count extra defaults to 0, which the task treats as no limit.
		thumbnailTask = new CreateThumbnailTask(this,getIntent()
						.getBooleanExtra(requestCreateThumbnailExtra, false),
				getIntent().getIntExtra(
						"EXTRA_COUNT_OF_THUMBNAIL_CREATIION",
						0));
		thumbnailTask.execute();
	}

	@Override
	protected void onDestroy() {

		if (thumbnailTask != null) {
			// Cancelling makes isCancelled true, so the loop stops before the next file; AsyncTask
			// then skips onPostExecute, so no result or dialog follows.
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
		// Both error ids finish without setResult, so the caller does not get RESULT_OK; other ids
		// are ignored.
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

	/** Closes the dialog; the thumbnails not yet made stay to be made. */
	static final class ThumbnailCloseClickListener implements View.OnClickListener {
		private final CsBackupDataCreateThumbnailDialogActivity activity;

		ThumbnailCloseClickListener(CsBackupDataCreateThumbnailDialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * Makes the thumbnails the server lists as missing (at most the count asked for, when one is
	 * given): each photo or video comes from its cloud, its thumbnail (a JPEG) goes to the server.
	 * Without a request it makes none. Its result is 0 when done, else the error dialog's id.
	 */
	static final class CreateThumbnailTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Edge in pixels of picture thumbnails, and the lower bound the sampling loop keeps both
		 * sides at.
		 */
		private static final int THUMBNAIL_SIZE = 96;

		private final CsBackupDataCreateThumbnailDialogActivity activity;
		private final boolean request;
		private final int count;

		CreateThumbnailTask(CsBackupDataCreateThumbnailDialogActivity activity, boolean request, int count) {
			this.activity = activity;
			this.request = request;
			this.count = count;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!request) {
				return 0;
			}
			JsCloudClient client = new JsCloudClient(activity.mContext);
			// One cache file is reused for every download and deleted in finally, whether the run
			// ends normally, with an error code or with an exception.
			File work = new File(activity.getCacheDir(), "thumbnail_source");
			try {
				CheckThumbnailsResponse missing = client.checkThumbnails();
				// Any status other than 200 from the missing-thumbnail check ends the run with 151
				// before any download.
				if (missing.getStatusCode() != 200) {
					return 151;
				}
				List<MetaFile> metaFiles = missing.getMetaFileList();
				// Stops at the end of the list, at the count limit when count is above 0 (e.g.
				// count 3 handles indexes 0 to 2), or on cancellation.
				for (int i = 0; i < metaFiles.size() && (count <= 0 || i < count) && !isCancelled(); i++) {
					MetaFile metaFile = metaFiles.get(i);
					CloudApi cloudApi = MultiCloudUtil2.createCloudApi(activity.mContext, metaFile.exServiceId);
					// The first file whose service gives no CloudApi ends the whole run with 151;
					// thumbnails already uploaded stay.
					if (cloudApi == null) {
						return 151;
					}
					cloudApi.downloadAndReAuth(MultiCloudUtil.getCloudFile(
							MultiCloudUtil.getServiceType(metaFile.exServiceId), metaFile), work, null);
					// fileType 32 marks a video; the null check avoids unboxing a missing
					// fileType, and such files are treated as pictures.
					Bitmap thumbnail = thumbnail(work, metaFile.fileType != null && metaFile.fileType == 32);
					if (thumbnail == null) {
						return 151;
					}
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// The JPEG is encoded at quality 80 and sent as a Base64 string without line
					// breaks.
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
					int status = client.createThumbnail(metaFile.id,
							Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).getStatusCode();
					// 403 is reported as the limit error 152, and any other non-200 status as 151.
					if (status == 403) {
						return 152;
					} else if (status != 200) {
						return 151;
					}
				}
				return 0;
			} catch (Exception e) {
				// Any exception, from the network, the download or decoding, is logged and
				// reported as 151.
				Log.w("CsBuDataCreateThumbnail", "CreateThumbnailTask", e);
				return 151;
			} finally {
				work.delete();
			}
		}

		private static Bitmap thumbnail(File file, boolean video) {
			if (video) {
				// The MINI_KIND video frame is returned as it is, without the 96-pixel crop used
				// for pictures.
				return ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so outWidth and outHeight are known
			// without decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size while both halved sides stay at least 96; e.g. 1000x800
			// gives 500x400 at 2, 250x200 at 4 and 125x100 at 8, while 16 would give 62, so it
			// stops at 8.
			while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
					&& options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
				options.inSampleSize *= 2;
			}
			Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// extractThumbnail center-crops and scales to 96x96; a file that fails to decode gives
			// null, which the caller turns into 151.
			return image == null ? null : ThumbnailUtils.extractThumbnail(image, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 means every handled file was uploaded, or no request was made.
			if (result == 0) {
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				// The error code is itself the dialog id, 151 or 152.
				activity.showMessageDialog(result);
			}
		}
	}
}
