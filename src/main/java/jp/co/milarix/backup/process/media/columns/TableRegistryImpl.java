/*
 * Supplies the summary packaging settings for getTables, which overrides SummaryCsvPackager. The
 * settings form a read-only map from table name to a TableSpec. Each TableSpec holds a category
 * number, a short list of columns and their label string resources.
 */
package jp.co.milarix.backup.process.media.columns;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 概略版パッケージング設定
 *
 */
public class TableRegistryImpl extends SummaryCsvPackager {
	
	/** 概略版パッケージング設定  */
	public static final Map<String, TableSpec> TABLES;
	static {
		// Ten tables, all of them also registered in ContentTableMapper. Each spec pairs a column
		// array with a label-id array from the same table class.
		Map<String, TableSpec> tables = new HashMap<String, TableSpec>();
		tables.put("alarms", new TableSpec(7,
				AlarmsTable.DISPLAY_COLUMNS, AlarmsTable.LABEL_RES_IDS));
		tables.put("bookmarks", new TableSpec(4,
				BookmarksTable.TITLE_URL_COLUMNS, BookmarksTable.LABEL_RES_IDS));
		tables.put("calendar_events", new TableSpec(9,
				EventColumns.minimalColumns, EventColumns.labelResIds));
		tables.put("calllog", new TableSpec(2,
				CallLogBaseColumns.minimalColumns, CallLogBaseColumns.labelResIds));
		tables.put("contact_data", new TableSpec(1,
				ContactDataColumns.minimalColumns, ContactDataColumns.labelResIds));
		tables.put("settings_system", new TableSpec(5,
				SettingsSystemColumns.minimalColumns, SettingsSystemColumns.labelResIds));
		tables.put("sms", new TableSpec(3,
				SmsTable.exportColumns, SmsTable.titleResIds));
		// MMS
		tables.put("mms", new TableSpec(11,
				MmsTable.minimalColumns, MmsTable.labelResIds));
		// ユーザー辞書
		tables.put("user_dictionary", new TableSpec(8,
				DictionaryTable.wordColumns, DictionaryTable.titleResIds));
		// 音楽プレイリスト
		tables.put("music_playlist_members", new TableSpec(2,
				Integer.MIN_VALUE, MusicPlaylistMembersTable.minimalColumns, MusicPlaylistMembersTable.labelResIds));
		
		// Made unmodifiable so callers cannot change the contents of this public static map.
		TABLES = Collections.unmodifiableMap(tables);
	}

	@Override
	public Map<String, TableSpec> getTables() {
		// Returns the shared map itself, not a copy.
		return TABLES;
	}
}
