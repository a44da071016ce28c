package jp.co.milarix.backup.pc.structs;

/**
 * 更新モジュール情報.
 */
public class UpdateInfo extends BaseRequestHeader {

	/** 更新デバイスID. */
	public String updateDeviceId;
	/** UUID. */
	public String uuid;
}
