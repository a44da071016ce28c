package jp.co.milarix.backup.pc.structs;

import java.util.List;

/**
 * フォルダ情報
 */
public class DirectoryMetadata {
	// フォルダパス
	public String path;
	// フォルダの存在有無
	public boolean exists;
	// フォルダ書き込み権
	public Boolean writable;
	// 子供
	public List<DirectoryMetadata> children;
}
