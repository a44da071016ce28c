package jp.co.milarix.backup.process.extractor.impl;

import jp.co.milarix.backup.process.launcher.shortcut.AudioColumns;

/**
 * 個別処理”メディア：音声”のバックアップ処理です。
 * バックアップするカラムを変更します(SO-01B向け)。
 */
public class MediaAudiosExtractor_SO01B_API4 extends MediaAudiosExtractor4 {
	/**
	 * Built once, in AudioColumns.COLUMNS order. Returning it instead of null limits the
	 * audio query to these columns.
	 */
	static final String fullProjection[];
	
	static {
		fullProjection = new String[AudioColumns.COLUMNS.length];
		for (int i = 0; i < fullProjection.length; ++i) {
			fullProjection[i] = AudioColumns.COLUMNS[i].name;
		}
	}
	
	@Override
	protected String[] getAudioMediaFullProjection() {
		return fullProjection;
	}
}
