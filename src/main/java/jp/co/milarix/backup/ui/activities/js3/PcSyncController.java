package jp.co.milarix.backup.ui.activities.js3;

import android.content.Context;

/**
 * PC 同期画面から見た JS3 の課金アカウントです。<br />
 * Outlook 連携アドオンの購入を課金アカウントで確認できるか、メール確認待ちの仮アカウントと
 * それを作った状況を返します。
 */
public class PcSyncController {

	private JS3Model js3Model;

	public void initialize(Context context) {
		js3Model = new JS3Model();
		js3Model.isDeviceIdMissing(context);
	}

	/** 仮アカウントを作った状況。仮アカウントがなければ null。 */
	public CreateSituation getCreateSituation() {
		JS3Model.TempChargeAccount account = js3Model.getTempChargeAccount();
		return account == null ? null : new CreateSituation(account.createdSituation);
	}

	/** メール確認待ちの仮アカウント。なければ null。 */
	public JS3Model.TempChargeAccount getChargeAccount() {
		return js3Model.getTempChargeAccount();
	}

	/** 課金アカウントがあり、購入をサーバーで確認できるか。 */
	public boolean canCheckPurchase() {
		return js3Model.hasChargeId();
	}

	/** 購入の確認に使う JS3 のモデル。 */
	public JS3Model getModel() {
		return js3Model;
	}

	public void release() {
		js3Model.closeChargeApi();
	}

	public void dispose() {
		release();
	}
}
