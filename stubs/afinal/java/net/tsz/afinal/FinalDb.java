package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the afinal library's FinalDb, which no package registry serves. Keeps objects in
 * SQLite, one table per class and one column per field, the int field "id" being the key. Only
 * the members the app calls are here; fields may be int or String.
 */
public class FinalDb {
    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    /**
     * Sets every field but the id on the rows that strWhere selects.
     */
    public void update(Object entity, String strWhere) {
        db.update(table(entity.getClass()), values(entity), strWhere, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table(clazz), null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field field : fields(clazz, true)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(entity, cursor.getInt(column));
                    } else {
                        field.set(entity, cursor.getString(column));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Creates the class's table when missing and returns its name. */
    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(clazz, false)) {
            sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return name;
    }

    private static List<Field> fields(Class<?> clazz, boolean withId) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || (!withId && "id".equals(field.getName()))) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass(), false)) {
                Object value = field.get(entity);
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
