/*
 * Counts how many entries a converter reports through entryProcessed, and ignores read sizes and
 * close notifications.
 */
package jp.co.milarix.backup.util.helper;

import jp.co.milarix.backup.process.foma.V2BackupDataConverter;

/**
 * 現在見ているV2BackupDataConverterのエントリ数を取得するためのヘルパークラス.
 */
public class ConverterCallbackHelper implements V2BackupDataConverter.ConverterCallback {
    private int mEntrys;
    @Override
    public void read(long size) {
    }
    @Override
    public void entryProcessed() {
        mEntrys++;
    }
    @Override
    public void closed() {
    }
    
    /**
     * Returns the number of entryProcessed calls received so far, starting at zero.
     */
    public int getEntrys() {
        return mEntrys;
    }
}
