/*
 * The token value and its expiry in Unix milliseconds; expired is a boxed Long, so it is null when
 * no expiry was set.
 */
package jp.co.milarix.backup.api.js3.dto;

public class TempAuthDto {

    /** トークン値 */
    public String tokenValue;
    /** 有効期限;Unix時間・ミリ秒 */
    public Long expired;

}
