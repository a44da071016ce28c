/*
 * Pairs a numeric id with its service type string.
 */
package jp.co.milarix.backup.api.jscloud;

public class VariousId {

    public Long id;

    public String serviceType;
}
