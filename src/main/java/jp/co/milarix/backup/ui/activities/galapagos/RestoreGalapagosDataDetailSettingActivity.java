package jp.co.milarix.backup.ui.activities.galapagos;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.databinding.RestoreGalapagosDataDetailSettingActivityBinding;
import jp.co.milarix.backup.ui.activities.BaseDialogActivity2;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

/**
 * 携帯電話（ガラケー）のデータの復元の詳細設定。<br />
 * 復元する項目（連絡先・カレンダー・ブックマーク・メール）を選び、OKで復元情報を
 * EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFOに入れて返します。選択状態は0が選択、1が非選択、
 * 4が対象外（表示しない）です。全選択の状態は0が全選択、1が全解除、2が一部選択です。
 * 復元情報では連絡先・カレンダー・ブックマーク・メールの選択状態をcontent・photo・video・docの
 * visibilityに持ちます。
 */
public class RestoreGalapagosDataDetailSettingActivity extends BaseDialogActivity2 {

	private RestoreGalapagosDataDetailSettingActivityBinding binding;
	private OnMemoryGalapagosRestoreInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.restore_galapagos_data_detail_setting_activity);
		binding.setActivity(this);
		setupToolbar(R.string.title_restore_galapagos_phone_data, true);

		if (savedInstanceState == null) {
			info = getIntent().getParcelableExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO);
		} else {
			info = savedInstanceState.getParcelable("onMemoryGalapagosRestoreInfo");
		}
		binding.setOnMemoryGalapagosRestoreInfo(info);
		updateSelectAllState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("onMemoryGalapagosRestoreInfo", info);
	}

	public void onClickSelectAll() {
		// 全選択以外の状態からは全選択、全選択からは全解除（対象外の項目はそのまま）
		int state = binding.getSelectAllDataState() == 0 ? 1 : 0;
		info.setContentVisibility(toggleTo(info.getContentVisibility(), state));
		info.setPhotoVisibility(toggleTo(info.getPhotoVisibility(), state));
		info.setVideoVisibility(toggleTo(info.getVideoVisibility(), state));
		info.setDocVisibility(toggleTo(info.getDocVisibility(), state));
		updateSelectAllState();
	}

	public void onClickContact() {
		info.setContentVisibility(toggle(info.getContentVisibility()));
		updateSelectAllState();
	}

	public void onClickCalendar() {
		info.setPhotoVisibility(toggle(info.getPhotoVisibility()));
		updateSelectAllState();
	}

	public void onClickBookmark() {
		info.setVideoVisibility(toggle(info.getVideoVisibility()));
		updateSelectAllState();
	}

	public void onClickMail() {
		info.setDocVisibility(toggle(info.getDocVisibility()));
		updateSelectAllState();
	}

	public void onClickOk() {
		Intent data = new Intent();
		data.putExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO, info);
		setResult(RESULT_OK, data);
		finish();
	}

	private static int toggle(int selectState) {
		switch (selectState) {
		case 0:
			return 1;
		case 1:
			return 0;
		default:
			return selectState;
		}
	}

	private static int toggleTo(int selectState, int newState) {
		return selectState == 4 ? selectState : newState;
	}

	/** 対象外を除く各項目の選択状態から全選択の状態を決める */
	private void updateSelectAllState() {
		int selected = 0;
		int deselected = 0;
		for (int state : new int[] { info.getContentVisibility(), info.getPhotoVisibility(),
				info.getVideoVisibility(), info.getDocVisibility() }) {
			if (state == 0) {
				selected++;
			} else if (state == 1) {
				deselected++;
			}
		}
		if (deselected == 0) {
			binding.setSelectAllDataState(0);
		} else if (selected == 0) {
			binding.setSelectAllDataState(1);
		} else {
			binding.setSelectAllDataState(2);
		}
	}
}
