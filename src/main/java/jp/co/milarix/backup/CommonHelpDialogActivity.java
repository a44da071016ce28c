/*
 * Shows a help page in a dialog-style screen. The help_file_type extra (-1 if absent) is mapped to
 * a file name by AppUtil.getHelpFileName, and that file is read from the assets help folder and
 * rendered in a WebView.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import jp.co.milarix.backup.ui.activities.BaseActivity;
import jp.co.milarix.backup.util.AppUtil;

/**
 * ヘルプを表示する共通の画面をあらわすActivity。
 * 
 */
public class CommonHelpDialogActivity extends BaseActivity {
	private static final String TAG = CommonHelpDialogActivity.class
			.getSimpleName();
	
	public static final String EXTRA_HELP_FILE_TYPE = "help_file_type";
	
	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_help);
		
		Intent it = getIntent();
		int helpFileType = it.getIntExtra(EXTRA_HELP_FILE_TYPE, -1);
		
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.loadDataWithBaseURL("file:///android_asset/html/", AppUtil
				.getTextFromAsset(getAssets(), "help/" + AppUtil.getHelpFileName(mContext, helpFileType)), "text/html", "utf-8", null);
	}
	
	@Override
	protected void applyTheme() {
	
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
}
