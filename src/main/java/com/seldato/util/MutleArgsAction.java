/*
 * Callback whose execute method takes any number of T arguments as varargs.
 */
package com.seldato.util;

public interface MutleArgsAction<T> 
{
	void execute(T ... args);
}
