/*
 * Supplies one shared open helper for the log database, built on first use; double-checked locking
 * over a volatile field means concurrent first calls create a single instance. LocationLog obtains
 * its databases through getInstance.
 */
package jp.co.quatefen.dprofiler.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LogDbHelper extends AbstractLogDbHelper {
    private static final String TAG = "dprofiler - db";
    public static final int VERSION1 = 1;
    
    /**
     * This value is read only when the singleton is constructed, so a later change leaves the
     * existing helper's version as it was.
     */
    public static int VERSION = VERSION1;

    private static volatile LogDbHelper sInstance;
    private final Context mContext;

    public static SQLiteOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LogDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new LogDbHelper(context);
                }
            }
        }
        return sInstance;
    }

    private LogDbHelper(Context context) {
        super(context, VERSION);
        // Keeps the application context when one exists, so the static instance does not hold the
        // caller's context.
        mContext = (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	super.onCreate(db);
        createInitialData(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }
    
    private void createInitialData(SQLiteDatabase db) {
    	
    }
}
