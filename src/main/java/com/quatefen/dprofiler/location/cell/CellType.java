/*
 * Names each way a cell id can be read, pairing each constant with a lowercase, path-like label
 * used as its text value.
 */
package com.quatefen.dprofiler.location.cell;

/**
 * Cellの取得方法の種類
 * 
 */
public enum CellType
{
    GSM_API1("cell_location/gsm"),
    CDMA_API5("cell_location/cdma"),
    CDMA_API17("cell_info/cdma"),
    GSM_API17("cell_info/gsm"),
    LTE_API17("cell_info/lte"),
    WCDMA_API18("cell_info/wcdma");
    
    private final String label;
    private CellType(final String label)
    {
        this.label = label;
    }

    /**
     * 文字列から対応するオブジェクトを取得
     * 
     * @param value 値
     * @return オブジェクト. 対応するオブジェクトが存在しない場合はnull
     */
    public static CellType valueOfSelf(String value) {
        for (CellType e : values()) {
            if (e.label.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 文字列値を取得
     * 
     * @return 文字列表現
     */
    public final String value() {
        return label;
    }
}
