/*
 * A single SQLiteOpenHelper for the local database gps.db, at version 1. When the database is
 * first created, onCreate runs the SQL scripts stored as assets under sql/create/gps. execSql
 * reads each asset whose name starts with geo, splits it into statements and runs them one by one.
 */
package jp.co.milarix.jsbv.geo.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GeoDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = GeoDatabaseHelper.class.getSimpleName();

	private static final String DB_NAME = "gps.db";
	private static final int DB_VER = 1;

	/**
	 * Shared by every caller of getInstance and created on the first call.
	 */
	private static GeoDatabaseHelper sSingleton = null;

	private Context mContext;

	private GeoDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);

		mContext = context;
	}

	/**
	 * The method is synchronized, so two threads calling at once still make only one helper. The
	 * context from the first call is kept, and the context passed on later calls is ignored.
	 */
	public static synchronized GeoDatabaseHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new GeoDatabaseHelper(context);
		}
		return sSingleton;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSql(mContext, db, "sql/create/gps");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs every asset under projectFile whose name starts with "geo", in the order list() returns
	 * them. Any exception ends the run and is rethrown unchecked; statements already executed stay
	 * applied unless the caller's transaction is rolled back.
	 */
	public static void execSql(Context context, SQLiteDatabase db, String projectFile) {
		AssetManager mgr = context.getResources().getAssets();
		try {
			String[] list = mgr.list(projectFile);
			for (int i = 0; i < list.length; i++) {
				// Assets whose names do not start with geo are skipped, so other files can sit in
				// the same folder.
				if (!list[i].startsWith("geo")) continue;
				String sql = readFile(mgr.open(projectFile + "/" + list[i]));
				// The split removes the ;-- marker, so each statement reaches execSQL without its
				// closing semicolon. For example, "A;--\nB;--\n" splits into "A", "\nB" and "\n".
				String quaryArray[] = sql.split(";--");
				for (String sql1 : quaryArray) {
					// The pieces left over between or after markers are skipped when they are
					// empty or only a newline, like the final "\n" in that example.
					if(!TextUtils.isEmpty(sql1) && !"\n".equals(sql1)) {
						db.execSQL(sql1);
					}
				}
				
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String readFile(InputStream inputStream) throws IOException {
		BufferedReader reader = null;
		try {
			// The scripts are decoded as UTF-8 whatever the device's default charset is.
			reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine removes line endings, so a newline is added back after each line. This
				// keeps line breaks inside the SQL.
				builder.append(line + "\n");
			}
			return builder.toString();
		} finally {
			// Closing the reader also closes the asset stream it wraps.
			if (reader != null) {
				reader.close();
			}
		}
	}
}
