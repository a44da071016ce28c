/*
 * Narrows generic vObject interpretation to VEVENT: only a VEVENT gets an entry object and accepts
 * properties, and when a VEVENT ends, the finished entry is handed to the subclass's
 * entryInterpreted.
 */
package jp.co.milarix.backup.process.foma;

public abstract class VCalendarInterpreter extends AbstractVInterpreter {

	public static final String ENTRY_NAME = "VEVENT";

	protected VCalendarInterpreter(String defaultCharset) {
		super(defaultCharset);
	}

	@Override
	protected VEntry createEntryFor(String name) {
		return ENTRY_NAME.equals(name) ? new VEntry(mDefaultCharset) : null;
	}

	@Override
	protected void doEndEntry(String name) {
		if (ENTRY_NAME.equals(name)) {
			entryInterpreted(mCurrentEntry);
		}
	}

	@Override
	protected boolean acceptsProperty() {
		String interpreting = getInterpretingEntryName();
		return interpreting != null && interpreting.equals(ENTRY_NAME);
	}
}
