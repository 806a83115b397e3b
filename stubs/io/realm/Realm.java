// Stand-in for Realm: an in-memory object store. Every Realm opened with the same configuration
// name shares one process-wide RealmFile; objects handed out by queries are the stored ones.
package io.realm;

import io.realm.annotations.Required;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    final RealmFile file;

    private Realm(RealmFile file) {
        this.file = file;
    }

    public static Realm getInstance(RealmConfiguration config) {
        Realm realm = new Realm(RealmFile.open(config));
        // A configured version below the stored one is ignored here, while Realm refuses to open
        // the file in that case.
        if (realm.file.schemaVersion < config.schemaVersion) {
            if (config.migration != null) {
                realm.beginTransaction();
                config.migration.migrate(realm, realm.file.schemaVersion, config.schemaVersion);
                realm.commitTransaction();
            }
            realm.file.schemaVersion = config.schemaVersion;
        }
        return realm;
    }

    public void beginTransaction() {
        // This flag is shared by every Realm on the same file, so a second beginTransaction from
        // another thread throws here, whereas Realm makes it wait for the first transaction to
        // end.
        if (file.inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        file.inTransaction = true;
    }

    public void commitTransaction() {
        file.checkWrite();
        file.inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(file, clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        file.checkWrite();
        return store(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        file.checkWrite();
        return store(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** Detached copies (linked objects copied too) that stay usable without the store. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(detach(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        file.checkWrite();
        file.remove(new ArrayList<>(file.table(clazz)));
    }

    /**
     * Stores the object's field values in a new stored instance or, when update is set and an
     * object with the same primary key is stored, into that instance in place. Linked objects are
     * stored the same way.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, boolean update) {
        if (object.realmFile == file) {
            return object;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        List<Field> fields = RealmFile.fields(clazz);
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = RealmFile.get(fields.get(i), object);
            if (values[i] == null && fields.get(i).isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Field '" + fields.get(i).getName() + "' does not support null values");
            }
        }
        E target = null;
        // Unlike Realm, which refuses copyToRealmOrUpdate for a class without a primary key, this
        // stub then just stores a new object.
        Field key = RealmFile.primaryKey(clazz);
        if (key != null) {
            target = where(clazz).equalTo(key.getName(), RealmFile.get(key, object)).findFirst();
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + RealmFile.get(key, object));
            }
        }
        if (target == null) {
            target = RealmFile.newInstance(clazz);
            target.realmFile = file;
            file.table(clazz).add(target);
        }
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof RealmObject) {
                value = store((RealmObject) value, update);
            }
            RealmFile.set(fields.get(i), target, value);
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E detach(E object) {
        E copy = RealmFile.newInstance((Class<E>) object.getClass());
        for (Field field : RealmFile.fields(object.getClass())) {
            Object value = RealmFile.get(field, object);
            RealmFile.set(field, copy, value instanceof RealmObject ? detach((RealmObject) value) : value);
        }
        return copy;
    }
}
