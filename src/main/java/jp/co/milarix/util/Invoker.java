package jp.co.milarix.util;

/**
 * メソッド呼び出し時の処理を共通化する
 *
 *
 * @param <T> 戻り値の型
 */
public class Invoker<T> {
	
	private Callable<T> mCallable = null;
	
	public T result;
	public Throwable exception;

	/**
	 * Leaves mCallable null, so every invoke fails and stores a NullPointerException in exception.
	 */
	public Invoker() {
		
	}
	
	public Invoker(Callable<T> c) {
		mCallable = c;
	}
	
	/**
	 * 静的メソッドを呼び出す
	 * 
	 * @param params 引数リスト
	 * @return 成功であればtrueを返す。例外が発生した場合はfalseを返す。<br>
	 */
	public boolean invokeStatic(Object... params) {
		return invokeDynamic(null, params);
	}
	
	/**
	 * インスタンスのメソッドを呼び出す
	 * 
	 * @param obj 呼び出し先オブジェクト
	 * @param params 引数リスト
	 * @return 成功であればtrueを返す。例外が発生した場合はfalseを返す。<br>
	 */
	public boolean invokeDynamic(Object obj, Object... params) {
		boolean success = false;
		try {
			// Any Throwable is caught, and result and exception are never reset, so read the one
			// that matches the returned flag.
			result = mCallable.invoke(obj, params);
			success = true;
		} catch (Throwable t) {
			exception = t;
		}
		return success;
	}
}
