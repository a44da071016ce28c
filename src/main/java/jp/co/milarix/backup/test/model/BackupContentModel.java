/*
 * Parses a backup-content text read through a BufferedReader into public fields: a backup type, a
 * display type and one flag for each content category. setReaderObject reads the lines in a fixed
 * order and sets isError when a line is missing or malformed, or when more data follows the last
 * item.
 */
package jp.co.milarix.backup.test.model;

import java.io.BufferedReader;

/**
 * バックアップコンテンツ情報を取得するモデル
 */
public class BackupContentModel {
    
    /**
     * Set to true on a failure but never reset, so an object reused for a second read keeps an
     * earlier error, and fields read before a failure keep their new values.
     */
    public boolean isError;
    public String backupType;
    public String viewBackupType;
    public boolean isBackupAddressBox;
    public boolean isBackupCallHistory;
    public boolean isBackupSms;
    public boolean isBackupBookmark;
    public boolean isBackupSystemSetting;
    public boolean isBackupHomeShortcut;
    public boolean isBackupAlarm;
    public boolean isBackupDictionary;
    public boolean isBackupCalendar;
    public boolean isBackupMusicPlayerList;
    public boolean isBackupPhoto;
    public boolean isBackupMovie;
    public boolean isBackupMusic;
    public boolean isBackupApk;

    /**
     * Expects exactly 14 item lines in the field order below. A missing line or a line without a
     * comma throws. The exception is caught, later fields stay false and isError is set.
     */
    public void setReaderObject(BufferedReader br) {

        // Layout: header line, backup type, display type, header line,
        // then one "name,flag" line per item; flag "1" means backed up.
        try {
            String record;
            
            record = br.readLine();

            record = br.readLine();
            backupType = record;

            record = br.readLine();
            viewBackupType = record;
            
            record = br.readLine();
            
            record = br.readLine();
            this.isBackupAddressBox = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupCallHistory = isBackupItem(record);

            record = br.readLine();
            this.isBackupSms = isBackupItem(record);

            record = br.readLine();
            this.isBackupBookmark = isBackupItem(record);

            record = br.readLine();
            this.isBackupSystemSetting = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupHomeShortcut = isBackupItem(record);

            record = br.readLine();
            this.isBackupAlarm = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupDictionary = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupCalendar = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupMusicPlayerList = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupPhoto = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupMovie = isBackupItem(record);            

            record = br.readLine();
            this.isBackupMusic = isBackupItem(record);
            
            record = br.readLine();
            this.isBackupApk = isBackupItem(record);

            // ready() is true when more input is already available after the fourteenth item, such
            // as an extra blank line, and that is treated as an error.
            if (br.ready()) {
                this.isError = true;
            }
            
        } catch (Exception e) {
            this.isError = true;
        }
    }

    /**
     * The flag is the second comma-separated field and must be exactly "1": "SMS,1" is true and
     * "SMS,0" or "SMS, 1" is false. "SMS," splits into one element because trailing empty strings
     * are dropped, so it throws, and so does a null record.
     */
    private boolean isBackupItem(String record) {
        String[] recordArray = record.split(",");
        return recordArray[1].equals("1");
    } 

}
