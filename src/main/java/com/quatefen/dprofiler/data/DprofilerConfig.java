/*
 * Holds the settings for the ServerSDK connection and for ad API request restriction, and passes
 * them between Android components as a Parcelable. The nested Builder collects values through
 * chained setters. build() copies them into a new instance only after checking the ServerSDK URL,
 * so every instance it makes has a non-empty URL. writeToParcel writes the six fields in a fixed
 * order, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.quatefen.dprofiler.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quatefen.dprofiler.util.ParcelUtils;

/**
 * DPROFILER設定情報。
 */
public class DprofilerConfig implements Parcelable {

	/** ServerSDK連携URL */
	private String serverSdkUrl;
	/** ServerSDKコネクションタイムアウト */
	private Integer serverSdkConnectTimeout;
	/** ServerSDKリードタイムアウト */
	private Integer serverSdkReadTimeout;
	/** アプリケーションID */
	private String applicationId;
	/** 広告API再実行抑止用インターバル */
	private Long adRestrictRequestInterval;
	/** 広告API再実行回数 */
	private Integer adRestrictRequestCount;

	/**
	 * Private, so code outside the class gets instances only through Builder.build() or CREATOR;
	 * build() assigns the fields directly.
	 */
	private DprofilerConfig() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; a Parcel is read
	 * sequentially, so reordering one side shifts every later value.
	 */
	private DprofilerConfig(Parcel in) {
		this.serverSdkUrl = ParcelUtils.readNullableString(in);
		this.serverSdkConnectTimeout = ParcelUtils.readNullableInt(in);
		this.serverSdkReadTimeout = ParcelUtils.readNullableInt(in);
		this.applicationId = ParcelUtils.readNullableString(in);
		this.adRestrictRequestInterval = ParcelUtils.readNullableLong(in);
		this.adRestrictRequestCount = ParcelUtils.readNullableInt(in);
	}

	public String getServerSdkUrl() {
		return serverSdkUrl;
	}

	/**
	 * Boxed, and build() never fills in unset values, so callers must handle null here and in the
	 * other getters.
	 */
	public Integer getServerSdkConnectTimeout() {
		return serverSdkConnectTimeout;
	}

	public Integer getServerSdkReadTimeout() {
		return serverSdkReadTimeout;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public Long getAdRestrictRequestInterval() {
		return adRestrictRequestInterval;
	}

	public Integer getAdRestrictRequestCount() {
		return adRestrictRequestCount;
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the contract with the Parcel constructor above; add or move fields in
		// both places together.
		ParcelUtils.writeNullableString(dest, this.serverSdkUrl);
		ParcelUtils.writeNullableInt(dest, this.serverSdkConnectTimeout);
		ParcelUtils.writeNullableInt(dest, this.serverSdkReadTimeout);
		ParcelUtils.writeNullableString(dest, this.applicationId);
		ParcelUtils.writeNullableLong(dest, this.adRestrictRequestInterval);
		ParcelUtils.writeNullableInt(dest, this.adRestrictRequestCount);
	}

	/**
	 * The framework uses this to recreate instances; newArray only allocates an array whose slots
	 * are null.
	 */
	public static final Parcelable.Creator<DprofilerConfig> CREATOR = new Parcelable.Creator<DprofilerConfig>() {
		public DprofilerConfig createFromParcel(Parcel in) {
			return new DprofilerConfig(in);
		}

		public DprofilerConfig[] newArray(int size) {
			return new DprofilerConfig[size];
		}
	};

	/**
	 * Builder.
	 */
	public static final class Builder {

		/**
		 * Mirrors the outer fields; all start null, and build() requires only serverSdkUrl.
		 */
		private String serverSdkUrl;
		private Integer serverSdkConnectTimeout;
		private Integer serverSdkReadTimeout;
		private String applicationId;
		private Long adRestrictRequestInterval;
		private Integer adRestrictRequestCount;

		/**
		 * Each setter returns this so calls can be chained; setting the same value twice keeps the
		 * last one.
		 */
		public Builder setServerSdkUrl(String serverSdkUrl) {
			this.serverSdkUrl = serverSdkUrl;
			return this;
		}

		public Builder setServerSdkConnectTimeout(Integer serverSdkConnectTimeout) {
			this.serverSdkConnectTimeout = serverSdkConnectTimeout;
			return this;
		}

		public Builder setServerSdkReadTimeout(Integer serverSdkReadTimeout) {
			this.serverSdkReadTimeout = serverSdkReadTimeout;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setAdRestrictRequestInterval(Long adRestrictRequestInterval) {
			this.adRestrictRequestInterval = adRestrictRequestInterval;
			return this;
		}

		public Builder setAdRestrictRequestCount(Integer adRestrictRequestCount) {
			this.adRestrictRequestCount = adRestrictRequestCount;
			return this;
		}

		public DprofilerConfig build() {
			// TextUtils.isEmpty is true for both null and "", so either one throws. For example,
			// setServerSdkUrl("") followed by build() fails, while every other field may be left
			// null.
			if (TextUtils.isEmpty(serverSdkUrl)) {
				throw new IllegalArgumentException("Require ServerSDK url.");
			}
			// Values are copied into a fresh instance, so later setter calls on the same Builder
			// don't change configs that were already built.
			DprofilerConfig config = new DprofilerConfig();
			config.serverSdkUrl = this.serverSdkUrl;
			config.serverSdkConnectTimeout = this.serverSdkConnectTimeout;
			config.serverSdkReadTimeout = this.serverSdkReadTimeout;
			config.applicationId = this.applicationId;
			config.adRestrictRequestInterval = this.adRestrictRequestInterval;
			config.adRestrictRequestCount = this.adRestrictRequestCount;
			return config;
		}
	}
}
