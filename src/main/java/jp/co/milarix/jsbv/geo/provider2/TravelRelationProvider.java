/*
 * Exposes four SQLite tables through a ContentProvider. Each public entry point reads the first
 * path segment of the Uri and passes the call to the nested class with that prefix. That class
 * checks the full Uri with its own UriMatcher and maps it to a fixed table name. All four classes
 * open the writable database from GeoDatabaseHelper and follow one transaction rule: a helper
 * begins and commits its own transaction only when none is open, and otherwise joins the open one.
 * applyBatch opens that outer transaction and runs each operation back through insert, update or
 * delete, so a batch commits or rolls back as a whole.
 */
package jp.co.milarix.jsbv.geo.provider2;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.jsbv.geo.database.DbConsts;
import jp.co.milarix.jsbv.geo.helper.GeoDatabaseHelper;

/**
 * Routes every call by the first path segment of the Uri to one nested class per table; each class
 * accepts only its own "<prefix>/view" Uri. Errors never leave the single-row methods: they come
 * back as 0 or null, except that a database error from delete or update inside an outer
 * transaction is thrown.
 */
public class TravelRelationProvider extends ContentProvider
        implements DbConsts.LivingArea {

    /**
     * Every routing Uri is built under this authority. The matchers in the nested classes register
     * their paths under it, so a Uri with any other authority matches no table.
     */
    public static final String AUTHORITY
            = "jp.co.milarix.jsbv.geo.trprovider2";
    private static final String TAG = TravelRelationProvider.class.getSimpleName();    // クラス名

    /**
     * Root of each nested class's public Uri. A class appends its prefix and then "view", giving
     * <authority>/<prefix>/view.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY); // 共通ContentURIの作成

    /**
     * Every table helper receives this application context, not the provider itself, and passes it
     * to GeoDatabaseHelper.getInstance to reach the database.
     */
    private Context getApplicationContext() {
        return this.getContext().getApplicationContext();
    }


    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // Stays null only if something throws before the array is created; otherwise the array has
        // one slot per operation.
        ContentProviderResult[] results = null;

        SQLiteDatabase db = GeoDatabaseHelper.getInstance(
                getApplicationContext()).getWritableDatabase();

        // The nested helpers detect this outer transaction with inTransaction(). While it is open
        // they skip their own begin and commit, and delete and update rethrow database errors
        // instead of returning 0.
        db.beginTransaction();

        try {

            // pull out the results
            int len = operations.size();
            // Each apply receives this array so an operation can read back the results of earlier
            // operations in the batch by index. An empty list yields an empty array and an empty
            // committed transaction.
            results = new ContentProviderResult[len];
            for (int i = 0; i < len; i++) {
                // Each apply calls back into this provider's insert, update or delete. Insert
                // returns null on any failure, and ContentProviderOperation.apply turns a null
                // insert result into an OperationApplicationException, which leaves the loop
                // before the commit.
                results[i] = operations.get(i).apply(this, results, i);
            }

            // Reached only if every operation applied without throwing. Any exception skips this
            // line, so endTransaction below rolls back all of the batch's writes and the exception
            // propagates to the caller.
            db.setTransactionSuccessful();

        } finally {

            // Runs on success and on failure alike, so the database is never left with this
            // transaction open.
            db.endTransaction();

        }

        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int result = 0;

        try {
            // A Uri with no path segments makes get(0) throw IndexOutOfBoundsException, which the
            // generic catch below turns into a result of 0.
            List<String> pathList = uri.getPathSegments();
            String prefix = pathList.get(0);

            // Prefixes are compared exactly and case-sensitively, and an unknown first segment
            // falls through every branch with result still 0. Example: <authority>/LivingArea/view
            // reaches LivingArea, while <authority>/livingarea/view deletes nothing.
            if (LivingArea.PREFIX.equals(prefix)) {
                result = LivingArea.delete(
                        getApplicationContext(), uri, selection, selectionArgs);
            } else if (LivingAreaFixed.PREFIX.equals(prefix)) {
                result = LivingAreaFixed.delete(
                        getApplicationContext(), uri, selection, selectionArgs);
            } else if (MovingDistance.PREFIX.equals(prefix)) {
                result = MovingDistance.delete(
                        getApplicationContext(), uri, selection, selectionArgs);
            } else if (TravelJudgment.PREFIX.equals(prefix)) {
                result = TravelJudgment.delete(
                        getApplicationContext(), uri, selection, selectionArgs);
            }
        } catch (SQLException e) {
            // SQLException is rethrown so that a failed delete inside applyBatch aborts the batch.
            // The nested helpers throw only while an outer transaction is open, so a standalone
            // failure still comes back as 0.
            throw e;
        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Stays null for a Uri with no segments, an unknown prefix, a Uri the nested matcher
        // rejects, or a failed insert, and callers cannot tell these cases apart.
        Uri result = null;

        // Unlike delete and update, this method rethrows nothing, even inside a batch. There the
        // null result alone signals the failure.
        try {

            List<String> pathList = uri.getPathSegments();
            String prefix = pathList.get(0);

            if (LivingArea.PREFIX.equals(prefix)) {
                result = LivingArea.insert(
                        getApplicationContext(), uri, values);
            } else if (LivingAreaFixed.PREFIX.equals(prefix)) {
                result = LivingAreaFixed.insert(
                        getApplicationContext(), uri, values);
            } else if (MovingDistance.PREFIX.equals(prefix)) {
                result = MovingDistance.insert(
                        getApplicationContext(), uri, values);
            } else if (TravelJudgment.PREFIX.equals(prefix)) {
                result = TravelJudgment.insert(
                        getApplicationContext(), uri, values);
            }

        } catch (Exception e) {

        }


        return result;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int result = 0;

        try {

            List<String> pathList = uri.getPathSegments();
            String prefix = pathList.get(0);

            // Only these two tables are routed for updates. A LivingArea or LivingAreaFixed Uri
            // falls through and returns 0 without touching the database.
            if (MovingDistance.PREFIX.equals(prefix)) {
                result = MovingDistance.update(
                        getApplicationContext(), uri, values, selection, selectionArgs);
            } else if (TravelJudgment.PREFIX.equals(prefix)) {
                result = TravelJudgment.update(
                        getApplicationContext(), uri, values, selection, selectionArgs);
            }

        } catch (SQLException e) {
            // Rethrown for the same reason as in delete: a failed update inside a batch must reach
            // applyBatch so that the batch rolls back.
            throw e;
        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null means the Uri was not routed or the query threw. A non-null cursor is open, and the
        // caller must close it.
        Cursor result = null;

        try {

            List<String> pathList = uri.getPathSegments();
            String prefix = pathList.get(0);

            if (LivingArea.PREFIX.equals(prefix)) {
                result = LivingArea.query(
                        getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);
            } else if (LivingAreaFixed.PREFIX.equals(prefix)) {
                result = LivingAreaFixed.query(
                        getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);
            } else if (MovingDistance.PREFIX.equals(prefix)) {
                result = MovingDistance.query(
                        getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);
            } else if (TravelJudgment.PREFIX.equals(prefix)) {
                result = TravelJudgment.query(
                        getApplicationContext(), uri, projection, selection, selectionArgs, sortOrder);
            }

        } catch (Exception e) {

        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any Uri, whether it names a table or a row.
        return null;
    }


    /**
     * Serves the living_area table. The private methods check the Uri and supply the table name,
     * and the public static helpers do the database work. The helpers accept any table name, so
     * code outside the provider can reuse the same transaction handling.
     */
    public static class LivingArea implements DbConsts.LivingArea {
        /**
         * The code the matcher returns for PREFIX/view. Each class has its own matcher, so only
         * the equality test against this value matters.
         */
        private static final int CODE_TABLE = 1001;

        /**
         * ルーティングURIのプレフィックス
         */
        private static final String PREFIX = "LivingArea";

        private static final Uri CONTENT_URI_BASE
                = Uri.withAppendedPath(BASE_CONTENT_URI, PREFIX);

        /**
         * The one Uri this class accepts, <authority>/LivingArea/view. Row Uris returned by insert
         * extend it, as in .../LivingArea/view/7, but such a Uri no longer matches here.
         */
        public static final Uri CONTENT_URI_TABLE
                = Uri.withAppendedPath(CONTENT_URI_BASE, "view");

        /**
         * Filled once by the static initializer below. match() returns UriMatcher.NO_MATCH (-1)
         * for anything but the exact registered path, and the checks below treat that as a
         * rejection.
         */
        private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // UriMatcher の作成
        static {
            sUriMatcher.addURI(AUTHORITY, PREFIX + "/view", CODE_TABLE);
        }

        private static int delete(
                Context context, Uri uri, String whereClause, String[] whereArgs) {

            // A rejected Uri returns 0, the same value as a delete that matched no rows, so a
            // wrong Uri fails silently.
            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }
            return delete(context, "living_area", whereClause, whereArgs);
        }
        /**
         * Callers pass the table name directly, and it is not checked against this class. Returns
         * the deleted row count, or 0 if the delete throws outside an outer transaction.
         */
        public static final int delete(
                Context context,
                String tableName, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            // Records whether a caller such as applyBatch already opened a transaction on this
            // database. The flag decides who begins, commits and ends it.
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            // Begins a transaction only when none is open, so a delete within a batch does not
            // nest one of its own and the commit is left to the batch.
            if (!isOuterTransaction) db.beginTransaction();

            try {

                // A null whereClause deletes every row in the table, and the returned count covers
                // all of them.
                result = db.delete(tableName, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // Inside a batch the error is rethrown so the batch can roll back. Outside one,
                // the error is dropped and result stays 0, and endTransaction rolls back the work
                // that was never marked successful.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                // Ends only a transaction this method began, so a batch's outer transaction stays
                // open for the operations that follow.
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }


        private static Uri insert(
                Context context, Uri uri, ContentValues values) {

            // Returns null here, the same value as a failed insert, so callers see a rejected Uri
            // and a failed insert the same way.
            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return insert(context, "living_area", uri, values);
        }

        public static final Uri insert(
                Context context, String tableName, Uri uri, ContentValues values) {
            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            // Follows the same join-or-own rule as delete, but errors are never rethrown, even
            // inside an outer transaction.
            boolean isOuterTransaction = db.inTransaction();

            if (!isOuterTransaction) db.beginTransaction();

            Uri result = null;

            try {

                // A failed insert throws here and leaves the returned Uri null, as in the other
                // three classes.
                long num = db.insertOrThrow(tableName, null, values);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

                // Appends the row id from insertOrThrow to the request Uri. For row id 42 the
                // result is .../LivingArea/view/42.
                result = Uri.withAppendedPath(uri, String.valueOf(num));

            } catch (Exception e) {


            } finally {
                // If this commit throws, that exception leaves the method and the Uri built above
                // is not returned.
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }


        private static Cursor query(
                Context context, Uri uri, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return query(context, "living_area", columns, selection, selectionArgs, orderBy);
        }

        public static final Cursor query(
                Context context, String tableName, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            // Opened writable even for reads. No transaction is started or checked, so a query
            // runs the same way inside or outside a batch.
            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            Cursor cursor = null;
            try {
                // groupBy and having are always null, so only filtered and ordered selects are
                // possible. A bad column or selection throws, the exception is swallowed, and
                // cursor stays null.
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            } catch (Exception e) {

            }

            return cursor;
        }
    }

    /**
     * Handles the living_area_fixed table. Rules for matching, transactions and results are the
     * same as in LivingArea.
     */
    public static class LivingAreaFixed implements DbConsts.LivingAreaFixed {

        /**
         * Match code for LivingAreaFixed/view, checked only by this class's own matcher.
         */
        private static final int CODE_TABLE = 2001;

        private static final String PREFIX = "LivingAreaFixed";

        private static final Uri CONTENT_URI_BASE
                = Uri.withAppendedPath(BASE_CONTENT_URI, PREFIX);

        public static final Uri CONTENT_URI_TABLE
                = Uri.withAppendedPath(CONTENT_URI_BASE, "view");

        private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // UriMatcher の作成
        static {
            sUriMatcher.addURI(AUTHORITY, PREFIX + "/view", CODE_TABLE);
        }

        /**
         * 引数を満たすデータの削除をします。
         * @param context Activityからアプリケーションの識別を行うためのパラメータ
         * @param uri ルーティング用のURI
         * @param whereClause　sql文のwhere句の条件をつけるための引数
         * @param whereArgs　sql文のwhere句のプレースホルダに埋め込む値
         * @return 削除した件数
         */
        private static int delete(
                Context context, Uri uri, String whereClause, String[] whereArgs) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }

            // Fixes the table name here. The public overload below takes whatever name it is
            // given.
            return delete(context, "living_area_fixed", whereClause, whereArgs);
        }
 
        public static final int delete(
                Context context,
                String tableName, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            if (!isOuterTransaction) db.beginTransaction();

            try {

                result = db.delete(tableName, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // Inside an outer transaction the database error reaches whoever opened it. On the
                // Uri route it passes through the provider's delete unchanged, because
                // SQLException is rethrown there.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }

        /**
         *
         * @param context Activityからアプリケーションの識別を行うためのパラメータ
         * @param uri insert時のuri
         * @param values insertする値
         * @return 挿入した行のURI、失敗時はnull
         */
        private static Uri insert(
                Context context, Uri uri, ContentValues values) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return insert(context, "living_area_fixed", uri, values);
        }


        public static final Uri insert(
                Context context, String tableName, Uri uri, ContentValues values) {
            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            boolean isOuterTransaction = db.inTransaction();

            if (!isOuterTransaction) db.beginTransaction();

            Uri result = null;

            try {

                // Empty ContentValues make this insert throw, because no null-column hack is
                // given, and the method then returns null.
                long num = db.insertOrThrow(tableName, null, values);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

                result = Uri.withAppendedPath(uri, String.valueOf(num));

            } catch (Exception e) {


            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            // Null here covers both a failed insert and a commit that never completed.
            return result;
        }


        private static Cursor query(
                Context context, Uri uri, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return query(context, "living_area_fixed", columns, selection, selectionArgs, orderBy);
        }

        public static final Cursor query(
                Context context, String tableName, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            Cursor cursor = null;
            try {
                // The returned cursor belongs to the caller, which must close it. Null signals
                // either a failed query or, through the private overload, a rejected Uri.
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            } catch (Exception e) {

            }

            return cursor;
        }

    }

    /**
     * Serves the moving_distance table. Together with TravelJudgment it is one of the two classes
     * that also supports update.
     */
    public static class MovingDistance implements DbConsts.MovingDistance {

        private static final int CODE_TABLE = 3001;

        private static final String PREFIX = "MovingDistance";

        private static final Uri CONTENT_URI_BASE
                = Uri.withAppendedPath(BASE_CONTENT_URI, PREFIX);

        public static final Uri CONTENT_URI_TABLE
                = Uri.withAppendedPath(CONTENT_URI_BASE, "view");

        private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // UriMatcher の作成
        static {
            sUriMatcher.addURI(AUTHORITY, PREFIX + "/view", CODE_TABLE);
        }

        private static int delete(
                Context context, Uri uri, String whereClause, String[] whereArgs) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }

            // Every delete through the provider lands on moving_distance. Direct callers of the
            // public overload choose the table themselves.
            return delete(context, "moving_distance", whereClause, whereArgs);
        }


        public static final int delete(
                Context context,
                String tableName, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            if (!isOuterTransaction) db.beginTransaction();

            try {

                result = db.delete(tableName, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // The error is thrown only while a transaction opened elsewhere is active, so a
                // standalone delete failure is reported only as 0.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }


        private static Uri insert(
                Context context, Uri uri, ContentValues values) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return insert(context, "moving_distance", uri, values);
        }



        public static final Uri insert(
                Context context, String tableName, Uri uri, ContentValues values) {
            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            boolean isOuterTransaction = db.inTransaction();

            if (!isOuterTransaction) db.beginTransaction();

            Uri result = null;

            try {

                long num = db.insertOrThrow(tableName, null, values);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

                // For a standalone insert the Uri is built after the commit is marked but before
                // endTransaction runs. Inside a batch the row stays uncommitted until the whole
                // batch finishes.
                result = Uri.withAppendedPath(uri, String.valueOf(num));

            } catch (Exception e) {


            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }

        private static int update(
                Context context, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }

            // Passes the fixed table name to the public update. A rejected Uri returns 0, like an
            // update that matched nothing.
            return update(context, "moving_distance", values, whereClause, whereArgs);
        }

        /**
         * Returns the updated row count, or 0 if the update throws outside an outer transaction.
         * It joins an outer transaction the same way delete does.
         */
        public static final int update(
                Context context,
                String tableName, ContentValues values, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            // When true, this update runs in the caller's transaction and leaves the commit to it.
            // When false, the update commits or rolls back by itself.
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            if (!isOuterTransaction) db.beginTransaction();

            try {

                // A null whereClause updates every row. The return value is the number of rows the
                // statement changed.
                result = db.update(tableName, values, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // Rethrown only inside an outer transaction, where it reaches the provider's
                // update and from there applyBatch.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }

        private static Cursor query(
                Context context, Uri uri, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return query(context, "moving_distance", columns, selection, selectionArgs, orderBy);
        }

        public static final Cursor query(
                Context context, String tableName, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            Cursor cursor = null;
            try {
                // Any SQL error is swallowed here and surfaces to the caller only as a null
                // cursor.
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            } catch (Exception e) {

            }

            return cursor;
        }
    }

    /**
     * Serves the travel_judgment table with the same gate, join-or-own transaction rule and error
     * results as MovingDistance, including update.
     */
    public static class TravelJudgment implements DbConsts.TravelJudgment {

        /**
         * Match code for TravelJudgment/view. A trailing row id or any extra segment gives
         * NO_MATCH instead.
         */
        private static final int CODE_TABLE = 4001;

        private static final String PREFIX = "TravelJudgment";

        private static final Uri CONTENT_URI_BASE
                = Uri.withAppendedPath(BASE_CONTENT_URI, PREFIX);

        public static final Uri CONTENT_URI_TABLE
                = Uri.withAppendedPath(CONTENT_URI_BASE, "view");

        private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); // UriMatcher の作成
        static {
            sUriMatcher.addURI(AUTHORITY, PREFIX + "/view", CODE_TABLE);
        }

        private static int delete(
                Context context, Uri uri, String whereClause, String[] whereArgs) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }

            // Gates on the exact TravelJudgment/view path before any database access, so a
            // rejected Uri never opens the database.
            return delete(context, "travel_judgment", whereClause, whereArgs);
        }


        public static final int delete(
                Context context,
                String tableName, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            // Checked before anything is begun. A transaction opened by applyBatch makes this
            // true, and the delete then runs as part of that batch.
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            if (!isOuterTransaction) db.beginTransaction();

            try {

                result = db.delete(tableName, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // Rethrowing lets a batch that contains this delete roll back every earlier
                // operation along with it.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }


        private static Uri insert(
                Context context, Uri uri, ContentValues values) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return insert(context, "travel_judgment", uri, values);
        }



        public static final Uri insert(
                Context context, String tableName, Uri uri, ContentValues values) {
            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            boolean isOuterTransaction = db.inTransaction();

            if (!isOuterTransaction) db.beginTransaction();

            Uri result = null;

            try {

                // A constraint violation or an unknown column throws here, leaving result null.
                // Inside a batch, that null then makes the whole batch fail.
                long num = db.insertOrThrow(tableName, null, values);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

                // The new row id is appended to whatever Uri was passed in. For the Uri route that
                // is the table Uri, giving .../TravelJudgment/view/<rowId>.
                result = Uri.withAppendedPath(uri, String.valueOf(num));

            } catch (Exception e) {


            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }


        private static int update(
                Context context, Uri uri, ContentValues values, String whereClause, String[] whereArgs) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return 0;
            }

            // Updates go only to travel_judgment here. The public overload below accepts any table
            // name.
            return update(context, "travel_judgment", values, whereClause, whereArgs);
        }

        public static final int update(
                Context context,
                String tableName, ContentValues values, String whereClause, String[] whereArgs) {

            SQLiteDatabase db
                    = GeoDatabaseHelper.getInstance(context).getWritableDatabase();
            boolean isOuterTransaction = db.inTransaction();

            int result = 0;
            if (!isOuterTransaction) db.beginTransaction();

            try {

                // Values absent from ContentValues leave their columns unchanged. Only the given
                // columns are written, in every row that matches the where clause.
                result = db.update(tableName, values, whereClause, whereArgs);

                if (!isOuterTransaction) {
                    db.setTransactionSuccessful();
                }

            } catch (Exception e) {
                // Outside a transaction the failure is silent and result stays 0, which matches
                // the value for an update that matched no rows.
                if (isOuterTransaction) throw (RuntimeException) e;
            } finally {
                if (!isOuterTransaction) {
                    db.endTransaction();
                }
            }

            return result;
        }

        private static Cursor query(
                Context context, Uri uri, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            if (CODE_TABLE != sUriMatcher.match(uri)) {
                return null;
            }

            return query(context, "travel_judgment", columns, selection, selectionArgs, orderBy);
        }


        public static final Cursor query(
                Context context, String tableName, String[] columns,
                String selection, String[] selectionArgs, String orderBy) {

            SQLiteDatabase db =
                    GeoDatabaseHelper.getInstance(context).getWritableDatabase();

            Cursor cursor = null;
            try {
                // Returns an open cursor over travel_judgment that the caller must close, or null
                // if the query threw.
                cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            } catch (Exception e) {

            }

            return cursor;
        }
    }
}
