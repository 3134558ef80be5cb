/*
 * Opens the database through an SQLiteOpenHelper and applies the registered DAOs' schema when the
 * file is new or when its stored version is lower than the requested one. open must store the
 * context, name, tables and version before building the helper, because the helper's constructor
 * reads them from the outer instance. Opening then runs onCreate or onUpgrade as needed.
 */
package com.vellevex.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class DatabaseOpener {
    private Context context;
    private String dbName;
    private ArrayList<BaseDao> tables = new ArrayList<>();
    private int version = 1;
    private int oldVersion = 1;
    private OpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseOpener() {
    }

    public void open(Context context, String dbName, ArrayList<BaseDao> tables, int version) {
        this.context = context;
        this.dbName = dbName;
        this.tables = tables;
        this.version = version;
        this.helper = new OpenHelper();
        this.database = this.helper.getReadableDatabase();
    }

    public void close() {
        this.database.close();
        this.helper.close();
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper() {
            super(DatabaseOpener.this.context, DatabaseOpener.this.dbName, null, DatabaseOpener.this.version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            if (DatabaseOpener.this.tables.size() > 0) {
                for (BaseDao table : DatabaseOpener.this.tables) {
                    database.execSQL(table.buildCreateSql());
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            DatabaseOpener.this.oldVersion = oldVersion;
            if (DatabaseOpener.this.tables != null && DatabaseOpener.this.tables.size() > 0) {
                for (BaseDao dao : DatabaseOpener.this.tables) {
                    // Upgrades here only add columns newer than oldVersion. No table or column is
                    // dropped.
                    dao.addColumnsForUpgrade(database, oldVersion);
                }
            }
        }
    }
}
