/*
 * Holds the single process-wide SQLite connection, the DAOs registered with it and the debug
 * switch that DAOs check before rethrowing errors. init must run before any DAO touches the
 * database. The first call opens it through DatabaseOpener, which creates or upgrades the given
 * tables, and later calls only run the create statements of newly passed DAOs. Entities are turned
 * into rows and back by reflection over each DAO's columns: every value becomes a string on write
 * and is parsed by the field's declared type on read. The remaining methods apply one statement to
 * every registered table or pass straight through to the open database.
 */
package com.vellevex.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
    /**
     * Holds every DAO passed to any init call, in order. createTables, dropTables and clearTables
     * act on all of them.
     */
    private ArrayList<BaseDao> tables = new ArrayList<>();
    private boolean initialized = false;
    private SQLiteDatabase database;
    private DatabaseOpener opener = new DatabaseOpener();
    private boolean debug;

    private DatabaseManager() {
    }

    /**
     * 懒加载初始化实例对象
     */
    private static final class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is built
         * once, at that point.
         */
        private static DatabaseManager instance = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context, String dbName, ArrayList<BaseDao> daos, int version, boolean debug) {
        this.debug = debug;
        boolean hasTables = daos != null && !daos.isEmpty();
        if (hasTables) {
            // DAOs accumulate across calls, so passing the same DAO twice lists it twice.
            this.tables.addAll(daos);
        }
        if (!this.initialized) {
            this.initialized = true;
            // Only the first call's dbName and version take effect. Later calls reuse the database
            // already open.
            opener.open(context, dbName, daos, version);
            database = opener.getDatabase();
        } else {
            database = opener.getDatabase();
            if (hasTables) {
                for (BaseDao baseDao : daos) {
                    // With generated SQL, CREATE TABLE IF NOT EXISTS leaves an already existing
                    // table unchanged.
                    database.execSQL(baseDao.buildCreateSql());
                }
            }
        }
    }

    public void close() {
        if (initialized) {
            opener.close();
            // Resetting the flag lets a later init reopen the database. Until then, the database
            // field still refers to the closed one.
            this.initialized = false;
        }
    }

    public ContentValues entityToValues(BaseDao dao, Object entity) {
        ContentValues values = new ContentValues();
        HashMap<String, Column> columns = dao.columns;

        if (columns.size() > 0) {
            for (Map.Entry<String, Column> entry : columns.entrySet()) {
                String value = getColumnValue(entry.getValue(), entity);
                // Empty strings are dropped like nulls, so a field holding "" or null produces no
                // key at all.
                if (!TextUtils.isEmpty(value)) {
                    values.put(entry.getKey(), value);
                }
            }
        }
        return values;
    }

    public String getColumnValue(Column column, Object entity) {
        String value = null;
        try {
            Field field = column.getField();
            field.setAccessible(true);
            Object field_value = field.get(entity);

            // A null non-custom field yields null. A custom column always goes through its getter,
            // even when the field is null.
            if (field_value != null || column.isCustom()) {
                //自定义处理的字段或非基本类型的字段，通过getValue方法获取值
                if (!column.isCustom() && (field_value instanceof Number || field_value instanceof String || field_value instanceof Character || field_value instanceof Boolean)) {
                    value = field_value.toString();
                } else {
                    // The getter name capitalizes the field's first letter, so field address calls
                    // getValueAddress(). getMethod finds only public methods.
                    String field_name = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method method = entity.getClass().getMethod("getValue" + field_name);
                    Object obj = method.invoke(entity);
                    if (obj != null)
                        value = obj.toString();
                }
            }
        } catch (IllegalArgumentException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // Reflection failures, including a missing getter, reach this point with value still null,
        // so the column is treated as empty.
        return value;
    }

    public ContentValues mapToValues(HashMap<String, Object> map) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null entries are skipped, and every other value is stored as its string form.
            if (entry.getValue() != null)
                values.put(entry.getKey(), entry.getValue().toString());
        }
        return values;
    }

    public <T> T readEntity(BaseDao dao, Constructor<T> c, Cursor cursor, Class<T> entityClass) {
        T entity = null;
        try {
            // A new instance is built for each row. The cursor must already sit on the row being
            // read.
            entity = c.newInstance();
            HashMap<String, Column> columns = dao.columns;
            if (columns.size() > 0) {
                for (Map.Entry<String, Column> entry : columns.entrySet()) {
                    Field field = entry.getValue().getField();
                    field.setAccessible(true);
                    int index = cursor.getColumnIndex(field.getName());
                    // Entity fields with no matching result column are left at their defaults.
                    if (index >= 0) {
                        String value = cursor.getString(index);
                        String field_type = field.getType().getName();
                        // An SQL NULL leaves the field untouched.
                        if (value != null) {
                            if (entry.getValue().isCustom()) {
                                String field_name = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                                Method method = null;
                                try {
                                    // Custom columns are set through a public
                                    // setValue<Field>(String). Without one, the field is skipped.
                                    method = entityClass.getMethod("setValue" + field_name, String.class);
                                } catch (NoSuchMethodException e) {
                                    continue;//方法不存在则不执行
                                }
                                if (value != null) {
                                    method.invoke(entity, value);
                                } else {
                                    method.invoke(entity, "");
                                }
                            } else {
                                // Matching is on the declared type name, so only primitive int,
                                // float, double, boolean, long and short are parsed here. A boxed
                                // Integer field, named "java.lang.Integer", falls through to the
                                // setter branch. Parse errors such as NumberFormatException are
                                // not caught here and reach the caller.
                                if (field_type.equalsIgnoreCase("int")) {
                                    field.set(entity, new Integer(Integer.parseInt(value)));
                                } else if (field_type.equalsIgnoreCase("float")) {
                                    field.set(entity, new Float(Float.parseFloat(value)));
                                } else if (field_type.equalsIgnoreCase("double")) {
                                    field.set(entity, new Double(Double.parseDouble(value)));
                                } else if (field_type.equalsIgnoreCase("boolean")) {
                                    // parseBoolean maps "true" in any case to true and everything
                                    // else, including "1", to false. This matches the "true" and
                                    // "false" text that getColumnValue writes.
                                    field.set(entity, new Boolean(Boolean.parseBoolean(value)));
                                } else if (field_type.equalsIgnoreCase("long")) {
                                    field.set(entity, new Long(Long.parseLong(value)));
                                } else if (field_type.equalsIgnoreCase("short")) {
                                    field.set(entity, new Short(Short.parseShort(value)));
                                } else if (field_type.equals(String.class.getName())) {
                                    field.set(entity, value);//字符串
                                } else {
                                    // Any other type needs a public setValue<Field>(String) and is
                                    // skipped without one.
                                    Method method = null;
                                    String field_name = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                                    try {
                                        method = entityClass.getMethod("setValue" + field_name, String.class);
                                    } catch (NoSuchMethodException e) {
                                        continue;//方法不存在则不执行
                                    }
                                    if (value != null) {
                                        method.invoke(entity, value);
                                    } else {
                                        method.invoke(entity, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The caught reflection failures are printed and end the loop. The entity comes back as
        // filled so far, or null if construction failed.
        return entity;
    }

    public void createTables() {
        for (BaseDao table : this.tables) {
            this.database.execSQL(table.buildCreateSql());
        }
    }

    public void dropTables() {
        for (BaseDao table : this.tables) {
            this.database.execSQL(table.getDropSql());
        }
    }

    /**
     * 删除所有表内容
     */
    public void clearTables() {
        for (BaseDao table : this.tables) {
            // A null where clause removes every row but keeps the tables.
            this.database.delete(table.tableName, null, null);
        }
    }
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    public void endTransaction() {
        this.database.endTransaction();
    }

    public boolean inTransaction() {
        return this.database.inTransaction();
    }

    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    public void execSql(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] args) {
        Cursor cursor = this.database.rawQuery(sql, args);
        // A non-empty result comes back already on its first row, so callers read before moving.
        // An empty one is left unpositioned. The caller closes the cursor.
        if (cursor.getCount() > 0)
            cursor.moveToFirst();
        return cursor;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    public boolean isDebug(){
        return debug;
    }
    public static String tableExistsSql(String tableName) {
        // The name is placed inside a quoted literal. The single count returned is 1 when a table
        // with that name exists and 0 otherwise.
        return "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "'";
    }
}
