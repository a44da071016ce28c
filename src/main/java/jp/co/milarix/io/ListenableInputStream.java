package jp.co.milarix.io;

import java.io.InputStream;

/**
 * 読み込み位置と close を {@link InputStreamListener} に知らせるストリーム。
 * 通知の間隔は {@link ProgressInputStream} と同じ (ブロック境界・終端・close)。
 */
public class ListenableInputStream extends ProgressInputStream {

	public interface InputStreamListener {
		/**
		 * @param read このストリームで読み込んだバイト数 (読み込み位置)
		 */
		void read(long read);

		void closed();
	}

	public ListenableInputStream(InputStream in, final InputStreamListener listener, long blockSize) {
		super(in, new ProgressListener() {
			@Override
			public void onProgress(long current) {
				listener.read(current);
			}

			@Override
			public void onFinish() {
				listener.closed();
			}
		}, blockSize);
	}
}
