/*
 * Marks each floatable list row as either a label index row or a normal item row.
 */
package com.torbedor.ting.controls.floatablelist;

public enum EnumFloatableListItem {
    /** 标签索引项 */
	Label,
    /** 普通项 */
	Normal
}
