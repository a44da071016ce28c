/*
 * Displays one backup data file as HTML in a WebView. The title comes from the "param_title" extra
 * when present; otherwise it is derived from "data_type" and "data_group_type". The HTML text is
 * read from the "backup_data_html" path and loaded with a base URL in the asset html folder, so
 * relative references resolve there.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ResourceHelper;

/**
 * バックアップデータ閲覧画面
 */
public class BackupDataBrowseActivity extends AbstractActivity {

	private ResourceHelper mResourceHelper; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.backup_data_browse);
		
		init();
	}

	private void init() {		
		Intent i = getIntent();
		mResourceHelper = new ResourceHelper(this);
		
		if (i.hasExtra("param_title")) {
			setTitle(i.getStringExtra("param_title"));
		} else {
			// Both default to 1; for example, with neither extra, the title is
			// getDataGroupTypeName(1).
			int dataType = i.getIntExtra("data_type", 1);
			int dataGroupType = i.getIntExtra("data_group_type", 1);
			
			// For group 64, only data types 1 and 2 set a title; any other type keeps the
			// activity's existing title.
			if (dataGroupType == 64) {
				if (dataType == 1) {
					setTitle(mResourceHelper.getIndexName(dataType));
				} else if (dataType == 2) {
					setTitle(mResourceHelper.getIndexName(dataType));
				}
			} else if (dataGroupType == 2) { 
				setTitle(mResourceHelper.getSystemAppName(dataType));
			} else {
				setTitle(mResourceHelper.getDataGroupTypeName(dataGroupType));
			}
			
		}
		// Copies whichever title the branches above left in place.
		setHeaderTitle(getTitle().toString());
		
		// バックアップデータのHTMLファイルパス
		String htmlPath = i.getStringExtra("backup_data_html");
		
		// HTMLデータ表示
		WebView mWebContent = (WebView)findViewById(R.id.txtBackupData);
		mWebContent.setBackgroundColor(mStyle.backgroundColor);		
		WebSettings setting = mWebContent.getSettings();
		// Starts at 100% scale, with built-in zoom controls allowing the user to change it.
		mWebContent.setInitialScale(100);// 拡大率を100%にする
		setting.setSupportZoom(true); 
		setting.setBuiltInZoomControls(true);
		mWebContent.loadDataWithBaseURL("file:///android_asset/html/"
				, AppUtil.getTextFromFile(htmlPath) , "text/html", "utf-8", null);
		
	}

}
