/*
 * Formats raw IP address bytes as text and forwards storage-size and file-copy calls to
 * IOUtil.getMediaSize and IoUtils.copyFile. Several of the methods are different names for the
 * same call.
 */
package jp.co.milarix.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jp.co.milarix.common.IoUtils;

/**
 * アドレスの表示形式と、保存先の容量・ファイルのコピー。
 */
public class AddressFormatter {

	/**
	 * IP アドレスのバイト列を表示形式 ("192.168.0.1" など) にします。
	 */
	public static String format(byte[] address) {
		if (address == null) {
			return null;
		}
		try {
			return InetAddress.getByAddress(address).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static String formatAddress(byte[] address) {
		return format(address);
	}

	/**
	 * @return first: 全体のサイズ, second: 空きサイズ (読めない場合は両方 -1)
	 */
	public static Pair<Long, Long> getSizes(File dir) {
		return IOUtil.getMediaSize(dir);
	}

	public static Pair<Long, Long> getSizes(String path) {
		return IOUtil.getMediaSize(path);
	}

	public static Pair<Long, Long> getStorageSpace(File dir) {
		return IOUtil.getMediaSize(dir);
	}

	public static long copy(File from, File to) throws IOException {
		return IoUtils.copyFile(from, to);
	}

	public static long copyFile(File from, File to) throws IOException {
		return IoUtils.copyFile(from, to);
	}

	public static long copyFile(File from, File to, int bufferSize) throws IOException {
		return IoUtils.copyFile(from, to, bufferSize);
	}
}
