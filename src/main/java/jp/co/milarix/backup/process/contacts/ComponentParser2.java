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
	protected void endComponent(String component) {
		// Only a finished VEVENT reaches handleComponent.
		if ("VEVENT".equals(component)) {
			handleComponent(this.component);
		}
	}

	@Override
	protected VComponent createComponent(String component) {
		// Other component names yield null.
		if ("VEVENT".equals(component)) {
			return new VComponent(backupId);
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEventComponent() {
		String components = currentComponentName();
		// Returns false outside any component.
		if (components == null) {
			return false;
		}

		return components.equals("VEVENT");
	}

}
