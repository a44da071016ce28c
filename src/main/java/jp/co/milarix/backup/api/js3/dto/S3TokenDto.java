/*
 * Holds an access key id, secret key and session token as public Strings that are set and read
 * directly, with no validation.
 */
package jp.co.milarix.backup.api.js3.dto;

public class S3TokenDto {

    /** アクセスキー ID */
    public String accessKeyId;
    /** シークレットアクセスキー */
    public String secretKey;
    /** セッショントークン */
    public String sessionToken;

}
