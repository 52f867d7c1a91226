// Stand-in for LitePal's Connector: opens the database named in assets/litepal.xml and creates
// (or adds missing columns to) the tables of the mapped classes.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Connector {
    private static Context openedFor;
    private static SQLiteDatabase database;

    // Opened once per application context (a new context, e.g. a new test, reopens it).
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (database != null && openedFor == context) {
            return database;
        }
        String name = null;
        int version = 1;
        List<String> classes = new ArrayList<String>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if ("dbname".equals(tag)) name = parser.getAttributeValue(null, "value");
                else if ("version".equals(tag)) version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                else if ("mapping".equals(tag)) classes.add(parser.getAttributeValue(null, "class"));
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml unreadable", e);
        }
        if (!name.endsWith(".db")) name += ".db";
        if (database != null) database.close();
        // Here tables are created or widened on every open, whatever the version, and the empty
        // onCreate and onUpgrade drop nothing; LitePal changes tables only when the version in
        // litepal.xml rises, and it also removes columns that a model no longer has.
        SQLiteDatabase db = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (String className : classes) {
            try {
                createTable(db, Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        database = db;
        openedFor = context;
        return db;
    }

    private static void createTable(SQLiteDatabase db, Class<?> cls) {
        String table = tableName(cls);
        Map<String, Field> columns = getColumns(cls);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> c : columns.entrySet()) {
            if (!c.getKey().equals("id"))
                sql.append(", ").append(c.getKey()).append(' ').append(sqlType(c.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());
        // An older table gets the columns it misses
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) existing.add(cursor.getString(1).toLowerCase());
        cursor.close();
        for (Map.Entry<String, Field> c : columns.entrySet()) {
            if (!existing.contains(c.getKey()))
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + c.getKey() + " "
                        + sqlType(c.getValue().getType()));
        }
    }

    public static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    // Lower-cased column name -> field, for the stored fields of cls and its superclasses.
    public static Map<String, Field> getColumns(Class<?> cls) {
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                String key = f.getName().toLowerCase();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || columns.containsKey(key)) continue;
                f.setAccessible(true);
                columns.put(key, f);
            }
        }
        return columns;
    }

    // SQL type of a field type; null for types that are not stored (collections, models, ...)
    private static String sqlType(Class<?> t) {
        // Some types that LitePal stores, such as short and java.util.Date, give null here, so
        // fields of those types are not kept as columns.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class) return "TEXT";
        return null;
    }
}
