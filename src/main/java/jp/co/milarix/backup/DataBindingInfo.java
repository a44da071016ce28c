/*
 * An empty class with no fields or methods, so it carries no data.
 */
package jp.co.milarix.backup;

public class DataBindingInfo {
}
