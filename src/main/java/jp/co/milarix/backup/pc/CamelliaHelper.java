/*
 * Wraps the CamelliaLib cipher with a 128-bit key length for two directions. decryptByUuid keys it
 * with the device ID read from DeviceIdStore, while cryptByPcUuid keys it with a word fetched from
 * the preference provider by getDecryptionWord. A missing key yields an empty string or null
 * respectively instead of an exception, but cipher failures are rethrown as unchecked
 * RuntimeException.
 */
package jp.co.milarix.backup.pc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.anaheim_eng.camellia.CamelliaLib;
import jp.co.anaheim_eng.camellia.CamelliaLibException;
import jp.co.milarix.backup.pc.provider.JsBackupPcPrefProvider;

/**
 * カメリア関連処理を行います。
 */
public final class CamelliaHelper {

    /** 鍵長 */
    private static final int KEY_LENGTH = 128;

    /**
     * コンストラクタです。
     */
    private CamelliaHelper() {
    }

    /**
     * デバイスIDを鍵としてCamelliaで復号します。
     * 
     * @param context コンテキスト
     * @param src 復号対象
     * @return 復号したもの（デバイスIDが取得できない場合は空文字）
     */
    public static String decryptByUuid(Context context, byte[] src) {
        String uuid;
        try {
            // A read failure in the store surfaces as RuntimeException and is turned into an empty
            // result instead of being propagated.
            uuid = DeviceIdStore.load(context);
        } catch (RuntimeException e) {
            return "";
        }
        // load returns null when the store file is empty, meaning no device ID has been saved.
        if (uuid == null) {
            return "";
        }

        try {
            CamelliaLib crypto = new CamelliaLib(KEY_LENGTH, uuid);
            ArrayList<byte[]> ary = new ArrayList<byte[]>();
            try {
                ary.add(src);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            // The library takes a list of encrypted blocks; the single input becomes element 0,
            // which is why the plain text is read back at index 0.
            crypto.setEncryptedData(ary);
            crypto.decrypt();
            return crypto.getDecryptedString(0);
        } catch (CamelliaLibException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * カメリアで暗号化します。鍵には保存済みの復号ワードを利用します。
     * 
     * @param context コンテキスト
     * @param src 暗号化対象
     * @return 暗号化したもの（復号ワードが無い場合はnull）
     */
    public static byte[] cryptByPcUuid(Context context, String src) {
        String decryptionword = getDecryptionWord(context);
        if (decryptionword == null) {
            return null;
        }

        try {
            CamelliaLib crypto = new CamelliaLib(KEY_LENGTH, decryptionword);
            crypto.setPlainText(src);
            crypto.encrypt();
            // Index 0 holds the encrypted form of the single plain text set above.
            return crypto.getEncryptedBytes(0);
        } catch (CamelliaLibException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Queries the provider row keyed "decryptionword" and returns its string column, or null when
     * the cursor is null or has no row; the cursor is closed in finally on both paths.
     */
    public static String getDecryptionWord(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = JsBackupPcPrefProvider.
                    getUriFor("decryptionword");
            cursor = context.getContentResolver().
                    query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.
                        getColumnIndex("preferences_value_string"));
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }        
}
