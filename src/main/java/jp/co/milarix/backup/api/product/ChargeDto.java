package jp.co.milarix.backup.api.product;

import jp.co.milarix.backup.api.js3.dto.PurchasesDto;

/**
 * 課金(Charge)の登録情報。
 * <p>
 * 購入情報の項目は {@link PurchasesDto} と同じです。Charge 登録時に送る項目をこれに加えます。
 */
public class ChargeDto extends PurchasesDto {

	/** ChargeのID */
	public Long id;
	/** アカウントID */
	public String accountId;
	/** 端末ID */
	public String deviceId;
	/** パッケージ名 */
	public String packageName;
	/** 購入日時(Unix時間・ミリ秒) */
	public Long purchaseTime;
	/** 有効期間の開始日時(Unix時間・ミリ秒) */
	public Long startTime;
	/** 有効期間の終了日時(Unix時間・ミリ秒) */
	public Long endTime;
	/** 購入状態 */
	public Integer purchaseState;
	/** 有効期間(月) */
	public Integer period;
	/** プラットフォーム(1:Android) */
	public Integer platform;
	/** 備考 */
	public String note;

}
