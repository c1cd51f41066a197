/*
 * Callback with one method that takes a single argument of type T and returns nothing.
 */
package com.seldato.util;

public interface Action<T> {
	void execute(T arg);
}
