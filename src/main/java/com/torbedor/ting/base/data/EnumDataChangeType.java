/*
 * Lists the kinds of change a data item can go through.
 */
package com.torbedor.ting.base.data;

public enum EnumDataChangeType {

    add, remove, modify, addOrModify;

}
