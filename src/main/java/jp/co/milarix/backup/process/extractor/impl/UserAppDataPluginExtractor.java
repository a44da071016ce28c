/*
 * Backs up the data another app exposes through the content URIs returned by collectUris, for the
 * package held in mPackageName. count sums the rows of every URI, and extract announces that
 * total, then passes each URI to extractUri. URIs whose MIME type is a cursor directory have their
 * rows copied into a per-URI table; any other URI is read as a listing whose "uri" column names
 * files streamed to the media destination. Each URI that yields a cursor then gets one index row,
 * in user_app_data_cursor or user_app_data_file, recording its uri, type, data table name and app
 * label.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.plugin.BackupPlugin;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.columns.DynamicBackupRowColumns;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.CursorHelper;

public class UserAppDataPluginExtractor extends BackupPlugin implements
UserAppDataExtractor, jp.co.milarix.backup.process.extractor.UserAppDataPluginExtractor {

    @Override
    public int count(Context context) {
        // URIs whose query returns null add nothing to the total.
        int count = 0;
        ContentResolver resolver = context.getContentResolver();
        for (Uri uri : collectUris(resolver)) {
            Cursor c = resolver.query(uri, null, null, null, null);
            if (c != null) {
                try {
                    count += c.getCount();
                } finally {
                    c.close();
                }
            }
        }
        return count;
    }

    @Override
    public void extract(BackupContext operation) throws IOException {
        // The total comes from a separate pass of queries made before any data is read.
        int count = count(operation);

        operation.getProgressCallback().started(count);

        try {
            PackageManager pm = operation.getPackageManager();
            // getApplicationInfo throws a checked exception when the package is not installed; the
            // generic catch below wraps it in a RuntimeException, since extract only declares
            // IOException.
            ApplicationInfo app = pm.getApplicationInfo(mPackageName, 0);
            ContentResolver resolver = operation.getContentResolver();
            for (Uri uri : collectUris(resolver)) {
                extractUri(operation, resolver, app, uri);
                // Checked after each URI because extractCursor and extractFile return quietly on
                // cancel; this is where canceled is reported.
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
            }
            operation.getProgressCallback().finished();
        } catch (IOException e) {
            operation.getProgressCallback().errored(e);
            e(e);
            throw e;
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            e(e);
            throw e;
        } catch (Exception e) {
            operation.getProgressCallback().errored(e);
            e(e);
            throw new RuntimeException(e);
        }
    }

    protected void extractUri(BackupContext operation, ContentResolver resolver,
            ApplicationInfo app, Uri uri) throws IOException {
        String uriType = resolver.getType(uri);
        // A null type from getType fails isCursorType, so such URIs take the file path.
        if (isCursorType(uriType)) {
            extractCursor(operation, resolver, app, uri, uriType);
        } else {
            extractFile(operation, resolver, app, uri, uriType);
        }
    }

    protected boolean isCursorType(String type) {
        // For example "vnd.android.cursor.dir/notes" passes, while "vnd.android.cursor.item/notes"
        // does not because only the directory prefix plus slash is accepted.
        return type != null && type.startsWith(ContentResolver.CURSOR_DIR_BASE_TYPE + '/');
    }

    protected void extractCursor(BackupContext operation, ContentResolver resolver,
            ApplicationInfo app, Uri uri, String uriType) {
        // A null cursor leaves this URI with no data table and no index row.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            DynamicBackupRowColumns m = new DynamicBackupRowColumns(cursor, 1);
            ContentValues values = new ContentValues();

            // Built from this cursor's column names before any row is read, so every row's values
            // match the table's columns.
            String dataTable = createTable(operation, uri, cursor.getColumnNames());

            SQLiteDatabase db = operation.getTemporaryDatabase();
            while (cursor.moveToNext()) {
                // Returning here skips the index row for this URI; the cursor is still closed by
                // the finally.
                if (operation.isCancelRequested()) {
                    return;
                }
                try {
                    values.clear();
                    m.fillValues(values);
                    // Set after the row's values, so it wins over any provider column also named
                    // backup_id.
                    values.put("backup_id", operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(dataTable, null, values);
                } finally {
                    operation.getProgressCallback().processed();
                }
            }

            values.clear();
            values.put("backup_id", operation.getBackupId());
            values.put("package_name", mPackageName);
            values.put("uri", uri.toString());
            values.put("uri_type", uriType);
            values.put("data", dataTable);
            values.put("application_name", app.loadLabel(operation.getPackageManager())
                    .toString());
            // insert, unlike the row inserts above, returns -1 on failure instead of throwing.
            db.insert("user_app_data_cursor", null, values);

        } finally {
            cursor.close();
        }
    }

    /**
     * The table name joins the package name, dots turned to underscores, with each URI path
     * segment; for package com.example.app and path /notes/items it is
     * com_example_app_notes_items. Every column, including a leading backup_id, is declared as
     * text, and any table of that name is dropped first.
     */
    private String createTable(BackupContext operation, Uri uri, String[] columns) {
        StringBuilder p = new StringBuilder();
        p.append(mPackageName.replaceAll("\\.", "_"));
        for (String segment : uri.getPathSegments()) {
            p.append('_');
            p.append(segment);
        }
        String dataTable = p.toString();
        SQLiteDatabase db = operation.getTemporaryDatabase();
        CursorHelper.TableBuilder builder = new CursorHelper.TableBuilder(dataTable).addColumn("backup_id",
                ColumnType.Text);
        for (String column : columns) {
            builder.addColumn(column, ColumnType.Text);
        }
        // On the F-10D the table is created without the temporary option
        if (Build.MODEL.equals("F-10D")) {
            builder.withDropExisting().createTable(db);
        } else {
            builder.withDropExisting().asTemporary().createTable(db);
        }
        return dataTable;
    }

    protected void extractFile(BackupContext operation, ContentResolver resolver,
            ApplicationInfo app, Uri uri, String uriType) throws IOException {
        // The cursor is expected to expose a "uri" column; getColumnIndex gives -1 when it is
        // absent.
        Cursor cursor = resolver.query(uri, PROJECTION_FILETYPE, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            int idxUri = cursor.getColumnIndex("uri");

            DynamicBackupRowColumns m = new DynamicBackupRowColumns(cursor, 1);
            ContentValues values = new ContentValues();

            String dataTable = createTable(operation, uri, cursor.getColumnNames());
            SQLiteDatabase db = operation.getTemporaryDatabase();
            while (m.moveToNext()) {
                if (operation.isCancelRequested()) {
                    return;
                }
                try {
                    values.clear();
                    m.fillValues(values);
                    values.put("backup_id", operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(dataTable, null, values);

                    // Each row's uri value is parsed and opened through the resolver, and its
                    // stream is stored in the media destination under a name from toFileEntryName.
                    String path = m.getString(idxUri);
                    Uri fileUri = Uri.parse(path);
                    // openInputStream throws an IOException subtype when the file cannot be
                    // opened; it passes up to extract, which reports and rethrows it, while the
                    // finally still counts the row.
                    InputStream is = resolver.openInputStream(fileUri);
                    operation.getMediaDestination().storeEntry(toFileEntryName(fileUri), is);
                } finally {
                    operation.getProgressCallback().processed();
                }
            }

            values.clear();
            values.put("backup_id", operation.getBackupId());
            values.put("package_name", mPackageName);
            values.put("uri", uri.toString());
            values.put("uri_type", uriType);
            values.put("data", dataTable);
            values.put("application_name", app.loadLabel(operation.getPackageManager())
                    .toString());
            // Index row for a file-type URI, with the same fields as the cursor-type entry.
            db.insert("user_app_data_file", null, values);
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (!checkQueryUrisUri(resolver))
                return false;

            for (Uri uri : collectUris(resolver)) {
                Cursor c = resolver.query(uri, null, null, null, null);
                if (c != null) {
                    c.close();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
