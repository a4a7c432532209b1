/*
 * Collects a table name and a comma-separated column list, then renders both as one CREATE TABLE
 * IF NOT EXISTS statement; each setter returns the same builder, so calls chain.
 */
package com.renvozo.chaos;

/**
 * Builds the CREATE TABLE statement of a cache table: its name and columns (type, primary key,
 * nullable).
 */
public class SQLBuilder {
    public enum PropertyType {
        INTEGER, TEXT
    }

    private String table;
    private final StringBuilder columns = new StringBuilder();

    public SQLBuilder table(String table) {
        this.table = table;
        return this;
    }

    public SQLBuilder column(String name, PropertyType type, boolean primaryKey, boolean nullable) {
        // Each column after the first gets a comma prefix; e.g. ("id", INTEGER, true, false) then
        // ("url", TEXT, false, false) gives "id" INTEGER PRIMARY KEY AUTOINCREMENT, "url" TEXT NOT
        // NULL.
        columns.append(columns.length() > 0 ? ", " : "").append('"').append(name).append("\" ").append(type.name());
        // A primary key never gets NOT NULL, because nullable is read only for other columns.
        if (primaryKey) {
            columns.append(" PRIMARY KEY AUTOINCREMENT");
        } else if (!nullable) {
            columns.append(" NOT NULL");
        }
        return this;
    }

    public SQLBuilder build() {
        return this;
    }

    public String getTable() {
        return table;
    }

    public String toCreateSql() {
        return "CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + columns + ")";
    }
}
