/*
 * Holds the outcome of a request. Code starts at -1, and 0 marks success.
 */
package com.torbedor.ting.modules.fetchers;

public class Result<T> {
        public int code = -1; // 0 表示正常
        public String msg = "";
        public T body;
    }
