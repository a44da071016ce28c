/*
 * Observable account model for data binding. Each setter stores its value and then calls
 * notifyPropertyChanged with a fixed integer field id, so views bound to that property read it
 * again; getters only return fields. The ids match those in BindingAccountForm field for field.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

public class BindingAccount extends BaseObservable {
	private String name;
	private String email;
	private String avatarUrl;
	private String token;
	private String region;
	private boolean active;
	/**
	 * sortOrder starts at 0, the strings at null and active at false until a setter runs.
	 */
	private int sortOrder = 0;

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
		notifyPropertyChanged(66);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		notifyPropertyChanged(26);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		notifyPropertyChanged(67);
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
		notifyPropertyChanged(70);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		notifyPropertyChanged(84);
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
		notifyPropertyChanged(85);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		notifyPropertyChanged(92);
	}
}
