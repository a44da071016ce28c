package jp.co.milarix.backup.api.js3.dto;

/**
 * Flags and sizes are boxed, so each may be null. Unboxing a null directFlag or deleteFlag into an
 * int throws NullPointerException. productionDate is in milliseconds. metaData1 to metaData10 are
 * free-form strings.
 */
public class BackupMediaFileDto {

    /**ファイルID*/
    public Long backupMediaFileId;
    /**保存ファイルID*/
    public Long restFromId;
    /**バックアップ先URI（ファイルがある場所のURI）*/
    public String backupMediaUri;
    /**ファイルハッシュ値*/
    public String fileHash;
    /**ファイル名*/
    public String fileName;
    /**ファイルタイプ*/
    public Integer fileType;
    /**ファイルサイズ*/
    public Long fileSize;
    /**コンテンツタイプ*/
    public String contentType;
    /**サムネイル情報*/
    public String thumbnailData;
    /**ダイレクトアップロードフラグ*/
    public Integer directFlag;
    /**リストア先ローカルPATH*/
    public String localPath;
    /**リストア後に削除に変更した場合に利用*/
    public Integer deleteFlag;
    /**登録日時（Unix時間・ミリ秒）*/
    public Long productionDate;
    /**追加情報1*/
    public String metaData1;
    /**追加情報2*/
    public String metaData2;
    /**追加情報3*/
    public String metaData3;
    /**追加情報4*/
    public String metaData4;
    /**追加情報5*/
    public String metaData5;
    /**追加情報6*/
    public String metaData6;
    /**追加情報7*/
    public String metaData7;
    /**追加情報8*/
    public String metaData8;
    /**追加情報9*/
    public String metaData9;
    /**追加情報10*/
    public String metaData10;

}
