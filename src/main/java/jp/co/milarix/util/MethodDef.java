package jp.co.milarix.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * メソッドを定義する
 *
 *
 * @param <T> 戻り値の型
 */
public class MethodDef <T> implements Callable<T> {
	
	private Class<?> mClass;
	private Method mMethod;
	
	/**
	 * メソッドを定義する
	 * 
	 * @param clazz クラス
	 * @param method メソッド
	 */
	public MethodDef(Class<?> clazz, Method method) {
		super();
		mClass = clazz;
		mMethod = method;
	}
	
	/**
	 * 呼び出しクラスを返す
	 * 
	 * @return 呼び出しクラスを返す
	 */
	public Invoker<T> newInvoker() {
		// Each Invoker keeps its own result and exception, so use one per call site or thread.
		return new Invoker<T>(this);
	}
	
	/* ( 非 Javadoc)
	 * Callableの実装
	 * @see jp.co.milarix.util.Callable#invoke(java.lang.Object, java.lang.Object[])
	 */
	@SuppressWarnings("unchecked") @Override
	public T invoke(Object obj, Object... params) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// For a static method obj is ignored; reflection exceptions propagate to the caller, which
		// Invoker catches.
		return (T)mMethod.invoke(obj, params);
	}
	
	/**
	 * メソッドビルダ
	 *
	 *
	 * @param <TT> 戻り値の型
	 */
	public static class Builder <TT> {
		
		private Class<?> mClass;
		private String mName;
		private Class<?>[] mParamTypes;

		/**
		 * メソッドビルダ
		 * 
		 * @param clazz クラス
		 */
		public Builder(Class<?> clazz) {
			mClass = clazz;
		}
		
		/**
		 * メソッド名を設定する
		 * 
		 * @param name メソッド名
		 * @return このメソッドビルダ自身
		 */
		public Builder<TT> setName(String name) {
			mName = name;
			return this;
		}
		
		/**
		 * パラメータ型を設定する
		 * 
		 * @param paramTypes パラメータ型
		 * @return このメソッドビルダ自身
		 */
		public Builder<TT> setParams(Class<?> ... paramTypes) {
			mParamTypes = paramTypes;
			return this;
		}
		
		/**
		 * メソッドを定義する <br>
		 * 定義したメソッドのアクセスレベルは問わないが、呼び出し時にアクセス不可であれば<br>
		 * IllegalAccessExceptionが発生する<br>
		 * 
		 * @return メソッド定義クラス
		 */
		public MethodDef<TT> create() {
			MethodDef<TT> def = null;
			try {
				// getDeclaredMethod finds methods of any access declared on mClass itself, not
				// inherited ones; null parameter types mean none.
				Method method = mClass.getDeclaredMethod(mName, mParamTypes);
				def = new MethodDef<TT>(mClass, method);
			} catch (Exception e) {
				// On failure create returns null, so callers must check it.
				Log.e("MethodDefBuilder", e.getMessage(), e);
			}
			return def;
		}
	}
}
