package jp.co.milarix.backup.api.auth.model;

/**
 * S3へアクセスするための一時認証情報。
 */
public class TempAuth {

	/** アクセスキーID */
	public String accessKey;
	/** シークレットキー */
	public String secretKey;
	/** セッショントークン */
	public String sessionToken;

}
