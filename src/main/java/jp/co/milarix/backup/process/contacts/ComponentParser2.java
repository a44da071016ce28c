/*
 * Narrows the inherited component parser to VEVENT, so only a VEVENT gets a VComponent built,
 * counts as active and is handed to onComponent when it ends; any other component name creates
 * nothing.
 */
package jp.co.milarix.backup.process.contacts;

public abstract class ComponentParser2 extends ComponentParser {

	private final String backupId;

	protected ComponentParser2(String backupId) {
		super(backupId);
		this.backupId = backupId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onEndComponent(String component) {
		// Only a finished VEVENT reaches onComponent.
		if ("VEVENT".equals(component)) {
			onComponent(this.component);
		}
	}

	@Override
	protected VComponent createComponent(String component) {
		if ("VEVENT".equals(component)) {
			return new VComponent(backupId);
		} else {
			return null;
		}
	}

	@Override
	protected boolean isActive() {
		String components = currentName();
		// With no current name the parser is outside every component and reports inactive.
		if (components == null) {
			return false;
		}

		return components.equals("VEVENT");
	}

}
