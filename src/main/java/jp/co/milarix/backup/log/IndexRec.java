package jp.co.milarix.backup.log;

/**
 * Represents index record.
 *
 */
public class IndexRec{
    /**
     * start position of data.
     */
    public long start;
    /**
     * byte size of data.
     */
    public int length;
}
