package jp.co.milarix.backup.process.extractor.impl;

import jp.co.milarix.backup.process.db.media.AudioMediaColumns;

/**
 * Audio extractor that projects every column listed in AudioMediaColumns.definitions.
 */
public class MediaAudiosExtractor_SO01B_APIDocomoBackup4 extends MediaAudiosExtractorDocomoBackup4 {

	/**
	 * Holds each definition's name in definition order, filled once when the class loads.
	 */
	static final String[] fullProjection = new String[AudioMediaColumns.definitions.length];

	static {
		for (int i = 0; i < fullProjection.length; i++) {
			fullProjection[i] = AudioMediaColumns.definitions[i].name;
		}
	}

	@Override
	protected String[] getAudioMediaFullProjection() {
		return fullProjection;
	}

}
