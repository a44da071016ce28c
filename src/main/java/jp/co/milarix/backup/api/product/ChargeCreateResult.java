package jp.co.milarix.backup.api.product;

import jp.co.milarix.backup.api.js3.dto.ChargeAccountDto;

/**
 * 課金アカウントの作成・ログイン・取得の結果。
 * <p>
 * JS3 APIの chargeAccount リソースと同じ項目を持つため、{@link ChargeAccountDto} の項目をそのまま使います。
 */
public class ChargeCreateResult extends ChargeAccountDto {
}
