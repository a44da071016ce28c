/*
 * Decides whether a file is a VCF written by a backup app. The name must end in .vcf in any letter
 * case, and some line must start with the X-DCM-EXPORT marker.
 */
package jp.co.milarix.backup.util.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * ドコモバックアップアプリによるバックアップ実行時に作成されたVCFかどうかを判定する
 * HelperClass
 *
 */
public class DocomoBackupVCFCheckHelper {
    
    /**
     * ドコモバックアップアプリのVCFかどうか判定
     * @param vcf
     * @return TRUE: ドコモバックアップアプリによるVCF / False:該当しない
     */
    public static boolean isDocomoBackupFile(File vcf) {
        // ファイル拡張子がVCFじゃない時点でバックアップVCFじゃない
        if (!vcf.getName().toLowerCase(Locale.US).endsWith(".vcf")) {
            // Rejected without opening the file; Locale.US keeps the lower-casing independent of
            // the device locale.
            return false;
        }
        FileReader vcfReader = null;
        try {
            // 1行ずつファイルを読み込み。X-DCM-EXPORTで始まる行があればドコモバックアップアプリのVCFとする。
            vcfReader = new FileReader(vcf);
            BufferedReader bf = new BufferedReader(vcfReader);
            String s;
            while ((s = bf.readLine()) != null) {
                if (s.startsWith("X-DCM-EXPORT")) {
                    // Stops at the first matching line, and the finally block still closes the
                    // reader.
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file counts as not matching, and the error is not passed on.
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (vcfReader != null) {
                    vcfReader.close();
                }
            } catch (IOException ioe) {
            }
        }
        // Reached when the whole file was read without finding the marker, which includes an empty
        // file.
        return false;
    }

}
