/*
 * Hands backup data to other apps through one-time tokens. saveRestoreData stores a table name or
 * file path in private preferences under a random key and returns the key. A URI of the form
 * restore/<key> then lets query read that table or openFile open that file read-only. Each lookup
 * removes the key, so one token serves one request, and insert, update, delete and getType change
 * nothing.
 */
package jp.co.milarix.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.util.PreferenceCommitFailedException;

public class RestoreProvider extends ContentProvider {
    
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("jp.co.milarix.backup", "restore/*", 1);
    }
    
    private BackupDataDatabase dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The token's value names the table. It is consumed before the table is checked, so a failing
     * request still uses it up. Requested columns that the table lacks are dropped, and none left
     * raises IllegalArgumentException. Strict mode and a projection map from each allowed column
     * to itself restrict the query to those columns.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        switch (URI_MATCHER.match(uri)) {
        case 1:
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        SQLiteDatabase db = getDatabase();
        
        String tableName = getRestoreData(uri);
        
        if (tableName == null) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setStrict(true);
        builder.setTables(tableName);
        projection = getProjection(db, tableName, projection);
        if (projection.length == 0) {
            throw new IllegalArgumentException("No readable columns: " + uri);
        }
        Map<String, String> columns = new HashMap<String, String>();
        for (String c : projection) {
            columns.put(c, c);
        }
        builder.setProjectionMap(columns);
        
        return builder.query(db, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Accepts mode "r" only; the token's value is a file path, opened read-only, and an unknown or
     * used token gives FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new IllegalArgumentException("you never be allowed any operation except read.");
        }
        
        switch (URI_MATCHER.match(uri)) {
        case 1:
            break;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        
        String filePath = getRestoreData(uri);
        
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException();
        }
        
        File file = new File(filePath);
        if (!file.canRead()) {
            throw new FileNotFoundException("cannot read - " + filePath);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
    
    
    /**
     * Reads column names with a zero-row query (limit "0") and drops the first column. It returns
     * all remaining columns when none are requested, otherwise the requested ones found among
     * them, in request order; e.g. table (id, a, b) with request {b, z} gives {b}.
     */
    private String[] getProjection(SQLiteDatabase db, String tableName,
            String[] projection) {
        List<String> c = new ArrayList<String>();
        
        {
            Cursor cursor = db.query(tableName, null, 
                    null, null, null, null, null, "0");
            try {
                String[] defaultProjections = cursor.getColumnNames();
                for (int i = 1; i < defaultProjections.length; i++) {
                    c.add(defaultProjections[i]);
                }
                
                if (projection == null || projection.length == 0) {
                    projection = c.toArray(new String[c.size()]);
                } else {
                    List<String> s = new ArrayList<String>();
                    for (String p : projection) {
                        if (c.contains(p)) {
                            s.add(p);
                        }
                    }
                    projection = s.toArray(new String[s.size()]);
                }
            } finally {
                cursor.close();
            }
        }
        return projection;
    }
    
    /**
     * Creates the helper once, with a second null check under the lock so two callers racing here
     * do not both create it.
     */
    private SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    dbHelper = BackupDbOpenHelper.getBackupDatabase();
                }
            }
        }
        return dbHelper.getReadableDatabase();
    }
    
    /**
     * Expects exactly two path segments, "restore" and the token; any other count returns null.
     */
    private String getRestoreData(Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths.size() != 2) {
            return null;
        }
        String index = paths.get(1);
        return takeRestoreData(getContext(), index);
    }
    
    /**
     * The token is a non-negative int below Integer.MAX_VALUE from SecureRandom. commit is
     * synchronous and a failure throws, so the value can be read once the token is returned.
     */
    public static String saveRestoreData(Context context, String data) {
        int random = new SecureRandom().nextInt(Integer.MAX_VALUE);
        
        String key = "restore_one_time_" + random;
        SharedPreferences prefs = context.getSharedPreferences("restore", Context.MODE_PRIVATE);
        if (!prefs.edit().putString(key, data).commit()) {
            throw new PreferenceCommitFailedException();
        }
        return String.valueOf(random);
    }
    
    /**
     * Returns the stored value or null and removes the key either way with a synchronous commit,
     * so a second call with the same token returns null.
     */
    public static String takeRestoreData(Context context, String index) {
        String key = "restore_one_time_" + index;
        SharedPreferences prefs = context.getSharedPreferences("restore", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (!prefs.edit().remove(key).commit()) {
            throw new PreferenceCommitFailedException();
        }
        return value;
    }
}
