/*
 * Declares an empty marker interface for store entries, with no methods to implement.
 */
package jp.co.milarix.store;

public interface DataEntry {
}
