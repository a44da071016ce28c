/*
 * Decides whether an extractor or restorer class may run on a device, keyed by model name and API
 * level. A static initializer fills a nested map of model, then API level, then the set of classes
 * that are not available, through repeated putUnavailables calls. The outer map is then wrapped as
 * unmodifiable. Every lookup goes through available, which answers true unless the exact model and
 * level pair lists the class. The one-argument overloads supply the running device's Build.MODEL
 * and Build.VERSION.SDK_INT, while the three-argument overloads let any model and level be
 * checked.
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

/**
 * 機種や端末OS毎の抽出・復元機能有無を管理するクラス
 */
public class AvailabilityManager {

	/**
	 * Maps model name to API level to the classes that cannot run there. Levels are matched
	 * exactly, so a listed model at any unlisted level is treated as fully available.
	 */
	private static final Map<String, Map<Integer, Set<Class<?>>>> unavailables;
	
	/**
	 * Only static methods are offered, so instances are never created.
	 */
	private AvailabilityManager() {
	}
	
	static {
		// Filled through a local variable and assigned to the final field once, after all entries
		// are in.
		Map<String, Map<Integer, Set<Class<?>>>> unavailables_
			= new HashMap<String, Map<Integer, Set<Class<?>>>>();
		// Calls for the same model and level merge into one set by union, so each call only ever
		// adds restrictions.
		putUnavailables(unavailables_,
				"SC-02B", 8,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"SO-01C", 9,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class);
		
		putUnavailables(unavailables_,
				"L-06C", 11,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"SH-03C", 7,
				AlarmsExtractor.class, AlarmsRestorer.class);
		
		putUnavailables(unavailables_,
				"IS03", 7,
				SmsExtractor.class, SmsRestorer.class,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class,
				AlarmsExtractor.class, AlarmsRestorer.class);
		
		putUnavailables(unavailables_,
				"SC-01C", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"L-04C", 10,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class);
		putUnavailables(unavailables_,
				"SO-01B", 7,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		
		// Only the music playlist restorer is listed here, so playlist extraction stays available
		// on this model while restoring it is refused.
		putUnavailables(unavailables_,
				"Galaxy Nexus", 14,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);

		putUnavailables(unavailables_,
				"F-01D", 13,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"F-05D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class);
		
		putUnavailables(unavailables_,
				"SO-03C", 10,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"SC-01D", 13,
				CallLogsExtractor.class, CallLogsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		putUnavailables(unavailables_,
				"SO-01D", 10,
				HomeShortcutsExtractor.class, HomeShortcutsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"T-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"F-03D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"N-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"SH-02D", 10,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"P-02D", 10, 
				AlarmsExtractor.class, AlarmsRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		putUnavailables(unavailables_,
				"P-01D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);

		putUnavailables(unavailables_,
				"SC-02D", 13,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class);
		
		putUnavailables(unavailables_,
				"SC-03D", 10,
				AlarmsExtractor.class, AlarmsRestorer.class,
				UserDictionaryExtractor.class, UserDictionaryRestorer.class,
				MusicPlaylistsExtractor.class, MusicPlaylistsRestorer.class);
		
		// Only the alarm restorer is listed, so alarm extraction is still reported as available
		// for this model and level.
		putUnavailables(unavailables_,
				"L-01D", 10,
				AlarmsRestorer.class);
		
		unavailables = Collections.unmodifiableMap(unavailables_);
	}
	
	/**
	 * Gets or creates the per-model map and then the per-level set, and adds every given class to
	 * it. Duplicate classes collapse in the HashSet. A call with no classes leaves an empty set,
	 * which still makes lookups for that pair return true.
	 */
	private static void putUnavailables(
			Map<String, Map<Integer, Set<Class<?>>>> dest,
			String deviceName,
			int apiLevel, Class<?>... clss) {
		Map<Integer, Set<Class<?>>> unavailableSets;
		if (dest.containsKey(deviceName)) {
			unavailableSets = dest.get(deviceName);
		} else {
			unavailableSets = new HashMap<Integer, Set<Class<?>>>();
			dest.put(deviceName, unavailableSets);
		}
		
		Set<Class<?>> unavailable;
		if (unavailableSets.containsKey(apiLevel)) {
			unavailable = unavailableSets.get(apiLevel);
		} else {
			unavailable = new HashSet<Class<?>>();
			unavailableSets.put(apiLevel, unavailable);
		}
		
		unavailable.addAll(Arrays.asList(clss));
	}
	
	/**
	 * Returns true when the model or level is absent; otherwise it returns false only if the class
	 * is in the set. For example, ("IS03", 7, SmsExtractor.class) gives false, while ("IS03", 8,
	 * SmsExtractor.class) gives true.
	 */
	private static boolean available(String deviceName, int apiLevel, Class<?> cls) {
		if (!unavailables.containsKey(deviceName)
				|| !unavailables.get(deviceName).containsKey(apiLevel)) {
			return true;
		}
		// Class objects are compared by equality, so a subclass of a listed class is not matched
		// and counts as available.
		return !unavailables.get(deviceName).get(apiLevel).contains(cls);
	}

	/**
	 * Narrows the argument to Extractor subclasses and then applies the shared lookup.
	 */
	public static boolean extractorAvailable(
			String deviceName, int apiLevel, Class<? extends Extractor> extractorCls) {
		return available(deviceName, apiLevel, extractorCls);
	}
	
	/**
	 * Same lookup as the extractor variant, but typed for Restorer subclasses.
	 */
	public static boolean restorerAvailable(
			String deviceName, int apiLevel, Class<? extends Restorer> restorerCls) {
		return available(deviceName, apiLevel, restorerCls);
	}
	
	/**
	 * 自身の機種や端末OSでの抽出機能有無を返す
	 */
	public static boolean extractorAvailable(Class<? extends Extractor> extractorCls) {
		// The model string must equal a key exactly, including case and spacing, or the class is
		// reported as available.
		return extractorAvailable(Build.MODEL, Build.VERSION.SDK_INT, extractorCls);
	}
	
	/**
	 * 自身の機種や端末OSでの復元機能有無を返す
	 */
	public static boolean restorerAvailable(Class<? extends Restorer> restorerCls) {
		// Uses the same device values as the extractor check, so both answers come from one entry.
		return restorerAvailable(Build.MODEL, Build.VERSION.SDK_INT, restorerCls);
	}
}
