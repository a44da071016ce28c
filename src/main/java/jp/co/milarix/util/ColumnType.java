package jp.co.milarix.util;

/**
 * カラムの型を表す。
 */
public enum ColumnType {
    
    /** 32bit整数型カラム */
    Integer,
    
    /** 64bit整数型カラム */
    Long,
    
    /** テキスト型カラム */
    Text,
    
    /** 実数型カラム */
    Double,
    
    /** BLOBデータ型カラム */
    Blob
    
}
