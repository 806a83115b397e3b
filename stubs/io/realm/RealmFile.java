// Part of the Realm stand-in: one in-memory realm file (its objects per class, schema version and
// write state), shared process-wide by every Realm opened with the same name, plus the reflection
// used to read and copy model fields.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RealmFile {

    private static final Map<String, RealmFile> FILES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    long schemaVersion;
    boolean inTransaction;

    static synchronized RealmFile open(RealmConfiguration config) {
        RealmFile file = FILES.get(config.name);
        if (file == null) {
            file = new RealmFile();
            // A new file takes the configured version, so no migration runs when it is first
            // opened in a JVM. On a device, the stored file keeps its version across launches, and
            // the migration runs after an upgrade.
            file.schemaVersion = config.schemaVersion;
            FILES.put(config.name, file);
        }
        return file;
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    void checkWrite() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Removes the objects, leaves them unmanaged and clears every link that pointed at them.
     */
    void remove(Collection<? extends RealmObject> gone) {
        for (RealmObject object : gone) {
            List<RealmObject> table = table(object.getClass());
            for (int i = table.size() - 1; i >= 0; i--) {
                if (table.get(i) == object) {
                    table.remove(i);
                }
            }
            object.realmFile = null;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                for (Field field : fields(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmObject && ((RealmObject) value).realmFile == null) {
                        set(field, object, null);
                    }
                }
            }
        }
    }

    /** The persisted fields: every non-static field declared below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Unlike Realm, fields marked @Ignore are kept, stored and copied here too, since
                // only static fields are skipped.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** Resolves a field name or link path such as "redeemItem.id" into its chain of fields. */
    static Field[] path(Class<?> clazz, String path) {
        String[] names = path.split("\\.");
        Field[] chain = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(names[i])) {
                    chain[i] = field;
                }
            }
            if (chain[i] == null) {
                throw new IllegalArgumentException("Invalid field name '" + path + "' on " + clazz.getSimpleName());
            }
            clazz = chain[i].getType();
        }
        return chain;
    }

    /** Follows the chain from the object; a null link on the way gives null. */
    static Object read(Field[] chain, Object object) {
        for (Field field : chain) {
            if (object == null) {
                return null;
            }
            object = get(field, object);
        }
        return object;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a no-argument constructor: " + clazz, e);
        }
    }
}
