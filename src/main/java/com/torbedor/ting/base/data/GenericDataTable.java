/*
 * Maps the rows of one SQLite table onto ManagedData subclasses by reflection, taking the table
 * name, columns, tid column and DDL from a DataBaseSchema. Reads append WhereSegment and
 * OrderSegment text to a select, and parseFromCursor turns each row into a new instance. When the
 * managed session is on, that instance is swapped for the one the DataSession already holds for
 * the tid, so callers share one object per row. Writes copy every mapped field except the tid
 * column into ContentValues, and inserts store the new row id back as the tid. The batch and
 * single insert-or-update calls notify the registered IDataChangedHandler set, and the
 * single-column updates send a property notification.
 */
package com.torbedor.ting.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.torbedor.ting.base.data.autosql.OrderSegment;
import com.torbedor.ting.base.data.autosql.SdfRuntimeException;
import com.torbedor.ting.base.data.autosql.WhereSegment;
import com.torbedor.ting.base.log.LogRoot;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 通用数据表，封装最基本操作，insert、update、delete、query
 */
public class GenericDataTable<X extends ManagedData> extends SQLiteOpenHelper {

    /**
     * Cache of items keyed by tid. It is null when the managed session is disabled, so every use
     * is guarded by enableManagedSession.
     */
    private DataSession dataSession;
    private DataBaseSchema schema;
    /**
     * Copy-on-write, so handlers can be added or removed while a notify loop is iterating; adding
     * the same handler twice keeps it once.
     */
    private Set<IDataChangedHandler> datasetObservers;
    private boolean enableManagedSession;

    public GenericDataTable(Context context, DataBaseSchema schema) {
        // The managed session is on by default.
        this(context, schema, true);
    }


