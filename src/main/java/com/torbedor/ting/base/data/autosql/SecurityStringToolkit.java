package com.torbedor.ting.base.data.autosql;

/**
 * Cleans values before they go into a where clause. Quotes are left alone: WhereSegment doubles
 * them itself.
 */
public class SecurityStringToolkit {
    /**
     * The value without NUL characters, which would cut the statement short.
     */
    public static String simpleFilter(String value) {
        return value == null ? null : value.replace("\u0000", "");
    }
}
