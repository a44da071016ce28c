/*
 * Gives SummaryCsvPackager, through getTables, one summary spec per media table, keyed by the same
 * four table names that MediaBackup uses. Each spec combines an integer that differs per table,
 * Integer.MIN_VALUE, a subset of columns and the label resources listed for them in that column
 * set. The map is built once in a static block and wrapped as unmodifiable.
 */
package jp.co.milarix.backup.process.media.columns;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * メディア種別ごとのサマリ定義
 *
 */
public class MediaTypeTable extends SummaryCsvPackager {

    public static final Map<String, TableSpec> MEDIA_TYPES;

    static {
        Map<String, TableSpec> tables = new HashMap<String, TableSpec>();

        // For audio, this uses the four searchColumns with their four labels, which line up by
        // index.
        tables.put(
                "media_audios",
                new TableSpec(
                        16,
                        Integer.MIN_VALUE,
                        AudioColumns.searchColumns,
                        AudioColumns.columnNameResIds
                )
        );

        tables.put(
                "media_images",
                new TableSpec(
                        8,
                        Integer.MIN_VALUE,
                        MediaImageColumns.summaryColumns,
                        MediaImageColumns.summaryLabelIds
                )
        );

        tables.put(
                "media_videos",
                new TableSpec(
                        32,
                        Integer.MIN_VALUE,
                        VideoColumns.searchColumns,
                        VideoColumns.columnNameResIds
                )
        );

        // For documents, this uses the three title, date and size columns with their three labels.
        tables.put(
                "media_documents",
                new TableSpec(
                        128,
                        Integer.MIN_VALUE,
                        FilesColumns.titleDateSizeColumns,
                        FilesColumns.columnNameResIds
                )
        );

        MEDIA_TYPES = Collections.unmodifiableMap(tables);
    }

    /**
     * Returns the same read-only map on every call, so callers cannot add or remove tables.
     */
    @Override
    public Map<String, TableSpec> getTables() {
        return MEDIA_TYPES;
    }

}
