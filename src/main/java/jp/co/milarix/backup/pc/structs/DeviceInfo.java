/*
 * Plain holder describing one device: identity, model, OS version, paths, two version numbers and
 * a storages string.
 */
package jp.co.milarix.backup.pc.structs;

public class DeviceInfo {
	public String deviceId;
	public String model;
	public String osVersion;
	public String telNumber;
	public String defaultStoragePath;
	public String syncPath;
	public int appVersion;
	public int serverVersion;
	public String storages;
	
}
