/*
 * Listener for table changes, given the data class and either a change type or a column name.
 */
package com.torbedor.ting.base.data;

public interface IDataChangedHandler {

    void onDataChanged(Class<? extends ManagedData> dataClass, EnumDataChangeType changeType);

    void onDataPropertyChanged(Class<? extends ManagedData> dataClass, String propertyName);

}
