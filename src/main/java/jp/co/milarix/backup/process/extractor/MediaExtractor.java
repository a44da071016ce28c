package jp.co.milarix.backup.process.extractor;

/**
 * メディアファイルを抽出します。
 *
 */
public interface MediaExtractor extends Extractor {

    /**
     * どのボリュームの内容を抽出するか設定します。
     *
     * @param volumeName ボリューム名
     */
    void setVolume(String volumeName);

}
