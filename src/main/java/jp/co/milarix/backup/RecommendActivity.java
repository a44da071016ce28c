/*
 * Builds a recommendation page from the bundled html/recommend.html asset and shows it in a
 * WebView created in code. Placeholders in the template are filled in order: the recommend URL
 * from preferences, the account, a fixed mode value, and then each string from the params extra.
 * The account and params are HTML-escaped before insertion. Links containing the recommend path,
 * and links that are not http, load inside the WebView; any other http link is handed to an
 * external ACTION_VIEW activity.
 */
package jp.co.milarix.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;

import jp.co.milarix.AbstractActivity;
import jp.co.milarix.backup.util.AppUtil;

public class RecommendActivity extends AbstractActivity {
	public static String KEY_PARAMS = "paramList";
	public static String KEY_ACCOUNT = "account";
	
	private WebView webView;
	private Handler handler = new Handler();
	private String[] params = null;
	private String account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // The params extra must be present, because the loop below iterates over it without a null
        // check.
        params = intent.getStringArrayExtra(KEY_PARAMS);
        account = intent.getStringExtra(KEY_ACCOUNT);
        
        String html = AppUtil.getTextFromAsset(getAssets(), "html/recommend.html");
        String recommendUrl = getPreference(this, R.string.indexsv_pref_recommend_page_url);
        html = html.replaceAll("##RECOMMEND_URL##", recommendUrl);
        html = html.replaceAll("##UC##", htmlReplacement(account)).replaceAll("##MODE##", "mb");
        
        // Placeholders are numbered from 1, so params[0] fills ##NAME1## and params[2] fills
        // ##NAME3##.
        int i = 1;
        for(String param: params) {
        	html = html.replaceAll("##NAME"+i+"##", htmlReplacement(param));
        	i++;
        }
        
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	WebViewClient wvc = new WebViewClient() {
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			if (url.indexOf("/backup-web/recommend/") >= 0) {
    				view.loadUrl(url);
    			} else if (url.startsWith("http")) {
    				Uri uri = Uri.parse(url);
    				Intent i = new Intent(Intent.ACTION_VIEW, uri);
    				startActivity(i);
    				return true;
    			} 
    			view.loadUrl(url);
    			return true;
    		}
    	};
    	webView.setWebViewClient(wvc);
    	// Using recommendUrl as the base URL lets relative links in the asset resolve against the
    	// recommend server.
    	webView.loadDataWithBaseURL(recommendUrl, html, "text/html", "utf-8", null);
    }

    /**
     * htmlEncode escapes markup characters, and quoteReplacement then escapes backslash and dollar
     * so replaceAll inserts the text literally. For example, "a$b" becomes "a\$b" and is inserted
     * as "a$b".
     */
    private static String htmlReplacement(String text) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(text));
    }
}
