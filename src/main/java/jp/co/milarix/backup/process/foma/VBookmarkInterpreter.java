/*
 * Limits the generic interpreter to VBKM entries: only that name gets a VEntry, properties are
 * kept only while VBKM is the innermost open entry, and ending a VBKM passes the built entry to
 * entryInterpreted.
 */
package jp.co.milarix.backup.process.foma;

/**
 * ブックマークを読み込むための{@link VInterpreter}．
 */
public abstract class VBookmarkInterpreter extends AbstractVInterpreter {

	/** 解釈すべきエントリの名前 */
	public static final String ENTRY_NAME = "VBKM";
	
	protected VBookmarkInterpreter(String defaultCharset) {
		super(defaultCharset);
	}

	@Override
	protected VEntry createEntryFor(String name) {
		return ENTRY_NAME.equals(name) ? new VEntry(mDefaultCharset) : null;
	}

	@Override
	protected void doEndEntry(String entryName) {
		if (ENTRY_NAME.equals(entryName)) {
			entryInterpreted(this.mCurrentEntry);
		}
	}

	@Override
	protected boolean acceptsProperty() {
		String interpretingEntryName = getInterpretingEntryName();
		// Properties inside a nested entry of another name are dropped, because the top of the
		// name stack is then that other name.
		return interpretingEntryName != null && interpretingEntryName.equals(ENTRY_NAME);
	}
	
}
