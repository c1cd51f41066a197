/*
 * Describes one table column: its SQL name, the entity field it maps to, a type code from
 * DataType, and whether it is unique or indexed; DataBaseSchema reads these when it builds its
 * SQL.
 */
package com.torbedor.ting.base.data;

import com.torbedor.ting.base.data.autosql.SdfRuntimeException;

public class DataField {

    private String name;

    private int type;

    private boolean isUnique;

    private boolean needBuildIndex;

    private String mappingClassField;

    public DataField(String name, String mappingClassField, int type) {
        // Leaves the column neither unique nor indexed.
        this(name, mappingClassField, type, false, false);
    }

    public DataField(String name, String mappingClassField, int type, boolean isUnique, boolean needBuildIndex) {
        this.name = name;
        this.mappingClassField = mappingClassField;
        this.type = type;
        this.isUnique = isUnique;
        this.needBuildIndex = needBuildIndex;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public String getMappingClassField() {
        return mappingClassField;
    }

    public boolean isNeedBuildIndex() {
        return needBuildIndex;
    }

    /**
     * Can be changed after construction, as long as this happens before generateBuildIndexesSqls
     * runs.
     */
    public void setNeedBuildIndex(boolean needBuildIndex) {
        this.needBuildIndex = needBuildIndex;
    }

    public static class DataType {

        public final static int Integer = 1;
        public final static int Long = 2;
        public final static int Text = 3;
        public final static int Clob = 4;
        public final static int Blob = 5;

        /**
         * Maps a type code to the SQLite type word used in CREATE TABLE; only Integer, Long and
         * Text have one, and every other code, Clob and Blob included, throws.
         */
        static public String getSqlTypeName(int type) {
            switch (type) {
                case Integer:
                    return "integer";
                case Long:
                    return "long";
                case Text:
                    return "text";
                default:
                    throw new SdfRuntimeException("unknown data type..." + type);
            }

        }
    }


}
