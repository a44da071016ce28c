/*
 * Shows the outcome of one finished backup, looked up by the uid extra in the internal database's
 * history tables. onCreate reads the launch extras, then showResult calls applyHistory, which
 * loads the history record, stores its storageType and sets the message and buttons for failure
 * codes 1 to 3. Only on success does showHistoryDetails add a table row per data kind and set the
 * success image and labels. The storageType left in the field then decides whether Google Drive
 * account names are loaded for sharing. A one-shot layout listener records the detail panel's
 * height so toggleDetails can animate it open and shut, and close, the back key, retry and each
 * dialog's OK button all cancel the notification before leaving.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.dao.HistoryDao;
import jp.co.milarix.backup.dao.HistoryDetailDao;
import jp.co.milarix.backup.databinding.BackupResultBinding;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.DimenUtil;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.ResourceLabelProvider;
import jp.co.milarix.backup.util.ShareHelper;
import jp.co.milarix.backup.util.SmsDefaultUtil;
import jp.co.milarix.common.ContextUtils;

public class BackupResultActivity extends BaseDialogActivity2 implements BaseDialogActivity2.DialogResultListener {
	private static final String TAG = "BackupResultActivity";

	private InternalBackupDatabase databaseHelper;

	private BackupResultBinding binding;
	/**
	 * Whether the detail panel is open; it starts false to match the panel that the layout
	 * listener hides after the first layout.
	 */
	private boolean expanded = false;

	/**
	 * Full height of layoutDetail, read once in the global layout listener and scaled by expand;
	 * it is 0 until that first layout pass, so an expand before then stays near zero until its
	 * last frame switches to WRAP_CONTENT.
	 */
	private int contentHeight = 0;

	/* 開始された端末バックアップのID */
	private String uid;
	/**
	 * Bundle.getLong gives 0 when the extra is absent; the value is only handed back to
	 * BackupMenuActivity by retryBackup.
	 */
	private Long backupId;
	/**
	 * passwd, scheduledBackup and compressionConfirm are kept only so retryBackup can pass them on
	 * unchanged.
	 */
	private String passwd;
	private boolean scheduledBackup;
	/**
	 * When set, the back-to-top button stays hidden for failure code 1.
	 */
	private boolean autoUpload;
	/**
	 * Copied from the history record in applyHistory; it stays 0 if that lookup throws, and the
	 * checks against 14 then treat the backup as not stored on Google Drive.
	 */
	private int storageType;
	private boolean compressionConfirm;

	/* クラウドのアカウント名称リスト */
	private  List<String> accountNames;

	/**
	 * Turns data-group and system-app codes into row titles in showHistoryDetails.
	 */
	private ResourceLabelProvider formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.backup_result_activity);
		binding.setActivity(this);

		formatter = new ResourceLabelProvider(context);
		setupToolbar(R.string.title_backup,false);

		databaseHelper = BackupDbOpenHelper.getDatabase(false);

		// 渡された情報を取得
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("uid");
		backupId = bundle.getLong("backup_id");
		passwd = bundle.getString("passwd");
		scheduledBackup = bundle.getBoolean("extraScheduledBackup", false);
		autoUpload = bundle.getBoolean("extraAutoUpload", false);
		compressionConfirm = bundle.getBoolean("EXTRA_COMPRESSION_CONFIRM", false);
		boolean fromNotification = bundle.getBoolean("extra_from_notification", false);
		binding.setSuccess(fromNotification);

		// Without a uid there is no history to look up, so error dialog 4 is shown and all later
		// setup, including the height listener, is skipped; its OK button closes the screen.
		if (uid == null) {
			showMessage(4);
			return;
		}

		// 履歴情報表示
		try {
			// applyHistory throws RuntimeException when no history row matches uid; it surfaces
			// here as database error dialog 45, whose OK button finishes the activity.
			showResult();
		} catch (RuntimeException e) {
			showMessage(45);
		}

		// 既定のSMSアプリの解除を試みる
		if (Build.VERSION.SDK_INT >= 23) {
			SmsDefaultUtil.restoreSmsDefault(this);
		}

		// This check relies on showResult having already set storageType from the history record;
		// the share section shows only when at least one Google Drive account name was found.
		if (storageType == 14) {
			// Google Driveに保存されたとき、アカウント名リストを読み込み、ボタン表示を制御
			accountNames = loadAccountNames();
			if (accountNames.size() == 0) {
				binding.layoutGoogleDrive.setVisibility(View.GONE);
			}
			else {
				binding.layoutGoogleDrive.setVisibility(View.VISIBLE);
			}
		}
		else {
			binding.layoutGoogleDrive.setVisibility(View.GONE);
		}

		// The panel must be laid out visible once so its real height can be read; the listener
		// stores that height, hides the panel and removes itself so it runs only once, using the
		// older removal method below API 16.
		binding.layoutDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				contentHeight = binding.layoutDetail.getHeight();
				binding.layoutDetail.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= 16) {
					binding.layoutDetail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					binding.layoutDetail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

	}

	/**
	 * 履歴表示
	 */
	private void showResult() {
		// Failure messages are set inside applyHistory; on failure this method only picks the
		// image by destination, shows the same bottom text for both, and hides the success layout.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// 履歴情報表示
		if (!applyHistory(db, uid)) {
			if (storageType == 14) {
				binding.imgResult.setBackgroundResource(R.drawable.backup_result_failure_cloud_img);
				binding.txtBottomLabel.setText(R.string.message_backup_failed_file_exists);
			}
			else {
				binding.imgResult.setBackgroundResource(R.drawable.backup_result_failure_sd_img);
				binding.txtBottomLabel.setText(R.string.message_backup_failed_file_exists);
			}
			binding.layoutSuccess.setVisibility(View.GONE);
			return;
		}

		// Detail rows are added only after the failure return above, so a failed backup shows no
		// per-item table.
		showHistoryDetails(db, uid);

		if (storageType == 14) {
			binding.imgResult.setBackgroundResource(R.drawable.backup_result_success_cloud_img);
			binding.txtBackupResult.setText(R.string.label_backup_result_message);
			// When image compression is enabled, the cloud success text also reports the
			// compression.
			int bottomLabelResId = ImageCompressUtil.isCompressionEnabled(context)
					? R.string.message_backup_and_compression_result_completed
					: R.string.message_backup_completed;
			binding.txtBottomLabel.setText(bottomLabelResId);
		}
		else {
			binding.imgResult.setBackgroundResource(R.drawable.backup_result_success_sd_img);
			// Local backups name the backup data directory from BackupUtils inside the result
			// message.
			binding.txtBackupResult.setText(getString(R.string.message_sd_backup_result, BackupUtils.getJsbackupDataDir(1)));
			binding.txtBottomLabel.setText(R.string.message_backup_completed);
		}
		binding.layoutSuccess.setVisibility(View.VISIBLE);
	}

	/**
	 * 履歴情報表示
	 * @return 成功であればtrue
	 */
	private boolean applyHistory(SQLiteDatabase db, String uid) {
		// A missing row throws rather than returning false so onCreate can show dialog 45;
		// storageType is stored before any result check so showResult and onCreate see it on
		// failure as well as success.
		HistoryDto dto = HistoryDao.findHistoryByKey(db, uid);
		if (dto == null) {
			throw new RuntimeException("history info not found. [" + uid + "]");
		}
		// 保存先区分
		this.storageType = dto.storageType;

		// resultFlag 1, 2 and 3 are failures that show the stored message and return false, and
		// any other value counts as success; flag 2 also adds a tappable line for the data-saver
		// exemption screen, and flag 3 offers the close button.
		if (dto.resultFlag == 1) {
			binding.txtResultMessage.setVisibility(View.VISIBLE);
			binding.txtResultMessage.setText(dto.resultMessage);
			if (autoUpload) {
				binding.btnBackToTop.setVisibility(View.GONE);
			}
			else {
				binding.btnBackToTop.setVisibility(View.VISIBLE);
			}
			return false;
		} else if (dto.resultFlag == 2) {
			binding.txtResultMessage.setVisibility(View.VISIBLE);
			binding.txtResultMessage.setText(dto.resultMessage);
			binding.txtSettingDataSaver.setVisibility(View.VISIBLE);
			binding.txtSettingDataSaver.setMovementMethod(LinkMovementMethod.getInstance());
			// The span covers the whole label from 0 to its length, so a tap anywhere on the text
			// opens the background data restriction settings for this package; the
			// LinkMovementMethod set above is what passes taps to the span.
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 設定画面を開く
					Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:jp.co.milarix.backup"));
					startActivity(intent);
				}
			};
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			spannableStringBuilder.append(getString(R.string.label_setting_how_to_change_is_here));
			spannableStringBuilder.setSpan(clickableSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			binding.txtSettingDataSaver.setText(spannableStringBuilder);
			binding.btnBackToTop.setVisibility(View.GONE);
			return false;
		} else if (dto.resultFlag == 3) {
			binding.txtResultMessage.setVisibility(View.VISIBLE);
			binding.txtResultMessage.setText(dto.resultMessage);
			binding.btnClose.setVisibility(View.VISIBLE);
			binding.btnBackToTop.setVisibility(View.GONE);
			return false;
		} else {
			binding.btnBackToTop.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * テーブルに詳細行追加
	 */
	private void showHistoryDetails(SQLiteDatabase db, String uid) {
		// Adds one TableRow to tableResultDetail per detail record for uid, in the order the DAO
		// returns them; with no records the table stays empty.
		List<HistoryDetailDto> details = HistoryDetailDao.findHistoryDetails(db, uid);
		for (HistoryDetailDto history : details) {
			// Each view is built on a ContextThemeWrapper so it takes the backup theme's styles,
			// since views made in code get no style from XML.
			TableRow row = new TableRow(new ContextThemeWrapper(context, R.style.JSBackupBackupTheme));
			TextView txtTitle = new TextView(new ContextThemeWrapper(context, R.style.JSBackupBackupTheme));
			txtTitle.setTextSize(DimenUtil.getDimensionPx(context, R.dimen.font_size_small));
			TextView txtContents = new TextView(new ContextThemeWrapper(context, R.style.JSBackupBackupTheme));
			txtContents.setTextSize(DimenUtil.getDimensionPx(context, R.dimen.font_size_small));
			// Rows with dataGroupType 2 are labelled by their system app ID (dataType), and all other
			// rows by their data type label.
			if (history.dataGroupType == 2) {
				txtTitle.setText(formatter.getSystemAppLabel(history.dataType));
			} else {
				txtTitle.setText(formatter.getDataTypeLabel(history.dataGroupType));
			}

			// データ件数列設定
			if (history.resultFlag != 0) {
				// エラーが発生した場合
				if (history.resultMessage == null) {
					// A failed item with no stored message falls back to the generic
					// label_could_not_acquires text.
					txtContents.setText(R.string.label_could_not_acquires);
				} else {
					txtContents.setText(history.resultMessage);
				}
			} else {
				// Successful items show dataCount through the format_row_count string.
				txtContents.setText(getString(R.string.format_row_count, history.dataCount));
			}

			// Width 0 with weight 1 lets the title take all the width left after the right-aligned
			// count column.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					0,
					TableRow.LayoutParams.WRAP_CONTENT,
					1.0F);
			txtTitle.setLayoutParams(params);

			row.addView(txtTitle);
			txtContents.setGravity(Gravity.RIGHT);
			row.addView(txtContents);
			binding.tableResultDetail.addView(row);
		}
	}

	/**
	 * Google Driveに登録されたアカウント一覧を読み込みます。
	 * @return アカウント名リスト
	 */
	private List<String> loadAccountNames() {
		// Walks the storage priorities in priority order and keeps only Google Drive entries, so
		// the names follow that order; two entries resolving to the same account both stay in the
		// list.
		List<BackupCloudStoragePriorityDto> list = BackupCloudStoragePriorityDao.queryOrderByPriority(databaseHelper.getReadableDatabase());
		List<String> ret = new ArrayList<>();
		for (BackupCloudStoragePriorityDto csp : list) {
			long storageId = csp.serviceId;
			if ("com.google.drive".equals(CloudServiceUtil.getServiceType(storageId))) {
				ret.add(CloudServiceUtil.getAccountName(storageId, context));
			}
		}
		return ret;
	}

	/**
	 * 「詳細をみる」を押下したイベントを処理します。
	 */
	public void toggleDetails() {
		// The arrow drawable is swapped and the animation started before expanded flips; collapse
		// shrinks from whatever height is measured at the time of the tap.
		if (expanded) {
			binding.txtTitle.setBackgroundResource(R.drawable.common_expand_close);
			collapse(binding.layoutDetail);
			expanded = false;
		} else {
			binding.txtTitle.setBackgroundResource(R.drawable.common_expand_open);
			expand(binding.layoutDetail);
			expanded = true;
		}
	}

	/**
	 * 「閉じる」を押下したイベントを処理します。
	 */
	public void close() {
        cancelNotification();
		finish();
	}

	/**
	 * 「アカウント共有」を押下したイベントを処理します。
	 */
	public void shareAccountNames() {

		String shareData = null;
		// Joins the names with line breaks, so names a and b give a, a break, then b; an empty
		// list leaves shareData null.
		for (String s : accountNames) {
			if (shareData == null) {
				shareData = s;
			}
			else {
				shareData += "\n" + s;
			}
		}

		Intent intent = ShareHelper.createCloudAccountShareIntent(context, shareData);
		startActivity(intent);

	}

	/**
	 * 「バックアップ画面に戻る」を押下したイベントを処理します。
	 */
	public void retryBackup() {
		//通知は閉じる
		cancelNotification();
		// バックアップをもう一度実行
		Intent intent = new Intent(context, BackupMenuActivity.class);
		// Sends back the extras this screen was started with, plus extra_retry_flag set to true,
		// and finishes so this result screen is not left beneath the new menu.
		intent.putExtra("backup_id", backupId);
		intent.putExtra("passwd", passwd);
		intent.putExtra("storage_type", storageType);
		intent.putExtra("extraScheduledBackup", scheduledBackup);
		intent.putExtra("extra_retry_flag", true);
		intent.putExtra("extra_compression_confirm", compressionConfirm);
		startActivity(intent);
		finish();
	}

	/**
	 * 「容量アップ情報」を押下したイベントを処理します。
	 */
	public void openCapacityInfo() {
		Uri uri;
		// The help page language follows ContextUtils.isJapanese, and the host comes from the
		// web_page_authority string resource.
		if (ContextUtils.isJapanese(context)) {
			uri = Uri.parse("https://" + getString(R.string.web_page_authority) + "/apphelp/android/cloudcapacityInfo_jp.html");
		} else {
			uri = Uri.parse("https://" + getString(R.string.web_page_authority) + "/apphelp/android/cloudcapacityInfo_en.html");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Resets the height to 1 before showing, so the panel starts nearly closed even if a collapse
	 * left another height; each frame sets contentHeight times the interpolated time, so 400 px at
	 * 0.25 gives 100, and the last frame switches to WRAP_CONTENT.
	 */
	private void expand(final View view) {

		// 指定されたViewを展開するアニメーション
		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (contentHeight * interpolatedTime);
				view.requestLayout();
			}

			// Returning true tells the animation framework that the view's bounds change, so
			// layout is redone on each frame.
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * Shrinks from the height measured at the tap: from 400 px, time 0.25 gives 400 minus 100, so
	 * 300; on the last frame the view is hidden rather than set to 0, and the next expand resets
	 * its height.
	 */
	private void collapse(final View view) {

		// 指定されたViewを折りたたむアニメーション
		final int initialHeight = view.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animation.setDuration(500);
		view.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the notification and finishes here instead of passing the key to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelNotification();
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected DialogParams getMessageDialogParams(int code) {
		// Codes 45, 4 and 5 all build non-cancelable dialogs with a single OK button; any other
		// code falls to the base class.
		if (code == 45) {
			DialogParams dp = new DialogParams();
			dp.setTitleResId(R.string.title_caution);
			dp.setMessageResId(R.string.message_internal_db_error);
			dp.setCancelable(false);
			dp.setPositiveButtonResId(R.string.button_ok);
			return dp;
		} else if (code == 4) {
			DialogParams dp = new DialogParams();
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_error_occured_during_backup);
			dp.setCancelable(false);
			dp.setPositiveButtonResId(R.string.button_ok);
			return dp;
		} else if (code == 5) {
			DialogParams dp = new DialogParams();
			dp.setTitleResId(R.string.title_error);
			dp.setMessageResId(R.string.message_failed_to_account_check);
			dp.setCancelable(false);
			dp.setPositiveButtonResId(R.string.button_ok);
			return dp;
		} else {
			return super.getMessageDialogParams(code);
		}
	}

	@Override
	public void onPositiveResult(int code) {
		// For each of the three dialogs, OK cancels the notification and closes the screen; other
		// codes are ignored.
		if (code == 45) {
			// DB更新に失敗
			cancelNotification();
			finish();
		} else if (code == 4) {
			cancelNotification();
			finish();
		} else if (code == 5) {
			cancelNotification();
			finish();
		}
	}
	/**
	 * None of the dialogs built here sets a negative button, so negative results need no handling.
	 */
	@Override
	public void onNegativeResult(int code) {
	}
}
