/*
 * Holds one JSBV account's settings as plain public fields, including its list of linked service
 * ids.
 */
package jp.co.milarix.backup.api.jscloud;

import java.util.List;

public class JsbvAccount {
    public Long id;                 // アカウントID
    public Long chargeAccountId;    // 課金アカウントID
    public Long gcalServiceId;      // GCALのサービスID
    public Integer setGeo;         // ジオロケーションの設定
    public Integer setReco;        // 画像認識の設定
    public String timezone;        // タイムゾーン
    public String locale;          // 言語コード
    /**
     * Each entry pairs an id with a String service type.
     */
    public List<VariousId> exServiceIdList;  // サービスIDのリスト
}
