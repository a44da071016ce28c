/*
 * Shows the cloud-manager tutorial page in a WebView and sends the user's next step back to the
 * caller as extras. TutorialLoadTask builds the page address and loads it; TutorialWebClient posts
 * 1 and 2 to TutorialHandler around each page load to show and hide the loading view. The btn_sd
 * and btn_cloud buttons return RESULT_OK with extraType 1 or 14, each carrying back the
 * extraTransition value the screen was started with.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ContextUtils;

/**
 * クラウドマネージャのチュートリアル画面。
 */
public class CloudManagerTutorialActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created on the main thread, so the web client's page callbacks reach the loading view there.
	 */
	final Handler handler = new TutorialHandler(this);

	WebView webView;

	View loadingView;

	/**
	 * Echoed back unchanged in each RESULT_OK intent; -1 when the caller gave none.
	 */
	private int transition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the platform rejects them
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_manager_tutorial);
		final Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		transition = intent.getIntExtra("extraTransition", -1);
		final LinearLayout lay = (LinearLayout) findViewById(R.id.lay_backup_and_schedule);
		lay.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_sd)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cloud)).setOnClickListener(this);

		// ウェブビューを起動
		initWebView();
	}

	@Override
	public void onClick(View v) {
		// available_soon returns the same extras as btn_cloud (extraType 14); btn_close returns
		// RESULT_CANCELED with no data.
		switch (v.getId()) {
		case R.id.btn_sd:
			final Intent backup = new Intent();
			backup.putExtra("extraType", 1);
			backup.putExtra("extraTransition", transition);
			setResult(RESULT_OK, backup);
			finish();
			break;
		case R.id.btn_cloud:
			final Intent basic = new Intent();
			basic.putExtra("extraType", 14);
			basic.putExtra("extraTransition", transition);
			setResult(RESULT_OK, basic);
			finish();
			break;
		case R.id.btn_close:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.available_soon:
			final Intent finish = new Intent();
			finish.putExtra("extraType", 14);
			finish.putExtra("extraTransition", transition);
			setResult(RESULT_OK, finish);
			finish();
			break;

		}

	}

	@Override
	protected void applyTheme() {
		// Only when isDialogActivity() is false is the custom-mode theme set.
		if (!isDialogActivity()) {
			setTheme(R.style.JSBackupCustomModeTheme);
		}
	}

	/**
	 * ウェブビュー初期化
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.web);
		loadingView = findViewById(R.id.loading);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new TutorialWebClient(this));
		new TutorialLoadTask(this).execute();
	}

	@Override
	protected Builder onCreateMessageDialog(int id, Bundle args) {
		MessageDialog d = null;
		switch (id) {
		// Dialog 80 gets no OK listener, so its button triggers no action of this screen.
		case 80:
			d = new MessageDialog();
			d.setDialogCancelable(false);
			d.setTitle(R.string.title_error);
			d.setMessage(R.string.message_not_enabled_any_browsers);
			d.setPositiveButton(R.string.button_ok, null);
			break;

		default:
			return super.onCreateMessageDialog(id, args);
		}
		return d;
	}

	/** 1: the page is loading (the loading view shows); 2: it has loaded. */
	static final class TutorialHandler extends Handler {
		private final CloudManagerTutorialActivity activity;

		TutorialHandler(CloudManagerTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 shows the view; any other value hides it.
			if (activity.loadingView != null) {
				activity.loadingView.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** Reports the page's loading to the handler; links open in the page itself. */
	static final class TutorialWebClient extends WebViewClient {
		private final CloudManagerTutorialActivity activity;

		TutorialWebClient(CloudManagerTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.handler.sendEmptyMessage(1);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.handler.sendEmptyMessage(2);
		}
	}

	/** Opens the tutorial page of the app's web site in the language of the device. */
	static final class TutorialLoadTask extends AsyncTask<Void, Void, String> {
		private final CloudManagerTutorialActivity activity;

		TutorialLoadTask(CloudManagerTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// A device that ContextUtils.isJapanese reports as Japanese gets the _jp page, any
			// other the _en page, on the web_page_authority host over https.
			return "https://" + activity.getString(R.string.web_page_authority)
					+ (ContextUtils.isJapanese(activity) ? "/apphelp/android/cloudManagerTutorial_jp.html"
							: "/apphelp/android/cloudManagerTutorial_en.html");
		}

		@Override
		protected void onPostExecute(String url) {
			// Runs on the main thread; the web client set in initWebView already shows the loading
			// view for this load.
			activity.webView.loadUrl(url);
		}
	}
}
