/*
 * Label and count are fixed at construction and only selected can change. Its setter notifies with
 * id 18, the same id StorageEntry uses for its selected flag.
 */
package jp.co.milarix.backup.model2;

import android.databinding.BaseObservable;

public class BindingItem extends BaseObservable {
	private boolean selected;
	private String label;
	private int count;

	public BindingItem(String label, int count) {
		super();
		this.label = label;
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		notifyPropertyChanged(18);
	}

}
