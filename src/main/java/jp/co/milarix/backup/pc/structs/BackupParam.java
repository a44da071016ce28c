package jp.co.milarix.backup.pc.structs;

/**
 * バックアップ実行パラメータ
 */ 
public class BackupParam extends BaseRequestHeader {
	// ジョルテアプリデータ
	public boolean quatefenAppData;
	// 標準アプリデータ
	public boolean standardAppData;
	
	// 画像
	public boolean image;
	// 動画
	public boolean video;
	// 音声
	public boolean audio;
}
