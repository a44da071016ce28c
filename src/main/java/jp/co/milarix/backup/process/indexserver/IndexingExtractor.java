package jp.co.milarix.backup.process.indexserver;

import java.io.IOException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * インデックス処理用のExtractor。
 */
public interface IndexingExtractor extends Extractor {

    /**
     * データを抽出します。インデックス用の抽出はZIPを開かないので、ZipExceptionは投げません。
     *
     * @param op バックアップオペレーション
     */
    @Override
    public void extract(BackupContext op) throws IOException;

}
