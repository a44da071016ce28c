package net.talterel.sdk;

/**
 * SDK共通定数.
 * <p>SDKのクラスはこのインタフェースを実装して定数を参照します。</p>
 */
public interface AdFetcher {

	/** ログ出力の最低レベル (Logger.LogLevel の値) */
	int LOG_LEVEL = 4;
}
