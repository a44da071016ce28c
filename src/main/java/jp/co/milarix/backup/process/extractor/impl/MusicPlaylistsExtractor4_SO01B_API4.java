/*
 * Replaces the inherited all-columns audio query with an explicit projection, built once at class
 * load from the names in AudioColumns.COLUMNS and kept in the same order.
 */
package jp.co.milarix.backup.process.extractor.impl;

import jp.co.milarix.backup.process.launcher.shortcut.AudioColumns;

public class MusicPlaylistsExtractor4_SO01B_API4 extends MusicPlaylistsExtractor4 {

    static final String[] fullProjection;
    static {
        fullProjection = new String[AudioColumns.COLUMNS.length];
        for (int i = 0; i < fullProjection.length; i++) {
            fullProjection[i] = AudioColumns.COLUMNS[i].name;
        }
    }

    @Override
    protected String[] getAudioMediaFullProjection() {
        return fullProjection;
    }
}
