/*
 * Writes entries into a backup ZIP archive in one of two ways: by streaming into the ArchiveEntry
 * that openEntry returns, or by copying a whole InputStream with writeEntry. close finishes the
 * archive and can also fail with zip4j's ZipException.
 */
package jp.co.milarix.backup.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.exception.ZipException;

/**
 * バックアップのアーカイブ（ZIP）へエントリを書き込む。<br>
 * エントリは1つずつ開いて書き、閉じてから次を開く。
 */
public interface ArchiveWriter2 {
	public abstract static class ArchiveEntry extends OutputStream {
		/** 閉じた後に、書き込まれたバイト数を返す。 */
		public abstract long getBytesWritten();
	}

	public ArchiveEntry openEntry(String entryName) throws IOException;

	public long writeEntry(String entryName, InputStream inputStream) throws IOException;

	public void close() throws IOException, ZipException;
}
