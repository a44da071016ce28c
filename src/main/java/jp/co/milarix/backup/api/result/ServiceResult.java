/*
 * Immutable pair of an int count and one ServiceInfoDto from a service lookup; getService returns
 * the same reference given to the constructor, so a null passes through unchanged.
 */
package jp.co.milarix.backup.api.result;

import jp.co.milarix.backup.api.product.ServiceInfoDto;

/**
 * サービス参照系APIのレスポンスの結果クラスです。
 *
 */
public class ServiceResult {

	/**
	 * レスポンスコード。
	 */
	private final int count;
	
	/**
	 * サービス。
	 */
	private final ServiceInfoDto service;

	public ServiceResult(int count, ServiceInfoDto service) {
		super();
		this.count = count;
		this.service = service;
	}

	/**
	 * カウントを返却します。
	 * @return カウント
	 */
    public int getCount() {
		return count;
	}

	/**
	 * サービスを返却します。
	 * @return サービス
	 */
    public ServiceInfoDto getService() {
		return service;
	}
}
