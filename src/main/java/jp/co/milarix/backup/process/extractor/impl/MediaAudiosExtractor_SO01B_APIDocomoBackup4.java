/*
 * Supplies the parent audio extractor with a full projection that holds each name from
 * AudioColumns.COLUMNS, in the same order.
 */
package jp.co.milarix.backup.process.extractor.impl;

import jp.co.milarix.backup.process.launcher.shortcut.AudioColumns;

/**
 * Audio extractor that projects every column listed in AudioColumns.COLUMNS.
 */
public class MediaAudiosExtractor_SO01B_APIDocomoBackup4 extends MediaAudiosExtractorDocomoBackup4 {

	static final String[] fullProjection = new String[AudioColumns.COLUMNS.length];

	static {
		for (int i = 0; i < fullProjection.length; i++) {
			fullProjection[i] = AudioColumns.COLUMNS[i].name;
		}
	}

	@Override
	protected String[] getAudioMediaFullProjection() {
		// Every call returns this one shared array, so a change made to it affects all later
		// calls.
		return fullProjection;
	}

}
