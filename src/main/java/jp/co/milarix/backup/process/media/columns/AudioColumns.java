/*
 * Declares the columns of the audio media table as ColumnSpec constants, each a column name paired
 * with a ColumnType, and gathers them through buildColumns into allColumns, which getColumns
 * returns. Smaller arrays pick out subsets: searchColumns and columnNameResIds feed the audio
 * entry of MediaTypeTable, and columnList joins with allColumns to form the audio entry of
 * MediaBackup. Uppercase aliases and DEFINITIONS expose the same columns under other names and in
 * another form. Static fields initialize in textual order, so every array and alias must stay
 * below the specs it lists or it would pick up null.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.util.ColumnDefinition;

public class AudioColumns extends ColumnSet {
    /**
     * Eight of these names (volume_name, _id, _data, _display_name, _size, mime_type, date_added,
     * date_modified) are repeated with the same types in FilesColumns, so a change to one set may
     * need the same change in the other.
     */
    public static ColumnSpec volumeName = new ColumnSpec("volume_name", ColumnType.Text);
    public static ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static ColumnSpec data = new ColumnSpec("_data", ColumnType.Text);
    public static ColumnSpec displayName = new ColumnSpec("_display_name", ColumnType.Text);
    public static ColumnSpec size = new ColumnSpec("_size", ColumnType.Long);
    public static ColumnSpec mimeType = new ColumnSpec("mime_type", ColumnType.Text);
    public static ColumnSpec dateAdded = new ColumnSpec("date_added", ColumnType.Long);
    public static ColumnSpec dateModified = new ColumnSpec("date_modified", ColumnType.Long);
    // Audio
    public static ColumnSpec title = new ColumnSpec("title", ColumnType.Text);
    public static ColumnSpec titleKey = new ColumnSpec("title_key", ColumnType.Text);
    public static ColumnSpec duration = new ColumnSpec("duration", ColumnType.Long);
    public static ColumnSpec artistId = new ColumnSpec("artist_id", ColumnType.Long);
    public static ColumnSpec composer = new ColumnSpec("composer", ColumnType.Text);
    public static ColumnSpec albumId = new ColumnSpec("album_id", ColumnType.Long);
    /**
     * Track, year and the five is_ flags are typed Integer, while ids, size, dates, duration and
     * bookmark are Long; the type chosen here stays attached to the spec wherever the set is used.
     */
    public static ColumnSpec track = new ColumnSpec("track", ColumnType.Integer);
    public static ColumnSpec year = new ColumnSpec("year", ColumnType.Integer);
    public static ColumnSpec isRingtone = new ColumnSpec("is_ringtone", ColumnType.Integer);
    public static ColumnSpec isMusic = new ColumnSpec("is_music", ColumnType.Integer);
    public static ColumnSpec isAlarm = new ColumnSpec("is_alarm", ColumnType.Integer);
    public static ColumnSpec isNotification = new ColumnSpec("is_notification", ColumnType.Integer);
    public static ColumnSpec isPodcast = new ColumnSpec("is_podcast", ColumnType.Integer);
    public static ColumnSpec bookmark = new ColumnSpec("bookmark", ColumnType.Long);
    
    /**
     * Holds all twenty-two specs, and the order given here is the order buildColumns receives them
     * in.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{volumeName,
            id,
            data,
            displayName,
            size,
            mimeType,
            dateAdded,
            dateModified,
            title,
            titleKey,
            duration,
            artistId,
            composer,
            albumId,
            track,
            year,
            isRingtone,
            isMusic,
            isAlarm,
            isNotification,
            isPodcast,
            bookmark});

    /** Names the docomo backup audio extractor reads these columns under. */
    public static final ColumnSpec VOLUME_NAME = volumeName;
    /**
     * Each alias is assigned from its lowercase field when the class initializes, so both names
     * refer to the same ColumnSpec object.
     */
    public static final ColumnSpec MEDIA_ID = id;
    public static final ColumnSpec DATA = data;
    public static final ColumnSpec MIME_TYPE = mimeType;
    public static final ColumnSpec IS_RINGTONE = isRingtone;
    public static final ColumnSpec IS_MUSIC = isMusic;
    public static final ColumnSpec IS_ALARM = isAlarm;
    public static final ColumnSpec IS_NOTIFICATION = isNotification;
    public static final ColumnSpec IS_PODCAST = isPodcast;

    /** allColumns as definitions, in the column order of the media_audios table. */
    public static final ColumnDefinition[] DEFINITIONS = toDefinitions(allColumns);

    /**
     * The label resources in columnNameResIds follow this array entry by entry (title, artist,
     * album, file for title, artistId, albumId, displayName), so both arrays must keep the same
     * length and order.
     */
    public static final ColumnSpec[] searchColumns = {
        title,
        artistId,
        albumId,
        displayName};

    public static final int[] columnNameResIds = {
        R.string.colname_media_audios_title,
        R.string.colname_media_audios_artist,
        R.string.colname_media_audios_album,
        R.string.colname_media_audios_file};

    /**
     * TextUtils.join uses each element's toString, giving BACKUP_ID, volumeName and id joined by
     * commas; BACKUP_ID is not declared in this class and is inherited through ColumnSet.
     */
    public static final String columnList = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, volumeName, id});

    
    /**
     * Passes null to ColumnSet in place of a cursor; being protected, only subclasses and this
     * package can call it.
     */
    protected AudioColumns() {
        super(null);
    }

    /**
     * Returns the shared static array itself, so any write into it changes the column list for
     * every caller.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
