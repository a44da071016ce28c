/*
 * SQLite helpers that register themselves by database name in a static map when constructed and
 * are then fetched through static getters. A name must be constructed exactly once before any
 * getter asks for it; a second construction throws. onCreate runs the statements in
 * assets/ddl/onCreate.<name>.ddl. onUpgrade runs one assets/ddl/onUpgrade.<name>.<from>.<to>.ddl
 * per version step. Each runs in one transaction, followed by a subclass hook. DdlReader splits
 * the asset text on ';'.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BackupDbOpenHelper extends SQLiteOpenHelper {
	
	private static final File cursorLogFile = null;

	/**
	 * Filled only by the constructor and never cleared, so each name can be constructed once per
	 * process.
	 */
	private static final Map<String, BackupDbOpenHelper> instances = new HashMap<String, BackupDbOpenHelper>();

	private static final SQLiteDatabase.CursorFactory cursorFactory = new SQLiteDatabase.CursorFactory() {
		public Cursor newCursor(SQLiteDatabase db,
				SQLiteCursorDriver masterQuery, String editTable,
				SQLiteQuery query) {
			return new SQLiteCursor(db, masterQuery, editTable, query) {
				final Throwable creationStack = new Throwable();

				@Override
				protected void finalize() {
				    try {
					    if(!isClosed()) {
					    	System.err.println("*****************!!!!!!!! CURSOR NOT CLOSED !!!!!!!!*****************");
					    	System.err.println("Following is the stack trace of the creation of this unclosed cursor. YOU MUST DO SOMETHING ABOUT THIS.");
					    	creationStack.printStackTrace(System.err);
					    	System.err.flush();
					    	try {
					    		PrintStream log = 
					    			new PrintStream(new FileOutputStream(cursorLogFile, true), true);
					    		try {
					    			long t = System.currentTimeMillis();
					    			log.println(String.format("[%1$tY/%1$tm/%1$td %1$tH:%1$tM:%1$tS.%1$tL] -------------------------------------------------", t));
					    			creationStack.printStackTrace(log);
					    		} finally {
					    			log.close();
					    		}
				    		} catch(IOException e) {
				    			// ignore.
				    		}
					    }
				    } finally {
					    super.finalize();
				    }
				}
			};
		}
	};

	private static final Charset utf8Charset = Charset.forName("UTF-8");

	private final String databaseName;

	private final Context context;

	/**
	 * The cast throws ClassCastException if the helper registered under that name is not an
	 * InternalBackupDatabase.
	 */
	public static InternalBackupDatabase getDatabase(boolean isJS3) {
		String name = isJS3 ? BackupConstants.js3DatabaseName: "internal";
		InternalBackupDatabase db = (InternalBackupDatabase) instances.get(name);
		if (db == null) {
			throw new IllegalStateException(String.format(
					"database(%s) has not been initialized.", name));
		}
		return db;
	}
	
	/**
	 * The helper registered under the given database name ("internal", "backupdata" ...).
	 */
	public static BackupDbOpenHelper getInstance(String name) {
		BackupDbOpenHelper db = instances.get(name);
		if (db == null) {
			throw new IllegalStateException(String.format(
					"database(%s) has not been initialized.", name));
		}
		return db;
	}

	/**
	 * Copies the file of every open database into the app's external files folder "databases"
	 * (the debug menu's database output). A copy that fails is logged and the others go on.
	 */
	public static void backupAll() {
		for (BackupDbOpenHelper helper : instances.values()) {
			File source = helper.context.getDatabasePath(helper.databaseName);
			File folder = new File(helper.context.getExternalFilesDir(null), "databases");
			try {
				// A failed mkdirs becomes an IOException, so it is logged like a failed copy and
				// the loop moves on to the next helper.
				if (!folder.isDirectory() && !folder.mkdirs()) {
					throw new IOException("cannot make " + folder);
				}
				jp.co.milarix.util.IOUtil.copy(source, new File(folder, source.getName()));
			} catch (IOException e) {
				Log.w("BackupDbOpenHelper", "failed to copy " + source, e);
			}
		}
	}

	public static BackupDataDatabase getBackupDatabase() {
		BackupDataDatabase db = (BackupDataDatabase) instances.get("backupdata");
		if (db == null) {
			throw new IllegalStateException(String.format(
					"database(%s) has not been initialized.", "internal"));
		}
		return db;
	}

	/**
	 * The duplicate check can only follow super; SQLiteOpenHelper does not open the file in its
	 * constructor, so a rejected duplicate leaves no open database.
	 */
	protected BackupDbOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);

		if (instances.containsKey(name)) {
			throw new IllegalStateException(String.format(
					"database(%s) has already been initialized.", name));
		}

		instances.put(name, this);
		this.databaseName = name;
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All DDL and onAfterCreate share one transaction: if a statement or the hook throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back.
		db.beginTransaction();
		try {
			DdlReader r = openCreateDdl();
			try {
				String stmt;
				while ((stmt = r.readStatement()) != null) {
					db.execSQL(stmt);
				}
			} finally {
				// Closed in finally so the asset stream is released even when execSQL throws.
				r.close();
			}
			onAfterCreate(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			// Example: from 3 to 5, the first pass opens 3→4 (the first argument is read before
			// ++v), the second opens 4→5, then v is 5 and the loop stops.
			int v = oldVersion;
			while (v < newVersion) {
				DdlReader r = openUpgradeDdl(v, ++v);
				try {
					String stmt;
					while ((stmt = r.readStatement()) != null) {
						db.execSQL(stmt);
					}
				} finally {
					r.close();
				}
			}
			// The hook gets the original oldVersion, not the stepped one, so subclasses can test
			// version thresholds for the whole jump.
			onAfterUpgrade(db, oldVersion, newVersion);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db;
		try {
			// On SQLiteException it logs, closes the helper and retries once; a second failure
			// propagates to the caller.
			db = super.getReadableDatabase();
		} catch (SQLiteException e) {
			Log.e("BackupDbOpenHelper", "", e);
			close();
			db = super.getReadableDatabase();
		}
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		try {
			db = super.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.e("BackupDbOpenHelper", "", e);
			close();
			db = super.getWritableDatabase();
		}
		return db;
	}

	protected DdlReader openCreateDdl() {
		// For example "ddl/onCreate.backupdata.ddl". A missing asset becomes an Error, so callers
		// that catch Exception do not catch it.
		String path = String.format("ddl/onCreate.%s.ddl", databaseName);
		InputStream in;
		try {
			in = context.getResources().getAssets().open(path, AssetManager.ACCESS_STREAMING);
		} catch (IOException e) {
			throw new Error(String.format(
					"Cannot open DDL file on create database. - assets/%s",
					path), e);
		}
		BufferedReader bin = new BufferedReader(new InputStreamReader(in, utf8Charset), 1024);
		return new DdlReader(bin, ';');
	}

	protected DdlReader openUpgradeDdl(int from, int to) {
		String path =
			String.format(Locale.US, "ddl/onUpgrade.%s.%d.%d.ddl", databaseName, from, to);
		InputStream in;
		try {
			in = context.getResources().getAssets().open(path, AssetManager.ACCESS_STREAMING);
		} catch (IOException e) {
			throw new Error(String.format(
					"Cannot open DDL file on upgrade database(ver.%d -> ver.%d). - assets/%s",
					from, to, path), e);
		}
		BufferedReader bin = new BufferedReader(new InputStreamReader(in, utf8Charset), 1024);
		return new DdlReader(bin, ';');
	}

	/**
	 * Empty by default; runs inside the creation transaction, after all DDL.
	 */
	protected void onAfterCreate(SQLiteDatabase db) {
	}

	protected void onAfterUpgrade(SQLiteDatabase db, int older, int newer) {
	}

	/**
	 * SQLite用のDDLファイルをstatement単位に読み取る。
	 *
	 */
	static class DdlReader {

		final Reader reader;

		final char delimiter;

		DdlReader(Reader reader, char delimiter) {
			this.reader = reader;
			this.delimiter = delimiter;
		}

		/**
		 * Returns the characters before the next ';', newlines and spaces included, and an empty
		 * string for ";;". At end of input it closes the reader and returns null, so text after
		 * the last ';' is never returned and every statement must end with ';'.
		 */
		public String readStatement() {
			try {
				int ch;
				StringBuffer buf = new StringBuffer();
				while ((ch = reader.read()) != -1 && ch != delimiter) {
					buf.append((char) ch);
				}
				if (ch == -1) {
					reader.close();
					return null;
				} else {
					return buf.toString();
				}
			} catch (IOException e) {
				// An IOException is rethrown as an Error, which aborts the surrounding
				// transaction.
				throw new Error(e);
			}
		}

		/**
		 * Also called after readStatement has closed the reader at end of input; an IOException on
		 * close is swallowed.
		 */
		public void close() {
			try {
				reader.close();
			} catch (IOException e) {
				// Ignore.
			}
		}

	}

}
