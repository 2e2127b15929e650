/*
 * Small working replacement for xUtils' DbUtils, written from the app's calls: stores entities in
 * Android's SQLite database "xUtils.db", one table per class, one column per field of a plain type
 * (String, numbers, boolean). The id is the field named "id" or "_id"; a numeric id is assigned by
 * the database when it is 0 and written back into the entity.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbUtils {

    private static final String DEFAULT_DB_NAME = "xUtils.db";

    /** Each DbUtils has its own connection; this keeps their statements from overlapping. */
    private static final Object LOCK = new Object();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens a new connection and returns a new DbUtils on every call, unlike xUtils, which keeps
     * one instance per database name and returns that same instance again.
     */
    public static DbUtils create(Context context) {
        synchronized (LOCK) {
            return new DbUtils(context.getApplicationContext()
                    .openOrCreateDatabase(DEFAULT_DB_NAME, Context.MODE_PRIVATE, null));
        }
    }

    public void close() {
        synchronized (LOCK) {
            db.close();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        synchronized (LOCK) {
            try {
                Table table = new Table(entityType);
                if (exists(table)) {
                    db.delete(table.quotedName, null, null);
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
        }
    }

    public void save(Object entity) throws DbException {
        saveAll(Collections.singletonList(entity));
    }

    /** Inserts every entity, or none of them if one fails. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            try {
                db.beginTransaction();
                try {
                    for (Object entity : entities) {
                        insert(new Table(entity.getClass()), entity);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /** All stored entities in insertion order, or null when none of this class was ever stored. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> found = query(entityType, "1");
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    /** The number of stored entities that have an id. */
    public long count(Class<?> entityType) throws DbException {
        synchronized (LOCK) {
            try {
                Table table = new Table(entityType);
                if (!exists(table)) {
                    return 0;
                }
                String counted = table.id != null ? quote(table.id.getName()) : "*";
                Cursor cursor = db.rawQuery("SELECT COUNT(" + counted + ") FROM " + table.quotedName, null);
                try {
                    return cursor.moveToFirst() ? cursor.getLong(0) : 0;
                } finally {
                    cursor.close();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
        }
    }

    private <T> List<T> query(Class<T> entityType, String limit) throws DbException {
        synchronized (LOCK) {
            try {
                Table table = new Table(entityType);
                if (!exists(table)) {
                    return null;
                }
                Constructor<T> constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<T> result = new ArrayList<T>();
                Cursor cursor = db.query(table.quotedName, null, null, null, null, null, "rowid", limit);
                try {
                    while (cursor.moveToNext()) {
                        T entity = constructor.newInstance();
                        for (Field field : table.columns) {
                            read(cursor, field, entity);
                        }
                        result.add(entity);
                    }
                } finally {
                    cursor.close();
                }
                return result;
            } catch (RuntimeException e) {
                throw new DbException(e);
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }

    private boolean exists(Table table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table.name});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void insert(Table table, Object entity) throws IllegalAccessException {
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(table.quotedName).append(" (");
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.columns.size(); i++) {
            Field field = table.columns.get(i);
            create.append(i == 0 ? "" : ", ").append(quote(field.getName())).append(' ')
                    .append(sqlType(field.getType()));
            if (field == table.id) {
                create.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            Object value = field.get(entity);
            if (field == table.id && table.autoId
                    && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            put(values, field.getName(), value);
        }
        db.execSQL(create.append(')').toString());
        long rowId = db.insertOrThrow(table.quotedName,
                table.autoId ? quote(table.id.getName()) : null, values);
        // The generated id is written back on every save here, which xUtils does only in
        // saveBindingId; its plain save leaves the entity's id as it was.
        if (table.autoId && !values.containsKey(table.id.getName())) {
            Class<?> type = table.id.getType();
            if (type == int.class || type == Integer.class) {
                table.id.set(entity, (int) rowId);
            } else {
                table.id.set(entity, rowId);
            }
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, ((Number) value).longValue());
        }
    }

    private static void read(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        Class<?> type = field.getType();
        if (index < 0 || cursor.isNull(index)) {
            if (index >= 0 && !type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else {
            field.set(entity, cursor.getDouble(index));
        }
    }

    /** The SQL type of a field, or null for a type that is not stored. */
    private static String sqlType(Class<?> type) {
        // Date, char, byte[] and other types that xUtils stores through its column converters give
        // null here, so fields of those types are left out of the table and are never saved or
        // read back.
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    /** The table of an entity class: its stored fields and its id. */
    private static final class Table {
        final String name;
        final String quotedName;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoId;

        Table(Class<?> type) {
            name = type.getName().replace('.', '_');
            quotedName = quote(name);
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if (id == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        id = field;
                    }
                }
            }
            if (id != null) {
                Class<?> idType = id.getType();
                autoId = idType == int.class || idType == Integer.class
                        || idType == long.class || idType == Long.class;
            }
        }
    }
}
