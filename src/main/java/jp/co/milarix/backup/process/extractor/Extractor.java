package jp.co.milarix.backup.process.extractor;

import android.content.Context;

import java.io.IOException;

import jp.co.milarix.backup.BackupContext;

import net.lingala.zip4j.exception.ZipException;

/**
 * バックアップデータをシステムやアプリケーションから取り出します。
 *
 */
public interface Extractor {

    /**
     * 使用可能なExtractorかどうかを判定します。
     *
     * @param c コンテキスト
     * @return boolean
     */
    public boolean isAvailable(Context c);

    /**
     * データを抽出します。
     *
     * @param op バックアップオペレーション
     */
    public void extract(BackupContext op) throws IOException, ZipException;

}
