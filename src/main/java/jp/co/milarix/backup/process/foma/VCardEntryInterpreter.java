/*
 * Builds VEntry objects from parser callbacks and hands each finished entry to entryInterpreted.
 * The parser must call startEntry before a property, propertyName before that property's
 * parameters and values, and propertyParamType before each propertyParamValue, since each step
 * uses the object the previous one set. Properties are grouped by name in arrival order, and
 * parameter values collapse into a sorted set per type.
 */
package jp.co.milarix.backup.process.foma;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import jp.co.milarix.internal.android.pim.vcard.VCardInterpreter;
import jp.co.milarix.internal.android.pim.vcard.VCardUtils;

public abstract class VCardEntryInterpreter implements VCardInterpreter {

	protected final String mDefaultCharset;

	protected VCardEntryInterpreter(String defaultCharset) {
		this.mDefaultCharset = defaultCharset;
	}

	protected VEntry mCurrentEntry;
	protected VEntry.VProperty mCurrentProperty;
	protected String mCurrentProperyParamType;

	@Override
	public void start() {
		mCurrentEntry = null;
		mCurrentProperty = null;
		mCurrentProperyParamType = null;
	}

	@Override
	public void end() {
	}

	@Override
	public void startEntry() {
		mCurrentEntry = new VEntry(this.mDefaultCharset);
	}

	@Override
	public void endEntry() {
		// The entry is handed over synchronously; mCurrentEntry is replaced only at the next
		// startEntry.
		entryInterpreted(mCurrentEntry);
	}

	@Override
	public void startProperty() {
	}

	@Override
	public void endProperty() {
		if (!mCurrentEntry.properties.containsKey(mCurrentProperty.name)) {
			mCurrentEntry.properties.put(mCurrentProperty.name,
					new ArrayList<VEntry.VProperty>());
		}
		mCurrentEntry.properties.get(mCurrentProperty.name).add(mCurrentProperty);
	}

	@Override
	public void propertyGroup(String group) {
	}

	@Override
	public void propertyName(String name) {
		mCurrentProperty = mCurrentEntry.new VProperty(name);
	}

	@Override
	public void propertyParamType(String type) {
		mCurrentProperyParamType = type;
	}

	@Override
	public void propertyParamValue(String value) {
		if (!mCurrentProperty.params.containsKey(mCurrentProperyParamType)) {
			mCurrentProperty.params.put(mCurrentProperyParamType,
					new TreeSet<String>());
		}
		mCurrentProperty.params.get(mCurrentProperyParamType).add(value);
	}

	@Override
	public void propertyValues(List<String> values) {
		List<String> processedValues = values;
		
		// For a SOUND property typed X-IRMC-N, only the first value is split by
		// VCardUtils.constructListFromValue, and any further values are dropped.
		if ("SOUND".equals(mCurrentProperty.name)) {
			if (mCurrentProperty.containsParameter("TYPE", "X-IRMC-N")) {
				// irmc
				processedValues = VCardUtils.constructListFromValue(values.get(0), 0);
			}
		}
		
		mCurrentProperty.values.addAll(processedValues);
	}

	protected abstract void entryInterpreted(VEntry entity);
}
