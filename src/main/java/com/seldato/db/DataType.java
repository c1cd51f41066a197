/*
 * Lists the three value kinds a Column annotation can declare.
 */
package com.seldato.db;

public enum DataType
{
	INT,TEXT,LONG;
}
