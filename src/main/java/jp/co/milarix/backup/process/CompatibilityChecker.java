/*
 * Decides whether a given extractor or restorer class may run on the current device, using a fixed
 * table keyed first by model name and then by SDK level. The static block fills a nested map
 * through addExclusions and publishes it once as EXCLUSIONS; after that the table is only read.
 * isExtractorAllowed and isRestorerAllowed feed Build.MODEL and Build.VERSION.SDK_INT into
 * isAllowed, which answers true unless the exact model and the exact SDK level have an entry that
 * contains the exact class.
 */
package jp.co.milarix.backup.process;

import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.backup.process.restorer.HomeShortcutsRestorer;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;

public class CompatibilityChecker {
	// 機種名 -> SDKバージョン -> 使用できない処理クラス
	private static final Map<String, Map<Integer, Set<Class<?>>>> EXCLUSIONS;
	
	static {
		// Model names match as exact strings and SDK levels as exact integers, so each entry
		// covers one model at one API level; a model listed at 10 that runs 11 gets no exclusions.
		// Extractors and restorers are listed separately, so a pair can be split, as in the SDK 14
		// entry that excludes the playlists restorer but not the playlists extractor.
		Map<String, Map<Integer, Set<Class<?>>>> exclusions = new HashMap<String, Map<Integer, Set<Class<?>>>>();
		addExclusions(exclusions, "SC-02B", 8, UserDictionaryExtractor.class,
				UserDictionaryRestorer.class, MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		addExclusions(exclusions, "SO-01C", 9, HomeShortcutsExtractor.class, HomeShortcutsRestorer.class);
		addExclusions(exclusions, "L-06C", 11, AlarmsExtractor.class,
				AlarmsRestorer.class, MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		addExclusions(exclusions, "SH-03C", 7, AlarmsExtractor.class,
				AlarmsRestorer.class);
		addExclusions(exclusions, "IS03", 7, SmsExtractor.class,
				SmsRestorer.class, HomeShortcutsExtractor.class,
				HomeShortcutsRestorer.class, AlarmsExtractor.class,
				AlarmsRestorer.class);
		addExclusions(exclusions, "SC-01C", 10, AlarmsExtractor.class,
				AlarmsRestorer.class, UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		addExclusions(exclusions, "L-04C", 10, HomeShortcutsExtractor.class, HomeShortcutsRestorer.class);
		addExclusions(exclusions, "SO-01B", 7, AlarmsExtractor.class,
				AlarmsRestorer.class, MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		addExclusions(exclusions, "Galaxy Nexus", 14, AlarmsExtractor.class,
				AlarmsRestorer.class, MusicPlaylistsRestorer.class, 
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "F-01D", 13, AlarmsExtractor.class,
				AlarmsRestorer.class, 
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "F-05D", 10, AlarmsExtractor.class,
				AlarmsRestorer.class);
		
		addExclusions(exclusions, "SO-03C", 10,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "SC-01D", 13,
				CallLogsExtractor.class, CallLogsRestorer.class, 
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "SO-01D", 10,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class, 
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "T-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);

		addExclusions(exclusions, "F-03D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);

		addExclusions(exclusions, "N-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "SH-02D", 10,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);

		addExclusions(exclusions, "P-02D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);

		addExclusions(exclusions, "P-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);

		addExclusions(exclusions, "SC-02D", 13,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		addExclusions(exclusions, "SC-03D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		

		// Only the restorer is excluded here, so alarm data is still extracted on this model at
		// SDK 10 but never restored there.
		addExclusions(exclusions, "L-01D", 10,
				AlarmsRestorer.class);


		// Only the outer map is wrapped; the inner maps and sets stay plain HashMap and HashSet
		// instances, reachable solely through this private field.
		EXCLUSIONS = Collections.unmodifiableMap(exclusions);
	}
	
	/**
	 * Merges rather than replaces: a second call for the same model and SDK adds its classes to
	 * the existing set, and repeats collapse in the HashSet. A call with no classes still creates
	 * an empty set, which excludes nothing.
	 */
	private static void addExclusions(
			Map<String, Map<Integer, Set<Class<?>>>> exclusions,
			String modelName, int sdk, Class<?>...  excludedClasses) {
		
		Map<Integer, Set<Class<?>>> deviceMap;
		if (exclusions.containsKey(modelName)) {
			deviceMap = exclusions.get(modelName);
		} else {
			deviceMap = new HashMap<Integer, Set<Class<?>>>();
			exclusions.put(modelName, deviceMap);
		}
		
		Set<Class<?>> set;
		if (deviceMap.containsKey(sdk)) {
			set = deviceMap.get(sdk);
		} else {
			set = new HashSet<Class<?>>();
			deviceMap.put(sdk, set);
		}
		
		set.addAll(Arrays.asList(excludedClasses));
	}
	
	private static boolean isAllowed(String modelName, int sdk, Class<?> clazz) {
		// A model with no entry at all allows every class.
		if (EXCLUSIONS.containsKey(modelName)) {
			if (EXCLUSIONS.get(modelName).containsKey(sdk)) {
				// Uses Class equality, so a subclass of a listed class is not excluded unless it
				// is listed itself.
				return !EXCLUSIONS.get(modelName).get(sdk).contains(clazz);
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Reads the running device's model and SDK level on each call; for a given class the answer
	 * cannot change during a run, since the table is fixed once the class is initialised.
	 */
	public static boolean isExtractorAllowed(Class<? extends Extractor> extractor) {
		return isAllowed(Build.MODEL, android.os.Build.VERSION.SDK_INT, extractor);
	}
	
	public static boolean isRestorerAllowed(Class<? extends Restorer> restorer) {
		return isAllowed(Build.MODEL, android.os.Build.VERSION.SDK_INT, restorer);
	}
}
