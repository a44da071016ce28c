/*
 * Serializable holder for an ad slot: an app id and a meta-data key suffix fixed at construction,
 * plus suid and sad values that can be changed.
 */
package net.talterel.sdk.app;

import java.io.Serializable;

/**
 * 広告枠(メディア)の設定.
 * <p>keySuffix はマニフェストの meta-data キー (ADC_MEDIA_SITE_ID 等) の接尾辞です。</p>
 */
public final class AdcAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String appId;
	private final String keySuffix;
	private String suid;
	private String sad;

	public AdcAppInfo(String appId, String keySuffix) {
		this.appId = appId;
		// Null is stored as "", so getKeySuffix never returns null.
		this.keySuffix = keySuffix == null ? "" : keySuffix;
	}

	public String getAppId() {
		return appId;
	}

	public String getKeySuffix() {
		return keySuffix;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getSad() {
		return sad;
	}

	public void setSad(String sad) {
		this.sad = sad;
	}
}
