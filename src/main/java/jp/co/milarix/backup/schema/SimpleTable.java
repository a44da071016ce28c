/*
 * An empty subclass that inherits everything from KeyValueSettings unchanged.
 */
package jp.co.milarix.backup.schema;

public class SimpleTable extends KeyValueSettings {

}
