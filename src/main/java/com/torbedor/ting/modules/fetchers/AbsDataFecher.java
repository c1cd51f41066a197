/*
 * Generic base whose default parse ignores the given JSON and returns null.
 */
package com.torbedor.ting.modules.fetchers;

public abstract class AbsDataFecher<T> {
	
	public Result<T> parse(String json) {
		return null;
	}

}
