/*
 * Observable set of ten flags, one per standard data category, each saying whether a local cache
 * exists for it. Every flag has a setter that writes the field and then fires
 * notifyPropertyChanged with a fixed id, and a @Bindable getter that bound views re-read when that
 * id is raised. The ten ids are all distinct, so each notification refreshes only its own flag's
 * bindings. Setters notify even when the value is unchanged.
 */
package jp.co.milarix.backup.entity;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class BackupHistoryCheckStandardAppDataInfo extends BaseObservable {

    /**
     * ローカルキャッシュあり
     */
    private boolean hasApplicationListCache;
    /**
     * Like hasApplicationListCache, these flags start false until a setter runs.
     */
    private boolean hasBookmarkCache;
    private boolean hasCalendarCache;
    private boolean hasCallHistoryCache;
    private boolean hasContactCache;
    private boolean hasDictionaryCache;
    private boolean hasMmsCache;
    private boolean hasMusicPlaylistCache;
    private boolean hasSmsCache;
    private boolean hasSystemCache;

    /**
     * The field is written before notifying, so a view re-reading isHasContactCache during the
     * change sees the new value.
     */
    public void setHasContactCache(boolean hasContactCache) {
        this.hasContactCache = hasContactCache;
        // This id must match the one bound to isHasContactCache; reusing another flag's id would
        // refresh the wrong view.
        notifyPropertyChanged(34);
    }

    @Bindable
    public boolean isHasContactCache() {
        return hasContactCache;
    }

    public void setHasCallHistoryCache(boolean hasCallHistoryCache) {
        this.hasCallHistoryCache = hasCallHistoryCache;
        notifyPropertyChanged(33);
    }

    @Bindable
    public boolean isHasCallHistoryCache() {
        return hasCallHistoryCache;
    }

    public void setHasSmsCache(boolean hasSmsCache) {
        this.hasSmsCache = hasSmsCache;
        notifyPropertyChanged(41);
    }

    @Bindable
    public boolean isHasSmsCache() {
        return hasSmsCache;
    }

    public void setHasBookmarkCache(boolean hasBookmarkCache) {
        this.hasBookmarkCache = hasBookmarkCache;
        notifyPropertyChanged(31);
    }

    @Bindable
    public boolean isHasBookmarkCache() {
        return hasBookmarkCache;
    }

    public void setHasSystemCache(boolean hasSystemCache) {
        this.hasSystemCache = hasSystemCache;
        notifyPropertyChanged(42);
    }

    @Bindable
    public boolean isHasSystemCache() {
        return hasSystemCache;
    }

    public void setHasDictionaryCache(boolean hasDictionaryCache) {
        this.hasDictionaryCache = hasDictionaryCache;
        notifyPropertyChanged(37);
    }

    @Bindable
    public boolean isHasDictionaryCache() {
        return hasDictionaryCache;
    }

    public void setHasCalendarCache(boolean hasCalendarCache) {
        this.hasCalendarCache = hasCalendarCache;
        notifyPropertyChanged(32);
    }

    @Bindable
    public boolean isHasCalendarCache() {
        return hasCalendarCache;
    }

    public void setHasMusicPlaylistCache(boolean hasMusicPlaylistCache) {
        this.hasMusicPlaylistCache = hasMusicPlaylistCache;
        notifyPropertyChanged(39);
    }

    @Bindable
    public boolean isHasMusicPlaylistCache() {
        return hasMusicPlaylistCache;
    }

    /**
     * Same pattern as the other setters: store the value, then notify with this flag's own id.
     */
    public void setHasMmsCache(boolean hasMmsCache) {
        this.hasMmsCache = hasMmsCache;
        notifyPropertyChanged(38);
    }

    @Bindable
    public boolean isHasMmsCache() {
        return hasMmsCache;
    }

    /**
     * When copying this setter pattern for a new flag, give it a fresh id, because a repeated id
     * would make two flags refresh each other's views.
     */
    public void setHasApplicationListCache(boolean hasApplicationListCache) {
        this.hasApplicationListCache = hasApplicationListCache;
        notifyPropertyChanged(30);
    }

    @Bindable
    public boolean isHasApplicationListCache() {
        return hasApplicationListCache;
    }
}
