/*
 * Builds components only for VBKM blocks. Each component is named with the constructor's path, is
 * passed to onComponent when VBKM ends, and properties outside VBKM are ignored.
 */
package jp.co.milarix.backup.process.contacts;

public abstract class BookmarkParser extends ComponentParser {
	
	protected BookmarkParser(String path) {
		super(path);
	}

	@Override
	protected VComponent createComponent(String name) {
		if ("VBKM".equals(name)) {
			return new VComponent(this.name);
		}
		return null;
	}
	
	@Override
	protected void onEndComponent(String name) {
		if ("VBKM".equals(name)) {
			onComponent(super.component);
		}
	}

	@Override
	protected boolean isActive() {
		String name = currentName();
		return (name != null && name.equals("VBKM"));
	}
}
