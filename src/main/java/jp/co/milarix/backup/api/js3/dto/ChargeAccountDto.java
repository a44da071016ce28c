/*
 * Plain public-field holder for a charge account's identity, capacities and expiry. All numbers
 * are boxed Long, so any of them can be null, and nothing here enforces any relation among the
 * three capacity fields.
 */
package jp.co.milarix.backup.api.js3.dto;

public class ChargeAccountDto {

    /**チャージID*/
    public String chargeId;
    /**メールアドレス*/
    public String mailAddress;
    /**アカウント名*/
    public String accountName;
    /**自動設定*/
    public String autoSetting;
    /**合計容量(アプリデータ保存機能含む)*/
    public Long totalMediaCapacity;
    /**合計容量(アプリデータ保存機能非含む)*/
    public Long totalAppCapacity;
    /**利用可能な容量*/
    public Long availableCapacity;
    /**有効期限(Unix時間・ミリ秒)*/
    public Long expired;

}
