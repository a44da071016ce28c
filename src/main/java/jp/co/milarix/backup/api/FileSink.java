/*
 * Writes bytes to a local file through one FileOutputStream opened in the constructor, turning
 * every failure from opening, writing, syncing or closing into LocalIOException. Callers write
 * chunks, may call getSyncHandle().sync() to force the data to the device, then close; the sync
 * handle shares the stream's descriptor, so it has to be used before close.
 */
package jp.co.milarix.backup.api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;

import jp.co.milarix.backup.api.exception.LocalIOException;

/**
 * ファイル書き込み用クラス。
 */
public class FileSink {
    /**
     * ファイル書き込み用ストリーム。
     */
    private final FileOutputStream stream;
    
    /**
     * コンストラクタ。
     * 
     * @param file ファイル
     * @throws LocalIOException ファイルが開けなかった場合
     */
    public FileSink(File file) throws LocalIOException {
        try {
            // Opening truncates an existing file, and a path that is a directory or cannot be
            // created raises FileNotFoundException.
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new LocalIOException(e);
        }
    }
    
    /**
     * 書き込み処理。
     * 
     * @param buffer バッファ
     * @param offset バッファから読み込みを開始するオフセット
     * @param length 書き込む長さ
     * @throws LocalIOException ファイルの書き込みに失敗した場合
     * @see FileOutputStream#write(byte[], int, int)
     */
    public void write(byte[] buffer, int offset, int length) throws LocalIOException {
        try {
            stream.write(buffer, offset, length);
        } catch (IOException e) {
            throw new LocalIOException(e);
        }
    }
    
    /**
     * 同期用ハンドルの取得。
     * 
     * @return 同期用ハンドル
     * @throws LocalIOException ファイルディスクリプタの取得に失敗した場合
     */
    public FileDescriptorSync getSyncHandle() throws LocalIOException {
        try {
            // getFD returns the descriptor of this open stream, so the handle syncs exactly the
            // data written through this sink.
            return new FileDescriptorSync(stream.getFD());
        } catch (IOException e) {
            throw new LocalIOException(e);
        }
    }
    
    /**
     * ストリームをクローズする。
     * 
     * @throws LocalIOException クローズに失敗した場合
     */
    public void close() throws LocalIOException {
        try {
            stream.close();
        } catch (IOException e) {
            throw new LocalIOException(e);
        }
    }

    /**
     * {@link FileDescriptor}の同期メソッドを呼び出すための構造体。
     */
    public static class FileDescriptorSync {
        private final FileDescriptor descriptor;
        
        private FileDescriptorSync(FileDescriptor descriptor) {
            this.descriptor = descriptor;
        }
        
        public void sync() throws LocalIOException {
            try {
                // FileDescriptor.sync blocks until buffered data for the descriptor has reached
                // the storage device; its only checked failure is SyncFailedException.
                descriptor.sync();
            } catch (SyncFailedException e) {
                throw new LocalIOException(e);
            }
        }
    }
}
