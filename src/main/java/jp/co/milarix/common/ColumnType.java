/*
 * Value types used to read cursor columns and declare table columns.
 */
package jp.co.milarix.common;

public enum ColumnType {
	Integer, Long, Text, Double, Blob
}
