/*
 * Mutable holder for one backup item's row id, row type, name, path, label, summary, timestamps
 * and details, set and read through plain accessors. Until assigned, the row id and both
 * timestamps hold -1, the row type holds 0 and every string holds null, so readers see these
 * defaults for anything never set.
 */
package jp.co.milarix.backup.util;

public class BackupItemInfo {
	private int rowId = -1;
	private int rowType = 0;
	private String name = null;
	private String path = null;
	private String label = null;
	private String summary = null;
	private long createdAt = -1;
	private long modifiedAt = -1;
	private String details = null;
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public int getRowType() {
		return rowType;
	}
	public void setRowType(int rowType) {
		this.rowType = rowType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSummary() {
		return summary;
	}
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
}
