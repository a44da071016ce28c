/*
 * Shows the backup server's file records as HTML lists in a WebView, with tabs for file types, a
 * sort and grouping menu, and a detail panel where one file can be downloaded or deleted. Each
 * network step is an AsyncTask that shows the progress layer before it runs and hides it after,
 * then moves the screen on. MetaListLoadTask loads the first list or opens the login, whose
 * success runs CloudSetupTask and then the list again. Pages call back through the JavaScript
 * object "backup", and the Integer viewState decides what reload, Back and the tabs do.
 */
package jp.co.milarix.backup.ui.activities.custom.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.api.client.http.HttpResponseException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.cloudmanagement.response.CheckThumbnailsResponse;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.api.jscloud.JsCloudUrl;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudapi.CloudApi;
import jp.co.milarix.backup.cloudapi.CloudFile;
import jp.co.milarix.backup.ui.activities.DialogResultListener;
import jp.co.milarix.backup.ui.activities.MessageDialog;
import jp.co.milarix.backup.ui.activities.custom.CustomBaseActivity;
import jp.co.milarix.backup.ui.widget.TapableFrameLayout;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.MultiCloudUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;

public class CsBackupDataViewActivity extends CustomBaseActivity implements DialogResultListener {

	/**
	 * Ids of this activity's error dialogs; onPositiveButtonClick finishes the activity for each
	 * of them.
	 */
	private static final int DIALOG_QUERY_SERVICE_LIST_FAILED = 119;
	private static final int DIALOG_GET_FOLDER_IDS_FAILED = 153;
	private static final int DIALOG_REQUEST_RECREATE_META_FAILED = 121;
	private static final int DIALOG_LOAD_BACKUP_META_DETAIL_FAILED = 154;
	private static final int DIALOG_LOAD_BACKUP_META_LIST_FAILED = 159;
	private static final int DIALOG_DOWNLOAD_MEDIA_FILE_FAILED = 155;
	private static final int DIALOG_CREATE_THUMBNAIL_FAILED = 151;
	private static final int DIALOG_GET_CREATE_THUMBNAIL_STATUS_FAILED = 150;

	/**
	 * Request codes that onActivityResult dispatches on.
	 */
	private static final int ACTIVITY_SHOW_TUTORIAL = 85;
	private static final int ACTIVITY_LOGIN = 86;
	private static final int ACTIVITY_SELECT_SERVICE = 87;
	private static final int ACTIVITY_SHOW_OPTION_MENU = 88;
	private static final int ACTIVITY_DELETE_MEDIA_FILE = 89;
	private static final int ACTIVITY_CERTIFY_CLOUD = 5;

	/**
	 * The same extra names are read and returned by CsBackupDataViewOptionMenuActivity.
	 */
	private static final String EXTRA_SORT = "EXTRA_SORT";
	private static final String EXTRA_VIEW = "EXTRA_VIEW";

	/**
	 * Starting values for the list URLs; the option menu also uses 1 for date descending and for
	 * grouping by month.
	 */
	private static final int VIEW_MODE_BY_MONTH = 1;
	private static final int FILTER_MODE_ONLY_BACKUPED_ITEM = 1;
	private static final int SORT_MODE_DATE_DESC = 1;
	/** The tabs: the file types (their values added) each shows. */
	private static final int FILE_TYPES_IMAGE_VIDEO = 8 + 32;
	private static final int FILE_TYPES_AUDIO_DOCUMENT = 16 + 128;
	private static final int FILE_TYPES_ZIP = 1;

	/**
	 * These are copied into every list URL that reloadPage and MetaListLoadTask build. fileTypes
	 * starts on the photo and video tab, whose button initViews disables to mark it current.
	 */
	int viewMode = VIEW_MODE_BY_MONTH;
	int filterMode = FILTER_MODE_ONLY_BACKUPED_ITEM;
	int sortMode = SORT_MODE_DATE_DESC;
	int fileTypes = FILE_TYPES_IMAGE_VIDEO;
	/**
	 * Built once in onCreate without list parameters; BackupWebViewClient uses metaListUrl and
	 * metaDetailListUrl as prefixes to tell the server's list pages from other pages.
	 */
	String metaListUrl;
	String metaDetailListUrl;
	String metaDetailUrl;
	Map<Integer, String> labels = Collections.emptyMap();

	/**
	 * Values of viewState: the top list, one group's list, any other page in the WebView, and the
	 * detail panel over a group list.
	 */
	private static final int VIEW_STATE_COLLAPSED_LIST = 1;
	private static final int VIEW_STATE_EXPANDED_LIST = 2;
	private static final int VIEW_STATE_CLOUD_HTML = 3;
	private static final int VIEW_STATE_DETAIL = 4;
	int screenWidth;
	
