/*
 * Hands out log writers and loggers for files. open() keeps one writer per File in a static cache
 * of soft references registered on a queue, and drains that queue on each call so cleared entries
 * drop out. On a miss it deletes and recreates the data file and its sibling ".idx" index, then
 * wraps both in an IndexedLogWriter whose close also evicts it. getLogger instead opens both files
 * in place on every call, without caching. All cache access is locked on LogManager.class.
 */
package jp.co.milarix.backup.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * ログライターマネージャ<br>
 * ログライターのインスタンスを管理し、オープンする。
 */
public class LogManager {

	private static final ReferenceQueue<LogWriter> referenceQueue = new ReferenceQueue<LogWriter>();
	
	private static final HashMap<File, Reference<LogWriter>> cache = new HashMap<File, Reference<LogWriter>>();
	
	/**
	 * Returns the cached writer for this file while it is still reachable and not closed. Otherwise
	 * it opens a new one over freshly emptied data and index files.
	 */
	public static LogWriter open(File file) throws LogException {
		synchronized(LogManager.class) {
			Reference<? extends LogWriter> ref;
			// cache.values().remove(ref) drops one mapping whose value is this cleared reference,
			// whatever File key it was stored under.
			while((ref = referenceQueue.poll()) != null) {
				cache.values().remove(ref);
				LogWriter l = ref.get();
				if(l != null) {
					// 念のためリソースリークを回収
					l.close();
					File f = l.getFile();
					cache.remove(f);
				}
			}
			
			LogWriter logWriter = null;
			if(cache.containsKey(file)) {
				// A key may still map to a reference whose writer has been collected; get() then
				// returns null, and a fresh writer is built below.
				logWriter = cache.get(file).get();
			}
		
			if(logWriter == null) {
				try {
					// The data file is opened before the index, and both helpers delete any
					// existing file before opening it, which is how open() empties earlier logs,
					// unlike getLogger.
					FileChannel ch = openDataChannel(file);
					FileChannel idx = openIndexChannel(file);
					LogFile cfile = new LogFile(file, ch);
					IndexFile ifile = new IndexFile(idx);
					logWriter = new IndexedLogWriter(ifile, cfile) {
						@Override
						public void close() {
							// A closed writer leaves the cache, so the next open() makes a new one.
							synchronized(LogManager.class) {
								super.close();
								cache.remove(file);
							}
						}
					};
					
					Reference<LogWriter> lref =
							new SoftReference<LogWriter>(logWriter, referenceQueue);
					cache.put(file, lref);
				} catch(IOException e) {
					throw new LogException(e.getMessage(), e);
				}
			}
			
			return logWriter;
		}
	}
	
	/**
	 * 読み書きできるロガーを開く。書き手（バックアップ・復元）と読み手（進捗画面）が同じファイルを開くので、
	 * open() と違い既存のログは消さない。消すのは書き手が truncate() で行う。
	 */
	public static Logger getLogger(File file) throws LogException {
		try {
			final File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileChannel idx = new RandomAccessFile(new File(file.getPath() + ".idx"), "rw").getChannel();
			FileChannel ch = new RandomAccessFile(file, "rw").getChannel();
			return new LoggerImpl(new LogIndex(idx), new LogData(file, ch));
		} catch (IOException e) {
			throw new LogException(e.getMessage(), e);
		}
	}

	private static FileChannel openIndexChannel(File file) throws FileNotFoundException {
		File idxFile = new File(file.getPath() + ".idx");
		final File dir = idxFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		
		if (idxFile.exists()) {
			idxFile.delete();
		}
		return new RandomAccessFile(idxFile, "rw").getChannel();
	}
	
	private static FileChannel openDataChannel(File file) throws FileNotFoundException {
		final File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		
		if (file.exists()) {
			file.delete();
		}
		return new RandomAccessFile(file, "rw").getChannel();
	}
}
