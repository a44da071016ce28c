/*
 * Builds one VComponent per vCard entry from the parser's callbacks. startEntry creates the
 * component, startProperty opens a property, setParamType and addParamValue fill its parameter
 * sets, addValues appends its values, endProperty files it, and endEntry passes the finished
 * component to the subclass's handleEntry. The calls must come in that order, since each one uses
 * the entry, property or parameter type that an earlier call left in the fields; reset clears all
 * three.
 */
package jp.co.milarix.backup.process.contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import jp.co.milarix.internal.android.pim.vcard.VCardHandler;
import jp.co.milarix.internal.android.pim.vcard.VCardUtils;

public abstract class AbstractVCardHandler implements VCardHandler {

	protected abstract void handleEntry(VComponent entry);

	protected final String name;
	protected VComponent currentEntry;
	protected VComponent.Property currentProperty;
	protected String currentType;

	protected AbstractVCardHandler(String name) {
		this.name = name;
	}

	@Override
	public void reset() {
		currentEntry = null;
		currentProperty = null;
		currentType = null;
	}

	@Override
	public void onFlush() {}

	@Override
	public void onEnd() {}

	@Override
	public void onProperty(String name) {}

	@Override
	public void startEntry() {
		currentEntry = new VComponent(this.name);
	}

	@Override
	public void endEntry() {
		handleEntry(currentEntry);
	}

	@Override
	public void endProperty() {
		// Properties with the same name build up in one list, kept in the order they arrived.
		if (!currentEntry.properties.containsKey(currentProperty.name)) {
			currentEntry.properties.put(currentProperty.name, new ArrayList<VComponent.Property>());
		}
		currentEntry.properties.get(currentProperty.name).add(
				currentProperty);
	}

	@Override
	public void startProperty(String name) {
		currentProperty = currentEntry.new Property(name);
	}

	@Override
	public void setParamType(String paramType) {
		currentType = paramType;
	}

	@Override
	public void addParamValue(String paramValue) {
		if (!currentProperty.params.containsKey(currentType)) {
			// A TreeSet keeps each parameter's values sorted and drops duplicates, so a repeated
			// TYPE value is stored once.
			currentProperty.params.put(currentType, new TreeSet<String>());
		}
		currentProperty.params.get(currentType).add(paramValue);
	}

	@Override
	public void addValues(List<String> values) {
		List<String> correctedValues = values;
		// For a SOUND typed X-IRMC-N, only the first incoming value is used; the list built from
		// it replaces all of the values.
		if ("SOUND".equals(currentProperty.name) && currentProperty.hasParamValue("TYPE", "X-IRMC-N")) {
			correctedValues = VCardUtils.constructListFromValue(values.get(0), 0);
		}
		currentProperty.values.addAll(correctedValues);
	}

}
