/*
 * Single-method interface that turns a value of type F into a value of type T.
 */
package jp.co.milarix.util;

/**
 * 値の変換。
 */
public interface Converter<F, T> {
	T convert(F value);
}