	LinearLayout topActionBar;
	
	ImageButton imageVideoButton;
	ImageButton audioDocumentButton;
	ImageButton zipButton;

	WebView webView;
	LinearLayout detailLayout;
	TextView backupMetaDetailText;
	
	TextView titleText;
	ImageView detailImage;

	private LinearLayout progressLayout;
	private AdView adView;

	/**
	 * viewState is null until a page starts or a list loads. date, serviceId and accountId are the
	 * key of the group list; JavaScriptInterface sets at most one of them as non-null.
	 */
	Integer viewState;
	String date;
	Long serviceId;
	Long accountId;
	MetaFile metaFile;
	/** A file removed from its cloud whose record the server did not delete. */
	MetaFile deleteFailedMetaFile;

	/**
	 * Only when this is true does Back run DeleteFailedTask before leaving; the result of the
	 * service selection sets it.
	 */
	private boolean cloudLinked;
	SortedMap<Integer, String> sortedLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An activity recreated with saved state closes itself instead of rebuilding the screen
		// and its tasks.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.cs_backup_data_view);

			initViews();

			// Bare base URLs, used for prefix matching; the loads themselves use URLs with the
			// list parameters added.
			metaListUrl = JsCloudUrl.backupMetaList(mContext).build();
			metaDetailListUrl = JsCloudUrl.backupMetaDetailList(mContext).build();
			metaDetailUrl = JsCloudUrl.backupMetaDetail(mContext).build();
			// The tutorial appears while its preference is unset; it can return any result, and
			// onActivityResult starts the first load either way.
			if (CsBackupDataViewTutorialActivity.isTutorialNeeded(mContext)) {
				startActivityForResult(new Intent(mContext, CsBackupDataViewTutorialActivity.class), ACTIVITY_SHOW_TUTORIAL);
			} else {
				new MetaListLoadTask(this).execute();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		screenWidth = outMetrics.widthPixels;
		topActionBar = (LinearLayout) findViewById(R.id.lay_top_action_bar);
		
		((ImageButton) findViewById(R.id.btn_top)).setOnClickListener(new TopClickListener(this));

		imageVideoButton = (ImageButton) findViewById(R.id.btn_image_video);
		imageVideoButton.setOnClickListener(new ImageVideoClickListener(this));
		// The photo and video tab starts as the current one: a disabled button marks the current
		// tab, as in selectFileTypes.
		imageVideoButton.setEnabled(false);
		
		audioDocumentButton = (ImageButton) findViewById(R.id.btn_audio_document);
		audioDocumentButton.setOnClickListener(new AudioDocumentClickListener(this));

		zipButton = (ImageButton) findViewById(R.id.btn_zip);
		zipButton.setOnClickListener(new ZipClickListener(this));

		((ImageButton) findViewById(R.id.btn_option_menu)).setOnClickListener(new OptionMenuClickListener(this));

		webView = (WebView) findViewById(R.id.webView);
		// With no cache, every list is fetched from the network again, for example after a delete.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages reach this object as window.backup. Its methods run on a WebView thread rather
		// than the UI thread, so showDetail posts its work to runOnUiThread.
		webView.addJavascriptInterface(new JavaScriptInterface(this), JavaScriptInterface.JAVA_SCRIPT_OBJECT_NAME);
		webView.setWebViewClient(new BackupWebViewClient(this));
		
		detailLayout = (LinearLayout) findViewById(R.id.lay_detail);
		// The detail panel stays hidden except in VIEW_STATE_DETAIL, which MetaDetailLoadTask sets
		// when it makes the panel visible.
		detailLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.txt_title);
		
		((TapableFrameLayout)findViewById(R.id.lay_toggle_txt_backup_meta_detail)).setOnTapListener(new DetailToggleTapListener(this));
		detailImage = (ImageView) findViewById(R.id.img_detail);
		backupMetaDetailText = (TextView) findViewById(R.id.txt_backup_meta_detail);

		((ImageButton) findViewById(R.id.btn_delete)).setOnClickListener(new DeleteClickListener(this));
		((ImageButton) findViewById(R.id.btn_download)).setOnClickListener(new DownloadClickListener(this));

		progressLayout = (LinearLayout) findViewById(R.id.lay_progress);

