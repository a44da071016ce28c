package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * バックアップ先を抽象化したインターフェース。
 * 
 * zip などへのデータの書き出しを一般化。
 */
public interface BackupDestination {

    /**
     * 保存したサイズを取得するメソッドを追加した出力ストリーム。
     */
    abstract class DestinationStream extends OutputStream {

        /**
         * 保存したサイズを返す。
         * 
         * @throws IOException
         */
        public abstract long getStoredSize() throws IOException;
    }


    /**
     * 出力ストリームを開く。
     * 
     * @param path 保存する名前
     * @return ストリーム
     * @throws IOException
     */
	public DestinationStream openStreamFor(String path) throws IOException;
    
    /**
     * 指定の入力ストリームを、指定の名前で保存する。
     * 
     * @param path 保存する名前
     * @param is 入力ストリーム
     * @return 保存したサイズ
     * @throws IOException
     */
    public long storeEntry(String path, InputStream is) throws IOException;

    /**
     * 終了処理。インターフェース上での呼び出しは義務づけず、送出インスタンスの使用者に呼び出しの責任がある。
     */
    public void terminate() throws IOException;
}
