/*
 * Reads a public field by name from the given object through reflection, acting as a Callable
 * whose extra parameters are ignored; getField also finds inherited public fields.
 */
package jp.co.milarix.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class FieldAccess<T> implements Callable<T> {

	public final String name;
	
	public FieldAccess(String name) {
		this.name = name;
	}
	
	@SuppressWarnings("unchecked") @Override
	public T invoke(Object obj, Object... params)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, InstantiationException,
			NoSuchFieldException {
		Class<?> clazz = obj.getClass();
		Field field = clazz.getField(name);
		return (T)field.get(obj);
	}
}
