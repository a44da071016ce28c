package jp.co.milarix.backup.api;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.api.exception.NetworkIOException;

/**
 * {@link InputStream}からの汎用的な読み込みを行うクラス。
 * {@link IOException}は{@link NetworkIOException}でラップする。
 */
public class StreamReader {
    /**
     * ストリーム。
     */
    private final InputStream stream;
    
    /**
     * コンストラクタ。
     * 
     * @param stream 統合されたストリーム
     */
    private StreamReader(InputStream stream) {
        this.stream = stream;
    }
    
    /**
     * 読み込み処理。
     * 
     * @param buffer 読み込きバッファ
     * @return 読み込まれたサイズ。最後まで読み込まれた場合に-1
     * @throws NetworkIOException 読み込みに失敗した場合
     * @see InputStream#read(byte[])
     */
    public int read(byte[] buffer) throws NetworkIOException {
        try {
            // Returns -1 at end of stream, and 0 only for an empty buffer. Callers must test for
            // -1 before using the count.
            return stream.read(buffer);
        } catch (IOException e) {
            // Every IOException is reported as NetworkIOException, whatever the underlying stream
            // reads from.
            throw new NetworkIOException(e);
        }
    }

    /**
     * ストリームをクローズする。
     * 
     * @throws NetworkIOException クローズに失敗した場合
     */
    public void close() throws NetworkIOException {
        try {
            this.stream.close();
        } catch (IOException e) {
            throw new NetworkIOException(e);
        }
    }
    
    /**
     * {@link InputStream}をラップする。
     *
     * @param stream ラップする{@link InputStream}
     * @return ラップされたStreamReader
     */
    public static StreamReader wrap(InputStream stream) {
        return new StreamReader(stream);
    }
}
