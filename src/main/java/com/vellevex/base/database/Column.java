/*
 * Describes one table column and renders it as SQL. The builder-style setters return the same
 * Column, so calls can be chained. A new column defaults to TEXT, version 1 and no key flags.
 * toString joins the name, the SQL type and the key clauses into one column definition.
 */
package com.vellevex.base.database;

import java.lang.reflect.Field;

/**
 * One table column: name, SQL type, entity field, key flags, custom conversion and the database
 * version that added it. toString gives its definition for CREATE TABLE and ALTER TABLE ADD.
 */
public class Column {
    /**
     * Each constant carries the SQL keyword that toString writes for the column.
     */
    public enum ColumnType {
        Text("TEXT"), Integer("INTEGER"), Real("REAL");

        private final String sql;

        ColumnType(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }
    }

    /**
     * Set only by the constructor and written into the SQL as given, without quoting.
     */
    private String name;
    private ColumnType type = ColumnType.Text;
    private Field field;
    private boolean primaryKey;
    private boolean autoIncrement;
    private boolean custom;
    /**
     * Starts at 1, so a column with no version set counts as part of the first database version.
     */
    private int version = 1;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    public Column setType(ColumnType type) {
        this.type = type;
        return this;
    }

    public Field getField() {
        return field;
    }

    public Column setField(Field field) {
        this.field = field;
        return this;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public Column setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    /**
     * An autoincrement column is the primary key; SQLite needs it to be INTEGER.
     */
    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public Column setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        return this;
    }

    /**
     * A custom column is read and written through the entity's getValue/setValue methods.
     */
    public boolean isCustom() {
        return custom;
    }

    public Column setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public Column setVersion(int version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        // Example: new Column("id").setType(ColumnType.Integer).setAutoIncrement(true) gives "id
        // INTEGER PRIMARY KEY AUTOINCREMENT", and an untouched new Column("title") gives "title
        // TEXT".
        StringBuilder sb = new StringBuilder(name).append(' ').append(type.getSql());
        // AUTOINCREMENT is only ever written after PRIMARY KEY, so setting autoIncrement alone
        // still makes the column the primary key.
        if (primaryKey || autoIncrement) {
            sb.append(" PRIMARY KEY");
            if (autoIncrement) {
                sb.append(" AUTOINCREMENT");
            }
        }
        return sb.toString();
    }
}
