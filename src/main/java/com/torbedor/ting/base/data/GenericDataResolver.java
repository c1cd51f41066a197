/*
 * Wraps a GenericDataTable for one schema and keys writes on the t_dataId column, which the schema
 * must define, matched to each item's getDataId. It counts inserts and deletes in operationSeq,
 * and getOperationSeq exposes that count. Updates of rows that already exist leave the count
 * unchanged.
 */
package com.torbedor.ting.base.data;

import android.database.Cursor;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.data.autosql.OrderSegment;
import com.torbedor.ting.base.data.autosql.WhereSegment;

import java.util.List;

public abstract class GenericDataResolver<T extends ManagedData> {

	private int operationSeq;

	protected GenericDataTable<T> dataTable;

	public GenericDataResolver(DataBaseSchema dataBaseSchema) {
		dataTable = new GenericDataTable<T>(AppModule.getAppContext(), dataBaseSchema, false);
	}

	public void insertOrUpdate(T dataItem) {
		WhereSegment whereSegment = WhereSegment.equals("t_dataId", dataItem.getDataId());
		if (dataTable.hasExist(whereSegment)) {
			dataTable.updateWhere(dataItem, whereSegment);
		} else {
			dataTable.insertOrUpdate(dataItem);
			increaseAndGet();
		}
	}

	public void delete(T dataItem) {
		WhereSegment whereSegment = WhereSegment.equals("t_dataId", dataItem.getDataId());
		dataTable.delete(whereSegment);
		increaseAndGet();
	}

	public List<T> where(WhereSegment whereSegment, OrderSegment orderSegment) {
		return dataTable.where(whereSegment, orderSegment);
	}

	public T queryOne(WhereSegment whereSegment) {
		// The cursor is closed in finally, so it is released both when a row is parsed and when
		// parsing throws.
		Cursor tempCursor = dataTable.query(whereSegment, OrderSegment.empty());
		try {
			if (tempCursor.moveToFirst()) {
				return parseFromCursor(tempCursor);
			} else {
				return null;
			}
		} finally {
			tempCursor.close();
		}
	}

	public T parseFromCursor(Cursor cursor) {
		try {
			return dataTable.parseFromCursor(cursor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public GenericDataTable<T> getGenericDataTable() {
		return dataTable;
	}

	/**
	 * 获取当前操作的序列号
	 * @return
	 */
	public int getOperationSeq() {
		return operationSeq;
	}

	public int increaseAndGet() {
		operationSeq++;
		// Wraps to 0 once the count reaches Integer.MAX_VALUE - 1; for example, from
		// Integer.MAX_VALUE - 2 the increment gives MAX_VALUE - 1 and the remainder gives 0.
		operationSeq = operationSeq %= Integer.MAX_VALUE - 1;
		return operationSeq;
	}

	/**
	 * 判断数据项已存在
	 * 
	 * @param whereSegment
	 * @return
	 */
	public boolean hasExist(WhereSegment whereSegment) {
		return dataTable.hasExist(whereSegment);
	}


}
