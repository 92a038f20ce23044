/** Stand-in for AndroidDataStorage's DataStorageFactory (not served by any registry here): a storage that keeps each object as Gson JSON in a SQLite table on the device, keyed by its class's ClassId and its ObjectId field. */
package xiaofei.library.datastorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xiaofei.library.datastorage.annotation.ClassId;
import xiaofei.library.datastorage.annotation.ObjectId;

public final class DataStorageFactory {
    public static final int TYPE_DATABASE = 0;
    private static IDataStorage database;

    public static synchronized IDataStorage getInstance(Context context, int type) {
        if (type != TYPE_DATABASE) throw new IllegalArgumentException("Unsupported storage type " + type);
        if (database == null) database = new DatabaseStorage(context.getApplicationContext());
        return database;
    }

    private static final class DatabaseStorage extends SQLiteOpenHelper implements IDataStorage {
        private final Gson gson = new Gson();

        DatabaseStorage(Context context) {
            super(context, "data_storage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE objects (class_id TEXT NOT NULL, object_id TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (class_id, object_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public <T> List<T> loadAll(Class<T> clazz) {
            List<T> result = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query("objects", new String[]{"json"}, "class_id = ?", new String[]{classId(clazz)}, null, null, null)) {
                while (c.moveToNext()) result.add(gson.fromJson(c.getString(0), clazz));
            }
            return result;
        }

        @Override
        public <T> T load(Class<T> clazz, String id) {
            if (id == null) return null;
            try (Cursor c = getReadableDatabase().query("objects", new String[]{"json"}, "class_id = ? AND object_id = ?", new String[]{classId(clazz), id}, null, null, null)) {
                return c.moveToFirst() ? gson.fromJson(c.getString(0), clazz) : null;
            }
        }

        @Override
        public <T> void storeOrUpdate(T object) {
            ContentValues values = new ContentValues();
            values.put("class_id", classId(object.getClass()));
            values.put("object_id", objectId(object));
            values.put("json", gson.toJson(object));
            getWritableDatabase().insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        private static String classId(Class<?> clazz) {
            ClassId id = clazz.getAnnotation(ClassId.class);
            return id == null ? clazz.getName() : id.value();
        }

        private static String objectId(Object object) {
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(ObjectId.class)) continue;
                    field.setAccessible(true);
                    try {
                        return String.valueOf(field.get(object));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalArgumentException(object.getClass() + " has no @ObjectId field");
        }
    }
}
