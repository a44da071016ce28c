package jp.co.milarix.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Java Callable Interface
 *
 * @param <T> return type
 */
public interface Callable<T> {

	/**
	 * Invoke a method function.
	 * @param instance reflect instance.
	 * @param params parameters
	 * @return The return value that processed method object.
	 * @throws {@link java.lang.reflect.Method#invoke(Object, Object...)}
	 */
	T invoke(Object instance,  Object... params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException;

}
