/*
 * Latitude and longitude are held as Strings, not numbers, next to a boxed Integer flag; no
 * parsing or range check happens here.
 */
package jp.co.milarix.backup.api.js3.dto;

public class GpsInfoDto {

    /** 位置情報取得フラグ */
    public Integer acquisitionYN;
    /** 緯度 */
    public String lat;
    /** 経度 */
    public String lon;

}
