/*
 * Labels each cell by its source API and radio technology, with a path-like value string that
 * valueOfSelf maps back case-insensitively, returning null when nothing matches.
 */
package jp.co.quatefen.dprofiler.location.cell;

/**
 * 無線の種別
 */
public enum RadioType{
	GSM_API1("cell_location/gsm"),
	CDMA_API5("cell_location/cdma"),
	CDMA_API17("cell_info/cdma"),
	GSM_API17("cell_info/gsm"),
	LTE_API17("cell_info/lte"),
	WCDMA_API18("cell_info/wcdma"),
	;

	private final String value;
	private RadioType(String value) {
		this.value = value;
	}

	public static RadioType valueOfSelf(String name) {
		for(RadioType item : values()) {
			if(item.value.equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	public String value(){
		return value;
	}
}
