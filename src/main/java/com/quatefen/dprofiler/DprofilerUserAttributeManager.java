package com.quatefen.dprofiler;

/**
 * ユーザ属性管理インタフェースです.
 */
public interface DprofilerUserAttributeManager {

    /**
     * ユーザ属性を保存します
     */
    public void save();

    /**
     * 広告IDを設定します.
     *
     * @param idfa 広告ID
     * @return オブジェクトを返します
     */
    public DprofilerUserAttributeManager setAdvertisingId(String idfa);

    /**
     * ユーザ属性を設定します
     *
     * @param key キーの文字列
     * @param value 設定する値
     * @return オブジェクトを返します
     */
    public DprofilerUserAttributeManager setAttribute(String key, String value);

    /**
     * ユーザ属性を削除します
     *
     * @param key キーの文字列
     * @return オブジェクトを返します
     */
    public DprofilerUserAttributeManager removeValue(String key);

    /**
     * 開始時刻を設定します
     *
     * @param startTime APIが開始された時刻(ミリ秒)
     * @return オブジェクトを返します
     */
    public DprofilerUserAttributeManager setStartTime(long startTime);
}
