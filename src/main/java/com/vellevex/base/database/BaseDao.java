/*
 * Maps one entity class to one SQLite table through reflection. Each field collected from the
 * entity becomes a text column, and the subclass supplies the primary key. The constructor reads
 * the entity type from the subclass's generic superclass, collects the columns and then asks for
 * the key, so the key and the autoincrement flag are fixed before any operation runs. Writes turn
 * the entity into string values through the shared DatabaseManager, and reads rebuild entities
 * from cursor rows through it. Every operation uses the manager's database, so the manager must be
 * initialized first. Methods that catch their errors rethrow them in debug mode and otherwise
 * report a false or partial result.
 */
package com.vellevex.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.vellevex.base.util.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDao<T> {
    private DatabaseManager manager;
    public int version;
    /**
     * When true, the key column is left out of insert and update values so that SQLite assigns it.
     */
    private boolean autoIncrement;
    public String tableName;
    public Class<T> entityClass;
    public String createSql;
    /**
     * Keyed by entity field name. The same map drives table creation, value conversion, inserts
     * and reads, so a column removed here disappears from all of them.
     */
    public HashMap<String, Column> columns;
    private Column primaryKey;
    public abstract Column getPrimaryKey();//子类实现时定义主键
    /**
     * Indexed by the SQLiteDatabase CONFLICT_* constant passed to insertAllWithConflict:
     * CONFLICT_NONE (0) adds nothing, and CONFLICT_REPLACE (5) gives " OR REPLACE ".
     */
    private static final String[] conflictClauses = {
            "", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "
    };

    public BaseDao() {
        // Only the singleton reference is taken here, so a DAO may be constructed before the
        // manager is initialized.
        this.manager = DatabaseManager.getInstance();
        this.columns = new HashMap<>();
        // Expects the subclass to extend BaseDao with a concrete type argument. For class UserDao
        // extends BaseDao<User>, the argument is User and the table is named "User".
        Type genType = getClass().getGenericSuperclass();
        if (!(genType instanceof ParameterizedType))
            throw new RuntimeException("数据实体类不符合要求，请仔细检查");
        this.entityClass = (Class<T>) ((ParameterizedType) genType).getActualTypeArguments()[0];
        this.tableName = this.entityClass.getSimpleName();
        // Columns are collected before getPrimaryKey runs, so the subclass can already find them
        // in columns.
        initColumns();
        // getPrimaryKey runs inside this constructor, before the subclass's own field
        // initializers, so it must not rely on the subclass's fields.
        this.primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            autoIncrement = primaryKey.isAutoIncrement();
        }
    }

    public int getVersion() {
        return this.version;
    }

    //程序自动收集属性为Column
    private void initColumns() {
        ArrayList<Field> allField = new ArrayList<>();
        ReflectionUtil.collectFields(allField, this.entityClass);
        int count = allField.size();
        for (int i = 0; i < count; i++) {
            final Field field = allField.get(i);
            // Each field becomes a Text column named after the field. Two fields with the same
            // name leave only the one put last.
            this.columns.put(field.getName(),
                    new Column(field.getName()).setType(Column.ColumnType.Text).setField(field));
        }
    }

    /**
     * 移除一个字段
     */
    public void removeColumn(String fieldName) {
        // Removing a column drops it from the create statement, from the written values and from
        // the fields set on read.
        columns.remove(fieldName);
    }

    public String alterAddColumnSql(Column column) {
        // column.toString() supplies the definition, so table User gives "ALTER TABLE User ADD "
        // followed by that definition. A null column yields null, which addColumnsForUpgrade
        // skips.
        return column != null ? "ALTER TABLE " + this.tableName + " ADD " + column.toString() : null;
    }

    public String buildCreateSql() {
        String result;
        // A non-blank createSql is used verbatim, and no statement is generated.
        if (!DatabaseManager.isBlank(this.createSql)) {
            result = this.createSql;
        } else {
            int count = this.columns.size();
            if (count <= 0) {
                result = "字段列表不能为空";
            } else {
                StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS '"
                        + tableName + "' (");
                // Works on a copy so that dropping the key column for the loop leaves the shared
                // columns map intact.
                HashMap<String, Column> columnCopy = new HashMap<>(columns);
                if (this.primaryKey == null) {
                    // Without a declared key, a separate _id key column is generated ahead of the
                    // entity's columns.
                    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    // The key definition comes first and the rest follow in HashMap order. For key
                    // id and one column name this gives "CREATE TABLE IF NOT EXISTS 'User' (" + id
                    // definition + " , " + name definition + ");".
                    sb.append(this.primaryKey.toString());
                    columnCopy.remove(this.primaryKey.getName());
                }
                if (count > 0) {
                    //追加除主键外的其它字段
                    for (Map.Entry<String, Column> entry : columnCopy.entrySet()) {
                        sb.append(" , ").append(entry.getValue().toString());
                    }
                    sb.append(");");
                }
                columnCopy.clear();
                result = sb.toString();
            }
        }
        return result;
    }

    public String getDropSql() {
        return "DROP TABLE IF EXISTS " + this.tableName;
    }

    public void addColumnsForUpgrade(SQLiteDatabase database, int oldVersion) {
        for (Map.Entry<String, Column> entry : columns.entrySet()) {
            Column column = entry.getValue();
            // A column is added only when its version is newer than the stored one. With
            // oldVersion 1, a column of version 2 is altered in, and one of version 1 is left
            // alone because the table already has it.
            if (column.getVersion() > oldVersion) {
                String sql = alterAddColumnSql(column);
                if (sql != null) {
                    database.execSQL(sql);
                }
            }
        }
    }

    public boolean update(T entity, QueryBuilder where) {
        boolean bool = false;
        int count = 0;
        try {
            // Empty or null field values are omitted from values, so those columns keep their
            // stored contents.
            ContentValues values = manager.entityToValues(this, entity);
            // The key condition is appended to a copy of the caller's builder, so a builder shared
            // by several updates stays as it was. A blank key adds nothing, and the update then
            // hits whatever the other conditions match, or every row when there are none.
            if (primaryKey != null) {
                if (where == null) {
                    where = new QueryBuilder();
                } else {
                    where = new QueryBuilder(where);
                }
                // The key value is read before the autoincrement removal below, so the condition
                // still gets it.
                String key_value = values.getAsString(primaryKey.getName());
                if (!TextUtils.isEmpty(key_value))
                    where.whereEquals(primaryKey.getName(), key_value);
            } else {
                // Outside debug mode the update proceeds with the caller's conditions, or with
                // none, which matches every row.
                if (manager.isDebug()){
                    throw new RuntimeException("没有自定义主键的表必须传入修改条件");
                }
            }

            String sqlWhere = null;
            String[] sqlArgs = null;
            if (where != null) {
                sqlWhere = where.getWhereClause();
                sqlArgs = where.getWhereArgs();
            }
            // Removed so that the update never rewrites the autoincrement key column.
            if (autoIncrement)
                values.remove(primaryKey.getName());
            // With CONFLICT_REPLACE, a unique-constraint clash removes the conflicting rows
            // instead of failing the update.
            count = manager.getDatabase().updateWithOnConflict(tableName, values,
                    sqlWhere, sqlArgs, SQLiteDatabase.CONFLICT_REPLACE);
            // Success means at least one row matched. Zero matches and a swallowed error both
            // return false.
            if (count > 0) bool = true;
        } catch (final Exception e) {
            if (manager.isDebug()) {
                e.printStackTrace();
                throw new RuntimeException("update fail" + e.getLocalizedMessage());
            }
        }
        return bool;
    }

    public boolean updateAll(ArrayList<T> entities, QueryBuilder where) {
        boolean bool = true;
        try {
            if (entities != null) {
                int count = entities.size();
                if (count > 0) {
                    // All updates share one transaction and receive the same builder. Because
                    // update copies the builder before adding the key, key conditions do not pile
                    // up across entities.
                    manager.beginTransaction();
                    for (int i = 0; i < count; i++) {
                        // In debug mode a failing update throws, and the transaction then ends
                        // without being marked successful, so every update in it rolls back.
                        // Outside debug mode, update's false result is not checked here.
                        update(entities.get(i), where);
                    }
                    manager.setTransactionSuccessful();
                }
            }
        } catch (final Exception e) {
            if (manager.isDebug()) {
                e.printStackTrace();
                throw new RuntimeException("update fail" + e.getLocalizedMessage());
            }
            bool = false;
        } finally {
            // Ends the transaction on every path. Without setTransactionSuccessful, SQLite rolls
            // back the updates made inside it.
            if (manager.inTransaction())
                manager.endTransaction();
        }
        return bool;
    }

    public ArrayList<T> query(QueryBuilder where, String orderBy, String limit){
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        String sqlWhere = null;
        String[] sqlArgs = null;
        if (where != null) {
            sqlWhere = where.getWhereClause();
            sqlArgs = where.getWhereArgs();
        }
        try {
            // A null builder passes a null selection, which returns every row. orderBy and limit
            // are raw SQL fragments passed through as given.
            cursor = manager.getDatabase().query(this.tableName, null, sqlWhere,
                    sqlArgs, null, null, orderBy, limit);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Constructor<T> c = null;
                    try {
                        // The no-argument constructor is looked up once and reused for every row.
                        // setAccessible lets a private constructor be used.
                        c = this.entityClass.getDeclaredConstructor();
                        c.setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        if (manager.isDebug()){
                            e.printStackTrace();
                            throw new RuntimeException("c Missing default constructor");
                        }
                    }
                    // Each row becomes a new entity. Outside debug mode, an exception leaves the
                    // list holding the rows read before it.
                    while (!cursor.isAfterLast()) {
                        list.add(manager.readEntity(this, c, cursor, entityClass));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (final Exception e) {
            if (manager.isDebug()) {
                e.printStackTrace();
                throw new RuntimeException("query info "
                        + e.getLocalizedMessage());
            }
        } finally {
            // The cursor is closed here on every path, so the returned entities hold no cursor.
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Unlike query, the cursor is returned unpositioned. The caller must move it and close it.
     */
    public Cursor queryCursor(QueryBuilder where, String orderBy, String limit) {
        String sqlWhere = null;
        String[] sqlArgs = null;
        if (where != null) {
            sqlWhere = where.getWhereClause();
            sqlArgs = where.getWhereArgs();
        }
        return manager.getDatabase().query(this.tableName, null, sqlWhere,
                sqlArgs, null, null, orderBy, limit);
    }

    public boolean delete(QueryBuilder where) {
        int count = 0;
        try {
            String sqlWhere = null;
            String[] sqlArgs = null;
            if (where != null) {
                sqlWhere = where.getWhereClause();
                sqlArgs = where.getWhereArgs();
            }
            // A null builder gives a null where clause, which deletes every row in the table.
            count = manager.getDatabase().delete(this.tableName, sqlWhere, sqlArgs);
        } catch (final Exception e) {
            if (this.manager.isDebug()) {
                e.printStackTrace();
                throw new RuntimeException("delete sql fail"+e.getLocalizedMessage());
            }
        }
        // Returns true only when some row was removed, so no match and a swallowed error both give
        // false.
        if (count > 0) {
            return true;
        }
        return false;
    }

    public boolean insertAll(T[] entities) {
        return insertAllWithConflict(entities, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean insertAllWithConflict(T[] entities,int conflictAlgorithm) {
        // Copies the array into a list so that both entry points share one implementation.
        ArrayList<T> list = new ArrayList<>(Arrays.asList(entities));
        return insertAllWithConflict(list, conflictAlgorithm);
    }

    public boolean insertAll(ArrayList<T> entities) {
        return insertAllWithConflict(entities, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean insertAllWithConflict(ArrayList<T> entities,int conflictAlgorithm) {
        SQLiteStatement stat = null;
        try {
            if (entities != null) {
                int count = entities.size();
                if (count > 0) {
                    manager.beginTransaction();
                    // The column order is taken once, and the same list orders both the column
                    // names and the bound values, keeping them aligned.
                    ArrayList<Column> list = new ArrayList(columns.values());// 获取该类所有字段
                    if (autoIncrement) list.remove(columns.get(primaryKey.getName()));

                    StringBuilder builder=new StringBuilder();
                    builder.append("INSERT");
                    // conflictAlgorithm must be a valid index into conflictClauses. With
                    // CONFLICT_REPLACE and columns name and age this builds "INSERT OR REPLACE
                    // INTO User(name,age) VALUES (?,?)".
                    builder.append(conflictClauses[conflictAlgorithm]);
                    builder.append(" INTO ");
                    builder.append(this.tableName);
                    builder.append('(');
                    int length=list.size()>0 ? list.size():0;
                    if (length>0) {
                        for (int j=0;j<length;j++) {
                            builder.append(j > 0 ? "," : "");
                            builder.append(list.get(j).getName());
                        }
                        builder.append(')');
                        builder.append(" VALUES (");
                        for (int j=0;j<length;j++) {
                            builder.append(j > 0 ? ",?" : "?");
                        }
                    } else {
                        builder.append(null + ") VALUES (NULL");
                    }
                    builder.append(')');

                    stat = manager.getDatabase().compileStatement(builder.toString());
                    // One statement is compiled and re-bound for each entity. A null value is
                    // bound as "", unlike insert, which omits empty values, so every column is
                    // written, except an autoincrement key, which SQLite assigns as in insert.
                    String[] array = new String[list.size()];
                    for (int i = 0; i < count; i++) {
                        int col_count = list.size();
                        for (int k = 0; k < col_count; k++) {
                            String value = manager.getColumnValue(list.get(k), entities.get(i));
                            if (value == null) {
                                value = "";
                            }
                            // Each slot is overwritten for every entity because all rows bind the
                            // same columns, so the shared array carries nothing over between rows.
                            array[k] = value;
                        }
                        stat.bindAllArgsAsStrings(array);
                        stat.executeInsert();
                    }
                    manager.setTransactionSuccessful();
                }
            }
            // Also reached for null or empty input, which touches no table and still returns true.
            return true;
        } catch (final Exception e) {
            if (manager.isDebug()) {
                throw new RuntimeException("insert fail" + e.getLocalizedMessage());
            }
        } finally {
            if (stat != null)
                stat.close();
            // Without setTransactionSuccessful the whole batch rolls back, so one failing entity
            // leaves none of the batch inserted.
            if (manager.inTransaction())
                manager.endTransaction();
        }
        return false;
    }

    public boolean insert(T entity) {
        return insertWithConflict(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean insertWithConflict(T entity,int conflictAlgorithm) {
        long id = 0;
        try {
            // Null and empty fields are left out, so SQLite fills those columns with their
            // defaults.
            ContentValues values = manager.entityToValues(this, entity);
            if (autoIncrement)
                values.remove(primaryKey.getName());
            // Returns the new row id, or -1 on an error or a row skipped under CONFLICT_IGNORE. id
            // stays 0 when an exception is swallowed, so all of these give false.
            id = manager.getDatabase().insertWithOnConflict(tableName,
                    null, values, conflictAlgorithm);
        } catch (final Exception e) {
            if (manager.isDebug()) {
                throw new RuntimeException("insert fail" + e.getLocalizedMessage());
            }
        }
        if (id > 0) {
            return true;
        }
        return false;
    }

    public void execSql(String sql) {
        // Runs the statement as given on the shared database, with no argument binding or error
        // handling.
        manager.getDatabase().execSQL(sql);
    }
}
