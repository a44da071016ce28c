/*
 * Observable set of backup-category switches: three media flags and seven data flags, all false on
 * creation. Each setter stores its flag and notifies with its own integer id. The ten ids used
 * here are all different, so changing one flag refreshes only the binding for that flag.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

public class BindingOptions extends BaseObservable {
	/*
	 * メディア
	 */
	private boolean photos;
	private boolean videos;
	private boolean music;
	/*
	 * データ
	 */
	private boolean contacts;
	private boolean calendar;
	private boolean callLogs;
	private boolean messages;
	private boolean bookmarks;
	private boolean apps;
	private boolean memos;

	/**
	 * Setters only store and notify, and no flag reads or changes another. Any combination is
	 * allowed, including all false.
	 */
	public void setPhotos(boolean photos) {
		this.photos = photos;
		notifyPropertyChanged(34);
	}

	public boolean isPhotos() {
		return photos;
	}

	public void setVideos(boolean videos) {
		this.videos = videos;
		notifyPropertyChanged(33);
	}

	public boolean isVideos() {
		return videos;
	}

	public void setMusic(boolean music) {
		this.music = music;
		notifyPropertyChanged(41);
	}

	public boolean isMusic() {
		return music;
	}

	/**
	 * The data flags follow the same store-then-notify rule as the media flags above; their ids
	 * sit in the same range and do not repeat.
	 */
	public void setContacts(boolean contacts) {
		this.contacts = contacts;
		notifyPropertyChanged(31);
	}

	public boolean isContacts() {
		return contacts;
	}

	public void setCalendar(boolean calendar) {
		this.calendar = calendar;
		notifyPropertyChanged(42);
	}

	public boolean isCalendar() {
		return calendar;
	}

	public void setCallLogs(boolean callLogs) {
		this.callLogs = callLogs;
		notifyPropertyChanged(37);
	}

	public boolean isCallLogs() {
		return callLogs;
	}

	public void setMessages(boolean messages) {
		this.messages = messages;
		notifyPropertyChanged(32);
	}

	public boolean isMessages() {
		return messages;
	}

	public void setBookmarks(boolean bookmarks) {
		this.bookmarks = bookmarks;
		notifyPropertyChanged(39);
	}

	public boolean isBookmarks() {
		return bookmarks;
	}

	public void setApps(boolean apps) {
		this.apps = apps;
		notifyPropertyChanged(38);
	}

	public boolean isApps() {
		return apps;
	}

	public void setMemos(boolean memos) {
		this.memos = memos;
		notifyPropertyChanged(30);
	}

	public boolean isMemos() {
		return memos;
	}
}
