package jp.co.milarix.backup.log;

/**
 * Represents data record.
 *
 */
public class DataRec{
    /**
     * data body.
     */
    public String data;
}
