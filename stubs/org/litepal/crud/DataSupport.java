// Stand-in for LitePal's DataSupport: base of the models, a small reflection ORM over Android SQLite
// (table = lower-cased class name, columns = lower-cased field names, booleans as 1/0, id = row id).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DataSupport {
    // Lower-cased names of the fields update() writes with their default value
    private final Set<String> fieldsToSetToDefault = new HashSet<String>();

    // Inserts the row when not saved yet (id <= 0), else writes all columns of row id.
    public synchronized boolean save() {
        // Only mapped plain columns are written here; unlike LitePal's save, models held in fields
        // or lists are not saved and no foreign key columns are filled.
        Map<String, Field> columns = Connector.getColumns(getClass());
        Field idField = columns.get("id");
        long id = idField == null ? 0 : ((Number) get(idField, this)).longValue();
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> c : columns.entrySet()) {
            if (!c.getKey().equals("id")) put(values, c.getKey(), get(c.getValue(), this));
        }
        SQLiteDatabase db = Connector.getDatabase();
        String table = Connector.tableName(getClass());
        if (id > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
        }
        long rowId = db.insert(table, null, values);
        if (rowId == -1) return false;
        if (idField != null) setLong(idField, this, rowId);
        return true;
    }

    // Writes the fields that differ from a fresh instance, plus those named by setToDefault.
    public synchronized int update(long id) {
        Object defaults = newInstance(getClass());
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> c : Connector.getColumns(getClass()).entrySet()) {
            if (c.getKey().equals("id")) continue;
            Object value = get(c.getValue(), this);
            Object defaultValue = get(c.getValue(), defaults);
            if (fieldsToSetToDefault.contains(c.getKey())) {
                put(values, c.getKey(), defaultValue);
            } else if (value == null ? defaultValue != null : !value.equals(defaultValue)) {
                put(values, c.getKey(), value);
            }
        }
        fieldsToSetToDefault.clear();
        if (values.size() == 0) return 0;
        return Connector.getDatabase().update(Connector.tableName(getClass()), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName.toLowerCase());
    }

    /**
     * This removes only the one row; LitePal's delete also removes the rows of associated models
     * that point to it.
     */
    public synchronized int delete() {
        Field idField = Connector.getColumns(getClass()).get("id");
        if (idField == null) return 0;
        return Connector.getDatabase().delete(Connector.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(get(idField, this))});
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    // All rows, or the rows with the given ids
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) return where().find(modelClass);
        StringBuilder in = new StringBuilder();
        for (long id : ids) in.append(in.length() == 0 ? "" : ",").append(id);
        return where("id in (" + in + ")").find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return where().count(modelClass);
    }

    // conditions[0] is the where clause with ?, the rest its arguments
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    // Like LitePal, also deletes the rows of the models in its List fields that belong to the deleted rows
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = Connector.tableName(modelClass), where = ClusterQuery.clause(conditions);
        for (Field f : modelClass.getDeclaredFields()) {
            Type t = f.getGenericType();
            if (!(t instanceof ParameterizedType) || f.getType() != List.class) continue;
            Type item = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (!(item instanceof Class) || !DataSupport.class.isAssignableFrom((Class<?>) item)) continue;
            Connector.getDatabase().delete(Connector.tableName((Class<?>) item), table + "_id in (select id from "
                    + table + (where == null ? "" : " where " + where) + ")", ClusterQuery.args(conditions));
        }
        return Connector.getDatabase().delete(table, where, ClusterQuery.args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Connector.getDatabase().update(Connector.tableName(modelClass), values,
                ClusterQuery.clause(conditions), ClusterQuery.args(conditions));
    }

    // Builds one object per row: no-arg constructor, then every mapped column and the id
    static <T> List<T> load(Class<T> modelClass, Cursor cursor) {
        Map<String, Field> columns = Connector.getColumns(modelClass);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T object = newInstance(modelClass);
                for (Map.Entry<String, Field> c : columns.entrySet()) {
                    int i = cursor.getColumnIndex(c.getKey());
                    if (i >= 0) read(c.getValue(), object, cursor, i);
                }
                list.add(object);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void read(Field f, Object object, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (cursor.isNull(i)) {
            if (!t.isPrimitive()) f.set(object, null);
        } else if (t == int.class || t == Integer.class) {
            f.set(object, cursor.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(object, cursor.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(object, cursor.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(object, cursor.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(object, cursor.getDouble(i));
        } else {
            f.set(object, cursor.getString(i));
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) values.putNull(key);
        else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
        else if (value instanceof Integer || value instanceof Long) values.put(key, ((Number) value).longValue());
        else if (value instanceof Number) values.put(key, ((Number) value).doubleValue());
        else values.put(key, (String) value);
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setLong(Field f, Object object, long value) {
        try {
            Class<?> t = f.getType();
            f.set(object, t == long.class || t == Long.class ? (Object) value : (Object) (int) value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("no no-arg constructor in " + modelClass.getName(), e);
        }
    }
}
