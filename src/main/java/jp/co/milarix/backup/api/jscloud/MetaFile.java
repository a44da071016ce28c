/*
 * Describes one backed-up file as plain public fields. These cover its local and cloud paths,
 * type, size and production date, comparison value, thumbnail data, ten free metadata slots, sync
 * version, delete flag and restore source id. The class is Serializable so an instance can be
 * written out as a whole, and toString prints every field.
 */
package jp.co.milarix.backup.api.jscloud;

import java.io.Serializable;

public class MetaFile implements Serializable {

    /**
     * A fixed id keeps serialized forms readable across compatible class edits; changing it makes
     * earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -703173714210516386L;
    /** 管理番号 */
    public Long id;
    /** 他サービスID */
    public Long exServiceId;
    /** ローカルパス */
    public String localPath;
    /** アップロード先 */
    public String cloudPath;
    /** ファイル種別 */
    public Integer fileType;
    /** ダミーファイルフラグ */
    public Integer dummyFlag;
    /** ファイル名 */
    public String fileName;
    /** 作成日時 */
    public Long productionDate;
    /** ファイルサイズ */
    public Long fileSize;
    /** ファイル比較用の値 */
    public String fileCompare;
    /** サムネイル用のデータ */
    public String thumbnailData;
    /** デバイスID */
    public String deviceId;
    /** メタデータ */
    public String metaData1;
    /** メタデータ */
    public String metaData2;
    /** メタデータ */
    public String metaData3;
    /** メタデータ */
    public String metaData4;
    /** メタデータ */
    public String metaData5;
    /** メタデータ */
    public String metaData6;
    /** メタデータ */
    public String metaData7;
    /** メタデータ */
    public String metaData8;
    /** メタデータ */
    public String metaData9;
    /** メタデータ */
    public String metaData10;
    /** 同期バージョン */
    public Long syncVersion;
    /** 削除フラグ */
	public Integer deleteFlag;
	/** 復元元ID */
	public Long restFromId;
	
    @Override
    public String toString() {
        // Concatenates every field, including thumbnailData, so the string grows with the
        // thumbnail text; null fields print as null.
        return "MetaFile [id=" + id + ", exServiceId=" + exServiceId + ", localPath=" + localPath+ ", cloudPath=" + cloudPath
                + ", fileType=" + fileType + ", dummyFlag=" + dummyFlag + ", fileName=" + fileName+ ", productionDate="
                + productionDate + ", fileSize=" + fileSize + ", fileCompare=" + fileCompare + ", thumbnailData=" + thumbnailData
                + ", deviceId=" + deviceId + ", metaData1=" + metaData1 + ", metaData2=" + metaData2 + ", metaData3=" + metaData3
                + ", metaData4=" + metaData4 + ", metaData5=" + metaData5 + ", metaData6=" + metaData6 + ", metaData7=" + metaData7
                + ", metaData8=" + metaData8 + ", metaData9=" + metaData9 + ", metaData10=" + metaData10 + ", syncVersion=" + syncVersion
                + ", deleteFlag=" + deleteFlag + ", restFromId=" + restFromId + "]";
    }
}
