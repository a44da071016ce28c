/*
 * Loads a cloud capacity help page into a WebView and reports the user's choice to the calling
 * activity through result codes. confirm returns 1 and cancel4 returns 2. onHelpClicked opens the
 * help page of the top-priority storage service with request code 5, and when it returns,
 * onActivityResult sets 3 and finishes. toggleDetails expands or collapses the detail panel with a
 * 500 ms height animation.
 */
package jp.co.milarix.backup.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebViewClient;

import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupCloudStoragePriorityDao;
import jp.co.milarix.backup.databinding.CloudCapacityShortageActivityBinding;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;
import jp.co.milarix.common.ContextUtils;

/**
 * クラウドの容量不足時のダイアログを表示します。
 *
 */
public class CloudCapacityShortageActivity extends BaseDialogActivity2 {

	private CloudCapacityShortageActivityBinding binding;

	/**
	 * Whether layoutDetail is open; it starts false, so the first toggle expands.
	 */
	private boolean expanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.cloud_capacity_shortage_activity);
		binding.setActivity(this);

		setupToolbar(R.string.title_backup,true);

		// A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
		// a browser.
		binding.webView.setWebViewClient(new WebViewClient());

		// The page language follows ContextUtils.isJapanese, and the host comes from the
		// web_page_authority string resource.
		if (ContextUtils.isJapanese(context)) {
			binding.webView.loadUrl("https://" + getString(R.string.web_page_authority) + "/apphelp/android/cloudcapacityInfo_jp.html");
		} else {
			binding.webView.loadUrl("https://" + getString(R.string.web_page_authority) + "/apphelp/android/cloudcapacityInfo_en.html");
		}
	}

	/**
	 * 「バックアップを別のクラウドに保存」を押下したイベントを処理します。
	 */
	public void confirm() {
		// The values 1, 2 and 3 are all the caller receives, so changing them changes how the
		// caller reads the choice.
		setResult(1);
		finish();
	}

	/**
	 * 「お使いのサービスから空き容量を増やす」を押下したイベントを処理します。
	 */
	public void cancel4() {
		setResult(2);
		finish();
	}

	/**
	 * 保存先サービスのヘルプページを開きます。
	 */
	public void onHelpClicked() {
		openServicePage();
	}

	/**
	 * 「詳細をみる」を押下したイベントを処理します。
	 */
	public void toggleDetails() {
		if (expanded) {
			binding.btnDetails.setBackgroundResource(R.drawable.common_expand_close);
			collapse(binding.layoutDetail);
			expanded = false;
		} else {
			binding.btnDetails.setBackgroundResource(R.drawable.common_expand_open);
			expand(binding.layoutDetail);
			expanded = true;
		}
	}

	private void openServicePage() {
		// Uses the first entry of the priority-ordered storage list, so at least one row must
		// exist; List.get(0) throws on an empty result.
		BackupCloudStoragePriorityDto csp = BackupCloudStoragePriorityDao.queryOrderByPriority(InternalBackupDatabase.getDatabase(false).getReadableDatabase()).get(0);
		Uri uri = getHelpUri(csp.serviceType);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// Started for result so onActivityResult can close this screen once the user comes back
		// from the page.
		startActivityForResult(intent, 5);
	}

	private Uri getHelpUri(String service) {
		Uri uri;

		// A switch on a null string throws NullPointerException, and any unlisted type throws
		// IllegalArgumentException, so every stored serviceType must match one of the cases.
		switch (service) {
			case "com.databox":
				if (ContextUtils.isJapanese(context)) {
					uri = Uri.parse("https://www.ixvano.co.jp/service/cloud_capacity/index.html");
				} else {
					uri = Uri.parse("https://www.ixvano.co.jp/service/cloud_capacity/index.html");
				}
				break;
			case "com.dropbox":
				if (ContextUtils.isJapanese(context)) {
					uri = Uri.parse("https://www.dropbox.com/help/15");
				} else {
					uri = Uri.parse("https://www.dropbox.com/help/15");
				}
				break;
			case "com.google.drive":
				if (ContextUtils.isJapanese(context)) {
					uri = Uri.parse("https://support.google.com/drive/answer/2375123?hl=ja");
				} else {
					uri = Uri.parse("https://support.google.com/drive/answer/2375123?hl=ja");
				}
				break;
			case "com.sugarsync":
				if (ContextUtils.isJapanese(context)) {
					uri = Uri.parse("https://www.sugarsync.jp/pricing");
				} else {
					uri = Uri.parse("https://www.sugarsync.jp/pricing");
				}
				break;
			default:
				throw new IllegalArgumentException("invalid serviceType : " + service);

		}

		return uri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 5) {
			// Any return from request 5, whatever its resultCode, ends this screen with result 3.
			setResult(3);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Measures the panel to get the target height, then shrinks it to 1 and shows it; each frame
	 * scales that height, so 300 px at time 0.5 gives 150, and the last frame switches to
	 * WRAP_CONTENT.
	 */
	private void expand(final View view) {

		// 指定されたViewを展開するアニメーション
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int height = view.getMeasuredHeight();

		view.getLayoutParams().height = 1;
		view.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * Shrinks from the current measured height toward 0 and hides the view on the last frame
	 * instead of leaving it at 0 height; the next expand resets its height.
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

}
