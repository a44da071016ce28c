/*
 * Wraps a reflective constructor as a Callable so that it can be invoked like a method. Builder
 * resolves a public constructor of the given class for its stored parameter types; lookup
 * exceptions are caught and leave the wrapped constructor null.
 */
package jp.co.milarix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * コンストラクタを呼び出す{@link Callable}。
 */
public class CtorDef<T> implements Callable<T> {

	private Constructor<T> mCtor;

	public CtorDef(Constructor<T> ctor) {
		this.mCtor = ctor;
	}

	/**
	 * invoke constructor method
	 */
	@Override
	public T invoke(Object instance, Object... params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// instance is ignored; params go straight to Constructor.newInstance, so their count and
		// types must match the constructor.
		return mCtor.newInstance(params);
	}

	public Invoker<T> newInvoker() {
		return new Invoker<T>(this);
	}

	static public class Builder<TT> {

		private Class<TT> mClass;
		private Class<?>[] mParamTypes;

		public Builder(Class<TT> clazz) {
			mClass = clazz;
		}

		public CtorDef<TT> create() {
			Constructor<TT> ctor = null;
			try {
				ctor = mClass.getConstructor(mParamTypes);
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
			return new CtorDef<TT>(ctor);
		}
	}

}