		adView = (AdView) findViewById(R.id.adView);
	    adView.loadAd(BackupApplication.newAdRequest());
	}

	@Override
	protected void onPause() {
		// The ad follows the lifecycle: it pauses before the base pause, resumes after the base
		// resume and is destroyed before the base destroy.
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Success goes on to the login screen; any other result closes the data view.
		case ACTIVITY_CERTIFY_CLOUD:
			if (resultCode == RESULT_OK) {
				startActivityForResult(new Intent(mContext, CsBackupDataViewLoginActivity.class), ACTIVITY_LOGIN);
			} else {
				finish();
			}
			break;
		case ACTIVITY_SHOW_TUTORIAL:
			// Runs on any result from the tutorial.
			new MetaListLoadTask(this).execute();
			break;
		case ACTIVITY_LOGIN:
			// A successful login first fetches the linked services (CloudSetupTask), which then
			// loads the list. A cancelled login leaves the data view.
			if (resultCode == RESULT_OK) {
				new CloudSetupTask(this).execute();
			} else {
				finish();
			}
			break;
		case ACTIVITY_SELECT_SERVICE:
			// Either result reloads the page; only the flag that Back reads changes.
			if (resultCode == RESULT_OK) {
				cloudLinked = true;
			} else {
				cloudLinked = false;
			}
			reloadPage();
			break;
		case ACTIVITY_SHOW_OPTION_MENU:
			// A cancelled menu keeps the current modes. The menu always sends both extras with
			// RESULT_OK, so Integer.MIN_VALUE would appear only if an extra were missing.
			if (resultCode == RESULT_OK) {
				sortMode = data.getIntExtra(EXTRA_SORT, Integer.MIN_VALUE);
				int origViewMode = viewMode;
				viewMode = data.getIntExtra(EXTRA_VIEW, Integer.MIN_VALUE);
				// An open group list belongs to the old grouping, for example a month when
				// switching to grouping by service. Its key is dropped so that reloadPage falls
				// back to the top list.
				if (origViewMode != viewMode && viewState != null && viewState == VIEW_STATE_EXPANDED_LIST) {
					viewState = null;
					date = null;
					serviceId = null;
					accountId = null;
				}
				reloadPage();
			}
			break;
		case ACTIVITY_DELETE_MEDIA_FILE:
			if (resultCode == RESULT_OK) {
				// Only the confirmation's Yes (RESULT_OK) deletes the file of the open detail.
				new DeleteMediaTask(this).execute();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reloads what the state points to, using the current tab, sort and grouping. With no state or
	 * the top list it loads the top list; with a group list it loads that group by date, serviceId
	 * or accountId. In the other states it only hides the progress it just showed.
	 */
	final void reloadPage() {
		showProgress();
		JsCloudClient jsCloudClient = new JsCloudClient(mContext);
		if (viewState == null) {
			JsCloudUrl url = JsCloudUrl.backupMetaList(mContext);
			url.view = viewMode;
			url.filter = filterMode;
			url.sort = sortMode;
			url.fileType = fileTypes;
			String metaListUrl = url.build();
			// JsCloudClient's headers go with this request; links followed later get them again in
			// shouldOverrideUrlLoading.
			webView.loadUrl(metaListUrl, jsCloudClient.getHeaders());
		} else if (viewState == VIEW_STATE_COLLAPSED_LIST) {
			JsCloudUrl url = JsCloudUrl.backupMetaList(mContext);
			url.view = viewMode;
			url.filter = filterMode;
			url.sort = sortMode;
			url.fileType = fileTypes;
			String metaListUrl = url.build();
			webView.loadUrl(metaListUrl, jsCloudClient.getHeaders());
		} else if (viewState == VIEW_STATE_EXPANDED_LIST) {
			JsCloudUrl url = JsCloudUrl.backupMetaDetailList(mContext);
			url.view = viewMode;
			url.filter = filterMode;
			url.sort = sortMode;
			url.fileType = fileTypes;
			// At most one of these three is non-null, so the group URL carries a single key.
			url.date = date;
			url.serviceId = serviceId;
			url.accountId = accountId;
			String metaDetailListUrl = url.build();
			webView.loadUrl(metaDetailListUrl, jsCloudClient.getHeaders());
		} else {
			hideProgress();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle myState = new Bundle();
		// Key is the class name plus ".myState", giving
		// "jp.co.milarix.backup.ui.activities.custom.data.CsBackupDataViewActivity.myState".
		outState.putBundle(this.getClass().getName().concat(".".concat("myState")), myState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle myState = savedInstanceState.getBundle(this.getClass().getName().concat(".".concat("myState")));
		if (myState != null) {
		}
	}

	/**
	 * ダイアログ作成.
	 * 
	 * @param id
	 * @param bundle
	 * @return ダイアログ
	 */
	@Override
	protected MessageDialog onCreateMessageDialog(int id, Bundle bundle) {
		MessageDialog dialog;
		// None of these dialogs can be cancelled, so their button is the only way out, and
		// onPositiveButtonClick then closes the activity.
		switch (id) {
		case DIALOG_QUERY_SERVICE_LIST_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_service_list_failed);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case DIALOG_GET_FOLDER_IDS_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_delete_cloud_media);
			dialog.setPositiveButton(android.R.string.ok);
			break;
		case DIALOG_REQUEST_RECREATE_META_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_meta_recreate_failed);
			dialog.setPositiveButton(android.R.string.ok);
			break;
		case DIALOG_LOAD_BACKUP_META_DETAIL_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_load_backup_meta_detail);
			dialog.setPositiveButton(android.R.string.ok);
			break;
		// This is the only dialog here that reads the bundle. It appends the HTTP status in
		// parentheses, or 0 when MetaListLoadTask hit an IOException, for example "...(0)".
		case DIALOG_LOAD_BACKUP_META_LIST_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(getString(R.string.message_service_list_failed) + "(" + bundle.getInt("bundle_status_code") + ")");
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case DIALOG_DOWNLOAD_MEDIA_FILE_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_download_media_file);
			dialog.setPositiveButton(android.R.string.ok);
			break;
		case DIALOG_CREATE_THUMBNAIL_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_error_create_thumbnail);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		case DIALOG_GET_CREATE_THUMBNAIL_STATUS_FAILED:
			dialog = new MessageDialog();
			dialog.setCancelable(false);
			dialog.setTitle(R.string.title_error);
			dialog.setMessage(R.string.message_failed_to_get_thumbnail_info);
			dialog.setPositiveButton(R.string.button_ok);
			break;
		default:
			dialog = super.onCreateMessageDialog(id, bundle);
			break;
		}

		return dialog;
	}

	@Override
	public void onNegativeButtonClick(int id) {
		
	}

	@Override
	public void onPositiveButtonClick(int id) {
		// Ids of dialogs that come from the superclass are not handled here.
		switch (id) {
		case DIALOG_QUERY_SERVICE_LIST_FAILED:
			finish();
			break;
		case DIALOG_GET_FOLDER_IDS_FAILED:
			finish();
			break;
		case DIALOG_REQUEST_RECREATE_META_FAILED:
			finish();
			break;
		case DIALOG_DOWNLOAD_MEDIA_FILE_FAILED:
			finish();
			break;
		case DIALOG_CREATE_THUMBNAIL_FAILED:
			finish();
			break;
		case DIALOG_GET_CREATE_THUMBNAIL_STATUS_FAILED:
			finish();
			break;
		case DIALOG_LOAD_BACKUP_META_DETAIL_FAILED:
			finish();
			break;
		case DIALOG_LOAD_BACKUP_META_LIST_FAILED:
			finish();
			break;
		}
	}

	/**
	 * Its visibility also gates Back in dispatchKeyEvent: while it shows, Back is swallowed.
	 */
	final void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so a Back press that the branches below do not pass on is still
		// consumed.
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// While a task or a page load is in progress, Back does nothing.
					if (progressLayout.getVisibility() != View.VISIBLE) {
						if (viewState == VIEW_STATE_CLOUD_HTML) {
							// On a page outside the server lists, Back steps back through the
							// WebView's history instead of leaving.
							webView.goBack();
						} else if (viewState == VIEW_STATE_DETAIL) {
							// Closing the detail returns to the group list under it, which is
							// still loaded.
							detailLayout.setVisibility(View.GONE);
							viewState = VIEW_STATE_EXPANDED_LIST;
							metaFile = null;
						} else {
							// With a linked cloud, leaving first retries deleting a kept server
							// record. DeleteFailedTask finishes the activity itself when it is
							// done.
							if (cloudLinked) {
								new DeleteFailedTask(this).execute();
							} else {
								result = super.dispatchKeyEvent(event);
							}
						}
					}
					break;
				default:
					result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	static class JavaScriptInterface {

		private static final String JAVA_SCRIPT_OBJECT_NAME = "backup";
		/**
		 * Run as a javascript: URL after a group list page loads. It reads the value attributes of
		 * the page's date, serviceId and accountId elements and passes them to
		 * onLoadBackupMetaDetailList.
		 */
		private static final String CALL_ON_LOAD_BACKUP_META_DETAIL_LIST =
				"javascript:window."
				+ JAVA_SCRIPT_OBJECT_NAME
				+ ".onLoadBackupMetaDetailList("
				+ "document.getElementById('date').getAttribute('value'), "
				+ "document.getElementById('serviceId').getAttribute('value'), "
				+ "document.getElementById('accountId').getAttribute('value'));";

		final CsBackupDataViewActivity activity;

		JavaScriptInterface(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void viewSource(String source) {
			Log.e("CsBuDataViewActivity", source);
		}

		@JavascriptInterface
		public void onLoadBackupMetaDetailList(String date, String serviceId, String accountId) {
			// When all three are empty the page carries no group key, and the activity keeps the
			// key it had.
			if (TextUtils.isEmpty(date) && TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(accountId)) {
				return;
			}
			// Exactly one key may be set, and the other two are cleared. For example, ("", "3",
			// "") sets serviceId to 3L and clears date and accountId.
			if (!TextUtils.isEmpty(date) && TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(accountId)) {
				activity.date = date;
				activity.serviceId = null;
				activity.accountId = null;
			} else if (TextUtils.isEmpty(date) && !TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(accountId)) {
				activity.date = null;
				// Long.parseLong throws NumberFormatException on an id that is not numeric.
				activity.serviceId = Long.parseLong(serviceId);
				activity.accountId = null;
			} else if (TextUtils.isEmpty(date) && TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(accountId)) {
				activity.date = null;
				activity.serviceId = null;
				activity.accountId = Long.parseLong(accountId);
			} else {
				// Two or three keys at once are rejected with an exception that names all three
				// values.
				throw new IllegalArgumentException("date=" + date + ", serviceId=" + serviceId + ", accountId=" + accountId);
			}
		}

		@JavascriptInterface
		public void showDetail(String backupMetaId) {
			// Called off the UI thread; the runnable starts an AsyncTask, and that has to happen
			// on the UI thread.
			activity.runOnUiThread(new ShowDetailRunnable(this, backupMetaId));
		}
	}

	/** Shows one tab's file types: its button is the one not enabled. */
	final void selectFileTypes(ImageButton selected, int types) {
		// The other two buttons are enabled, so the current tab cannot be tapped again.
		imageVideoButton.setEnabled(imageVideoButton != selected);
		audioDocumentButton.setEnabled(audioDocumentButton != selected);
		zipButton.setEnabled(zipButton != selected);
		fileTypes = types;
		// A detail closes back to its group list, which then reloads with the new types. A cloud
		// page resets to the top list. Other states keep their key, so an open group list stays on
		// the same date, service or account.
		if (viewState != null && viewState == VIEW_STATE_DETAIL) {
			detailLayout.setVisibility(View.GONE);
			viewState = VIEW_STATE_EXPANDED_LIST;
			metaFile = null;
		} else if (viewState != null && viewState == VIEW_STATE_CLOUD_HTML) {
			viewState = null;
		}
		reloadPage();
	}

	static final class TopClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		TopClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The photos and videos; those without a thumbnail are offered to be made. */
	static final class ImageVideoClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		ImageVideoClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The thumbnail check runs alongside the reload each time the user switches to this
			// tab.
			activity.selectFileTypes(activity.imageVideoButton, FILE_TYPES_IMAGE_VIDEO);
			new ThumbnailCheckTask(activity).execute();
		}
	}

	static final class AudioDocumentClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		AudioDocumentClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.selectFileTypes(activity.audioDocumentButton, FILE_TYPES_AUDIO_DOCUMENT);
		}
	}

	/** The backup archives. */
	static final class ZipClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		ZipClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.selectFileTypes(activity.zipButton, FILE_TYPES_ZIP);
		}
	}

	static final class OptionMenuClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		OptionMenuClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The current modes are sent along so the menu can mark them and return the mode it
			// does not change.
			Intent intent = new Intent(activity.mContext, CsBackupDataViewOptionMenuActivity.class);
			intent.putExtra(EXTRA_SORT, activity.sortMode);
			intent.putExtra(EXTRA_VIEW, activity.viewMode);
			activity.startActivityForResult(intent, ACTIVITY_SHOW_OPTION_MENU);
		}
	}

	/**
	 * The server's pages load with the app's headers; the state follows the page shown, and an
	 * expanded list hands its date, service or account to the activity once loaded.
	 */
	static final class BackupWebViewClient extends WebViewClient {
		private final CsBackupDataViewActivity activity;

		BackupWebViewClient(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to either server list are loaded again with the headers, since the WebView's
			// own navigation would send them without; any other URL loads normally.
			if (url.startsWith(activity.metaDetailListUrl) || url.startsWith(activity.metaListUrl)) {
				view.loadUrl(url, new JsCloudClient(activity.mContext).getHeaders());
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.showProgress();
			// The group list prefix is tested first, so a URL that matches both prefixes counts as
			// a group list. javascript: URLs, such as the one onPageFinished runs, leave the state
			// unchanged.
			if (url.startsWith(activity.metaDetailListUrl)) {
				activity.viewState = VIEW_STATE_EXPANDED_LIST;
			} else if (url.startsWith(activity.metaListUrl)) {
				activity.viewState = VIEW_STATE_COLLAPSED_LIST;
			} else if (!url.startsWith("javascript:")) {
				activity.viewState = VIEW_STATE_CLOUD_HTML;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.hideProgress();
			if (url.startsWith(activity.metaDetailListUrl)) {
				// Asks the loaded group list for its key through the JavaScript bridge.
				view.loadUrl(JavaScriptInterface.CALL_ON_LOAD_BACKUP_META_DETAIL_LIST);
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// Only the page itself counts; a failed image or script inside the page raises no
			// dialog.
			if (request.isForMainFrame()) {
				activity.hideProgress();
				Bundle bundle = new Bundle();
				bundle.putInt("bundle_status_code", errorResponse.getStatusCode());
				activity.showMessageDialog(DIALOG_LOAD_BACKUP_META_LIST_FAILED, bundle);
			}
		}
	}

	/** Shows or hides the text of the detail. */
	static final class DetailToggleTapListener implements TapableFrameLayout.OnTapListener {
		private final CsBackupDataViewActivity activity;

		DetailToggleTapListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTap(TapableFrameLayout view) {
			TextView text = activity.backupMetaDetailText;
			text.setVisibility(text.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	static final class DeleteClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		DeleteClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The deletion itself runs only after this dialog returns RESULT_OK, in
			// onActivityResult.
			activity.startActivityForResult(new Intent(activity.mContext,
					CsBackupDataViewConfirmDeleteMediaFileDialogActivity.class), ACTIVITY_DELETE_MEDIA_FILE);
		}
	}

	static final class DownloadClickListener implements View.OnClickListener {
		private final CsBackupDataViewActivity activity;

		DownloadClickListener(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Downloads the file of the open detail; the task reads metaFile when it is built.
			new DownloadMediaTask(activity).execute();
		}
	}

	/** The file shown in the detail, from its cloud service. */
	static CloudFile cloudFile(MetaFile metaFile) {
		// The service type is looked up from the record's exServiceId and passed to MultiCloudUtil
		// together with the record.
		return MultiCloudUtil.getCloudFile(MultiCloudUtil.getServiceType(metaFile.exServiceId), metaFile);
	}

	/**
	 * The top list of the backups' metadata, from the server; without the server's credential
	 * (or refused), the cloud login first.
	 */
	static final class MetaListLoadTask extends AsyncTask<Void, Void, Object> {
		private final CsBackupDataViewActivity activity;
		private final String url;

		MetaListLoadTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
			// The URL is built on the UI thread from the modes at this moment, so later changes do
			// not affect this load. The same URL is also the base URL for the HTML that is loaded.
			JsCloudUrl url = JsCloudUrl.backupMetaList(activity.mContext);
			url.view = activity.viewMode;
			url.filter = activity.filterMode;
			url.sort = activity.sortMode;
			url.fileType = activity.fileTypes;
			this.url = url.build();
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected Object doInBackground(Void... params) {
			// With no stored credential the task returns null, and onPostExecute turns that into
			// the login screen.
			if (MultiCloudUtil2.loadCredential(activity.mContext) == null) {
				return null;
			}
			try {
				// The page HTML comes back as a String; onPostExecute tells it apart from the
				// Integer error codes by its type.
				return new JsCloudClient(activity.mContext).getBackupMetaPage(new JsCloudUrl(url));
			} catch (HttpResponseException e) {
				// A 401 means the server refused the credential and is handled like a missing one,
				// by the login. Any other status, for example 503, reaches the error dialog as
				// Integer 503.
				return e.getStatusCode() == 401 ? null : Integer.valueOf(e.getStatusCode());
			} catch (IOException e) {
				Log.w("CsBuDataViewActivity", "MetaListLoadTask", e);
				// A network failure shows up as status 0 in the dialog.
				return Integer.valueOf(0);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			activity.hideProgress();
			if (result == null) {
				activity.startActivityForResult(new Intent(activity.mContext, CsBackupDataViewLoginActivity.class), ACTIVITY_LOGIN);
			} else if (result instanceof String) {
				activity.viewState = VIEW_STATE_COLLAPSED_LIST;
				// The HTML is loaded with the list URL as its base, so relative links in the page
				// resolve against the server list.
				activity.webView.loadDataWithBaseURL(url, (String) result, "text/html", "UTF-8", null);
				// Thumbnails are checked only on the photo and video tab.
				if (activity.fileTypes == FILE_TYPES_IMAGE_VIDEO) {
					new ThumbnailCheckTask(activity).execute();
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("bundle_status_code", (Integer) result);
				activity.showMessageDialog(DIALOG_LOAD_BACKUP_META_LIST_FAILED, bundle);
			}
		}
	}

	/** After the login: the linked services from the server, then the list. */
	static final class CloudSetupTask extends AsyncTask<Void, Void, Boolean> {
		private final CsBackupDataViewActivity activity;

		CloudSetupTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only this call's exception counts as a failure; its return value is not read.
				MultiCloudUtil2.fetchAuthPreferences(activity.mContext, true);
				return Boolean.TRUE;
			} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
				Log.w("CsBuDataViewActivity", "CloudSetupTask", e);
				return Boolean.FALSE;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			activity.hideProgress();
			if (result) {
				new MetaListLoadTask(activity).execute();
			} else {
				// On failure a dialog appears whose OK closes the activity.
				activity.showMessageDialog(DIALOG_QUERY_SERVICE_LIST_FAILED);
			}
		}
	}

	/** The file of the detail goes from its cloud, then its record from the server. */
	static final class DeleteMediaTask extends AsyncTask<Void, Void, Boolean> {
		private final CsBackupDataViewActivity activity;
		private final MetaFile metaFile;

		DeleteMediaTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
			// The open detail's record is captured when the task is built, so clearing metaFile
			// later does not affect this task.
			this.metaFile = activity.metaFile;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// If no API exists for the record's service, or the cloud removal throws, the task
				// fails and the server record is left alone.
				CloudApi cloudApi = MultiCloudUtil2.createCloudApi(activity.mContext, metaFile.exServiceId);
				if (cloudApi == null) {
					return Boolean.FALSE;
				}
				cloudApi.removeFileAndReAuth(cloudFile(metaFile));
			} catch (Exception e) {
				Log.w("CsBuDataViewActivity", "DeleteMediaTask", e);
				return Boolean.FALSE;
			}
			// Once the cloud file is gone the task counts as done. A failed server delete is kept
			// in deleteFailedMetaFile for DeleteFailedTask to retry on leaving, and a later
			// failure replaces any record kept earlier.
			try {
				if (!new JsCloudClient(activity.mContext).mediaDelete(metaFile.id)) {
					activity.deleteFailedMetaFile = metaFile;
				}
			} catch (IOException e) {
				activity.deleteFailedMetaFile = metaFile;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			activity.hideProgress();
			if (result) {
				// Leaves the detail and reloads its group list, which no longer has the file.
				activity.detailLayout.setVisibility(View.GONE);
				activity.viewState = VIEW_STATE_EXPANDED_LIST;
				activity.metaFile = null;
				activity.reloadPage();
			} else {
				// A failure on the cloud side shows the delete error, whose OK ends the activity.
				activity.showMessageDialog(DIALOG_GET_FOLDER_IDS_FAILED);
			}
		}
	}

	/** On leaving: the record of a deleted file that the server kept is deleted once more. */
	static final class DeleteFailedTask extends AsyncTask<Void, Void, Void> {
		private final CsBackupDataViewActivity activity;

		DeleteFailedTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The field is cleared only when the retry succeeds; a failure is logged, and the
			// activity finishes anyway.
			MetaFile failed = activity.deleteFailedMetaFile;
			if (failed != null) {
				try {
					if (new JsCloudClient(activity.mContext).mediaDelete(failed.id)) {
						activity.deleteFailedMetaFile = null;
					}
				} catch (IOException e) {
					Log.w("CsBuDataViewActivity", "DeleteFailedTask", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.hideProgress();
			// Finishes in every case, whether or not a record was kept or deleted.
			activity.finish();
		}
	}

	/** The file of the detail from its cloud into the Download folder. */
	static final class DownloadMediaTask extends AsyncTask<Void, Void, File> {
		private final CsBackupDataViewActivity activity;
		private final MetaFile metaFile;

		DownloadMediaTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
			this.metaFile = activity.metaFile;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected File doInBackground(Void... params) {
			try {
				CloudApi cloudApi = MultiCloudUtil2.createCloudApi(activity.mContext, metaFile.exServiceId);
				if (cloudApi == null) {
					return null;
				}
				// The file is saved in the public Download folder under the record's file name.
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				dir.mkdirs();
				File saveTo = new File(dir, metaFile.fileName);
				cloudApi.downloadAndReAuth(cloudFile(metaFile), saveTo, null);
				// Any failure, including a missing cloud API, returns null, and onPostExecute
				// turns that into the download error dialog.
				return saveTo;
			} catch (Exception e) {
				Log.w("CsBuDataViewActivity", "DownloadMediaTask", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(File result) {
			activity.hideProgress();
			if (result == null) {
				activity.showMessageDialog(DIALOG_DOWNLOAD_MEDIA_FILE_FAILED);
			} else {
				// The media scan adds the saved file to the media store, and the toast shows its
				// full path.
				MediaScannerConnection.scanFile(activity.mContext, new String[] {result.getAbsolutePath()}, null, null);
				Toast.makeText(activity.mContext, result.getAbsolutePath(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/** The photos and videos the server has no thumbnail of: if any, the offer to make them. */
	static final class ThumbnailCheckTask extends AsyncTask<Void, Void, CheckThumbnailsResponse> {
		private final CsBackupDataViewActivity activity;

		ThumbnailCheckTask(CsBackupDataViewActivity activity) {
			this.activity = activity;
		}

		@Override
		protected CheckThumbnailsResponse doInBackground(Void... params) {
			try {
				// This check shows no progress; it runs alongside the list load.
				return new JsCloudClient(activity.mContext).checkThumbnails();
			} catch (IOException e) {
				Log.w("CsBuDataViewActivity", "ThumbnailCheckTask", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(CheckThumbnailsResponse result) {
			// An IOException (null here) or any status other than 200 shows the error dialog,
			// whose OK closes the activity.
			if (result == null || result.getStatusCode() != 200) {
				activity.showMessageDialog(DIALOG_GET_CREATE_THUMBNAIL_STATUS_FAILED);
			} else if (!result.getMetaFileList().isEmpty()) {
				// When one or more files lack a thumbnail, their count is passed to the
				// confirmation, which is started without asking for a result.
				Intent intent = new Intent(activity.mContext, CsCreateBackupDataThumbnailConfirmDialogActivity.class);
				intent.putExtra("EXTRA_COUNT_OF_THUMBNAIL_CREATIION",
						result.getMetaFileList().size());
				activity.startActivity(intent);
			}
		}
	}

	/** One file's metadata from the server, shown in the detail. */
	static final class ShowDetailRunnable implements Runnable {
		private final JavaScriptInterface javaScriptInterface;
		private final String backupMetaId;

		ShowDetailRunnable(JavaScriptInterface javaScriptInterface, String backupMetaId) {
			this.javaScriptInterface = javaScriptInterface;
			this.backupMetaId = backupMetaId;
		}

		@Override
		public void run() {
			// The id from the page is parsed here on the UI thread; an id that is not numeric
			// throws NumberFormatException.
			new MetaDetailLoadTask(javaScriptInterface.activity, Long.parseLong(backupMetaId)).execute();
		}
	}

	static final class MetaDetailLoadTask extends AsyncTask<Void, Void, MetaFile> {
		private final CsBackupDataViewActivity activity;
		private final long backupMetaId;

		MetaDetailLoadTask(CsBackupDataViewActivity activity, long backupMetaId) {
			this.activity = activity;
			this.backupMetaId = backupMetaId;
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress();
		}

		@Override
		protected MetaFile doInBackground(Void... params) {
			try {
				return new JsCloudClient(activity.mContext).getBackupMetaDetail(backupMetaId);
			} catch (IOException e) {
				Log.w("CsBuDataViewActivity", "MetaDetailLoadTask", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(MetaFile result) {
			activity.hideProgress();
			if (result == null) {
				activity.showMessageDialog(DIALOG_LOAD_BACKUP_META_DETAIL_FAILED);
				return;
			}
			// From here on the detail is open, and Back, delete and download act on this record.
			activity.metaFile = result;
			activity.viewState = VIEW_STATE_DETAIL;
			activity.titleText.setText(result.fileName);
			activity.backupMetaDetailText.setText(result.fileName + "\n"
					+ DateFormat.getDateTimeInstance().format(new Date(result.productionDate)) + "\n"
					+ BackupUtils.formatFileSize(result.fileSize) + "\n" + result.localPath);
			Bitmap thumbnail = null;
			// thumbnailData holds the image bytes in Base64. When it is empty, or BitmapFactory
			// cannot decode the bytes, null clears the image view instead of showing the previous
			// file's picture.
			if (!TextUtils.isEmpty(result.thumbnailData)) {
				byte[] jpeg = Base64.decode(result.thumbnailData, Base64.DEFAULT);
				thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			}
			activity.detailImage.setImageBitmap(thumbnail);
			activity.detailLayout.setVisibility(View.VISIBLE);
		}
	}

}
