/*
 * Turns parser callbacks into VComponent objects. startComponent pushes a name onto a stack and
 * may start a new component, the property callbacks fill the current property, and endProperty
 * stores it in the component. Subclasses choose which blocks to build (createComponent), when to
 * hand one over (onEndComponent), and whether callbacks count (isActive).
 */
package jp.co.milarix.backup.process.contacts;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public abstract class ComponentParser implements ParseHandler {
	private final LinkedList<String> nameStack = new LinkedList<String>();
	
	protected final String name;
	
	protected VComponent component;
	protected VComponent.VProperty property;
	protected String currentParamType;

	protected ComponentParser(String name) {
		this.name = name;
	}

	/**
	 * スタック末尾への要素追加を行う。
	 */
	@Override
	public final void startComponent(String name) {
		// The newest name goes to the front, so currentName returns the innermost open component.
		nameStack.addFirst(name);
		
		VComponent component = createComponent(name);
		// When createComponent returns null, the previous component stays current.
		if (component != null) {
			this.component = component;
		}
	}
	
	/**
	 * スタック末尾の要素がnameと一致すれば、要素の取り出しを行う。
	 */
	@Override
	public final void endComponent(String name) {
		// onEndComponent runs before the pop, so subclasses still see the ending name from
		// currentName. A mismatched end pops nothing; for example, ending VCALENDAR while VEVENT
		// is innermost leaves the stack as it is.
		onEndComponent(name);
		
		String currentName = currentName();
		if (currentName != null && currentName.equals(name)) {
			nameStack.removeFirst();
		}
	}
	
	@Override
	public void reset() {
		component = null;
		property = null;
		currentParamType = null;
	}
	
	@Override
	public void startEntry() {
		
	}

	@Override
	public void endEntry() {
		
	}
	
	@Override
	public void endProperty() {
		if (isActive() && component != null && property != null) {
			// Properties with the same name are kept in one list, in arrival order.
			if (!component.properties.containsKey(property.name)) {
				component.properties.put(property.name, new ArrayList<VComponent.VProperty>());
			}
			component.properties.get(property.name).add(property);
		}
	}
	
	@Override
	public void startProperty(String name) {
		if (isActive() && component != null) {
			property = component.new VProperty(name);
		}
	}
	
	@Override
	public void setParamType(String name) {
		if (isActive()) {
			currentParamType = name;
		}
	}
	
	@Override
	public void addParamValue(String value) {
		if (isActive() && component != null && property != null) {
			// Values of one parameter type go into a TreeSet, so they are sorted and duplicates
			// are dropped.
			if (!property.params.containsKey(currentParamType)) {
				property.params.put(currentParamType, new TreeSet<String>());
			}
			property.params.get(currentParamType).add(value);
		}
	}
	
	@Override
	public void addValues(List<String> values) {
		if (isActive() && component != null && property != null) {
			property.values.addAll(values);
		}
	}
	
	@Override
	public void onText(String text) {
		
	}
	
	/**
	 * 現在のコンポーネントを解釈すべき場合にtrueを返す。
	 * (デフォルトではtrueを返す)
	 */
	protected boolean isActive() {
		return true;
	}
	
	protected String currentName() {
		if (!nameStack.isEmpty()) {
			return nameStack.peek();
		}
		return null;
	}

	protected abstract void onComponent(VComponent component);

	protected abstract VComponent createComponent(String name);

	protected abstract void onEndComponent(String name);
}