    public GenericDataTable(Context context, DataBaseSchema schema, boolean enableManagedSession) {
        // SQLiteOpenHelper compares this version with the stored one on first open and then calls
        // onCreate, onUpgrade or onDowngrade.
        super(context, schema.getDataBaseName(), null, schema.getDatabaseVersion());
        this.schema = schema;
        this.datasetObservers = new CopyOnWriteArraySet<IDataChangedHandler>();
        this.enableManagedSession = enableManagedSession;
        if (enableManagedSession) {
            this.dataSession = new DataSession();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created before the indexes because the index statements refer to it.
        db.execSQL(schema.generateCreateTableSql());
        List<String> sqls = schema.generateBuildIndexesSqls();
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    public void addDataChangedHandler(IDataChangedHandler handler) {
        datasetObservers.add(handler);
    }

    public void removeDataChangedHandler(IDataChangedHandler handler) {
        datasetObservers.remove(handler);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A null list means there is nothing to run. Each statement has its own try, so a failing
        // one is logged and the rest still run, rather than the database open being aborted.
        List<String> sqls = schema.generateUpgradeSqls(oldVersion, newVersion);
        if (sqls != null) {
            for (String sql : sqls) {
                try {
                    db.execSQL(sql);
                } catch (Exception ex) {
                    LogRoot.error("tr", ex);
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade, which throws; failing
        // statements are only logged, as in onUpgrade.
        List<String> sqls = schema.generateDowngradeSqls(oldVersion, newVersion);
        if (sqls != null) {
            for (String sql : sqls) {
                try {
                    db.execSQL(sql);
                } catch (Exception ex) {
                    LogRoot.error("tr", ex);
                }
            }
        }
    }

    /**
     * A session cache hit returns without a database read. On a miss the first matching row is
     * loaded, and null is returned if there is none; with the session enabled, parseFromCursor
     * attaches the result so the next call hits the cache.
     */
    public X queryByTid(String tid) {
        X ret = null;
        if (enableManagedSession) {
            ret = dataSession.queryByTid(tid);
            if (ret != null) {
                return ret;
            }
        }
        WhereSegment where = WhereSegment.equals(schema.getTidFieldName(), tid);
        Cursor cursor = query(where, OrderSegment.empty());
        // The cursor is closed here because the finally block below covers only the branch that
        // found a row.
        if (!cursor.moveToFirst()) {
            ret = null;
            cursor.close();
        } else {
            try {
                ret = parseFromCursor(cursor);
            } catch (Exception ex) {
                // Checked reflection failures are rethrown as the unchecked SdfRuntimeException.
                throw new SdfRuntimeException(ex);
            } finally {
                cursor.close();
            }
        }

        return ret;
    }

    //where直接拼接
    public Cursor query(WhereSegment where, OrderSegment order) {
        // The caller owns the returned cursor and must close it. The segment text is appended
        // directly after the table name, so it has to supply its own leading space and keyword.
        String sql = "select * from " + schema.getTableName() + where.toWherePart() + order.toOrderPart();
        return this.getWritableDatabase().rawQuery(sql, null);
    }

    public List<X> where(WhereSegment where, OrderSegment order) {
        // Each row goes through parseFromCursor, so with the session enabled the list holds the
        // session's shared instances. The result is an empty list when nothing matches.
        String sql = "select * from " + schema.getTableName() + where.toWherePart() + order.toOrderPart();
        ArrayList<X> result = new ArrayList<X>();
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                X dataItem = parseFromCursor(cursor);
                result.add(dataItem);
            }
        } catch (Exception ex) {
            throw new SdfRuntimeException(ex);
        } finally {
            cursor.close();
        }
        return result;
    }

    //fieldType: 1 int, 2 long, 3 string
    public Object queryOneValueByTid(WhereSegment where, String tableField, int fieldType) {
        // Reads one column of the first row matched by the where segment, as Integer, Long or
        // String according to fieldType, and returns null when no row matches. For example,
        // batchInsertOrUpdateViaDataId asks for the tid column with DataType.Long. The
        // unknown-type exception is caught and wrapped again by the catch below.
        Object ret = null;
        Cursor cursor = query(where, OrderSegment.empty());
        if (!cursor.moveToFirst()) {
            ret = null;
            cursor.close();
        } else {
            try {
                switch (fieldType) {
                    case DataField.DataType.Integer:
                        ret = cursor.getInt(cursor.getColumnIndex(tableField));
                        break;
                    case DataField.DataType.Long:
                        ret = cursor.getLong(cursor.getColumnIndex(tableField));
                        break;
                    case DataField.DataType.Text:
                        ret = cursor.getString(cursor.getColumnIndex(tableField));
                        break;
                    default:
                        throw new SdfRuntimeException("unknown table field type..." + fieldType);
                }
            } catch (Exception ex) {
                throw new SdfRuntimeException(ex);
            } finally {
                cursor.close();
            }
        }

        return ret;
    }

    public X parseFromCursor(Cursor cursor) throws Exception {
        // createInstance needs a no-argument constructor on the schema's mapping class.
        X dataItem = createInstance();
        List<DataField> fields = schema.getDataFields();
        for (DataField field : fields) {
            String tableField = field.getName();
            Object o;
            switch (field.getType()) {
                case DataField.DataType.Integer:
                    o = cursor.getInt(cursor.getColumnIndex(tableField));
                    break;
                case DataField.DataType.Long:
                    o = cursor.getLong(cursor.getColumnIndex(tableField));
                    break;
                case DataField.DataType.Text:
                    o = cursor.getString(cursor.getColumnIndex(tableField));
                    break;
                default:
                    throw new SdfRuntimeException("unknown table field type..." + field.getType());
            }
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so
            // each mapped field must be declared on the concrete subclass. A missing field throws
            // NoSuchFieldException to the caller.
            Field clazzField = dataItem.getClass().getDeclaredField(field.getMappingClassField());
            clazzField.setAccessible(true);
            clazzField.set(dataItem, o);
        }
        // If the session already holds an object with this tid, the values just read are dropped
        // and the cached object is returned, so the in-memory values win over the row. Otherwise
        // the new object is attached and returned.
        if (enableManagedSession) {
            X oldDataItem = dataSession.queryByTid(dataItem.getTid());
            if (oldDataItem == null) {
                dataSession.attach(dataItem);
                oldDataItem = dataItem;
            }
            dataItem = oldDataItem;
        }
        return dataItem;
    }

    public int count(WhereSegment where) {
        // Counts by running the full select and reading the cursor's row count; no ordering is
        // applied.
        String sql = "select * from " + schema.getTableName() + where.toWherePart();
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /*由于dataid作为更新搜索条件，因此特殊处理*/
    public synchronized void batchInsertOrUpdateViaDataId(String dataIdField, List<X> data) {
        // Rows are matched on the data-id column instead of the tid. Every item is written in one
        // transaction, so an exception in any item skips setTransactionSuccessful, endTransaction
        // rolls the whole batch back, and no notification is sent. The method is synchronized on
        // this table object.
        long l = SystemClock.uptimeMillis();
        SQLiteDatabase db = super.getWritableDatabase();
        try {
            db.beginTransaction();
            for (X dataItem : data) {
                LogRoot.info("tr", "batch inserting via dataid..." + dataItem.toString());
                WhereSegment existWhere = WhereSegment.equals(dataIdField, dataItem.getDataId());
                if (this.hasExist(existWhere)) {
                    // update() targets the row by tid, so an item with no tid gets the existing
                    // row's tid copied in first.
                    if (dataItem.getTid() == null) {
                        dataItem.setTid((Long) this.queryOneValueByTid(existWhere, schema.getTidFieldName(), DataField.DataType.Long));
                    }
                    this.update(dataItem, db);
                } else {
                    this.insert(dataItem, db);
                }
            }
            db.setTransactionSuccessful();
            // One addOrModify notification covers the whole batch, and handlers run while the
            // transaction is still open.
            notifyDataChanged(EnumDataChangeType.addOrModify);
        } catch (Exception ex) {
            throw new SdfRuntimeException(ex);
        } finally {
            db.endTransaction();
        }
        // The elapsed time is logged only when the batch succeeds, because an exception leaves the
        // method before this line.
        long cost = SystemClock.uptimeMillis() - l;
        LogRoot.debug("tr", "batch insert or update cost..." + cost + "ms");
    }

    /**
     * Uses the same single-transaction pattern, keyed by tid. Items with no tid, or whose tid is
     * not yet in the table, are inserted and receive the new row id as their tid.
     */
    public synchronized void batchInsertOrUpdate(List<X> data) {
        long l = SystemClock.uptimeMillis();
        SQLiteDatabase db = super.getWritableDatabase();
        try {
            db.beginTransaction();
            for (X dataItem : data) {
                LogRoot.info("tr", "batch inserting..." + dataItem.toString());
                boolean hasExist = false;
                if (dataItem.getTid() != null) {
                    WhereSegment existWhere = WhereSegment.equals(schema.getTidFieldName(), dataItem.getTid());
                    hasExist = this.hasExist(existWhere);
                }
                if (hasExist) {
                    this.update(dataItem, db);
                } else {
                    this.insert(dataItem, db);
                }
            }
            db.setTransactionSuccessful();
            notifyDataChanged(EnumDataChangeType.addOrModify);
        } catch (Exception ex) {
            throw new SdfRuntimeException(ex);
        } finally {
            db.endTransaction();
        }
        long cost = SystemClock.uptimeMillis() - l;
        LogRoot.debug("tr", "batch insert or update cost..." + cost + "ms");
    }

    public void updateWhere(X dataItem, WhereSegment whereSegment) {
        SQLiteDatabase db = super.getWritableDatabase();
        updateWhere(dataItem, db, whereSegment);
    }

    /**
     * Writes every mapped field except the tid onto all rows matched by the segment; no handler is
     * notified.
     */
    public void updateWhere(X dataItem, SQLiteDatabase db, WhereSegment whereSegment) {
        try {
            ContentValues values = new ContentValues();
            List<DataField> fields = schema.getDataFields();
            for (DataField field : fields) {
                if (!schema.getTidFieldName().equals(field.getName())) {//跳过tid
                    Field clazzField = dataItem.getClass().getDeclaredField(field.getMappingClassField());
                    clazzField.setAccessible(true);
                    Object fieldValue = clazzField.get(dataItem);
                    switch (field.getType()) {
                        case DataField.DataType.Integer:
                            values.put(field.getName(), (Integer) fieldValue);
                            break;
                        case DataField.DataType.Long:
                            values.put(field.getName(), (Long) fieldValue);
                            break;
                        case DataField.DataType.Text:
                            values.put(field.getName(), (String) fieldValue);
                            break;
                        default:
                            throw new SdfRuntimeException("unknown table field type..." + field.getType());
                    }
                }
            }
            db.update(schema.getTableName(), values, whereSegment.toString(), null);
        } catch (Exception ex) {
            // Failures here surface as a plain RuntimeException rather than SdfRuntimeException.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Single-item form of the tid-keyed upsert, run outside any transaction and not synchronized.
     * It sends modify or add depending on the branch taken.
     */
    public void insertOrUpdate(X dataItem) {
        try {
            boolean hasExist = false;
            if (dataItem.getTid() != null) {
                WhereSegment existWhere = WhereSegment.equals(schema.getTidFieldName(), dataItem.getTid());
                hasExist = this.hasExist(existWhere);
            }
            if (hasExist) {
                this.update(dataItem);
            } else {
                this.insert(dataItem);
            }
            notifyDataChanged(hasExist ? EnumDataChangeType.modify : EnumDataChangeType.add);
        } catch (Exception ex) {
            throw new SdfRuntimeException(ex);
        }
    }

    //X必须是可区分的
    private void update(X dataItem) throws Exception {
        SQLiteDatabase db = super.getWritableDatabase();
        this.update(dataItem, db);
    }

    /**
     * Writes every mapped field except the tid. Each cast needs the Java field's boxed type to
     * match the schema type code; for example, a Long-coded column backed by an Integer field
     * throws ClassCastException. A null field value is stored as NULL.
     */
    private void update(X dataItem, SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        List<DataField> fields = schema.getDataFields();
        for (DataField field : fields) {
            if (!schema.getTidFieldName().equals(field.getName())) {//跳过tid
                Field clazzField = dataItem.getClass().getDeclaredField(field.getMappingClassField());
                clazzField.setAccessible(true);
                Object fieldValue = clazzField.get(dataItem);
                switch (field.getType()) {
                    case DataField.DataType.Integer:
                        values.put(field.getName(), (Integer) fieldValue);
                        break;
                    case DataField.DataType.Long:
                        values.put(field.getName(), (Long) fieldValue);
                        break;
                    case DataField.DataType.Text:
                        values.put(field.getName(), (String) fieldValue);
                        break;
                    default:
                        throw new SdfRuntimeException("unknown table field type..." + field.getType());
                }
            }
        }
        // The tid is passed as a bound argument rather than spliced into the SQL.
        db.update(schema.getTableName(), values, schema.getTidFieldName() + "=?", new String[]{dataItem.getTid()});
    }

    private void insert(X dataItem) throws Exception {
        SQLiteDatabase db = super.getWritableDatabase();
        this.insert(dataItem, db);
    }

    private void insert(X dataItem, SQLiteDatabase db) throws Exception {
        LogRoot.info("tr", "batch inserting...2" + dataItem.toString());

        ContentValues values = new ContentValues();
        List<DataField> fields = schema.getDataFields();
        for (DataField field : fields) {
            // The tid column is left out so that SQLite assigns the row id itself.
            if (!schema.getTidFieldName().equals(field.getName())) {//跳过tid
                Field clazzField = dataItem.getClass().getDeclaredField(field.getMappingClassField());
                clazzField.setAccessible(true);
                Object fieldValue = clazzField.get(dataItem);
                switch (field.getType()) {
                    case DataField.DataType.Integer:
                        values.put(field.getName(), (Integer) fieldValue);
                        break;
                    case DataField.DataType.Long:
                        values.put(field.getName(), (Long) fieldValue);
                        break;
                    case DataField.DataType.Text:
                        values.put(field.getName(), (String) fieldValue);
                        break;
                    default:
                        throw new SdfRuntimeException("unknown table field type..." + field.getType());
                }
            }
        }
        // db.insert returns the new row id, or -1 on failure, and that value becomes the item's
        // tid.
        long tid = db.insert(schema.getTableName(), null, values);
        dataItem.setTid(tid);
        // Attaching the item lets a later queryByTid return this same instance from the cache.
        if (enableManagedSession) {
            dataSession.attach(dataItem);
        }
    }

    /**
     * Changes one column in the database only. The item's Java field is not updated, so the
     * instance held by the session keeps its previous value.
     */
    public void updateField(X dataItem, String key, String value) {
        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key, value);
        db.update(schema.getTableName(), values, schema.getTidFieldName() + "=?", new String[]{dataItem.getTid() + ""});
        notifyDataPropertyChanged(key);
    }

    public void updateField(X dataItem, String key, int value) {
        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key, value);
        db.update(schema.getTableName(), values, schema.getTidFieldName() + "=?", new String[]{dataItem.getTid() + ""});
        notifyDataPropertyChanged(key);
    }

    /**
     * Builds "update T set k1=v1,k2=v2" followed by the where text. Values are spliced in as raw
     * SQL, so text values must carry their own quotes; for example, {{"name","'a'"},{"n","3"}}
     * gives "set name='a',n=3". No handler is notified.
     */
    public void updateField(WhereSegment where, String values[][]) {
        StringBuilder sql = new StringBuilder("update " + schema.getTableName() + " set ");
        boolean first = true;
        for (String pair[] : values) {
            String key = pair[0];
            String value = pair[1];
            // The first flag puts commas only between pairs, never before the first one.
            if (!first) {
                sql.append(",");
            } else {
                first = false;
            }
            sql.append(key + "=" + value);
        }
        SQLiteDatabase db = super.getWritableDatabase();
        sql.append(where.toWherePart());
        db.execSQL(sql.toString());
    }


    /**
     * Same raw SQL build as the form above, but the row is targeted by the item's tid; no handler
     * is notified.
     */
    public void updateField(X dataItem, String values[][]) {
        StringBuilder sql = new StringBuilder("update " + this.schema.getTableName() + " set ");
        boolean first = true;
        for (String pair[] : values) {
            String key = pair[0];
            String value = pair[1];
            if (!first) {
                sql.append(",");
            } else {
                first = false;
            }
            sql.append(key + "=" + value);
        }
        SQLiteDatabase db = super.getWritableDatabase();
        // The tid is spliced into the SQL without quotes.
        sql.append(" where " + this.schema.getTidFieldName() + "=" + dataItem.getTid());
        db.execSQL(sql.toString());
    }

    public boolean hasExist(WhereSegment where) {
        // "select 1" is enough because only the number of rows is read.
        String sql = "select 1 from " + schema.getTableName() + where.toWherePart();
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void delete(WhereSegment where) {
        // No handler is notified, and the session is not touched.
        String sql = "delete from " + schema.getTableName() + where.toWherePart();
        super.getWritableDatabase().execSQL(sql);
    }

    private void notifyDataChanged(EnumDataChangeType changeType) {
        for (IDataChangedHandler observer : this.datasetObservers) {
            // Handlers receive only the mapped class and the change type, not the items that
            // changed.
            observer.onDataChanged(this.schema.getMappingClazz(), changeType);
        }
    }

    private void notifyDataPropertyChanged(String propertyName) {
        for (IDataChangedHandler observer : this.datasetObservers) {
            observer.onDataPropertyChanged(this.schema.getMappingClazz(), propertyName);
        }
    }

    private X createInstance() {
        try {
            // The cast is unchecked; it is correct as long as the schema's mapping class is X.
            return (X) this.schema.getMappingClazz().newInstance();
        } catch (Exception ex) {
            throw new SdfRuntimeException(ex);
        }
    }
}
