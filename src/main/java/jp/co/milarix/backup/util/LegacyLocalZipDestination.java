/*
 * Writes backup entries into a single zip archive, stored either at a given file path or in the
 * app's private files directory. The create methods open the output file, choose the name encoding
 * and optional password, and wrap the zip stream. Each storeEntry or openStreamFor call starts a
 * new entry on that shared stream. Closing the entry stream ends the entry, and terminate ends the
 * whole archive.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.Util;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipOutputStream;

/**
 * ローカルファイルのzip形式バックアップ.
 */
public class LegacyLocalZipDestination implements LegacyBackupDestination {

	/** zipアウトプットストリーム */
	private ZipOutputStream mDest;

	/**
	 * コンストラクタ.
	 * 
	 * @param dest
	 * @throws IOException
	 */
	private LegacyLocalZipDestination(ZipOutputStream dest) throws IOException {
		mDest = dest;
	}

	/**
	 * インスタンス生成.
	 * 
	 * @param context
	 * @param target
	 *            ファイル.
	 * @return インスタンス.
	 * @throws IOException
	 */
	public static LegacyLocalZipDestination create(Context context, File target)
			throws IOException {
		return create(context, target, null);
	}

	/**
	 * インスタンス生成.
	 * 
	 * @param context
	 * @param target
	 *            ファイル.
	 * @param password
	 *            パスワード
	 * @return インスタンス.
	 * @throws IOException
	 */
	public static LegacyLocalZipDestination create(Context context,
			File target, String password) throws IOException {
		// An unset "zip_encoding" preference yields null, which selects the constructor without an
		// encoding and the platform default charset for the password.
		String zipEncoding = Util.getPref(context).getString(
				"zip_encoding", null);
		return create(target, zipEncoding, password);
	}

	/**
	 * インスタンス生成.
	 * 
	 * @param target
	 *            ファイル.
	 * @param encoding
	 * @param password
	 *            パスワード
	 * @return インスタンス.
	 * @throws IOException
	 */
	public static LegacyLocalZipDestination create(File target, String encoding,
			String password) throws IOException {
		// Any existing file at target is truncated and overwritten.
		FileOutputStream fos = new FileOutputStream(target);
		ZipOutputStream zos;
		if (encoding != null) {
			zos = new ZipOutputStream(fos, encoding);
			if (password != null) {
				// The password is encoded with the same charset as the entry names; an unknown
				// charset name throws UnsupportedEncodingException.
				zos.setPassword(password.getBytes(encoding));
			}
		} else {
			zos = new ZipOutputStream(fos);
			if (password != null) {
				zos.setPassword(password.getBytes());
			}
		}
		return new LegacyLocalZipDestination(zos);
	}

	/**
	 * PCへのバックアップ用のインスタンス生成.
	 * 
	 * @param target
	 *          ファイル.
	 * @param password
	 *            パスワード
	 * @param context コンテキスト.
	 * @return インスタンス.
	 * @throws IOException
	 */
	public static LegacyLocalZipDestination createForPc(File target,
			String password, Context context) throws IOException {
		ZipOutputStream zos;
		String zipEncoding = Util.getPref(context).getString("zip_encoding",
				null);
		// Only the name of target is used; its directory is ignored, and the archive is written
		// privately into the app's files directory.
		FileOutputStream fos = context.openFileOutput(target.getName(),
				Context.MODE_PRIVATE);
		if (zipEncoding != null) {
			zos = new ZipOutputStream(fos, zipEncoding);
			if (password != null) {
				zos.setPassword(password.getBytes(zipEncoding));
			}
		} else {
			zos = new ZipOutputStream(fos);
			if (password != null) {
				zos.setPassword(password.getBytes());
			}
		}
		return new LegacyLocalZipDestination(zos);
	}

	@Override
	public void terminate() throws IOException {
		// No entry can be written after this.
		mDest.close();
	}

	@Override
	public long storeEntry(String path, InputStream file) throws IOException {
		LegacyDestinationStream dest = openStreamFor(path);
		try {
			IOUtil.copy(file, dest);
		} finally {
			// Closing in finally ends the entry even if the copy fails, so the shared stream can
			// still take further entries or be terminated.
			dest.close();
		}
		// Read after close, once the entry is finished.
		return dest.getStoredSize();
	}

	@Override
	public LegacyDestinationStream openStreamFor(String path)
			throws IOException {
		return new LegacyZipDestinationStream(mDest, path);
	}

	/**
	 * Forwards one entry's bytes to the shared zip stream; close ends only this entry, not the
	 * archive.
	 */
	static class LegacyZipDestinationStream extends LegacyDestinationStream {

		/** zipアウトプットストリーム */
		private final ZipOutputStream mZipOut;
		private final ZipEntry mEntry;

		/**
		 * コンストラクタ.
		 * 
		 * @param dest
		 *            zipアウトプットストリーム
		 * @param path
		 *            パス
		 * @throws IOException
		 */
		private LegacyZipDestinationStream(ZipOutputStream dest, String path)
				throws IOException {
			super();
			mZipOut = dest;
			mEntry = new ZipEntry(path);
			// The entry starts here, so close each returned stream before opening the next one.
			mZipOut.putNextEntry(mEntry);
		}

		@Override
		public void write(int oneByte) throws IOException {
			mZipOut.write(oneByte);
		}

		@Override
		public void close() throws IOException {
			mZipOut.closeEntry();
		}

		@Override
		public void flush() throws IOException {
			mZipOut.flush();
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			mZipOut.write(buffer, byteOffset, byteCount);
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			mZipOut.write(buffer);
		}

		@Override
		public long getStoredSize() {
			return mEntry.getCompressedSize();
		}

	}

}
