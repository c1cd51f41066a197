/*
 * Whether a ManagedData object currently has a DataSession set.
 */
package com.torbedor.ting.base.data;

public enum ManagedState {
    Attached,
    Deteached
}
