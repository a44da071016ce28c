/*
 * Pushes the SDK's pending user attributes (rows with _sync_status 0, read in _id order) to the
 * profiler's UserAttributes store, one row at a time. A row marked deleted removes the attribute
 * there and then its own SDK row. Any other row is updated or inserted, and its SDK row is then
 * marked synced (_sync_status 1, deleted 0). doWork returns 2 when the pass ends or nothing is
 * allowed, and 3 when the query gives no cursor or a step throws.
 */
package com.quatefen.platform.jortesdk.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quatefen.dprofiler.database.UserAttributes;
import com.quatefen.platform.jortesdk.JpsUris;

/**
 * ユーザ属性送信タスク.
 * <p>
 * SDKに保存された未送信(_sync_status=0)のユーザ属性をプロファイラに渡します。
 * 削除済みの属性はプロファイラからも削除し、SDKの行も削除します。
 * </p>
 */
final class SendUserAttributesTask extends AbstractTask {

    @Override
    protected final int doWork(Context context) {
        // When isAllowed is false nothing is read or sent, and the result is the same 2 as a
        // finished pass.
        if (!isAllowed(context)) {
            return 2;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = JpsUris.UserAttributesStore.getUri(context);
        Cursor cursor = resolver.query(uri, new String[] {"_id", "key", "value", "deleted"},
                "_sync_status=?", new String[] {"0"}, "_id ASC");
        if (cursor == null) {
            return 3;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String key = cursor.getString(1);
                String value = cursor.getString(2);
                boolean deleted = cursor.getInt(3) != 0;
                String[] idArgs = new String[] {String.valueOf(id)};
                if (deleted) {
                    UserAttributes.deleteRemovableAttribute(context, key);
                    resolver.delete(uri, "_id=?", idArgs);
                    continue;
                }
                // 既存の属性は更新し、無ければ追加する
                if (UserAttributes.updateAttribute(context, key, value) <= 0) {
                    UserAttributes.insertAttribute(context, key, value, Boolean.TRUE);
                }
                ContentValues values = new ContentValues();
                values.put("_sync_status", 1);
                values.put("deleted", 0);
                // Setting _sync_status to 1 keeps the row out of the next query; a row that fails
                // before this stays at 0 and is picked up again next time.
                resolver.update(uri, values, "_id=?", idArgs);
            }
        } catch (Exception e) {
            // An exception ends the loop: rows already handled keep their new state, and the rest
            // stay pending.
            return 3;
        } finally {
            cursor.close();
        }
        return 2;
    }
}
