/*
 * Observable storage choice whose type, name and item list are fixed at construction, with a
 * selected flag that can change and notifies with id 18.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

import java.util.List;

public class StorageEntry extends BaseObservable {
	private final int storageType;

	private final String name;

	private boolean selected;

	private final List<String> items;

	public StorageEntry(int storageType, String name, boolean selected, List<String> items) {
		super();

		this.storageType = storageType;
		this.name = name;
		this.selected = selected;
		// The list is stored as passed, not copied, so changes made through the caller's reference
		// show up in getItems.
		this.items = items;
	}

	public int getStorageType() {
		return storageType;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		notifyPropertyChanged(18);
	}

	public boolean isExternal() {
		// Accepts only types 1 (false) and 4, 5, 7 and 10 (true). Any other type throws
		// IllegalArgumentException, but only when this is called, because the constructor does not
		// check the type.
		switch (storageType) {
			case 1:
				return false;
			case 4:
			case 5:
			case 7:
			case 10:
				return true;
			default:
				throw new IllegalArgumentException("invalid storageType : " + storageType);
		}
	}

	public boolean isSpecial() {
		// True only for type 7, which isExternal also reports as external.
		return storageType == 7;
	}

	public List<String> getItems() {
		return items;
	}

}
