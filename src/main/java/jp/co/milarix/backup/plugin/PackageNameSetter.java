/*
 * Lets a backup component be told which package it works against.
 */
package jp.co.milarix.backup.plugin;

public interface PackageNameSetter {

	public void setPackageName(String packageName);
}
