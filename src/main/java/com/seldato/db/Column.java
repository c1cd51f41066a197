/*
 * Runtime-visible field annotation that maps a field to a named column, with a key flag, a default
 * value string and a required DataType.
 */
package com.seldato.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
    String name();
    
    boolean key() default false;
    
    String dvalue() default "";
    
    DataType type();
}
