package jp.co.milarix.backup.dto;

/**
 * Plain field holder for one file record. The ten metaData fields are independent strings, and
 * dummyFlag is an int whose meaning is set by callers.
 */
public class MetaFileDto {

	/** ID */
	public long _id;

	/** 本体ファイル名 */
	public String fileName;

	/** 本体ファイルサイズ */
	public long fileSize;

	/** 本体ファイルタイプ */
	public int fileType;

	/** 生成日時 */
	public long productionDate;

	/** サムネイルデータ */
	public String thumbnailData;

	/** サービスID */
	public String exServiceId;

	/** 端末識別情報 */
	public String deviceId;

	/** 本体ファイルパス */
	public String localPath;

	/** クラウドパス */
	public String cloudPath;

	/** 整合性チェック(ハッシュ値) */
	public String fileCompare;

	/** メタデータ(成形データ) */
	public String metaData1;

	/** メタデータ(成形データ) */
	public String metaData2;

	/** メタデータ(成形データ) */
	public String metaData3;

	/** メタデータ(成形データ) */
	public String metaData4;

	/** メタデータ(成形データ) */
	public String metaData5;

	/** メタデータ(成形データ) */
	public String metaData6;

	/** メタデータ(成形データ) */
	public String metaData7;

    /** メタデータ(成形データ) */
    public String metaData8;

    /** メタデータ(成形データ) */
    public String metaData9;

    /** メタデータ(成形データ) */
    public String metaData10;

    /** ダミーフラグ */
    public int dummyFlag;
}
