/*
 * Request naming a root directory and whether the listing should recurse.
 */
package jp.co.milarix.backup.pc.structs;

/**
 * ディレクトリリスト取得パラメータ
 */
public class ListDirParam extends BaseRequestHeader {
	public String root;
	public boolean recursive;
}
