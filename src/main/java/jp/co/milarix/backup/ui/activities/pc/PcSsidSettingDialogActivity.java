/*
 * Shows and edits a comma-separated list of Wi-Fi SSIDs passed in and returned through the
 * "extra_accept_ssid" extra; an empty list means every network is accepted. The add button appends
 * the currently connected SSID. The modify button enters edit mode, where rows can be checked:
 * reset drops the checked SSIDs, and cancel leaves edit mode without changes. Every change goes
 * through the ssidList string and is redrawn by refreshSsidRows, which rebuilds rowItems and has
 * updateSsidRow reuse or inflate one row per entry. The close button hands the list back with
 * RESULT_OK.
 */
package jp.co.milarix.backup.ui.activities.pc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity;

/**
 * 許可するSSID設定ダイアログ
 */
public class PcSsidSettingDialogActivity extends BaseDialogActivity {
	private static final String TAG = "PcSsidSettingDialogActivity";
	
	private LinearLayout authorizedSsidLayout;
	private LinearLayout allAcceptLayout;
	private LinearLayout bodyLayout;
	/**
	 * When true, checkmarks are visible and tapping a row toggles it; starts false.
	 */
	private boolean editMode;
	/**
	 * Keyed by 1-based list position and rebuilt with fresh unchecked items on every refresh, so
	 * checks last only until the next refresh.
	 */
	private HashMap<Integer, SsidItem> rowItems;
	private Button closeButton;
	private Button cancelButton;
	private Button resetButton;
	/**
	 * Comma-separated allowed SSIDs; null or empty is the "accept all" state.
	 */
	private String ssidList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pc_ssid_setting_dialog);
		
		// 起動元からのインテントを取得
		Intent startIntent = getIntent();
		// Without an intent there is no list to edit, so the dialog closes at once.
		if (startIntent == null) {
			this.finish();
			return;
		}
		
		// ssid設定を取得
		ssidList = startIntent.getStringExtra("extra_accept_ssid");
		authorizedSsidLayout = (LinearLayout) findViewById(R.id.lay_authorized_ssid_list);
		allAcceptLayout = (LinearLayout) findViewById(R.id.lay_all_accept);
		
		// 接続中のSSIDの設定
		final TextView connectionSsid = (TextView) findViewById(R.id.txt_connection_ssid);
		// 追加ボタン
		Button addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is hidden when no SSID is connected, so this text is a real SSID
				// whenever the click can happen.
				String ssid =  connectionSsid.getText().toString();
				addSsid(ssid);
				
				refreshSsidRows();
			}

		});
				
		String connectedSsid = getConnectedSsid(getApplicationContext());
		if (TextUtils.isEmpty(connectedSsid)) {
			addButton.setVisibility(View.INVISIBLE);
			connectionSsid.setText(getString(R.string.message_not_connection_ssid));
		}
		else {
			connectionSsid.setText(connectedSsid);
		}
		
		// 許可リスト変更ボタン
		Button modifyButton = (Button) findViewById(R.id.btn_modify_ssid);
		modifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 許可リストが存在しない場合は処理なし
				if (TextUtils.isEmpty(ssidList)) {
					
					return;
				}
				
				editMode = true;
				
				refreshSsidRows();
			}
		});
		
		// 完了ボタン
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ssid接続許可設定と共に画面を閉じる
				Intent resultIntent = new Intent();
				// Sent back as is, so an empty or null value tells the caller to accept all
				// networks.
				resultIntent.putExtra("extra_accept_ssid", ssidList);
				PcSsidSettingDialogActivity.this.setResult(Activity.RESULT_OK,
						resultIntent);
				
				PcSsidSettingDialogActivity.this.finish();
			}
		});

		// キャンセルボタン
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editMode = false;

				refreshSsidRows();
			}
		});
		
		// リセットボタン
		resetButton = (Button) findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// resizeDialog must run before refreshSsidRows, because it reads the checked flags
				// from rowItems, which the refresh clears. Views are removed because rows are
				// matched by position, and rows past the end of a shortened list would otherwise
				// stay on screen.
				editMode = false;
				
				// チェックされたSSIDを許可リストから除外
				resizeDialog();

				// 項目ビューをクリア
				 bodyLayout.removeAllViews();
				// 項目再設定
				refreshSsidRows();
			}
		});
		
		// Assigned before the first refresh, which adds rows to this layout.
		bodyLayout = (LinearLayout) findViewById(R.id.body);
		
		refreshSsidRows();
	}
	
	/**
	 * チェックされたSSIDを許可リストから除外する
	 */
	private void resizeDialog() {
		// 現在の許可リストをARRAYにセット
		List<String> ssidList = new ArrayList<String>();
		// Rebuilds the list without the checked SSIDs; for example, "a,b,c" with b checked becomes
		// "a,c".
		String[] accepetSsids = splitSsids(this.ssidList);
		
		if (accepetSsids == null) {// 許可リストがnull場合処理なし
			return;
		}
		
		ssidList.addAll(Arrays.asList(accepetSsids));
		
		// 変更ダイアログにて選択されたSSIDを取得
		for (Map.Entry<Integer, SsidItem> entry : rowItems.entrySet()) {
			SsidItem item = entry.getValue();
			if (item.checked) {// チェック状態の場合は許可リストから除外
				ssidList.remove(item.ssid);
			}
		}

		// ssidリストをリセット
		this.ssidList = "";

		// 許可リストを再セット
		for (String ssid : ssidList) {
			addSsid(ssid);
		}
	}

	public static String[] splitSsids(String ssids) {
		if (TextUtils.isEmpty(ssids)) {
			
			return null;
		}
		
		// String.split drops trailing empty strings, so "home,office," yields two entries.
		return ssids.split(",");
	}
	
	private void addSsid(String ssid) {
		// Appends only when the SSID is not already present, so the list never gains a duplicate
		// through this method.
		if (TextUtils.isEmpty(ssidList)) {
			ssidList = ssid;
		}
		else if (!Arrays.asList(ssidList.split(",")).contains(ssid)) {
			ssidList += ("," + ssid);
		}
	}
	
	/**
	 * 接続中のSSIDを取得
	 */
	public static String getConnectedSsid(Context context) {
		WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Starts empty so that a null connection info or SSID, caught below, yields "".
		String ssid = "";
		try {
			// getSSID wraps UTF-8 names in double quotes, which are stripped here; "<unknown
			// ssid>" is reported when no network is known.
			ssid = wm.getConnectionInfo().getSSID().replace("\"", "");
			if ("<unknown ssid>".equals(ssid)) {
				ssid = "";
			}
		}
		catch (NullPointerException e) {
		}
		
		return ssid;
	}
	
	private void updateSsidRow(final SsidItem item) {
		// Tags carry the row's position so a later refresh can find this row and its children
		// again in bodyLayout.
		String groupRowTag = "group_row_" + item.index;
		String titleTag = "title_" + item.index;
		String checkTag = "check_" + item.index;
		
		LinearLayout ssidRow = (LinearLayout) bodyLayout.findViewWithTag(groupRowTag);
		
		TextView titleText;
		ImageView checkOn;
		if (ssidRow == null) {
			// SSIDレイアウトの生成
			ssidRow = (LinearLayout)inflater
					.inflate(R.layout.pc_ssid_setting_row, null);
			ssidRow.setTag(groupRowTag);
			
			// 項目ラベルビュー
			titleText = (TextView) ssidRow
					.findViewWithTag("title");
			// The inflated row's children have generic tags; they are renamed per index so the
			// reuse branch below can look them up.
			titleText.setTag(titleTag);
			// チェックマークビュー
			checkOn = (ImageView) ssidRow
					.findViewWithTag("check");
			checkOn.setTag(checkTag);
			checkOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current map entry for this row is flipped once, since the captured item
					// may be the same object or one from an earlier refresh.
					SsidItem current = rowItems.get(Integer.parseInt(item.index));
					current.checked = !current.checked;
					
					updateSsidRow(current);
				}
			});
			// Tapping the whole row toggles its check only in edit mode.
			ssidRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (editMode) {
						SsidItem current = rowItems.get(Integer.parseInt(item.index));
						current.checked = !current.checked;
						
						updateSsidRow(current);
					}
				}
			});
			
			bodyLayout.addView(ssidRow);
		}
		else {
			titleText = (TextView) ssidRow.findViewWithTag(titleTag);
			checkOn = (ImageView) ssidRow.findViewWithTag(checkTag);
		}
		
		// INVISIBLE rather than GONE keeps the row layout the same in both modes.
		if (editMode) {
			checkOn.setVisibility(View.VISIBLE);
		}
		else {
			checkOn.setVisibility(View.INVISIBLE);
		}
		
		titleText.setText(item.ssid);
		// チェック表示
		if (item.checked) {
			checkOn.setImageResource(R.drawable.chk_prohibition);
		} else {
			// チェック削除
			checkOn.setImageResource(R.drawable.chk_off_normal_44pixel);
		}
	}
	
	/**
	 * 項目を再設定する
	 */
	private void refreshSsidRows() {
		
		// The map is created lazily on the first refresh and reused afterwards.
		if (this.rowItems == null) {
			this.rowItems = new LinkedHashMap<Integer, SsidItem>();
		}
		else {
			rowItems.clear();
		}
		
		if (editMode) {
			closeButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.VISIBLE);
		}
		else {
			closeButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);
		}
		
		String[] accepetSsids = splitSsids(this.ssidList);
		// With no list, the accept-all view replaces the rows, and the method returns before any
		// row is built.
		if (accepetSsids == null) {// すべてを受け入れる
			authorizedSsidLayout.setVisibility(View.GONE);
			allAcceptLayout.setVisibility(View.VISIBLE);
			
			return;
		}
		else {
			allAcceptLayout.setVisibility(View.GONE);
			authorizedSsidLayout.setVisibility(View.VISIBLE);
		}
		
		int i = 0;
		for (String ssid : accepetSsids) {
			SsidItem item = new SsidItem();
			// Pre-increment numbers rows from 1; "a,b" gives keys 1 and 2 and tags group_row_1 and
			// group_row_2.
			item.index = String.valueOf(++i);
			item.ssid = ssid;
			
			rowItems.put(i, item);
			
			updateSsidRow(item);
		}
	}

	@Override
	protected boolean shouldSizeDialog() {
		return true;
	}

	/**
	 * Holds one row's state: its position as a string, its SSID, and whether it is marked for
	 * removal.
	 */
	static class SsidItem implements Serializable {
		public String index;
		public String ssid;
		public boolean checked = false;
	}
}
