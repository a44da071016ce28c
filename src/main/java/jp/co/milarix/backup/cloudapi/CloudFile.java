package jp.co.milarix.backup.cloudapi;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation's fields must also be serializable, or writing an
 * instance fails.
 */
public interface CloudFile extends Serializable {

    /**
     * ファイル名を取得します。
     *
     * @return ファイル名
     */
    public abstract String getName();

    /**
     * ディレクトリかどうかを判定します。
     *
     * @return ディレクトリの場合はtrue
     */
    public abstract boolean isDirectory();

    /**
     * ファイル作成日時を取得します。
     *
     * @return ファイル作成日時
     */
    public abstract long getCreatedDateTime();

    /**
     * @return 固有識別子。
     */
    public abstract String getUnique();

    /**
     * @return ファイルの大きさ（Byte）
     */
    public abstract long getSize();

}
