/*
 * Describes one table: database name and version, table name, the entity class that rows map to,
 * and an ordered list of DataField columns. It turns that description into SQLite statements.
 * Callers set the names and add fields before generating SQL, since the field list stays null
 * until the first addDataField.
 */
package com.torbedor.ting.base.data;

import java.util.ArrayList;
import java.util.List;

public class DataBaseSchema {

    private String dataBaseName;

    private int dataBaseVersion;

    private String tableName;

    private Class<? extends ManagedData> mappingClazz;

    private List<DataField> dataFields;

    public DataBaseSchema() {

    }

    public DataBaseSchema(Class<? extends ManagedData> mappingSampleEntity) {
        this.mappingClazz = mappingSampleEntity;
    }

    public int getDataBaseVersion() {
        return dataBaseVersion;
    }

    public void setDataBaseVersion(int dataBaseVersion) {
        this.dataBaseVersion = dataBaseVersion;
    }

    public void setDataBaseName(String dataBaseName) {
        this.dataBaseName = dataBaseName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<DataField> getDataFields() {
        return dataFields;
    }

    public void addDataField(DataField dataField) {
        if (dataFields == null) {
            dataFields = new ArrayList<DataField>();
        }
        dataFields.add(dataField);
    }

    public String getDataBaseName() {
        return dataBaseName;
    }

    public String getTableName() {
        return tableName;
    }

    public int getDatabaseVersion() {
        return dataBaseVersion;
    }

    /**
     * The key column name is fixed as _id; the SQL builders skip any added field with this name
     * because the create statement always declares the key itself.
     */
    public String getTidFieldName() {
        return "_id";
    }

    public Class<? extends ManagedData> getMappingClazz() {
        return mappingClazz;
    }

    protected void setMappingClazz(Class<? extends ManagedData> mappingClazz) {
        this.mappingClazz = mappingClazz;
    }

    /**
     * 获取表字段名得字段
     *
     * @param fieldName
     * @return
     */
    public DataField getFieldByTableFieldName(String fieldName) {
        // Compares against the column name, not the mapped class field, and returns the first
        // match or null.
        for (DataField dataField : dataFields) {
            if (fieldName.equals(dataField.getName())) {
                return dataField;
            }
        }
        return null;
    }

    public List<String> generateUpgradeSqls(int fromVersion, int toVersion) {
        return null;
    }

    public List<String> generateDowngradeSqls(int fromVersion, int toVersion) {
        return null;
    }

    /**
     * For the schema in Example this yields CREATE TABLE IF NOT EXISTS sa_dync_table (_id integer
     * primary key autoincrement, t_a text, t_b text, t_c integer, t_d long); with columns in the
     * order the fields were added.
     */
    public String generateCreateTableSql() {
        StringBuilder createClause = new StringBuilder();
        createClause.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
        createClause.append(" (");
        createClause.append("_id integer primary key autoincrement");
        for (DataField dataField : dataFields) {
            if (getTidFieldName().equals(dataField.getName())) {
                continue;
            }
            // Throws SdfRuntimeException for a field whose type has no SQL name, so the whole
            // statement fails instead of leaving that column out.
            createClause.append(", ").append(dataField.getName()).append(" ").append(DataField.DataType.getSqlTypeName(dataField.getType()));
        }
        createClause.append(");");
        return createClause.toString();
    }

    /**
     * Builds one CREATE INDEX per field flagged for indexing, named after the column plus _index,
     * so a flagged t_b gives CREATE INDEX t_b_index ON sa_dync_table (t_b); returns an empty list
     * when no field is flagged.
     */
    public List<String> generateBuildIndexesSqls() {
        //create index mindex on table(field);
        List<String> buildIndexSqlList = new ArrayList<>();
        for (DataField dataField : dataFields) {
            if (getTidFieldName().equals(dataField.getName())) {
                continue;
            }

            if (!dataField.isNeedBuildIndex()) {
                continue;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX ").append(dataField.getName()).append("_index")
                    .append(" ON ").append(getTableName()).append(" (").append(dataField.getName()).append(")");
            buildIndexSqlList.add(sb.toString());
        }

        return buildIndexSqlList;
    }

}
